package com.navercorp.pinpoint.bootstrap.recorder;

/**
 * Carries a message; both constructors leave it null unless one is given.
 */
public class SkipResult {
    private String message;

    public SkipResult(String message) {
        this.message = message;
    }

    public SkipResult() {
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
