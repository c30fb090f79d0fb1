// Stand-in for MSAL (Microsoft Authentication Library) com.microsoft.identity.client.exception.MsalException (msal is not served by Maven with its dependencies).
package com.microsoft.identity.client.exception;

public class MsalException extends Exception {
    private final String errorCode;

    public MsalException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
