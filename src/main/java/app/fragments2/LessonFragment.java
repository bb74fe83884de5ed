/*
 * Displays one LessonItem as read-only text in the shared sub-lesson layout. The header line shows
 * its title and translation, and the description shows its example. The attachment button and its
 * divider are always hidden. The item is passed through newInstance under the "check_inschool" key
 * and read back in onCreate.
 */
package app.fragments2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.model.LessonItem;

import it.talrilin.app.R;

public class LessonFragment extends Fragment {

    private TextView dateHourText;
    private TextView descriptionText;
    private Button attachmentButton;
    private View attachmentLine;

    private LessonItem lesson;

    public LessonFragment() {
    }

    /**
     * @param lesson
     * @return A new instance of fragment LessonFragment.
     */
    public static LessonFragment newInstance(LessonItem lesson) {

        LessonFragment fragment = new LessonFragment();
        Bundle args = new Bundle();
        args.putSerializable("check_inschool", lesson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is used without a null check, so the fragment must come from newInstance.
        // The bare constructor leaves no arguments.
        lesson = (LessonItem) getArguments().getSerializable("check_inschool");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_sub_lesson, container, false);

        dateHourText = (TextView) view.findViewById(R.id.textViewDateHourLesson);
        descriptionText = (TextView) view.findViewById(R.id.textViewDescriptionLesson);
        attachmentButton = (Button) view.findViewById(R.id.buttonSeeAttachment);
        attachmentLine = (View) view.findViewById(R.id.sub_lesson_attachment_line);
        // Joins the two values with " - "; for example, title "Hello" and translation "Ciao" give
        // "Hello - Ciao".
        dateHourText.setText(lesson.getTitle() + " - " + lesson.getTranslation());
        descriptionText.setText(lesson.getExample());

        // The layout is shared with SubLessonFragment, but for a LessonItem both attachment views
        // are hidden unconditionally.
        attachmentButton.setVisibility(View.GONE);
        attachmentLine.setVisibility(View.GONE);

        return view;
    }
}
