/*
 * Shader body: saturation 0.75, black lifted to 0.1 with white kept at 1.0, then a 12% blend
 * toward the pink vec3(1.0, 0.8, 0.86).
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.shader;

import android.content.Context;

/**
 * Pastel: muted colours, lifted shadows and a pink veil.
 */
public class AmeliaFilter extends ColorShaderFilter {

    public AmeliaFilter(Context context) {
        super("    c = saturation(c, 0.75);\n"
                + "    c = fade(c, 0.1, 1.0);\n"
                + "    c = mix(c, vec3(1.0, 0.8, 0.86), 0.12);\n");
    }
}
