/*
 * Binds one status card per lesson plus one trailing card, and every card shows three sections
 * with a subtitle, a percent, a state icon and a click action. For a lesson card, onBindViewHolder
 * first derives the lesson score from its nearest upcoming entry. It then colours the warmup,
 * lesson and digital book sections from scores 1, 2 and 3: red with a close icon, green with a
 * confirm icon, or gray with an add icon. The trailing card, at position lessons.size(), reuses
 * the same views for a revision, an online checkpoint and an in-school checkpoint. Binding and
 * click listeners share the fields lesson, warmup, lessonStatus, revision and checkpoint, so the
 * lesson-card listeners reread their lesson from the bound position instead of trusting those
 * fields.
 */
package app.adapter;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.CheckInsPopUpFragment;
import app.dialog.ComingSoonDialogFragment;
import app.dialog.LessonPopUpFragment;

import app.model.Entry;
import app.model.Session;
import app.model.Level;
import app.model.Lesson;
import app.model.LessonItem;
import app.model.Unit;
import app.model.Word;

import it.talrilin.app.common.AppUtils;
import it.talrilin.app.common.AppUtils2;
import it.talrilin.app.R;

import java.util.ArrayList;

public class LessonAdapter extends RecyclerView.Adapter<LessonAdapter.LessonHolder> {

    /**
     * Held by reference, so caller changes show only after the adapter is notified. Its size plus
     * one is the item count, and binding writes a score and title into each lesson it shows.
     */
    private ArrayList<Lesson> lessons;
    /**
     * These three working fields are overwritten on every lesson bind. They hold the entries,
     * section and unit of the most recently bound lesson, not those of any particular card.
     */
    private ArrayList<Entry> exercises;
    private Level warmup;
    private Unit lessonStatus;
    private Lesson lesson;
    private FragmentActivity activity;
    private FragmentManager fragmentManager;
    /**
     * Replaced each time a lesson card with entries is tapped.
     */
    private LessonPopUpFragment exerciseDialog;


    /**
     * The constructor replaces this with the caller's list. The trailing card shows the record
     * picked from it by AppUtils2.getClosestRecordIndex.
     */
    private ArrayList<Session> revisions = new ArrayList<>();
    /**
     * If this is empty when the trailing card binds, a LessonItem with position 3 is appended to
     * this same caller-owned list, so later binds find it non-empty.
     */
    private ArrayList<LessonItem> checkpoints = new ArrayList<>();
    private Session revision = null;
    private LessonItem checkpoint;
    /**
     * May arrive null. The trailing card bind then replaces it with a Word of NULL strings and
     * count 3, which is kept for every later bind.
     */
    private Word onlineCheckpoint;

    private CheckInsPopUpFragment revisionDialog;

    /**
     * Lists are stored by reference. The support fragment manager is fetched once here and used
     * for both dialog kinds.
     */
    public LessonAdapter(FragmentActivity activity, String nextTitle, ArrayList<Lesson> lessons, ArrayList<Session> revisions, ArrayList<LessonItem> checkpoints, Word onlineCheckpoint) {
        this.activity = activity;
        this.lessons = lessons;
        this.revisions = revisions;
        this.checkpoints = checkpoints;
        this.onlineCheckpoint = onlineCheckpoint;
        this.fragmentManager = activity.getSupportFragmentManager();
    }

    /**
     * Reached from the trailing card's revision section when revision is null. The dialog is shown
     * without a tag.
     */
    public void showHelpDialog() {
        ComingSoonDialogFragment comingSoonDialogFragment = new ComingSoonDialogFragment();
        comingSoonDialogFragment.show(activity.getSupportFragmentManager(), null);
    }

