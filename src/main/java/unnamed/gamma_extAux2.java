/*
 * Presents a gamma setting as a dialog and stores it as the four-field string
 * "enabled;shadows;gamma;width" under "ext_gamma_key_aux2". onPreferenceClick reads the stored
 * string, or a default when none is stored, and fills a checkbox and three text fields from it. OK
 * passes the typed values to onOK, which bounds each value, writes the string back and refreshes
 * the preference summary through getContrastSummary. onOK depends on thisPreference, which only a
 * click sets, so a click must come first.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Edits the four-field string "enabled;shadows;gamma;width" stored under "ext_gamma_key_aux2".
 */
public class gamma_extAux2 implements Preference.OnPreferenceClickListener {

    private final Activity activity;
    /**
     * Set by onPreferenceClick and read by onOK when it refreshes the summary.
     */
    private Preference thisPreference;
    
    gamma_extAux2(Activity a) {
        activity = a;
    }
    
    /**
     * Builds the summary from the stored string; "1;0.5;2.2;40" gives "Gamma = 2.2. Shadows = 0.5.
     * Width = 40%".
     */
    public static String getContrastSummary() {
        String ext_gamma = gamma.getStringPreference("ext_gamma_key_aux2");
        if(ext_gamma==null) ext_gamma = "0;0;2.4;33";
        
        // format: enabled;shadows;gamma;width
        String[] ext_gamma_parts = ext_gamma.split( ";" );
        
        int enabled = 0;
        
        try {
            enabled = Integer.parseInt( ext_gamma_parts[0] );
        } catch (NumberFormatException ex) {
        }
        
        // Any nonzero value, negatives included, counts as enabled here, while the dialog checks
        // the box only for values above zero.
        if (enabled == 0) return "Default";
        else
            return "Gamma = "+ext_gamma_parts[2]+". Shadows = "+ext_gamma_parts[1]+". Width = "+ext_gamma_parts[3]+"%";
    }
    
    /**
     * getIdentifier returns 0 when no string resource has this name, so the name itself is
     * returned instead.
     */
    private static String getStringResourceByName(Context context, String aString) {
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(aString, "string", packageName);
        if (resId == 0)
            return aString;
        else
            return context.getString(resId);
     }
     
    public final void  onOK(boolean enabled, String strGamma, String ContrastStr, String WidthStr) {
        String value;
        try {

            String on = ( enabled ? "1" : "0" );

            try {
                // A positive gamma is kept exactly as typed, for example "2.20"; "-1", "0" or
                // "abc" become "2.4".
                if (Double.parseDouble(strGamma) <= 0.0) strGamma = "2.4";
            } catch (NumberFormatException e2) {
                strGamma = "2.4";
            }

            String contrast = "0";
            try {
                // Clamped to -1..1 and rewritten by Double.toString, so "3" becomes "1.0"; text
                // that does not parse leaves "0".
                contrast = Double.toString(Math.max(-1.0, Math.min(1.0, Double.parseDouble(ContrastStr))));
            } catch (NumberFormatException e2) {
            }

            String width = "33";
            try {
                // Truncated to an int and then clamped to 0..100, so "45.9" becomes "45" and "150"
                // becomes "100"; text that does not parse leaves "33".
                width = Integer.toString(Math.max(0, Math.min(100, (int) Double.parseDouble(WidthStr))));
            } catch (NumberFormatException e2) {
            }

            // Shadows goes second and gamma third, matching the stored format rather than the
            // order of the dialog fields.
            value = on + ";" + contrast + ";" + strGamma + ";" + width;

        } catch (Throwable ex) {

            // store the defaults before passing the failure on
            gamma.setStringPreference("ext_gamma_key_aux2", "0;0;2.4;33");
            // Reading the defaults back gives "Default", because their enabled field is 0.
            thisPreference.setSummary(getContrastSummary());
            throw ex;

        }

        gamma.setStringPreference("ext_gamma_key_aux2", value);
        thisPreference.setSummary(getContrastSummary());
    }
    
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Kept so that onOK, which runs later from the OK button, can update this preference's
        // summary.
        thisPreference = preference;
        
        final Activity activity = this.activity;
        
        String ext_gamma = gamma.getStringPreference("ext_gamma_key_aux2");

        // Same default as getContrastSummary, so the dialog and the summary agree when nothing is
        // stored.
        if(ext_gamma==null) ext_gamma = "0;0;2.4;33";
        
        String[] ext_gamma_parts = ext_gamma.split( ";" );
        
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        
        builder.setTitle("Gamma");
        
        LinearLayout ll = new LinearLayout(activity);
            ll.setOrientation(LinearLayout.VERTICAL);
            
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                   lp.setMargins(60,40,60,1);
            final CheckBox checkbox = new CheckBox(activity);
            checkbox.setText("Activate");
            checkbox.setLayoutParams(lp);
            checkbox.setGravity(Gravity.CENTER_VERTICAL);
            ll.addView(checkbox);
            
            int enabled = 0;
        
            try {
                enabled = Integer.parseInt( ext_gamma_parts[0] );
            } catch (NumberFormatException ex) {
            }
            
            checkbox.setChecked(enabled>0);
            
            // A copy, so the checkbox keeps its 40-pixel top margin while the three text fields
            // share this second set of margins.
            lp = new LinearLayout.LayoutParams(lp);
            lp.setMargins(60,1,60,1);

            final EditText gammaTxt = new EditText(activity);
                           gammaTxt.setLayoutParams(lp); 
                           gammaTxt.setGravity(Gravity.TOP | Gravity.LEFT);
                           // The dialog shows gamma, shadows and width, which are parts 2, 1 and 3
                           // of the stored string.
                           gammaTxt.setText(ext_gamma_parts[2]);
                           gammaTxt.setHint("2.4");
            ll.addView(gammaTxt);
            
            final EditText ContrastTxt = new EditText(activity);
                                   ContrastTxt.setLayoutParams(lp); 
                                   ContrastTxt.setGravity(Gravity.TOP | Gravity.LEFT);
                                   ContrastTxt.setText(ext_gamma_parts[1]);
                                   ContrastTxt.setHint("0");
            ll.addView(ContrastTxt);
            
            final EditText WidthTxt = new EditText(activity);
                        WidthTxt.setLayoutParams(lp); 
                        WidthTxt.setGravity(Gravity.TOP | Gravity.LEFT);
                        WidthTxt.setText(ext_gamma_parts[3]);
                        WidthTxt.setHint("33");
            ll.addView(WidthTxt);
        
        builder.setView(ll);
        
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onOK(checkbox.isChecked(), gammaTxt.getText().toString(),
                         ContrastTxt.getText().toString(),
                         WidthTxt.getText().toString());
                }
            }
        );
        // Cancel only closes the dialog, so nothing is stored.
        builder.setNegativeButton("Cancel", null);
        
        final AlertDialog alert = builder.create();
        alert.show();

        // Returning true marks the click as handled.
        return true;
    }
}
