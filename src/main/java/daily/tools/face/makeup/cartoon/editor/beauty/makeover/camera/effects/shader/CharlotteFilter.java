/*
 * Shader body: splitTone adds red 0.08 and blue 0.03 weighted by luma, saturation rises to 1.1,
 * and pixels beyond 0.8 from the centre drop to 0.85 brightness.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.shader;

import android.content.Context;

/**
 * Rosy highlights, a little more colour and a light vignette.
 */
public class CharlotteFilter extends ColorShaderFilter {

    public CharlotteFilter(Context context) {
        super("    c = splitTone(c, vec3(0.0), vec3(0.08, 0.0, 0.03));\n"
                + "    c = saturation(c, 1.1);\n"
                + "    c *= mix(0.85, 1.0, vignette(uv, 0.35, 0.8));\n");
    }
}
