/*
 * Classifies a launch as normal, first or update by comparing the version code saved in Prefs with
 * a constant.
 */
package com.quanovia.quanovia.utils;

import com.quanovia.quanovia.data.prefs.Prefs;

public class FirstRunCheckUtil {
    private FirstRunCheckUtil () {}

    public static final int NORMAL_RUN = 1;
    public static final int FIRST_RUN = 2;
    public static final int UPDATE_RUN = 3;

    public static int checkFirstRun() {
        final int PREVIOUS_VERSION_CODE = Prefs.getInstance().getInt("version_code",
                                                                        -1);
        final int CURRENT_VERSION_CODE = 145009310;

        // The constant is saved before the comparison, so only the first call after an install or
        // upgrade sees a difference; any later call returns NORMAL_RUN.
        Prefs.getInstance().putInt("version_code", CURRENT_VERSION_CODE);

        if (CURRENT_VERSION_CODE == PREVIOUS_VERSION_CODE)
            return NORMAL_RUN;
        else if (PREVIOUS_VERSION_CODE == -1)
            return FIRST_RUN;
        else if (CURRENT_VERSION_CODE > PREVIOUS_VERSION_CODE)
            return UPDATE_RUN;
        else
            return -1; // stored version is newer than the installed one
    }
}
