/*
 * String names for the test, beta and production environments.
 */
package com.quanovia.quanovia.utils;

public class Environment {
    public static String TEST = "test";
    public static String BETA = "beta";
    public static String PRODUCTION = "production";
}
