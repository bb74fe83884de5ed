/*
 * Downloads a student's lesson schedule for one level over HTTPS and turns the JSON into lists
 * that are broadcast to the app. doInBackground opens a GET connection, reads the body and hands
 * it to parseSchedule, which fills the units, reviews, courseLessons and onlineTest fields as side
 * effects. onPostExecute sends those fields, the status code and the level's count in one
 * broadcast limited to this app's package. Parsing stops at the first exception, so a failed
 * result can still carry whatever was added before it.
 */
package app.network;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import app.model.Chapter;
import app.model.Entry;
import app.model.Lesson;
import app.model.LessonItem;
import app.model.Level;
import app.model.Session;
import app.model.Unit;
import app.model.Word;

import it.talrilin.app.common.ApiUrls;
import it.talrilin.app.common.AppConstants;
import it.talrilin.app.common.AppUtils2;
import it.talrilin.app.common.AppUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleTask extends AsyncTask<Void, Void, Integer> {
    /**
     * Status codes shared by every parsed item: 1 missing, 2 done, 3 pending, each stored through
     * a differently named setter per model type.
     */
    private static int statusMissing = 1;
    private static int statusDone = 2;
    private static int statusPending = 3;

    private Context context;
    private String center, studentId;
    private Chapter level;
    /**
     * One Lesson per element of "levels", in server order.
     */
    private ArrayList<Lesson> units = new ArrayList<>();
    private ArrayList<Session> reviews = new ArrayList<>();
    private ArrayList<LessonItem> courseLessons = new ArrayList<>();
    /**
     * Stays null when "cp" or its "online" entry is the text NULL, or when parsing fails before
     * that section.
     */
    private Word onlineTest;

    public ScheduleTask(Context ctx, String stud, String center, Chapter level) {
        this.context = ctx;
        this.studentId = stud;
        this.center = center;
        this.level = level;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Integer doInBackground(Void... param) {
        try {
            URL url = new URL(ApiUrls.lessonsUrl(this.studentId, this.center, this.level));
            HttpsURLConnection client = (HttpsURLConnection) url.openConnection();
            client.setConnectTimeout(AppConstants.TIMEOUT_MILLIS);
            client.setReadTimeout(AppConstants.TIMEOUT_MILLIS);
            client.setRequestMethod("GET");

            String response = AppUtils.readResponse(client);
            return parseSchedule(response);
        } catch (final Exception e) {
            Log.e("ERROR", e.getMessage(), e);
        }
        // Network and other non-JSON failures return REQUEST_FAILED. parseSchedule itself returns
        // -1 for malformed JSON and 1 on success.
        return AppConstants.REQUEST_FAILED;
    }

    @Override
    protected void onPostExecute(Integer result) {
        Intent intent = new Intent(AppConstants.ACTION_SUB_LEVELS);
        // Restricts delivery to receivers inside this app's package.
        intent.setPackage(context.getPackageName());
        intent.putExtra(AppConstants.RESPONSE_KEY, result);
        intent.putExtra(AppConstants.EXTRA_SUB_LEVEL, units);
        intent.putExtra(AppConstants.EXTRA_REV, reviews);
        intent.putExtra(AppConstants.EXTRA_INSCHOOL, courseLessons);
        intent.putExtra(AppConstants.EXTRA_ONLINE, onlineTest);
        intent.putExtra(AppConstants.EXTRA_COUNT, level.getCount());
        context.sendBroadcast(intent);
    }

    /**
     * Optional sections are skipped when their value's text equals NULL in any letter case, and
     * any other value must have the expected JSON shape or getString/getJSONArray throws. Required
     * keys missing anywhere end parsing with -1.
     */
    private int parseSchedule(String response) {
        try {
            JSONObject obj = new JSONObject(response);

            JSONArray levelsArr = obj.getJSONArray("levels");

            for (int i = 0; i < levelsArr.length(); i++) {
                JSONObject levObj = levelsArr.getJSONObject(i);

                String type = levObj.getString("type");

                Level warmup = null;
                // Warmup status from the isNonEmptyText checks on score q and link l: both false
                // gives missing, only the link present gives pending, and any score present gives
                // done regardless of its value.
                if (!levObj.getString("warmup").toUpperCase().equals("NULL")) {
                    JSONObject awObj = new JSONObject(levObj.getString("warmup"));

                    String q = awObj.getString("score");
                    String d = awObj.getString("date");
                    String t = awObj.getString("time");
                    String l = awObj.getString("link");

                    warmup = new Level(q, d, t, l);

                    if (!AppUtils2.isNonEmptyText(q) && !AppUtils2.isNonEmptyText(l)) {
                        warmup.setScore(statusMissing);
                    } else if (!AppUtils2.isNonEmptyText(q) && AppUtils2.isNonEmptyText(l)) {
                        warmup.setScore(statusPending);
                    } else {
                        warmup.setScore(statusDone);
                    }
                }

                Unit review = null;
                // Like the warmup, but a score must pass isValidText and is then checked against
                // 70, so "69" gives missing and "70" gives done. A score that is non-empty yet
                // rejected by isValidText leaves setProgress uncalled.
                if (!levObj.getString("digital").toUpperCase().equals("NULL")) {
                    JSONObject awObj = new JSONObject(levObj.getString("digital"));

                    String q = awObj.getString("score");
                    String d = awObj.getString("date");
                    String t = awObj.getString("time");
                    String l = awObj.getString("link");

                    review = new Unit(q, d, t, l);

                    if (!AppUtils2.isNonEmptyText(q) && !AppUtils2.isNonEmptyText(l)) {
                        review.setProgress(statusMissing);
                    } else if (!AppUtils2.isNonEmptyText(q) && AppUtils2.isNonEmptyText(l)) {
                        review.setProgress(statusPending);
                    } else if (AppUtils2.isValidText(q)) {
                        // A score that does not parse as an integer throws NumberFormatException.
                        // That is not a JSONException, so doInBackground catches it and returns
                        // REQUEST_FAILED, keeping any levels already added.
                        if (Integer.parseInt(q) < 70) {
                            review.setProgress(statusMissing);
                        } else {
                            review.setProgress(statusDone);
                        }
                    }
                }

                ArrayList<Entry> entries = new ArrayList<>();

                // When present, "lesson" must be a JSON array of lesson objects.
                if (!levObj.getString("lesson").toUpperCase().equals("NULL")) {
                    JSONArray lesArr = levObj.getJSONArray("lesson");

                    for (int j = 0; j < lesArr.length(); j++) {
                        JSONObject lesObj = lesArr.getJSONObject(j);

                        // Defaults to "0" when "vototype" is absent or null, or when its value
                        // fails isValidText.
                        String refId = "0";

                        String id = lesObj.getString("idattivita");
                        // The "data " and "ora " keys include a trailing space as written, and
                        // getString throws if that exact key is absent.
                        String date = lesObj.getString("data ");
                        String hour = lesObj.getString("ora ");
                        String topic = lesObj.getString("lezione");
                        String desc = lesObj.getString("descrizione");
                        String result = lesObj.getString("risultato");

                        if (AppUtils.hasNonNullValue(lesObj, "vototype")) {
                            refId = lesObj.getString("vototype");
                        }

                        if (!AppUtils2.isValidText(refId)) {
                            refId = "0";
                        }

                        // A lesson's own pdf wins, then the level's pdf, else null.
                        String pdf;
                        if (lesObj.has("pdf") && !lesObj.isNull("pdf")) {
                            pdf = lesObj.getString("pdf");
                        } else if (AppUtils.hasNonNullValue(levObj, "pdf")) {
                            pdf = levObj.getString("pdf");
                        } else {
                            pdf = null;
                        }

                        entries.add(new Entry(id, date, hour, topic, desc, result, refId, pdf));
                        // get(j) is the entry just added, because exactly one entry is appended
                        // per j and sorting happens only after the loop. The parsed date in millis
                        // is the sort key.
                        entries.get(j).setDuration(AppUtils2.parseDateToMillis(date));
                    }

                    // Orders lessons by ascending parsed date.
                    Collections.sort(entries, new LessonDateComparator());
                }

                String pdf;
                if (AppUtils.hasNonNullValue(levObj, "pdf")) {
                    pdf = levObj.getString("pdf");
                } else {
                    pdf = null;
                }
                units.add(new Lesson(type, warmup, review, entries, pdf));
            }

            // Every review session is marked pending whatever its result, and here "vototype" is
            // required rather than defaulted.
            if (!obj.getString("rev").toUpperCase().equals("NULL")) {
                JSONArray revsArr = obj.getJSONArray("rev");

                for (int i = 0; i < revsArr.length(); i++) {
                    JSONObject revObj = revsArr.getJSONObject(i);

                    String id = revObj.getString("idattivita");
                    String date = revObj.getString("data ");
                    String time = revObj.getString("ora ");
                    String topic = revObj.getString("lezione");
                    String desc = revObj.getString("descrizione");
                    String result = revObj.getString("risultato");
                    String refId = revObj.getString("vototype");

                    long duration = AppUtils2.parseDateToMillis(date);

                    Session temp = new Session(id, date, time, topic, desc, result, refId);
                    temp.setElapsed(duration);
                    temp.setScore(statusPending);
                    reviews.add(temp);
                }
            }

            if (!obj.getString("cp").toUpperCase().equals("NULL")) {
                JSONObject cpObj = obj.getJSONObject("cp");

                JSONArray schoolArr = new JSONArray();
                // Only a JSONArray value is used; any other value, such as a string, leaves the
                // empty array so no course lessons are added. get throws if "inschool" is absent.
                if (cpObj.get("inschool").getClass().equals(JSONArray.class)) {
                    schoolArr = cpObj.getJSONArray("inschool");
                }

                for (int i = 0; i < schoolArr.length(); i++) {
                    JSONObject schObj = schoolArr.getJSONObject(i);

                    String id = schObj.getString("idattivita");
                    String date = schObj.getString("data ");
                    String time = schObj.getString("ora ");
                    String topic = schObj.getString("lezione");
                    String desc = schObj.getString("descrizione");
                    String result = schObj.getString("risultato");
                    String refId = schObj.getString("vototype");

                    long duration = AppUtils2.parseDateToMillis(date);

                    LessonItem temp = new LessonItem(id, date, time, topic, desc, result, refId);
                    temp.setTimestamp(duration);

                    // A result whose text is not NULL means done. Otherwise a refId failing
                    // isValidText or equal to 1 means missing, and any other integer means
                    // pending, e.g. result "NULL" with refId "2" gives pending.
                    if (!result.toUpperCase().equals("NULL")) {
                        temp.setPosition(statusDone);
                    } else if (!AppUtils2.isValidText(refId)) {
                        temp.setPosition(statusMissing);
                    } else {
                        int r = Integer.parseInt(refId);
                        if (r == 1) {
                            temp.setPosition(statusMissing);
                        } else {
                            temp.setPosition(statusPending);
                        }
                    }

                    courseLessons.add(temp);
                }

                if (!cpObj.getString("online").toUpperCase().equals("NULL")) {
                    JSONObject wordsObj = cpObj.getJSONObject("online");

                    String score = wordsObj.getString("score");
                    String date = wordsObj.getString("date");
                    String time = wordsObj.getString("time");
                    String link = wordsObj.getString("link");

                    // -1 marks an online test with no date, so no date parsing is attempted.
                    long elapsed;
                    if (AppUtils2.isNonEmptyText(date)) {
                        elapsed = AppUtils2.parseDateToMillis(date);
                    } else {
                        elapsed = -1;
                    }

                    onlineTest = new Word(score, date, time, link);
                    onlineTest.setElapsed(elapsed);

                    // Here the threshold is strict: "71" gives done while "70" gives missing,
                    // unlike the review check. With no score, a link means pending.
                    if (AppUtils2.isNonEmptyText(score)) {
                        if (Integer.parseInt(score) > 70) {
                            onlineTest.setCount(statusDone);
                        } else {
                            onlineTest.setCount(statusMissing);
                        }
                    } else if (AppUtils2.isNonEmptyText(link)) {
                        onlineTest.setCount(statusPending);
                    } else {
                        onlineTest.setCount(statusMissing);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
        return 1;
    }

    /**
     * Compares parsed dates as longs in ascending order; Collections.sort is stable, so lessons
     * with equal dates keep their server order.
     */
    public class LessonDateComparator implements Comparator<Entry> {
        @Override
        public int compare(Entry left, Entry right) {
            return Long.valueOf(left.getDuration()).compareTo(right.getDuration());
        }
    }
}
