/*
 * Static helpers for the app's screens and services. Several methods read "yyyy-MM-dd
 * HH:mm:ss"-style strings and turn them into shorter display forms. Teen course levels "1" to "3"
 * map to colour, drawable and string resources, and any other level maps to level 4. The
 * nearest-in-time methods compare model timestamps with System.currentTimeMillis. The Application
 * accessors cast to App, and the rest set up notification channels, an audio player, web view
 * screens, the license list and warning dialogs built on CustomAlertDialog.
 */
package it.talrilin.app.common;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.browser.customtabs.CustomTabsIntent;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import app.model.User;
import app.model.Entry;
import app.model.LessonItem;
import app.model.Quote;
import app.model.Session;
import app.model.TextPair;
import app.model.Topic;

import it.talrilin.app.Activities.Act_webview;
import it.talrilin.app.Activities.Act_webview_landscape;
import it.talrilin.app.R;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppUtils2 {

    /**
     * True only for a non-null, non-empty string that is not the text "null" in any letter case,
     * so "NULL" and "" both give false. isValidText applies the same three checks in another order
     * and gives the same answer for every input.
     */
    public static boolean isNonEmptyText(String sText) {
        return (sText != null && !sText.isEmpty() && !sText.equalsIgnoreCase("NULL"));
    }

    public static boolean isValidText(String sText) {
        return (sText != null && !sText.equalsIgnoreCase("null") && !sText.isEmpty());
    }

    /**
     * Unlike the public checks, an empty string does not count as null here, so "" returns false;
     * only null or "null" in any case returns true.
     */
    private static boolean isNullText(String sText) {

        if (sText != null) {
            if (sText.toLowerCase().equals("null")) {
                return true;
            }
            else return false;
        }
        // sText == null
        else return true;

    }

    /**
     * The part before the first space is split on '-', and the day field is returned followed by a
     * three-letter English month, so a month field of "03" parses to 3 and becomes "Mar". Text
     * without a space throws when dates[1] is read, and a non-numeric month throws
     * NumberFormatException; only null or "null" returns "".
     */
    public static String formatDateWithMonthName(String sDate) {

        if (isNullText(sDate)) return "";

        String[] dates = sDate.split(" ");

        String[] datesDay = dates[0].split("-");

        String[] time = dates[1].split(":");

        int monthNumber = Integer.parseInt(datesDay[1]);
        String sMonthNumber = getMonthAbbreviation(monthNumber);

        return datesDay[2] + " " + sMonthNumber;
    }

    /**
     * Months outside 1 to 12 give an empty string, so the caller's result then ends in a bare
     * space.
     */
    private static String getMonthAbbreviation(int month) {
        switch (month) {
            case 1:
                return "Jan";
            case 2:
                return "Feb";
            case 3:
                return "Mar";
            case 4:
                return "Apr";
            case 5:
                return "May";
            case 6:
                return "Jun";
            case 7:
                return "Jul";
            case 8:
                return "Aug";
            case 9:
                return "Sep";
            case 10:
                return "Oct";
            case 11:
                return "Nov";
            case 12:
                return "Dec";
            default:
                return "";
        }
    }

    /**
     * Uses the same split as formatDateWithMonthName but reorders the year, month and day fields
     * into day/month/year, keeping the field text as is, leading zeros included. Null input
     * throws, and text without a space throws when dates[1] is read.
     */
    public static String reformatDate(String sDate) {

        String[] dates = sDate.split(" ");

        String[] datesDay = dates[0].split("-");

        String[] time = dates[1].split(":");

        return datesDay[2] + "/" + datesDay[1] + "/" + datesDay[0];
    }

    /**
     * Closing parentheses are removed first, then everything before the first space is kept, so "a
     * b)" gives "a". Text with no space throws, because indexOf returns -1 and substring(0, -1) is
     * out of range.
     */
    public static String getTextBeforeSpace(String featureItem) {
        String result = featureItem.replace(")", "");
        return result.substring(0, result.indexOf(' '));
    }

    /**
     * After all ')' characters are removed, the text after the first space is returned, so "a b)"
     * gives "b". With no space, indexOf gives -1 and the whole stripped text comes back.
     */
    public static String getTextAfterSpace(String featureItem) {
        String result = featureItem.replace(")", "");
        return result.substring(result.indexOf(' ') + 1);
    }

    /**
     * Unlike reformatDate this parses the text, so malformed input gives null instead of an
     * exception. Both formats use the default locale and time zone.
     */
    public static String reformatTimestamp(String sDate) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        SimpleDateFormat targetSdf = new SimpleDateFormat("dd/MM/yyyy");

        try {
            return targetSdf.format(sdf.parse(sDate));

        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only the text before the first '+' is parsed, as dd/MM/yyyy, giving local midnight of that
     * day in millis. Text not in that format gives -1.
     */
    public static long parseDateToMillis(String sDate) {

        // The '+' has to be escaped because split takes a regular expression.
        String[] split = sDate.split("\\+");

        Date date = null;

        if (split[0] != null) {

            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

            try {
                date = formatter.parse(split[0]);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return date != null ? date.getTime() : -1;

    }

    /**
     * Reads the app's own package info and passes to the Quote constructor, in order: the
     * versionCode as a string, the versionName, the OS release, brand, model and the default
     * locale's language. Returns null only when the package lookup throws NameNotFoundException.
     */
    public static Quote getDeviceInfo(Context ctx) {
        PackageInfo pInfo = null;
        try {
            pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);

            String version = pInfo.versionName;
            String osVersion = Integer.toString(pInfo.versionCode);
            String device = Build.VERSION.RELEASE;
            String model = Build.MODEL;
            String brand = Build.BRAND;
            String language = Locale.getDefault().getLanguage();
            Quote quote = new Quote(osVersion, version, device, brand, model, language);
            return quote;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Asks Google Play services to update the security provider if needed. Both failure kinds are
     * only printed, so the method always returns normally and the caller gets no signal either
     * way.
     */
    public static void installSecurityProvider(Context ctx) {

        try {
            ProviderInstaller.installIfNeeded(ctx.getApplicationContext());
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }


    }

    /**
     * Queries the activities that resolve an intent with type text/plain and no action. Returns
     * true on the first activity whose package name starts with either entry of FB_PACKAGES;
     * otherwise returns false.
     */
    public static boolean isFacebookInstalled(Context context) {

        final String[] FB_PACKAGES = {"com.facebook.android", "com.facebook.katana"};
        final Intent shareIntent = new Intent();
        shareIntent.setType("text/plain");
        boolean nativeAppInstalled = false;

        List<ResolveInfo> possiblenativeAppInfos = context.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (int i = 0; !nativeAppInstalled && i < FB_PACKAGES.length; ++i) {
            final String target = FB_PACKAGES[i];
            for (ResolveInfo appInfo : possiblenativeAppInfos) {

                String packageName = appInfo.activityInfo.packageName;

                if (packageName != null && packageName.startsWith(target)) {
                    return true;
                }
            }
        }
        return nativeAppInstalled;
    }

    /**
     * The offset is the bar diameter plus twice the large padding, plus half the stroke offset
     * minus half the stroke start. For example a diameter of 100 px, padding of 16 px and strokes
     * of 40 and 10 give 100 + 32 + 20 - 5 = 147.
     */
    public static float calcProgressOffset(Context ctx, Activity activity, int finalStrokeOffset, int
            finalStrokeStart) {
        int diameter = ctx.getResources().getDimensionPixelSize(R.dimen
                .progress_circle_bar);
        int padding = 2 * ctx.getResources().getDimensionPixelSize(R.dimen.padding_mlarge);

        float angleCircle = finalStrokeOffset / 2.0F;
        float angleDot = finalStrokeStart / 2.0F;
        float offset = diameter + padding + angleCircle - angleDot;

        return offset;
    }

    // TEENS
    public static int getTeenColor(String courseLevel) {

        // Levels "1" to "3" get their own colour, and every other string, including "4" and "",
        // falls through to level 4; null throws NullPointerException. The image, name and check
        // methods below map levels the same way.
        if (courseLevel.equals("1"))
            return R.color.color_teens_l1;
        else if (courseLevel.equals("2"))
            return R.color.color_teens_l2;
        else if (courseLevel.equals("3"))
            return R.color.color_teens_l3;

        return R.color.color_teens_l4;
    }

    public static int getTeenBadgeImage(String courseLevel) {

        if (courseLevel.equals("1"))
            return R.drawable.teen_badge_1;
        else if (courseLevel.equals("2"))
            return R.drawable.teen_badge_2;
        else if (courseLevel.equals("3"))
            return R.drawable.teen_badge_3;

        return R.drawable.teen_badge_4;
    }

    public static int getTeenLessonImage(String courseLevel) {

        if (courseLevel.equals("1"))
            return R.drawable.teen_lesson_1;
        else if (courseLevel.equals("2"))
            return R.drawable.teen_lesson_2;
        else if (courseLevel.equals("3"))
            return R.drawable.teen_lesson_3;

        return R.drawable.teen_lesson_4;
    }

    public static int getTeenLevelName(String courseLevel) {

        if (courseLevel.equals("1"))
            return R.string.explorers;
        else if (courseLevel.equals("2"))
            return R.string.pioneers;
        else if (courseLevel.equals("3"))
            return R.string.travellers;

        return R.string.enventors;
    }

    public static int getTeenExagonImage(String courseLevel) {

        if (courseLevel.equals("1"))
            return R.drawable.teen_exagon_1;
        else if (courseLevel.equals("2"))
            return R.drawable.teen_exagon_2;
        else if (courseLevel.equals("3"))
            return R.drawable.teen_exagon_3;

        return R.drawable.teen_exagon_4;
    }

    public static int getTeenWarmupImage(String courseLevel) {

        if (courseLevel.equals("1"))
            return R.drawable.teen_warmup_1;
        else if (courseLevel.equals("2"))
            return R.drawable.teen_warmup_2;
        else if (courseLevel.equals("3"))
            return R.drawable.teen_warmup_3;

        return R.drawable.teen_warmup_4;
    }

    public static int getTeenStarFullImage(String courseLevel) {

        if (courseLevel.equals("1"))
            return R.drawable.teen_star_full_1;
        else if (courseLevel.equals("2"))
            return R.drawable.teen_star_full_2;
        else if (courseLevel.equals("3"))
            return R.drawable.teen_star_full_3;

        return R.drawable.teen_star_full_4;
    }

    public static int getTeenStarEmptyImage(String courseLevel) {

        if (courseLevel.equals("1"))
            return R.drawable.teen_star_empty_1;
        else if (courseLevel.equals("2"))
            return R.drawable.teen_star_empty_2;
        else if (courseLevel.equals("3"))
            return R.drawable.teen_star_empty_3;

        return R.drawable.teen_star_empty_4;
    }

    public static int getCheckEmptyTeenImage(String courseLevel) {

        if (courseLevel.equals("1"))
            return R.drawable.check_empty_teen_1;
        else if (courseLevel.equals("2"))
            return R.drawable.check_empty_teen_2;
        else if (courseLevel.equals("3"))
            return R.drawable.check_empty_teen_3;

        return R.drawable.check_empty_teen_4;
    }

    public static int getCheckFullTeenImage(String courseLevel) {

        if (courseLevel.equals("1"))
            return R.drawable.check_full_teen_1;
        else if (courseLevel.equals("2"))
            return R.drawable.check_full_teen_2;
        else if (courseLevel.equals("3"))
            return R.drawable.check_full_teen_3;

        return R.drawable.check_full_teen_4;
    }

    /**
     * Scores of 70 and above give the deep green colour and 69 and below give red. A null or
     * non-integer string such as "70.5" fails to parse and also gives red.
     */
    public static int getScoreColor(String score) {
        try {
            int value = Integer.parseInt(score);
            if (value >= 70)
                return R.color.greenDeep;
            else return R.color.red;
        } catch (Exception e) {
        }
        return R.color.red;
    }

    /**
     * Creates a quiet channel for player notifications: low importance, no lights or vibration,
     * and shown in full on the lock screen. Android keeps the importance of a channel that already
     * exists, so creating it again with the same ID does not apply changes to importance.
     */
    public static void createPlayerChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Notification channels only exist on API 26+
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = context.getString(R.string.notif_player_channel_id_push);
        String name = context.getString(R.string.notif_player_channel_name_push);
        String description = context.getString(R.string.notif_player_channel_desc_push);

        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
        mChannel.setDescription(description);
        mChannel.enableLights(false);
        mChannel.setLightColor(ContextCompat.getColor(context, R.color.colorAccent));
        mChannel.setShowBadge(true);
        mChannel.enableVibration(false);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(mChannel);
    }

    /**
     * The default channel uses high importance with lights and vibration, so its notifications can
     * make sound and appear on screen. Its ID, name and description come from string resources
     * separate from the player channel's.
     */
    public static void createDefaultChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Notification channels only exist on API 26+
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = context.getString(R.string.notif_channel_id);
        String name = context.getString(R.string.notif_channel_name);
        String description = context.getString(R.string.notif_channel_desc);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
        mChannel.setDescription(description);
        mChannel.enableLights(true);
        mChannel.setLightColor(ContextCompat.getColor(context, R.color.EsaBlue));
        mChannel.setShowBadge(true);
        mChannel.enableVibration(true);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(mChannel);
    }

    /**
     * Returns the upcoming lesson with the earliest timestamp after now, and if none is in the
     * future, the lesson closest to now. With now 1000 and timestamps 500, 1300 and 1100 the
     * differences are 500, -300 and -100; -300 is taken first, then -100 replaces it because it is
     * larger, so the lesson at 1100 wins. An empty list throws at get(0).
     */
    public static LessonItem getNearestEntry(ArrayList<LessonItem> entries) {

        long smallestDays = entries.get(0).getTimestamp();
        long todayMillis = System.currentTimeMillis();
        long todayMinusHitDateMillis;

        smallestDays = Math.abs(todayMillis - smallestDays);
        int counter = 0;
        int closestDTIndex = -1;
        for (LessonItem entry : entries) {
            todayMinusHitDateMillis = todayMillis - entry.getTimestamp();
            if (todayMinusHitDateMillis < 0) {
                // the nearest upcoming entry has the negative difference closest to zero
                if (closestDTIndex == -1 || todayMinusHitDateMillis > smallestDays) {
                    smallestDays = todayMinusHitDateMillis;
                    closestDTIndex = counter;
                }
            }
            counter++;
        }

        if (closestDTIndex != -1) {
            return entries.get(closestDTIndex);
        } else {
            // Reached when no timestamp is after now. A lesson exactly at now has a difference of
            // 0, which is not negative, so it is only found through this fallback.
            return entries.get(getClosestIndex(entries));
        }

    }

    /**
     * Finds the session whose getElapsed value lies closest to the current time in either
     * direction, read as epoch millis. Ties keep the earlier index because the test is strict, and
     * an empty list throws at get(0).
     */
    public static int getClosestRecordIndex(ArrayList<Session> entries) {

        long smallestDays = entries.get(0).getElapsed();
        long todayMillis = System.currentTimeMillis();
        long todayMinusHitDateMillis;

        smallestDays = Math.abs(todayMillis - smallestDays);
        int counter = 0;
        int closestDTIndex = 0;
        for (Session entry : entries) {
            todayMinusHitDateMillis = Math.abs(todayMillis - entry.getElapsed());
            if (todayMinusHitDateMillis < smallestDays) {
                smallestDays = todayMinusHitDateMillis;
                closestDTIndex = counter;
            }
            counter++;
        }

        return closestDTIndex;

    }

    /**
     * Runs the same search as getClosestRecordIndex over lesson timestamps. With now 1000 and
     * timestamps 1300 and 800 the distances are 300 and 200, so index 1 is returned.
     */
    public static int getClosestIndex(ArrayList<LessonItem> entries) {
        long smallestDays = entries.get(0).getTimestamp();
        long todayMillis = System.currentTimeMillis();
        long todayMinusHitDateMillis;

        smallestDays = Math.abs(todayMillis - smallestDays);
        int counter = 0;
        int closestDTIndex = 0;
        for (LessonItem entry : entries) {
            todayMinusHitDateMillis = Math.abs(todayMillis - entry.getTimestamp());
            if (todayMinusHitDateMillis < smallestDays) {
                smallestDays = todayMinusHitDateMillis;
                closestDTIndex = counter;
            }
            counter++;
        }
        return closestDTIndex;
    }

    /**
     * Works on a copy, so the caller's list is left unchanged. If any entry's getDuration value is
     * after now, every entry before now is removed and the nearest remaining entry is returned;
     * otherwise the nearest of all entries is returned. With now 1000 and values 900, 1200 and
     * 1500, 900 is dropped and 1200 wins even though 900 is nearer. An empty list makes
     * Collections.min throw NoSuchElementException.
     */
    public static Entry getNearestUpcoming(ArrayList<Entry> entries) {

        ArrayList<Entry> entry_temp = new ArrayList<Entry>();
        entry_temp.addAll(entries);

        boolean futureAppExists = false;

        for (int index = 0; index < entry_temp.size(); index++) {
            Entry entryHD = entry_temp.get(index);
            if (entryHD.getDuration() > System.currentTimeMillis()) {
                futureAppExists = true;
            }
        }

        if (futureAppExists) {
            for (int index = 0; index < entry_temp.size(); index++) {
                Entry entryHD = entry_temp.get(index);
                if (entryHD.getDuration() < System.currentTimeMillis()) {
                    entry_temp.remove(index);
                    // Stepping the index back after a removal keeps the element that shifted into
                    // this slot from being skipped.
                    index--;
                }
            }
        }

        Entry min = Collections.min(entry_temp, new Comparator<Entry>() {
            @Override
            public int compare(Entry hd1, Entry hd2) {
                long todayMillis = System.currentTimeMillis();
                long minus1, minus2;
                minus1 = Math.abs(hd1.getDuration() - todayMillis);
                minus2 = Math.abs(hd2.getDuration() - todayMillis);
                return Long.valueOf(minus1).compareTo(Long.valueOf(minus2));
            }

        });

        return min;
    }

    /**
     * Reads "country" from AppUtils.getPreferences and is true only for "FR" in any letter case; a
     * missing key gives false.
     */
    public static boolean isCountryFrance(Context ctx) {

        SharedPreferences sharedPreferences = AppUtils.getPreferences(ctx);
        String country = sharedPreferences.getString("country", null);

        if (country == null)
            return false;
        else if (country.equalsIgnoreCase("FR"))
            return true;
        else return false;


    }

    /**
     * When a listed app package is found, the group page goes out as a plain ACTION_VIEW intent
     * for the system to route. Otherwise it opens in a Custom Tab with the EsaBlue toolbar colour.
     */
    public static void openFacebookGroup(Activity ctx) {

        if (isFacebookInstalled(ctx)) {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/groups/examplegroup/")));
        } else {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(ContextCompat.getColor(ctx, R.color.EsaBlue));
            builder.build().launchUrl(ctx, Uri.parse("https://www.facebook.com/groups/examplegroup/"));
        }
    }

    /**
     * These accessors cast to App and throw ClassCastException for any other Application.
     * isPlayerActive reads whether the radio service holds a player, and isAppRunning whether
     * the UI is running.
     */
    public static boolean isPlayerActive(Application application) {
        App app = (App) application;
        return app.isPlayerActive();
    }

    public static boolean isAppRunning(Application application) {
        App app = (App) application;
        return app.isRunning();
    }

    public static void setPlayerActive(Application application, boolean active) {
        App app = (App) application;
        app.setPlayerActive(active);
    }

    public static void markAppClosed(Application application) {
        App app = (App) application;
        app.setRunning(false);
    }

    public static void markAppRunning(Application application) {
        App app = (App) application;
        app.setRunning(true);
    }

    /**
     * This needs a podcast set through setCurrentPodcast first, because getTitle is called on it
     * directly.
     */
    public static String getCurrentPodcastTitle(Application application) {
        App app = (App) application;
        return app.getCurrentPodcast().getTitle();
    }

    public static void setCurrentPodcast(Application application, Topic podcast) {
        App app = (App) application;
        app.setCurrentPodcast(podcast);
    }

    public static Topic getCurrentPodcast(Application application) {
        App app = (App) application;
        return app.getCurrentPodcast();
    }

    /**
     * The User returned here is whatever App.getSession holds.
     */
    public static User getUser(Application application) {
        App app = (App) application;
        return app.getSession();
    }

    /**
     * Compares height to width in pixels for the current orientation. A 2340 by 1080 screen gives
     * about 2.17 and counts as tall, while 1920 by 1080 gives about 1.78 and does not; in
     * landscape the ratio drops below 1, so the result is false.
     */
    public static boolean isTallScreen(Context context) {

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float ratio = (float) metrics.heightPixels / metrics.widthPixels;
        return ratio > 1.8;

    }

    /**
     * Uses the same level mapping as getTeenColor but resolves the resource to a colour value
     * before tinting, so any level other than "1" to "3" gets the level-4 tint.
     */
    public static void tintTeenLevelIcon(Context ctx, ImageView image, String courseLevel) {

        if (courseLevel.equals("1"))
            AppUtils.tintImage(image, ContextCompat.getColor(ctx, R.color.color_teens_l1));
        else if (courseLevel.equals("2"))
            AppUtils.tintImage(image, ContextCompat.getColor(ctx, R.color.color_teens_l2));
        else if (courseLevel.equals("3"))
            AppUtils.tintImage(image, ContextCompat.getColor(ctx, R.color.color_teens_l3));
        else
            AppUtils.tintImage(image, ContextCompat.getColor(ctx, R.color.color_teens_l4));

    }

    /**
     * Forced landscape and tablets both open Act_webview_landscape; only a non-tablet call without
     * forceLandscape gets Act_webview. The URL always travels in the "url" extra.
     */
    public static void openWebview(Activity activity, String url, boolean forceLandscape) {

        Intent newIntent;
        if (forceLandscape) {
            newIntent = new Intent(activity, Act_webview_landscape.class);
            newIntent.putExtra("url", url);
            activity.startActivity(newIntent);
        } else if (AppUtils2.isTablet(activity)) {
            newIntent = new Intent(activity, Act_webview_landscape.class);
            newIntent.putExtra("url", url);
            activity.startActivity(newIntent);
        } else {
            newIntent = new Intent(activity, Act_webview.class);
            newIntent.putExtra("url", url);
            activity.startActivity(newIntent);
        }

    }

    public static void openWebviewLandscape(Activity activity, String url) {

        Intent newIntent = new Intent(activity, Act_webview_landscape.class);
        newIntent.putExtra("url", url);
        activity.startActivity(newIntent);
        // overridePendingTransition must follow startActivity directly to apply to this launch,
        // and the slide-up transition is used on tablets only.
        if (activity.getResources().getBoolean(R.bool.isTablet)) {
            activity.overridePendingTransition(R.anim.slide_in_up, R.anim.do_not_move);
        }

    }

    // Tablet Mode
    public static boolean isTablet(Context context) {
        // Reads a boolean resource, so the answer depends on which resource set the device's
        // configuration selects.
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public static boolean isTablet7(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet7);
    }

    /**
     * Builds a player for one progressive audio URL, with a data source that sends a user agent
     * built from the package name. prepare is called before returning, so loading begins at once;
     * playback waits until the caller sets playWhenReady, and releasing the player is the caller's
     * job.
     */
    public static SimpleExoPlayer createExoPlayer(Context context, String url) {

        com.google.android.exoplayer2.upstream.DefaultBandwidthMeter bandwidthMeter = new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter();

        com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory trackSelectionFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
        com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(trackSelectionFactory);


        com.google.android.exoplayer2.upstream.DefaultBandwidthMeter sourceBandwidthMeter = new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter();

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getPackageName()), sourceBandwidthMeter);

        // Spaces in the URL are percent-encoded before parsing
        ProgressiveMediaSource audioSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url.replaceAll(" ", "%20")));


        SimpleExoPlayer audioOnlyPlayer = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
        audioOnlyPlayer.prepare(audioSource);


        return audioOnlyPlayer;
    }

    /**
     * Formats milliseconds as mm:ss with whole hours dropped. For example 3,725,000 ms leaves
     * 125,000 after the hour modulo, which gives 2 minutes and 5 seconds, "02:05"; seconds are
     * truncated, not rounded.
     */
    public static String formatDuration(long duration) {
        StringBuffer buf = new StringBuffer();
        long mm = (duration % (60 * 60 * 1000)) / (60 * 1000);
        long ss = ((duration % (60 * 60 * 1000)) % (60 * 1000)) / 1000;
        buf
                .append(String.format("%02d", mm))
                .append(":")
                .append(String.format("%02d", ss));
        return buf.toString();
    }

    /**
     * Shows duration minus remainingTime as "-mm:ss", dropping hours as formatDuration does. For
     * example 300,000 and 120,000 give 180,000 ms, which prints "-03:00". A negative difference
     * gives negative fields, which are clamped to zero, so it prints "-00:00".
     */
    public static String formatRemainingTime(long duration, long remainingTime) {
        StringBuffer buf = new StringBuffer();
        long remainingDuration = duration - remainingTime;
        long mm = (remainingDuration % (60 * 60 * 1000)) / (60 * 1000);
        long ss = ((remainingDuration % (60 * 60 * 1000)) % (60 * 1000)) / 1000;
        if (ss < 0)
            ss = 0;
        if (mm < 0)
            mm = 0;
        buf
                .append(String.format("%02d", mm))
                .append(":")
                .append(String.format("%02d", ss));
        return "-" + buf.toString();
    }

    /**
     * Reads each asset under "licenses" whose name contains "license" and pairs a library name
     * with the file's text. The name runs from after the first '_' to before the last four
     * characters, so "license_foo.txt" gives "foo". Any exception, including one while reading a
     * single file, discards the whole list and returns null.
     */
    public static ArrayList<TextPair> loadLicenses(Context context) {

        AssetManager assetManager = context.getResources().getAssets();
        ArrayList<TextPair> licenses = null;

        try {
            String[] fileList = assetManager.list("licenses");
            if (fileList != null) {
                licenses = new ArrayList<>();
                for (int index = 0; index < fileList.length; index++) {
                    String fileName = fileList[index];
                    if (fileName.contains("license")) {
                        String libraryName = fileName.substring(fileName.indexOf("_") + 1, fileName.length() - 4);
                        String licenseText = AppUtils.readStream(assetManager.open("licenses" + File.separator + fileName));
                        licenses.add(new TextPair(libraryName, licenseText));
                    }
                }
            }
            // A folder with no matching files gives an empty list; the result is null only if list
            // itself returned null.
            return licenses;

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Shows a one-button warning dialog at once, and the OK button only dismisses it. A null right
     * listener makes setupContent hide the second button, and attachActivity has to run before
     * show because show reads the activity's window on phones.
     */
    public static void showWarningDialog(Activity activity, String message) {
        // custom dialog
        final Dialog dialog = new CustomAlertDialog(activity);
        ((CustomAlertDialog) dialog).attachActivity(activity);
        View.OnClickListener leftListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        ((CustomAlertDialog) dialog).setupContent(activity.getString(R.string.warning),
                message,
                activity.getString(R.string.ok),
                null,
                leftListener,
                null);
        dialog.show();
    }

    /**
     * Builds the same dialog as showWarningDialog but returns it unshown, so the caller chooses
     * when to show it.
     */
    public static Dialog createWarningDialog(Activity activity, String message) {
        // custom dialog
        final Dialog dialog = new CustomAlertDialog(activity);
        ((CustomAlertDialog) dialog).attachActivity(activity);
        View.OnClickListener leftListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        ((CustomAlertDialog) dialog).setupContent(activity.getString(R.string.warning),
                message,
                activity.getString(R.string.ok),
                null,
                leftListener,
                null);
        return dialog;
    }
}
