// Stand-in for com.zomato.photofilters.SampleFilters (photofilters library): ready-made filters, each a combination of
// the stand-in sub-filters.
package com.zomato.photofilters;

import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.ToneCurveSubfilter;

public final class SampleFilters {
    private SampleFilters() {
    }

    /** Lifted mid-tones with a warm red and a cool blue curve. */
    public static Filter getAweStruckVibeFilter() {
        Point[] rgb = {new Point(0, 0), new Point(80, 63), new Point(142, 157), new Point(255, 255)};
        Point[] red = {new Point(0, 0), new Point(64, 80), new Point(190, 210), new Point(255, 255)};
        Point[] blue = {new Point(0, 0), new Point(70, 90), new Point(200, 190), new Point(255, 255)};
        Filter filter = new Filter();
        filter.addSubFilter(new ToneCurveSubfilter(rgb, red, null, blue));
        filter.addSubFilter(new SaturationSubfilter(1.2f));
        return filter;
    }

    /** Deeper red shadows, brighter overall, a touch of blue. */
    public static Filter getBlueMessFilter() {
        Point[] red = {new Point(0, 0), new Point(90, 40), new Point(170, 150), new Point(225, 240), new Point(255, 255)};
        Filter filter = new Filter();
        filter.addSubFilter(new ToneCurveSubfilter(null, red, null, null));
        filter.addSubFilter(new BrightnessSubfilter(25));
        filter.addSubFilter(new ColorOverlaySubfilter(40, 0f, 0.1f, 0.4f));
        return filter;
    }

    /** A green-yellow cast with lifted blacks. */
    public static Filter getLimeStutterFilter() {
        Point[] green = {new Point(0, 20), new Point(120, 150), new Point(255, 255)};
        Point[] blue = {new Point(0, 0), new Point(128, 100), new Point(255, 220)};
        Filter filter = new Filter();
        filter.addSubFilter(new ToneCurveSubfilter(null, null, green, blue));
        filter.addSubFilter(new ContrastSubfilter(1.1f));
        return filter;
    }

    /** Dark, cool and muted. */
    public static Filter getNightWhisperFilter() {
        Point[] rgb = {new Point(0, 0), new Point(100, 80), new Point(200, 185), new Point(255, 240)};
        Filter filter = new Filter();
        filter.addSubFilter(new ToneCurveSubfilter(rgb, null, null, null));
        filter.addSubFilter(new SaturationSubfilter(0.6f));
        filter.addSubFilter(new ColorOverlaySubfilter(30, 0f, 0.1f, 0.5f));
        filter.addSubFilter(new ContrastSubfilter(1.15f));
        return filter;
    }

    /** Bright, punchy highlights. */
    public static Filter getStarLitFilter() {
        Point[] rgb = {new Point(0, 0), new Point(34, 6), new Point(69, 23), new Point(100, 58), new Point(150, 154),
                new Point(176, 196), new Point(207, 233), new Point(255, 255)};
        Filter filter = new Filter();
        filter.addSubFilter(new ToneCurveSubfilter(rgb, null, null, null));
        filter.addSubFilter(new BrightnessSubfilter(10));
        return filter;
    }
}
