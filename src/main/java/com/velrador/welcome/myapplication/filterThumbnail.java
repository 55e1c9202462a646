/*
 * Builds the photo filters offered for an image, and their display names, with the photofilters
 * library. getArrayListOfFilter returns 18 entries. Index 0 is null for the unfiltered choice,
 * followed by presets from SampleFilters and then filters assembled here from sub-filters.
 * getFilterName returns 18 names, so an index valid in one list is valid in the other. The
 * builders here create new Filter objects on every call, and those taking a Context pass it to the
 * vignette sub-filter.
 */
package com.velrador.welcome.myapplication;

import android.content.Context;

import com.zomato.photofilters.SampleFilters;
import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.ToneCurveSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.VignetteSubfilter;

import java.util.ArrayList;

public class filterThumbnail {

    public static ArrayList<Filter> getArrayListOfFilter(Context context) {
        ArrayList<Filter> arrayList = new ArrayList<>();
        // This entry holds no Filter, so code that applies an entry must treat index 0 separately
        // instead of calling methods on it.
        arrayList.add(null);
        arrayList.add(SampleFilters.getAweStruckVibeFilter());
        arrayList.add(SampleFilters.getBlueMessFilter());
        arrayList.add(SampleFilters.getLimeStutterFilter());
        arrayList.add(SampleFilters.getNightWhisperFilter());
        arrayList.add(SampleFilters.getStarLitFilter());
        arrayList.add(getOldManFilter(context));
        arrayList.add(getAmazonFilter());
        arrayList.add(getAdeleFilter());
        arrayList.add(getCruzFilter());
        arrayList.add(getHaanFilter(context));
        arrayList.add(getAprilFilter(context));
        arrayList.add(getClarendon());
        arrayList.add(getMetropolis());
        // This is the local getBlueMessFilter below, a different filter from the SampleFilters one
        // at index 2.
        arrayList.add(getBlueMessFilter());
        arrayList.add(getRiseFilter(context));
        arrayList.add(getLipPink());

        arrayList.add(getTesting());
        return arrayList;
    }

    /**
     * Sub-filters run in the order they are added. Here brightness +30 is applied before
     * saturation 0.8, contrast 1.3, the vignette and the overlay, and reordering them changes the
     * output.
     */
    public static Filter getOldManFilter(Context context) {
        Filter myFilter = new Filter();
        myFilter.addSubFilter(new BrightnessSubfilter(30));
        myFilter.addSubFilter(new SaturationSubfilter(0.8f));
        myFilter.addSubFilter(new ContrastSubfilter(1.3f));
        // The second argument is the vignette alpha: 100 here, while Haan, April and rise use 150,
        // 70 and 60.
        myFilter.addSubFilter(new VignetteSubfilter(context, 100));
        // A colour overlay at depth 100 with red 0.2, green 0.2 and blue 0.1.
        myFilter.addSubFilter(new ColorOverlaySubfilter(100, .2f, .2f, .1f));
        return myFilter;
    }

    public static Filter getAmazonFilter() {
        // Each knot maps an input level to an output level on the 0 to 255 scale, and the knots
        // are joined into a curve. The end knots keep black and white fixed. Here input 36 comes
        // out as 99 and input 86 as 151, which lifts dark and middle tones.
        Point[] amazonPoint = {new Point(0, 0),
                new Point(11, 40),
                new Point(36, 99),
                new Point(86, 151),
                new Point(167, 209),
                new Point(255, 255),};

        Filter amazonFilter = new Filter();
        amazonFilter.addSubFilter(new ContrastSubfilter(1.2f));
        // ToneCurveSubfilter takes rgb, red, green and blue knots in that order, and a null array
        // leaves that curve straight, so only blue is bent here.
        amazonFilter.addSubFilter(new ToneCurveSubfilter(null, null, null, amazonPoint));

        return amazonFilter;
    }

    public static Filter getAdeleFilter() {

        Filter adele = new Filter();
        adele.addSubFilter(new SaturationSubfilter(-100f));
        return adele;
    }

    public static Filter getCruzFilter() {
        Filter cruz = new Filter();
        cruz.addSubFilter(new SaturationSubfilter(-100f));
        cruz.addSubFilter(new ContrastSubfilter(1.3f));
        cruz.addSubFilter(new BrightnessSubfilter(20));
        return cruz;
    }

    public static Filter getHaanFilter(Context context) {
        Point[] haanPoint = {new Point(0, 0),
                new Point(113, 142),
                new Point(255, 255),};
        Filter haan = new Filter();
        haan.addSubFilter(new ContrastSubfilter(1.3f));
        haan.addSubFilter(new BrightnessSubfilter(30));
        haan.addSubFilter(new VignetteSubfilter(context, 150));
        // The third slot is green, so only green changes, raising input 113 to 142.
        haan.addSubFilter(new ToneCurveSubfilter(null, null, haanPoint, null));
        return haan;
    }

    public static Filter getAprilFilter(Context context) {
        Point[] april_1 = {new Point(0, 0),
                new Point(39, 70),
                new Point(150, 200),
                new Point(255, 255),};

        Point[] april_2 = {new Point(0, 0),
                new Point(45, 64),
                new Point(170, 190),
                new Point(255, 255),};

        Filter april = new Filter();
        april.addSubFilter(new ContrastSubfilter(1.5f));
        april.addSubFilter(new BrightnessSubfilter(5));
        april.addSubFilter(new VignetteSubfilter(context, 70));
        // april_2 goes to red and april_1 to blue. Red maps 45 to 64, and blue maps 39 to 70.
        april.addSubFilter(new ToneCurveSubfilter(null, april_2, null, april_1));
        return april;
    }

