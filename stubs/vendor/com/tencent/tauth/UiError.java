/*
 * Stand-in for the QQ open SDK's UiError.
 */
package com.tencent.tauth;

public class UiError {
    public final int code;
    public final String message;

    public UiError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
