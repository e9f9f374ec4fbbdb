/*
 * Holds a KMIP 1.1 Query response: the 1.0 lists inherited from KMIPQueryResponse plus a list of
 * extension-information structures. The value constructor keeps a non-empty extension list and
 * leaves the field null otherwise. The parsing constructor starts from an empty parent and creates
 * each list when its tag first appears. getKMIPDataTypeObjects appends the extensions after the
 * parent's elements.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.baseobjects.KMIPv11ExtensionInformation;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;

import java.util.ArrayList;

/**
 * Query response payload of KMIP 1.1: adds the Extension Information list. Parsing reads the 1.0
 * fields and the extensions and hands every other tag to handleUnrecognized, where the later
 * versions take their own fields.
 */
public class KMIPv11QueryResponse extends KMIPQueryResponse {

	/**
	 * Null, never empty, when there is nothing to send: both constructors create or keep the list
	 * only when it has an element, and serialisation skips a null list.
	 */
	protected ArrayList<KMIPv11ExtensionInformation> extensionInformation;

	public KMIPv11QueryResponse(int[] operations, int[] objectTypes, String vendorIdentification, KMIPDataStruct serverInformation,
			String[] applicationNamespaces, ArrayList<KMIPv11ExtensionInformation> extensionInformation) throws KMIPException {
		super(operations, objectTypes, vendorIdentification, serverInformation, applicationNamespaces);
		// An empty list is treated as absent, so getExtensionInformation returns null rather than
		// an empty list. The caller's list object itself is stored, so later changes to it show
		// through.
		if (extensionInformation != null && extensionInformation.size() > 0)
			this.extensionInformation = extensionInformation;
	}

	public KMIPv11QueryResponse(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {
		// All parent fields start null, so the loop can create each list on first use and test
		// single values against what is already held.
		super(null, null, null, null, null);
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));
		while (index < size) {
			KMIPDataTypeObject o = v.get(index++);
			// A null slot in the range is logged and skipped instead of failing the parse.
			if (o == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}
			int tag = o.getTag();
			switch (tag) {
			case 4325468: // Operation
				// Repeated tags accumulate, one entry per element in wire order; for example,
				// three Operation elements give a list of three.
				if (operations == null) operations = new ArrayList<KMIPDataEnumeration>();
				operations.add(o.getDataEnum(tag));
				break;
			case 4325463: // Object Type
				if (objectTypes == null) objectTypes = new ArrayList<KMIPDataEnumeration>();
				objectTypes.add(o.getDataEnum(tag));
				break;
			case 4325379: // Application Namespace
				if (applicationNamespaces == null) applicationNamespaces = new ArrayList<KMIPDataTextString>();
				applicationNamespaces.add(o.getDataTextString(tag));
				break;
			case 4325533: // Vendor Identification
				// Single-valued fields go through writeValue with the value already held, so what
				// a second Vendor Identification does is decided there, not here.
				if (writeValue(vendorIdentification, tag)) vendorIdentification = o.getDataTextString(tag);
				break;
			case 4325512: // Server Information
				if (writeValue(serverInformation, tag)) serverInformation = o.getDataStruct(tag);
				break;
			case 0x4200A4: // Extension Information
				if (extensionInformation == null) extensionInformation = new ArrayList<KMIPv11ExtensionInformation>();
				// Each structure is turned into KMIPv11ExtensionInformation at once with the same
				// parsing context, so a KMIPException from it ends the whole payload parse.
				extensionInformation.add(new KMIPv11ExtensionInformation(context, o.getDataStruct(tag)));
				break;
			default:
				// Subclasses override handleUnrecognized to take their own tags, which gives later
				// versions their only way into this loop.
				handleUnrecognized(context, o);
				break;
			}
		}
	}

	public ArrayList<KMIPv11ExtensionInformation> getExtensionInformation() {
		return extensionInformation;
	}

	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		ArrayList<KMIPDataTypeObject> o = super.getKMIPDataTypeObjects();
		// Extensions follow all parent elements, in list order.
		if (extensionInformation != null)
			for (KMIPv11ExtensionInformation e : extensionInformation) o.add(e.getKMIPDataTypeObject());
		return o;
	}
}
