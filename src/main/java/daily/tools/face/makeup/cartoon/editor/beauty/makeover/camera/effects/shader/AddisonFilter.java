/*
 * Shader body: saturation rises to 1.25, red is scaled by 0.92 and blue by 1.1, then contrast
 * rises 5% around mid-grey.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.shader;

import android.content.Context;

/**
 * Cool and vivid.
 */
public class AddisonFilter extends ColorShaderFilter {

    public AddisonFilter(Context context) {
        super("    c = saturation(c, 1.25);\n"
                + "    c *= vec3(0.92, 1.0, 1.1);\n"
                + "    c = contrast(c, 1.05);\n");
    }
}
