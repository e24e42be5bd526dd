/*
 * Starts a continuous position watch for the page. run configures the client with the watch flag
 * set to true, registers this object as a receive listener and starts the client. Each fix then
 * arrives in onReceive, which fires the success event with a geo-position JSON built from that
 * fix. A failure in either path is logged and reported to the page as the error event with an
 * empty string.
 */
package com.baidu.mobads.remote;

import com.baidu.location.ReceiveListener;
import com.baidu.mobads.remote.util.Logger;

class WatchPositionRunnable implements Runnable, ReceiveListener {
    final App2Activity.JsInterface jsInterface;
    final String errorEvent;
    final String successEvent;
    final String options;

    WatchPositionRunnable(App2Activity.JsInterface jsInterface, String errorEvent, String successEvent, String options) {
        this.jsInterface = jsInterface;
        this.errorEvent = errorEvent;
        this.successEvent = successEvent;
        this.options = options;
    }

    @Override
    public void run() {
        try {
            jsInterface.configureLocation(successEvent, errorEvent, options, true);
            // The listener is registered before start, so a fix delivered right after the client
            // starts already has a receiver.
            jsInterface.activity.locationClient.addRecerveListener(this);
            jsInterface.activity.locationClient.start();
        } catch (Exception e) {
            Logger.log(e);
            jsInterface.fireEvent(errorEvent, "");
        }
    }

    @Override
    public void onReceive(String location) {
        try {
            jsInterface.fireEvent(successEvent, jsInterface.buildGeoPosition(location).toString());
        } catch (Exception e) {
            Logger.log(e);
            jsInterface.fireEvent(errorEvent, "");
        }
    }
}
