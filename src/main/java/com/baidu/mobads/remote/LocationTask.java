/*
 * Starts one location request for the page's JavaScript interface. It fires the error event with
 * "no permission" when the location feature is not supported. Otherwise it configures the client,
 * registers a LocationReceiveListener, starts the client and arms a 2-second LocationTimeoutTask.
 * The listener and the timeout both receive this object and reach the event names and the timer
 * through it.
 */
package com.baidu.mobads.remote;

import com.baidu.mobads.remote.util.Logger;

import java.util.Timer;

class LocationTask implements Runnable {
    final App2Activity.JsInterface jsInterface;
    final String errorEvent;
    final String successEvent;
    final String options;
    /**
     * Not final because it is created in run, after the client has started.
     */
    Timer timer;

    LocationTask(App2Activity.JsInterface jsInterface, String errorEvent, String successEvent, String options) {
        this.jsInterface = jsInterface;

        this.errorEvent = errorEvent;
        this.successEvent = successEvent;
        this.options = options;
    }

    @Override
    public void run() {
        try {
            if (!AdManager.hasSupportedApps(jsInterface.activity.proxyActivity, AdManager.FEATURE_LOCATION)) {
                jsInterface.fireEvent(this.errorEvent, "no permission");
                return;
            }
            jsInterface.configureLocation(this.successEvent, this.errorEvent, this.options, false);
            jsInterface.activity.locationClient.addRecerveListener(new LocationReceiveListener(this));
            jsInterface.activity.locationClient.start();
            timer = new Timer();
            timer.schedule(new LocationTimeoutTask(this), 2000L);
        } catch (Exception e) {
            Logger.log(e);
            jsInterface.fireEvent(this.errorEvent, "");
        }
    }
}
