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
 * Stand-in for SuperToasts 2's SuperToast, not the real library. show() adds a
 * text view in the toast's colour to the bottom of the activity's content view, removes it after
 * the duration and then calls the dismiss listener. The context must be an Activity.
 */
public class SuperToast {

    public interface OnDismissListener {
        void onDismiss(View view, Parcelable token);
    }

    private final Context context;
    private final Style style;
    private OnDismissListener dismissListener;

    SuperToast(Context context, Style style) {
        this.context = context;
        this.style = style;
    }

    public void setText(String text) {
        style.message = text;
    }

    /** in ms */
    public void setDuration(int duration) {
        style.duration = duration;
    }

    /** 3 (lollipop) is a square full-width bar, the others are rounded. */
    public void setFrame(int frame) {
        style.frame = frame;
    }

    public void setColor(int color) {
        style.color = color;
    }

    /** 4 (pop) also scales in and out, the others only fade. */
    public void setAnimations(int animations) {
        style.animations = animations;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * In this stub, a plain SuperToast is added to the activity's content view just as a
     * SuperActivityToast is. The library instead shows a plain SuperToast in its own window, like
     * a system toast. So here the toast goes away with its activity, and a non-Activity context
     * fails at the cast.
     */
    public void show() {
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
                        dismissListener.onDismiss(view, null);
                    }
                }), style.duration);
    }
}
