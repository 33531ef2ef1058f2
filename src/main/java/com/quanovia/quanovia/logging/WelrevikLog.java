/*
 * Sends every message to Crashlytics and, unless file logging is frozen, also writes it to the log
 * file through java.util.logging. Each write opens a FileHandler, attaches it to the tag's Logger,
 * logs, then detaches and closes it, so no handler stays open between calls. The static freeze
 * flag is shared by all instances and starts set, so the file gets nothing until continueLogging
 * runs.
 */
package com.quanovia.quanovia.logging;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.quanovia.quanovia.utils.Welrevik;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class WelrevikLog {
    private Logger logger;
    private String tag;

    private static boolean isFreezed = true;

    public WelrevikLog(String tag) {
        this.tag = tag;
        // Logger.getLogger returns the same Logger for equal names, so instances made with one tag
        // share it and its handlers.
        logger = Logger.getLogger(tag);
    }

    /**
     * Synchronized so one thread builds a handler at a time; returns null if the file cannot be
     * opened, and callers then skip the file write.
     */
    private static synchronized FileHandler initFileHandler() {
        FileHandler fileHandler = null;
        try {
            Log.d("WelrevikLog", "Init filehandler " + Welrevik.LOG_FILENAME);
            // Appends to the existing file, rotating across 2 files of at most 262144 bytes (256
            // KiB) each.
            fileHandler = new FileHandler(Welrevik.LOG_FILENAME, 1024 * 256, 2, true);
            fileHandler.setFormatter(new SimpleFormatter());
            fileHandler.setLevel(Level.ALL);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileHandler;
    }

    public static WelrevikLog getLogger(String tag) {
        return new WelrevikLog(tag);
    }

    public void error(String message) {
        Crashlytics.log(Log.ERROR, tag, message);
        if (isFreezed) return;
        FileHandler fileHandler = initFileHandler();
        if (fileHandler == null) return;
        logger.addHandler(fileHandler);
        logger.info(tag + " " + message);
        closeFileHandler(fileHandler);
    }

    public void info(String message) {
        Crashlytics.log(Log.INFO, tag, message);
        if (isFreezed) return;
        FileHandler fileHandler = initFileHandler();
        if (fileHandler == null) return;
        logger.addHandler(fileHandler);
        logger.info(tag + " " + message);
        closeFileHandler(fileHandler);
    }

    public void debug(String message) {
        Crashlytics.log(Log.DEBUG, tag, message);
        if (isFreezed) return;
        FileHandler fileHandler = initFileHandler();
        if (fileHandler == null) return;
        logger.addHandler(fileHandler);
        logger.info(tag + " " + message);
        closeFileHandler(fileHandler);
    }

    public void error(String message, Exception e) {
        Crashlytics.log(Log.ERROR, tag, message);
        Crashlytics.logException(e);
        if (isFreezed) return;
        FileHandler fileHandler = initFileHandler();
        if (fileHandler == null) return;
        logger.addHandler(fileHandler);
        logger.severe(tag + " " + message);

        // The stack trace is rendered into a string and logged as a second record after the
        // message.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);

        e.printStackTrace(pw);

        String stackTrace = sw.toString();
        logger.severe(stackTrace);
        closeFileHandler(fileHandler);
    }

    static void stopLogging() {
        isFreezed = true;
    }

    static void continueLogging() {
        isFreezed = false;
        // Opening and closing one handler right away creates the log file if it does not exist
        // yet.
        FileHandler fileHandler = initFileHandler();
        if (fileHandler != null) fileHandler.close();
    }


    private void closeFileHandler(FileHandler fileHandler) {
        // Removed before closing so later messages through this shared Logger never reach a closed
        // handler.
        logger.removeHandler(fileHandler);
        fileHandler.flush();
        fileHandler.close();
    }
}
