package it.talrilin.app;

import android.content.Intent;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.model.Activity2;
import it.talrilin.app.common.App;

// scratch exploration of helper 8 (deleted before the report)
public class H8Scratch extends AppTestBase {
    @Test
    public void explore() throws Exception {
        ShadowLog.stream = System.out;
        App a = (App) RuntimeEnvironment.getApplication();
        a.setSession(new Activity2("tok", 1001, "Giulia Rossi", "MI", "active", "General English", "30/06/2030", 1));
        app = AppDriver.launch(new Intent(a, it.talrilin.app.Activities.Act_Home.class));
        app.settle(3000);
        System.out.println("HOME\n" + app.screen());
        for (String s : System.getProperty("h8steps", "news;extra;magazine;radio").split(";")) {
            androidx.appcompat.widget.Toolbar tb = (androidx.appcompat.widget.Toolbar) app.view("toolbar");
            System.out.println("navdesc=" + tb.getNavigationContentDescription());
            app.menu("android:id/home");
            app.settle(1000);
            System.out.println("DRAWER\n" + app.screen());
            app.click(s);
            app.settle(4000);
            android.view.View iv = app.view(s.equals("news") ? "news_img_view" : "podcast_card_img");
            if (iv instanceof android.widget.ImageView) {
                android.graphics.drawable.Drawable dr = ((android.widget.ImageView) iv).getDrawable();
                System.out.println("IMG " + dr);
                if (dr instanceof android.graphics.drawable.BitmapDrawable) {
                    android.graphics.Bitmap b = ((android.graphics.drawable.BitmapDrawable) dr).getBitmap();
                    System.out.println("BMP " + b.getWidth() + "x" + b.getHeight() + " " + Integer.toHexString(b.getPixel(5, 5)));
                }
            }
            System.out.println(">>>H8 " + s + " progress=" + a.getSession().getProgress() + "\n" + app.screen());
        }
        if (System.getProperty("h8play") != null) {
            app.tap("Coffee break");
            app.settle(3000);
            System.out.println(">>>H8 PLAYER\n" + app.screen());
            it.talrilin.app.Services.RadioService rs = (it.talrilin.app.Services.RadioService) app.services.get(it.talrilin.app.Services.RadioService.class);
            System.out.println("STATE " + rs.getPlaybackState() + " dur=" + rs.getDuration() + " pos=" + rs.getPosition());
            java.lang.reflect.Field pf = rs.getClass().getDeclaredField("player"); pf.setAccessible(true);
            com.google.android.exoplayer2.SimpleExoPlayer pl = (com.google.android.exoplayer2.SimpleExoPlayer) pf.get(rs);
            System.out.println("AUDIOFMT " + pl.getAudioFormat() + " counters=" + pl.getAudioDecoderCounters() + " sel=" + pl.getCurrentTrackSelections().get(1) + "," + pl.getCurrentTrackSelections().get(0)+ " groups=" + pl.getCurrentTrackGroups().length);
            if (pl.getAudioDecoderCounters() != null) System.out.println("rendered=" + pl.getAudioDecoderCounters().renderedOutputBufferCount + " inits=" + pl.getAudioDecoderCounters().decoderInitCount);
            for (android.media.MediaCodecInfo ci : new android.media.MediaCodecList(android.media.MediaCodecList.ALL_CODECS).getCodecInfos()) System.out.println("CODEC " + ci.getName() + " " + java.util.Arrays.toString(ci.getSupportedTypes()));
            app.settle(5000);
            System.out.println("STATE " + rs.getPlaybackState() + " dur=" + rs.getDuration() + " pos=" + rs.getPosition());
            System.out.println(">>>H8 PLAYER2\n" + app.screen());
            app.tap("OK");
            app.click("single_podcast_play_pause");
            System.out.println("AFTER PAUSE STATE " + rs.getPlaybackState() + " pos=" + rs.getPosition());
            app.settle(2000);
            System.out.println("AFTER PAUSE+2s STATE " + rs.getPlaybackState() + " pos=" + rs.getPosition());
            org.robolectric.shadows.ShadowService ss = org.robolectric.Shadows.shadowOf(rs);
            android.app.Notification n = ss.getLastForegroundNotification();
            System.out.println("NOTIF " + n + " title=" + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + " text=" + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT) + " compact=" + java.util.Arrays.toString(n.extras.getIntArray(android.app.Notification.EXTRA_COMPACT_ACTIONS)));
            for (android.app.Notification.Action ac : n.actions) System.out.println("  ACTION " + ac.title);
            n.actions[n.actions.length == 1 ? 0 : 0].actionIntent.send();
            app.settle(1000);
            System.out.println("AFTER NOTIF PLAY STATE " + rs.getPlaybackState() + " pos=" + rs.getPosition());
            n = ss.getLastForegroundNotification();
            for (android.app.Notification.Action ac : n.actions) System.out.println("  ACTION " + ac.title);
            System.out.println(" compact=" + java.util.Arrays.toString(n.extras.getIntArray(android.app.Notification.EXTRA_COMPACT_ACTIONS)));
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) a.getSystemService(android.content.Context.TELEPHONY_SERVICE);
            org.robolectric.Shadows.shadowOf(tm).setCallState(android.telephony.TelephonyManager.CALL_STATE_RINGING, "555");
            app.settle(1000);
            System.out.println("AFTER CALL STATE " + rs.getPlaybackState() + " pos=" + rs.getPosition());
            org.robolectric.Shadows.shadowOf(tm).setCallState(android.telephony.TelephonyManager.CALL_STATE_IDLE, null);
            app.settle(1000);
            System.out.println("AFTER CALL END STATE " + rs.getPlaybackState() + " pos=" + rs.getPosition());
            a.sendBroadcast(new android.content.Intent(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY));
            app.settle(1000);
            System.out.println("AFTER NOISY STATE " + rs.getPlaybackState() + " pos=" + rs.getPosition());
            System.out.println(">>>H8 PLAYER3\n" + app.screen());
        }
    }
}
