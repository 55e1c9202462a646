// Helper of the photofilters stand-in: packs and clamps ARGB channels for the sub-filters.
package com.zomato.photofilters.imageprocessors.subfilters;

final class Channels {
    private Channels() {
    }

    static int clamp(float value) {
        return value <= 0 ? 0 : value >= 255 ? 255 : (int) (value + 0.5f);
    }

    static int argb(int alpha, float red, float green, float blue) {
        return (alpha << 24) | (clamp(red) << 16) | (clamp(green) << 8) | clamp(blue);
    }
}
