/*
 * Two calls within the same millisecond return the same seed.
 */
package com.ibm.tklm.server.api;

/**
 * Seed from the current time in milliseconds.
 */
public class TimestampSeedGeneration implements ISeedGeneration {

	public long generateSeed() {
		return System.currentTimeMillis();
	}
}
