/*
 * Describes one strip item in one of two forms: a tool item built from a label, icon, help video
 * and BeautyTool, or a filter item built from a name, a GPUImageFilter and its FilterIds id.
 * Fields of the other form stay at their defaults, so a filter item has a null tool, icon 0 and
 * video -1, and a tool item has a null filter. create builds the tool form for a BeautyTool.
 * isFaceRequired decides from the icon alone whether the tool needs a detected face.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.tab;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BeautyTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.FilterIds;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.holder.FooterItemHolder;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * One item of a strip: a footer or tool button (label, icon, help video, tool) or a GPU filter of
 * the gallery (name, filter, id). The label is also the item's name. A video id of -1 means the
 * item has no help video.
 */
public class FilterModel {

    /**
     * Icons of the footer tools that work on a detected face.
     */
    private static final int[] FACE_TOOL_ICONS = {
            R.drawable.icon_eye, R.drawable.icon_eyebrighten, R.drawable.icon_eyebag,
            R.drawable.icon_eyelid, R.drawable.icon_eyelash, R.drawable.icon_eyeliner,
            R.drawable.icon_eye_color, R.drawable.icon_eye_scale, R.drawable.icon_eyeshadow,
            R.drawable.icon_eyebrow, R.drawable.icon_eyebrow_reshape, R.drawable.icon_lip_color,
            R.drawable.icon_lips_reshape, R.drawable.icon_face_reshape, R.drawable.icon_nose,
            R.drawable.icon_slim, R.drawable.icon_skin_tone, R.drawable.icon_magic};

    /**
     * Null for filter items.
     */
    public BeautyTool tool;
    private String label;
    private int iconRes;
    /**
     * Set only by create for CROP, BLUR and BLEMISH; 0 for every other item.
     */
    private int titleRes;
    private int videoResId;
    private GPUImageFilter filter;
    private FilterIds.FilterId filterId;
    /**
     * Kept as a plain ViewHolder so both row kinds can be stored; getHolder hands back only footer
     * rows.
     */
    private RecyclerView.ViewHolder holder;

    public FilterModel(String label, int iconRes, int videoResId, BeautyTool tool) {
        this.label = label;
        this.iconRes = iconRes;
        this.videoResId = videoResId;
        this.tool = tool;
    }

    public FilterModel(String name, GPUImageFilter filter, FilterIds.FilterId filterId) {
        this.label = name;
        this.filter = filter;
        this.filterId = filterId;
        this.videoResId = -1;
    }

    /**
     * The descriptor of a tool screen: its title, icon and help video. Tools without a help video
     * get -1.
     */
    public static FilterModel create(Context context, BeautyTool tool) {
        int titleRes;
        int iconRes;
        int videoResId;
        // Switching on a null tool throws NullPointerException, so tool must not be null.
        switch (tool) {
            case CROP:
                titleRes = R.string.crop;
                iconRes = R.drawable.icon_crop;
                videoResId = R.raw.crop_video;
                break;
            case BLUR:
                titleRes = R.string.blur;
                iconRes = R.drawable.icon_blur;
                videoResId = R.raw.blur_video;
                break;
            case BLEMISH:
                titleRes = R.string.blemish;
                iconRes = R.drawable.icon_blemish;
                videoResId = R.raw.blemish_video;
                break;
            default:
                // Other tools get their enum constant name as an untranslated label, icon 0, no
                // video and titleRes 0.
                return new FilterModel(tool.name(), 0, -1, tool);
        }
        // For CROP the label becomes context.getString(R.string.crop), the icon icon_crop and the
        // video crop_video.
        FilterModel model = new FilterModel(context.getString(titleRes), iconRes, videoResId, tool);
        model.titleRes = titleRes;
        return model;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Returns the same value as getLabel; getIcon and getIconRes likewise return the same field.
     */
    public String getName() {
        return label;
    }

    public int getIcon() {
        return iconRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getVideoResId() {
        return videoResId;
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    /**
     * A linear scan of FACE_TOOL_ICONS. Items with icon 0, such as filter items and the default
     * case of create, never match, because resource ids are never 0.
     */
    public boolean isFaceRequired() {
        for (int icon : FACE_TOOL_ICONS) {
            if (icon == iconRes) {
                return true;
            }
        }
        return false;
    }

    /**
     * The footer row or the filter row this item was last bound to.
     */
    public void setHolder(RecyclerView.ViewHolder holder) {
        this.holder = holder;
    }

    public FooterItemHolder getHolder() {
        // Null both before any setHolder and when the stored holder is not a FooterItemHolder.
        return holder instanceof FooterItemHolder ? (FooterItemHolder) holder : null;
    }
}
