/*
 * Draws a 600×600 preview of a curve when a preference is clicked and shows it in a dialog.
 * getPoints reads pref_<prefix>_a through pref_<prefix>_g via FixBSG.SetLensValue and MenuValue
 * and turns them into control points on a 100-pixel x grid. onPreferenceClick rebuilds these
 * points on every click, joins consecutive points with lines coloured by prefix, and dots each
 * point in grey.
 */
package com.garnetor.postProcessing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.preference.Preference;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.FixBSG;

import java.util.LinkedList;

public class Curve implements Preference.OnPreferenceClickListener{
    private final Activity activity;
    private Context context;
    private String prefix;
    private LinkedList<Point> points;
    private ImageView preview;

    public Curve(Activity activity, String prefix) {
        this.activity = activity;
        this.prefix = prefix;
    }

    /**
     * Canvas y grows downward, so all-zero ends with no middle points give the diagonal from
     * (0,600) to (600,0). For b to f, y is the diagonal height minus value × 6. A value of exactly
     * 100 omits that point, so its neighbours join directly. Example: b = 10 gives (100, 440).
     */
    private void getPoints() {
        points = new LinkedList<>();
        int y;
        int a = FixBSG.MenuValue(FixBSG.SetLensValue("pref_" + prefix + "_a"));
        // A positive a lifts the start up the left edge, and a negative a slides it right along
        // the bottom. For example, a = 10 gives (0, 540) and a = -10 gives (60, 600).
        if (a > 0) points.add(new Point(0, 600 - a * 6));
        else if (a < 0) points.add(new Point(-1 * (a * 6), 600));
        else points.add(new Point(0, 600));
        if (FixBSG.MenuValue(FixBSG.SetLensValue("pref_" + prefix + "_b")) != 100) {
            y = 500 - (FixBSG.MenuValue(FixBSG.SetLensValue("pref_" + prefix + "_b")) * 6);
            points.add(new Point(100, y));
        }
        if (FixBSG.MenuValue(FixBSG.SetLensValue("pref_" + prefix + "_c")) != 100) {
            y = 400 - (FixBSG.MenuValue(FixBSG.SetLensValue("pref_" + prefix + "_c")) * 6);
            points.add(new Point(200, y));
        }
        if (FixBSG.MenuValue(FixBSG.SetLensValue("pref_" + prefix + "_d")) != 100) {
            y = 300 - (FixBSG.MenuValue(FixBSG.SetLensValue("pref_" + prefix + "_d")) * 6);
            points.add(new Point(300, y));
        }
        if (FixBSG.MenuValue(FixBSG.SetLensValue("pref_" + prefix + "_e")) != 100) {
            y = 200 - (FixBSG.MenuValue(FixBSG.SetLensValue("pref_" + prefix + "_e")) * 6);
            points.add(new Point(400, y));
        }
        if (FixBSG.MenuValue(FixBSG.SetLensValue("pref_" + prefix + "_f")) != 100) {
            y = 100 - (FixBSG.MenuValue(FixBSG.SetLensValue("pref_" + prefix + "_f")) * 6);
            points.add(new Point(500, y));
        }
        int g = FixBSG.MenuValue(FixBSG.SetLensValue("pref_" + prefix + "_g"));
        // Mirrors the start: g = 10 gives (540, 0) on the top edge, and g = -10 gives (600, 60).
        // The first and last points always exist, so at least one segment is drawn.
        if (g > 0) points.add(new Point(600 - (g * 6), 0));
        else if (g < 0) points.add(new Point(600, -1 * (g * 6)));
        else points.add(new Point(600, 0));
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {

        context = activity;

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        preview = new ImageView(context);
        layout.addView(preview);
        LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams(600, 600);
        preview.setLayoutParams(ilp);

        Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        Paint linePaint = new Paint();
        // "r", "g" and "b" get their channel colour, and any other prefix draws black.
        switch (prefix) {
            case "r":
                linePaint.setColor(Color.RED);
                break;
            case "g":
                linePaint.setColor(Color.GREEN);
                break;
            case "b":
                linePaint.setColor(Color.BLUE);
                break;
            default:
                linePaint.setColor(Color.BLACK);
                break;
        }
        linePaint.setStrokeWidth(3);

        getPoints();

        for (int i = 0; i < points.size() - 1; i++) {
            canvas.drawLine(points.get(i).x, points.get(i).y, points.get(i + 1).x, points.get(i + 1).y, linePaint);
        }

        // The dots are drawn after the lines so they sit on top of them.
        linePaint.setColor(Color.GRAY);
        for (Point pt : points) {
            canvas.drawCircle(pt.x, pt.y, 5, linePaint);
        }

        preview.setImageBitmap(bitmap);

        AlertDialog.Builder curveDialog = new AlertDialog.Builder(context);
        curveDialog.setTitle("Preview");
        curveDialog.setView(layout);
        // An AlertDialog button dismisses the dialog by default, so the empty listener only needs
        // to close it.
        curveDialog.setPositiveButton("Back", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = curveDialog.create();
        alert.show();

        // Returning true reports the click as handled to the preference framework.
        return true;
    }
}
