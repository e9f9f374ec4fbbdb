/*
 * Acts as the entry point for creating, changing, removing and finding KMIP key objects, handing
 * each call to a lazily built singleton worker: KmipKeyFactory for creation, KmipKeyUpdate for
 * changes, KmipKeySearch for loading by UUID and KeyMetaDataEntity for deletion. Most methods log
 * entry and exit through KMSDebug, masking KLMKey values as "******" unless the secret-tags
 * property was set when the instance was built. Name lookups first resolve a text name to a UUID
 * and then load the key by that UUID. The nested SortAttributes class turns a flat attribute array
 * into one KLMKey for the attribute-based create path.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.kmip.attributes.ApplicationSpecificInformation;
import com.ibm.tklm.common.vobjects.kmip.attributes.ContactInformation;
import com.ibm.tklm.common.vobjects.kmip.attributes.Custom;
import com.ibm.tklm.common.vobjects.kmip.attributes.Link;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectGroup;
import com.ibm.tklm.common.vobjects.kmip.attributes.OperationPolicyName;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Algorithm;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Digest;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Length;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageLimits;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageMask;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.Initial;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.OriginalCreation;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.Activation;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.Deactivation;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.ProcessStart;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.ProtectStop;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.server.db.dao.KeyMetaDataEntity;

public class KmipKeyEntity implements KmipEntityInterface {
	/**
	 * Created by getInstance on its first call and shared by every later caller.
	 */
	private static KmipKeyEntity theInstance = null;
	private static final String CLASS_NAME = KmipKeyEntity.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();

	/**
	 * Read once in the constructor, so a property change after the singleton is built does not
	 * alter this instance's logging; when false, KLMKey values are logged as "******".
	 */
	private boolean shouldDisplaySecretTags = false;
	
	private KmipKeyEntity() {
		shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();
	}
	
	public final static KmipKeyEntity getInstance() {
		if (theInstance == null) {
			theInstance = new KmipKeyEntity();
		}
		
		return theInstance;
	}

	/****************************************************************************/
	/*	CREATE	*/
	/****************************************************************************/
	/**
	 * Create from a sequence of attributes.
	 * The attributes will be added to the database and a KLMKey with the UUID assigned
	 * by the database will be returned.
	 * @param attrs
	 * @return
	 * @throws TklmDataStoreException
	 */
	public KLMKey create( Attribute[] attrs ) throws TklmDataStoreException {
		String methodName = "create(Attribute[])";
		
		debug.entry("klmstoreapi", CLASS_NAME, methodName, 
				new Object[] { attrs } );
		
		
		// A null array returns null before any exit log; otherwise KmipKeyFactory sorts the
		// attributes into a new KLMKey with SortAttributes and stores that key.
		if (attrs == null) return null;
		
		KmipKeyFactory factory = KmipKeyFactory.getInstance();
		KLMKey ourKey = factory.create( attrs );
		
		debug.exit("klmstoreapi", CLASS_NAME, methodName, shouldDisplaySecretTags ? ourKey : "******");
		return ourKey;
	}
	
	/**
	 * Create from a KLMKey instance.
	 * This instance may be altered by the DB creation.
	 * The instance will be updated with the UUID assigned by the database, and returned.
	 * @param key
	 * @return
	 * @throws TklmDataStoreException
	 */
	public KLMKey create( KLMKey key ) throws TklmDataStoreException {
		String methodName = "create(KLMKey)";
		
		if (shouldDisplaySecretTags) {
			debug.entry("klmstoreapi", CLASS_NAME, methodName, 
					new Object[] { key } );
		} else {
			debug.entry("klmstoreapi", CLASS_NAME, methodName, 
					new Object[] { "******" } );
		}
		
		// Null input returns null without touching the store or writing an exit log.
		if (key == null) return null;
		
		KmipKeyFactory factory = KmipKeyFactory.getInstance();
		// The factory inserts the metadata entry first, copies the new UUID and version onto key,
		// then creates its attributes through KmipAttributeEntity and KmipEntityUtils, so the
		// object returned is key itself.
		KLMKey ourKey = factory.create( key );
		
		debug.exit("klmstoreapi", CLASS_NAME, methodName, shouldDisplaySecretTags ? ourKey : "******");
		return ourKey;
	}
	
	/****************************************************************************/
	/*	DELETE	*/
	/****************************************************************************/
	public void delete( KLMKey theKey ) throws TklmDataStoreException {
		String methodName = "delete(KLMKey)";
		
		if (shouldDisplaySecretTags) {
			debug.entry("klmstoreapi", CLASS_NAME, methodName, 
					new Object[] { theKey } );
		} else {
			debug.entry("klmstoreapi", CLASS_NAME, methodName, 
					new Object[] { "******" } );
		}
		
		
		// A null key or a key without a UUID is ignored; nothing is deleted and no exit is logged.
		if (theKey == null) return;
		
		String keyUuid = theKey.getUUID();
		
		if (keyUuid == null) return;
		
		if (keyUuid != null) {
			KeyMetaDataEntity keyMetaData = KeyMetaDataEntity.getInstance();
			// Deletion is requested only from KeyMetaDataEntity, by UUID; this method issues no
			// separate attribute deletes.
			keyMetaData.delete( theKey.getUUID() );
		}

		debug.exit("klmstoreapi", CLASS_NAME, methodName);
	}
	
	/****************************************************************************/
	/*	UPDATE	*/
	/****************************************************************************/
	/**
	 * Update an existing key according to the information in the KLMKey instance
	 * and return the refreshed key.
	 * @param changes
	 * @return
	 * @throws TklmDataStoreException
	 */
	public KLMKey update( KLMKey changes ) throws TklmDataStoreException {
		String methodName = "update(KLMKey)";
		
		if (shouldDisplaySecretTags) {
			debug.entry("klmstoreapi", CLASS_NAME, methodName, 
					new Object[] { changes } );
		} else {
			debug.entry("klmstoreapi", CLASS_NAME, methodName, 
					new Object[] { "******" } );
		}
		
		
		// Always asks for a refresh, so the caller gets the key as re-read from the store rather
		// than the changes object.
		KLMKey newKey = update( changes, true );
		
		debug.exit("klmstoreapi", CLASS_NAME, methodName, shouldDisplaySecretTags ? newKey : "******");
		return newKey;
	}
	
	/**
	 * Update an existing key according to the information in the KLMKey instance.
	 * Returns null if the instance has no unique identifier.
	 * @param changes
	 * @param refreshKey if true, the key is looked up again after the update
	 * @return
	 * @throws TklmDataStoreException
	 */
	public KLMKey update( KLMKey changes, boolean refreshKey ) throws TklmDataStoreException {
		String methodName = "update(KLMKey,boolean)";
		
		if (shouldDisplaySecretTags) {
			debug.entry("klmstoreapi", CLASS_NAME, methodName, 
					new Object[] { changes, new Boolean(refreshKey) } );
		} else {
			debug.entry("klmstoreapi", CLASS_NAME, methodName, 
					new Object[] { "******", new Boolean(refreshKey) } );
		}
		
		
		// Without a UUID there is no stored key to address, so null is returned and nothing is
		// written.
		if (changes == null) return null;
		
		String keyUuid = changes.getUUID();
		
		if (keyUuid == null) return null;
		
		KmipKeyUpdate update = KmipKeyUpdate.getInstance();
		// KmipKeyUpdate writes the metadata table, then the multi-valued attributes, then the
		// single-valued ones, and hands back the same changes object.
		KLMKey ourKey = update.update( changes );

		if (refreshKey) {
			// Re-reads by UUID so the result reflects what the store holds after the update rather
			// than only what changes carried; with refreshKey false the caller gets changes back
			// as passed in.
			ourKey = lookupByUuid(changes.getUUID()); 
		}
		
		debug.exit("klmstoreapi", CLASS_NAME, methodName, shouldDisplaySecretTags ? ourKey : "******");
		return ourKey;
	}
	
	/****************************************************************************/
	/*	SEARCH	*/
	/****************************************************************************/
	public KLMKey lookup( String identifier, String identifierType ) throws TklmDataStoreException {
		// NAME is the default: valueOf throws for a null or unrecognized identifierType, the
		// exception is swallowed, and lType keeps this value.
		LOOKUP_TYPE lType = LOOKUP_TYPE.NAME;
		
		try {
			lType = LOOKUP_TYPE.valueOf(identifierType);
		}
		catch (Exception e) {
			//	Ignore. Unknown types are treated as NAME
		}
		
		// Any constant other than NAME routes to a UUID lookup; an identifierType such as "foo"
		// falls back to NAME and searches by text name. This method writes no debug entry or exit
		// of its own.
		return lType == LOOKUP_TYPE.NAME ? lookupByName(identifier) : lookupByUuid(identifier);
	}

	/**
	 * Lookup based on key name
	 * @param keyName
	 * @return
	 * @throws TklmDataStoreException
	 */
	public KLMKey lookupByName( String keyName ) throws TklmDataStoreException {
		String methodName = "lookupByName(String)";
		
		debug.entry("klmstoreapi", CLASS_NAME, methodName, 
				new Object[] { keyName } );
		
		
		if (keyName == null) return null;
		
		//	Change any single quotes in the key name to doubled single quotes
		
		if (keyName.contains("'")) {
			// Doubles each single quote, so a name a'b is searched as a''b; lookupUuid passes its
			// argument on unchanged, so direct callers of lookupUuid get no such doubling.
			keyName = keyName.replace("'", "''");
		}
		
		KLMKey ourKey = null;
		
		String uuid = lookupUuid( keyName );
		
		// A null UUID, from no match or from a match that is not a key, leaves ourKey null.
		if (uuid != null) {
			KmipKeySearch keySearch = KmipKeySearch.getInstance();
			ourKey = keySearch.lookupByUuid(uuid);
		}
		
		debug.exit("klmstoreapi", CLASS_NAME, methodName, shouldDisplaySecretTags ? ourKey : "******");
		return ourKey;
	}
	
	/**
	 * Lookup based on the uuid
	 * @param objectUuid
	 * @return
	 * @throws TklmDataStoreException
	 */
	public KLMKey lookupByUuid( String objectUuid ) throws TklmDataStoreException {
		String methodName = "lookupByUuid(String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, 
				new Object[] { objectUuid } );
		
		
		// Null returns null without the exit log; any other value goes to KmipKeySearch, which
		// reads it through KeyMetaDataEntity.
		if (objectUuid == null) return null;
		
		KmipKeySearch keySearch = KmipKeySearch.getInstance();
		KLMKey ourKey = keySearch.lookupByUuid(objectUuid);
		
		debug.exit("klmstoreapi", CLASS_NAME, methodName, shouldDisplaySecretTags ? ourKey : "******");
		
		return ourKey;
	}
	
	/**
	 * Lookup based on a text name
	 * @param keyName
	 * @return
	 * @throws TklmDataStoreException
	 */
	public String lookupUuid( String keyName ) throws TklmDataStoreException {
		String methodName = "lookupUuid(String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, 
				new Object[] { keyName } );
		
		
		ObjectNameSearch oSearch = ObjectNameSearch.getInstance();
		String uuidS = oSearch.lookupByTextName( keyName );
		
		//	Only uuids starting with "KEY" belong to keys
		if ((uuidS != null) && (!uuidS.startsWith("KEY"))) {
			// A result such as ABC-01 becomes null here while KEY-01 is returned, so callers
			// cannot tell no match from a match on a non-key object.
			uuidS = null;
		}
		
		debug.exit("klmstoreapi", CLASS_NAME, methodName, uuidS);
		return uuidS;
	}
	
	/**
	 * Collects a flat KMIP attribute array into one KLMKey and remembers an attribute whose name
	 * it does not recognize; KmipKeyFactory.create(Attribute[]) uses a fresh instance for each
	 * call.
	 */
	static class SortAttributes {
		/**
		 * Null until process runs; afterwards it is reused, so a second process call adds to the
		 * same key instead of starting a new one.
		 */
		private KLMKey key;
		/**
		 * Holds only the last unrecognized attribute; earlier ones are overwritten and none stops
		 * the loop.
		 */
		private Attribute invalidAttr;
		
		public SortAttributes( ) {
		}
		
		void process( Attribute[] attrs ) {
			if (key == null) {
				key = new KLMKey();
			}
			
			// A null array or a null element throws NullPointerException; attributes are handled
			// in array order.
			for (int i=0 ; i<attrs.length ; i++ ) {
				String attrName = attrs[i].getAttributeName();
			
				// Each branch casts to the class matching the name, so an attribute whose object
				// type disagrees with its name throws ClassCastException. add calls accumulate
				// repeated attributes while set calls keep only the last, e.g. two algorithm
				// attributes leave the second.
				if (attrName.equals(Attribute.Types.NAME.getName())) {
					key.addName((Name)attrs[i]);
				}
				else if (attrName.equals(Attribute.Types.CRYPTOGRAPHIC_ALGORITHM.getName())) {
					key.setAlgorithm((Algorithm)attrs[i]);
				}
				else if (attrName.equals(Attribute.Types.CRYPTOGRAPHIC_LENGTH.getName())) {
					key.setLength((Length)attrs[i]);
				}
				else if (attrName.equals(Attribute.Types.OBJECT_GROUP.getName())) {
					key.addObjectGroup((ObjectGroup)attrs[i]);
				}
				else if (attrName.equals(Attribute.Types.LINK.getName())) {
					key.addLink((Link)attrs[i]);
				}
				else if (attrName.equals(Attribute.Types.NAME.getName())) {
					key.addName((Name)attrs[i]);
				}
				else if (attrName.equals(Attribute.Types.CUSTOMCLIENT.getName())) {
					// Client and server custom types both land in the key's single custom
					// collection.
					key.addCustom((Custom)attrs[i]);
				}
				else if (attrName.equals(Attribute.Types.CUSTOMSERVER.getName())) {
					key.addCustom((Custom)attrs[i]);
				}
				else if (attrName.equals(Attribute.Types.DIGEST.getName())) {
					key.addDigest((Digest)attrs[i]);
				}
				else if (attrName.equals(Attribute.Types.APPLICATION_SPECIFIC_INFORMATION.getName())) {
					key.addApplicationSpecificInformation((ApplicationSpecificInformation)attrs[i]);
				}
				else if (attrName.equals(Attribute.Types.CONTACT_INFORMATION.getName())) {
					key.setContactInformation((ContactInformation)attrs[i]);
				}
				else if (attrName.equals(Attribute.Types.CRYPTOGRAPHIC_PARAMETERS.getName())) {
					key.addParameters((Parameters)attrs[i]);
				}
				else if (attrName.equals(Attribute.Types.OPERATION_POLICY_NAME.getName())) {
					key.setOperationPolicyName((OperationPolicyName)attrs[i]);
				}
				else if (attrName.equals(Attribute.Types.CRYPTOGRAPHIC_USAGE_MASK.getName())) {
					key.setUsageMask((UsageMask)attrs[i]);
				}
				else if (attrName.equals(Attribute.Types.USAGE_LIMITS.getName())) {
					key.setUsageLimits((UsageLimits)attrs[i]);
				}
				else if (attrName.equals(Attribute.Types.INITIAL_DATE.getName())) {
					key.setInitial((Initial)attrs[i]);
				}
				else if (attrName.equals(Attribute.Types.ORIGINAL_CREATION_DATE.getName())) {
					key.setOriginalCreation((OriginalCreation)attrs[i]);
				}
				else if (attrName.equals(Attribute.Types.ACTIVATION_DATE.getName())) {
					key.setActivation((Activation)attrs[i]);
				}
				else if (attrName.equals(Attribute.Types.PROCESS_START_DATE.getName())) {
					key.setProcessStart((ProcessStart)attrs[i]);
				}
				else if (attrName.equals(Attribute.Types.PROTECT_STOP_DATE.getName())) {
					key.setProtectStop((ProtectStop)attrs[i]);
				}
				else if (attrName.equals(Attribute.Types.DEACTIVATION_DATE.getName())) {
					key.setDeactivation((Deactivation)attrs[i]);
				}
				else if (attrName.startsWith("x-") || attrName.startsWith("y-")) {
					// Names with an x- or y- prefix are stored as custom attributes even though no
					// Types constant matched them.
					key.addCustom((Custom)attrs[i]);
				}
				else {
					// An unknown attribute is not added to the key; it is reported only through
					// getInvalidAttribute.
					invalidAttr = attrs[i];
				}
			}
		}

		/**
		 * @return the key
		 */
		KLMKey getKey() {
			// Null if process has not been called yet.
			return key;
		}

		/**
		 * @return the invalidAttr
		 */
		Attribute getInvalidAttribute() {
			// Null when every processed attribute was recognized.
			return invalidAttr;
		}
	}
}
