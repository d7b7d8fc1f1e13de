/*
 * Shader body: contrast 0.85 flattens toward 0.5, every channel gains 0.05, then dark pixels shift
 * by up to (-0.04, 0.02, 0.04).
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.shader;

import android.content.Context;

/**
 * Bright and flat, with teal shadows.
 */
public class ElaFilter extends ColorShaderFilter {

    public ElaFilter(Context context) {
        super("    c = contrast(c, 0.85);\n"
                + "    c += 0.05;\n"
                + "    c = splitTone(c, vec3(-0.04, 0.02, 0.04), vec3(0.0));\n");
    }
}
