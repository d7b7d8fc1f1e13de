/*
 * Shader body: gamma 0.85 lifts midtones, so 0.5 becomes about 0.555, then saturation 1.15, red
 * ×1.05 and blue ×0.95.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.shader;

import android.content.Context;

/**
 * Brighter midtones, warm and a little more colourful.
 */
public class EmmaFilter extends ColorShaderFilter {

    public EmmaFilter(Context context) {
        super("    c = pow(c, vec3(0.85));\n"
                + "    c = saturation(c, 1.15);\n"
                + "    c *= vec3(1.05, 1.0, 0.95);\n");
    }
}
