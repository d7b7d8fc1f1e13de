/*
 * Shader body: shadows shift by (-0.05, 0.02, 0.06) and highlights by (0.08, 0.02, -0.06), both
 * weighted by luma, then saturation and contrast are each 1.1.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.shader;

import android.content.Context;

/**
 * Teal shadows and orange highlights with extra punch.
 */
public class EvelynFilter extends ColorShaderFilter {

    public EvelynFilter(Context context) {
        super("    c = splitTone(c, vec3(-0.05, 0.02, 0.06), vec3(0.08, 0.02, -0.06));\n"
                + "    c = saturation(c, 1.1);\n"
                + "    c = contrast(c, 1.1);\n");
    }
}
