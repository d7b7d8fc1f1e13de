/*
 * Contract between the landmark driver and a makeup tool. getLandmarkType tells the driver which
 * group to send, setLandmarks delivers that group's points, and setTrackingEnabled switches their
 * use on or off.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.face.tracking;

import android.graphics.PointF;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;

/**
 * A makeup tool that can work on landmarks the user edited. The driver switches tracking on and
 * hands over the points (at least 68; 70 with the pupils) of the landmark group the tool names.
 */
public interface FaceCallback {
    void setTrackingEnabled(boolean enabled);

    void setLandmarks(PointF[] points);

    FaceDataStore.LandmarkType getLandmarkType();
}
