/*
 * Shader body: the full sepia matrix, which turns white into (1.351, 1.203, 0.937), then contrast
 * 1.05 before the clamp.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.shader;

import android.content.Context;

/**
 * Sepia.
 */
public class SophiaFilter extends ColorShaderFilter {

    public SophiaFilter(Context context) {
        super("    c = sepia(c);\n"
                + "    c = contrast(c, 1.05);\n");
    }
}
