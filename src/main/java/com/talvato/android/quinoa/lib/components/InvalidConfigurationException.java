package com.talvato.android.quinoa.lib.components;

/**
 * A config section lacks a value the component needs.
 */
public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(String message) {
        super(message);
    }
}
