/*
 * Shader body: saturation 1.45 pushes colours away from their luma, then contrast 1.15. Overshoot
 * beyond 0..1 is caught by the shared clamp.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.shader;

import android.content.Context;

/**
 * Vivid: much more colour and contrast.
 */
public class OliviaFilter extends ColorShaderFilter {

    public OliviaFilter(Context context) {
        super("    c = saturation(c, 1.45);\n"
                + "    c = contrast(c, 1.15);\n");
    }
}
