// Stand-in for the photofilters library's sub-filter type: one pixel operation of a Filter.
package com.zomato.photofilters.imageprocessors;

public interface SubFilter {
    /** Changes the ARGB pixels (row-major, width x height) in place. */
    void process(int[] pixels, int width, int height);
}
