package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.tab;

import android.content.Context;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BeautyTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.holder.EffectItemHolder;

import java.util.ArrayList;

/**
 * Only the type and the holder are kept. The constructor does not store its text or BeautyTool
 * arguments.
 */
public class TabItem {
    private EffectItemHolder holder;
    private int type;

    public TabItem(int type, String text, BeautyTool options) {
        this.type = type;
    }

    public void setHolder(EffectItemHolder holder) {
        this.holder = holder;
    }

    public int getType() {
        return type;
    }

    public EffectItemHolder getHolder() {
        return holder;
    }

    /**
     * Returns a pair of titles for the tools listed below. Every other tool gets an empty list,
     * so callers must handle having no sub tabs.
     */
    public static ArrayList<String> getTabTitles(Context context, BeautyTool options) {
        // A new list is built on each call, so callers can change it without affecting other
        // callers.
        ArrayList<String> tabs = new ArrayList<>();

        // the sub tabs depend on the tool
        switch (options) {

            // These five tools share the auto and manual pair.
            case SMOOTH:
            case DETAILS_FILTER:
            case FACE_SKIN:
            case TEETH_WHITENING_MANUAL:
            case EYE_SCALE:
                tabs.add(context.getString(R.string.str_auto));
                tabs.add(context.getString(R.string.str_manual));
                break;

            case LIP_COLOR:
                //add tabs for lips
                tabs.add(context.getString(R.string.lip_color_tab1));
                tabs.add(context.getString(R.string.lip_color_tab2));
                break;

            case EYE_LASH:
                //add for sub tab setup for eye-lash
                tabs.add(context.getString(R.string.eye_lash_tab1));
                tabs.add(context.getString(R.string.eye_lash_tab2));
                break;

            case EYE_LINER:
                //add for sub tab setup for eye-liner
                tabs.add(context.getString(R.string.eye_liner_tab1));
                tabs.add(context.getString(R.string.eye_liner_tab2));
                break;

            case EYE_SHADOW:
                //add for sub tab setup for eye-shadow
                tabs.add(context.getString(R.string.eye_shadow_tab1));
                tabs.add(context.getString(R.string.eye_shadow_tab2));
                break;

            case EYE_COLOR:
                //add tabs for eye color
                tabs.add(context.getString(R.string.eye_color_tab1));
                tabs.add(context.getString(R.string.eye_color_tab2));
                break;

            case EYE_BROW:
                tabs.add(context.getString(R.string.eye_brow_tab1));
                tabs.add(context.getString(R.string.eye_brow_tab2));
                break;

            case STICKER:
                tabs.add(context.getString(R.string.eye_sticker_tab1));
                tabs.add(context.getString(R.string.eye_sticker_tab2));
                break;

            case BLEMISH:
                tabs.add(context.getString(R.string.blemish_tab1));
                tabs.add(context.getString(R.string.blemish_tab2));
                break;

            case BLUR:
                tabs.add(context.getString(R.string.blur_tab1));
                tabs.add(context.getString(R.string.blur_tab2));
                break;

            default:
                // nothing to add
        }

        return tabs;


    }
}
