/*
 * A WebViewClient that keeps all navigation in one WebView and plays a looping loading animation
 * while a page loads. It shows the back and forward buttons only when history allows.
 * onPageStarted shows the animation and onPageFinished hides it, and both refresh the buttons.
 */
package it.talrilin.app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;

public class LoadingWebViewClient extends WebViewClient {

    private LottieAnimationView loadingAnimation;
    private WebView webView;
    private ImageView backButton, forwardButton;

    public LoadingWebViewClient(Context ctx, WebView webView, LottieAnimationView loadingAnimation, ImageView backButton, ImageView forwardButton) {
        this.loadingAnimation = loadingAnimation;
        this.webView = webView;
        this.backButton = backButton;
        this.forwardButton = forwardButton;
        // The animation's width becomes two thirds of the screen width, for example 720 px on a
        // 1080 px screen. load_anim.json loops until onPageFinished pauses it.
        ViewGroup.LayoutParams lp = loadingAnimation.getLayoutParams();
        int screenWidth = AppUtils.getScreenWidth(ctx);
        lp.width = (int) (screenWidth / 1.5);
        loadingAnimation.setAnimation("load_anim.json");
        loadingAnimation.loop(true);

    }

    /**
     * Does nothing if any view is null. INVISIBLE rather than GONE keeps each button's space, so
     * the layout does not shift.
     */
    public void updateNavButtons() {

        if (webView != null && backButton != null && forwardButton != null) {
            if (webView.canGoBack()) {
                backButton.setVisibility(View.VISIBLE);
            } else {
                backButton.setVisibility(View.INVISIBLE);
            }

            if (webView.canGoForward()) {
                forwardButton.setVisibility(View.VISIBLE);
            } else {
                forwardButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (loadingAnimation != null) {
            loadingAnimation.pauseAnimation();
            loadingAnimation.setVisibility(View.GONE);
        }
        updateNavButtons();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        updateNavButtons();
        if (loadingAnimation != null) {
            loadingAnimation.playAnimation();
            loadingAnimation.setVisibility(View.VISIBLE);
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every URL is loaded in this same WebView whatever its scheme, and returning true tells
        // the WebView the load was handled here.
        view.loadUrl(url);
        return true;
    }

}
