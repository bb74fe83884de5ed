/*
 * Displays a zoomable news image whose file name is built from the session's code prefix.
 * onCreateView starts a Picasso request into a PhotoView, with a callback that hides the loader on
 * success or on error. It then shows the loader, so the animation covers the download.
 */
package app.extra;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.NetworkPolicy;

import app.model.User;

import it.talrilin.app.common.App;
import it.talrilin.app.R;

public class NewsFragment extends Fragment {

    private User session;
    private Activity activity;
    private PhotoView newsImage;
    private LottieAnimationView loaderView;

    private void showLoader() {
        loaderView.setAnimation("load_anim.json");
        // Plays the animation once instead of looping it.
        loaderView.loop(false);
        loaderView.setVisibility(View.VISIBLE);
        loaderView.playAnimation();
    }

    private void hideLoader() {
        loaderView.setVisibility(View.GONE);
        // Hiding the view and stopping the animation keeps it from running while off screen.
        loaderView.clearAnimation();
        loaderView.cancelAnimation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        session = ((App) activity.getApplicationContext()).getSession();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_news, container, false);
        newsImage = (PhotoView) v.findViewById(R.id.news_img_view);
        loaderView = (LottieAnimationView) v.findViewById(R.id.news_loader_view);

        String url = buildNewsUrl(session.getCodePrefix());

        RequestCreator creator = Picasso.get().load(url);
        // NO_CACHE skips the disk cache and forces the load through the network, so each new view
        // fetches the image again.
        creator.networkPolicy(NetworkPolicy.NO_CACHE);

        // Both outcomes hide the loader, so a failed download does not leave the animation on
        // screen.
        creator.into(newsImage, new Callback() {
            @Override
            public void onSuccess() {
                hideLoader();
            }

            @Override
            public void onError(Exception e) {
                hideLoader();
            }
        });

        showLoader();
        return v;
    }

    /**
     * Replaces the placeholder token with the given prefix, so "X1" yields a file named
     * X1_news.jpg. A null prefix makes String.replace throw NullPointerException.
     */
    public static String buildNewsUrl(String centro) {
        String newsUrl = "https://login.learning-portal.example/images/[center]_news.jpg";
        return newsUrl.replace("[center]", centro);
    }
}
