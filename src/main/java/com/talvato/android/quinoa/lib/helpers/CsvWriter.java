package com.talvato.android.quinoa.lib.helpers;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes values as the comma-separated columns of one line. A string holding a comma, quote or
 * line break is quoted, and null is written as an empty column.
 */
public class CsvWriter {

    private final Writer mWriter;
    private boolean mFirstColumn = true;

    public CsvWriter(Writer writer) {
        mWriter = writer;
    }

    public void write(float value) {
        writeColumn(Float.toString(value));
    }

    public void write(long value) {
        writeColumn(Long.toString(value));
    }

    public void write(String value) {
        if (value == null) {
            writeColumn("");
        } else if (value.contains(",") || value.contains("\"") || value.contains("\n") || value.contains("\r")) {
            writeColumn("\"" + value.replace("\"", "\"\"") + "\"");
        } else {
            writeColumn(value);
        }
    }

    private void writeColumn(String text) {
        try {
            if (!mFirstColumn) {
                mWriter.write(',');
            }
            mWriter.write(text);
            mFirstColumn = false;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
