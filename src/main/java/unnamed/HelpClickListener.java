/*
 * Opens a dialog with the help text when the preference is clicked.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.Preference;

import com.garnetor.mjl73.R;

/** Opens the help: where the configs, libraries and gamma files go. */
public final class HelpClickListener implements Preference.OnPreferenceClickListener {
    private final Activity activity;

    HelpClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The title comes from the clicked preference and the message from the help_text resource.
        // OK has a null listener, so it only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(preference.getTitle())
                .setMessage(R.string.help_text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        // True marks the click as handled.
        return true;
    }
}
