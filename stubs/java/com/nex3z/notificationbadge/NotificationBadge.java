// Stand-in for the NotificationBadge library (not served by any registry): only the members this app calls.
// A round badge that shows a positive number and hides itself when the number is cleared or not positive.
package com.nex3z.notificationbadge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public class NotificationBadge extends AppCompatTextView {

    public NotificationBadge(Context context) {
        super(context);
        init();
    }

    public NotificationBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.RED);
        setBackground(background);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        clear();
    }

    public void setNumber(int number) {
        if (number > 0) {
            setText(String.valueOf(number));
            setVisibility(View.VISIBLE);
        } else {
            clear();
        }
    }

    public void clear() {
        setText("");
        setVisibility(View.INVISIBLE);
    }
}
