/*
 * Shader body: gamma 0.9 lightens, an 80% blend toward c × (1.08, 0.94, 1.06) adds the tint, and
 * contrast 0.95 softens the result.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.shader;

import android.content.Context;

/**
 * Soft and light, with a magenta tint.
 */
public class MiaFilter extends ColorShaderFilter {

    public MiaFilter(Context context) {
        super("    c = pow(c, vec3(0.9));\n"
                + "    c = mix(c, c * vec3(1.08, 0.94, 1.06), 0.8);\n"
                + "    c = contrast(c, 0.95);\n");
    }
}
