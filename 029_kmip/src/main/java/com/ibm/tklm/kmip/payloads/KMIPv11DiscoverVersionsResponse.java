/*
 * Keeps an ordered list of protocol versions for a Discover Versions response. It can be built by
 * copying a caller's list or parsed from v[index..size), where each 0x420069 structure becomes a
 * KMIPProtocolVersion and anything else goes to handleUnrecognized. The same list feeds
 * getKMIPDataTypeObjects, toOnelineString and getProtocolVersions, so parsed order is preserved on
 * output. An empty list is allowed and encodes to no objects.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.baseobjects.KMIPProtocolVersion;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Discover Versions response payload (KMIP 1.1): the protocol versions the server supports of those
 * the client asked for, most preferred first.
 */
public class KMIPv11DiscoverVersionsResponse extends KMIPResponsePayload {

	private static Logger logger = Logger.getLogger(KMIPv11DiscoverVersionsResponse.class.getName());

	/**
	 * The list is created at declaration, so it is never null even when no versions are given.
	 */
	protected ArrayList<KMIPProtocolVersion> protocolVersions = new ArrayList<KMIPProtocolVersion>();

	public KMIPv11DiscoverVersionsResponse(ArrayList<KMIPProtocolVersion> protocolVersions) {
		// The caller's elements are copied into this payload's own list; a null argument leaves
		// the list empty.
		if (protocolVersions != null)
			this.protocolVersions.addAll(protocolVersions);
	}

	public KMIPv11DiscoverVersionsResponse(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));
		while (index < size) {
			KMIPDataTypeObject o = v.get(index++);
			// Null entries are dropped silently, without the debug log the other payloads write.
			if (o == null) continue;
			// Repeated versions are all kept, each appended in the order it appears.
			if (o.getTag() == 0x420069)
				protocolVersions.add(new KMIPProtocolVersion(context, o.getDataStruct(0x420069)));
			else
				handleUnrecognized(context, o);
		}
	}

	public ArrayList<KMIPProtocolVersion> getProtocolVersions() {
		// Returns the internal list, not a copy; adding to it changes what is later encoded.
		return protocolVersions;
	}

	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() {
		ArrayList<KMIPDataTypeObject> o = new ArrayList<KMIPDataTypeObject>();
		// A fresh list is built on each call, one tagged object per version, in the stored order.
		for (KMIPProtocolVersion p : protocolVersions) o.add(p.getKMIPDataTypeObject());
		return o;
	}

	public int getOperation() {
		// Shared with the request class, which returns the same 30.
		return 30;
	}

	public String toOnelineString() {
		StringBuilder sb = new StringBuilder("KMIPv11DiscoverVersionsResponse { ");
		for (KMIPProtocolVersion p : protocolVersions) sb.append(Utilities.getVariableValueAsString(0x420069, p.getKMIPDataTypeObject()));
		return sb.append(" } ").toString();
	}
}
