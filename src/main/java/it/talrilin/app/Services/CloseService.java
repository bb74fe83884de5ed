/*
 * Gives the app a service whose end marks the app as closed through AppUtils2.markAppClosed.
 * Clients reach the instance through CloseBinder. When the user removes the task, onTaskRemoved
 * calls stopSelf, and onDestroy then runs releaseResources before the base teardown.
 */
package it.talrilin.app.Services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import it.talrilin.app.common.AppUtils2;

/**
 * A bound service whose only work is to clear the app-running flag when the task is removed or
 * the service is destroyed.
 */
public class CloseService extends Service {

    public class CloseBinder extends Binder {
        public CloseService getService() {
            return CloseService.this;
        }
    }

    private IBinder binder = new CloseBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind, rather than onBind, when clients bind
        // again after all of them have unbound.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // stopSelf requests the stop that, once no client is bound, ends in onDestroy, where the
        // closed flag is set.
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    public void releaseResources() {
        if (getApplicationContext() != null) {
            AppUtils2.markAppClosed(getApplication());
        }
    }
}
