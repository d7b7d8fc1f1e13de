/*
 * Shader body: black maps to 0.08 and white to 0.95, red gains 8% and blue loses 12%, then
 * saturation drops to 0.9.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.shader;

import android.content.Context;

/**
 * Warm and softly faded, with lifted blacks.
 */
public class AbigailFilter extends ColorShaderFilter {

    public AbigailFilter(Context context) {
        super("    c = fade(c, 0.08, 0.95);\n"
                + "    c *= vec3(1.08, 1.0, 0.88);\n"
                + "    c = saturation(c, 0.9);\n");
    }
}
