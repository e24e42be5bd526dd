/*
 * Timer task that ends a position request that has run too long. If the client is still started,
 * it stops it, drops its listeners and fires the error event with "timeout".
 */
package com.baidu.mobads.remote;

import com.baidu.location.LocationClient;
import com.baidu.mobads.remote.util.Logger;

import java.util.TimerTask;

class LocationTimeoutTask extends TimerTask {
    final LocationTask parent;

    LocationTimeoutTask(LocationTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        try {
            LocationClient client = parent.jsInterface.activity.locationClient;
            if (client.isStarted()) {
                client.stop();
                client.removeReceiveListeners();
                parent.jsInterface.fireEvent(parent.errorEvent, "timeout");
            }
        } catch (Exception e) {
            Logger.log(e);
        } finally {
            // The timer is cancelled in every case, including failure, so this task runs no more
            // than once.
            parent.timer.cancel();
        }
    }
}
