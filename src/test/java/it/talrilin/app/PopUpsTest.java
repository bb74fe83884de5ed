/*
 * Opens the home's check-in and lesson pop-ups directly, with made-up items around the current
 * time. Each pop-up must show the nearest upcoming item, not a past one or a later one. Both
 * pop-ups share the status and description views, so the assertions are the same for each.
 */
package it.talrilin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import app.dialog.CheckInsPopUpFragment;
import app.dialog.LessonPopUpFragment;
import app.model.Entry;
import app.model.LessonItem;
import it.talrilin.app.Activities.Act_Home;

/** The home's pop-ups of booked lessons and check-ins. */
public class PopUpsTest extends AppTestBase {
    /**
     * One day in milliseconds.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private static LessonItem checkIn(String description, long at) {
        // Only the description and the time vary; the time is set through `setTimestamp` after
        // construction.
        LessonItem item = new LessonItem("1", "", "16:00", "C1", description, "null", "0");
        item.setTimestamp(at);
        return item;
    }

    private static Entry lesson(String description, long at) {
        // Same for lessons: an `Entry` whose time is passed through `setDuration`.
        Entry entry = new Entry("1", "", "18:00", "4", description, "null", "0", null);
        entry.setDuration(at);
        return entry;
    }

    @Test
    public void thePopUpsShowTheCheckInAndTheLessonNearestToToday() throws Exception {
        loginAs("S1001", "alpha1");
        assertTrue(app.waitFor(() -> app.current() instanceof Act_Home, 30000));
        long now = System.currentTimeMillis();
        // The expected date is formatted from the same instant as the "Soon" item, so it matches
        // whatever the time of day.
        String soon = new SimpleDateFormat("dd/MM/yyyy").format(now + 4 * DAY + DAY / 2);

        ArrayList<LessonItem> checkIns = new ArrayList<>();
        // One item thirty and a half days ago, then items four and a half and seven and a half
        // days ahead, so "Soon" is the nearest upcoming one.
        checkIns.add(checkIn("Long ago", now - 30 * DAY - DAY / 2));
        checkIns.add(checkIn("Soon", now + 4 * DAY + DAY / 2));
        checkIns.add(checkIn("Later", now + 7 * DAY + DAY / 2));
        CheckInsPopUpFragment.newInstance(checkIns).show(((FragmentActivity) app.current()).getSupportFragmentManager(), "");
        app.settle(300);
        assertEquals("Booked \u2022 " + soon, app.text("flTxtStatusLesson"));
        assertEquals("Soon", app.text("textViewDescriptionLesson"));
        // Back closes the check-in pop-up before the lesson pop-up is shown.
        app.back();

        ArrayList<Entry> lessons = new ArrayList<>();
        lessons.add(lesson("Long ago", now - 30 * DAY - DAY / 2));
        lessons.add(lesson("Soon", now + 4 * DAY + DAY / 2));
        lessons.add(lesson("Later", now + 7 * DAY + DAY / 2));
        // The lesson pop-up gets the same three times and must pick "Soon" as well.
        LessonPopUpFragment.newInstance(lessons).show(((FragmentActivity) app.current()).getSupportFragmentManager(), "");
        app.settle(300);
        assertEquals("Booked \u2022 " + soon, app.text("flTxtStatusLesson"));
        assertEquals("Soon", app.text("textViewDescriptionLesson"));
    }
}
