/*
 * Shows a title-less, non-cancelable dialog with a transparent window that plays a looping Lottie
 * loading animation, sized padding_xlarge times six on tablets and times four otherwise. The
 * constructor runs setupDialog once to inflate and configure the view, and show starts the
 * animation.
 */
package it.talrilin.app.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Window;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;

import it.talrilin.app.R;

public class LoadingDialog extends Dialog {
    private LottieAnimationView animationView;

    public LoadingDialog(Context context) {
        super(context);
        setupDialog(context);
    }

    @Override
    public void show() {
        super.show();
        // Playback starts 200 ms after the dialog appears, on a Handler bound to the calling
        // thread's looper. show must therefore be called on a thread that has one, such as the
        // main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animationView.playAnimation();
            }
        }, 200);
    }

    public void setupDialog(Context context) {
        // This must come before setContentView, because Android rejects window feature requests
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.progress_dialog_myes);
        setCancelable(false);
        animationView = findViewById(R.id.myes_pdialog_anim);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout.LayoutParams parm = (LinearLayout.LayoutParams) animationView.getLayoutParams();

        if (AppUtils2.isTablet(context)) {
            parm.width = getContext().getResources().getDimensionPixelOffset(R.dimen.padding_xlarge) * 6;
            parm.height = getContext().getResources().getDimensionPixelOffset(R.dimen.padding_xlarge) * 6;
        } else {
            parm.width = getContext().getResources().getDimensionPixelOffset(R.dimen.padding_xlarge) * 4;
            parm.height = getContext().getResources().getDimensionPixelOffset(R.dimen.padding_xlarge) * 4;
        }
        animationView.setAnimation("load_anim.json");
        animationView.loop(true);
    }
}
