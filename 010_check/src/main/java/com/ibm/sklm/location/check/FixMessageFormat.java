/*
 * A stateless holder of one static helper for message patterns.
 */
package com.ibm.sklm.location.check;

/**
 * Readies a message text for use as a format pattern.
 */
public class FixMessageFormat {

    /** Doubles each apostrophe so that it is printed instead of starting a quoted part. */
    public static String fixPattern(String pattern) {
        // A null pattern throws NullPointerException; can't becomes can''t.
        return pattern.replace("'", "''");
    }
}