    /**
     * Every position inflates the same card layout and viewType is ignored, so the trailing card
     * is drawn with the lesson card's views.
     */
    @NonNull
    @Override
    public LessonHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_student_act_tablet, parent, false);
        return new LessonHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final LessonHolder holder, final int position) {
        // Positions 0 to size-1 are lessons and position size is the trailing card. For example,
        // with 4 lessons, positions 0 to 3 bind lessons and position 4 binds the trailing card.
        if (position < lessons.size()) {
            lesson = lessons.get(position);
            warmup = lesson.getSection();
            lessonStatus = lesson.getUnit();
            exercises = lesson.getEntries();

            // the lesson score comes from the nearest upcoming entry
            if (exercises.size() > 0) {
                // The entry is picked by AppUtils2. Its phonetic is upper-cased in place, so the
                // NULL test below ignores case, and the entry keeps the upper-case value
                // afterwards.
                Entry last = AppUtils2.getNearestUpcoming(lesson.getEntries());
                last.setPhonetic(last.getPhonetic().toUpperCase());
                if (!last.getPhonetic().equals("NULL")) {

                    // The image string is parsed as an int, and a non-numeric value throws
                    // NumberFormatException. Example: phonetic "done" with image "0" gives score 1
                    // (red) and title Done; with image "5" it gives score 2 (green).
                    if (Integer.parseInt(last.getImage()) <= 1) {
                        lesson.setScore(1);

                    } else {
                        lesson.setScore(2);

                    }
                    lesson.setTitle("Done");

                } else {
                    // A phonetic of "null" in any case gives score 3 (gray) and the title Booked.
                    lesson.setScore(3);
                    lesson.setTitle("Booked");

                }
            } else {
                // With no entries only the score is set. The title is not shown, because the
                // lesson section then uses the manual text.
                lesson.setScore(3);
            }

            // THE CODE STARTS WITH THE WARMUP WITHOUT CHECKPOINTS
            if (warmup != null) {
                // A name such as "75" shows as "75%". A null or empty name clears the percent.
                if (warmup.getName() != null) {
                    if (!warmup.getName().isEmpty()) {
                        holder.warmupPercent.setText(warmup.getName() + "%");
                    } else {
                        holder.warmupPercent.setText("");
                    }
                } else {
                    holder.warmupPercent.setText("");
                }

                // Scores outside 1 to 3 match no case, so the subtitle, icon and colour keep
                // whatever the recycled holder showed before.
                switch (warmup.getScore()) {
                    case 1:
                        holder.warmupSubtitle.setText("");
                        holder.warmupState.setImageResource(R.drawable.close);
                        // Context.getColor(int) exists from API 23 (M). Older devices take the
                        // colour through Resources.getColor, and every colour change in this
                        // adapter uses the same split.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            holder.warmupPercent.setTextColor(activity.getColor(R.color.EsaRed));
                        } else {
                            holder.warmupPercent.setTextColor(activity.getResources().getColor(R.color.EsaRed));
                        }
                        break;

                    case 2:
                        // A green warmup shows the section's code as its subtitle.
                        holder.warmupSubtitle.setText(warmup.getCode());
                        holder.warmupState.setImageResource(R.drawable.confirm);
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            holder.warmupPercent.setTextColor(activity.getColor(R.color.greenDeep));
                        } else {
                            holder.warmupPercent.setTextColor(activity.getResources().getColor(R.color.greenDeep));
                        }
                        break;

                    case 3:
                        holder.warmupSubtitle.setText(activity.getString(R.string.tap_to_begin));
                        holder.warmupState.setImageResource(R.drawable.add);
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            holder.warmupPercent.setTextColor(activity.getColor(R.color.gray));
                        } else {
                            holder.warmupPercent.setTextColor(activity.getResources().getColor(R.color.gray));
                        }

                        // This fixed English text overwrites the tap_to_begin string set at the
                        // start of this case, so it is what case 3 finally displays.
                        holder.warmupSubtitle.setText("Tap to begin");
                        break;
                }
            } else {
                // Without a section, the warmup shows empty texts and a gray add icon.
                holder.warmupPercent.setText("");
                holder.warmupSubtitle.setText("");
                holder.warmupState.setImageResource(R.drawable.add);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.warmupPercent.setTextColor(activity.getColor(R.color.gray));
                } else {
                    holder.warmupPercent.setTextColor(activity.getResources().getColor(R.color.gray));
                }
            }


            // THE SECOND PART USES THE LESSON EXERCISES
            if (exercises.size() > 0) {
                // The score was set at the top of this method, so it is always 1, 2 or 3 here.
                switch (lesson.getScore()) {
                    case 1:
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            holder.lessonPercent.setTextColor(activity.getColor(R.color.EsaRed));
                        } else {
                            holder.lessonPercent.setTextColor(activity.getResources().getColor(R.color.EsaRed));
                        }
                        holder.lessonState.setImageResource(R.drawable.close);
                        break;

                    case 2: //GREEN
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            holder.lessonPercent.setTextColor(activity.getColor(R.color.greenDeep));
                        } else {
                            holder.lessonPercent.setTextColor(activity.getResources().getColor(R.color.greenDeep));
                        }
                        holder.lessonState.setImageResource(R.drawable.confirm);

                        break;

                    case 3:
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            holder.lessonPercent.setTextColor(activity.getColor(R.color.gray));
                        } else {
                            holder.lessonPercent.setTextColor(activity.getResources().getColor(R.color.gray));
                        }
                        holder.lessonState.setImageResource(R.drawable.add);
                        break;

                }


                // The subtitle joins the title and the nearest upcoming entry's word. For example,
                // title Booked with word W shows "Booked - W".
                holder.lessonSubtitle.setText(lesson.getTitle() + " - " + AppUtils2.getNearestUpcoming(lesson.getEntries()).getWord());
            } else {
                // With no entries, the section shows the manual text and a gray add icon.
                holder.lessonSubtitle.setText(R.string.view_lesson_manual);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.lessonPercent.setTextColor(activity.getColor(R.color.gray));
                } else {
                    holder.lessonPercent.setTextColor(activity.getResources().getColor(R.color.gray));
                }
                holder.lessonState.setImageResource(R.drawable.add);
            }
            // FINALLLY AT THE END THE THIRD PART

            holder.lessonPercent.setText("");
            // Both percents are cleared before the unit switch. No later step on the lesson path
            // sets lessonPercent, so it stays empty on lesson cards.
            holder.digitalPercent.setText("");

            if (lessonStatus != null) {
                // Progress 1 is red, 2 is green and 3 is gray. Any other value leaves the recycled
                // views unchanged.
                switch (lessonStatus.getProgress()) {
                    case 1:

                        // A percent appears only when the name is not the string NULL. For
                        // example, name "40" shows "40%".
                        if (!lessonStatus.getName().equals("NULL"))
                            holder.digitalPercent.setText(lessonStatus.getName() + "%");

                        holder.digitalBookSubtitle.setText(lessonStatus.getDescription());
                        holder.digitalState.setImageResource(R.drawable.close);
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            holder.digitalPercent.setTextColor(activity.getColor(R.color.EsaRed));
                        } else {
                            holder.digitalPercent.setTextColor(activity.getResources().getColor(R.color.EsaRed));
                        }
                        break;

                    case 2:
                        // Progress 2 shows the name plus % without checking it first.
                        holder.digitalPercent.setText(lessonStatus.getName() + "%");
                        holder.digitalBookSubtitle.setText(lessonStatus.getDescription());
                        holder.digitalState.setImageResource(R.drawable.confirm);
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            holder.digitalPercent.setTextColor(activity.getColor(R.color.greenDeep));
                        } else {
                            holder.digitalPercent.setTextColor(activity.getResources().getColor(R.color.greenDeep));
                        }
                        break;

                    case 3:
                        holder.digitalBookSubtitle.setText(activity.getString(R.string.tap_to_begin));
                        holder.digitalState.setImageResource(R.drawable.add);
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            holder.digitalPercent.setTextColor(activity.getColor(R.color.gray));
                        } else {
                            holder.digitalPercent.setTextColor(activity.getResources().getColor(R.color.gray));
                        }
                        break;
                }
            } else {
                holder.digitalPercent.setText("");
                holder.digitalBookSubtitle.setText("");
                holder.digitalState.setImageResource(R.drawable.add);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.digitalPercent.setTextColor(activity.getColor(R.color.gray));
                } else {
                    holder.digitalPercent.setTextColor(activity.getResources().getColor(R.color.gray));
                }
            }

            // The card header shows the lesson code.
            holder.levelText.setText(lesson.getCode());
            // the trailing card relabels the sections, so a recycled holder gets the lesson labels back
            holder.lbl1Text.setText(R.string.warmup);
            holder.lbl2Text.setText(R.string.lesson);
            holder.lbl3Text.setText(R.string.digital_book);

            // The listener captures the bound position. At tap time it reloads that lesson and its
            // section from lessons, because the shared fields may then hold another card's data.
            holder.warmupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (lessons != null) {
                        lesson = lessons.get(position);
                        warmup = lesson.getSection();
                        if (warmup != null)
                            openWarmupLink(lesson.getSection());
                    }
                }
            });

            // With entries, the dialog gets a one-element list holding the nearest upcoming entry.
            // Without entries, a web view opens at a fixed base URL followed by the lesson's note.
            holder.lessonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (lessons != null) {
                        lesson = lessons.get(position);
                        if (lesson.getEntries().size() > 0) {
                            ArrayList<Entry> entries = new ArrayList<>();
                            entries.add(AppUtils2.getNearestUpcoming(lesson.getEntries()));
                            exerciseDialog = LessonPopUpFragment.newInstance(entries);
                            exerciseDialog.show(fragmentManager, "");
                        } else {
                            AppUtils2.openWebview(activity, "http://login.lessons.example" + lesson.getNote(), true);
                        }

                    }
                }
            });

            // The unit link opens only when the shared lesson field is non-null. It then rereads
            // the lesson at this position and uses that lesson's unit.
            holder.digitalBookLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (lessons != null) {
                        if (lesson != null) {

                            lesson = lessons.get(position);
                            lessonStatus = lesson.getUnit();
                            if (lessonStatus != null)
                                openLessonLink(lesson.getUnit());
                        }
                    }
                }
            });

        } else {
            // With no revisions, a Session whose fields are all the string NULL is built with
            // score 3. Otherwise the record at AppUtils2.getClosestRecordIndex is used.
            if (revisions.isEmpty()) {
                revision = new Session("NULL", "NULL", "NULL", "NULL", "NULL", "NULL", "NULL");
                revision.setScore(3);
            } else {
                revision = revisions.get(AppUtils2.getClosestRecordIndex(revisions));
            }
            // This appends to the caller's list rather than to a copy.
            if (checkpoints.isEmpty()) {
                LessonItem lessonItem = new LessonItem("NULL", "NULL", "NULL", "NULL", "NULL", "NULL", "NULL");
                lessonItem.setPosition(3);
                checkpoints.add(lessonItem);
            }
            // Stored in the field, so this Word is built at most once per adapter.
            if (onlineCheckpoint == null) {
                onlineCheckpoint = new Word("NULL", "NULL", "NULL", "NULL");
                onlineCheckpoint.setCount(3);
            }

            // The score is recomputed from the level, overriding what the record held. A level of
            // "null" in any case gives 3 (gray), and anything else gives 2 (green), so level
            // "NULL" gives 3 and level "A2" gives 2.
            if (revision.getLevel().toLowerCase().equals("null")) {
                revision.setScore(3);
            } else {
                revision.setScore(2);
            }

            // A single checkpoint is taken directly, and this covers the one appended above when
            // the list was empty.
            if (checkpoints.size() == 1) {
                checkpoint = checkpoints.get(0);
            } else if (AppUtils2.getClosestIndex(checkpoints) == -1) {
                checkpoint = checkpoints.get(AppUtils2.getClosestIndex(checkpoints));
            } else {
                checkpoint = AppUtils2.getNearestEntry(checkpoints);
            }

            // The header is a fixed text on the trailing card.
            holder.levelText.setText("REV & CHECK");

            // The labels and icons are swapped for revision and checkpoints. The lesson-card bind
            // sets the three labels back when this holder is recycled.
            holder.lbl1Text.setText(activity.getString(R.string.revision));
            holder.section1Icon.setImageResource(R.drawable.revision_little);
            // revision was assigned just above, so this branch runs.
            if (revision != null) {
                holder.warmupPercent.setText("");
                if (revision.getScore() == 1) {
                    holder.warmupSubtitle.setText("");
                    holder.warmupState.setImageResource(R.drawable.close);
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        holder.warmupPercent.setTextColor(activity.getColor(R.color.EsaRed));
                    } else {
                        holder.warmupPercent.setTextColor(activity.getResources().getColor(R.color.EsaRed));
                    }

                } else if (revision.getScore() == 2) {
                    holder.warmupSubtitle.setText(revision.getTitle());
                    holder.warmupState.setImageResource(R.drawable.confirm);
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        holder.warmupPercent.setTextColor(activity.getColor(R.color.greenDeep));
                    } else {
                        holder.warmupPercent.setTextColor(activity.getResources().getColor(R.color.greenDeep));
                    }

                } else if (revision.getScore() == 3) {
                    holder.warmupSubtitle.setText("");
                    holder.warmupState.setImageResource(R.drawable.add);
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        holder.warmupPercent.setTextColor(activity.getColor(R.color.gray));
                    } else {
                        holder.warmupPercent.setTextColor(activity.getResources().getColor(R.color.gray));
                    }
                }
            } else {
                holder.warmupPercent.setText("");
                holder.warmupSubtitle.setText("");
                holder.warmupState.setImageResource(R.drawable.add);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.warmupPercent.setTextColor(activity.getColor(R.color.gray));
                } else {
                    holder.warmupPercent.setTextColor(activity.getResources().getColor(R.color.gray));
                }
            }

            holder.lbl2Text.setText(activity.getString(R.string.checkpoitOnline));
            holder.section2Icon.setImageResource(R.drawable.c_p_online_little);
            // The percent is the word's text plus %. Count 3 clears it, 1 paints it red and 2
            // paints it green, so text "90" with count 2 shows a green "90%".
            holder.lessonPercent.setText(onlineCheckpoint.getText() + "%");


            if (onlineCheckpoint.getCount() == 3) {
                holder.lessonPercent.setText("");
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.lessonPercent.setTextColor(activity.getColor(R.color.gray));
                } else {
                    holder.lessonPercent.setTextColor(activity.getResources().getColor(R.color.gray));
                }
                holder.lessonState.setImageResource(R.drawable.add);
            } else if (onlineCheckpoint.getCount() == 1) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.lessonPercent.setTextColor(activity.getColor(R.color.EsaRed));
                } else {
                    holder.lessonPercent.setTextColor(activity.getResources().getColor(R.color.EsaRed));
                }
                holder.lessonState.setImageResource(R.drawable.close);
            } else if (onlineCheckpoint.getCount() == 2) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.lessonPercent.setTextColor(activity.getColor(R.color.greenDeep));
                } else {
                    holder.lessonPercent.setTextColor(activity.getResources().getColor(R.color.greenDeep));
                }
                holder.lessonState.setImageResource(R.drawable.confirm);
            }

            // The subtitle shows the meaning when AppUtils2 reports it as non-empty, and
            // tap_to_begin otherwise.
            if (AppUtils2.isNonEmptyText(onlineCheckpoint.getMeaning())) {
                holder.lessonSubtitle.setText(onlineCheckpoint.getMeaning());
            } else {
                holder.lessonSubtitle.setText(R.string.tap_to_begin);
            }

            // This replaces any lesson listener left on a recycled holder. The trailing bind sets
            // all three listeners, so no lesson action stays on this card.
            holder.lessonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openOnlineCheckpointLink(onlineCheckpoint);
                }
            });

            holder.lbl3Text.setText(activity.getString(R.string.checkpointInSchool));
            holder.section3Icon.setImageResource(R.drawable.c_p_inschool);
            holder.digitalPercent.setText("");

            // Position 1 shows " • title" in red, 2 shows the done string plus " • title" in
            // green, and 3 shows an empty subtitle in gray. The percent stays empty in every case.
            if (checkpoint != null) {
                if (checkpoint.getPosition() == 1) {
                    if (!checkpoint.getNote().equals("NULL"))
                        holder.digitalPercent.setText("");

                    holder.digitalBookSubtitle.setText(" • " + checkpoint.getTitle());
                    holder.digitalState.setImageResource(R.drawable.close);
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        holder.digitalPercent.setTextColor(activity.getColor(R.color.EsaRed));
                    } else {
                        holder.digitalPercent.setTextColor(activity.getResources().getColor(R.color.EsaRed));
                    }
                } else if (checkpoint.getPosition() == 2) {
                    holder.digitalPercent.setText("");

                    holder.digitalBookSubtitle.setText(activity.getString(R.string.done) + " • " + checkpoint.getTitle());
                    holder.digitalState.setImageResource(R.drawable.confirm);
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        holder.digitalPercent.setTextColor(activity.getColor(R.color.greenDeep));
                    } else {
                        holder.digitalPercent.setTextColor(activity.getResources().getColor(R.color.greenDeep));
                    }
                } else if (checkpoint.getPosition() == 3) {
                    holder.digitalBookSubtitle.setText("");
                    holder.digitalState.setImageResource(R.drawable.add);
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        holder.digitalPercent.setTextColor(activity.getColor(R.color.gray));
                    } else {
                        holder.digitalPercent.setTextColor(activity.getResources().getColor(R.color.gray));
                    }
                }
            } else {
                holder.digitalPercent.setText("");
                holder.digitalBookSubtitle.setText("");
                holder.digitalState.setImageResource(R.drawable.add);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.digitalPercent.setTextColor(activity.getColor(R.color.gray));
                } else {
                    holder.digitalPercent.setTextColor(activity.getResources().getColor(R.color.gray));
                }
            }

            // A toast appears only when the revision score is 3. A null revision shows the
            // coming-soon dialog instead.
            holder.warmupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (revision != null) {
                        if (revision.getScore() == 3) {
                            Toast.makeText(activity, "Begin Revision", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        showHelpDialog();
                    }
                }
            });

            holder.digitalBookLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog gets a one-element list with the nearest checkpoint. The local
                    // list named revisions shadows the field of that name.
                    if (checkpoints != null && checkpoints.size() > 0) {
                        ArrayList<LessonItem> revisions = new ArrayList<>();
                        revisions.add(AppUtils2.getNearestEntry(checkpoints));
                        revisionDialog = CheckInsPopUpFragment.newInstance(revisions);
                        revisionDialog.show(fragmentManager, "");
                    }
                }
            });

        }

        // each card takes a fixed fraction of the screen width
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // The width is the real screen width divided by 3.25 and truncated by the cast, so 1300 px
        // gives 400. It is set on every bind, so cards from both branches get the same width.
        layoutParams.width = (int) (AppUtils.getRealScreenWidth(activity) / 3.25);

    }


    @Override
    public int getItemCount() {
        // The extra item is the trailing card. lessons must be non-null.
        return lessons.size() + 1;
    }


    /**
     * Opens the section's label in a landscape web view.
     */
    public void openWarmupLink(Level warmup) {
        AppUtils2.openWebviewLandscape(activity, warmup.getLabel());
    }

    /**
     * Opens the unit's code in a landscape web view.
     */
    public void openLessonLink(Unit status) {
        AppUtils2.openWebviewLandscape(activity, status.getCode());
    }

    public void openOnlineCheckpointLink(Word status) {

        // Only a non-null, non-empty pronunciation opens a web view. Otherwise the tap does
        // nothing.
        if (status.getPronunciation() != null && AppUtils2.isNonEmptyText(status.getPronunciation())) {
            AppUtils2.openWebviewLandscape(activity, status.getPronunciation());
        }

    }

    /**
     * Each inflated card looks up its views once. The fields are package-private and are read
     * directly by the adapter.
     */
    public static class LessonHolder extends RecyclerView.ViewHolder {

        TextView levelText, warmupSubtitle, lessonSubtitle, digitalBookSubtitle;
        TextView warmupPercent, lessonPercent, digitalPercent;
        TextView lbl1Text, lbl2Text, lbl3Text;
        ImageView warmupState, lessonState, digitalState;
        ImageView section1Icon, section2Icon, section3Icon;
        LinearLayout warmupLayout, lessonLayout, digitalBookLayout;


        public LessonHolder(@NonNull View itemView) {
            super(itemView);

            this.levelText = (TextView) itemView.findViewById(R.id.textViewNumberLevel);
            this.warmupSubtitle = (TextView) itemView.findViewById(R.id.textViewSubTitleSectionWarmup);
            this.lessonSubtitle = (TextView) itemView.findViewById(R.id.textViewSubTitleSectionLesson);
            this.digitalBookSubtitle = (TextView) itemView.findViewById(R.id.textViewSubTitleSectionDigitalBook);

            this.warmupPercent = (TextView) itemView.findViewById(R.id.textViewPercentWarmup);
            this.lessonPercent = (TextView) itemView.findViewById(R.id.textViewPercentLesson);
            this.digitalPercent = (TextView) itemView.findViewById(R.id.textViewPercentDigital);

            this.warmupLayout = (LinearLayout) itemView.findViewById(R.id.warmUpLayout);
            this.lessonLayout = (LinearLayout) itemView.findViewById(R.id.LessonLayout);
            this.digitalBookLayout = (LinearLayout) itemView.findViewById(R.id.DigitalBookLayout);

            this.warmupState = (ImageView) itemView.findViewById(R.id.imageViewStateWar);
            this.lessonState = (ImageView) itemView.findViewById(R.id.imageViewStateLes);
            this.digitalState = (ImageView) itemView.findViewById(R.id.imageViewStateDig);

            this.section1Icon = (ImageView) itemView.findViewById(R.id.imageViewSection1);
            this.section2Icon = (ImageView) itemView.findViewById(R.id.imageViewSection2);
            this.section3Icon = (ImageView) itemView.findViewById(R.id.imageViewSection3);

            this.warmupState = (ImageView) itemView.findViewById(R.id.imageViewStateWar);
            this.lessonState = (ImageView) itemView.findViewById(R.id.imageViewStateLes);
            this.digitalState = (ImageView) itemView.findViewById(R.id.imageViewStateDig);

            this.lbl1Text = (TextView) itemView.findViewById(R.id.textViewLbl1);
            this.lbl2Text = (TextView) itemView.findViewById(R.id.textViewLbl2);
            this.lbl3Text = (TextView) itemView.findViewById(R.id.textViewLbl3);

        }
    }
}
