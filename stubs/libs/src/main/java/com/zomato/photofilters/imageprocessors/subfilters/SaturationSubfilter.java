// Stand-in for the photofilters library's SaturationSubfilter: scales each pixel's colourfulness around its luminance
// (1 = unchanged, 0 or below = grey, above 1 = more vivid).
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class SaturationSubfilter implements SubFilter {
    private final float level;

    public SaturationSubfilter(float level) {
        this.level = level;
    }

    @Override
    public void process(int[] pixels, int width, int height) {
        if (level == 1f) return;
        float factor = Math.max(0f, level);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
            float lum = 0.299f * r + 0.587f * g + 0.114f * b;
            pixels[i] = Channels.argb(p >>> 24, lum + (r - lum) * factor,
                    lum + (g - lum) * factor, lum + (b - lum) * factor);
        }
    }
}
