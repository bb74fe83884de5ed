/*
 * Registers the device's details with the server for one student and center in the background,
 * then turns the reply into a result code. doInBackground first calls buildRequest, which sets the
 * shared response field only when device info is available. It then reads the outcome from that
 * field. resultCode starts at -1003 and becomes HTTP_OK on success, or the server's "result" value
 * otherwise.
 */
package app.network;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import app.api.RequestSender;
import app.model.Quote;

import it.talrilin.app.common.AppConstants;
import it.talrilin.app.common.AppUtils2;

import support.ErrorHandler;
import support.response.ResponseCheck;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.Map;

public class DeviceRegisterTask extends AsyncTask<Void, Void, Void> {
    /**
     * The Context is held weakly so the task does not keep it reachable, and get() may return null
     * once it has been collected.
     */
    private WeakReference<Context> contextRef;

    private Map<String, Object> response;
    /**
     * Stays -1003 when no request was sent, and is reset to -1003 when the reply has no "result"
     * entry.
     */
    private int resultCode = -1003;
    private String center, studentId;

    public DeviceRegisterTask(Context ctx, String stud, String center) {
        contextRef = new WeakReference<>(ctx);
        this.studentId = stud;
        this.center = center;
    }

    @Override
    protected Void doInBackground(Void... params) {
        buildRequest();

        if (ResponseCheck.isSuccess(response, false)) {
            resultCode = HttpURLConnection.HTTP_OK;
        } else if (response != null) {
            // response stays null when buildRequest had no device info and sent nothing.
            if (response.containsKey("result")) {
                // The cast only succeeds if the map stores the result code as an Integer.
                resultCode = (Integer) response.get("result");
            } else {
                resultCode = -1003;
            }

            if (response.containsKey("error")) {
                String errorMessage = (String) response.get("error");
            } else {
                // The error handler runs only when the reply carries no "error" entry, using the
                // code chosen above.
                ErrorHandler.showError(contextRef.get(), resultCode);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void feedback) {

    }

    public void buildRequest() {
        Quote deviceInfo = AppUtils2.getDeviceInfo(contextRef.get());

        if (deviceInfo != null) {
            ContentValues values = new ContentValues();

            values.put("idstudente", this.studentId);
            values.put("center", this.center);

            if (deviceInfo.getTranslation() != null) {
                values.put("os", deviceInfo.getTranslation());
            }
            if (deviceInfo.getReading() != null) {
                values.put("brand", deviceInfo.getReading());
            }
            if (deviceInfo.getNote() != null) {
                values.put("model", deviceInfo.getNote());
            }
            // Always sent, unlike os, brand and model, and built as text(source), e.g. "1.2(34)";
            // a null part becomes the text "null" through string concatenation.
            values.put("appbuild", deviceInfo.getText() + "(" + deviceInfo.getSource() + ")");

            response = RequestSender.send(contextRef.get(), AppConstants.ACTION_SAVE_DEVICE, values,
                    -2, false, false, false);
        }
    }
}
