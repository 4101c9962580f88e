package unnamed;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * A Catmull-Rom spline through control points (alpha 0 uniform, 0.5 centripetal, 1 chordal),
 * sampled `segments` times per span, and the helpers that turn it into a curve of y values.
 */
public class CatmullRomSpline {
    private final List<PointF> interpolatedPoints = new ArrayList<>();

    private CatmullRomSpline(List<PointF> points, int segments, float alpha) {
        int n = points.size();
        for (int i = 0; i + 1 < n; i++) {
            PointF p1 = points.get(i);
            PointF p2 = points.get(i + 1);
            // The ends are extended by mirroring their neighbour.
            PointF p0 = i > 0 ? points.get(i - 1) : new PointF(2 * p1.x - p2.x, 2 * p1.y - p2.y);
            PointF p3 = i + 2 < n ? points.get(i + 2) : new PointF(2 * p2.x - p1.x, 2 * p2.y - p1.y);
            float t1 = knot(0, p0, p1, alpha);
            float t2 = knot(t1, p1, p2, alpha);
            float t3 = knot(t2, p2, p3, alpha);
            for (int k = 0; k < segments; k++) {
                interpolatedPoints.add(point(p0, p1, p2, p3, t1, t2, t3, t1 + (t2 - t1) * k / segments));
            }
        }
        if (n > 0) interpolatedPoints.add(new PointF(points.get(n - 1).x, points.get(n - 1).y));
    }

    private static float knot(float t, PointF a, PointF b, float alpha) {
        float d = (float) Math.pow(Math.hypot(b.x - a.x, b.y - a.y), alpha);
        // Coinciding points would give a zero interval.
        return t + Math.max(d, 1e-4f);
    }

    // Barry and Goldman's pyramid, with t0 = 0.
    private static PointF point(PointF p0, PointF p1, PointF p2, PointF p3, float t1, float t2, float t3, float t) {
        PointF a1 = lerp(p0, p1, (t - 0) / t1);
        PointF a2 = lerp(p1, p2, (t - t1) / (t2 - t1));
        PointF a3 = lerp(p2, p3, (t - t2) / (t3 - t2));
        PointF b1 = lerp(a1, a2, t / t2);
        PointF b2 = lerp(a2, a3, (t - t1) / (t3 - t1));
        return lerp(b1, b2, (t - t1) / (t2 - t1));
    }

    private static PointF lerp(PointF a, PointF b, float f) {
        return new PointF(a.x + (b.x - a.x) * f, a.y + (b.y - a.y) * f);
    }

    /** A control point whose x is given in percent of scale. */
    public static PointF P2D(float x, float y, float scale) {
        return new PointF(x * scale / 100.0F, y);
    }

    public static CatmullRomSpline create(List<PointF> points, int segments, float alpha) {
        return new CatmullRomSpline(points, segments, alpha);
    }

    public List<PointF> getInterpolatedPoints() {
        return interpolatedPoints;
    }

    /** The curve's y at each whole x from 0 to scale, linear between the samples. */
    public static List<Double> convertToDoubleList(List<PointF> points, float scale) {
        List<Double> values = new ArrayList<>();
        int j = 0;
        for (int x = 0; x <= (int) scale; x++) {
            while (j + 2 < points.size() && points.get(j + 1).x < x) j++;
            PointF a = points.get(j);
            PointF b = points.get(Math.min(j + 1, points.size() - 1));
            double f = b.x == a.x ? 0 : Math.max(0, Math.min(1, (x - a.x) / (b.x - a.x)));
            values.add(a.y + (b.y - a.y) * f);
        }
        return values;
    }

    public static double[] convertToDoubleArray(List<Double> values) {
        double[] array = new double[values.size()];
        for (int i = 0; i < array.length; i++) array[i] = values.get(i);
        return array;
    }
}
