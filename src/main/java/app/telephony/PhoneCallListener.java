/*
 * Turns telephony call-state callbacks into two app broadcasts. ACTION_PHONE_CALL is sent when a
 * call rings or goes off-hook while no call is marked active. ACTION_PHONE_CALL_ENDED is sent when
 * the state returns to idle after a call was active. The callActive flag limits each call to one
 * start broadcast and one end broadcast. Each intent goes out both as a broadcast limited to this
 * package and through LocalBroadcastManager.
 */
package app.telephony;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class PhoneCallListener extends PhoneStateListener {
    private Context context;
    /**
     * Set by the first ringing or off-hook state and cleared on idle. For example, the sequence
     * ringing, off-hook, idle sends a start, then nothing, then an end.
     */
    private boolean callActive = false;

    public PhoneCallListener(Context context) {
        this.context = context;
    }

    @Override
    public void onCallStateChanged(int state, String number) {
        Intent i;
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                // Idle with no call marked active sends nothing and only resets the flag.
                if (callActive) {
                    i = new Intent("it.talrilin.app.ACTION_PHONE_CALL_ENDED");
                    i.setPackage(context.getPackageName());
                    context.sendBroadcast(i);
                    // The same intent reaches this package's global receivers and, through
                    // LocalBroadcastManager, any receivers registered locally.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                }
                callActive = false;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // A call is dialing, active or on hold
                if (!callActive) {
                    i = new Intent("it.talrilin.app.ACTION_PHONE_CALL");
                    i.setPackage(context.getPackageName());
                    context.sendBroadcast(i);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                    callActive = true;
                }
                break;
            // Ringing sends the call broadcast only when no call is active yet (not for call waiting).
            case TelephonyManager.CALL_STATE_RINGING: {
                if (!callActive) {
                    i = new Intent("it.talrilin.app.ACTION_PHONE_CALL");
                    i.setPackage(context.getPackageName());
                    context.sendBroadcast(i);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                }
                // Set here unconditionally, so the off-hook state that follows an answered ringing
                // call sends no second start broadcast.
                callActive = true;
            }
        }
    }

}
