/*
 * Shows one notification banner as a title-less dialog. newInstance puts the banner and a position
 * into the arguments, and onCreateView reads them back, fills the date, title, description and
 * optional image, and wires the button. A click starts a PositionResultTask with the session
 * user's code, the banner id and the unchanged position, then closes the dialog. onStart sets the
 * fade animation and a window width that depends on the tablet flag.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.squareup.picasso.Picasso;

import app.model.User;
import app.model.NotificationItem;
import app.network.PositionResultTask;

import it.talrilin.app.common.App;
import it.talrilin.app.common.AppUtils;
import it.talrilin.app.R;

/**
 * Pop-up that shows one notification banner. Its button reports the banner back through
 * PositionResultTask, together with the user's code number and code prefix.
 */
public class BannerPopUpFragment extends DialogFragment {

    private boolean isTablet;
    private Activity activity;
    private NotificationItem banner;
    private User user;

    private Button actionButton;
    private TextView dateView;
    private TextView titleView;
    private TextView descriptionView;
    private ImageView bannerImage;

    /**
     * Index supplied by the caller. It is read back from the arguments and only passed on to
     * PositionResultTask.
     */
    private int position;

    /**
     * The values go into the arguments Bundle rather than a constructor, so they survive when the
     * system recreates the fragment. The banner must therefore be Serializable.
     */
    public static BannerPopUpFragment newInstance(NotificationItem banner, int position) {
        BannerPopUpFragment frag = new BannerPopUpFragment();
        Bundle arg = new Bundle();
        arg.putSerializable("banner", banner);
        arg.putInt("pos", position);
        frag.setArguments(arg);

        return frag;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // request a window without the title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View rootView = inflater.inflate(R.layout.frag_pop_up_banner,
                container, false);

        actionButton = rootView.findViewById(R.id.buttonPopUpBanner);
        dateView = rootView.findViewById(R.id.textViewDatePopUpBanner);
        titleView = rootView.findViewById(R.id.textViewTitleBannerPopUp);
        descriptionView = rootView.findViewById(R.id.textViewDescriptionPopUpBanner);
        bannerImage = rootView.findViewById(R.id.imageViewBannerPopUp);

        isTablet = getResources().getBoolean(R.bool.isTablet);

        activity = getActivity();
        banner = (NotificationItem) getArguments().getSerializable("banner");
        position = getArguments().getInt("pos");

        // The cast needs the activity's application context to be an App instance. The returned
        // session user supplies the code number and code prefix that the click sends.
        user = ((App) activity.getApplicationContext()).getSession();

        dateView.setText(banner.getDate());
        titleView.setText(banner.getTitle());
        descriptionView.setText(banner.getDescription());
        // An empty image URL skips Picasso, and the image view keeps whatever the layout gives it.
        if (!banner.getImageUrl().isEmpty())
            Picasso.get().load(banner.getImageUrl())
                    .into(bannerImage);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code number is turned into text by concatenation. The task is started
                // before the dialog closes.
                new PositionResultTask(activity,""+user.getCodeNumber(),user.getCodePrefix(),banner.getId(),position).execute();
                dismiss();
            }
        });

        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();

        final Dialog d = getDialog();
        // Read again from resources, so the width below follows the current configuration's value.
        isTablet = getResources().getBoolean(R.bool.isTablet);

        if (d != null) {
            d.getWindow().setWindowAnimations(R.style.dialog_animation_fade);

            // On a tablet the width is the real screen width divided by 2.5, truncated by the int
            // cast: 1080 pixels gives 432. Otherwise the window fills the parent's width. The
            // height always wraps the content.
            int width = isTablet ? (int) (AppUtils.getRealScreenWidth(activity)/ 2.5) : WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            d.getWindow().setLayout(width, height);
        }
    }

}
