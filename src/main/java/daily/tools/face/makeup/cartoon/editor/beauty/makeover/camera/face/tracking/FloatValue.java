/*
 * A getter and setter pair so the slider can read and restore the selected part's value.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.face.tracking;

/**
 * A reshape tool whose slider value belongs to the part currently selected.
 */
public interface FloatValue {
    float getValue();

    void setValue(float value);
}
