/*
 * Declares named constants for editing modes and UI options, such as badges, loading, face zoom
 * and seekbar bounds; no fields or methods are attached.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects;

public enum FeatureMode {
    AUTO_MODE,
    DETAIL_MODE,
    SHOW_PROGRESS_MODE,
    TAB_MODE,
    TWO_SEEKBAR_MODE,
    CONTAIN_MODE,
    SLIM_MODE,
    MAGIC_MODE,

    FACE_RESHAPE_MODE,
    FACE_TUNE_MODE,
    SHOW_RESTORE,

    PREMIUM_BADGE,
    SPARK_ANIMATION,
    MUST_HAVE_FACE,
    AUTO_FACE_ZOOM_IN,
    AUTO_OR_MANUAL_MODE,
    SHOW_LOADING,
    SEEKBAR_LOWER_BOUND,

}
