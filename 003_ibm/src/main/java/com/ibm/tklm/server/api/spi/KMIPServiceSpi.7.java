package com.ibm.tklm.server.api.spi;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.exception.kmip.InvalidFieldException;
import com.ibm.tklm.common.exception.kmip.ItemNotFoundException;
import com.ibm.tklm.common.exception.kmip.KMIPException;
import com.ibm.tklm.common.exception.kmip.KeyNotBackedUpException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.common.vobjects.KLMManagedCryptoObjectBase;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.DeviceMetadata;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.attributes.Link;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.UniqueIdentifier;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.State;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.enums.OperationType;
import com.ibm.tklm.common.vobjects.kmip.enums.StateType;
import com.ibm.tklm.server.api.KMIPUserSession;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.kmip.AttributeChecker;
import com.ibm.tklm.server.api.kmip.KmipApiUtil;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.db.daokmip.KmipEntityInterface;
import com.ibm.tklm.server.db.ejb.KMIPDataStoreLocal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Shared Locate logic. The first locate serves KMIP and CLI callers; the second adds paging,
 * sorting, filtering and an optional total count.
 */
public abstract class KMIPServiceSpi {

	protected Config config;
	protected KMIPDataStoreLocal kmipStore = null;

	private static KMSDebug debug = KMSDebug.getInstance();
	private static String CLASS_NAME = KMIPServiceSpi.class.getName();

	private static final String DEFAULT_DEVICE_GROUP = KLMDeviceType.DefaultDeviceType.GENERIC
		.getDeviceTypeName();

