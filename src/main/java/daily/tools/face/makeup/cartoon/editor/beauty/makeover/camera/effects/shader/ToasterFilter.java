/*
 * Shader body: contrast 1.2 and an orange tint. Then v from the vignette halves brightness at the
 * edges and adds up to (0.05, 0.02, 0) there.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.shader;

import android.content.Context;

/**
 * Hot orange with burnt, darkened edges.
 */
public class ToasterFilter extends ColorShaderFilter {

    public ToasterFilter(Context context) {
        super("    c = contrast(c, 1.2);\n"
                + "    c *= vec3(1.15, 0.98, 0.78);\n"
                + "    float v = vignette(uv, 0.2, 0.8);\n"
                + "    c = c * mix(0.5, 1.0, v) + vec3(0.05, 0.02, 0.0) * (1.0 - v);\n");
    }
}
