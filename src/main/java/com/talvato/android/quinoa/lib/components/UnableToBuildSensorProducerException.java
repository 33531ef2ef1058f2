package com.talvato.android.quinoa.lib.components;

/**
 * A builder's answer when the device cannot provide the component (missing sensor or permission).
 */
public class UnableToBuildSensorProducerException extends RuntimeException {

    public UnableToBuildSensorProducerException(String message) {
        super(message);
    }
}
