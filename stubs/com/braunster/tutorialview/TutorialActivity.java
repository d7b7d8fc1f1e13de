package com.braunster.tutorialview;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braunster.tutorialview.object.Tutorial;
import com.braunster.tutorialview.object.TutorialBuilder;

import java.util.ArrayList;

/**
 * Stand-in for TutorialView's tutorial screen, not the real library. It shows
 * each step's title and text over the step's background colour with a Skip button and a Next /
 * Got-it button. Next goes to the following step and after the last one finishes with RESULT_OK;
 * Skip calls the listener set with setOnSkipListener and finishes with RESULT_OK. Declared in the app's
 * manifest with a translucent theme.
 */
public class TutorialActivity extends Activity {

    /** Called when the user skips a tutorial. */
    public interface OnSkipListener {
        void onSkip();
    }

    public static final String EXTRA_TUTORIALS = "tutorials";
    public static final String EXTRA_HAS_STATUS_BAR = "has_status_bar";
    public static final String EXTRA_SKIP_ON_BACK = "skip_on_back";

    private static OnSkipListener skipListener;

    private ArrayList<Tutorial> tutorials;
    private int index;
    private FrameLayout root;

    /** Kept for every later tutorial screen. */
    public static void setOnSkipListener(OnSkipListener listener) {
        skipListener = listener;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getIntent().getBooleanExtra(EXTRA_HAS_STATUS_BAR, true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        tutorials = (ArrayList<Tutorial>) getIntent().getSerializableExtra(EXTRA_TUTORIALS);
        root = new FrameLayout(this);
        setContentView(root);
        showStep();
    }

    private void showStep() {
        Tutorial tutorial = tutorials.get(index);
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        root.removeAllViews();
        root.setBackgroundColor(tutorial.backgroundColor);

        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText(tutorial.title);
        title.setTextColor(tutorial.textColor);
        title.setTextSize(22);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        card.addView(title);

        TextView info = new TextView(this);
        info.setText(tutorial.info);
        info.setTextColor(tutorial.textColor);
        info.setTextSize(16);
        info.setPadding(0, pad / 2, 0, pad);
        card.addView(info);

        LinearLayout buttons = new LinearLayout(this);
        Button skip = new Button(this);
        skip.setText(tutorial.skipText);
        skip.setOnClickListener(v -> skip());
        buttons.addView(skip);
        Button next = new Button(this);
        next.setText(tutorial.gotItText);
        next.setOnClickListener(v -> next());
        buttons.addView(next);
        card.addView(buttons);

        // The text goes on the step's side, on the half of the screen away from the surrounded view.
        int side = tutorial.position == TutorialBuilder.Position.RIGHT ? Gravity.END : Gravity.START;
        int vertical;
        if (tutorial.targetCenterY < 0) {
            vertical = Gravity.CENTER_VERTICAL;
        } else if (tutorial.targetCenterY > getResources().getDisplayMetrics().heightPixels / 2) {
            vertical = Gravity.TOP;
        } else {
            vertical = Gravity.BOTTOM;
        }
        root.addView(card, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, side | vertical));
        card.setAlpha(0f);
        card.animate().alpha(1f).setDuration(tutorial.animationDuration);
    }

    private void next() {
        index++;
        if (index < tutorials.size()) {
            showStep();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void skip() {
        if (skipListener != null) {
            skipListener.onSkip();
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra(EXTRA_SKIP_ON_BACK, false)) {
            skip();
        } else {
            super.onBackPressed();
        }
    }
}
