/*
 * Assembles each gallery filter's fragment shader as HEAD + body + TAIL and hands it to
 * GPUImageFilter with its pass-through vertex shader. The body runs inside main() after c is read
 * from the texture and before the result is written, so it only has to reassign c.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.shader;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Base of the gallery's colour filters. Each subclass gives the body of the fragment shader: it
 * turns the pixel colour c (rgb, 0..1) at texture position uv into its look, using the helpers
 * declared here (luma, saturation, contrast, fade, sepia, splitTone, vignette).
 */
abstract class ColorShaderFilter extends GPUImageFilter {

    /**
     * Helpers work in 0..1 without clamping. The luma weights sum to 1.0, so white has luma 1.
     * contrast pivots on 0.5: k = 1.2 turns 0.8 into 0.86. fade maps 0 to black and 1 to white
     * linearly. vignette is 1 within start of the centre and 0 beyond end.
     */
    private static final String HEAD = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "float luma(vec3 c) { return dot(c, vec3(0.2125, 0.7154, 0.0721)); }\n"
            + "vec3 saturation(vec3 c, float s) { return mix(vec3(luma(c)), c, s); }\n"
            + "vec3 contrast(vec3 c, float k) { return (c - 0.5) * k + 0.5; }\n"
            + "vec3 fade(vec3 c, float black, float white) { return mix(vec3(black), vec3(white), c); }\n"
            + "vec3 sepia(vec3 c) { return vec3(dot(c, vec3(0.393, 0.769, 0.189)),"
            + " dot(c, vec3(0.349, 0.686, 0.168)), dot(c, vec3(0.272, 0.534, 0.131))); }\n"
            + "vec3 splitTone(vec3 c, vec3 shadows, vec3 highlights) {"
            + " float l = luma(c); return c + shadows * (1.0 - l) + highlights * l; }\n"
            + "float vignette(highp vec2 uv, float start, float end) {"
            + " return 1.0 - smoothstep(start, end, distance(uv, vec2(0.5))); }\n"
            + "void main() {\n"
            + "    highp vec2 uv = textureCoordinate;\n"
            + "    vec4 src = texture2D(inputImageTexture, uv);\n"
            + "    vec3 c = src.rgb;\n";

    /**
     * Clamping happens only here, once, so intermediate steps may leave 0..1. Alpha is taken
     * unchanged from the source texture.
     */
    private static final String TAIL = ""
            + "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), src.a);\n"
            + "}\n";

    /**
     * Concatenated once per instance. The body must be complete GLSL statements, since it is
     * pasted between the declaration of c and the final write.
     */
    ColorShaderFilter(String body) {
        super(NO_FILTER_VERTEX_SHADER, HEAD + body + TAIL);
    }
}
