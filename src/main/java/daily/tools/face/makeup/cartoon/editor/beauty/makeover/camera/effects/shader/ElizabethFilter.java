/*
 * Shader body: 25% sepia blend, saturation 0.85, and pixels beyond 0.75 from the centre scaled to
 * 0.45 of their brightness.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.shader;

import android.content.Context;

/**
 * Vintage: a touch of sepia, muted colours and a heavy vignette.
 */
public class ElizabethFilter extends ColorShaderFilter {

    public ElizabethFilter(Context context) {
        super("    c = mix(c, sepia(c), 0.25);\n"
                + "    c = saturation(c, 0.85);\n"
                + "    c *= mix(0.45, 1.0, vignette(uv, 0.25, 0.75));\n");
    }
}
