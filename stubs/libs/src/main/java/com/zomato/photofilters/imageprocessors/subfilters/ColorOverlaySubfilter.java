// Stand-in for the photofilters library's ColorOverlaySubfilter: tints the image by adding depth times each
// channel's factor to that channel.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class ColorOverlaySubfilter implements SubFilter {
    private final float red;
    private final float green;
    private final float blue;

    public ColorOverlaySubfilter(int colorOverlayDepth, float colorOverlayRed, float colorOverlayGreen, float colorOverlayBlue) {
        this.red = colorOverlayDepth * colorOverlayRed;
        this.green = colorOverlayDepth * colorOverlayGreen;
        this.blue = colorOverlayDepth * colorOverlayBlue;
    }

    @Override
    public void process(int[] pixels, int width, int height) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = Channels.argb(p >>> 24, ((p >> 16) & 0xff) + red,
                    ((p >> 8) & 0xff) + green, (p & 0xff) + blue);
        }
    }
}