	private Collection<KMIPObject> locate(Integer maxItems,
                                          Integer storageStatusMask, Attribute[] attributes, KLMUserSession context,
                                          boolean cliClient) throws KLMException {
		String methodName = "locate(Integer, Integer, Attribute[], KLMUserSession, boolean)";
		debug.entry("klmapi", CLASS_NAME, methodName);

		boolean kmipCaller = false;

		DeviceMetadata dm = null;
		if ((context != null) && (context instanceof KMIPUserSession)) {
			dm = ((KMIPUserSession)context).getDeviceMetadata();
			kmipCaller = true;
		}

		if (cliClient) {
			kmipCaller = false;
		}
		

		// Bit 1 of the storage status mask selects online objects and bit 2 selects offline ones;
		// a null mask means online only. For example, 3 searches both, 2 gives an empty result and
		// 4 is rejected because neither bit is set.
		boolean online = true;
		boolean offline = true;
		if (storageStatusMask == null) {
			debug.trace("klmapi", CLASS_NAME, methodName,
				"no storage status");
			offline = false;
		} else {
			int statusMask = storageStatusMask.intValue();
			if ((statusMask & 1) == 0) {
				online = false;
			} 
			if ((statusMask & 2) == 0) {
				offline = false;
			}
			if (!online && !offline) {
				debug.trace("klmapi", CLASS_NAME, methodName,
					"invalid storageStatusMask " + Integer.toHexString(statusMask));
				throw new InvalidFieldException("CTGKM1549E", new Object[] {Integer.toHexString(statusMask)});
			}
		}

		// Only online objects are searched, so an offline-only request can never match anything.
		if (offline && !online) {
			return new Vector<KMIPObject>();
		}

		// Locate needs at least an attribute array; an empty array passes this check.
		if (attributes == null) {
			debug.trace("klmapi", CLASS_NAME, methodName,
				"no attributes on Locate");
			throw new InvalidFieldException("CTGKM1550E");
		}


		// A KMIP session uses its device group. Any other caller falls back to the generic device
		// group, and a null group is rejected.
		String aName = DEFAULT_DEVICE_GROUP;
		if (dm != null) {
			aName = dm.getDeviceGroup();
		}
		final String applicationName = aName;

		if (applicationName == null) {
			KLMException ex = new KLMException("CTGKM0514E");
			throw new InvalidFieldException(ex);
		}


		// Names go into a set, so an attribute given twice is checked once.
		TreeSet<String> givenAttrs = new TreeSet<String>();
		for (int i=0; i<attributes.length; i++) {
			givenAttrs.add(attributes[i].getAttributeName());
		}
		TreeSet<String> allowedAttrs = AttributeChecker
			.getAllowedAttributesList(OperationType.LOCATE.ordinal(), -1);
		KmipApiUtil.checkAllowedAttributes(allowedAttrs, givenAttrs, OperationType.LOCATE.ordinal(), context);


		// A null maxItems means no limit.
		int maxitems = Integer.MAX_VALUE;
		if (maxItems != null) {
			maxitems = maxItems.intValue();
		}
		final Integer maxItemsF = maxitems;

		// a key group in the attributes yields the group's next key, which becomes its last active member
		if (!cliClient) {
			String keyGroupName = KmipApiUtil.getKeyGroupName(attributes,
					context);
			if (keyGroupName != null) {
				KLMKey key = KmipApiUtil.getNextKeyFromTheGroup(keyGroupName, context);
				if (key != null) {

					// The backup and release checks apply only to callers with device metadata;
					// CLI and non-KMIP callers receive the key regardless.
					if(dm != null && !validateBackupStatus(key))
						throw new KeyNotBackedUpException(
								"CTGKM1561E", new Object[] {key.getUUID()});
				
					if(dm != null && !validateReleaseStatus(key))
						throw new KeyNotBackedUpException(
								"CTGKM1563E", new Object[] {key.getUUID()});

					KLMKeyGroup group = new KLMKeyGroup();
					group.setGroupName(keyGroupName);
					group.setLastActiveMember(key.getUUID());
					// When the server is read-only or in a multi-master cluster, a failed update
					// of the last active member is only traced, so the key is still served.
					try {
											
					ServiceFactory.getGroupService().updateGroupEntry(context, null, group);
					} catch (KLMException ex) {
						if(PropertyChecker.isSystemReadOnly()||PropertyChecker.isSystemInMultiMasterCluster()) {
							debug.trace("klmapi", CLASS_NAME, methodName, ex);
							//hide the exception
						} else {
							throw ex;
						}
					}
					
					Collection<KMIPObject> keys = new Vector<KMIPObject>();
					keys.add(key);
					debug.exit("klmapi", CLASS_NAME, methodName, key.getUUID());
					return keys;
				} else {
					debug.exit("klmapi", CLASS_NAME, methodName, null);
					return new Vector<KMIPObject>();
				}
			}
		}

		// Exact-match attributes and range pairs are sent to the store separately.
		KmipApiUtil.ValuesAndRanges vars = KmipApiUtil.parseAttrs(attributes);

		Set<Map.Entry<String, Attribute>> valueSet = vars.getValues().entrySet();
		ArrayList<Attribute> valueSearchCriteria = new ArrayList<Attribute>();
		for (Map.Entry<String, Attribute> entry : valueSet) {
			Attribute value = entry.getValue();
			valueSearchCriteria.add(value);
		}
		final ArrayList<Attribute> valueSearchCriteriaF = valueSearchCriteria;

		KmipApiUtil.Ranges ranges = vars.getRanges();
		Set<Map.Entry<String, Attribute[]>> rangeSet = ranges.getAttrPairs().entrySet();
		Collection<Attribute[]> rangeSearchCriteria = new Vector<Attribute[]>();
		for (Map.Entry<String, Attribute[]> entry : rangeSet) {
			Attribute[] value = entry.getValue();
			rangeSearchCriteria.add(value);
		}
		final Collection<Attribute[]> rangeSearchCriteriaF = rangeSearchCriteria;



		Collection<KMIPObject> locateKmipObjects = null;

		try {
			locateKmipObjects = kmipStore.locate(
				valueSearchCriteriaF.toArray(new Attribute[0]),
				rangeSearchCriteriaF, maxItemsF.intValue());
			
			int objectCount = 0;
			if (locateKmipObjects != null) {
				objectCount = locateKmipObjects.size();
			}
			debug.trace("klmapi", CLASS_NAME, methodName,
				"found " + objectCount + " objects");
		} catch (KLMException e) {
			debug.trace("klmapi", CLASS_NAME, methodName, e);
			// Store errors reach the caller as KMIP errors. KMIP exceptions pass through
			// unchanged, a missing object becomes ItemNotFound and anything else becomes
			// GeneralFailure.
			if (e instanceof KMIPException) {
				throw ((KMIPException) e);
			} else if (e instanceof ObjectDoesNotExistException) {
				throw new ItemNotFoundException(e.getMessageID(),
						e.getTokens());
			} else {
				throw new GeneralFailureException(e.getMessageID(),
						e.getTokens());
			}
		}


		Collection<KMIPObject> kmipObjects = new Vector<KMIPObject>();

		if (locateKmipObjects != null) {
			KMIPObject kmipObject = null;

			Iterator<KMIPObject> iter = locateKmipObjects.iterator();
			while (iter.hasNext()) {
				KMIPObject locateKmipObject = iter.next();
				debug.trace("klmapi", CLASS_NAME, methodName,
					"KMIP object = " + locateKmipObject);
				try {
					String uuidS = locateKmipObject.getUUID();
					// The UUID prefix picks the typed fetch. Unknown prefixes, and objects whose
					// fetch throws, are silently left out of the result.
					if (uuidS.startsWith("KEY")) {
						kmipObject = kmipStore.getKey(uuidS, KmipEntityInterface.LOOKUP_TYPE.UUID.name());
					} else if (uuidS.startsWith("CERTIFICATE")) {
						kmipObject = kmipStore.getCertificate(uuidS,
							KmipEntityInterface.LOOKUP_TYPE.UUID.name());
					} else if (uuidS.startsWith("K_SEC_DATA")) {
						kmipObject = kmipStore.getSecretData(uuidS,
							KmipEntityInterface.LOOKUP_TYPE.UUID.name());
					} else if (uuidS.startsWith("K_TEMPLATE")) {
						kmipObject = kmipStore.getTemplate(uuidS,
							KmipEntityInterface.LOOKUP_TYPE.UUID.name());
					} else if (uuidS.startsWith("K_OPQ_OBJ")) {
						kmipObject = kmipStore.getOpaqueObject(uuidS,
								KmipEntityInterface.LOOKUP_TYPE.UUID.name());							
					} else {
						// ignore other object types
						continue;
					}
				} catch (Exception e) {
					continue;
				}
				if (kmipObject != null) {
					// only objects whose state is compromised or earlier are reported
					boolean reportCurrent = false;
					if (ObjectType.ObjectTypes.TEMPLATE.equals(
							kmipObject.getObjectType().getObjectType())) {
						reportCurrent = true; // templates are always reported
					} else {
						State state = kmipObject.getState2();
						if (state != null) {
							State.StateValue sv = (State.StateValue) state.getValue();
							// States are compared by their integer value, so an object with a null
							// state is never reported.
							if (sv.getIntValue() <= StateType.COMPROMISED.ordinal()) {
								reportCurrent = true;
							}
						}
					}
					if (reportCurrent) {
						kmipObjects.add(kmipObject);
					}
				}
			}
		}
		int count = 0;
		if (kmipObjects != null) {
			count = kmipObjects.size();
		}
		debug.exit("klmapi", CLASS_NAME, methodName,
			"KMIP object count = " + count);
		return kmipObjects;
	}
	
