/*
 * Shader body: 45% blend toward sepia, black lifted to 0.06 and white lowered to 0.98, contrast
 * 0.95, and edges darkened down to 0.6 of their brightness.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.shader;

import android.content.Context;

/**
 * Half sepia, faded and soft, with a dark vignette.
 */
public class EarlyBirdFilter extends ColorShaderFilter {

    public EarlyBirdFilter(Context context) {
        super("    c = mix(c, sepia(c), 0.45);\n"
                + "    c = fade(c, 0.06, 0.98);\n"
                + "    c = contrast(c, 0.95);\n"
                + "    c *= mix(0.6, 1.0, vignette(uv, 0.3, 0.75));\n");
    }
}
