// Stand-in for the Vungle SDK: the CCPA status is written to the Android log under "Vungle".
package com.vungle.warren;

import android.util.Log;

public class Vungle {
    public enum Consent { OPTED_IN, OPTED_OUT }

    public static void updateCCPAStatus(Consent status) {
        Log.d("Vungle", "updateCCPAStatus " + status);
    }
}
