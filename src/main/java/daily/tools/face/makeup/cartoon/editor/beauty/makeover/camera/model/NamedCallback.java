/*
 * Pairs a name with an ErrorCallback. Both fields are final, set once in the constructor and
 * returned unchanged, and neither is checked for null.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.model;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.callback.ErrorCallback;

public class NamedCallback {
    private final String name;
    private final ErrorCallback callback;

    public NamedCallback(String name, ErrorCallback callback) {
        this.name = name;
        this.callback = callback;
    }

    public String getName() {
        return name;
    }

    public ErrorCallback getCallback() {
        return callback;
    }
}
