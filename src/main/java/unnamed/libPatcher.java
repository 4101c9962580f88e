/*
 * Patches tuning data inside a private copy of a native library and then loads that copy.
 * moveLibToDir copies a library into the app's files directory as libName. The set... methods,
 * loadCustomGamma and loadCustomGamma2 then overwrite bytes at fixed offsets through writeBytes.
 * Their values come from menu preferences, spline curves or a text file on external storage.
 * Gamma, tone and black-point values are stored as little-endian doubles built by doubleToHex.
 * loadCustomLib checks that the copy still has the original's size and loads it with System.load.
 * Every write needs the copy to exist already, because writeBytes refuses a missing or read-only
 * file.
 */
package unnamed;

import android.app.AppGlobals;
import android.app.Application;
import android.content.Context;
import android.graphics.PointF;
import android.os.Environment;
import android.widget.Toast;

import com.FixBSG;
import com.Me;
import com.SDE.GetMenuValues;
import com.google.android.apps.camera.legacy.app.app.CameraApp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class libPatcher {
    /**
     * Used both as the BufferedInputStream size and as the chunk size of the copy loop in
     * streamToFile.
     */
    private static final int FILE_WRITE_BUFFER_SIZE = 32256;
    private static Context appContext;
    private static final int _Aberration;
    private static final int _Chroma;
    private static final int _Dehaze;
    private static final int _Denoise1;
    private static final int _HDRH1;
    private static final int _HDRK1;
    private static final int _HDRK2;
    private static final int _HDRK3;
    private static final int _HDRK4;
    private static final int _HDRK5;
    private static final int _HDRK6;
    private static final int _HDRK7;
    private static final int _HDRRANGE;
    private static final int _ISO;
    private static final int _LDRL1;
    private static final int _LDRL2;
    private static final int _NR;
    private static final int _Value1;
    private static final int _Value2;
    private static final int _Value3;
    private static final int _LDRK2;
    private static final int _LDRK3;
    private static final int _Luma;
    private static final int _Denoise2;
    private static final int _RadiusTemporal;
    private static final int _RowNoise;
    private static final int _SharpCurve1;
    private static final int _SharpCurve2;
    private static final int _SharpRatio;
    private static final int _SharpT1;
    private static final int _SharpT2;
    private static final int _SharpTuningS1;
    private static final int _SharpTuningS2;
    private static final int _Sharpness;

    /**
     * Folder under the external storage root that holds gamma files and the Gamma.log and
     * ToneCurve.log outputs. loadCustomGamma, loadCustomGamma2 and writeToFile all resolve paths
     * against it.
     */
    public static String dirName;

    // offsets of the patched values inside the library
    static {
        _Aberration = 1791472;
        _Chroma = 1791392;
        _Dehaze = 12019724;
        _Denoise1 = 6857864;
        _Denoise2 = 6857952;
        _HDRK1 = 14514172;
        _HDRK2 = 14515780;
        _HDRK3 = 14515784;
        _HDRK4 = 14515788;
        _HDRK5 = 14515792;
        _HDRK6 = 14515800;
        _HDRK7 = 14515804;
        _HDRH1 = 10945612;
        _HDRRANGE = 12416580;
        _ISO = 14499212;
        _LDRL1 = 10941216;
        _LDRL2 = 10978120;
        _LDRK2 = 14514664;
        _LDRK3 = 14515824;
        _Luma = 1791312;
        _NR = 1665828;
        _RowNoise = 12416040;
        _SharpT1 = 14515164;
        _RadiusTemporal = 6980344;
        _SharpT2 = 14515640;
        _SharpTuningS1 = 14515620;
        _SharpTuningS2 = 14514180;
        _SharpCurve1 = 10931484;
        _SharpCurve2 = 10931496;
        _Sharpness = 1791224;
        _SharpRatio = 14514176;
        _Value1 = 12033824;
        _Value2 = 12124896;
        _Value3 = 12138996;
        dirName = "/GCam/Lib/";
    }

    /**
     * Upper-case digits, so bytesToHex output uses the same case as the "%X" output that
     * doubleToHex reverses.
     */
    private final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
    private String gammaName = "gamma.txt";
    private String toneName = "tone.txt";
    /**
     * Name of the patched copy inside getFilesDir(). readBytes, writeBytes and loadCustomLib all
     * look for this file, and moveLibToDir writes the same name.
     */
    private String libName = "libpatched_jni.so";
    /**
     * Only read, never assigned, so the diagnostic toasts in readBytes and getCurveToneArr stay
     * off.
     */
    private boolean showToast = false;
    /**
     * The black point slot is one 8-byte double that sits 8 bytes after _ToneFull and 8 bytes
     * before _Tone.
     */
    private long _Black = 14511864L;
    private long _Gamma = 17810592L;
    private long _Tone = 14511872L;
    /**
     * The 112-byte full tone curve that starts here ends exactly where the 96-byte _Tone block
     * ends: 14511856 + 112 = 14511872 + 96. Writing it therefore overwrites the black point and
     * tone mapping slots as well.
     */
    private long _ToneFull = 14511856L;
    private long _GammaV = 14520176L;

    /**
     * Each byte becomes two hex digits, high nibble first. For example 0xAB gives k = 171, 171 >>>
     * 4 = 10 gives 'A', and 171 & 0xF = 11 gives 'B'. The output keeps file order, with no byte
     * reversal.
     */
    private String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[2 * bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            int k = 0xFF & bytes[i];
            hexChars[(i * 2)] = this.HEX_ARRAY[k >>> 4];
            hexChars[(1 + i * 2)] = this.HEX_ARRAY[k & 0xF];
        }
        return new String(hexChars);
    }

    // little-endian hex of the double's bits
    private String doubleToHex(double value) {
        // Zero is special-cased because "%X" of 0L gives the single digit "0", not 16 digits.
        if (value == 0.0D) {
            return "0000000000000000";
        }
        // For 1.0 the bits are 0x3FF0000000000000. That formats as "3FF0000000000000", which
        // reverseHex turns into "000000000000F03F", the byte order written to the file.
        long l = Double.doubleToLongBits(value);
        return reverseHex(String.format("%X", l));
    }

    /**
     * Builds 256 additive offsets for the gamma curve from a three-point spline. The points sit at
     * x = 0 with the black level, then at x = 33 and x = 100 with 0. Results are divided by 100.
     * It returns all zeros when either menu value is 0 or the spline throws.
     */
    private double[] getCurveGammaArr() {
        double[] curve = new double[256];
        Arrays.fill(curve, 0.0D);
        int i;

        // The gamma factor is read only to decide whether a curve is wanted. Its value does not
        // shape the offsets.
        float gf = Me.getFloatValue_Menu(FixBSG.SetLensValue2("gamma_factor_key"), 10.0F);

        if (gf == 0.0F) return curve;
        // black level of the curve
        float gb = Me.getFloatValue_Menu(FixBSG.SetLensValue2("lib_curve_black_key"));
        if (gb == 0.0F) return curve;

        List<PointF> curvePoints = new ArrayList<>();
        try {
            // The third argument 255 is passed to every point and to convertToDoubleList. The
            // resulting list is indexed as one value per input level from 0 to 255.
            curvePoints.add(CatmullRomSpline.P2D(0.0F, gb, 255.0F));
            if (gb != 0.0F) curvePoints.add(CatmullRomSpline.P2D(33.0F, 0.0F, 255.0F));
            curvePoints.add(CatmullRomSpline.P2D(100.0F, 0.0F, 255.0F));

            try {
                List<Double> tmp_curve = CatmullRomSpline.convertToDoubleList(
                        CatmullRomSpline.create(curvePoints, 10, 0.5F).getInterpolatedPoints(), 255.0F);

                // pad the curve with zeros
                while (tmp_curve.size() < 256) tmp_curve.add(0.0D);

                // Values are scaled down by 100, so a spline value of 20 at some level adds 0.2 to
                // that level's gamma output in getCurveGamma_string.
                for (i = 0; i < 256; ++i) {
                    tmp_curve.set(i, tmp_curve.get(i) / 100.0D);
                }
                return CatmullRomSpline.convertToDoubleArray(tmp_curve);
            } catch (Exception e) {
                // On a spline failure the curve stays all zeros, so getCurveGamma_string falls
                // back to a plain power curve.
                Arrays.fill(curve, 0.0D);
            }
        } finally {
            String str_curvePoints = "";
            for (i = 0; i < curvePoints.size(); ++i) {
                PointF point = curvePoints.get(i);
                str_curvePoints = str_curvePoints + Float.toString(point.x) + "\t" + Float.toString(point.y) + "\n";
            }
        }
        return curve;
    }

    /**
     * Builds the 4096-character hex gamma table: 256 doubles of 16 hex digits each, 2048 bytes at
     * _Gamma. Each level i maps to (i/255)^(1/g) plus the spline offset. It returns "" when
     * noCurve is set or the exponent is 0.
     */
    private String getCurveGamma_string(boolean noCurve) {
        if (noCurve) return "";

        double gammaInverse;
        double gamma = getGammaFactor_exp(noCurve);
        if (gamma == 0.0D) return "";

        double[] cgArr = getCurveGammaArr();
        // Dividing i^(1/g) by 255^(1/g) equals (i/255)^(1/g), so level 255 maps to 1.0. With g = 2
        // and i = 64 this is 8 / 15.97, about 0.50.
        gammaInverse = 1.0D / gamma;
        double gammaPow = Math.pow(255.0D, gammaInverse);
        double gMax = 0.0D;
        String hex = "";
        String hexC = "";
        for (int RGBV = 0; RGBV < 256 ; ++RGBV) {
            // i^(1/g) / 255^(1/g) + curve offset, clamped to 0..1 and kept non-decreasing
            double clGammaLum = Math.max( 0.0D, Math.pow(RGBV, gammaInverse) / gammaPow + cgArr[RGBV]);
            // Keeping a running maximum makes the table non-decreasing even if a negative spline
            // offset dips, and the min caps each entry at 1.0.
            gMax = Math.max( gMax, Math.min( 1.0D, clGammaLum));
            hexC = hexC +  Double.toString(gMax) + "\n";
            hex = hex + doubleToHex(gMax);
        }
        // The plain decimal table is written to Gamma.log through writeToFile before the length
        // check, so it is logged even when the hex is rejected.
        writeToFile("Gamma.log", hexC);
        // A result is accepted only when all 256 entries produced exactly 16 digits.
        if (hex.length() != 4096) return "";
        return hex;
    }

    /**
     * Builds the tone curve as up to 15 values, each in 0..1, from five menu values. A value of
     * -100 for shadows, midtones or highlights omits or flattens that point. An array filled with
     * -1 means no curve, and -3 means the spline failed. Callers test the first element.
     */
    private double[] getCurveToneArr() {
        float shadowRange = Me.getFloatValue_Menu(FixBSG.SetLensValue2("lib_curve_shadow_range_key"));
        float gOffset = Me.getFloatValue_Menu(FixBSG.SetLensValue2("lib_curve_offset_key"));
        float gShadows = Me.getFloatValue_Menu(FixBSG.SetLensValue2("lib_curve_shadows_key"));
        float gMidtones = Me.getFloatValue_Menu(FixBSG.SetLensValue2("lib_curve_midtones_key"));
        float gHighlights = Me.getFloatValue_Menu(FixBSG.SetLensValue2("lib_curve_highlights_key"));

        // tonePrev default values -1 means it wouldn't be used.
        double[] tonePrev = new double[15];

        Arrays.fill(tonePrev, -1.0D); // domain is 0.0 - 1.0, so -1.0 should be invalid values.

        // Every band is either 0 or -100 and the offset is 0, so the curve would be the identity.
        // The -1 array tells getCurveTone_string to skip it.
        if (((gShadows == 0.0F || gShadows == -100.0F) && (gHighlights == 0.0F || gHighlights == -100.0F)) && (gOffset == 0.0F && (gMidtones == 0.0F || gMidtones == -100.0F))) {
            return tonePrev;
        }
        List<PointF> tonePoints = new ArrayList<>();
        try {
            // Points go at x = 0, half the shadow range, the shadow range, the middle of the
            // highlight range and x = 100. Both ends carry only the offset. For shadowRange 40 the
            // inner points are at 20, 40 and 70.
            tonePoints.add(CatmullRomSpline.P2D(0.0F, gOffset, 14.0F));

            if (shadowRange > 0.0F && gShadows != -100.0F) {
                tonePoints.add(CatmullRomSpline.P2D(shadowRange / 2.0F, gShadows + gOffset, 14.0F));
            }
            if (shadowRange > 0.0F && shadowRange < 100.0F) {
                if (gMidtones != -100.0F) {
                    tonePoints.add(CatmullRomSpline.P2D(shadowRange, gMidtones + gOffset, 14.0F));
                } else {
                    tonePoints.add(CatmullRomSpline.P2D(shadowRange, gOffset, 14.0F));
                }
            }
            if (shadowRange < 100.0F && gHighlights != -100.0F) {
                tonePoints.add(CatmullRomSpline.P2D(shadowRange + ((100.0F - shadowRange) / 2.0F), gHighlights + gOffset, 14.0F));
            }
            tonePoints.add(CatmullRomSpline.P2D(100.0F, gOffset, 14.0F));

            int toneLine = tonePoints.size();

            // Only the two end points remain, for example when shadowRange >= 100 or when
            // shadowRange is 0 and highlights are -100.
            if (toneLine < 3) {
                // too few points for a spline: linear curve shifted by the offset
                List<Double> tPrev = new ArrayList<>();
                for (int i2 = 0; i2 < 15; i2++) {
                    // An identity ramp i/14 shifted by offset/500 and clamped. With gOffset 25 and
                    // i = 7 the entry is 0.5 + 0.05 = 0.55.
                    tPrev.add(Math.max(0.0d, Math.min(1.0d, i2 / 14.0D + (gOffset / 500.0d))));
                }
                // The first entry is forced to 0, and index 14 is dropped so that 14 values
                // remain, matching the 14 doubles that getCurveTone_string encodes.
                tPrev.set(0, 0.0d);
                tPrev.remove(14);
                tonePrev = CatmullRomSpline.convertToDoubleArray(tPrev);
                return tonePrev;
            }
            try {
                // The spline is sampled with x scaled to 14 steps, so entry i lines up with the
                // identity ramp position i/14.
                List<Double> tPrev = CatmullRomSpline.convertToDoubleList(
                        CatmullRomSpline.create(tonePoints, 10, 0.5F).getInterpolatedPoints(),
                        14.0F);
                while (tPrev.size() < 15) {
                    tPrev.add(0.0D);
                }

                for (int i = 0; i < 15; i++) {
                    // Each spline value is a deviation added to the ramp. A spline value of 50 at
                    // i = 7 gives 0.5 + 50/500 = 0.6, clamped to 0..1.
                    tPrev.set(i, Math.max(0.0d, Math.min(1.0d, i / 14.0D + (tPrev.get(i) / 500.0D))));
                }
                tPrev.set(0, 0.0d);
                tPrev.remove(14);

                tonePrev = CatmullRomSpline.convertToDoubleArray(tPrev);
                return tonePrev;
            } catch (Exception e) {
                // The -3 fill makes the first element negative, so getCurveTone_string rejects the
                // curve.
                Arrays.fill(tonePrev, -3.0D);
            }
        } finally {
            // Runs on every exit. tonePrev is assigned before each return inside the try, so
            // ToneCurve.log records the values actually returned.
            String toneGraph = "";
            for (int i = 0; i < tonePoints.size(); ++i) {
                PointF point = tonePoints.get(i);
                toneGraph = toneGraph +  Float.toString(point.x) + "\t" +  Float.toString(point.y) + "\n";
            }
            if (this.showToast) {
                Toast.makeText(CameraApp.getAppContext(), toneGraph, Toast.LENGTH_LONG).show();
            }
            String hexC = "";
            for (int i = 0; i < tonePrev.length; i++) {
                hexC = hexC +  Double.toString(tonePrev[i]) + "\n";
            }
            writeToFile("ToneCurve.log", hexC);
        }

        return tonePrev;
    }

    /**
     * Encodes the first 14 tone values as 224 hex characters for the 112-byte _ToneFull block. It
     * returns "" when noCurve is set or the first value carries a negative marker.
     */
    private String getCurveTone_string(boolean noCurve) {
        if (noCurve) return "";

        double[] cArr = getCurveToneArr();
        String hex = "";

        // The first element is negative only for the -1 (no curve) or -3 (spline failed) markers,
        // because real curves are clamped to 0..1 and start at 0.
        if (cArr[0] < 0.0D) return "";

        for (int i = 0; i < 14; ++i) {
            hex = hex + doubleToHex(cArr[i]);
        }
        // This rejects any entry that did not encode to 16 digits, keeping the exact length that
        // writeBytes will check.
        if (hex.length() != 224) return "";
        return hex;

    }

    /**
     * Builds the 256-entry power curve from the per-camera gamma preference
     * "on;offset;exponent;percent". The offset fades linearly to zero across the first percent of
     * the input range. It returns "" when the preference is disabled or an essential field is
     * invalid.
     */
    private String getGamma(boolean disableCurve) {
        if (disableCurve) return "";

        // Camera selection 0 reads the main preference, 1 reads the first auxiliary one, and any
        // other value reads the second auxiliary one. loadCustomGamma and loadCustomGamma2 use the
        // same selection.
        int cam_Menu = FixBSG.MenuValue("pref_select_backcam_key");
        String glv;
        if (cam_Menu != 0) {
            if (1 != cam_Menu) {
                glv = gammaAux2.getStringPreference("ext_gamma_key_aux2");
            } else {
                glv = gammaAux1.getStringPreference("ext_gamma_key_aux1");
            }
        } else {
            glv = gamma.getStringPreference("ext_gamma_key");
        }
        // The default string has the switch field at 0, so a missing preference yields "" just
        // below.
        if (glv == null) glv = "0;0;2.4;33";

        String[] lvArray = glv.split(";");
        int on = 0;
        try {
            on = Integer.parseInt(lvArray[0]);
        } catch (NumberFormatException e) {}

        if (on == 0) return ""; // We need enable for filling data.

        final double expt;
        try {
            expt = Double.parseDouble(lvArray[2]);
        } catch (NumberFormatException e) {
            return "";
        }
        if (expt <= 0.0) return ""; // Exponent must be > 0 for not filling darktones with zeros.

        final double offs_value;
        try {
            offs_value = Double.parseDouble(lvArray[1]);
        } catch (NumberFormatException e) {
            return "";
        }

        /** Offset -1 .. 0 .. 1 **/
        final double offs = Math.max(-1.0D, Math.min(1.0D, offs_value));

        double percent;
        try {
            percent = Double.parseDouble(lvArray[3]);
        } catch (NumberFormatException e) {
            percent = 100.0D; // default percent is 100
        }
        // Percent is clamped to 0..100 and defaults to 100 when its field is not a number.
        percent = Math.max(0.0d, Math.min(100.0d, percent));

        // end of the offset ramp on the 0..255 scale
        double coeff = (255.0D * percent) / 100;

        // With percent 0 the ramp has no length, so iGain stays 0 and avoids a division by zero.
        double iGain;
        if (coeff == 0) {
            iGain = 0.0d;
        } else {
            iGain = offs / coeff;
        }
        // For percent 33, coeff = 84.15 and middle = 84. With offset 0.2, iGain = 0.2 / 84.15,
        // about 0.00238 per level.
        final int middle = (int)coeff; //removing fractional part
        final double ostexp = 1.0 / expt;
        final double gpow = Math.pow(255.0D, ostexp);

        double max;
        String hex = "";

        for (int RGBV = 0; RGBV < 256; ++RGBV) {
            // offset fades linearly to zero at the end of the ramp
            if (RGBV <= middle) {
                // The added offset is iGain times the distance to middle. At level 0 with the
                // numbers above this is about 0.2. It shrinks linearly to iGain/2 at middle and is
                // 0 beyond it.
                max = iGain * (middle - RGBV);
                if (RGBV == middle) {
                    max = iGain / 2;
                }
            } else {
                max = 0.0D;
            }

            double RGBpd;
            RGBpd = Math.pow(RGBV, ostexp) / gpow;

            double RGBpcs = RGBpd + max;

            // Each entry is clamped to 0..1 before encoding, so a negative offset cannot push dark
            // levels below 0.
            hex = hex + doubleToHex(Math.min(1.0D, Math.max( 0.0D, RGBpcs)));
        }

        if (hex.length() != 4096) return "";
        return hex;
    }

    /**
     * Returns the gamma exponent. If gamma2_key is 0 and the per-camera preference is switched on
     * with a positive exponent, that exponent is used. Otherwise it is the gamma_factor_key menu
     * value divided by 10, so 22 gives 2.2 and 0 gives 0.
     */
    private double getGammaFactor_exp( boolean noCurve) {
        if (FixBSG.MenuValue("gamma2_key") == 0) {
            final int cam_Menu = FixBSG.MenuValue("pref_select_backcam_key");
            String glv;
            if (cam_Menu != 0) {
                if (1 != cam_Menu) {
                    glv = gammaAux2.getStringPreference("ext_gamma_key_aux2");
                } else {
                    glv = gammaAux1.getStringPreference("ext_gamma_key_aux1");
                }
            } else {
                glv = gamma.getStringPreference("ext_gamma_key");
            }
            // The default string has the switch at 0, so the result falls through to the menu
            // value.
            if (glv == null) glv = "0;0;2.4";

            String[] lvArray = glv.split(";");
            int on;
            try {
                on = Integer.parseInt(lvArray[0]);
            } catch (NumberFormatException e) {
                on = 0;
            }
            if (on != 0){
                double exponent;
                try {
                    exponent = Double.parseDouble(lvArray[2]);
                } catch (NumberFormatException e) {
                    return 0.0D;
                }
                if (exponent <= 0.0) return 0.0D; // Must be > 0 for no filling darktones by zeros.
                return exponent;
            }
        }
        // Integer division is avoided by the 10.0 literal, so 24 yields 2.4 rather than 2.
        return FixBSG.MenuValue(FixBSG.SetLensValue2("gamma_factor_key")) / 10.0;
    }

    /**
     * Builds a 256-entry power curve with a black lift taken from the preference's second field.
     * Each output is lift + (1 - lift) * (i/255)^(1/g), clamped to 0..1.
     */
    private String getGamma_(boolean noCurve) {
        if (noCurve) return "";

        int cam_Menu = FixBSG.MenuValue("pref_select_backcam_key");
        String glv;
        if (cam_Menu != 0) {
            if (1 != cam_Menu) {
                glv = gammaAux2.getStringPreference("ext_gamma_key_aux2");
            } else {
                glv = gammaAux1.getStringPreference("ext_gamma_key_aux1");
            }
        } else {
            glv = gamma.getStringPreference("ext_gamma_key");
        }
        if (glv == null) glv = "0;0;2.4";

        String[] lvArray = glv.split(";");
        int on = 0;
        try {
            on = Integer.parseInt(lvArray[0]);
        } catch (NumberFormatException e) {}

        if (on == 0) return ""; // We need enable for filling data.

        final double p1i;
        try {
            p1i = Double.parseDouble(lvArray[1]);
        } catch (NumberFormatException e) {
            return "";
        }
        double expt;
        try {
            expt = Double.parseDouble(lvArray[2]);
        } catch (NumberFormatException e) { return ""; }
        // black lift 0..1
        final double lift = Math.min(1.0D, Math.max(0.0D, p1i));
        if (expt <= 0.0) return ""; // Must be > 0 for no filling darktones by zeros.

        int i;
        String hex = "";

        double lambda;
        final double gammaInverse = 1.0D / expt;
        final double gPower = Math.pow(255.0D, gammaInverse); //255^(1/g)

        for (i = 0; i < 256; ++i) {
            // With lift 0.1 and g = 2, level 0 maps to 0.1, level 255 to 1.0, and level 64 to
            // about 0.1 + 0.9 * 0.50 = 0.55.
            lambda = Math.min( 1.0D, Math.max( 0.0D, Math.pow(i, gammaInverse) / gPower * ( 1.0D - lift) + lift) );

            hex = hex + doubleToHex(lambda);
        }
        if (hex.length() != 4096) return "";
        return hex;
    }

    /**
     * Turns pairs of hex digits into bytes in order, so "F03F" gives {0xF0, 0x3F}. The input must
     * have even length. writeBytes passes strings whose length it has already checked.
     */
    private byte[] hexStringToByteArray(String s) {
        byte[] data = new byte[(s.length() / 2)];
        for (int i = 0; i < s.length(); i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Reads 4 bytes at pos from the patched copy and returns them as 8 hex digits in file order.
     * Every failure returns "", and a toast appears only when showToast is set.
     */
    private String readBytes(long pos) {
        String retVal;
        Context appContext = CameraApp.getAppContext();

        File filesDir = appContext.getFilesDir();
        if (filesDir == null) {
            retVal = "";
            if (showToast) Toast.makeText(appContext, "appContext.getFilesDir() == null", Toast.LENGTH_LONG).show();
            return retVal;
        }

        // checking
        File patchedLib = new File(filesDir, libName);
        if (!patchedLib.exists()) {
            retVal = "";
            if (showToast) Toast.makeText(appContext, "not patchedLib.exists()", Toast.LENGTH_LONG).show();
            return retVal;
        }

        try {
            RandomAccessFile r = new RandomAccessFile(patchedLib, "r");
            byte[] data = new byte[4];

            try (r) {
                // Seek and read use a byte offset into the file, the same offsets that writeBytes
                // uses.
                r.seek(pos);
                r.read(data);
                r.close();
            } catch (IOException e) {

                retVal = "";
                if (showToast) Toast.makeText(appContext, "readBytes: IOException", Toast.LENGTH_LONG).show();
                return retVal;
            }

            retVal = bytesToHex(data);
            if (showToast) Toast.makeText(appContext, retVal, Toast.LENGTH_LONG).show();
            return retVal;

        } catch (FileNotFoundException e2) {
            if (showToast) Toast.makeText(appContext, "readBytes: FileNotFoundException", Toast.LENGTH_LONG).show();
            return "";
        }
    }

    // reverses the byte order of a hex string
    private String reverseHex(String hex) {
        // Swaps the order of digit pairs while keeping each pair intact. "3FF0" has mid = 2. Pair
        // "3F" moves to positions 2..3 and "F0" to positions 0..1, giving "F03F".
        int mid = hex.length() / 2;
        char[] reversed = new char[mid * 2];
        for (int i = 0; i < mid; i++) {
            int j = 2 * (mid - 1 - i);
            int k = i * 2;
            reversed[j] = hex.charAt(k);
            reversed[(1 + j)] = hex.charAt(k + 1);
        }
        return new String(reversed);
    }

    /**
     * Copies the whole stream into file, replacing any earlier content because append is false. It
     * returns true on success and propagates any IOException.
     */
    private boolean streamToFile(InputStream input, File file) throws IOException {
        int i = 0;
        byte[] buffer = new byte[FILE_WRITE_BUFFER_SIZE];
        // The try-with-resources closes both streams on exceptions too. The explicit close calls
        // inside only close them earlier on the normal path.
        try (input; FileOutputStream output = new FileOutputStream(file, false)) {
            while ((i = input.read(buffer)) > 0) {
                output.write(buffer, 0, i);
            }
            output.close();
            input.close();
        }
        return true;
    }

    /**
     * Overwrites LEN/2 bytes at byte offset pos in the patched copy with the bytes that HEX
     * encodes. It returns "OK" on success or a message naming the failure. Callers pass LEN as a
     * count of hex digits: 16 for one double, 192 for 12, 224 for 14, 4096 for 256.
     */
    private String writeBytes(long pos, String HEX, int LEN) {
        String retVal;

        // The length check comes first, so a malformed string never touches the file.
        if (HEX.length() != LEN) {
            retVal = HEX + "HEX has wrong length";
            return retVal;
        }

        Context appContext = CameraApp.getAppContext();
        File filesDir = appContext.getFilesDir();
        if (filesDir == null) {
            retVal = "writeBytes: appContext.getFilesDir() == null";
            return retVal;
        }

        // checking
        File patchedLib = new File(filesDir, libName);
        if (!patchedLib.exists()) {
            retVal = "writeBytes: not patchedLib.exists()";
            return retVal;
        }

        if (!patchedLib.canWrite()) {
            retVal = "writeBytes: readonly";
            return retVal;
        }

        byte[] data = hexStringToByteArray(HEX);
        try {
            // Mode "rws" writes each update synchronously through to storage, content and
            // metadata, before the call returns.
            RandomAccessFile r = new RandomAccessFile(patchedLib, "rws");
            try (r) {
                r.seek(pos);
                r.write(data);
                r.close();
            } catch (IOException e2) {
                retVal = "writeBytes: IOException: " + e2.toString();
                return retVal;
            }
            retVal = "OK";
            return retVal;
        } catch (FileNotFoundException e) {
            retVal = "writeBytes: FileNotFoundException: " + e.toString();
        }
        return retVal;
    }

    /**
     * Returns the application context of a package context created for this app with its code
     * included, starting from AppGlobals.getInitialApplication.
     */
    public Context getAppContext() {
        try {
            Application currentApplication = AppGlobals.getInitialApplication();
            Context createPackageContext = currentApplication.createPackageContext(currentApplication.getPackageName(), Context.CONTEXT_INCLUDE_CODE);
            return createPackageContext.getApplicationContext();
        } catch (Throwable th) {
            // rethrow is declared to return a RuntimeException. Writing "throw" here lets the
            // compiler see that the method ends, while the original throwable is what actually
            // propagates.
            throw rethrow(th);
        }
    }

    /**
     * Writes gamma data into the patched copy from one of two sources. With no file name, it
     * writes the exponent, the spline gamma curve and the spline tone curve from menu values.
     * Otherwise it reads a text file and writes whichever of exponent, black point, tone mapping
     * and gamma curve the file holds. Menu-derived values override the matching file values. It
     * returns false only when the file is missing or unreadable.
     */
    public boolean loadCustomGamma(String str, boolean noCurve) {
        Context appContext = CameraApp.getAppContext();
        String name = str;
        // A null str means the file name comes from the per-camera preference, chosen as in
        // getGamma.
        if (str == null) {
            int cam_Menu = FixBSG.MenuValue("pref_select_backcam_key");
            if (cam_Menu != 0) {
                if (1 != cam_Menu) {
                    name = gammaAux2.getStringPreference("file_gamma_key_aux2");
                } else {
                    name = gammaAux1.getStringPreference("file_gamma_key_aux1");
                }
            } else {
                name = gamma.getStringPreference("file_gamma_key");
            }
        }
        // An empty or missing name means no file. With noCurve set nothing is written at all.
        if (name == null || name.isEmpty()) {
            if (noCurve) return true;

            // writing exponent
            double gammaFactor = getGammaFactor_exp(noCurve);
            if (gammaFactor > 0) {
                // The reciprocal 1/g is stored, so g = 2.2 writes about 0.4545.
                String gamma_ = doubleToHex(1.0D / gammaFactor);
                writeBytes(_GammaV, gamma_, 16);
            }

            // writing gamma curve
            String gammaCurve = getCurveGamma_string(noCurve);
            if (gammaCurve != "") writeBytes(_Gamma, gammaCurve, 4096);

            //writing tone curve
            String tonecurve = getCurveTone_string(noCurve);
            // The 224-digit tone curve also covers the black point and tone mapping slots, as the
            // field offsets show.
            if (tonecurve != "") writeBytes(_ToneFull, tonecurve, 224);

            return true;
        }

        String strLog = name + "\n\n";
        // The preference holds the bare name. The ".txt" extension is added here, and the file is
        // looked up under dirName on external storage.
        String fileName = name + ".txt";

        try {
            ConfigNameClickListener.CrtFolder(dirName);
            File sdCard = Environment.getExternalStorageDirectory();
            File gammaFile = new File(sdCard, dirName + fileName);
            if (!gammaFile.exists()) {
                strLog = dirName + fileName + " not found";
                return false;
            }

            List<String> strLines;
            String[] lines;
            try {
                String absFileName = gammaFile.getAbsolutePath();
                byte[] encoded = Files.readAllBytes(Paths.get(absFileName));
                // Removes block comments and line comments before splitting into lines.
                String strData = new String(encoded).replaceAll("(?:/\\*(?:[^*]|(?:\\*+[^*/]))*\\*+/)|(?://.*)", "");
                strLines = new ArrayList<>(Arrays.asList(strData.split("[\\r\\n]+")));
                // Only lines that are exactly empty are dropped here. A line holding only spaces
                // would stay and be counted.
                strLines.removeAll(Arrays.asList("", null));
                // Stepping i back after a removal re-checks the line that moved into the current
                // index.
                for (int i = 0; i < strLines.size(); i++) {
                    if (strLines.get(i).trim().startsWith("//")) {
                        strLines.remove(i);
                        i--;
                    }
                }
                lines = strLines.toArray(new String[strLines.size()]);
            } catch (Exception e7) {
                strLog = strLog + "loadCustomGamma: " + e7.toString();
                return false;
            }

            // the file layout is told by the number of values:
            // gamma exponent (> 1), black point (1), tone mapping (12), gamma curve (256)
            int l = lines.length;
            // The exponent is detected by value. It is the only entry allowed above 1, since black
            // point, tone and curve values must lie in 0..1.
            boolean hasGamma = false;
            try {
                if (lines.length > 0 && Double.parseDouble(lines[0]) > 1.0D) {
                    hasGamma = true;
                    --l;
                }
            } catch (NumberFormatException e2) {
                // A first line that is not a number is treated as a title. It is dropped and not
                // counted.
                --l;
                strLines.remove(0);
            }

            boolean hasBlack;
            // After the exponent is removed, a count one above a valid layout means a black point
            // is present. For example 269 is the black point plus 12 tone values plus 256 curve
            // values.
            switch (l) {
                case 1:
                case 13:
                case 257:
                case 269:
                    hasBlack = true;
                    break;
                default:
                    hasBlack = false;
            }

            if (hasBlack) --l;
            boolean hasTone;
            // With 268 lines left, both the tone mapping and the curve are present. 12 means tone
            // only, and 256 means curve only.
            switch (l) {
                case 12:
                case 268:
                    hasTone = true;
                    break;
                default:
                    hasTone = false;
            }

            boolean hasCurve;
            switch (l) {
                case 256:
                case 268:
                    hasCurve = true;
                    break;
                default:
                    hasCurve = false;
                    break;
            }

            String gamma_ = "";
            String tValue = "";
            double gExp = getGammaFactor_exp(noCurve);
            // A positive exponent from the menu or preference wins. The file's exponent line is
            // still consumed so the next sections start at index 0.
            if (gExp > 0) {
                strLog = strLog + "Gamma " + String.valueOf(gExp) + " *\n";
                gamma_ = doubleToHex(1.0D / gExp);
                if (hasGamma) strLines.remove(0);
                hasGamma = false;
            }

            if (hasGamma) {
                // Sections are consumed from the front in the fixed order exponent, black point,
                // tone, curve, so each one reads strLines.get(0) onward.
                gamma_ = doubleToHex(1.0D / Double.parseDouble(strLines.get(0).trim()));
                strLog = strLog + "Gamma " + strLines.get(0).trim() + "\n";
                strLines.remove(0);
            }

            String toneCurve = getCurveTone_string(noCurve);
            // A menu tone curve replaces the file's black point and tone mapping because it is
            // written over their slots. Their lines are discarded to keep later sections aligned.
            if (toneCurve.length() == 224) {
                strLog = strLog + "Tone curve CUSTOM\n";
                // the custom tone curve replaces black point and tone mapping of the file
                if (hasBlack) strLines.remove(0);
                if (hasTone) {
                    for (int i = 0; i < 12; ++i) {
                        strLines.remove(0);
                    }
                }
                hasBlack = false;
                hasTone = false;
            }

            String blackPoint = "";
            // The black point line is removed whether it parses or not, so the tone lines that
            // follow stay at index 0.
            if (hasBlack) {
                try {
                    double tn = Double.parseDouble(strLines.get(0).trim());
                    strLines.remove(0);
                    if (tn >= 0.0d && tn <= 1.0d) {
                        blackPoint = doubleToHex(tn);
                        strLog = strLog + "Black point ok\n";
                    } else {
                        strLog = strLog + "Black point has wrong value\n";
                        blackPoint = "";
                    }
                } catch (NumberFormatException e5) {
                    strLines.remove(0);
                    strLog = strLog + "Black point has wrong value\n";
                }
            }

            if (hasTone) {
                int i = 0;
                // Stops at the first value that is not a number or is outside 0..1, and clears
                // tValue. One bad entry rejects the whole tone mapping.
                while (i < 12) {
                    String trim = strLines.get(i).trim();
                    try {
                        double tone_value = Double.parseDouble(trim);
                        if (!(tone_value < 0.0d) && !(tone_value > 1.0d)) {
                            tValue = tValue + doubleToHex(tone_value);
                            i++;
                            continue;
                        }
                        strLog = strLog + "Tone mapping has wrong value: " + trim + "\n";
                        tValue = "";
                    } catch (NumberFormatException e6) {
                        strLog = strLog + "Tone mapping has wrong value: " + trim + "\n";
                        tValue = "";
                    }
                    break;
                }
                // All 12 tone lines are removed even after an early stop, so the curve section
                // still starts at index 0.
                for (int i2 = 0; i2 < 12; i2++) {
                    strLines.remove(0);
                }
                // 12 doubles of 16 digits each make 192 characters, a valid tone mapping.
                if (tValue.length() == 192) {
                    strLog = strLog + "Tone mapping ok\n";
                } else {
                    strLog = strLog + "Tone mapping error\n";
                }
            }

            // prepare Gamma Hex String
            String gammaCurve = getCurveGamma_string(noCurve);
            // A spline gamma curve from getCurveGamma_string takes precedence over any curve in
            // the file.
            if (gammaCurve.length() == 4096) {
                strLog = strLog + "Gamma curve CUSTOM\n";
                hasCurve = false;
            } else {
                gammaCurve = "";
            }

            if (hasCurve) {
                int strLinesSize = strLines.size();
                // Exactly 256 lines must remain after the earlier sections were consumed.
                // Otherwise only the size is logged and no curve is written.
                if (strLinesSize == 256) {
                    for (int l2 = 0; l2 < 256; ++l2) {
                        String trim = strLines.get(l2).trim();
                        try {
                            double gcLineVal = Double.parseDouble(trim);
                            if (!(gcLineVal < 0.0D) && !(gcLineVal > 1.0D)) {
                                gammaCurve = gammaCurve + doubleToHex(gcLineVal);
                                continue;
                            }
                            strLog = strLog + "Gamma curve has wrong value: " + trim + "\n";
                        } catch (NumberFormatException e8) {
                            strLog = strLog + "Gamma curve has wrong value: " + trim + "\n";
                        }
                        gammaCurve = "";
                        break;
                    }
                    if (gammaCurve.length() == 4096) {
                        strLog = strLog + "Gamma curve ok\n";
                    } else {
                        strLog = strLog + "Gamma curve error\n";
                    }
                } else {
                    strLog = strLog + "Gamma curve has wrong size: " + strLinesSize + "\n";
                }
            }

            // Each value is written only when it has the full length, so a rejected section leaves
            // those bytes of the copy unchanged.
            if (!noCurve) {
                if (gamma_.length() == 16) {
                    writeBytes(_GammaV, gamma_, 16);
                }
                if (blackPoint.length() == 16) {
                    writeBytes(_Black, blackPoint, 16);
                }
                if (toneCurve.length() == 224) {
                    //writing tone curve
                    writeBytes(_ToneFull, toneCurve, 224);
                }
                if (tValue.length() == 192) {
                    //writing tone mapping
                    writeBytes(_Tone, tValue, 192);
                }
                if (gammaCurve.length() == 4096) {
                    writeBytes(_Gamma, gammaCurve, 4096);
                }
            }
            return true;
        } finally {
            // Runs on every return, including the missing-file path, whose message replaced the
            // log. The log is shown as a toast when pref_show_manual_toast is nonzero.
            strLog = strLog.trim();
            if (!(FixBSG.MenuValue("pref_show_manual_toast") == 0 || strLog == "")) {
                Toast.makeText(appContext, strLog, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same file parsing and write order as loadCustomGamma, with two differences. The gamma curve
     * comes from getGamma's offset and percent preference instead of the spline. No menu tone
     * curve is built, so the file's black point and tone mapping are never discarded in its
     * favour.
     */
    public boolean loadCustomGamma2(String str, boolean noCurve) {
        Context appContext = CameraApp.getAppContext();
        String name = str;
        if (str == null) {
            int cam_Menu = FixBSG.MenuValue("pref_select_backcam_key");
            if (cam_Menu != 0) {
                if (1 != cam_Menu) {
                    name = gammaAux2.getStringPreference("file_gamma_key_aux2");
                } else {
                    name = gammaAux1.getStringPreference("file_gamma_key_aux1");
                }
            } else {
                name = gamma.getStringPreference("file_gamma_key");
            }
        }
        if (name == null || name.isEmpty()) {
            if (noCurve) return true;

            // writing exponent
            double gammaFactor = getGammaFactor_exp(noCurve);
            if (gammaFactor > 0) {
                String gamma_ = doubleToHex(1.0D / gammaFactor);
                writeBytes(_GammaV, gamma_, 16);
            }

            // writing gamma curve
            String gammaCurve = getGamma(noCurve);
            // Without a file only the exponent and the getGamma curve are written. No tone curve
            // is written on this path.
            if (gammaCurve != "") { writeBytes(_Gamma, gammaCurve, 4096); }

            return true;
        }

        String strLog = name + "\n\n";
        String fileName = name + ".txt";

        try {
            ConfigNameClickListener.CrtFolder(dirName);
            File sdCard = Environment.getExternalStorageDirectory();
            File gammaFile = new File(sdCard, dirName + fileName);
            if (!gammaFile.exists()) {
                strLog = dirName + fileName + " not found";
                return false;
            }

            List<String> strLines;
            String[] lines;
            try {
                String absFileName = gammaFile.getAbsolutePath();
                byte[] encoded = Files.readAllBytes(Paths.get(absFileName));
                String strData = new String(encoded).replaceAll("(?:/\\*(?:[^*]|(?:\\*+[^*/]))*\\*+/)|(?://.*)", "");
                strLines = new ArrayList<>(Arrays.asList(strData.split("[\\r\\n]+")));
                strLines.removeAll(Arrays.asList("", null));
                for (int i = 0; i < strLines.size(); i++) {
                    if (strLines.get(i).trim().startsWith("//")) {
                        strLines.remove(i);
                        i--;
                    }
                }
                lines = strLines.toArray(new String[strLines.size()]);
            } catch (Exception e7) {
                strLog = strLog + "loadCustomGamma: " + e7.toString();
                return false;
            }

            // the file layout is told by the number of values:
            // gamma exponent (> 1), black point (1), tone mapping (12), gamma curve (256)
            int l = lines.length;
            boolean hasGamma = false;
            try {
                if (lines.length > 0 && Double.parseDouble(lines[0]) > 1.0D) {
                    hasGamma = true;
                    --l;
                }
            } catch (NumberFormatException e2) {
                --l;
                strLines.remove(0);
            }

            boolean hasBlack;
            switch (l) {
                case 1:
                case 13:
                case 257:
                case 269:
                    hasBlack = true;
                    break;
                default:
                    hasBlack = false;
            }

            if (hasBlack) --l;
            boolean hasTone;
            switch (l) {
                case 12:
                case 268:
                    hasTone = true;
                    break;
                default:
                    hasTone = false;
            }

            boolean hasCurve;
            switch (l) {
                case 256:
                case 268:
                    hasCurve = true;
                    break;
                default:
                    hasCurve = false;
                    break;
            }

            String gamma_ = "";
            String tValue = "";
            double gExp = getGammaFactor_exp(noCurve);
            if (gExp > 0) {
                strLog = strLog + "Gamma " + String.valueOf(gExp) + " *\n";
                gamma_ = doubleToHex(1.0D / gExp);
                if (hasGamma) strLines.remove(0);
                hasGamma = false;
            }

            if (hasGamma) {
                gamma_ = doubleToHex(1.0D / Double.parseDouble(strLines.get(0).trim()));
                strLog = strLog + "Gamma " + strLines.get(0).trim() + "\n";
                strLines.remove(0);
            }

            String blackPoint = "";
            if (hasBlack) {
                try {
                    double black_value = Double.parseDouble(strLines.get(0).trim());
                    strLines.remove(0);
                    if (black_value >= 0.0d && black_value <= 1.0d) {
                        blackPoint = doubleToHex(black_value);
                        strLog = strLog + "Black point ok\n";
                    } else {
                        strLog = strLog + "Black point has wrong value\n";
                        blackPoint = "";
                    }
                } catch (NumberFormatException e4) {
                    strLines.remove(0);
                    strLog = strLog + "Black point has wrong value\n";
                }
            }

            if (hasTone) {
                int i = 0;
                while (i < 12) {
                    String trim = strLines.get(i).trim();
                    try {
                        double tone_value = Double.parseDouble(trim);
                        if (!(tone_value < 0.0d) && !(tone_value > 1.0d)) {
                            tValue = tValue + doubleToHex(tone_value);
                            i++;
                            continue;
                        }
                        strLog = strLog + "Tone mapping has wrong value: " + trim + "\n";
                        tValue = "";
                    } catch (NumberFormatException e5) {
                        strLog = strLog + "Tone mapping has wrong value: " + trim + "\n";
                        tValue = "";
                    }
                    break;
                }
                for (int i2 = 0; i2 < 12; i2++) {
                    strLines.remove(0);
                }

                if (tValue.length() == 192) {
                    strLog = strLog + "Tone mapping ok\n";
                } else {
                    strLog = strLog + "Tone mapping error\n";
                }
            }

            // prepare Gamma Hex String
            String gammaCurve = getGamma(noCurve);
            // A curve from getGamma overrides a curve in the file whenever the preference is
            // switched on and valid.
            if (gammaCurve.length() == 4096) {
                strLog = strLog + "Gamma curve CUSTOM\n";
                hasCurve = false;
            } else {
                gammaCurve = "";
            }
            if (hasCurve) {
                int strLinesSize = strLines.size();
                if (strLinesSize == 256) {
                    for (int gammaInt = 0; gammaInt < 256; ++gammaInt) {
                        String trim = strLines.get(gammaInt).trim();
                        try {
                            double gammaDouble = Double.parseDouble(trim);
                            if (!(gammaDouble < 0.0D) && !(gammaDouble > 1.0D)) {
                                gammaCurve = gammaCurve + doubleToHex(gammaDouble);
                                continue;
                            }
                            strLog = strLog + "Gamma curve has wrong value: " + trim + "\n";
                        } catch (NumberFormatException e6) {
                            strLog = strLog + "Gamma curve has wrong value: " + trim + "\n";
                        }
                        gammaCurve = "";
                        break;
                    }
                    if (gammaCurve.length() == 4096) {
                        strLog = strLog + "Gamma curve ok\n";
                    } else {
                        strLog = strLog + "Gamma curve error\n";
                    }
                } else {
                    strLog = strLog + "Gamma curve has wrong size: " + strLinesSize + "\n";
                }
            }

            // Unlike loadCustomGamma there is no _ToneFull write, so black point and tone mapping
            // come only from the file.
            if (!noCurve) {
                if (gamma_.length() == 16) {
                    writeBytes(_GammaV, gamma_, 16);
                }
                if (blackPoint.length() == 16) {
                    writeBytes(_Black, blackPoint, 16);
                }
                if (tValue.length() == 192) {
                    writeBytes(_Tone, tValue, 192);
                }
                if (gammaCurve.length() == 4096) {
                    writeBytes(_Gamma, gammaCurve, 4096);
                }
            }
            return true;
        } finally {
            strLog = strLog.trim();
            if (!(FixBSG.MenuValue("pref_show_manual_toast") == 0 || strLog == "")) {
                Toast.makeText(appContext, strLog, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads the patched copy only when it exists and is exactly as long as the original library in
     * nativeLibraryDir. Patches only overwrite bytes, so a size difference indicates a copy of a
     * different library. It returns true after a successful System.load.
     */
    public boolean loadCustomLib(Context appCtx) {
        File filesDir = appCtx.getFilesDir();
        if (filesDir == null) {
            return false;
        }

        // Patched lib exists?
        File file = new File(filesDir, libName);
        if (!file.exists()) { // not exists
            return false;
        }

        // Patched vs Original size mismatch?
        long size = file.length();
        String orig_path = appCtx.getApplicationInfo().nativeLibraryDir + File.separator + "libgcam_jni.so";
        File origLib = new File(orig_path);
        // On a size mismatch it calls FixBSG.Toast and refuses to load.
        if (size != origLib.length()) {
            FixBSG.Toast(2131953451);
            return false;
        }

        // load the patched library
        try {
            System.load(file.getAbsolutePath());
            return true;
        } catch (Exception e) {
            Toast.makeText(appCtx, e.toString(), Toast.LENGTH_LONG).show();
        } catch (UnsatisfiedLinkError e) {
            Toast.makeText(appCtx, e.toString(), Toast.LENGTH_LONG).show();
        }

        return false;
    }

    /**
     * Replaces the patched copy in getFilesDir() with a fresh copy of the library named str. It
     * returns "OK" or a message describing the failure.
     */
    public String moveLibToDir(String str) {
        File libFile;
        int on = GetMenuValues.getIntValue(FixBSG.SetLensValue2("pref_libs"));

        String retVal;
        Context appContext = GetMenuValues.getAppContext();

        // checking
        File filesDir = appContext.getFilesDir();
        if (filesDir == null) {
            retVal = "getFilesDir not found";
            return retVal;
        }
        File patchedLib = new File(filesDir, "libpatched_jni.so");
        // The old copy must be deleted first. If deletion fails, it stops rather than copying over
        // a file it could not remove.
        if (patchedLib.exists() && !patchedLib.delete()) {
            retVal = "Error deleting patched lib";
            return retVal;
        }
        // A negative pref_libs value takes the library from a folder under external storage.
        // Otherwise the library comes from the app's own native library directory.
        if (on < 0) {
            retVal = "/GCam/6.1/libs/" + str;
            libFile = new File(Environment.getExternalStorageDirectory(), retVal);
        } else {
            retVal = appContext.getApplicationInfo().nativeLibraryDir + ("/" + str);
            libFile = new File(retVal);
        }
        try {
            // retVal still holds the source path at this point, so a FileNotFoundException message
            // includes the path that failed.
            if (!streamToFile(new BufferedInputStream(new FileInputStream(libFile), FILE_WRITE_BUFFER_SIZE), patchedLib)) {

                retVal = "streamToFile error";
                return retVal;
            }
            retVal = "OK";
            return retVal;
        } catch (FileNotFoundException e) {
            retVal = "moveLibToDir: FileNotFoundException " + retVal;
            return retVal;
        } catch (IOException e2) {
            retVal = "moveLibToDir: IOException";
            return retVal;

        }
    }

    /**
     * The set... methods from here to setValue3, except setGamma, each pass str and their own
     * fixed offset to setValueHex.
     */
    public void setAberration(String str) {
        setValueHex(_Aberration, str);
    }

    public void setChroma(String str) {
        setValueHex(_Chroma, str);
    }

    public void setDehaze(String str) {
        setValueHex(_Dehaze, str);
    }

    public void setDenoise1(String str) {
        setValueHex(_Denoise1, str);
    }

    public void setDenoise2(String str) {
        setValueHex(_Denoise2, str);
    }

    /**
     * A zero argument returns true without writing anything.
     */
    public boolean setGamma(Integer gamma) {
        String data = "";
        if (gamma.intValue() == 0) return true;
        if (data.length() == 0) return false;
        return writeBytes(_Gamma, data, 4096).equals("OK");
    }

    public void setHDRRANGE(String str) {
        setValueHex(_HDRRANGE, str);
    }

    public void setHDR_H1(String str) {
        setValueHex(_HDRH1, str);
    }

    public void setHDR_K1(String str) {
        setValueHex(_HDRK1, str);
    }

    public void setHDR_K2(String str) {
        setValueHex(_HDRK2, str);
    }

    public void setHDR_K3(String str) {
        setValueHex(_HDRK3, str);
    }

    public void setHDR_K4(String str) {
        setValueHex(_HDRK4, str);
    }

    public void setHDR_K5(String str) {
        setValueHex(_HDRK5, str);
    }

    public void setHDR_K6(String str) {
        setValueHex(_HDRK6, str);
    }

    public void setHDR_K7(String str) {
        setValueHex(_HDRK7, str);
    }

    public void setISO(String str) {
        setValueHex(_ISO, str);
    }

    public void setLDRK2(String str) {
        setValueHex(_LDRK2, str);
    }

    public void setLDRK3(String str) {
        setValueHex(_LDRK3, str);
    }

    public void setLDRL1(String str) {
        setValueHex(_LDRL1, str);
    }

    public void setLDRL2(String str) {
        setValueHex(_LDRL2, str);
    }

    public void setLuma(String str) {
        setValueHex(_Luma, str);
    }

    public void setNR(String str) {
        setValueHex(_NR, str);
    }

    public void setRadiusTemporal(String str) {
        setValueHex(_RadiusTemporal, str);
    }

    public void setRowNoise(String str) {
        setValueHex(_RowNoise, str);
    }

    public void setSharpCurve1(String str) {
        setValueHex(_SharpCurve1, str);
    }

    public void setSharpCurve2(String str) {
        setValueHex(_SharpCurve2, str);
    }

    public void setSharpRatio(String str) {
        setValueHex(_SharpRatio, str);
    }

    public void setSharpT1(String str) {
        setValueHex(_SharpT1, str);
    }

    public void setSharpT2(String str) {
        setValueHex(_SharpT2, str);
    }

    public void setSharpTuningS1(String str) {
        setValueHex(_SharpTuningS1, str);
    }

    public void setSharpTuningS2(String str) {
        setValueHex(_SharpTuningS2, str);
    }

    public void setSharpness(String str) {
        setValueHex(_Sharpness, str);
    }

    public void setValue1(String str) {
        setValueHex(_Value1, str);
    }

    public void setValue2(String str) {
        setValueHex(_Value2, str);
    }

    public void setValue3(String str) {
        setValueHex(_Value3, str);
    }

    /**
     * Resolves str through GetMenuValues.getString into a hex string and writes it at offset i.
     * Values shorter than 2 digits, including "", are skipped, so an unset menu value leaves the
     * bytes unchanged.
     */
    public void setValueHex(int i, String str) {
        String value = GetMenuValues.getString(str);
        int valueLen = value.length();
        // The length passed is the string's own length, so the exact-length check in writeBytes
        // always passes here.
        if (valueLen >= 2) writeBytes(i, value, valueLen);
    }

    /**
     * Overwrites dirName + fileName on external storage with str, after calling
     * ConfigNameClickListener.CrtFolder(dirName). getCurveGamma_string writes Gamma.log through it
     * and getCurveToneArr writes ToneCurve.log.
     */
    public void writeToFile(String fileName, String str) {
        ConfigNameClickListener.CrtFolder(dirName);
        File file = new File(Environment.getExternalStorageDirectory(), dirName + fileName);
        try {
            file.createNewFile();
            // The FileOutputStream replaces earlier content because it is opened without append.
            FileOutputStream fOut = new FileOutputStream(file);
            // Writer is used to write any String into the file.
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            try (fOut; myOutWriter) {
                myOutWriter.append(str);

                //Closing the OutputStreamWriter will automatically close the OutputStream.
                myOutWriter.close();

                fOut.flush();
                fOut.close();
            }
        } catch (IOException e) {
            // logging is best effort
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At call sites T is inferred as RuntimeException, so checked throwables need no throws
        // clause. The cast is erased at run time, so the original throwable is thrown unchanged.
        throw (T) thrown;
    }
}
