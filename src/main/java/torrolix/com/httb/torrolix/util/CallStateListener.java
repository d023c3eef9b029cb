/*
 * Watches the phone's call state so the app comes back to the front once a call it saw start has
 * ended. OFFHOOK sets the callStarted flag. The next IDLE clears the flag and starts the app's
 * launch intent with flags that bring an existing activity forward.
 */
package torrolix.com.httb.torrolix.util;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Registered before a helpline call. When the call ends, the app is brought back to the front.
 */
public class CallStateListener extends PhoneStateListener {

    private final Context context;
    private boolean callStarted = false;

    public CallStateListener(Context context) {
        this.context = context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            callStarted = true;
        } else if (state == TelephonyManager.CALL_STATE_IDLE && callStarted) {
            callStarted = false;
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent != null) {
                // NEW_TASK is needed to start from a context that may not be an activity.
                // REORDER_TO_FRONT moves an existing instance forward instead of stacking a new
                // one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(intent);
            }
        }
    }
}
