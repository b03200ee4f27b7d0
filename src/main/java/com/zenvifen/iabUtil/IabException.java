/*
 * Wraps an IabResult in a checked exception and takes the exception message from that result.
 * Every constructor ends in the (IabResult, Exception) form, and getResult gives the wrapped
 * result back to whoever catches it.
 */
package com.zenvifen.iabUtil;

// ============================================================================
// IabException
// Represents inApp Billing Exception
// ============================================================================
public class IabException extends Exception {

    // The member fields
    IabResult    mResult;


    /*
     * Constructors
     */
    public IabException(IabResult r) { this(r, null); }
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    /**
     * r must be non-null, because its getMessage() is read before mResult is stored.
     */
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /*
     * Public methods
     */

    public IabResult getResult() {
        return mResult;
    }
}
