package it.talrilin.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import it.talrilin.app.R;

/**
 * Static helpers for preferences, screen metrics, HTML text, keyboard, permissions and HTTP replies.
 * The rest of the shared helpers live in AppUtils2.
 */
public class AppUtils {

    // Preferences: one file for the whole app, the default shared preferences.
    public static SharedPreferences getPreferences(Context ctx) {
        return ctx.getSharedPreferences(ctx.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(Context ctx) {
        return getPreferences(ctx).edit();
    }

    public static SharedPreferences.Editor getPreferencesEditor(Context ctx) {
        return getPreferences(ctx).edit();
    }

    // HTTP and JSON

    /**
     * Reads the whole body as UTF-8 text. A status outside 2xx gives null; the connection is closed
     * in every case.
     */
    public static String readResponse(HttpsURLConnection connection) throws IOException {
        try {
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                return null;
            }
            return readStream(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Lines are joined with "\n", and the stream is closed.
     */
    public static String readStream(InputStream stream) throws IOException {
        StringBuilder text = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        try {
            String line;
            boolean first = true;
            while ((line = reader.readLine()) != null) {
                if (!first) {
                    text.append("\n");
                }
                text.append(line);
                first = false;
            }
        } finally {
            reader.close();
        }
        return text.toString();
    }

    /**
     * The key is present and its value is not JSON null.
     */
    public static boolean hasNonNullValue(JSONObject object, String key) {
        return object.has(key) && !object.isNull(key);
    }

    /**
     * The key is present, not JSON null and not an empty text.
     */
    public static boolean hasValue(JSONObject object, String key) {
        return hasNonNullValue(object, key) && !object.optString(key).isEmpty();
    }

    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getAndroidId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // Screen

    /**
     * Tablets are held in landscape and phones in portrait; both still follow the sensor.
     */
    public static void lockLandscape(Activity activity, boolean isTablet) {
        if (isTablet) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * Width in px of the whole display, system bars included.
     */
    public static int getRealScreenWidth(Context ctx) {
        return getRealMetrics(ctx).widthPixels;
    }

    /**
     * Height in px of the whole display, system bars included.
     */
    public static int getRealScreenHeight(Context ctx) {
        return getRealMetrics(ctx).heightPixels;
    }

    private static DisplayMetrics getRealMetrics(Context ctx) {
        WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    /**
     * Width in px of the area the app may draw in.
     */
    public static int getScreenWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Height in px of the area the app may draw in.
     */
    public static int getScreenHeight(Context ctx) {
        return ctx.getResources().getDisplayMetrics().heightPixels;
    }

    public static float dpToPx(float dp, Context ctx) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
    }

    /**
     * 0 when the platform defines no status bar height.
     */
    public static int getStatusBarHeight(Context ctx) {
        int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return ctx.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * The theme's actionBarSize in px, or 0 when the theme has none.
     */
    public static int getActionBarHeight(Context ctx) {
        TypedValue value = new TypedValue();
        if (ctx.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, ctx.getResources().getDisplayMetrics());
        }
        return 0;
    }

    // Text and images

    /**
     * A null text gives an empty result.
     */
    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Like fromHtml, but line breaks become spaces, so the text flows on as one paragraph.
     */
    public static Spanned fromHtmlReplacingBreaks(String html) {
        return fromHtml(html == null ? null : html.replaceAll("(?i)<br\\s*/?>", " "));
    }

    public static void tintImage(ImageView image, int color) {
        image.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static void tintImageFromResource(Context ctx, ImageView image, int colorRes) {
        tintImage(image, ContextCompat.getColor(ctx, colorRes));
    }

    // Keyboard

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shows the keyboard when it is hidden and hides it when it is shown.
     */
    public static void toggleKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(view.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    // Permissions

    public static boolean hasPermission(Context ctx, String permission) {
        return ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    // Dialogs

    /**
     * A message-only builder; the caller adds the buttons.
     */
    public static AlertDialog.Builder createDialogBuilder(Context ctx, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(message);
        return builder;
    }

    /**
     * A warning with an OK button that closes it. A positive button set later replaces that OK.
     */
    public static AlertDialog.Builder createOkDialogBuilder(Context ctx, String message) {
        AlertDialog.Builder builder = createDialogBuilder(ctx, message);
        builder.setTitle(R.string.warning);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder;
    }

    public static void showDialog(Activity activity, String message) {
        AppUtils2.createWarningDialog(activity, message).show();
    }

    public static void showErrorDialog(Activity activity, String message) {
        AppUtils2.createWarningDialog(activity, message).show();
    }
}
