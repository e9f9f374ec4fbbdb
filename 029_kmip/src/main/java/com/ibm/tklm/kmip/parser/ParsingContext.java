/*
 * Holds the per-message state the parsers consult. KMIPParser obtains it from the configuration
 * for the parsed header and then sets the request flag before any batch item is read.
 */
package com.ibm.tklm.kmip.parser;

import com.ibm.tklm.kmip.KMIPHeader;
import com.ibm.tklm.kmip.baseobjects.KMIPProtocolVersion;

/**
 * State of one parse: the protocol version received, the local version, the message header and
 * whether a request or a response is being read. The parsers pick their version-specific form
 * from it.
 */
public class ParsingContext {

	private KMIPProtocolVersion version;
	private KMIPProtocolVersion localVersion;
	private KMIPHeader header;
	/**
	 * Defaults to false, so a context never given setIsRequest has its payloads read in response
	 * form.
	 */
	private boolean isRequest;

	public KMIPProtocolVersion getVersion() {
		return version;
	}

	public void setVersion(KMIPProtocolVersion version) {
		this.version = version;
	}

	public KMIPProtocolVersion getLocalVersion() {
		return localVersion;
	}

	public void setLocalVersion(KMIPProtocolVersion localVersion) {
		this.localVersion = localVersion;
	}

	public KMIPHeader getHeader() {
		return header;
	}

	/**
	 * Also takes the protocol version from the header, when it has one.
	 */
	public void setHeader(KMIPHeader header) {
		// A null header, or one with no protocol version, keeps the earlier version; a later
		// setVersion still replaces it.
		this.header = header;
		if (header != null && header.getProtocolVersion() != null)
			this.version = header.getProtocolVersion();
	}

	public boolean getIsRequest() {
		return isRequest;
	}

	public void setIsRequest(boolean isRequest) {
		this.isRequest = isRequest;
	}
}
