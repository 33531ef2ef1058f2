/*
 * Gathers public string constants holding snake_case key values; constant names and values do not
 * always match, so refer to them by constant.
 */
package com.quanovia.quanovia.utils;

public class Keys {
    public final static String SHARE_PROMOTION_MENU = "share_promotion_menu";
    public final static String SHOW_CONFIG_SCREEN = "show_config_screen";

    public final static String AF_CAMPAIGN_NAME = "af_campaign_name";
    public final static String LATENCY_AFTER_SYNC_MILLISEC = "latency_after_sync";
    public final static String SCAN_START_MILLIS_TIMESTAMP = "scan_start_millis_timestamp";
}
