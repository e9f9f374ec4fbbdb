/*
 * Carries the two identifiers returned when a key pair is rekeyed, one for the private key and one
 * for the public key. The parsing constructor takes each one under its own tag, 4325478 for
 * private and 4325487 for public. It also takes plain identifiers under tag 4325524 and assigns
 * them by arrival order. checkParsed then requires both identifiers to be set.
 * getKMIPDataTypeObjects emits private before public, under the tags the fields were created or
 * parsed with.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPv20RekeyKeyPairResponse extends KMIPResponsePayload {

	static private Logger logger = Logger.getLogger(KMIPv20RekeyKeyPairResponse.class.getName());

	protected KMIPDataTextString uniqueIdentifierPublic;
	protected KMIPDataTextString uniqueIdentifierPrivate;

	public KMIPv20RekeyKeyPairResponse(
		String aUniqueIdentifierPrivate,
		String aUniqueIdentifierPublic) throws KMIPException {
		// Either argument may be null, which leaves that field unset; the object then encodes
		// without it but fails checkParsed.
		if (aUniqueIdentifierPrivate != null) uniqueIdentifierPrivate = new KMIPDataTextString(4325478, aUniqueIdentifierPrivate);
		if (aUniqueIdentifierPublic != null) uniqueIdentifierPublic = new KMIPDataTextString(4325487, aUniqueIdentifierPublic);
	}

	public KMIPv20RekeyKeyPairResponse(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));
		// With only plain tags, the first identifier becomes the private one and the second the
		// public one, and a third throws KMIPException with code 7. A plain identifier that
		// arrives after a private-tagged one lands in the public field.
		while (index < size) {
			KMIPDataTypeObject o = v.get(index++);
			if (o == null) { logger.debug(KMIPText.getParsedObjectIsNullText()); continue; }
			int tag = o.getTag();
			switch (tag) {
				case 4325478: if (writeValue(uniqueIdentifierPrivate, tag)) uniqueIdentifierPrivate = o.getDataTextString(tag); break;
				case 4325487: if (writeValue(uniqueIdentifierPublic, tag)) uniqueIdentifierPublic = o.getDataTextString(tag); break;
				// plain unique identifiers fill the private one first, then the public one
				case 4325524: if (uniqueIdentifierPrivate == null) { uniqueIdentifierPrivate = o.getDataTextString(tag); }
					else if (uniqueIdentifierPublic == null) { uniqueIdentifierPublic = o.getDataTextString(tag); }
					else { throw new KMIPException(7, Messages.getString("KMIPRekeyKeyPairResponse.2")); } break; //$NON-NLS-1$
				default: handleUnrecognized(context, o); break;
			}
		}
	}

	/**
	 * Both identifiers must be present. The public one is checked first, so a payload missing both
	 * reports the public-key message.
	 */
	public void checkParsed() throws KMIPException {
		if (uniqueIdentifierPublic == null)
			throw new KMIPException(7, Messages.getString("KMIPRekeyKeyPairResponse.3")); //$NON-NLS-1$
		if (uniqueIdentifierPrivate == null)
			throw new KMIPException(7, Messages.getString("KMIPRekeyKeyPairResponse.4")); //$NON-NLS-1$
	}

	public String getPublicKeyUniqueIdentifier() {
		if (uniqueIdentifierPublic == null) return null;
		return uniqueIdentifierPublic.getValue();
	}

	public String getPrivateKeyUniqueIdentifier() {
		if (uniqueIdentifierPrivate == null) return null;
		return uniqueIdentifierPrivate.getValue();
	}

	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		ArrayList<KMIPDataTypeObject> o = new ArrayList<KMIPDataTypeObject>();
		if (uniqueIdentifierPrivate != null) o.add(uniqueIdentifierPrivate);
		if (uniqueIdentifierPublic != null) o.add(uniqueIdentifierPublic);
		return o;
	}

	public int getOperation() {
		return 29;
	}

	public String toOnelineString() {
		StringBuilder sb = new StringBuilder();
		sb.append("KMIPv20RekeyKeyPairResponse");
		sb.append(" { ");
		sb.append(Utilities.getVariableValueAsString(4325524, uniqueIdentifierPublic));
		sb.append(Utilities.getVariableValueAsString(4325524, uniqueIdentifierPrivate));
		sb.append(" } ");
		return sb.toString();
	}
}
