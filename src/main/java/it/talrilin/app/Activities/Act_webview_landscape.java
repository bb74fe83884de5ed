/*
 * Web page viewer that loads the URL passed in the "url" extra into a JavaScript-enabled WebView,
 * with a Lottie loading animation handled by LoadingWebViewClient. Script on the page can close it
 * through the bridge named "Android", and back navigates the page history before closing. WebView
 * pause, resume and destruction follow the activity's lifecycle.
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

public class Act_webview_landscape extends AppCompatActivity {

    private String url;
    private WebView webView;
    private LottieAnimationView progressBar;

    @Override
    public void finish() {
        super.finish();
        // Tablets get a custom closing transition, applied right after finishing.
        if (getResources().getBoolean(R.bool.isTablet)){
            overridePendingTransition( R.anim.slide_in_up, R.anim.do_not_move);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
            // Reached only when there is no page to go back to; phones then request sensor-driven
            // portrait as the activity leaves.
            if (!getResources().getBoolean(R.bool.isTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without any extras there is nothing to load, so the activity ends before inflating a
        // layout.
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }

        url = getIntent().getStringExtra("url");

            setContentView(R.layout.act_webview_landscape);

        webView = (WebView) findViewById(R.id.webview_webview);
        progressBar = (LottieAnimationView) findViewById(R.id.webview_pbar);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        // Exposed to page script as window.Android; only @JavascriptInterface methods can be
        // called from it.
        webView.addJavascriptInterface(new JsBridge(this), "Android");
        webView.setWebViewClient(new LoadingWebViewClient(getApplicationContext(), webView, progressBar, null, null));
        // Page progress and the loading animation are handled by LoadingWebViewClient.
        webView.loadUrl(url);

    }

    @Override
    protected void onDestroy() {
        if(webView != null) {
            // Nulled after destroying so later lifecycle guards see no view.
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
            // pauseTimers is global to all WebViews in the process; resumeTimers in onResume
            // undoes it.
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
         * The context argument is not used.
         */
        JsBridge(Context contesto) {
        }

        @JavascriptInterface
        public void digital_close(){
            // Lets page script close the screen with Android.digital_close(), going through the
            // tablet-aware finish.
            finish();
        }
    }

}
