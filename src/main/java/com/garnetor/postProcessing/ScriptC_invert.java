package com.garnetor.postProcessing;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

/**
 * The invert kernel, in Java: each RGBA pixel's colour channels become 255 less their value; alpha
 * stays.
 */
public class ScriptC_invert {
    public ScriptC_invert(RenderScript rs) {
    }

    public void forEach_invert(Allocation in, Allocation out) {
        byte[] pixels = new byte[in.getBytesSize()];
        in.copyTo(pixels);
        for (int i = 0; i < pixels.length; i++) {
            if (i % 4 != 3) pixels[i] = (byte) (255 - (pixels[i] & 0xFF));
        }
        out.copyFrom(pixels);
    }

    public void destroy() {
    }
}
