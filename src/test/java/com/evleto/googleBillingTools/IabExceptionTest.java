/*
 * Checks that an IabException built from a code and text exposes the text both directly and
 * through its IabResult.
 */
package com.evleto.googleBillingTools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IabExceptionTest {
    @Test
    public void carriesTheResultMessage() {
        IabException e = new IabException(3, "Billing service unavailable");
        assertEquals("Billing service unavailable", e.getMessage());
        assertEquals("Billing service unavailable", e.getResult().getMessage());
    }
}
