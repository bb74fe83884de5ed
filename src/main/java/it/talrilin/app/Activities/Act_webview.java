/*
 * Full-screen web page viewer that loads the URL from the "url" extra in a WebView with JavaScript
 * on and a loading animation driven by LoadingWebViewClient. Page script can close the screen
 * through the "Android" bridge, and back walks the page history before leaving. The WebView is
 * paused, resumed and destroyed along with the activity's lifecycle.
 */
package it.talrilin.app.Activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;

import it.talrilin.app.common.LoadingWebViewClient;
import it.talrilin.app.R;

public class Act_webview extends AppCompatActivity {

    private String url;
    private WebView webView;
    private LottieAnimationView progressBar;

    @Override
    public void finish() {
        super.finish();
        // On tablets the closing transition is replaced after finishing; phones keep the default
        // one.
        if (getResources().getBoolean(R.bool.isTablet)){
            overridePendingTransition( R.anim.slide_in_up, R.anim.do_not_move);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // Once the page history is empty the activity closes; on phones portrait orientation
            // following the sensor is then requested.
            super.onBackPressed();
            if (!getResources().getBoolean(R.bool.isTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // With no extras there is no URL to load, so the activity closes before any view is set.
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }

        url = getIntent().getStringExtra("url");

            // The landscape layout is used here as well.
            setContentView(R.layout.act_webview_landscape);

        webView = (WebView) findViewById(R.id.webview_webview);
        progressBar = (LottieAnimationView) findViewById(R.id.webview_pbar);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        // Page JavaScript reaches the bridge as window.Android; only methods marked
        // @JavascriptInterface are visible to it.
        webView.addJavascriptInterface(new JsBridge(this), "Android");
        webView.setWebViewClient(new LoadingWebViewClient(getApplicationContext(), webView, progressBar, null, null));
        webView.loadUrl(url);

    }

    @Override
    protected void onDestroy() {
        if(webView != null) {
            // Nulled after destroying so the pause and resume guards skip it.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(webView != null) {
            webView.onPause();
            // pauseTimers acts on every WebView in the process, not just this one; onResume
            // resumes them.
            webView.pauseTimers();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    public class JsBridge {

        /**
         * The context argument is ignored.
         */
        JsBridge(Context contesto) {
        }

        @JavascriptInterface
        public void digital_close(){
            // Called by page script as Android.digital_close(); it closes the activity, with the
            // tablet transition from finish.
            finish();
        }
    }

}
