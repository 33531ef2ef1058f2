/*
 * Stand-in for mobile-ffmpeg's FFmpeg (com.arthenica:mobile-ffmpeg, not served by any registry):
 * hands the command to the ffmpeg program of the host (Debian's /usr/bin/ffmpeg) and returns its
 * exit code; an interrupted run is stopped and reported as cancelled.
 */
package com.arthenica.mobileffmpeg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FFmpeg {
    static final String BINARY = "/usr/bin/ffmpeg";

    /** Runs one ffmpeg command line (without the program name) and waits for it. */
    public static int execute(String command) {
        List<String> args = new ArrayList<>();
        args.add(BINARY);
        args.addAll(parseArguments(command));
        Process process;
        try {
            process = new ProcessBuilder(args).redirectErrorStream(true).start();
        } catch (IOException e) {
            Config.setLastCommandOutput("Cannot run " + BINARY + ": " + e.getMessage());
            return 1;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
            int rc = process.waitFor();
            Config.setLastCommandOutput(output.toString(StandardCharsets.UTF_8.name()));
            return rc;
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            Config.setLastCommandOutput(new String(output.toByteArray(), StandardCharsets.UTF_8));
            return Config.RETURN_CODE_CANCEL;
        } catch (IOException e) {
            process.destroy();
            Config.setLastCommandOutput(e.toString());
            return 1;
        }
    }

    /** Splits a command line on spaces; single or double quotes keep spaces inside an argument. */
    static List<String> parseArguments(String command) {
        List<String> args = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        char quote = 0;
        boolean inArgument = false;
        for (char c : command.toCharArray()) {
            if (quote != 0) {
                if (c == quote) quote = 0; else current.append(c);
            } else if (c == '\'' || c == '"') {
                quote = c;
                inArgument = true;
            } else if (c == ' ') {
                if (inArgument) {
                    args.add(current.toString());
                    current.setLength(0);
                    inArgument = false;
                }
            } else {
                current.append(c);
                inArgument = true;
            }
        }
        if (inArgument) args.add(current.toString());
        return args;
    }
}
