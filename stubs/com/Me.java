// Stand-in for the host app's float menu-value reader (outside code that cannot be had).
package com;

public class Me {
    public static float getFloatValue_Menu(String key) {
        try {
            return Float.parseFloat(FixBSG.MenuValueString(key).trim());
        } catch (NumberFormatException e) {
            return FixBSG.MenuValue(key);
        }
    }

    /** The value divided by scale, for values stored in tenths and such. */
    public static float getFloatValue_Menu(String key, float scale) {
        return getFloatValue_Menu(key) / scale;
    }
}
