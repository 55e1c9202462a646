// Stand-in for the photofilters library's ToneCurveSubfilter: maps channel levels through smooth curves drawn through the
// given knots: the rgb curve on all three channels first, then the red, green and blue curves; a null array leaves that
// curve as identity.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.SubFilter;

import java.util.Arrays;
import java.util.Comparator;

public class ToneCurveSubfilter implements SubFilter {
    private final int[] rgbCurve;
    private final int[] redCurve;
    private final int[] greenCurve;
    private final int[] blueCurve;

    public ToneCurveSubfilter(Point[] rgbKnots, Point[] redKnots, Point[] greenKnots, Point[] blueKnots) {
        rgbCurve = curve(rgbKnots);
        redCurve = curve(redKnots);
        greenCurve = curve(greenKnots);
        blueCurve = curve(blueKnots);
    }

    @Override
    public void process(int[] pixels, int width, int height) {
        int[] red = new int[256], green = new int[256], blue = new int[256];
        for (int v = 0; v < 256; v++) {
            int base = rgbCurve[v];
            red[v] = redCurve[base];
            green[v] = greenCurve[base];
            blue[v] = blueCurve[base];
        }
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xff000000) | (red[(p >> 16) & 0xff] << 16)
                    | (green[(p >> 8) & 0xff] << 8) | blue[p & 0xff];
        }
    }

    /** A 256-entry lookup table from a natural cubic spline through the knots (identity when null or too few). */
    private static int[] curve(Point[] knots) {
        int[] table = new int[256];
        for (int v = 0; v < 256; v++) table[v] = v;
        if (knots == null || knots.length < 2) return table;
        Point[] sorted = knots.clone();
        Arrays.sort(sorted, new Comparator<Point>() {
            @Override
            public int compare(Point a, Point b) {
                return Float.compare(a.x, b.x);
            }
        });
        int n = sorted.length;
        double[] x = new double[n], y = new double[n];
        for (int i = 0; i < n; i++) {
            x[i] = sorted[i].x;
            y[i] = sorted[i].y;
        }
        // Second derivatives of the natural spline (tridiagonal solve).
        double[] m = new double[n];
        double[] u = new double[n];
        for (int i = 1; i < n - 1; i++) {
            double h0 = x[i] - x[i - 1], h1 = x[i + 1] - x[i];
            if (h0 <= 0 || h1 <= 0) continue;
            double sig = h0 / (x[i + 1] - x[i - 1]);
            double p = sig * m[i - 1] + 2.0;
            m[i] = (sig - 1.0) / p;
            double d = (y[i + 1] - y[i]) / h1 - (y[i] - y[i - 1]) / h0;
            u[i] = (6.0 * d / (x[i + 1] - x[i - 1]) - sig * u[i - 1]) / p;
        }
        m[n - 1] = 0;
        for (int k = n - 2; k >= 0; k--) {
            m[k] = m[k] * m[k + 1] + u[k];
        }
        for (int v = 0; v < 256; v++) {
            double out;
            if (v <= x[0]) {
                out = y[0];
            } else if (v >= x[n - 1]) {
                out = y[n - 1];
            } else {
                int k = 0;
                while (k < n - 2 && v > x[k + 1]) k++;
                double h = x[k + 1] - x[k];
                if (h <= 0) {
                    out = y[k + 1];
                } else {
                    double a = (x[k + 1] - v) / h, b = (v - x[k]) / h;
                    out = a * y[k] + b * y[k + 1]
                            + ((a * a * a - a) * m[k] + (b * b * b - b) * m[k + 1]) * h * h / 6.0;
                }
            }
            table[v] = Channels.clamp((float) out);
        }
        return table;
    }
}
