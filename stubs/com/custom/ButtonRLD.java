// Stand-in for the host app's processing indicator (outside code that cannot be had): it keeps the
// state it is given.
package com.custom;

public class ButtonRLD {
    public static int uiProc;

    public static void UpdateUiProc(int state) {
        uiProc = state;
    }
}