	/**
	 * Paged variant. Unlike the plain locate, it does not check the attributes against the Locate
	 * allow-list and does not filter by state. A failed group update here always propagates.
	 */
	private Collection<KMIPObject> locate(Integer maxItems, 
			Integer storageStatusMask, Attribute[] attributes, KLMUserSession context,
			boolean cliClient, int offset, int count, String sortCol,
			Map<String, String> filters, boolean needCount,
			CountHolder cntHolder) throws KLMException {
	
			String methodName = "locate for GUI with pagination";
			debug.entry("klmapi", CLASS_NAME, methodName);
			
			boolean kmipCaller = false;
			
			DeviceMetadata dm = null;
			if ((context != null) && (context instanceof KMIPUserSession)) {
				dm = ((KMIPUserSession) context).getDeviceMetadata();
				kmipCaller = true;
			}
			if (cliClient) {
				kmipCaller = false;
			}
			
			boolean online = true;
			boolean offline = true;
			if (storageStatusMask == null) {
				debug.trace("klmapi", CLASS_NAME, methodName,
					"no storage status");
				offline = false;
			} else {
				int statusMask = storageStatusMask.intValue();
				if ((statusMask & 1) == 0) {
					online = false;
				} 
				if ((statusMask & 2) == 0) {
					offline = false;
				}
				if (!online && !offline) {
					debug.trace("klmapi", CLASS_NAME, methodName,
						"invalid storageStatusMask " + Integer.toHexString(statusMask));
					throw new InvalidFieldException("CTGKM1549E",
							new Object[] {Integer.toHexString(statusMask)});
				}
			}

			if (offline && !online) {
				return new Vector<KMIPObject>();
			}

			String aName = DEFAULT_DEVICE_GROUP;
			if (dm != null) {
				aName = dm.getDeviceGroup();
			}

			final String applicationName = aName;

			if (applicationName == null) {
				KLMException ex = new KLMException("CTGKM0514E");
				throw new InvalidFieldException(ex);
			}



			int maxitems = Integer.MAX_VALUE;
			if (maxItems != null) {
				maxitems = maxItems.intValue();
			}
			final Integer maxItemsF = maxitems;


			// Same key-group short cut as the plain locate: the group's next key is returned alone
			// and recorded as its last active member.
			if (!cliClient) {
				String keyGroupName = KmipApiUtil.getKeyGroupName(attributes,
						context);
				if (keyGroupName != null) {
					KLMKey key = KmipApiUtil.getNextKeyFromTheGroup(keyGroupName, context);
					if (key != null) {
						
						if(dm != null && !validateBackupStatus(key))
							throw new KeyNotBackedUpException(
									"CTGKM1561E", new Object[] {key.getUUID()});

						
						if(dm != null && !validateReleaseStatus(key))
							throw new KeyNotBackedUpException(
									"CTGKM1563E", new Object[] {key.getUUID()});

						
						KLMKeyGroup group = new KLMKeyGroup();
						group.setGroupName(keyGroupName);
						group.setLastActiveMember(key.getUUID());
												
						ServiceFactory.getGroupService().updateGroupEntry(context, null, group);


						Collection<KMIPObject> keys = new Vector<KMIPObject>();
						keys.add(key);
						debug.exit("klmapi", CLASS_NAME, methodName, key.getUUID());
						return keys;
					} else {
						debug.exit("klmapi", CLASS_NAME, methodName, null);
						return new Vector<KMIPObject>();
					}
				}

			}
			KmipApiUtil.ValuesAndRanges vars = KmipApiUtil.parseAttrs(attributes);

			Set<Map.Entry<String, Attribute>> valueSet = vars.getValues().entrySet();
			ArrayList<Attribute> valueSearchCriteria = new ArrayList<Attribute>();
			for (Map.Entry<String, Attribute> entry : valueSet) {
				Attribute value = entry.getValue();
				valueSearchCriteria.add(value);
			} 
			final ArrayList<Attribute> valueSearchCriteriaF = valueSearchCriteria;

			KmipApiUtil.Ranges ranges = vars.getRanges();
			Set<Map.Entry<String, Attribute[]>> rangeSet = ranges.getAttrPairs().entrySet();
			Collection<Attribute[]> rangeSearchCriteria = new  Vector<Attribute[]>();
			for (Map.Entry<String, Attribute[]> entry : rangeSet) {
				Attribute[] value = entry.getValue();
				rangeSearchCriteria.add(value);
			} 
			final Collection<Attribute[]> rangeSearchCriteriaF = rangeSearchCriteria;

			Collection<KMIPObject> locateKmipObjects = null;
			try {
				// Paging, sorting, filtering and counting are left to the store; cntHolder
				// receives the total when needCount is set.
				locateKmipObjects = kmipStore.locate(valueSearchCriteriaF.toArray(new Attribute[0]), rangeSearchCriteriaF,
						maxItemsF.intValue(), offset, count, sortCol, filters, needCount, cntHolder);       

				int objectCount = 0;
				if (locateKmipObjects != null) {
					objectCount = locateKmipObjects.size();          
				}   
				debug.trace("klmapi", CLASS_NAME, methodName,
						"found " + objectCount + " objects");
			} catch (KLMException e) {
				debug.trace("klmapi", CLASS_NAME, methodName, e);
				if (e instanceof KMIPException) {
					throw ((KMIPException) e);
				} else if (e instanceof ObjectDoesNotExistException) {
					throw new ItemNotFoundException(e.getMessageID(), e.getTokens());
				} else {
					throw new GeneralFailureException(e.getMessageID(), e.getTokens());
				}
			}

			Collection<KMIPObject> kmipObjects = new Vector<KMIPObject>();
			if (locateKmipObjects != null) {
				KMIPObject kmipObject = null;
				Iterator<KMIPObject> iter = locateKmipObjects.iterator();
				while (iter.hasNext()) {
					KMIPObject locateKmipObject = iter.next();
					try {
						String uuidS = locateKmipObject.getUUID();
						if (uuidS.startsWith("KEY")) {
							kmipObject = kmipStore.getKey(uuidS, KmipEntityInterface.LOOKUP_TYPE.UUID.name());
						} else if (uuidS.startsWith("CERTIFICATE")) {
							kmipObject = kmipStore.getCertificate(uuidS, KmipEntityInterface.LOOKUP_TYPE.UUID.name());
						} else if (uuidS.startsWith("K_SEC_DATA")) {
							kmipObject = kmipStore.getSecretData(uuidS,	KmipEntityInterface.LOOKUP_TYPE.UUID.name());
						} else if (uuidS.startsWith("K_OPQ_OBJ")) {
							kmipObject = kmipStore.getOpaqueObject(uuidS, KmipEntityInterface.LOOKUP_TYPE.UUID.name());
						} else if (uuidS.startsWith("K_TEMPLATE")) {
							kmipObject = kmipStore.getTemplate(uuidS, KmipEntityInterface.LOOKUP_TYPE.UUID.name());
						} else {
							// ignore other object types
							continue;
						}
					} catch (Exception e) {
						continue;
					}
					if (kmipObject != null) {
						kmipObjects.add(kmipObject);
					}
				}
			}
			return kmipObjects;
	}
	/**
	 * Checks that every object referenced by a Link attribute exists.
	 */
	private void validateLinkedObjects(Attribute attribute) throws KLMException {
		if (attribute instanceof Link) {
			Link link = (Link)attribute;
			Iterator<IndexedAttributeValue> it = link.getIterator();
			String uuid = null;
			String type = null;
			while (it.hasNext()) {
				Link.LinkValue lv = (Link.LinkValue)(it.next().getAVI());
				uuid = lv.getUuidString();
				type = lv.getLinkType().name();
				Attribute[] attributes = new Attribute[] {
					new UniqueIdentifier(uuid)	};
				Collection<Attribute[]> blank = new ArrayList<Attribute[]>();
				// An exact UUID search with no range criteria.
				Collection<KMIPObject> linkObjs = kmipStore.locate(attributes, blank, 0);
				if (linkObjs.isEmpty()) {
					throw new ItemNotFoundException("CTGKM1560E", new Object[] {uuid, type});
				}
			}
		}
	}
	
