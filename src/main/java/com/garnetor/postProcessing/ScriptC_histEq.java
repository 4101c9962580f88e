/*
 * Equalises luminance histograms over three passes that share the histogram and remap arrays, so
 * they run in order: set_size first, then forEach_root, then invoke_createRemapArray, then
 * forEach_remaptoRGB on root's YUV output. Root writes YUV and counts Y, the middle step turns the
 * counts into a table, and the last step rebuilds RGBA.
 */
package com.garnetor.postProcessing;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

/**
 * Histogram equalisation of the luminance, in Java, in three passes: root turns RGBA into YUV and
 * counts the Y histogram, createRemapArray makes the cumulative remap table, remaptoRGB remaps Y
 * and turns YUV back into RGBA.
 */
public class ScriptC_histEq {
    private int size;
    private final int[] histogram = new int[256];
    private final int[] remap = new int[256];

    public ScriptC_histEq(RenderScript rs) {
    }

    public void set_size(int size) {
        this.size = size;
    }

    public void forEach_root(Allocation in, Allocation out) {
        // Each pixel takes four bytes, so the allocation must hold size pixels; the fourth byte
        // (alpha) is copied through unchanged.
        byte[] px = new byte[size * 4];
        in.copyTo(px);
        for (int i = 0; i < px.length; i += 4) {
            int r = px[i] & 0xFF, g = px[i + 1] & 0xFF, b = px[i + 2] & 0xFF;
            // Full-range luma and 128-offset chroma: pure white (255,255,255) gives Y 255 and U, V
            // 128.
            int y = clamp(0.299 * r + 0.587 * g + 0.114 * b);
            px[i] = (byte) y;
            px[i + 1] = (byte) clamp(128 - 0.168736 * r - 0.331264 * g + 0.5 * b);
            px[i + 2] = (byte) clamp(128 + 0.5 * r - 0.418688 * g - 0.081312 * b);
            histogram[y]++;
        }
        out.copyFrom(px);
    }

    public void invoke_createRemapArray() {
        long sum = 0;
        for (int i = 0; i < 256; i++) {
            sum += histogram[i];
            // Cumulative count scaled to 0..255, in long so sum*255 cannot overflow: with size 100
            // and 50 pixels at or below level i, remap[i] is 50*255/100 = 127. Size 0 keeps the
            // identity.
            remap[i] = size == 0 ? i : (int) (sum * 255 / size);
        }
    }

    public void forEach_remaptoRGB(Allocation in, Allocation out) {
        byte[] px = new byte[size * 4];
        in.copyTo(px);
        for (int i = 0; i < px.length; i += 4) {
            int y = remap[px[i] & 0xFF];
            int u = (px[i + 1] & 0xFF) - 128, v = (px[i + 2] & 0xFF) - 128;
            // Inverse of root's transform; red takes only V, blue only U.
            px[i] = (byte) clamp(y + 1.402 * v);
            px[i + 1] = (byte) clamp(y - 0.344136 * u - 0.714136 * v);
            px[i + 2] = (byte) clamp(y + 1.772 * u);
        }
        out.copyFrom(px);
    }

    private static int clamp(double value) {
        // Rounds, then clamps so the byte cast cannot wrap: 260.4 gives 255 and -3 gives 0.
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }

    public void destroy() {
    }
}
