package app.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * In-app broadcasts through LocalBroadcastManager: what sendBroadcast sends reaches only the
 * receivers registered here.
 */
public class BroadcastHelper {

    public interface ReceiverCallback {
        void onReceive(Intent intent);
    }

    /**
     * Registers a receiver that hands every intent with one of the actions to the callback. Keep
     * the returned receiver for unregisterReceiver.
     */
    public static BroadcastReceiver registerReceiver(Context context, final ReceiverCallback callback, String[] actions) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                callback.onReceive(intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        return receiver;
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public static void sendBroadcast(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
