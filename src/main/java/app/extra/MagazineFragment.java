/*
 * Shows a fixed magazine web page in a WebView, with back, forward and reload buttons and a
 * loading animation. Everything is wired in onCreateView. It sets up the buttons, enables
 * JavaScript and zoom, attaches a LoadingWebViewClient that receives the loader and the two
 * history buttons, and then starts the load. As a result, each new view loads the page afresh.
 */
package app.extra;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import it.talrilin.app.common.LoadingWebViewClient;
import it.talrilin.app.R;

// MagazineFragment is shown to show Magazine

public class MagazineFragment extends Fragment {

    private Activity activity;
    private WebView magazineView;
    private LottieAnimationView loaderView;
    private ImageView backButton, forwardButton, refreshButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frag_magazine, container, false);
        magazineView = (WebView) v.findViewById(R.id.webViewMagazine);
        loaderView = (LottieAnimationView) v.findViewById(R.id.magazine_loader);

        backButton = (ImageView) v.findViewById(R.id.magazine_btn_left);
        forwardButton = (ImageView) v.findViewById(R.id.magazine_btn_right);
        refreshButton = (ImageView) v.findViewById(R.id.magazine_btn_refresh);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back and forward buttons move through the WebView's own history, and reload
                // repeats the current page.
                magazineView.goBack();
            }
        });

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                magazineView.goForward();
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                magazineView.reload();
            }
        });


        // Settings are applied before the client is attached and the load starts, so the first
        // page already runs with scripts and zoom support on.
        magazineView.getSettings().setJavaScriptEnabled(true);
        magazineView.getSettings().setSupportZoom(true);

        magazineView.setWebViewClient(new LoadingWebViewClient(getContext(), magazineView, loaderView, backButton, forwardButton));

        magazineView.loadUrl("https://www.learning-portal.example/magazine/");

        return v;
    }
}
