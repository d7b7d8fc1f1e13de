/*
 * One enum lists every filter id the gallery can name: eighteen I_ entries starting with
 * I_NEUTRAL, then eight entries named after GPU image operations. Declaration order fixes
 * ordinal() and values(), so inserting an entry shifts every later ordinal.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects;

/**
 * Identifiers of the filters of the on-device gallery.
 */
public class FilterIds {

    public enum FilterId {
        I_NEUTRAL,
        I_EMMA,
        I_OLIVIA,
        I_AVA,
        I_ISABELLA,
        I_SOPHIA,
        I_MIA,
        I_CHARLOTTE,
        I_AMELIA,
        I_EVELYN,
        I_ABIGAIL,
        I_HARPER,
        I_EMILY,
        I_ELIZABETH,
        I_AVERY,
        I_SOFIA,
        I_ELLA,
        I_MADISON,
        GPU_SKETCH,
        THREE_X_THREE_CONVOLUTION,
        PIXELATION,
        INVERT,
        BRIGHTNESS,
        BLEND_OVERLAY,
        WHITE_BALANCE,
        VIGNETTE
    }
}
