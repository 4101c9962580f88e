// Stand-in for the host camera app's switch preference with a help text and action.
package com.google.android.apps.camera.legacy.app.settings;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

public class ManagedSwitchPreference extends SwitchPreference {
    public String helpText;
    public Runnable helpAction;

    public ManagedSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Public here, as SettingsFragment.disableRecordLocation calls it. */
    @Override
    public boolean persistBoolean(boolean value) {
        return super.persistBoolean(value);
    }
}
