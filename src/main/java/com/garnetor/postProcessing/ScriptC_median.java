/*
 * Smooths an RGBA image with a 3x3 median, blended by strength. set_strength, set_input, set_width
 * and set_height must all come before forEach_median3, which reads pixels from the set input
 * rather than its in argument and writes to out. All four channels, alpha included, are filtered.
 */
package com.garnetor.postProcessing;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

import java.util.Arrays;

/**
 * The median kernel, in Java: each RGBA pixel becomes its 3x3 median per channel, blended with the
 * pixel by strength (0 keeps the pixel, 1 takes the median).
 */
public class ScriptC_median {
    private float strength;
    private Allocation input;
    private int width;
    private int height;

    public ScriptC_median(RenderScript rs) {
    }

    public void set_strength(float strength) {
        this.strength = strength;
    }

    public void set_input(Allocation input) {
        this.input = input;
    }

    public void set_width(int width) {
        this.width = width;
    }

    public void set_height(int height) {
        this.height = height;
    }

    public void forEach_median3(Allocation in, Allocation out) {
        // Sized from width and height, so the input must hold that many RGBA pixels.
        byte[] src = new byte[width * height * 4];
        input.copyTo(src);
        byte[] dst = new byte[src.length];
        int[] window = new int[9];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = (y * width + x) * 4;
                for (int c = 0; c < 4; c++) {
                    int n = 0;
                    // Neighbours past the border repeat the edge pixel.
                    for (int dy = -1; dy <= 1; dy++) {
                        for (int dx = -1; dx <= 1; dx++) {
                            // Clamped coordinates: at x 0, dx -1 gives nx 0, the edge pixel again.
                            int nx = Math.min(width - 1, Math.max(0, x + dx));
                            int ny = Math.min(height - 1, Math.max(0, y + dy));
                            window[n++] = src[(ny * width + nx) * 4 + c] & 0xFF;
                        }
                    }
                    // After sorting the nine values, index 4 is the median.
                    Arrays.sort(window);
                    int value = src[i + c] & 0xFF;
                    // Value 100, median 140 and strength 0.5 give 100 + 40*0.5 = 120.
                    dst[i + c] = (byte) Math.round(value + (window[4] - value) * strength);
                }
            }
        }
        out.copyFrom(dst);
    }

    public void destroy() {
    }
}
