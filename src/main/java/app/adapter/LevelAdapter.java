/*
 * Fills a RecyclerView with one expandable row per Lesson in sections, followed by a single
 * revision/checks row, so the list has sections.size() + 1 rows. The constructor builds rowTypes
 * once, mapping each position to its view type; positions below sections.size() index sections
 * directly. Binding derives each lesson's score (1 red, 2 green, 3 gray) from its nearest upcoming
 * entry, writes it back into the model, and then colors state icons and balls from the scores.
 * Header taps go to LevelRowClickListener or ReviewRowClickListener, which animate the arrows
 * through collapseArrow/expandArrow and keep the expanded state in model flags. Other taps open
 * web views, or pop-up dialogs through the activity's FragmentManager.
 */
package app.adapter;

import android.animation.ValueAnimator;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.florent37.expansionpanel.ExpansionLayout;

import app.dialog.CheckInsPopUpFragment;
import app.dialog.LessonPopUpFragment;
import app.fragments2.LevelPageFragment;
import app.model.Entry;
import app.model.Lesson;
import app.model.LessonItem;
import app.model.Level;
import app.model.Session;
import app.model.Unit;
import app.model.Word;

import it.talrilin.app.common.AppUtils2;
import it.talrilin.app.R;

import java.util.ArrayList;

/**
 * The adapter uses the base ViewHolder type because it serves two holder classes; onBindViewHolder
 * tells them apart with instanceof.
 */
