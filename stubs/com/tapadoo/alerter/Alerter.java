// Stands in for the Alerter library's com.tapadoo.alerter.Alerter: a timed alert view on top of an activity.
package com.tapadoo.alerter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

public final class Alerter {
    private static Alerter current;

    private final Activity activity;
    private final LinearLayout view;
    private final TextView title;
    private final TextView text;
    private final LinearLayout buttons;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideRunnable = this::dismiss;
    private long duration = 3000L;
    private View.OnClickListener clickListener;
    private OnHideAlertListener hideListener;
    private boolean hidden;

    private Alerter(Activity activity) {
        this.activity = activity;
        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        int pad = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setClickable(true);
        view.setOnClickListener(v -> {
            if (clickListener != null) clickListener.onClick(v);
        });
        title = new TextView(activity);
        title.setVisibility(View.GONE);
        text = new TextView(activity);
        text.setVisibility(View.GONE);
        buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        view.addView(title);
        view.addView(text);
        view.addView(buttons);
    }

    public static Alerter create(Activity activity) {
        return new Alerter(activity);
    }

    public static boolean isShowing() {
        return current != null;
    }

    public static void hide() {
        if (current != null) current.dismiss();
    }

    public Alerter setDuration(long milliseconds) {
        duration = milliseconds;
        return this;
    }

    // This alert draws no icon.
    public Alerter hideIcon() {
        return this;
    }

    public Alerter setBackgroundColorRes(int colorRes) {
        view.setBackgroundColor(ContextCompat.getColor(activity, colorRes));
        return this;
    }

    public Alerter setTextAppearance(int textAppearance) {
        TextViewCompat.setTextAppearance(text, textAppearance);
        return this;
    }

    public Alerter setTitleAppearance(int titleAppearance) {
        TextViewCompat.setTextAppearance(title, titleAppearance);
        return this;
    }

    public Alerter addButton(CharSequence label, int style, View.OnClickListener onClick) {
        Button button = new Button(activity, null, 0, style);
        button.setText(label);
        button.setOnClickListener(onClick);
        buttons.addView(button);
        return this;
    }

    public Alerter setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
        return this;
    }

    public Alerter setOnHideListener(OnHideAlertListener listener) {
        hideListener = listener;
        return this;
    }

    public Alerter setTitle(CharSequence value) {
        title.setText(value);
        title.setVisibility(View.VISIBLE);
        return this;
    }

    public Alerter setText(CharSequence value) {
        text.setText(value);
        text.setVisibility(View.VISIBLE);
        return this;
    }

    // Replaces any alert on screen, adds this one over the activity's content and hides it after the duration.
    public void show() {
        hide();
        ViewGroup content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        content.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        current = this;
        // The alert appears and goes at once, where the library slides it in and out with
        // animations; this stub plays none.
        handler.postDelayed(hideRunnable, duration);
    }

    private void dismiss() {
        if (hidden) return;
        hidden = true;
        if (current == this) current = null;
        handler.removeCallbacks(hideRunnable);
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) parent.removeView(view);
        if (hideListener != null) hideListener.onHide();
    }
}
