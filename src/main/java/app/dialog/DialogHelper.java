package app.dialog;

import android.app.Activity;
import android.app.Dialog;

import it.talrilin.app.R;
import it.talrilin.app.common.AppConstants;
import it.talrilin.app.common.AppUtils2;

/**
 * Turns the result code of a task broadcast into a warning dialog. The dialogs are returned
 * unshown.
 */
public class DialogHelper {

    /**
     * Null when the result means success: 1, or LOGIN_SUCCESS (0, which is also what a broadcast
     * without a result reads as). Otherwise a warning with the error text when there is one, the connection message
     * for REQUEST_FAILED, and the generic error for anything else.
     */
    public static Dialog getResultDialog(Activity activity, int result, String error) {
        if (result == 1 || result == AppConstants.LOGIN_SUCCESS) {
            return null;
        }

        String message;
        if (error != null) {
            message = error;
        } else if (result == AppConstants.REQUEST_FAILED) {
            message = activity.getString(R.string.no_connection_error);
        } else {
            message = activity.getString(R.string.generic_error);
        }
        return AppUtils2.createWarningDialog(activity, message);
    }

    public static Dialog getGenericErrorDialog(Activity activity) {
        return AppUtils2.createWarningDialog(activity, activity.getString(R.string.generic_error));
    }
}