public class LevelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Session> reviews = new ArrayList<>();
    /**
     * The constructor replaces these empty lists with its arguments by reference, so the default
     * item added to an empty lessons list during binding is added to the caller's list object too.
     */
    private ArrayList<LessonItem> lessons = new ArrayList<>();

    private ArrayList<Lesson> sections;
    /**
     * If this is null, the first bind of the review row replaces it with a default Word with count
     * 3, and that object stays in the field for every later bind.
     */
    private Word onlineCheck;
    private FragmentActivity activity;
    LevelPageFragment listener;
    /**
     * Both dialog fields hold only the most recently shown dialog, because each tap creates a new
     * instance and overwrites the field.
     */
    private LessonPopUpFragment bookingDialog;
    private CheckInsPopUpFragment lessonDialog;
    private FragmentManager fragmentManager;
    /**
     * Recomputed on every bind of the review row; it is read by that row's in-school state and
     * ball.
     */
    private LessonItem selectedLesson;

    /**
     * One entry per adapter position: 1 for a section row and 2 for the revision/checks row.
     * getItemCount and getItemViewType both read it, so it must stay in step with sections, and it
     * is filled only once, in the constructor.
     */
    ArrayList<Integer> rowTypes = new ArrayList<>();

    /**
     * listener is the page fragment that the scroll helpers call back for isFullyVisible and
     * scrollTo. The FragmentManager is fetched once here and reused by every dialog the tap
     * handlers show.
     */
    public LevelAdapter(LevelPageFragment listener, FragmentActivity activity, String userId, ArrayList<Lesson> sections, ArrayList<Session> reviews, ArrayList<LessonItem> lessons, Word onlineCheck) {
        this.listener = listener;
        this.activity = activity;

        this.sections = sections;
        this.reviews = reviews;
        this.lessons = lessons;

        //Getting corresponding check record
        this.onlineCheck = onlineCheck;

        this.fragmentManager = activity.getSupportFragmentManager();
        // Must run after sections is assigned, since it iterates over it. For example, three
        // sections give rowTypes [1, 1, 1, 2] and four rows, with the review row at position 3.
        buildRowTypes();

    }

    // Defines types of rows
    // 1 : Level (one per section)
    // 2 : Revision/checks (one row at the end)
    private void buildRowTypes() {

        // Sections
        for (Lesson section : sections)
            rowTypes.add(1);

        // Revision and checks
        rowTypes.add(2);

    }

    /**
     * Inflates without attaching to parent, because RecyclerView adds the view itself.
     * getItemViewType only yields 1 or 2, so one of the first two branches is taken.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;

        if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_level, parent, false);
            return new LevelViewHolder(v);
        } else if (viewType == 2) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_rev_check, parent, false);
            return new ReviewViewHolder(v);
        }
        return null;

    }

    /**
     * Turns the arrow from 180 to 360 degrees over 250 ms. A rotation of 360 looks the same as 0,
     * so the next expandArrow, which starts at 0, shows no jump. The row click listeners call
     * this, not the bind code.
     */
    public void collapseArrow(ImageView rowImage) {

        ValueAnimator anim = ValueAnimator.ofFloat(180, 360);
        anim.setDuration(250);
        anim.start();
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Rotating the arrow
                float value = (float) animator.getAnimatedValue();
                rowImage.setRotation(value);
            }
        });

    }

    /**
     * Binding writes derived scores and titles back into the Lesson and Session objects, so every
     * rebind recomputes them from the current entries.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof LevelViewHolder) {

            final LevelViewHolder cHolder = (LevelViewHolder) holder;
            // This works as an index into sections only because all section rows come before the
            // single review row.
            final Lesson lesson = sections.get(position);

            final Level level = lesson.getSection();
            final Unit unit = lesson.getUnit();
            ArrayList<Entry> listEntries = lesson.getEntries();

            // Adding section code
            cHolder.numberLevel.setText(lesson.getCode());

            // Expanding/collapsing
            if (lesson.isDone()) {
                // Uses the non-animated form so a recycled holder shows this row's state at once
                // rather than the previous row's. lesson.isDone() is the flag
                // LevelRowClickListener toggles to remember expansion.
                cHolder.expansionLayout.expand(false);
                cHolder.rowImage.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);

            } else {
                cHolder.expansionLayout.collapse(false);
                cHolder.rowImage.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
            }

            // Setting status 1/2/3 for showing booking
            if (listEntries.size() > 0) {

                // Get nearest upcoming lesson
                Entry entry = AppUtils2.getNearestUpcoming(lesson.getEntries());

                // Uppercases the phonetic text in place on the shared Entry; repeating this on a
                // rebind changes nothing further.
                entry.setPhonetic(entry.getPhonetic().toUpperCase());

                // Any phonetic value other than the text "null" (in any case) counts as done. The
                // image field is then parsed as an integer: 1 or less gives score 1, and anything
                // higher gives 2. For example, "0" gives 1 (red) and "4" gives 2 (green). A
                // non-numeric image makes parseInt throw NumberFormatException.
                if (!entry.getPhonetic().equalsIgnoreCase("null")) {
                    if (Integer.parseInt(entry.getImage()) <= 1) {
                        lesson.setScore(1);
                    } else
                        lesson.setScore(2);

                    lesson.setTitle("Done");

                } else {
                    // An entry with a "null" phonetic is booked but not done, so it is shown gray
                    // with the title "Booked".
                    lesson.setScore(3);
                    lesson.setTitle("Booked");
                }

            } else {
                // With no entries, only the score is set and the title is left as it was; the
                // lesson block below shows the manual text instead of the title in this case.
                lesson.setScore(3);
            }

            // Status values: 1 red/close, 2 green/confirm, 3 gray/add
            if (level != null) {
                // The level name is shown as a percentage, so a name "75" shows "75%". A null or
                // empty name shows nothing.
                if (level.getName() != null) {
                    if (!level.getName().isEmpty()) {
                        cHolder.percentWarmup.setText(level.getName() + "%");
                    } else
                        cHolder.percentWarmup.setText("");
                } else
                    cHolder.percentWarmup.setText("");

                // Unlike the lesson score, level.getScore() is taken from the model as is. Score 2
                // uses level.getCode() as the subtitle, score 3 uses the tap-to-begin text, and
                // score 1 leaves the subtitle empty.
                switch (level.getScore()) {
                    case 1:
                        cHolder.subtitleWarmup.setText("");
                        cHolder.imageStateWarmup.setImageResource(R.drawable.close);
                        cHolder.percentWarmup.setTextColor(ContextCompat.getColor(activity, R.color.EsaRed));
                        break;
                    case 2:
                        cHolder.subtitleWarmup.setText(level.getCode());
                        cHolder.imageStateWarmup.setImageResource(R.drawable.confirm);
                        cHolder.percentWarmup.setTextColor(ContextCompat.getColor(activity, R.color.greenDeep));
                        break;
                    case 3:
                        cHolder.subtitleWarmup.setText(activity.getString(R.string.tap_to_begin));
                        cHolder.imageStateWarmup.setImageResource(R.drawable.add);

                        cHolder.subtitleWarmup.setText(R.string.tap_to_begin);
                        cHolder.percentWarmup.setTextColor(ContextCompat.getColor(activity, R.color.gray));
                        break;
                }
            } else {


                // Not done/Empty circle
                cHolder.percentWarmup.setText("");
                cHolder.subtitleWarmup.setText("");
                cHolder.imageStateWarmup.setImageResource(R.drawable.add);
                // Context.getColor(int) exists only from API 23, so older devices go through
                // Resources.getColor instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    cHolder.percentWarmup.setTextColor(activity.getColor(R.color.gray));
                } else {
                    cHolder.percentWarmup.setTextColor(activity.getResources().getColor(R.color.gray));
                }
            }

            // Setting Lesson Status
            if (lesson.getEntries().size() > 0) {
                // Reads the score computed earlier in this same bind, not a value stored from a
                // previous one.
                switch (lesson.getScore()) {
                    case 3:
                        cHolder.percentLesson.setTextColor(ContextCompat.getColor(activity, R.color.gray));
                        cHolder.imageStateLesson.setImageResource(R.drawable.add);
                        break;
                    case 1:
                        cHolder.percentLesson.setTextColor(ContextCompat.getColor(activity, R.color.EsaRed));
                        cHolder.imageStateLesson.setImageResource(R.drawable.close);
                        break;
                    case 2:
                        cHolder.percentLesson.setTextColor(ContextCompat.getColor(activity, R.color.greenDeep));
                        cHolder.imageStateLesson.setImageResource(R.drawable.confirm);
                        break;
                }

                // Calls getNearestUpcoming a second time on the same entries and pairs its word
                // with the title set above, giving "Done - " or "Booked - " followed by that word.
                cHolder.subtitleLesson.setText(lesson.getTitle() + " - " + AppUtils2.getNearestUpcoming(lesson.getEntries()).getWord());
            } else {
                // Without entries, the block points to the manual; the tapLesson handler then
                // opens lesson.getNote() if one is present.
                cHolder.subtitleLesson.setText(R.string.view_lesson_manual);
                cHolder.percentLesson.setTextColor(ContextCompat.getColor(activity, R.color.gray));
                cHolder.imageStateLesson.setImageResource(R.drawable.add);
            }

            if (unit != null) {
                // unit.getProgress() selects the book state, and unit.getName() is shown as a
                // percentage. In state 1, the text "NULL" marks a missing name and is not shown;
                // state 3 leaves the percent text untouched.
                switch (unit.getProgress()) {
                    case 1:
                        if (!unit.getName().equals("NULL"))
                            cHolder.percentDigitalBook.setText(unit.getName() + "%");
                        cHolder.subtitleDigitalBook.setText(unit.getDescription());
                        cHolder.imageStateDigitalBook.setImageResource(R.drawable.close);
                        cHolder.percentDigitalBook.setTextColor(ContextCompat.getColor(activity, R.color.EsaRed));
                        break;
                    case 2:
                        cHolder.percentDigitalBook.setText(unit.getName() + "%");
                        cHolder.subtitleDigitalBook.setText(unit.getDescription());
                        cHolder.imageStateDigitalBook.setImageResource(R.drawable.confirm);
                        cHolder.percentDigitalBook.setTextColor(ContextCompat.getColor(activity, R.color.greenDeep));
                        break;
                    case 3:
                        cHolder.subtitleDigitalBook.setText(activity.getString(R.string.tap_to_begin));
                        cHolder.imageStateDigitalBook.setImageResource(R.drawable.add);
                        cHolder.percentDigitalBook.setTextColor(ContextCompat.getColor(activity, R.color.gray));
                        break;
                }
            } else {
                cHolder.percentDigitalBook.setText("");
                cHolder.subtitleDigitalBook.setText("");
                cHolder.imageStateDigitalBook.setImageResource(R.drawable.add);
                cHolder.percentDigitalBook.setTextColor(ContextCompat.getColor(activity, R.color.gray));
            }

            // Setting ball warmup (gray,red,green)
            if (level != null) {
                // Ball colors follow the same mapping as the state icons: 1 red, 2 green, 3 gray.
                switch (level.getScore()) {
                    case 3:
                        cHolder.imageBallWarmup.setImageResource(R.drawable.gray_ball);
                        break;
                    case 1:
                        cHolder.imageBallWarmup.setImageResource(R.drawable.red_ball);
                        break;
                    case 2:
                        cHolder.imageBallWarmup.setImageResource(R.drawable.green_ball);
                        break;
                }
            } else {
                cHolder.imageBallWarmup.setImageResource(R.drawable.gray_ball);
            }

            // Setting ball lesson (gray,red,green)
            switch (lesson.getScore()) {
                case 3:
                    cHolder.imageBallLesson.setImageResource(R.drawable.gray_ball);
                    break;
                case 1:
                    cHolder.imageBallLesson.setImageResource(R.drawable.red_ball);
                    break;
                case 2:
                    cHolder.imageBallLesson.setImageResource(R.drawable.green_ball);
                    break;
            }

            // Setting ball book (gray,red,green)
            if (unit != null) {
                // Uses the same mapping for the book ball, keyed by unit progress rather than
                // score.
                switch (unit.getProgress()) {
                    case 1:
                        cHolder.imageBallBook.setImageResource(R.drawable.red_ball);
                        break;
                    case 2:
                        cHolder.imageBallBook.setImageResource(R.drawable.green_ball);
                        break;
                    case 3:
                        cHolder.imageBallBook.setImageResource(R.drawable.gray_ball);
                        break;
                }
            } else {
                cHolder.imageBallBook.setImageResource(R.drawable.gray_ball);
            }

            // A new listener is attached on every bind and captures this lesson, this holder and
            // the bind-time position; the scroll helper later scrolls to that position.
            cHolder.headerIndicator.setOnClickListener(new LevelRowClickListener(this, lesson, cHolder, position));

            // Reads lesson.getSection() at click time and does nothing when the lesson has no
            // level.
            cHolder.tapWarmup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens webview page for warmup
                    if (lesson.getSection() != null)
                        openWarmup(lesson.getSection());

                }
            });

            // With entries, shows LessonPopUpFragment holding only the nearest upcoming entry.
            // Otherwise, if a note path exists, it is appended to the portal address and encoded
            // as the viewer's url parameter, keeping ':' and '/' unescaped.
            cHolder.tapLesson.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Shows the nearest lesson, or opens the lesson note
                    if (lesson.getEntries().size() > 0) {

                        ArrayList<Entry> lessons = new ArrayList<>();
                        lessons.add(AppUtils2.getNearestUpcoming(lesson.getEntries()));
                        bookingDialog = LessonPopUpFragment.newInstance(lessons);
                        bookingDialog.show(fragmentManager, "");

                    } else if (lesson.getNote() != null) {
                        // Open webview to address, encoded as the viewer's url parameter
                        AppUtils2.openWebview(activity, "https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode("https://portal.example" + lesson.getNote(), ":/"), true);
                    }

                }
            });

            // Reads the unit at click time and ignores the tap when there is none.
            cHolder.tapDigitalBook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lesson.getUnit() != null)
                        openDigitalBook(lesson.getUnit());
                }
            });

        } else if (holder instanceof ReviewViewHolder) {

            final ReviewViewHolder rHolder = (ReviewViewHolder) holder;
            final Session review;
            // With no reviews, a default Session whose fields are all the text "NULL" is created
            // with score 3, so the rest of the bind has an object to read. Otherwise the record at
            // AppUtils2.getClosestRecordIndex is used.
            if (reviews.isEmpty()) {
                review = new Session("NULL", "NULL", "NULL", "NULL", "NULL", "NULL", "NULL");
                review.setScore(3);
            } else {
                review = reviews.get(AppUtils2.getClosestRecordIndex(reviews));
            }

            if (lessons.isEmpty()) {

                // The default item, with position 3 (gray), is added to the adapter's own lessons
                // list. It therefore remains for later binds, and the in-school tap handler sees a
                // one-item list.
                LessonItem item = new LessonItem("NULL", "NULL", "NULL", "NULL", "NULL", "NULL", "NULL");
                item.setPosition(3);
                lessons.add(item);

            }

            if (onlineCheck == null) {
                // Kept in the field, so onlineCheck is non-null for the rest of this bind and for
                // every later one.
                onlineCheck = new Word("NULL", "NULL", "NULL", "NULL");
                onlineCheck.setCount(3);
            }

            // Setting revision score
            if (review.getLevel().toLowerCase().equals("null")) {
                // Recomputed on every bind: a level of "null" in any case gives 3 (gray), and any
                // other level gives 2 (green).
                review.setScore(3);
            } else {
                review.setScore(2);
            }

            // Checking if there is only available lesson
            if (lessons.size() == 1) {
                // A single item, including a default item added above, is used directly.
                selectedLesson = lessons.get(0);
            } else if (AppUtils2.getClosestIndex(lessons) == -1) {
                selectedLesson = lessons.get(AppUtils2.getClosestIndex(lessons));
            } else {
                // Otherwise AppUtils2.getNearestEntry chooses the item.
                selectedLesson = AppUtils2.getNearestEntry(lessons);
            }

            // isFinished() holds the expanded state, toggled by ReviewRowClickListener. As with
            // level rows, this row is explicitly collapsed when the flag is off.
            if (review.isFinished()) {
                rHolder.expansionLayout.expand(false);
                rHolder.rowImage.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
            } else {
                rHolder.expansionLayout.collapse(false);
                rHolder.rowImage.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
            }

            // Setting Revision Status
            if (review != null) {
                // Setting score
                rHolder.percentRevision.setText("");
                // The percent text is always cleared, and only the subtitle, icon and color vary
                // by score; score 2 shows the review title.
                if (review.getScore() == 1) {
                    rHolder.subtitleRevision.setText("");
                    rHolder.imageStateRevision.setImageResource(R.drawable.close);
                    rHolder.percentRevision.setTextColor(ContextCompat.getColor(activity, R.color.EsaRed));
                } else if (review.getScore() == 2) {
                    rHolder.subtitleRevision.setText(review.getTitle());
                    rHolder.imageStateRevision.setImageResource(R.drawable.confirm);
                    rHolder.percentRevision.setTextColor(ContextCompat.getColor(activity, R.color.greenDeep));
                } else if (review.getScore() == 3) {
                    rHolder.subtitleRevision.setText("");
                    rHolder.imageStateRevision.setImageResource(R.drawable.add);
                    rHolder.percentRevision.setTextColor(ContextCompat.getColor(activity, R.color.gray));
                }

            } else {
                rHolder.percentRevision.setText("");
                rHolder.subtitleRevision.setText("");
                rHolder.imageStateRevision.setImageResource(R.drawable.add);
                rHolder.percentRevision.setTextColor(ContextCompat.getColor(activity, R.color.gray));
            }

            // Displaying Checks

            rHolder.percentCheckOnline.setText("");
            // The percent text was cleared just before this, so states that don't set it show
            // nothing rather than a recycled value. In state 1, the text and meaning are hidden
            // when they equal "NULL". State 2 always shows the text with "%" (for example, "60"
            // gives "60%" in green) but hides a "NULL" meaning.
            if (onlineCheck != null) {

                switch (onlineCheck.getCount()) {
                    case 1:
                        if (!onlineCheck.getText().equals("NULL"))
                            rHolder.percentCheckOnline.setText(onlineCheck.getText() + "%");

                        if (!onlineCheck.getMeaning().equals("NULL"))
                            rHolder.subtitleCheckOnline.setText(onlineCheck.getMeaning());
                        else
                            rHolder.subtitleCheckOnline.setText("");

                        rHolder.imageStateCheckOnline.setImageResource(R.drawable.close);
                        rHolder.percentCheckOnline.setTextColor(ContextCompat.getColor(activity, R.color.EsaRed));
                        break;
                    case 2:
                        rHolder.percentCheckOnline.setText(onlineCheck.getText() + "%");
                        if (!onlineCheck.getMeaning().equals("NULL"))
                            rHolder.subtitleCheckOnline.setText(onlineCheck.getMeaning());
                        else
                            rHolder.subtitleCheckOnline.setText("");

                        rHolder.imageStateCheckOnline.setImageResource(R.drawable.confirm);
                        rHolder.percentCheckOnline.setTextColor(ContextCompat.getColor(activity, R.color.greenDeep));
                        break;
                    case 3:
                        rHolder.subtitleCheckOnline.setText(activity.getString(R.string.tap_to_begin));
                        rHolder.imageStateCheckOnline.setImageResource(R.drawable.add);
                        rHolder.percentCheckOnline.setTextColor(ContextCompat.getColor(activity, R.color.gray));
                        break;
                }

            } else {
                rHolder.percentCheckOnline.setText("");
                rHolder.subtitleCheckOnline.setText("");
                rHolder.imageStateCheckOnline.setImageResource(R.drawable.add);
                rHolder.percentCheckOnline.setTextColor(ContextCompat.getColor(activity, R.color.gray));
            }

            // Cleared first for the same reason as the online check; every state below leaves the
            // percent text empty.
            rHolder.percentCheckInschool.setText("");
            // selectedLesson.getPosition() is the in-school state. 1 is red with " • " and the
            // title, 2 is green with the done text, " • " and the title, and 3 is gray with an
            // empty subtitle.
            if (selectedLesson != null) {

                // Setting status for check in school
                switch (selectedLesson.getPosition()) {
                    case 1:
                        if (!selectedLesson.getNote().equals("NULL"))
                            rHolder.percentCheckInschool.setText("");

                        rHolder.subtitleCheckInschool.setText( " • " + selectedLesson.getTitle());
                        rHolder.imageStateCheckInschool.setImageResource(R.drawable.close);
                        rHolder.percentCheckInschool.setTextColor(ContextCompat.getColor(activity, R.color.EsaRed));
                        break;
                    case 2:
                        rHolder.percentCheckInschool.setText("");
                        rHolder.subtitleCheckInschool.setText(activity.getString(R.string.done) + " • " + selectedLesson.getTitle());
                        rHolder.imageStateCheckInschool.setImageResource(R.drawable.confirm);
                        rHolder.percentCheckInschool.setTextColor(ContextCompat.getColor(activity, R.color.greenDeep));
                        break;
                    case 3:
                        rHolder.subtitleCheckInschool.setText("");
                        rHolder.imageStateCheckInschool.setImageResource(R.drawable.add);
                        rHolder.percentCheckInschool.setTextColor(ContextCompat.getColor(activity, R.color.gray));
                        break;
                }

            } else {
                rHolder.percentCheckInschool.setText("");
                rHolder.subtitleCheckInschool.setText("");
                rHolder.imageStateCheckInschool.setImageResource(R.drawable.add);
                rHolder.percentCheckInschool.setTextColor(ContextCompat.getColor(activity, R.color.gray));
            }

            // Setting ball revision (gray,red,green)
            if (review != null) {
                switch (review.getScore()) {
                    case 3:
                        rHolder.imageBallRevision.setImageResource(R.drawable.gray_ball);
                        break;
                    case 1:
                        rHolder.imageBallRevision.setImageResource(R.drawable.red_ball);
                        break;
                    case 2:
                        rHolder.imageBallRevision.setImageResource(R.drawable.green_ball);
                        break;
                }
            } else {
                rHolder.imageBallRevision.setImageResource(R.drawable.gray_ball);
            }

            // No null check is needed here, because the default assigned above ensures onlineCheck
            // is set; any count other than 1, 2 or 3 falls through to gray.
            switch (onlineCheck.getCount()) {
                case 1:
                    rHolder.imageBallCheckOnline.setImageResource(R.drawable.red_ball);
                    break;

                case 3:
                    rHolder.imageBallCheckOnline.setImageResource(R.drawable.gray_ball);
                    break;

                case 2:
                    rHolder.imageBallCheckOnline.setImageResource(R.drawable.green_ball);
                    break;
                default:
                    rHolder.imageBallCheckOnline.setImageResource(R.drawable.gray_ball);
            }

            // Setting ball check in school (gray,red,green)
            if (selectedLesson != null) {
                switch (selectedLesson.getPosition()) {
                    case 3:
                        rHolder.imageBallCheckInschool.setImageResource(R.drawable.gray_ball);
                        break;
                    case 1:
                        rHolder.imageBallCheckInschool.setImageResource(R.drawable.red_ball);
                        break;
                    case 2:
                        rHolder.imageBallCheckInschool.setImageResource(R.drawable.green_ball);
                        break;
                }
            } else {
                rHolder.imageBallCheckInschool.setImageResource(R.drawable.gray_ball);
            }

            // Captures the review chosen in this bind, so the expanded state is kept in that
            // Session's finished flag, along with the bind-time position for scrolling.
            rHolder.headerIndicator.setOnClickListener(new ReviewRowClickListener(this, review, rHolder, position));

            // An empty listener still makes the view clickable, so a tap here is consumed without
            // doing anything.
            rHolder.tapRevision.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No action for revision
                }
            });

            // Reads the onlineCheck field at click time; openOnlineCheck acts only on a non-empty
            // pronunciation address.
            rHolder.tapCheckOnline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    openOnlineCheck(onlineCheck);
                }
            });

            // Open lesson booking
            rHolder.tapCheckInschool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows CheckInsPopUpFragment with the single item that
                    // AppUtils2.getNearestEntry picks. Once binding has added a default item, the
                    // list is not empty here.
                    if (lessons != null && lessons.size() > 0) {
                        ArrayList<LessonItem> items = new ArrayList<>();
                        items.add(AppUtils2.getNearestEntry(lessons));
                        lessonDialog = CheckInsPopUpFragment.newInstance(items);
                        lessonDialog.show(fragmentManager, "");
                    }
                }

            });

        }

    }

    @Override
    public int getItemCount() {
        // Counts rowTypes, which is the number of sections at construction time plus one.
        return rowTypes.size();
    }


    /**
     * Opens level.getLabel() as an address in a landscape web view. level must be non-null, which
     * the warmup tap handler checks before calling.
     */
    public void openWarmup(Level level) {

        AppUtils2.openWebviewLandscape(activity, level.getLabel());

    }

    /**
     * Works like openWarmup, but uses unit.getCode() as the address.
     */
    public void openDigitalBook(Unit unit) {

        AppUtils2.openWebviewLandscape(activity, unit.getCode());

    }

    public void openOnlineCheck(Word word) {

        // The null check comes first, so AppUtils2.isNonEmptyText never receives null; nothing
        // opens unless both checks pass.
        if (word.getPronunciation() != null && AppUtils2.isNonEmptyText(word.getPronunciation()))
            AppUtils2.openWebviewLandscape(activity, word.getPronunciation());

    }

    /**
     * Looks up the section row's views once per inflated view, so binding only sets values. Each
     * of the warmup, lesson and digital book blocks has a ball, a state icon, a percent text, a
     * subtitle and a tap area. rowImage and expansionLayout are package-visible because
     * LevelRowClickListener reads them.
     */
    public static class LevelViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageBallWarmup, imageBallLesson, imageBallBook;
        private ImageView imageStateWarmup, imageStateLesson, imageStateDigitalBook;
        private TextView percentWarmup, percentLesson, percentDigitalBook;
        private TextView subtitleWarmup, subtitleLesson, subtitleDigitalBook;
        private TextView numberLevel;
        ImageView rowImage;

        private LinearLayout tapWarmup, tapLesson, tapDigitalBook;
        private RelativeLayout headerIndicator;

        ExpansionLayout expansionLayout;

        public LevelViewHolder(View v) {
            super(v);

            numberLevel = (TextView) v.findViewById(R.id.textViewNumberLevel);
            TextView nameLevel = (TextView) v.findViewById(R.id.textViewNameLevel);

            imageBallWarmup = (ImageView) v.findViewById(R.id.imageBallWarmup);
            imageBallLesson = (ImageView) v.findViewById(R.id.imageBallLesson);
            imageBallBook = (ImageView) v.findViewById(R.id.imageBallBook);

            subtitleWarmup = (TextView) v.findViewById(R.id.textViewSubTitleSectionWarmUp);
            subtitleLesson = (TextView) v.findViewById(R.id.textViewSubTitleSectionLesson);
            subtitleDigitalBook = (TextView) v.findViewById(R.id.textViewSubTitleSectionDigitalBook);

            percentWarmup = (TextView) v.findViewById(R.id.textViewPercentWarmup);
            percentLesson = (TextView) v.findViewById(R.id.textViewPercentLesson);
            percentDigitalBook = (TextView) v.findViewById(R.id.textViewPercentDigitalBook);

            imageStateWarmup = (ImageView) v.findViewById(R.id.imageViewStateWarmup);
            imageStateLesson = (ImageView) v.findViewById(R.id.imageViewStateLesson);
            imageStateDigitalBook = (ImageView) v.findViewById(R.id.imageViewStateDigitalBook);

            //Taps
            tapWarmup = (LinearLayout) v.findViewById(R.id.layout_tap_warmup);
            tapLesson = (LinearLayout) v.findViewById(R.id.layout_tap_lesson);
            tapDigitalBook = (LinearLayout) v.findViewById(R.id.layout_tap_digital_book);

            rowImage = v.findViewById(R.id.imageViewRowLevel);
            LinearLayout resultsLayout = (LinearLayout) v.findViewById(R.id.layoutResultsLevel);

            expansionLayout = v.findViewById(R.id.expansionLayoutLevel);
            headerIndicator = (RelativeLayout) v.findViewById(R.id.headerIndicatorLevel);

        }
    }

    /**
     * Holds the revision, online check and in-school check blocks in the same arrangement as the
     * section row. rowImage and expansionLayout are package-visible for ReviewRowClickListener,
     * and headerIndicator is cast to LinearLayout here, whereas the section row uses a
     * RelativeLayout.
     */
    public static class ReviewViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageBallRevision, imageBallCheckOnline, imageBallCheckInschool;
        private ImageView imageStateRevision, imageStateCheckOnline, imageStateCheckInschool;
        private TextView percentRevision, percentCheckOnline, percentCheckInschool;
        private TextView subtitleRevision, subtitleCheckOnline, subtitleCheckInschool;


        private LinearLayout tapRevision, tapCheckOnline, tapCheckInschool;
        ImageView rowImage;
        ExpansionLayout expansionLayout;

        private LinearLayout headerIndicator;

        public ReviewViewHolder(View v) {
            super(v);

            imageBallRevision = (ImageView) v.findViewById(R.id.imageBallRevision);
            imageBallCheckOnline = (ImageView) v.findViewById(R.id.imageBallCheckOnline);
            imageBallCheckInschool = (ImageView) v.findViewById(R.id.imageBallCheckInschool);

            subtitleRevision = (TextView) v.findViewById(R.id.textViewSubTitleSectionRevision);
            subtitleCheckOnline = (TextView) v.findViewById(R.id.textViewSubTitleSectionCheckOnline);
            subtitleCheckInschool = (TextView) v.findViewById(R.id.textViewSubTitleSectionCheckInschool);

            percentRevision = (TextView) v.findViewById(R.id.textViewPercentRevision);
            percentCheckOnline = (TextView) v.findViewById(R.id.textViewPercentCheckOnline);
            percentCheckInschool = (TextView) v.findViewById(R.id.textViewPercentCheckInschool);

            imageStateRevision = (ImageView) v.findViewById(R.id.imageViewStateRevision);
            imageStateCheckOnline = (ImageView) v.findViewById(R.id.imageViewStateCheckOnline);
            imageStateCheckInschool = (ImageView) v.findViewById(R.id.imageViewStateCheckInschool);

            //Taps
            tapRevision = (LinearLayout) v.findViewById(R.id.layout_tap_revision);
            tapCheckOnline = (LinearLayout) v.findViewById(R.id.layout_tap_checkOnline);
            tapCheckInschool = (LinearLayout) v.findViewById(R.id.layout_tap_checkIns);

            rowImage = v.findViewById(R.id.imageViewRowCheck);
            LinearLayout resultsLayout = (LinearLayout) v.findViewById(R.id.layoutResultsCheck);

            expansionLayout = v.findViewById(R.id.expansionLayoutCheck);
            headerIndicator = (LinearLayout) v.findViewById(R.id.headerIndicatorCheck);

        }
    }

    /**
     * Counterpart of collapseArrow: it turns the arrow half a turn, from 0 to 180 degrees, in 250
     * ms.
     */
    public void expandArrow(ImageView rowImage) {

        ValueAnimator anim = ValueAnimator.ofFloat(0, 180);
        anim.setDuration(250);
        anim.start();
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Rotating the arrow
                float value = (float) animator.getAnimatedValue();
                rowImage.setRotation(value);
            }
        });
    }

    /**
     * Returns 1 or 2 from rowTypes, which onCreateViewHolder maps to the two holder classes; a
     * position outside rowTypes makes get throw IndexOutOfBoundsException.
     */
    @Override
    public int getItemViewType(int position) {
        return rowTypes.get(position);
    }

}
