package com.ironsource.environment;

public final class ErrorMessages {
    private ErrorMessages() {
    }

    /** The message for an error code, naming the code. */
    public static String forCode(int code) {
        return "Request failed with error code " + code;
    }
}