    public static Filter getClarendon() {
        Point[] rgbKnots1;
        rgbKnots1 = new Point[4];
        rgbKnots1[0] = new Point(0, 0);
        rgbKnots1[1] = new Point(78, 73);
        rgbKnots1[2] = new Point(142, 160);
        rgbKnots1[3] = new Point(255, 255);

        Point[] blueKnots1;
        blueKnots1 = new Point[3];
        blueKnots1[0] = new Point(0, 0);
        blueKnots1[1] = new Point(58, 84);
        blueKnots1[2] = new Point(255, 255);


        Filter claredon = new Filter();
        claredon.addSubFilter(new BrightnessSubfilter(7));
        claredon.addSubFilter(new ContrastSubfilter(1.1f));
        // rgbKnots1 bends all channels, darkening 78 to 73 and brightening 142 to 160. blueKnots1
        // then raises blue from 58 to 84.
        claredon.addSubFilter(new ToneCurveSubfilter(rgbKnots1, null, null, blueKnots1));
        return claredon;
    }

    public static Filter getBlueMessFilter() {
        Point[] outerMostPoint;
        outerMostPoint = new Point[8];
        outerMostPoint[0] = new Point(0, 0);
        outerMostPoint[1] = new Point(86, 34);
        outerMostPoint[2] = new Point(117, 41);
        outerMostPoint[3] = new Point(146, 80);
        outerMostPoint[4] = new Point(170, 151);
        outerMostPoint[5] = new Point(200, 214);
        outerMostPoint[6] = new Point(225, 242);
        outerMostPoint[7] = new Point(255, 255);

        Filter bluesMess = new Filter();

        // Eight red knots pull lower levels down, 86 to 34, and push upper levels up, 200 to 214.
        // The curve runs first here, before brightness and contrast.
        bluesMess.addSubFilter(new ToneCurveSubfilter(null, outerMostPoint, null, null));
        bluesMess.addSubFilter(new BrightnessSubfilter(30));
        bluesMess.addSubFilter(new ContrastSubfilter(1));
        return bluesMess;
    }

    public static Filter getMetropolis() {
        Filter metropolis = new Filter();
        metropolis.addSubFilter(new SaturationSubfilter(-1f));
        metropolis.addSubFilter(new ContrastSubfilter(1.7f));
        // Brightness +70 is the largest offset in this file, shared with rise, and is applied
        // after contrast 1.7.
        metropolis.addSubFilter(new BrightnessSubfilter(70));
        return metropolis;
    }


    public static Filter getRiseFilter(Context context) {
        Point[] riseKnots;
        riseKnots = new Point[4];
        riseKnots[0] = new Point(0, 0);
        riseKnots[1] = new Point(45, 64);
        riseKnots[2] = new Point(150, 190);
        riseKnots[3] = new Point(255, 255);

        Filter rise = new Filter();
        rise.addSubFilter(new ContrastSubfilter(1.2f));
        rise.addSubFilter(new BrightnessSubfilter(70));
        rise.addSubFilter(new VignetteSubfilter(context, 60));
        // Bends red only, 45 to 64 and 150 to 190, after the lightest vignette in the file, alpha
        // 60.
        rise.addSubFilter(new ToneCurveSubfilter(null, riseKnots, null, null));
        return rise;
    }

    public static Filter getLipPink() {
        Point[] pinkKnots;
        pinkKnots = new Point[6];
        pinkKnots[0] = new Point(0, 0);
        pinkKnots[1] = new Point(30, 10);
        pinkKnots[2] = new Point(98, 139);
        pinkKnots[3] = new Point(144, 179);
        pinkKnots[4] = new Point(195, 225);
        pinkKnots[5] = new Point(255, 255);

        Filter pink = new Filter();
        // Uses the master rgb curve only: 30 falls to 10 while 98 rises to 139.
        pink.addSubFilter(new ToneCurveSubfilter(pinkKnots, null, null, null));
        return pink;
    }


    /**
     * Has the same shape as getClarendon but with a higher third rgb knot, 177 to 182, and a
     * milder blue knot, 58 to 65. It uses contrast 1.3 and brightness 21.
     */
    public static Filter getTesting() {
        Point[] rgbKnots1;
        rgbKnots1 = new Point[4];
        rgbKnots1[0] = new Point(0, 0);
        rgbKnots1[1] = new Point(78, 73);
        rgbKnots1[2] = new Point(177, 182);
        rgbKnots1[3] = new Point(255, 255);


        Point[] blueKnots1;
        blueKnots1 = new Point[3];
        blueKnots1[0] = new Point(0, 0);
        blueKnots1[1] = new Point(58, 65);
        blueKnots1[2] = new Point(255, 255);


        Filter testing = new Filter();
        testing.addSubFilter(new ContrastSubfilter(1.3f));
        testing.addSubFilter(new BrightnessSubfilter(21));
        testing.addSubFilter(new ToneCurveSubfilter(rgbKnots1, null, null, blueKnots1));
        return testing;
    }


    /**
     * Holds 18 names, one per entry of getArrayListOfFilter, so adding a filter there needs a name
     * at the same index here.
     */
    public static ArrayList<String> getFilterName() {
        ArrayList<String> filterName = new ArrayList<>();
        filterName.add("Original");
        filterName.add("Crush");
        filterName.add("Lime");
        filterName.add("Mars");
        filterName.add("Starlit");
        filterName.add("Chicken");
        filterName.add("Gotham");
        filterName.add("Amazon");
        filterName.add("Adele");
        filterName.add("cruz");
        filterName.add("Jerry");
        filterName.add("Tom");
        filterName.add("Claredon");
        filterName.add("strek");
        filterName.add("April");
        filterName.add("rise");
        filterName.add("lipPink");

        filterName.add("Testing");

        return filterName;
    }
}
