package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects;

/**
 * Every tool the editor opens. The order is fixed: TabItem.getTabTitles picks the sub tabs by
 * ordinal (0, 1, 3, 12, 21 auto/manual; 4 blemish; 6 blur; 9 lip colour; 10 eye colour;
 * 15 eye lash; 16 eye liner; 18 eye brow; 19 eye shadow; 28 sticker).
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
