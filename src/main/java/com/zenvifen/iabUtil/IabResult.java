package com.zenvifen.iabUtil;

// ============================================================================
// IabResult
// Represents the result of an inApp Billing operation: a response code and a
// message
// ============================================================================
public class IabResult {

    // The member fields
    int         mResponse;
    String      mMessage;


    /*
     * Constructors
     */
    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    /*
     * Public methods
     */

    public String getMessage() {
        return mMessage;
    }
}
