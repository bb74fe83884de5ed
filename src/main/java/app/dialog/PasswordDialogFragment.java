/*
 * Asks for a student code and starts a ForgottenCheckTask with it. The task's answer arrives as a
 * broadcast, which this dialog listens for only between onResume and onPause. A success result
 * shows an e-mail notice and closes the dialog. Any other result shows a not-found notice and
 * leaves the dialog open for another try. Half a second after the view is created, the input takes
 * focus and the keyboard is toggled.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.network.ForgottenCheckTask;

import it.talrilin.app.common.AppConstants;
import it.talrilin.app.common.AppUtils;
import it.talrilin.app.common.AppUtils2;
import it.talrilin.app.R;

public class PasswordDialogFragment extends DialogFragment {

    private boolean isTablet;
    private Activity activity;
    private EditText studentCodeInput;
    private Button cancelButton, confirmButton;
    /**
     * A result equal to this value counts as success. Any other value fails, including the -1 used
     * when the extra is missing.
     */
    private int successCode = 1;

    private BroadcastReceiver resultReceiver;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // request a window without the title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View rootView = inflater.inflate(R.layout.frag_pop_up_password,
                container, false);

        isTablet = getResources().getBoolean(R.bool.isTablet);
        confirmButton = rootView.findViewById(R.id.buttonConfirmPassword);
        cancelButton = rootView.findViewById(R.id.buttonCancelPassword);
        studentCodeInput = rootView.findViewById(R.id.editTextStudentCode2);
        activity = getActivity();

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String studentCode = studentCodeInput.getText().toString();
                // The text is not trimmed, so only a truly empty field triggers the warning. A
                // field holding only spaces starts the task.
                if(!studentCode.isEmpty()){
                    // The task gives no direct result here. Its outcome reaches resultReceiver
                    // through the forgotten-password broadcast action.
                    new ForgottenCheckTask(activity,studentCode).execute();
                }else{
                    AppUtils2.showWarningDialog(getActivity(),getString(R.string.please_provide_student_code));
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Hides the keyboard only while the fragment is attached and the input exists, then
               // dismisses in every case.
               if(getActivity() != null && studentCodeInput != null)
                     AppUtils.hideKeyboard(getActivity(), studentCodeInput);

                dismiss();
            }
        });

        // Created once per view creation. It is registered in onResume, so it receives nothing
        // until the dialog is resumed.
        resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int result = intent.getIntExtra(AppConstants.EXTRA_FORGOTTEN_PASSWORD, -1);

                if(result == successCode){
                    AppUtils2.showWarningDialog(getActivity(),"An e-mail has been sent to your e-mail address with further instructions");
                    dismiss();
                }else{
                    AppUtils2.showWarningDialog(getActivity(),"Student code not found");
                }
            }
        };

        // The 500 ms delay lets the dialog appear before focus is requested. The checks skip the
        // step if the fragment has been detached or the view is gone by then.
        final Handler handler = new Handler();
        handler.postDelayed(() -> {
            if (getActivity() != null && studentCodeInput != null) {
                studentCodeInput.requestFocus();
                AppUtils.toggleKeyboard(getActivity(), studentCodeInput);
            }
        }, 500);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // This must pair with the registration in onResume. Unregistering a receiver that is not
        // registered throws.
        activity.unregisterReceiver(resultReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // With RECEIVER_NOT_EXPORTED, only broadcasts from this app reach the receiver.
        activity.registerReceiver(resultReceiver, new IntentFilter(AppConstants.ACTION_FORGOTTEN_PASSWORD),
                Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog d = getDialog();

        if (d != null) {
            d.getWindow().setWindowAnimations(R.style.dialog_animation_fade);

            // Unlike the other dialogs, the phone width here is the real screen width in pixels
            // rather than MATCH_PARENT. Tablets get that width divided by 2.5 and truncated.
            int width = isTablet ? (int) (AppUtils.getRealScreenWidth(activity)/ 2.5) : AppUtils.getRealScreenWidth(activity);
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            d.getWindow().setLayout(width, height);
        }
    }
}
