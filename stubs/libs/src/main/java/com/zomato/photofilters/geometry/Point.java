// Stand-in for com.zomato.photofilters.geometry.Point (photofilters library): a curve knot, input level x -> output level y (0-255).
package com.zomato.photofilters.geometry;

public class Point {
    public float x;
    public float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
