package com.braunster.tutorialview.object;

import android.content.Context;
import android.content.Intent;

import com.braunster.tutorialview.TutorialActivity;

import java.util.ArrayList;

/**
 * Stand-in for TutorialView's TutorialIntentBuilder, not the real library: the intent that
 * starts the tutorial screen com.braunster.tutorialview.TutorialActivity.
 */
public class TutorialIntentBuilder {
    private final Intent intent;

    public TutorialIntentBuilder(Context context) {
        intent = new Intent(context, TutorialActivity.class);
    }

    public void setWalkThroughList(ArrayList<Tutorial> tutorials) {
        intent.putExtra(TutorialActivity.EXTRA_TUTORIALS, tutorials);
    }

    public void setTutorial(Tutorial tutorial) {
        ArrayList<Tutorial> tutorials = new ArrayList<>();
        tutorials.add(tutorial);
        setWalkThroughList(tutorials);
    }

    /** false shows the screen full screen */
    public void hasStatusBar(boolean hasStatusBar) {
        intent.putExtra(TutorialActivity.EXTRA_HAS_STATUS_BAR, hasStatusBar);
    }

    /** true makes Back act as Skip */
    public void skipOnBackPressed(boolean skipOnBackPressed) {
        intent.putExtra(TutorialActivity.EXTRA_SKIP_ON_BACK, skipOnBackPressed);
    }

    public Intent getIntent() {
        return intent;
    }
}
