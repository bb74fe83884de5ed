/*
 * Shows, as a title-less dialog, the entry from a list whose time is the fewest whole days from
 * now. newInstance stores the list in the arguments. onCreateView binds the status text and
 * content frame, then calls showNearestLesson. That method writes a Done or Booked label with the
 * date and places a SubLessonFragment for the chosen entry in the frame. onStart sizes the window
 * from the tablet flag.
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
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import app.fragments2.SubLessonFragment;
import app.model.Entry;

import it.talrilin.app.common.AppUtils;
import it.talrilin.app.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class LessonPopUpFragment extends DialogFragment {
    private TextView statusView;
    private FrameLayout contentFrame;
    private boolean isTablet;
    private Activity activity;
    /**
     * Holds the list read from the arguments. showNearestLesson is given it as a parameter rather
     * than reading this field.
     */
    private ArrayList<Entry> subLessons;

    /**
     * The list must hold at least one entry, because get(0) throws on an empty list. Differences
     * are whole days from toDays, which truncates toward zero: 36 hours gives 1 and minus 36 hours
     * gives -1; both are 1 day from now, as the days are compared by their absolute value. An entry
     * replaces the current choice only on a strictly smaller count, so a tie keeps the earlier entry.
     */
    private void showNearestLesson(ArrayList<Entry> subLessons) {
        // The current time is read once, so every entry is measured against the same instant.
        Calendar calendar = Calendar.getInstance();
        Entry nearestSubLesson = subLessons.get(0);
        // The getDuration value is subtracted from the current time in milliseconds and later
        // formatted as a date, so it is used here as a point in time.
        long diff = subLessons.get(0).getDuration() - calendar.getTimeInMillis();
        long closestDay = Math.abs(TimeUnit.MILLISECONDS.toDays(diff));

        for (int i = 1; i < subLessons.size(); i++) {
            Entry subLesson = subLessons.get(i);
            diff = subLesson.getDuration() - calendar.getTimeInMillis();
            long nextDay = Math.abs(TimeUnit.MILLISECONDS.toDays(diff));
            if (nextDay < closestDay) {
                nearestSubLesson = subLesson;
                closestDay = nextDay;
            }
        }

        // Formats day/month/four-digit year in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        StringBuilder sb = new StringBuilder();
        // The comparison ignores case. Only the text "null" gives Booked; any other phonetic value
        // gives Done. These labels are fixed English text, not string resources.
        if (!nearestSubLesson.getPhonetic().equalsIgnoreCase("null"))
            sb.append("Done");
        else sb.append("Booked");
        // The status reads as the label, a bullet with a space on each side, then the formatted
        // date.
        sb.append(" \u2022 ").append(sdf.format(nearestSubLesson.getDuration()));
        statusView.setText(sb);

        // The child fragment manager keeps the SubLessonFragment inside this dialog's frame.
        // replace swaps out whatever fragment already sits in that frame.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(contentFrame.getId(), SubLessonFragment.newInstance(nearestSubLesson));
        transaction.commit();
    }

    public static LessonPopUpFragment newInstance(ArrayList<Entry> list) {
        LessonPopUpFragment frag = new LessonPopUpFragment();
        Bundle arg = new Bundle();
        arg.putSerializable("sub_lessons", list);
        frag.setArguments(arg);

        return frag;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // request a window without the title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View rootView = inflater.inflate(R.layout.frag_pop_up_lesson,
                container, false);

        isTablet = getResources().getBoolean(R.bool.isTablet);
        statusView = rootView.findViewById(R.id.flTxtStatusLesson);
        contentFrame = rootView.findViewById(R.id.flContentLesson);
        activity = getActivity();

        // This is an unchecked cast of the Bundle value. The list must be non-empty for
        // showNearestLesson.
        subLessons = (ArrayList<Entry>) getArguments().getSerializable("sub_lessons");
        showNearestLesson(subLessons);

        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
        final Dialog d = getDialog();

        if (d != null) {
            d.getWindow().setWindowAnimations(R.style.dialog_animation_fade);

            // Tablets get the real screen width divided by 2.5, truncated: 1280 pixels gives 512.
            // Other devices get the parent's full width.
            int width = isTablet ? (int) (AppUtils.getRealScreenWidth(activity)/ 2.5) : WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            d.getWindow().setLayout(width, height);
        }
    }
}
