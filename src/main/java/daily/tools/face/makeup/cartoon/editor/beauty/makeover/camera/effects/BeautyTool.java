/*
 * Lists the editor's tools as plain constants with no fields or methods; because other code
 * matches them by name, renaming or removing one changes what that code finds.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects;

/**
 * Every tool the editor opens. TabItem.getTabTitles picks each tool's sub tabs by name.
 */
public enum BeautyTool {
    SMOOTH,
    DETAILS_FILTER,
    RESHAPE,
    TEETH_WHITENING_MANUAL,
    BLEMISH,
    EYE_BAG,
    BLUR,
    EYE_BRIGHTEN,
    EYE_RED,
    LIP_COLOR,
    EYE_COLOR,
    LIPS,
    FACE_SKIN,
    NOSE,
    SLIM,
    EYE_LASH,
    EYE_LINER,
    EYE_DOUBLE_LID,
    EYE_BROW,
    EYE_SHADOW,
    EYEBROW_RESHAPE,
    EYE_SCALE,
    EYE,
    MAGIC,
    CROP,
    BRIGHTNESS,
    CONTRAST,
    HIGHLIGHTS,
    STICKER,
    SHADOW,
    SATURATION,
    GRAIN,
    TEMPERATURE,
    VIGNETTE
}
