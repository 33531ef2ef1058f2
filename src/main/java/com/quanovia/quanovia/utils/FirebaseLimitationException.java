/*
 * Unchecked IllegalArgumentException subtype with no members of its own.
 */
package com.quanovia.quanovia.utils;

public class FirebaseLimitationException extends IllegalArgumentException {}
