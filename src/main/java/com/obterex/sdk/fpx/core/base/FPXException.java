/*
 * Unchecked exception that carries an integer code beside the usual message and cause; toString
 * prints the code and the localized message together.
 */
package com.obterex.sdk.fpx.core.base;

public class FPXException extends RuntimeException {
    private final int code;

    /**
     * The message is left null here, so toString shows msg=null.
     */
    public FPXException(int code) {
        this.code = code;
    }

    public FPXException(int code, String message) {
        super(message);
        this.code = code;
    }

    public FPXException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    @Override
    public String toString() {
        return "FPXException{" +
                "code=" + code +
                ",msg=" + getLocalizedMessage() +
                '}';
    }
}
