/*
 * Receives an index result; an implementation may throw JSONException while handling it.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener;

import org.json.JSONException;

public interface JsonListener {
    void onJsonResult(int index) throws JSONException;
}
