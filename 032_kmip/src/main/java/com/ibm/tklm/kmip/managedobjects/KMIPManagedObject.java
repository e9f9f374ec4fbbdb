/*
 * Base for managed objects: every subclass shares the object type number and unique identifier
 * kept here, and each must encode itself as a KMIPDataStruct. Two switches translate between
 * object types 1 to 8 and their struct tags. They are exact inverses, so a tag from
 * getTagFromObjectType maps back to the same type. The static parse picks the subclass to build
 * from an explicit object type, or from the struct's tag when that type is null, and passes the
 * unique identifier to the subclass constructor.
 */
package com.ibm.tklm.kmip.managedobjects;

import com.ibm.tklm.kmip.KMIPConfig;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.text.MessageFormat;

/**
 * The KMIPManagedObject class is the base class for the individual types:
 * Certificate, Symmetric Key, Public Key, Private Key, Split Key, Template,
 * Secret Data, and Opaque Data. The ManagedObject class allows developers to
 * parse a KMIPDataStruct into the respective type.
 */
public abstract class KMIPManagedObject {
	
	protected int objectType;

	protected String uniqueIdentifier;
	
	/**
	 * Leaves objectType at 0, for which getTagFromObjectType throws until a type is assigned.
	 */
	protected KMIPManagedObject() {
	}
	
	protected KMIPManagedObject(int objectType) {
		this.objectType = objectType;
	}
	
	public int getObjectType() {
		return objectType;
	}

	public String getUniqueIdentifier() {
		return uniqueIdentifier;
	}

	public void setUniqueIdentifier(String uniqueIdentifier) {
		this.uniqueIdentifier = uniqueIdentifier;
	}

	abstract public KMIPDataStruct getKMIPDataTypeObject() throws KMIPException;

	/**
	 * Checks the fields after parsing; object types with required fields override it.
	 */
	public void checkParsed() throws KMIPException {
	}

	/**
	 * A field this object type does not know: the configuration decides whether it is ignored.
	 */
	public void handleUnrecognized(ParsingContext context, KMIPDataTypeObject unknown, String whereFound) throws KMIPException {
		// Delegates to the KMIPConfig singleton, passing the parsing context, the unknown field
		// and where it was found.
		KMIPConfig.getInstance().ignoreUnknownFields(context, unknown, whereFound);
	}
	
	/**
	 * Example: objectType 2 returns the symmetric key tag, and getObjectTypeFromTag of that tag
	 * returns 2 again.
	 */
	public int getTagFromObjectType() throws KMIPException {
		int tag = 0;
		
		switch (objectType) {
		case 1: // certificate
			tag = 4325395;
			break;
		case 2: // symmetric key
			tag = 4325519;
			break;
		case 3: // public key
			tag = 4325485;
			break;
		case 4: // private key
			tag = 4325476;
			break;
		case 5: // split key
			tag = 4325513;
			break;
		case 6: // template
			tag = 4325520;
			break;
		case 7: // secret data
			tag = 4325509;
			break;
		case 8: // opaque object
			tag = 4325467;
			break;
		default:
			// Unknown types, including the 0 left by the no-argument constructor, fail with the
			// type shown in hex.
			throw new KMIPException(256, MessageFormat
					.format(Messages.getString("KMIPManagedObject.0"), Utilities.intToHex(objectType))); //$NON-NLS-1$
		}
		
		return tag;
	}
	
	@SuppressWarnings("static-access")
	protected static int getObjectTypeFromTag(int tag) throws KMIPException {
		int objectType = 0 ;
		
		switch (tag){
		case 4325395: {
			objectType = 1;
			break;
		}
		case 4325519: {
			objectType = 2;
			break;
		}
		case 4325520: {
			objectType = 6;
			break;
		}
		case 4325513: {
			objectType = 5;
			break;
		}
		case 4325509: {
			objectType = 7;
			break;
		}
		case 4325467: {
			objectType = 8;
			break;
		}
		case 4325485: {
			objectType = 3;
			break;
		}
		case 4325476: {
			objectType = 4;
			break;
		}
		default: {
			throw new KMIPException(256, MessageFormat
					.format(Messages.getString("KMIPInvalidValue.1"), "tag", Utilities.intToHex(tag))); //$NON-NLS-1$
		}
		}
		
		return objectType;
	}
	
	/**
	 * A null struct throws before the object type is looked at.
	 */
	public static KMIPManagedObject parse(Integer objectType,String uniqueIdentifier, KMIPDataStruct kmipManagedObject) throws KMIPException {
		KMIPManagedObject managedObject = null;
		
		if(kmipManagedObject == null) {
			throw new KMIPException(7, KMIPText.getErrorStructureIsNull("KMIPText.FIELD_MANAGED_OBJECT")); //$NON-NLS-1$
		} else {
			// Without an explicit type the tag decides, and a tag outside the eight known ones
			// throws here. The default branch below is therefore reached only through an explicit
			// type outside 1 to 8.
			if (objectType == null) {
				objectType = KMIPManagedObject.getObjectTypeFromTag(kmipManagedObject.getTag());
			}
			
			switch (objectType.intValue()) {
			case 1: {
				managedObject = new KMIPCertificate(uniqueIdentifier,kmipManagedObject);
				break;
			} 
			// Symmetric, public and private keys share KMIPKey. Its constructor takes the object
			// type from the struct tag again, so the type passed here only selects the class.
			case 2:
			case 3:
			case 4: {
				managedObject = new KMIPKey(uniqueIdentifier,kmipManagedObject);
				break;
			}
			case 5: {
				managedObject = new KMIPSplitKey(uniqueIdentifier,kmipManagedObject);
				break;
			}
			case 7: {
				managedObject = new KMIPSecretData(uniqueIdentifier,kmipManagedObject);
				break;
			}
			case 6: {
				managedObject = new KMIPTemplate(uniqueIdentifier,kmipManagedObject);
				break;
			}
			case 8: {
				managedObject = new KMIPOpaqueObject(uniqueIdentifier,kmipManagedObject);
				break;
			}
			default:
				managedObject = parseUnrecognized(objectType,uniqueIdentifier,kmipManagedObject);
			}
		}
		
		return managedObject;
	}
	
	/**
	 * Throws for every input, so an unrecognized object type always ends parsing with an
	 * exception.
	 */
	protected static KMIPManagedObject parseUnrecognized(Integer objectType,String uniqueIdentifier,
			KMIPDataStruct kmipManagedObject) throws KMIPException {

		throw new KMIPException(256, MessageFormat.format(
				Messages.getString("KMIPManagedObject.4"), "managed object")); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
