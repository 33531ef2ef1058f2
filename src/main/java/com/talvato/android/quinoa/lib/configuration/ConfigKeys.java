package com.talvato.android.quinoa.lib.configuration;

/**
 * Shared string constants for configuration key names; using them instead of literals keeps every
 * lookup of a key spelled the same way.
 */
public class ConfigKeys {
	
	public static final String INTERVAL = "interval";

	public static final String INTERVAL_MS = "intervalMs";

	public static final String LEVEL = "level";

	public static final String SCAN_TIME_MS = "scanTimeMs";

	public static final String COLLECT = "collect";

	public static final String SKIP = "skip";

	public static final String URL = "url";
}
