/*
 * Shows a fixed coming-soon layout as a title-less dialog whose only wired control, the close
 * button, dismisses it. onStart applies the fade animation and sizes the window: a fraction of the
 * real screen width on tablets, full width elsewhere, and height wrapping the content.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import it.talrilin.app.common.AppUtils;
import it.talrilin.app.R;

public class ComingSoonDialogFragment extends DialogFragment {

    /**
     * Set in onCreateView and again in onStart. The value read in onStart decides the width.
     */
    private boolean isTablet;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // request a window without the title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View rootView = inflater.inflate(R.layout.frag_coming_soon,
                container, false);

        isTablet = getResources().getBoolean(R.bool.isTablet);

        rootView.findViewById(R.id.coming_soon_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
        final Dialog d = getDialog();
        isTablet = getResources().getBoolean(R.bool.isTablet);

        if (d != null) {
            d.getWindow().setWindowAnimations(R.style.dialog_animation_fade);

            // On a tablet the width is the real screen width divided by 2.5 and truncated, so 2048
            // pixels gives 819.
            int width = isTablet ? (int) (AppUtils.getRealScreenWidth(getActivity())/ 2.5) : WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            d.getWindow().setLayout(width, height);
        }
    }

}