	/**
	 * Returns false when a release date is configured and the object was created after it. It also
	 * reloads the shared config field, which validateBackupStatus reads.
	 */
	private boolean validateReleaseStatus(KLMManagedCryptoObjectBase kmipObject) throws KLMException {
			String methodName = "releaseCheck";
			String Timestamp_Format = "yyyy-MM-dd hh:mm:ss.SSS";

			config = TKLMUtil.getConfig(true);
			String backupKeycert = (String)config.get("backup.keycert.before.serving");
			// Setting backup.keycert.before.serving to false, in any case, turns this check off; a
			// missing value or any other value keeps it on.
			if(backupKeycert != null && backupKeycert.equalsIgnoreCase("false")) return true;
			String enableKeyRelease = (String)config.get("enableKeyRelease");
			// The release gate applies only when enableKeyRelease is true, in any case.
			if ((enableKeyRelease != null) && (enableKeyRelease.equalsIgnoreCase("true"))) {
				String releaseDateS = ((String)config.get("release.date"));
				// A missing or unparseable release.date refuses every key rather than allowing
				// them all.
				if (releaseDateS == null) {
					debug.trace("logic", CLASS_NAME, methodName, "release.date property missing from config");
					return false;
				}
				// release.date must match this pattern, for example 2000-01-01 10:30:00.000; text
				// that does not parse refuses the key.
				SimpleDateFormat sdf = new SimpleDateFormat(Timestamp_Format);
				Date releaseDate;
				try {
					releaseDate = sdf.parse(releaseDateS);
				} catch (ParseException e) {
					debug.trace("logic", CLASS_NAME, methodName, "unable to parse release.date property");
					return false;
				}
				
				// after() is strict, so a key created exactly at the release date is still served.
				if(releaseDate==null || kmipObject.getInitialDate().after(releaseDate))
						return false;
			}
			
			return true;
		}

	/**
	 * Returns true only if the object was created no later than the last backup. If no backup has
	 * ever been taken, every key is refused.
	 */
	private boolean validateBackupStatus(
			KLMManagedCryptoObjectBase kmipObject) throws KLMException {
		String backupKeycert = (String)config.get("backup.keycert.before.serving");
		// The same backup.keycert.before.serving switch as in validateReleaseStatus; false skips
		// the backup requirement.
		if(backupKeycert != null && backupKeycert.equalsIgnoreCase("false")) return true;
		Date lastBackupDate = APIUtil.getDataStore().getLastBackupDate();
		if(lastBackupDate==null || kmipObject.getInitialDate().after(lastBackupDate))
				return false;

		return true;
	}
}
