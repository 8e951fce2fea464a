// Stand-in for the video library's Resolution, used by ResampleTask and ActivityCreateReport:
// an output frame size.
package com.cytario.tellus.commonvideolibrary;

public class Resolution {
    public static final Resolution RESOLUTION_1080P = new Resolution(1920, 1080);

    private final int width;
    private final int height;

    private Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The same size turned a quarter: width and height swapped. */
    public Resolution rotate() {
        return new Resolution(height, width);
    }
}
