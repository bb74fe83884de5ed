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

import app.fragments2.LessonFragment;
import app.model.LessonItem;

import it.talrilin.app.common.AppUtils;
import it.talrilin.app.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Pop-up that picks one check-in from the list, shows Done or Booked with its date, and hosts a
 * LessonFragment for it.
 */
public class CheckInsPopUpFragment extends DialogFragment {
    private TextView statusView;
    private FrameLayout contentFrame;
    private boolean isTablet;
    private Activity activity;
    private ArrayList<LessonItem> checkPoints;

    /**
     * The list must hold at least one entry, because get(0) throws on an empty list. Differences
     * are whole days from toDays, which truncates toward zero: 36 hours gives 1 and minus 36 hours
     * gives -1; both are 1 day from now, as the days are compared by their absolute value. Only a
     * strictly smaller count replaces the choice, so a tie keeps the earlier check-in.
     */
    private void showNearestCheckIn(ArrayList<LessonItem> checkPoints) {
        Calendar calendar = Calendar.getInstance();
        LessonItem nearestCheckIN = checkPoints.get(0);
        long diff = checkPoints.get(0).getTimestamp() - calendar.getTimeInMillis();
        long closestDay = Math.abs(TimeUnit.MILLISECONDS.toDays(diff));

        for (int i = 1; i < checkPoints.size(); i++) {
            LessonItem checkPoint = checkPoints.get(i);
            diff = checkPoint.getTimestamp() - calendar.getTimeInMillis();
            long nextDay = Math.abs(TimeUnit.MILLISECONDS.toDays(diff));
            if (nextDay < closestDay) {
                nearestCheckIN = checkPoint;
                closestDay = nextDay;
            }
        }

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        StringBuilder sb = new StringBuilder();
        // A null, empty or "null" note (a JSON null result, as the row reads it) shows Booked;
        // any other note shows Done. Both labels come from string resources.
        if(nearestCheckIN.getNote() != null){
            if (!nearestCheckIN.getNote().isEmpty() && !nearestCheckIN.getNote().equalsIgnoreCase("null"))
                sb.append(getString(R.string.done));
            else sb.append(getString(R.string.booked));
        }else{
            sb.append(getString(R.string.booked));
        }

        // The date is written as day/month/year after a bullet.
        sb.append(" \u2022 ").append(sdf.format(nearestCheckIN.getTimestamp()));
        statusView.setText(sb);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(contentFrame.getId(), LessonFragment.newInstance(nearestCheckIN));
        transaction.commit();
    }

    /**
     * The key must match the one read in onCreateView.
     */
    public static CheckInsPopUpFragment newInstance(ArrayList<LessonItem> lessons){
        CheckInsPopUpFragment frag = new CheckInsPopUpFragment();
        Bundle arg = new Bundle();
        arg.putSerializable("checkPoint_inschool", lessons);
        frag.setArguments(arg);

        return frag;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // request a window without the title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View rootView = inflater.inflate(R.layout.frag_pop_up_check_ins,
                container, false);

        isTablet = getResources().getBoolean(R.bool.isTablet);
        statusView = rootView.findViewById(R.id.flTxtStatusLesson);
        contentFrame = rootView.findViewById(R.id.flContentLesson);
        activity = getActivity();

        // Unchecked cast of the list from the arguments. It must be non-empty for
        // showNearestCheckIn.
        checkPoints = (ArrayList<LessonItem>) getArguments().getSerializable("checkPoint_inschool");
        showNearestCheckIn(checkPoints);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog d = getDialog();

        if (d != null) {
            d.getWindow().setWindowAnimations(R.style.dialog_animation_fade);

            int width = isTablet ? (int) (AppUtils.getRealScreenWidth(activity)/ 2.5) : WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            d.getWindow().setLayout(width, height);
        }
    }
}
