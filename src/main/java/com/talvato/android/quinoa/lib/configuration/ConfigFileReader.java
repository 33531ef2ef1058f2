/*
 * Loads a ConfigSettingsStatusResult back from the JSON file that ConfigFileWriter produces.
 */
package com.talvato.android.quinoa.lib.configuration;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.talvato.android.quinoa.lib.Tracer;

import java.io.File;
import java.util.Scanner;

public class ConfigFileReader {
	
	private static final Tracer TRACER = new Tracer("ConfigFileReader");

	/**
	 * Lines are concatenated without separators, which JSON parsing tolerates; a missing or
	 * unreadable file, or malformed JSON, returns null after a warning.
	 */
	@Nullable
	public ConfigSettingsStatusResult loadFromJson(File configFile) {
		TRACER.trace("Reading config from file " + configFile.getAbsolutePath());
		
		String fileString = "";
		Scanner scanner = null;
		try {
			scanner = new Scanner(configFile);
			while(scanner.hasNext()) {
				fileString = fileString + scanner.nextLine();
			}
			return new Gson().fromJson(fileString, ConfigSettingsStatusResult.class);
		}catch(Exception e) {
			TRACER.traceWarning("Failed to load config", e);
			return null;
		}finally {
			// Closes the file the Scanner opened, on success and on failure alike.
			if(scanner != null) scanner.close();
		}
	}

}
