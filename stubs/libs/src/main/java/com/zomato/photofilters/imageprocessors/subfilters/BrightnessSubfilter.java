// Stand-in for the photofilters library's BrightnessSubfilter: adds the level (-255..255) to each colour channel.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class BrightnessSubfilter implements SubFilter {
    private final int brightness;

    public BrightnessSubfilter(int brightness) {
        this.brightness = brightness;
    }

    @Override
    public void process(int[] pixels, int width, int height) {
        if (brightness == 0) return;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = Channels.argb(p >>> 24, ((p >> 16) & 0xff) + brightness,
                    ((p >> 8) & 0xff) + brightness, (p & 0xff) + brightness);
        }
    }
}
