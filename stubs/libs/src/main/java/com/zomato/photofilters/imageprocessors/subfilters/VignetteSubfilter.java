// Stand-in for the photofilters library's VignetteSubfilter: darkens the image towards its corners; alpha (0-255) is the
// darkness reached at the corners.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class VignetteSubfilter implements SubFilter {
    private static final float INNER = 0.35f;
    private final int alpha;

    public VignetteSubfilter(Context context, int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void process(int[] pixels, int width, int height) {
        if (alpha <= 0) return;
        float strength = Math.min(alpha, 255) / 255f;
        float cx = (width - 1) / 2f, cy = (height - 1) / 2f;
        float maxDist = (float) Math.sqrt(cx * cx + cy * cy);
        if (maxDist == 0) return;
        for (int y = 0; y < height; y++) {
            float dy = y - cy;
            for (int x = 0; x < width; x++) {
                float dx = x - cx;
                float d = (float) Math.sqrt(dx * dx + dy * dy) / maxDist;
                if (d <= INNER) continue;
                float t = (d - INNER) / (1f - INNER);
                float keep = 1f - strength * t * t;
                int i = y * width + x;
                int p = pixels[i];
                pixels[i] = Channels.argb(p >>> 24, ((p >> 16) & 0xff) * keep,
                        ((p >> 8) & 0xff) * keep, (p & 0xff) * keep);
            }
        }
    }
}
