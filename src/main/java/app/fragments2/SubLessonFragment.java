/*
 * Displays one Entry with its word and meaning on the header line and its example as the
 * description. A button appears only when the entry has a non-null audio path. Tapping the button
 * builds a viewer URL from a fixed prefix plus that path and hands it to AppUtils2.openWebview
 * with the activity. The entry is passed through newInstance under the "sub_lesson" key and read
 * in onCreateView.
 */
package app.fragments2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.model.Entry;

import it.talrilin.app.common.AppUtils2;
import it.talrilin.app.R;

public class SubLessonFragment extends Fragment {

    private TextView dateHourText;
    private TextView descriptionText;

    private Button attachmentButton;

    private Entry subLesson;

    public SubLessonFragment() {
    }

    public static SubLessonFragment newInstance(Entry subLesson) {

        SubLessonFragment fragment = new SubLessonFragment();
        Bundle args = new Bundle();
        args.putSerializable("sub_lesson", subLesson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_sub_lesson, container, false);

        dateHourText = (TextView) view.findViewById(R.id.textViewDateHourLesson);
        descriptionText = (TextView) view.findViewById(R.id.textViewDescriptionLesson);
        attachmentButton=(Button) view.findViewById(R.id.buttonSeeAttachment);

        // getArguments() is used without a null check, so the fragment must come from newInstance.
        subLesson = (Entry) getArguments().getSerializable("sub_lesson");
        dateHourText.setText("sottotitolo");
        // This is the text that stays on the header; for example, word "casa" and meaning "house"
        // give "casa - house".
        dateHourText.setText(subLesson.getWord() + " - " + subLesson.getMeaning());
        descriptionText.setText(subLesson.getExample());


        // Only a null audio path hides the button; any other value shows it.
        if (subLesson.getAudio() != null) {
            attachmentButton.setVisibility(View.VISIBLE);
        } else {
            attachmentButton.setVisibility(View.GONE);}


        attachmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // The path is read from the field at click time, not captured when the view is built.
            String url=subLesson.getAudio();

                // The URL is the fixed viewer prefix followed directly by the audio path.
                String google = "https://drive.google.com/viewerng/viewer?embedded=true&url=https://login.app.example"+url;

                        AppUtils2.openWebview(getActivity(),google,true);
            }
        });

        return view;
    }
}
