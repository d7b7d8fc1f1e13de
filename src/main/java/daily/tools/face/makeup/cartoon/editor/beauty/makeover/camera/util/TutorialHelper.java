/*
 * Turns a list of TutorialStep objects into a tutorial screen from the com.braunster tutorialview
 * library and launches it from the given activity. show registers a skip callback that sets
 * FaceDataStore.tutorialSkipped, then runs showTutorials either immediately or after a delay.
 * showTutorials chooses a single tutorial or a walk-through list and starts the intent the builder
 * produces. buildTutorial maps each step's view, texts, shape, radius, offsets and flags onto a
 * TutorialBuilder, with shared colors and a 500 ms animation.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import com.braunster.tutorialview.TutorialActivity;
import com.braunster.tutorialview.object.Tutorial;
import com.braunster.tutorialview.object.TutorialBuilder;
import com.braunster.tutorialview.object.TutorialIntentBuilder;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class TutorialHelper {

    /**
     * The callback sets FaceDataStore.tutorialSkipped to true whenever it fires. It is registered on
     * every show call.
     */
    public static void setTutorialListener() {
        Timber.e("SkipTutorialHelper.setListener - is set");
        TutorialActivity.setOnSkipListener(() -> {
            FaceDataStore.getInstance().tutorialSkipped = true;
            Timber.e("SkipTutorialHelper.setListener - in action");
        });
    }

    /**
     * A positive delay posts the work on a Handler bound to the calling thread's Looper, so show
     * must run on a thread that has one. A delay of zero or less shows the tutorial at once. A
     * requestCode of -1 starts the tutorial without expecting a result.
     */
    public static void show(Activity activity, int requestCode, int delayMs, List<TutorialStep> tutorialSteps,
                            TutorialBuilder.Position position) {

        setTutorialListener();

        if (delayMs > 0) {
            new Handler().postDelayed(
                    () -> showTutorials(activity, requestCode, tutorialSteps, position), delayMs);
        } else {
            showTutorials(activity, requestCode, tutorialSteps, position);
        }
    }

    private static void showTutorials(Activity activity, int requestCode, List<TutorialStep> tutorialSteps,
                                      TutorialBuilder.Position position) {
        // An empty list launches nothing, although show has already registered the skip listener.
        if (tutorialSteps.isEmpty()) {
            return;
        }

        Timber.d("requestCode: %s", requestCode);
        Timber.d("getLocalClassName activity: %s", activity.getLocalClassName());

        TutorialIntentBuilder intentBuilder = new TutorialIntentBuilder(activity);
        // One step becomes a single tutorial; two or more become a walk-through list.
        boolean areThereMultipleSteps = tutorialSteps.size() != 1;

        if (areThereMultipleSteps) {
            ArrayList<Tutorial> tutorials = new ArrayList<>();

            for (TutorialStep tutorialStep : tutorialSteps) {
                // The last step is found by reference. If the same TutorialStep object also
                // appears earlier in the list, that earlier entry gets the final-step button text
                // too.
                TutorialStep lastTutorialStep = tutorialSteps.get(tutorialSteps.size() - 1);
                boolean isLastTutorialStep = tutorialStep == lastTutorialStep;
                Tutorial tutorial = buildTutorial(activity, tutorialStep, true, isLastTutorialStep, position);

                tutorials.add(tutorial);
            }

            intentBuilder.setWalkThroughList(tutorials);
        } else {
            TutorialStep tutorialStep = tutorialSteps.get(0);
            Tutorial tutorial = buildTutorial(activity, tutorialStep, false, true, position);
            intentBuilder.setTutorial(tutorial);
        }

        intentBuilder.hasStatusBar(true);
        intentBuilder.skipOnBackPressed(false);
        Intent intent = intentBuilder.getIntent();

        if (requestCode != -1) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }

        // Both the enter and the exit animation use R.anim.dummy, replacing the default transition
        // for this launch.
        activity.overridePendingTransition(R.anim.dummy, R.anim.dummy);
    }

    /**
     * areMultipleTutorials and isLastTutorialStep only choose the button label. A non-final step
     * of a walk-through gets the next text; every other case gets the got-it text. Background
     * color, text color, position and the 500 ms animation duration are the same for every step.
     */
    private static Tutorial buildTutorial(Context context, TutorialStep tutorialStep,
                                          boolean areMultipleTutorials, boolean isLastTutorialStep,
                                          TutorialBuilder.Position position) {
        TutorialBuilder tutorial = new TutorialBuilder();
        tutorial.setTitle(tutorialStep.getTitle());
        tutorial.setViewToSurround(tutorialStep.getView(), tutorialStep.getShape());
        tutorial.setInfoText(tutorialStep.getSubtitle());

        int hintBackgroundColor = ContextCompat.getColor(context, R.color.transparent_black_color);
        tutorial.setBackgroundColor(hintBackgroundColor);
        int textColor = Color.WHITE;
        tutorial.setTextColor(textColor);
        tutorial.setCustomRadius(tutorialStep.getRadius());
        tutorial.setPosition(position);

        long delayMillis = 500;
        tutorial.setAnimationDuration(delayMillis);

        // Padding and offsets reach the builder only when the step's customOffset is true.
        // Otherwise the builder keeps its own values, and the step's values are ignored.
        if (tutorialStep.isCustomOffset()) {
            tutorial.setPaddingY(tutorialStep.getPaddingY());
            tutorial.setPaddingX(tutorialStep.getPaddingX());
            tutorial.setOffsetX(tutorialStep.getOffsetX());
            tutorial.setOffsetY(tutorialStep.getOffsetY());
        }

        if (tutorialStep.isHighlighted()) {
            int highlightColor = 3;
            tutorial.setHighlightColor(highlightColor);
        }

        String gotItText;
        if (areMultipleTutorials && !isLastTutorialStep) {
            gotItText = context.getString(R.string.showcase_next_it_text);
        } else {
            gotItText = context.getString(R.string.showcase_got_it_text);
        }

        String skipText = context.getString(R.string.showcase_skip_text);

        // Animation and clickable flags are set only for steps that ask for them; otherwise the
        // builder's own flags stay.
        if (tutorialStep.isAnimated()) {
            int flags = 2;
            tutorial.setAnimationFlags(flags);
        }

        if (tutorialStep.isClickable()) {
            int flags = 2;
            tutorial.setClickableFlags(flags);
        }

        tutorial.setTutorialGotItText(gotItText);
        tutorial.setSkipText(skipText);
        return tutorial.build();
    }
}
