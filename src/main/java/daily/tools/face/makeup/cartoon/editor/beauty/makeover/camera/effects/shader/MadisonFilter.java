/*
 * Shader body: every channel is replaced by luma, so the result is grey, then contrast 1.3 pivots
 * on 0.5, turning 0.7 into 0.76.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.shader;

import android.content.Context;

/**
 * Black and white with strong contrast.
 */
public class MadisonFilter extends ColorShaderFilter {

    public MadisonFilter(Context context) {
        super("    c = vec3(luma(c));\n"
                + "    c = contrast(c, 1.3);\n");
    }
}
