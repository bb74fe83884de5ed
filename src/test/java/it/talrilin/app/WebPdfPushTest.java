/*
 * Covers the screens that leave the native views, plus push handling and the app-running flag. The
 * lesson manual opens a landscape web view that the page closes through its script bridge. The PDF
 * screen asks the system download manager for a file, which the test fetches itself and reports as
 * complete. Push messages to the messaging service post notifications, reached through
 * `receivePush`. Tapping a notification goes straight to the running app, or through the splash
 * once the close service has cleared the running flag.
 */
package it.talrilin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import it.talrilin.app.Activities.Act_Home;
import it.talrilin.app.Activities.Act_LogIn;
import it.talrilin.app.Activities.Act_pdf;
import it.talrilin.app.Activities.Act_splash;
import it.talrilin.app.Activities.Act_webview;
import it.talrilin.app.Activities.Act_webview_landscape;
import it.talrilin.app.Push.FCMMessageReceiver;
import it.talrilin.app.Services.CloseService;
import it.talrilin.app.common.AppUtils2;

/** Web views, the PDF screen, push messages and the app-running flag. */
public class WebPdfPushTest extends AppTestBase {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void lessonManualOpensTheLandscapeWebViewThatThePageCanClose() throws Exception {
        loginAs("S1001", "alpha1");
        // The manual button appears once the home has loaded the next lesson; 60 s is allowed.
        assertTrue(app.waitFor(() -> app.view("buttonViewManual") != null, 60000));
        app.click("buttonViewManual");
        assertEquals(Act_webview_landscape.class, app.current().getClass());
        WebView web = (WebView) app.view("webview_webview");
        // The web view is given a wrapping address whose "url" parameter ends with the manual's
        // file.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("url=https://login.learning-portal.example/pdf/lesson4.pdf"));
        assertNotNull(app.view("webview_pbar"));
        // The shadow never finishes a page, so the test calls the client's page-finished callback;
        // the progress bar must then be removed.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl()); // the engine: page loaded
        assertNull(app.view("webview_pbar"));
        // The object registered for scripts under "Android"; its `digital_close` is called by
        // name, as a page script would, and must return to home.
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        bridge.getClass().getMethod("digital_close").invoke(bridge); // the page calls Android.digital_close()
        app.settle(300);
        assertEquals(Act_Home.class, app.current().getClass());

        // With false, this address opens in the portrait `Act_webview`, not the landscape one.
        AppUtils2.openWebview(app.current(), "https://portal.example/digital/12-1", false);
        app.settle(300);
        assertEquals(Act_webview.class, app.current().getClass());
        assertEquals("https://portal.example/digital/12-1", shadowOf((WebView) app.view("webview_webview")).getLastLoadedUrl());
    }

    @Test
    public void pdfScreenShowsTheFileItDownloaded() throws Exception {
        // Storage permissions are granted before the screen starts, so it can go ahead and request
        // the download.
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        String url = "https://login.learning-portal.example/pdf/lesson4.pdf";
        app = AppDriver.launch(new Intent(context, Act_pdf.class).putExtra("url", url));
        // the system's download manager: fetch the file to the request's destination and report completion
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one request must be made; the test takes the count minus one, 0 here, as that
        // request's id.
        assertTrue(app.waitFor(() -> downloads.getRequestCount() == 1, 60000));
        long id = downloads.getRequestCount() - 1;
        // The request's destination is named after the last segment of the address.
        File file = new File(shadowOf(downloads.getRequest(id)).getDestination().getPath());
        assertEquals("lesson4.pdf", file.getName());
        // The test does the download manager's work: it creates the folder and copies the file
        // from the address, replacing any earlier copy.
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The completion broadcast carries the request's id, and the screen then opens the file.
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        PDFView pdf = (PDFView) app.view("pdfView");
        assertTrue(app.waitFor(() -> pdf.getPageCount() == 1, 60000));
        // Reading the bytes as ISO-8859-1 maps each byte to one character, so the PDF's text
        // operator can be searched as a string.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("(Lesson 4: travel) Tj"));
    }

    /** The push backend delivers a data message to the app's messaging service. */
    private Notification receivePush(String title, String body) {
        FCMMessageReceiver fcm = Robolectric.buildService(FCMMessageReceiver.class).create().get();
        // A data message with "title" and "body" keys, built with a fixed sender token.
        fcm.onMessageReceived(new RemoteMessage.Builder("device-fcm-token").addData("title", title).addData("body", body).build());
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns the most recently posted notification.
        return shadowOf(nm).getAllNotifications().get(shadowOf(nm).getAllNotifications().size() - 1);
    }

    @Test
    public void pushMessageShowsANotificationThatOpensTheRunningAppWithoutTheSplash() throws Exception {
        app = AppDriver.launch(null);
        Notification n = receivePush("Booking", "Lesson 4 booked");
        // The notification uses the channel id from resources, and that channel is registered with
        // the notification manager.
        String channel = context.getString(R.string.notif_channel_id);
        assertEquals(channel, n.getChannelId());
        assertNotNull(((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(channel));
        assertEquals("Booking", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Lesson 4 booked", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the content intent acts as the user's tap; with the app running it lands on the
        // login screen with no splash.
        n.contentIntent.send(); // the user taps it while the app is running
        app.settle(300);
        assertEquals(Act_LogIn.class, app.current().getClass());
    }

    @Test
    public void closingTheTaskClearsTheRunningFlagSoANotificationStartsTheSplashWithItsExtras() throws Exception {
        loginAs("S1002", "bravo2");
        assertTrue(AppUtils2.isAppRunning(context));
        CloseService close = (CloseService) app.services.get(CloseService.class);
        // Removing the task makes the service stop itself.
        close.onTaskRemoved(new Intent());
        assertTrue(shadowOf(close).isStoppedBySelf());
        // The shadow does not destroy a stopped service, so `onDestroy` is called here; the
        // running flag is cleared only then.
        close.onDestroy(); // the system destroys the stopped service
        assertFalse(AppUtils2.isAppRunning(context));

        // With the flag cleared, the tap starts the splash with "fromNotification" set, and the
        // stored session then carries it on to home.
        receivePush("Booking", "Lesson 9 booked").contentIntent.send();
        app.settle(300);
        assertEquals(Act_splash.class, app.current().getClass());
        assertTrue(app.current().getIntent().getBooleanExtra("fromNotification", false));
        assertTrue(app.waitFor(() -> app.current() instanceof Act_Home, 60000));
    }
}
