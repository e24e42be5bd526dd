// Stand-in for the location library's service mode (stubs/location: the outside location library is not served).
package com.baidu.location;

public enum LocServiceMode {
    Immediat, Background
}
