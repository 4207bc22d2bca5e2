package com.evleto.googleBillingTools;

/**
 * Represents the result of an in-app billing operation.
 * Callers read only its message, so the response code is not kept.
 */
public class IabResult {
    String mMessage;

    public IabResult(int response, String message) {
        mMessage = message;
    }

    public String getMessage() { return mMessage; }
}
