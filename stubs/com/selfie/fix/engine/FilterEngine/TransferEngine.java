/*
 * Stand-in for the maker's native clone/transfer engine, which no registry serves: copies a disc
 * of the source image onto another place of the caller's RGB byte array (plain Java).
 */
package com.selfie.fix.engine.FilterEngine;

public class TransferEngine {

    private byte[] source;
    private int width, height;

    public void init() {
        source = null;
        width = height = 0;
    }

    /** rgb is row-major RGB, width x height x 3; a copy is kept. */
    public void setSource(byte[] rgb, int width, int height) {
        this.source = rgb.clone();
        this.width = width;
        this.height = height;
    }

    /**
     * Writes the source disc at (sx, sy) into the disc at (tx, ty) of rgb. With soft the edge is
     * feathered over the outer third of the radius; without, the disc is copied hard.
     */
    public void transfer(byte[] rgb, int sx, int sy, int tx, int ty, int radius, boolean soft) {
        if (source == null || radius <= 0) return;
        for (int dy = -radius; dy <= radius; dy++) {
            for (int dx = -radius; dx <= radius; dx++) {
                double d = Math.hypot(dx, dy) / radius;
                int x = tx + dx, y = ty + dy;
                if (d > 1 || x < 0 || y < 0 || x >= width || y >= height) continue;
                int fx = Math.max(0, Math.min(width - 1, sx + dx)), fy = Math.max(0, Math.min(height - 1, sy + dy));
                double a = soft ? Math.min(1, (1 - d) * 3) : 1;
                int o = (y * width + x) * 3, f = (fy * width + fx) * 3;
                for (int c = 0; c < 3; c++)
                    rgb[o + c] = (byte) Math.round((rgb[o + c] & 255) * (1 - a) + (source[f + c] & 255) * a);
            }
        }
    }
}
