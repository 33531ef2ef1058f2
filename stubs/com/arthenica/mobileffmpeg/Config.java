/*
 * Stand-in for mobile-ffmpeg's Config (com.arthenica:mobile-ffmpeg, not served by any registry):
 * the return codes of FFmpeg.execute and the output of the last command run.
 */
package com.arthenica.mobileffmpeg;

import android.util.Log;

public class Config {
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;

    private static final String TAG = "mobile-ffmpeg";

    private static volatile String lastCommandOutput = "";

    static void setLastCommandOutput(String output) {
        lastCommandOutput = output == null ? "" : output;
    }

    /** Console output (stdout and stderr together) of the last command run. */
    public static String getLastCommandOutput() {
        return lastCommandOutput;
    }

    /** Writes the output of the last command to the log at the given priority (android.util.Log). */
    public static void printLastCommandOutput(int logPriority) {
        for (String line : lastCommandOutput.split("\n")) {
            Log.println(logPriority, TAG, line);
        }
    }
}
