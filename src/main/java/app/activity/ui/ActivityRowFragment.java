/*
 * Shows one Exercise as a list row. onCreateView reads the Exercise stored by newInstance under
 * "sub_acts", picks an icon from its explanation, fills the text fields, and shows the delete
 * button, overbooking label and manual button only when the Exercise's flags and source call for
 * them. The delete button opens showUnbookDialog, whose confirm button starts an UnbookedTask for
 * the session user and, when the parent is a HomeFragment, asks that parent to show its dialog.
 * The activity, userData and subActivity fields are set in onCreateView, so the tint helpers and
 * the dialog rely on it having run first.
 */
package app.activity.ui;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.fragments.HomeFragment;
import app.fragments.TeenHomeFragment;
import app.model.User;
import app.model.Exercise;
import app.network.UnbookedTask;

import it.talrilin.app.common.App;
import it.talrilin.app.common.AppUtils2;
import it.talrilin.app.common.CustomAlertDialog;
import it.talrilin.app.R;

public class ActivityRowFragment extends Fragment {

    private ImageView icon;
    private TextView roomText;
    private TextView lessonText;
    private TextView dateText;
    private TextView activityText;
    private TextView typeText;
    private TextView overbookingText;
    private Button deleteButton;
    private Button confirmButton;
    private Button manualButton;
    private Activity activity;
    private Exercise subActivity;
    private User userData;
    /**
     * Set only when the parent fragment is a HomeFragment; otherwise it stays null and the unbook
     * confirmation skips showDialog.
     */
    private HomeFragment listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View infatedView = inflater.inflate(R.layout.row_activity, container, false);

        if (getParentFragment() instanceof HomeFragment) {
            this.listener = (HomeFragment) getParentFragment();
        } else {
            TeenHomeFragment parentFragment = (TeenHomeFragment) getParentFragment();
        }

        this.activity = getActivity();

        icon = (ImageView) infatedView.findViewById(R.id.imageViewActivityIcon);
        roomText = (TextView) infatedView.findViewById(R.id.textViewRoom);
        lessonText = (TextView) infatedView.findViewById(R.id.textViewLesson);
        dateText = (TextView) infatedView.findViewById(R.id.textViewActivityDate);
        activityText = (TextView) infatedView.findViewById(R.id.textViewTextActivity);
        typeText = (TextView) infatedView.findViewById(R.id.textViewType);
        deleteButton = (Button) infatedView.findViewById(R.id.buttonDeleteActivity);
        confirmButton = (Button) infatedView.findViewById(R.id.buttonConfirmActivity);
        manualButton = (Button) infatedView.findViewById(R.id.buttonViewManual);
        overbookingText = (TextView) infatedView.findViewById(R.id.textViewOverbookingActivity);

        // Assumes the fragment was built by newInstance: without arguments getArguments() is null
        // and this line throws.
        this.subActivity = (Exercise) getArguments().getSerializable("sub_acts");
        this.userData = ((App) activity.getApplicationContext()).getSession();

        // getExplanation() must be non-null here. The match is exact and case-sensitive, so a
        // value such as "lesson" falls through to the last branch and gets the generic icon.
        if (subActivity.getExplanation().equals("LESSON")) {
            icon.setImageResource(R.drawable.lesson_full);
        } else if (subActivity.getExplanation().equals("FOCUS")) {
            icon.setImageResource(R.drawable.focus_full);
        } else {
            icon.setImageResource(R.drawable.nestactivities_full);
        }

        typeText.setText(subActivity.getExplanation());

        // A null, empty or "NULL" tip (in any case, so "null" too) shows the R.string.nd
        // placeholder instead of the tip.
        if (subActivity.getTip() == null)
            roomText.setText(R.string.nd);
        else if (subActivity.getTip().isEmpty())
            roomText.setText(R.string.nd);
        else if (subActivity.getTip().equalsIgnoreCase("NULL"))
            roomText.setText(R.string.nd);
        else
            roomText.setText(subActivity.getTip());

        lessonText.setText(subActivity.getAudio());
        activityText.setText(subActivity.getAnswer());
        // Hint and image are joined by eight spaces into a single line of text.
        dateText.setText(subActivity.getHint() + "        " + subActivity.getImage());

        if (subActivity.isCompleted()) {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUnbookDialog();
                }
            });
        } else {
            // INVISIBLE keeps the button's space in the layout, unlike the GONE used for the
            // manual button below.
            deleteButton.setVisibility(View.INVISIBLE);
        }

        if (subActivity.isSingleChoice()) {
            overbookingText.setVisibility(View.VISIBLE);
        } else {
            overbookingText.setVisibility(View.INVISIBLE);
        }

        if (subActivity.getSource() != null) {
            manualButton.setVisibility(View.VISIBLE);
            manualButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The source is URL-encoded with ':' and '/' left as they are, then passed as
                    // the url parameter of the Google Docs viewer page opened in a web view.
                    AppUtils2.openWebview(activity, "https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(subActivity.getSource(), ":/"), true);
                }
            });
        } else {
            // GONE takes the button out of the layout entirely, and its listener is cleared so no
            // old click handler stays attached.
            manualButton.setVisibility(View.GONE);
            manualButton.setOnClickListener(null);
        }


        // Runs after activity is set above, because both tint helpers read colors through its
        // resources.
        tintGreen(confirmButton);
        tintRed(deleteButton);

        return infatedView;
    }

    public static ActivityRowFragment newInstance(Exercise exercise) {

        ActivityRowFragment fragment = new ActivityRowFragment();
        Bundle args = new Bundle();
        // The key must match the one onCreateView reads back with getSerializable.
        args.putSerializable("sub_acts", exercise);
        fragment.setArguments(args);

        return fragment;
    }

    private void tintRed(Button button) {
        // getCompoundDrawables() returns four slots (left, top, right, bottom), and unset slots
        // are null, so they are skipped. SRC_ATOP paints the color only where the drawable is
        // opaque, so the icon keeps its shape.
        for (Drawable drawable : button.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(activity.getResources().getColor(R.color.EsaRed), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Uses userData and subActivity from onCreateView, so it must not be called before the view is
     * created. The left "no" button only dismisses; the right "yes" button unbooks.
     */
    public void showUnbookDialog() {

        final CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
        dialog.attachActivity(getActivity());

        View.OnClickListener leftListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };

        View.OnClickListener rightListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code number is turned into a string by concatenation. The task runs in the
                // background, so showDialog below is called right away, not when the task
                // finishes.
                new UnbookedTask(
                        getActivity(),
                        userData.getCodeNumber() + "",
                        userData.getCodePrefix(),
                        subActivity).execute();
                if (listener != null) {
                    listener.showDialog();
                }
                dialog.dismiss();
            }
        };

        dialog.setupContent(getString(R.string.warning), getString(R.string.sure_unbook), getString(R.string.no), getString(R.string.yes), leftListener, rightListener);
        dialog.show();

    }

    /**
     * Same as tintRed but with the greenDeep color.
     */
    private void tintGreen(Button button) {
        for (Drawable drawable : button.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(activity.getResources().getColor(R.color.greenDeep), PorterDuff.Mode.SRC_ATOP );
            }
        }
    }

}
