/*
 * Shader body: splitTone weights the shadow shift by 1 - luma and the highlight shift by luma,
 * then contrast 1.08 pivots on 0.5.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.shader;

import android.content.Context;

/**
 * Split tone: blue shadows, warm highlights.
 */
public class EmilyFilter extends ColorShaderFilter {

    public EmilyFilter(Context context) {
        super("    c = splitTone(c, vec3(-0.03, 0.0, 0.06), vec3(0.06, 0.03, -0.04));\n"
                + "    c = contrast(c, 1.08);\n");
    }
}
