/*
 * Turns a row of up to five fixed slots into a mode picker for one beauty tool: nose, eye,
 * eyebrow, lips or slim. The constructor picks the icon array, title array and mode enum for that
 * tool and fills the slots at once, hiding those whose title is the dummy string. A tap highlights
 * the slot right away and posts the mode lookup through the TaskRunner, so the listener runs
 * wherever the caller's runner executes it. Slot positions map to enum constants by subtracting
 * the index of the first visible slot.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.beautify;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush.EyeShapeTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush.EyebrowShapeTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush.LipsTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush.NoseTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush.SlimTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BeautyTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ImageTint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class SpecialReshapeController {
    /**
     * One overload per tool's enum; applySubTool casts the mode to the type matching the tool,
     * which selects the overload.
     */
    public interface ReshapeListener {
        void onModeSelected(NoseTool.NosePart mode);
        void onModeSelected(EyeShapeTool.EyeMode mode);
        void onModeSelected(EyebrowShapeTool.EyebrowMode mode);
        void onModeSelected(LipsTool.LipsPart mode);
        void onModeSelected(SlimTool.SlimTarget mode);
    }

    public interface Task {
        void run();
    }

    /**
     * Lets the owner decide where applySubTool runs; with a null runner, taps only change the
     * highlight.
     */
    public interface TaskRunner {
        void post(Task task);
    }

    private Context context;
    private View rootView;
    private BeautyTool type;
    private ReshapeListener listener;
    private TaskRunner taskRunner;

    /**
     * Index of the first item that is not a dummy placeholder.
     */
    private int firstRealItemIndex = 0;

    public SpecialReshapeController(Context context, View rootView, BeautyTool type,
                                    TaskRunner taskRunner, ReshapeListener listener) {
        // A null tool leaves every field unset, including the view lists, and builds no slots.
        if (type == null) {
            return;
        }

        iconViews = new ArrayList<>();
        titleViews = new ArrayList<>();
        modes = new ArrayList<>();

        this.context = context;
        this.rootView = rootView;
        this.type = type;
        this.taskRunner = taskRunner;
        this.listener = listener;

        setupItems();
    }

    private int clickedColor;
    private int unclickedColor;

    private ArrayList<ImageView> iconViews;
    private ArrayList<TextView> titleViews;

    /**
     * Holds the selected tool's enum constants in declaration order; position i is what the i-th
     * slot after the leading placeholders selects.
     */
    private List<Enum> modes;

    private void setupItems() {
        clickedColor = ContextCompat.getColor(context, R.color.magicClickedButton);
        unclickedColor = ContextCompat.getColor(context, R.color.magicUnclickedButton);

        int[] itemResIds = {
                R.id.special_reshape_item0, R.id.special_reshape_item1,
                R.id.special_reshape_item2, R.id.special_reshape_item3,
                R.id.special_reshape_item4
        };

        int iconResource = 0;
        int titleResource = 0;

        // Each case pairs an icon array, a title array and an enum; the slot loop below relies on
        // icon and title entries lining up by index.
        switch (type) {
            case NOSE:
                iconResource = R.array.special_reshape_nose_icons;
                titleResource = R.array.special_reshape_nose;
                modes = Arrays.asList(NoseTool.NosePart.values());
                break;
            case EYE:
                iconResource = R.array.special_reshape_eye_icons;
                titleResource = R.array.special_reshape_eye;
                modes = Arrays.asList(EyeShapeTool.EyeMode.values());
                break;
            case EYEBROW_RESHAPE:
                iconResource = R.array.special_reshape_eyebrow_icons;
                titleResource = R.array.special_reshape_eyebrow;
                modes = Arrays.asList(EyebrowShapeTool.EyebrowMode.values());
                break;
            case LIPS:
                iconResource = R.array.special_reshape_lips_icons;
                titleResource = R.array.special_reshape_lips;
                modes = Arrays.asList(LipsTool.LipsPart.values());
                break;
            case SLIM:
                iconResource = R.array.special_reshape_chin_jaw_icons;
                titleResource = R.array.special_reshape_chin_jaw;
                modes = Arrays.asList(SlimTool.SlimTarget.values());
                break;
            // Any other tool gets an empty mode list and no slot setup, so the view lists stay
            // empty and no highlight is applied.
            default:
                modes = new ArrayList<>();
                return;
        }

        TypedArray icons = context.getResources().obtainTypedArray(iconResource);
        String[] texts = context.getResources().getStringArray(titleResource);

        Timber.d("selectedTool %s, titles %s",
                type, Arrays.toString(texts));

        boolean foundRealItem = false;
        // Only min(5, titles) slots are touched; slots beyond the title count keep whatever
        // visibility and layout they already had.
        int length = Math.min(itemResIds.length, texts.length);
        for (int i = 0; i < length; i++) {
            RelativeLayout slot = rootView.findViewById(itemResIds[i]);
            // For SLIM the first slot widens to 1.5 and the last narrows to 0.5; with five slots
            // the weights sum to 5, so slot 0 takes 30% of the row and slot 4 takes 10%.
            if (type == BeautyTool.SLIM && (i == 0 || i == 4)) {
                setWeight(slot, (i == 0) ? 1.5f : 0.5f);
            } else {
                setWeight(slot, 1.0f);
            }

            final ImageView icon = slot.findViewById(R.id.icon);
            final TextView title = slot.findViewById(R.id.title);

            // Views are added for every slot, hidden or not, so list positions match the slot
            // indices highlightItem uses.
            iconViews.add(icon);
            titleViews.add(title);

            final int index = i;
            String titleStr = texts[index];
            // A placeholder title hides the slot with INVISIBLE, which keeps its share of the row,
            // and the slot gets no click handler.
            if (titleStr.equalsIgnoreCase(context.getString(R.string.dummy))) {
                slot.setVisibility(View.INVISIBLE);
            } else {
                // The first non-placeholder slot becomes the base for index mapping and the
                // default highlight.
                if (!foundRealItem) {
                    firstRealItemIndex = index;
                    Timber.d("firstRealItemIndex in %s is %s", type, firstRealItemIndex);
                    foundRealItem = true;
                }
                slot.setVisibility(View.VISIBLE);

                icon.setImageDrawable(icons.getDrawable(index));
                title.setText(titleStr);
                // The highlight changes at once while the mode dispatch is deferred through the
                // runner; an exception in either is logged instead of thrown.
                slot.setOnClickListener(view -> {
                    try {
                        highlightItem(index, length);
                        dispatchSubTool(type, index);
                    } catch (Exception ex) {
                        Timber.e(ex);
                    }
                });
            }
        }

        // If every title is a placeholder, firstRealItemIndex stays 0 and slot 0 is highlighted
        // anyway.
        highlightItem(firstRealItemIndex, length);
        icons.recycle();
    }

    private void dispatchSubTool(BeautyTool type, int index) {
        if (taskRunner != null) {
            taskRunner.post(() -> applySubTool(type, index));
        }
    }

    private void applySubTool(BeautyTool type, int index) {
        Timber.d("setSubTool index %s, firstRealItemIndex %s", index, firstRealItemIndex);
        // Example: titles [dummy, A, B, C, D] give firstRealItemIndex 1, so tapping slot 3 selects
        // modes.get(2). Only leading placeholders are subtracted, so a placeholder between real
        // slots still counts. Indices past the end of modes are dropped; clickable slots never
        // come before the first real one, so realIndex is not negative.
        int realIndex = index - firstRealItemIndex;
        if (listener != null && realIndex < modes.size()) {
            Enum mode = modes.get(realIndex);
            Timber.e("modes %s, index %s - mode is %s", modes, realIndex, mode);
            switch (type) {
                case NOSE:
                    listener.onModeSelected((NoseTool.NosePart) mode);
                    break;
                case EYE:
                    listener.onModeSelected((EyeShapeTool.EyeMode) mode);
                    break;
                case EYEBROW_RESHAPE:
                    listener.onModeSelected((EyebrowShapeTool.EyebrowMode) mode);
                    break;
                case LIPS:
                    listener.onModeSelected((LipsTool.LipsPart) mode);
                    break;
                case SLIM:
                    listener.onModeSelected((SlimTool.SlimTarget) mode);
                    break;
                default:
                    break;
            }
        }
    }

    private void setWeight(RelativeLayout slot, float weight) {
        // Width 0 with a weight lets the parent LinearLayout divide the row's width by weight
        // alone; these params take effect only when the slot sits in a LinearLayout.
        slot.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                weight
        ));
    }

    private void highlightItem(int index, int length) {
        // Recolors every slot, hidden ones included, so exactly one title and icon carry the
        // clicked color.
        for (int i = 0; i < length; i++) {
            int color = (i == index) ? clickedColor : unclickedColor;
            titleViews.get(i).setTextColor(color);

            ImageTint.setTint(iconViews.get(i), color);
        }
    }

}
