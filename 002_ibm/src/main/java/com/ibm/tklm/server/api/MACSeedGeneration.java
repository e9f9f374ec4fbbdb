/*
 * Builds a long seed from the first non-empty hardware address found among the network interfaces.
 * It throws KLMException when none has an address.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Seed from the hardware (MAC) address of the first network interface that has one.
 */
public class MACSeedGeneration implements ISeedGeneration {

	public long generateSeed() throws KLMException {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// getNetworkInterfaces may return null; that case falls through to the final
			// exception.
			while (interfaces != null && interfaces.hasMoreElements()) {
				byte[] mac = interfaces.nextElement().getHardwareAddress();
				if (mac != null && mac.length > 0) {
					long seed = 0L;
					for (byte b : mac) {
						// The bytes are packed big-endian and unsigned; for example
						// 00:1A:2B:3C:4D:5E gives 0x001A2B3C4D5E. Beyond eight bytes, the earliest
						// bytes are shifted out.
						seed = (seed << 8) | (b & 0xFF);
					}
					return seed;
				}
			}
		} catch (SocketException e) {
			// An interface query failure is wrapped rather than skipped, so later interfaces are
			// not tried.
			throw new KLMException(e);
		}
		throw new KLMException("No network interface with a hardware address");
	}
}
