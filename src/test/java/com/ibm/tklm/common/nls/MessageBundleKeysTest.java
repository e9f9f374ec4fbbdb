/*
 * Resolves message ids against the resource bundles. KLMException formats an id with its
 * arguments, PropertyResource formats a migration id, and an id that no bundle holds still throws
 * MissingResourceException.
 */
package com.ibm.tklm.common.nls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.MissingResourceException;

import org.junit.jupiter.api.Test;

import com.ibm.tklm.common.exception.KLMException;

class MessageBundleKeysTest {

    @Test
    void agentErrorIdResolvesToTextWithItsArgument() {
        String msg = new KLMException("CTGKM2995E", new Object[] { "PortMonitoringService" }).getMessage();
        // The text starts with the id and a space, followed by the formatted message.
        assertTrue(msg.startsWith("CTGKM2995E "), msg);
        assertTrue(msg.contains("PortMonitoringService"), msg);
    }

    @Test
    void migrationIdIsFormattedWithItsPath() {
        // The prefix ends in a dot, which joins it to the bundle name that PropertyResource
        // appends.
        PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");
        assertEquals("CTGKS0124E The file /opt/v1/properties/tip.properties does not exist.",
                pr.getFormattedString("CTGKS0124E", new Object[] { "/opt/v1/properties/tip.properties" }));
    }

    @Test
    void unknownIdStillThrows() {
        PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");
        try {
            pr.getString("CTGKM9999X");
            // Reached only if getString returned, which fails the test.
            throw new AssertionError("expected MissingResourceException");
        } catch (MissingResourceException expected) {
            // keys the code never names stay absent
        }
    }
}
