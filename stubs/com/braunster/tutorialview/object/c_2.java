package com.braunster.tutorialview.object;

import android.content.Context;
import android.content.Intent;

import com.braunster.tutorialview.g_2;

import java.util.ArrayList;

/**
 * Stand-in for TutorialView's TutorialIntentBuilder (scrambled name object.c_2), not the real
 * library: the intent that starts the tutorial screen com.braunster.tutorialview.g_2.
 */
public class c_2 {
    private final Intent intent;

    public c_2(Context context) {
        intent = new Intent(context, g_2.class);
    }

    /** walk-through list */
    public void a(ArrayList<Tutorial> tutorials) {
        intent.putExtra(g_2.EXTRA_TUTORIALS, tutorials);
    }

    /** a single tutorial */
    public void a(Tutorial tutorial) {
        ArrayList<Tutorial> tutorials = new ArrayList<>();
        tutorials.add(tutorial);
        a(tutorials);
    }

    /** hasStatusBar: false shows the screen full screen */
    public void a(boolean hasStatusBar) {
        intent.putExtra(g_2.EXTRA_HAS_STATUS_BAR, hasStatusBar);
    }

    /** skipOnBackPressed: true makes Back act as Skip */
    public void b(boolean skipOnBackPressed) {
        intent.putExtra(g_2.EXTRA_SKIP_ON_BACK, skipOnBackPressed);
    }

    public Intent a() {
        return intent;
    }
}
