/*
 * Shader body: contrast 1.35 pivots on 0.5, so grey 0.6 becomes 0.635, then saturation 0.6 and a
 * red ×1.06, green ×1.04, blue ×0.9 tint.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.shader;

import android.content.Context;

/**
 * Metallic: strong contrast, low saturation and a yellow cast.
 */
public class BrannanFilter extends ColorShaderFilter {

    public BrannanFilter(Context context) {
        super("    c = contrast(c, 1.35);\n"
                + "    c = saturation(c, 0.6);\n"
                + "    c *= vec3(1.06, 1.04, 0.9);\n");
    }
}
