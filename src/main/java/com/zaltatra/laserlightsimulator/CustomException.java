package com.zaltatra.laserlightsimulator;

/**
 * Raised by ConnectionUtil when a connection fails.
 */
public class CustomException extends Exception {

    /**
     * Only a message is kept; no cause is attached.
     */
    public CustomException(String message) {
        super(message);
    }
}
