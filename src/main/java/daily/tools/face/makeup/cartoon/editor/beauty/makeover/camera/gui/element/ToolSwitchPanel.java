/*
 * Drives a four-slot toolbar for one editing tool. init reads model.tool to decide which slots are
 * wired and shown, and after that each button press recolours the slots and forwards to
 * ToolbarListener. Tool, move or rotate, and erase act as one radio group through highlight; help
 * stays outside that group. rootView is the toolbar's own root, and setVisible only toggles it.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BeautyTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.tab.FilterModel;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ImageTint;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ErrorLogger;

/**
 * Toolbar with tool, move-or-rotate, erase and help buttons. The constructor only stores
 * references; init() must run before any highlight or click, because it loads the colors and looks
 * up the views. The listener may be null, and every callback checks for that.
 */
public class ToolSwitchPanel {
    /**
     * Both colours stay 0 until init loads them, so highlight called before init tints with 0.
     */
    private int selectedColor;
    private int deselectedColor;
    private View rootView;
    private FilterModel model;
    private Context context;
    private ToolbarListener listener;
    private RelativeLayout eraseButton;
    private ImageView eraseIcon;
    private TextView eraseTitle;
    private RelativeLayout moveButton;
    private ImageView moveIcon;
    private TextView moveTitle;
    private RelativeLayout toolButton;
    private ImageView toolIcon;
    private TextView toolTitle;
    private RelativeLayout helpButton;

    public ToolSwitchPanel(Context context, View rootView, FilterModel model, ToolbarListener listener) {
        this.context = context;
        this.rootView = rootView;
        this.model = model;
        this.listener = listener;
    }

    /**
     * Uses a touch listener instead of a click listener so erase can report both press and
     * release. Returning true consumes the whole gesture, so ACTION_UP still arrives after
     * ACTION_DOWN.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupEraseButton() {
        // Each slot contains the same inner layout, so icon and title are found by the same ids
        // inside each button.
        eraseIcon = eraseButton.findViewById(R.id.icon);
        eraseIcon.setImageResource(R.drawable.icon_eraser);
        eraseTitle = eraseButton.findViewById(R.id.title);
        eraseTitle.setText(R.string.erase);
        eraseButton.setOnTouchListener((v, event) -> {
            handleEraseTouch(event);
            return true;
        });
    }

    private void setupMoveButton() {
        moveIcon = moveButton.findViewById(R.id.icon);
        moveTitle = moveButton.findViewById(R.id.title);
        moveIcon.setImageResource(R.drawable.icon_move);
        moveTitle.setText(R.string.move);
        moveButton.setOnClickListener((v) -> onMoveClicked());
    }

    private void setupToolButton() {
        toolIcon = toolButton.findViewById(R.id.icon);
        toolTitle = toolButton.findViewById(R.id.title);
        // The tool slot's icon and label come from the model, so it shows whichever tool this
        // panel was built for.
        toolIcon.setImageResource(model.getIconRes());
        toolTitle.setText(model.getLabel());
        toolButton.setOnClickListener((v) -> onToolClicked());
    }

    private void setupHelpButton() {
        // Help's views are kept only as locals because highlight never recolours help.
        ImageView tutorialIcon = helpButton.findViewById(R.id.icon);
        tutorialIcon.setImageResource(R.drawable.icon_help);
        TextView tutorialTitle = helpButton.findViewById(R.id.title);
        tutorialTitle.setText(R.string.help);
        helpButton.setOnClickListener((v) -> {
            if (listener != null) {
                listener.onHelp();
            }
        });
    }

    /**
     * The move and rotate modes share moveButton and the moveIcon/moveTitle fields, so this
     * highlights whichever of the two was set up.
     */
    private void onMoveClicked() {
        highlight(moveTitle, moveIcon, true);
        highlight(toolTitle, toolIcon, false);
        highlight(eraseTitle, eraseIcon, false);
        if (listener != null) {
            listener.onTransformRequested();
        }
    }

    /**
     * Same highlight and callback as move; rotate differs only in its icon and text.
     */
    private void onRotateClicked() {
        highlight(moveTitle, moveIcon, true);
        highlight(toolTitle, toolIcon, false);
        highlight(eraseTitle, eraseIcon, false);
        if (listener != null) {
            listener.onTransformRequested();
        }
    }

