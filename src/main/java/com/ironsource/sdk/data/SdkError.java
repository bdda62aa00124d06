/*
 * An immutable pair of an error code and its message, as handed to a ResponseListener's onFailure.
 */
package com.ironsource.sdk.data;

public class SdkError {
    private final int code;
    private final String message;

    public SdkError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
