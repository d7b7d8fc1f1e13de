package com.github.johnpersano.supertoasts.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for SuperToasts 2's SuperToast (scrambled name e_2), not the real library. k() adds a
 * text view in the toast's colour to the bottom of the activity's content view, removes it after
 * the duration and then calls the dismiss listener. The context must be an Activity.
 */
public class e_2 {

    /** SuperToast.OnDismissListener. */
    public interface a_2 {
        void a(View view, Parcelable token);
    }

    private final Context context;
    private final Style style;
    private a_2 dismissListener;

    e_2(Context context, Style style) {
        this.context = context;
        this.style = style;
    }

    /** setText */
    public void a(String text) {
        style.message = text;
    }

    /** setDuration (ms) */
    public void c(int duration) {
        style.duration = duration;
    }

    /** setFrame: 3 (lollipop) is a square full-width bar, the others are rounded. */
    public void d(int frame) {
        style.frame = frame;
    }

    /** setColor */
    public void b(int color) {
        style.color = color;
    }

    /** setAnimations: 4 (pop) also scales in and out, the others only fade. */
    public void a(int animations) {
        style.animations = animations;
    }

    /** setOnDismissListener */
    public void a(a_2 listener) {
        dismissListener = listener;
    }

    /** show */
    public void k() {
        float density = context.getResources().getDisplayMetrics().density;
        final ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
        final TextView view = new TextView(context);
        view.setText(style.message);
        view.setTextColor(Color.WHITE);
        view.setTextSize(14);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (12 * density);
        view.setPadding(2 * pad, pad, 2 * pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(style.color);
        background.setCornerRadius(style.frame == 3 ? 0 : 24 * density);
        view.setBackground(background);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                style.frame == 3 ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = style.frame == 3 ? 0 : (int) (64 * density);
        final float startScale = style.animations == 4 ? 0.8f : 1f;
        view.setAlpha(0f);
        view.setScaleX(startScale);
        view.setScaleY(startScale);
        content.addView(view, params);
        view.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(250);

        view.postDelayed(() -> view.animate().alpha(0f).scaleX(startScale).scaleY(startScale).setDuration(250)
                .withEndAction(() -> {
                    content.removeView(view);
                    if (dismissListener != null) {
                        dismissListener.a(view, null);
                    }
                }), style.duration);
    }
}
