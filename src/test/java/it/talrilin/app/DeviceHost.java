/*
 * Robolectric shadows (@Implements classes whose @Implementation methods replace the named
 * framework methods) for the device-side services the app expects. Play services always report
 * success and provider installation returns at once. FirebaseInstanceId hands out an instance made
 * without a constructor and a completed task carrying a fixed id and FCM_TOKEN. AudioTrack paces
 * playback by the test clock, so the head advances only while the track plays and writes stop when
 * the track's buffer is full.
 */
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
    /**
     * The token every getInstanceId task returns, public so tests can compare what the app sends
     * with it.
     */
    public static final String FCM_TOKEN = "device-fcm-token";

    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // The Context is ignored: every availability check passes.
            return ConnectionResult.SUCCESS;
        }
    }

    @Implements(ProviderInstaller.class)
    public static class SecurityProvider {
        /**
         * An empty body, so the app's provider check returns normally without touching Play
         * services.
         */
        @Implementation
        protected static void installIfNeeded(Context context) {
        }
    }

    @Implements(FirebaseInstanceId.class)
    public static class InstanceId {
        @Implementation
        protected static FirebaseInstanceId getInstance() {
            try {
                // allocateInstance creates a FirebaseInstanceId without running any constructor;
                // theUnsafe is the private static field that holds the JVM's single Unsafe.
                java.lang.reflect.Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
                f.setAccessible(true);
                Object id = ((sun.misc.Unsafe) f.get(null)).allocateInstance(FirebaseInstanceId.class);
                // no constructor ran: attach this shadow as Robolectric's instrumentation does
                for (java.lang.reflect.Method m : FirebaseInstanceId.class.getDeclaredMethods()) {
                    // Any no-argument method whose name starts with $$robo$ and ends with init is
                    // invoked, so the match does not depend on one exact generated name.
                    if (m.getName().startsWith("$$robo$") && m.getName().endsWith("init") && m.getParameterCount() == 0) {
                        m.setAccessible(true);
                        m.invoke(id);
                    }
                }
                return (FirebaseInstanceId) id;
            } catch (Exception e) {
                // Any reflection failure surfaces as an IllegalStateException carrying the cause.
                throw new IllegalStateException(e);
            }
        }

        @Implementation
        protected Task<InstanceIdResult> getInstanceId() {
            // Tasks.forResult gives an already completed task, so the app's listeners get the id
            // and token without waiting.
            return Tasks.forResult(new InstanceIdResult() {
                public String getId() { return "device-id"; }
                public String getToken() { return FCM_TOKEN; }
            });
        }
    }

    /**
     * The speaker: a track plays what the app wrote at its sample rate as the app's time passes, only while
     * it plays, and takes no more than its buffer holds (Robolectric's own track "plays" each write at once).
     */
    @Implements(android.media.AudioTrack.class)
    public static class AudioOutput extends org.robolectric.shadows.ShadowAudioTrack {
        /**
         * playedMs sums the milliseconds of earlier playing spans; since is the uptime at which
         * the current span began, or -1 while the track is not playing.
         */
        @org.robolectric.annotation.RealObject private android.media.AudioTrack track;
        private long playedMs, since = -1;

        @Implementation
        protected void native_start() {
            // A second start while already playing keeps the first start time, so the span is not
            // cut short.
            if (since < 0) since = android.os.SystemClock.uptimeMillis();
        }

        @Implementation
        protected void native_pause() {
            // Closes the current span: started at 1000 ms and paused at 1250 ms adds 250 to
            // playedMs.
            if (since >= 0) playedMs += android.os.SystemClock.uptimeMillis() - since;
            since = -1;
        }

        @Implementation
        protected void native_stop() {
            // A stop counts like a pause, and the played time is kept until flush.
            native_pause();
        }

        @Override
        @Implementation
        protected void flush() {
            super.flush();
            // Flush drops the played time, and a playing track restarts its span from now, so the
            // head begins again at 0.
            playedMs = 0;
            if (since >= 0) since = android.os.SystemClock.uptimeMillis();
        }

        @Override
        @Implementation
        protected int getPlaybackHeadPosition() {
            // Head = min(frames written, elapsed ms × rate / 1000): at 44100 Hz after 500 ms that
            // is 22050 frames, unless only 10000 were written, which gives 10000.
            long ms = playedMs + (since < 0 ? 0 : android.os.SystemClock.uptimeMillis() - since);
            return (int) Math.min(super.getPlaybackHeadPosition(), ms * track.getSampleRate() / 1000);
        }

        @Override
        @Implementation
        protected int native_write_native_bytes(java.nio.ByteBuffer data, int offset, int size, int format, boolean blocking) {
            // The byte count passed down is capped by room, so the track takes only what its
            // buffer can hold.
            return super.native_write_native_bytes(data, offset, room(size), format, blocking);
        }

        @Override
        @Implementation
        protected int native_write_byte(byte[] data, int offset, int size, int format, boolean blocking) {
            return super.native_write_byte(data, offset, room(size), format, blocking);
        }

        private int room(int size) {
            // Bytes per frame are channels × sample size: 1 for 8-bit PCM, 4 for float, else 2, so
            // stereo 16-bit gives 4.
            int frame = track.getChannelCount() * (track.getAudioFormat() == android.media.AudioFormat.ENCODING_PCM_8BIT ? 1
                    : track.getAudioFormat() == android.media.AudioFormat.ENCODING_PCM_FLOAT ? 4 : 2);
            // Frames queued are those written but not yet played.
            long queued = super.getPlaybackHeadPosition() - getPlaybackHeadPosition();
            // Free frames × frame bytes, capped at size and never below 0: a 4096-frame buffer
            // with 1000 queued in stereo 16-bit gives 12384 bytes, so a 20000-byte write takes
            // 12384.
            return (int) Math.max(0, Math.min(size, (track.getBufferSizeInFrames() - queued) * frame));
        }
    }
}
