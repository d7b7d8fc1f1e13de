/*
 * Shader body: fade maps 0..1 onto 0.12..0.92, saturation drops to 0.8, then red ×1.02, green
 * ×0.95 and blue ×1.08.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.shader;

import android.content.Context;

/**
 * Faded, muted and slightly purple.
 */
public class HarperFilter extends ColorShaderFilter {

    public HarperFilter(Context context) {
        super("    c = fade(c, 0.12, 0.92);\n"
                + "    c = saturation(c, 0.8);\n"
                + "    c *= vec3(1.02, 0.95, 1.08);\n");
    }
}
