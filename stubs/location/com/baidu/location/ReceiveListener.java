// Stand-in for the location library's listener (stubs/location: the outside location library is not served).
package com.baidu.location;

public interface ReceiveListener {
    void onReceive(String location);
}