    private void onToolClicked() {
        highlight(moveTitle, moveIcon, false);
        highlight(toolTitle, toolIcon, true);
        highlight(eraseTitle, eraseIcon, false);
        if (listener != null) {
            listener.onTool();
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden toolbar gives its space back to the layout.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            rootView.setVisibility(View.VISIBLE);
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Used only for CROP. It reuses the move button's slot and fields, so moveIcon and moveTitle
     * then refer to the rotate views.
     */
    private void setupRotateButton() {
        moveIcon = moveButton.findViewById(R.id.icon);
        moveTitle = moveButton.findViewById(R.id.title);
        moveIcon.setImageResource(R.drawable.icon_rotate);
        moveTitle.setText(R.string.rotate);
        moveButton.setOnClickListener((v) -> onRotateClicked());
    }

    /**
     * Order matters: the colors must be loaded and the buttons looked up before the setup methods
     * and the final highlight calls.
     */
    public void init() {
        selectedColor = ContextCompat.getColor(context, R.color.button_selected);
        deselectedColor = ContextCompat.getColor(context, R.color.button_deselected);
        eraseButton = rootView.findViewById(R.id.button_erase);
        moveButton = rootView.findViewById(R.id.button_move);
        toolButton = rootView.findViewById(R.id.button_tool);
        helpButton = rootView.findViewById(R.id.button_tutorial);
        // Tool is set up first and without any condition, since every tool has this slot.
        setupToolButton();
        // Move is wired for every tool except BLUR and CROP; CROP gets rotate in the same slot
        // instead.
        if ((model.tool != BeautyTool.BLUR) && (model.tool != BeautyTool.CROP)) {
            // Example: SMOOTH shows tool, move, help and erase. LIP_COLOR has move wired but
            // hidden and erase hidden, leaving tool and help. BLUR shows only tool and help.
            setupMoveButton();
        }
        if (model.tool == BeautyTool.CROP) {
            setupRotateButton();
        }
        // These tools hide the move slot. That includes BLUR, whose slot was never wired, and
        // CROP, whose slot carries the rotate setup.
        if ((model.tool == BeautyTool.BLUR)
                || (model.tool == BeautyTool.LIP_COLOR)
                || (model.tool == BeautyTool.EYE_LASH)
                || (model.tool == BeautyTool.EYE_LINER)
                || (model.tool == BeautyTool.EYE_SHADOW)
                || (model.tool == BeautyTool.EYE_DOUBLE_LID)
                || (model.tool == BeautyTool.EYE_BAG)
                || (model.tool == BeautyTool.EYE_BRIGHTEN)
                || (model.tool == BeautyTool.EYE_RED)
                || (model.tool == BeautyTool.EYE_COLOR)
                || (model.tool == BeautyTool.EYE_BROW)
                || (model.tool == BeautyTool.CROP)) {
            // Only the view is hidden; any click listener set above stays attached.
            moveButton.setVisibility(View.GONE);
        }
        setupHelpButton();
        // Erase exists only for these four tools. For all other tools eraseTitle and eraseIcon
        // stay null, and later highlight calls receive those nulls.
        if ((model.tool == BeautyTool.TEETH_WHITENING_MANUAL)
                || (model.tool == BeautyTool.SMOOTH)
                || (model.tool == BeautyTool.DETAILS_FILTER)
                || (model.tool == BeautyTool.FACE_SKIN)) {
            setupEraseButton();
        } else {
            // Hidden without a touch listener, so the erase slot neither shows nor reacts.
            eraseButton.setVisibility(View.GONE);
        }
        // Initial state has the tool selected. Erase is not reset here.
        highlight(moveTitle, moveIcon, false);
        highlight(toolTitle, toolIcon, true);
    }

    /**
     * Every touch event highlights erase. The listener gets true on ACTION_DOWN and false on
     * ACTION_UP or ACTION_CANCEL; MOVE and other actions send nothing.
     */
    private void handleEraseTouch(MotionEvent event) {
        highlight(moveTitle, moveIcon, false);
        highlight(toolTitle, toolIcon, false);
        highlight(eraseTitle, eraseIcon, true);
        // getAction is compared without masking, so a second finger's POINTER_DOWN or POINTER_UP,
        // which carries a pointer index, matches neither branch.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (listener != null) {
                listener.onEraseTouch(false);
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (listener != null) {
                listener.onEraseTouch(true);
            }
        }
    }

    /**
     * Title may be null and is skipped. Any exception thrown while tinting is logged and
     * swallowed, so a missing view does not stop the toolbar.
     */
    public void highlight(TextView title, ImageView icon, boolean isSelected) {
        try {
            // The icon is tinted first. If tinting throws, the title keeps its old colour, because
            // the catch skips the text step.
            int color = (isSelected ? selectedColor : deselectedColor);
            ImageTint.setTint(icon, color);
            if (title != null) {
                title.setTextColor(color);
            }
        } catch (Exception exception) {
            ErrorLogger.log(exception);
        }
    }

    /**
     * onEraseTouch(true) is sent on press and onEraseTouch(false) on release.
     */
    public interface ToolbarListener {
        /**
         * Sent only for tools that have erase, since other tools never get the touch listener.
         */
        void onEraseTouch(boolean isTouched);

        /**
         * Sent by both the move and the rotate click, so the call alone does not tell which mode
         * was chosen.
         */
        void onTransformRequested();

        /**
         * No highlight changes before this is sent.
         */
        void onHelp();

        /**
         * Sent after the tool slot is highlighted. That is also the state init leaves on screen,
         * though init itself does not send this.
         */
        void onTool();
    }
}
