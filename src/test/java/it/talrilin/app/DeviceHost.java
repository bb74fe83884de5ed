package it.talrilin.app;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's part that the app expects to find installed (the host's side, not the app's):
 * Google Play services are present and up to date, and Firebase hands out this device's token.
 */
public class DeviceHost {
    public static final String FCM_TOKEN = "device-fcm-token";

    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Implements(ProviderInstaller.class)
    public static class SecurityProvider {
        @Implementation
        protected static void installIfNeeded(Context context) {
        }
    }

    @Implements(FirebaseInstanceId.class)
    public static class InstanceId {
        @Implementation
        protected static FirebaseInstanceId getInstance() {
            try {
                java.lang.reflect.Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
                f.setAccessible(true);
                Object id = ((sun.misc.Unsafe) f.get(null)).allocateInstance(FirebaseInstanceId.class);
                // no constructor ran: attach this shadow as Robolectric's instrumentation does
                for (java.lang.reflect.Method m : FirebaseInstanceId.class.getDeclaredMethods()) {
                    if (m.getName().startsWith("$$robo$") && m.getName().endsWith("init") && m.getParameterCount() == 0) {
                        m.setAccessible(true);
                        m.invoke(id);
                    }
                }
                return (FirebaseInstanceId) id;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Implementation
        protected Task<InstanceIdResult> getInstanceId() {
            return Tasks.forResult(new InstanceIdResult() {
                public String getId() { return "device-id"; }
                public String getToken() { return FCM_TOKEN; }
            });
        }
    }
}
