/*
 * Callback for one location fix requested by LocationTask. It fires the success event with the fix
 * converted to a geo-position JSON string, or the error event with an empty payload if the
 * conversion fails. Either way it then stops the location client, detaches its listeners and
 * cancels the timeout timer, so a single fix ends the request.
 */
package com.baidu.mobads.remote;

import com.baidu.location.ReceiveListener;
import com.baidu.mobads.remote.util.Logger;

class LocationReceiveListener implements ReceiveListener {
    final LocationTask parent;

    LocationReceiveListener(LocationTask parent) {
        this.parent = parent;
    }

    @Override
    public void onReceive(String location) {
        try {
            Logger.log(new Object[]{"getCurrentPosition onReceive", location});
            this.parent.jsInterface.fireEvent(this.parent.successEvent,
                    this.parent.jsInterface.buildGeoPosition(location).toString());
        } catch (Exception e) {
            Logger.log(e);
            this.parent.jsInterface.fireEvent(this.parent.errorEvent, "");
        } finally {
            try {
                this.parent.jsInterface.activity.locationClient.stop();
                this.parent.jsInterface.activity.locationClient.removeReceiveListeners();
                this.parent.timer.cancel();
            } catch (Exception e2) {
                Logger.log(e2);
            }
        }
    }
}
