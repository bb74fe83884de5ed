package support;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import it.talrilin.app.R;

/**
 * Tells the user that a request failed. It may be called from a background thread: the message
 * is shown on the main thread.
 */
public class ErrorHandler {

    /**
     * Shows the generic error with the code, e.g. "... (500)". Nothing is shown without a context.
     */
    public static void showError(Context context, final int code) {
        if (context == null) return;

        final Context appContext = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String message = appContext.getString(R.string.generic_error) + " (" + code + ")";
                Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
