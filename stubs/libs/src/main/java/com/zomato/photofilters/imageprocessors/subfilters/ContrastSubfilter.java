// Stand-in for the photofilters library's ContrastSubfilter: scales each channel's distance from mid-grey by the factor (1 = unchanged).
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class ContrastSubfilter implements SubFilter {
    private final float contrast;

    public ContrastSubfilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public void process(int[] pixels, int width, int height) {
        if (contrast == 1f) return;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = Channels.argb(p >>> 24,
                    (((p >> 16) & 0xff) - 128) * contrast + 128,
                    (((p >> 8) & 0xff) - 128) * contrast + 128,
                    ((p & 0xff) - 128) * contrast + 128);
        }
    }
}
