package alert;

import android.util.Log;

/**
 * Posts the alert configured for a device. No notification service is built in: the alert is
 * written to the log.
 */
public class AlertService {

    public void post(String alert) {
        // A null or empty alert writes nothing.
        if (alert != null && !alert.isEmpty()) {
            Log.i("AB-Alert", alert);
        }
    }
}
