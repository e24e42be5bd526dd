/*
 * Ends a position watch: it stops the activity's location client and drops its receive listeners.
 * Any failure is logged, not thrown.
 */
package com.baidu.mobads.remote;

import com.baidu.mobads.remote.util.Logger;

class ClearWatchRunnable implements Runnable {
    final App2Activity.JsInterface jsInterface;

    ClearWatchRunnable(App2Activity.JsInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    @Override
    public void run() {
        try {
            jsInterface.activity.locationClient.stop();
            jsInterface.activity.locationClient.removeReceiveListeners();
        } catch (Exception e) {
            Logger.log(e);
        }
    }
}
