/*
 * Serializes a ConfigSettingsStatusResult to JSON with Gson and writes it as UTF-8 bytes, in the
 * format ConfigFileReader parses back.
 */
package com.talvato.android.quinoa.lib.configuration;

import com.google.gson.Gson;
import com.talvato.android.quinoa.lib.Tracer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class ConfigFileWriter {

	private static final Tracer TRACER = new Tracer("ConfigFileWriter");
	private final Gson mGson;

	public ConfigFileWriter() {
		mGson = new Gson();
	}

	/**
	 * Errors are traced and swallowed, so a failed write still returns normally; the stream is
	 * closed in finally, and a failure to close is only traced as well.
	 */
	public void write(File saveFile, ConfigSettingsStatusResult configSettingsStatusResult) {
		TRACER.trace("Writing config file to " + saveFile.getAbsolutePath());
		FileOutputStream fileOutputStream = null;
		try {
			// FileOutputStream truncates an existing file, so the file holds only the latest
			// result.
			fileOutputStream = new FileOutputStream(saveFile);
			fileOutputStream.write(mGson.toJson(configSettingsStatusResult).getBytes("UTF-8"));
		} catch (FileNotFoundException e) {
			TRACER.traceError(e);
		} catch (UnsupportedEncodingException e) {
			TRACER.traceError(e);
		} catch (IOException e) {
			TRACER.traceError(e);
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					TRACER.traceError(e);
				}
			}
		}
	}

}
