/*
 * A dialog that inflates custom_alert_dialog with a title, a description and one or two buttons,
 * and sizes itself for phone or tablet while it is built. Callers construct it, call
 * attachActivity, then setupContent, then show. On phones, show copies the attached activity's
 * system UI flags, so skipping attachActivity there throws.
 */
package it.talrilin.app.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.talrilin.app.R;

public class CustomAlertDialog extends Dialog {

    private Activity activity;
    private TextView titleView, descriptionView;
    private Button leftButton, rightButton;
    private View spaceView;

    public CustomAlertDialog(Context context) {
        super(context);
        setupViews();
    }

    public void setupViews() {

        // requestWindowFeature has to come before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_alert_dialog);

        titleView = (TextView) findViewById(R.id.custom_alert_dialog_txt_title);
        descriptionView = (TextView) findViewById(R.id.custom_alert_dialog_txt_description);
        leftButton = (Button) findViewById(R.id.custom_alert_dialog_txt_btn_left);
        rightButton = (Button) findViewById(R.id.custom_alert_dialog_txt_btn_right);
        spaceView = findViewById(R.id.custom_alert_dialog_btn_space);


        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Phones get 1/1.2 of the screen width, so 1080 px gives 900. Tablets get two thirds of
        // the screen height and a window flagged not focusable.
        if (!AppUtils2.isTablet(getContext())) {
            int screenWidth = AppUtils.getScreenWidth(getContext());
            getWindow().setLayout((int) (screenWidth / 1.2), ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            int screenHeight = AppUtils.getScreenHeight(getContext());
            getWindow().setLayout((int) (screenHeight / 1.5), ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        }

    }

    @Override
    public void show() {
        super.show();

        if (!AppUtils2.isTablet(getContext())) {
            // Copying the activity's system UI visibility onto the dialog's decor view gives the
            // dialog the same bar flags as the activity.
            getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

    }


    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    public void setupContent(String title, String description,
                             String leftButtonText,
                             String rightButtonText,
                             View.OnClickListener leftButtonEvent,
                             View.OnClickListener rightButtonEvent) {

        titleView.setText(title);
        descriptionView.setText(description);
        leftButton.setOnClickListener(leftButtonEvent);
        leftButton.setText(leftButtonText);

        if (rightButtonEvent == null) {
            rightButton.setVisibility(View.GONE);
            spaceView.setVisibility(View.GONE);
            // With one button, the left button is fixed at a fifth of the screen width, for
            // example 216 px on a 1080 px screen.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppUtils.getScreenWidth(getContext()) / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
            leftButton.setLayoutParams(lp);

        } else {
            rightButton.setText(rightButtonText);
            rightButton.setOnClickListener(rightButtonEvent);
        }

    }

}
