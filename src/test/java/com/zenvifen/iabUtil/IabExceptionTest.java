/*
 * Checks that an IabException built from a response code and a message reports that message, both
 * itself and through its IabResult.
 */
package com.zenvifen.iabUtil;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IabExceptionTest {

    @Test
    public void carriesItsResultsMessage() {
        IabException exception = new IabException(3, "Billing unavailable");
        assertEquals("Billing unavailable", exception.getMessage());
        assertEquals("Billing unavailable", exception.getResult().getMessage());
    }
}
