/*
 * Data-binding variable ids; _all (0) stands for every property.
 */
package com.quanovia.quanovia;

public class BR {
    public static final int _all = 0;
    public static final int activity = 1;
    public static final int fragment = 2;
    public static final int streamingViewModel = 3;
}
