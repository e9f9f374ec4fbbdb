/*
 * Stores and retrieves device types, their extended name/value attributes, and the device-type
 * master key records those attributes point to. One shared instance sends each call either to the
 * in-memory DeviceTypeCache or to the DeviceTypeSearch, DeviceTypeFactory and DeviceTypeUpdate
 * database helpers, chosen by the static isCacheOn flag. After each write it brings the cache back
 * in line. Names and role names are trimmed and upper-cased before they are stored or searched,
 * because rows hold that folded form. The add, change and remove attribute methods all go through
 * update, which writes the change and then rereads the row. The master-key methods read the
 * attribute set to find a key UUID and its flags, and check DeviceTypeMasterKeyCache before the
 * database.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.crypto.util.EncryptorFactory;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.AttributeNotFoundException;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMDeviceTypeMasterKey;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.db.dao.jdbc.Delete;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;
import com.ibm.tklm.server.db.vobjects.TklmDeviceTypeAttribute;

import java.security.Key;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;

/**
 * Singleton data-access entry point for KMT_DEVICE_TYPE rows and the attribute and master-key rows
 * tied to them; get it through getInstance.
 */
public class DeviceTypeEntity extends TklmEntity {

	/**
	 * Table and column names; the column names go into AttributeNotFoundException so the caller
	 * learns which required value was missing.
	 */
	public final static String TABLE_NAME = "KMT_DEVICE_TYPE";
	public final static String COLUMN_BASE_FAMILY_ID = "BASE_FAMILY_ID";
	public final static String COLUMN_NAME = "NAME";
	public final static String COLUMN_ROLENAME = "ROLE_NAME";
	public final static String COLUMN_DEVICE_GROUP_TYPE = "DEVICE_GROUP_TYPE";
	public final static String COLUMN_LASTUPDATETIMESTAMP = "LAST_UPDATE_TIMESTAMP";

	public static final String TABLE_ALIAS = "T4";
	/**
	 * Finds any device type updated after the recorded last backup, or any device type at all when
	 * no backup date is set. The two tables are listed with no join condition, so every
	 * device-type row is compared with every backup row. FETCH FIRST ROW ONLY stops at one row,
	 * because only existence matters.
	 */
	private static final String EXIST_DEVICE_TYPE_WITH_NO_BACKUP = "SELECT KMT_DEVICE_TYPE.UUID FROM KMT_DEVICE_TYPE, KMT_BACKUP WHERE ((KMT_BACKUP.LASTBACKUPDATE IS NULL) OR (KMT_DEVICE_TYPE.LAST_UPDATE_TIMESTAMP > KMT_BACKUP.LASTBACKUPDATE)) FETCH FIRST ROW ONLY";


	private static final String CLASS_NAME = DeviceTypeEntity.class.getName();
	private static final KMSDebug debug = KMSDebug.getDebug();
	/**
	 * Shared instance, created on the first getInstance call and reused after that.
	 */
	private static DeviceTypeEntity theInstance = null;
	/**
	 * Decides, in each method below, whether DeviceTypeCache is read and updated. It starts false,
	 * so reads then go to the database helpers.
	 */
	private static boolean isCacheOn = false;

	/**
	 * Private so that getInstance is the only way to get an instance.
	 */
	private DeviceTypeEntity() {
	}

	/**
	 * Lazily creates the single instance the first time it is asked for; later calls return the
	 * same object.
	 */
	public static DeviceTypeEntity getInstance() {
		if (theInstance == null) {
			theInstance = new DeviceTypeEntity();
		}
		return theInstance;
	}

	/**
	 * Inserts a device type and its extended properties. A null argument returns null. A negative
	 * base family, or a name or role name that is null or blank after trimming, throws
	 * AttributeNotFoundException naming that column. The caller's object is changed in place to
	 * the folded name and role name before the insert.
	 */
	public KLMDeviceType create(KLMDeviceType deviceType) throws TklmDataStoreException {
		String methodName = "create(KLMDeviceType)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { (deviceType != null) ? deviceType.toString() : (String) null });
		if (deviceType == null) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, "deviceType == null");
			return (null);
		}
		int baseFamily = deviceType.getBaseDeviceFamily();
		if (baseFamily < 0) {
			throw new AttributeNotFoundException(TABLE_NAME, COLUMN_BASE_FAMILY_ID, "create");
		}

		// The trimmed, upper-cased copies are used only for validation here, so a name of "   " is
		// rejected. For example, " tape1 " passes and is written back below as "TAPE1".
		String deviceTypeName = (deviceType.getName() != null) ? deviceType.getName().trim().toUpperCase() : null;
		if ((deviceTypeName == null) || (deviceTypeName.length() < 1)) {
			throw new AttributeNotFoundException(TABLE_NAME, COLUMN_NAME, "create");
		}

		String roleName = (deviceType.getRoleName() != null) ? deviceType.getRoleName().trim().toUpperCase() : null;
		if ((roleName == null) || (roleName.length() < 1)) {
			throw new AttributeNotFoundException(TABLE_NAME, COLUMN_ROLENAME, "create");
		}

		// set the device name and roleName to upper case in the
		// KLMDeviceType object
		String foldedName = deviceType.getName();
		if (foldedName != null) {
			deviceType.setName(foldedName.trim().toUpperCase());
		}
		String foldedRoleName = deviceType.getRoleName();
		if (foldedRoleName != null) {
			deviceType.setRoleName(foldedRoleName.trim().toUpperCase());
		}
		// The row goes in before the attributes because each attribute row needs the instance id
		// the factory returns.
		KLMDeviceType createdDeviceType = DeviceTypeFactory.getInstance().create(deviceType);

		// Each extended property becomes one attribute row keyed by the new id. A null or empty
		// Properties writes no attribute rows.
		Properties extendedProperties = deviceType.getExtendedProperties();
		if (extendedProperties != null) {
			if (extendedProperties.size() > 0) {
				DeviceTypeAttribute dta = DeviceTypeAttribute.getInstance();
				// propertyNames also returns keys from the Properties object's defaults, so
				// inherited values are stored too.
				Enumeration<?> iter = extendedProperties.propertyNames();
				TklmDeviceTypeAttribute tklmDeviceTypeAttribute = null;
				int deviceTypeId = createdDeviceType.getInstanceId();

				while (iter.hasMoreElements()) {
					String propName = ((String) iter.nextElement());
					String propValue = extendedProperties.getProperty(propName);
					tklmDeviceTypeAttribute = new TklmDeviceTypeAttribute();
					tklmDeviceTypeAttribute.setDeviceTypeId(deviceTypeId);
					tklmDeviceTypeAttribute.setAttributeName(propName);
					tklmDeviceTypeAttribute.setAttributeValue(propValue);
					dta.create(tklmDeviceTypeAttribute);
				}
			}
		}
		// The cache gets the created object so that later cached lookups find it without a reload.
		if (isCacheOn) {
			DeviceTypeCache.getInstance().onAdd(createdDeviceType);
		}

		debug.exit("klmstoreapi", CLASS_NAME, methodName, createdDeviceType.toString());
		return (createdDeviceType);
	}

	/**
	 * Deletes one device type row and then its attribute rows. A negative id returns false without
	 * touching the store. An id that matches no row throws ObjectDoesNotExistException.
	 */
	public boolean delete(int deviceTypeId) throws TklmDataStoreException {
		String methodName = "delete(deviceTypeId)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { deviceTypeId });

		// cant delete unless all the required paramenters are included.
		if ((deviceTypeId < 0)) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, "false");
			return false;
		}

		int count = 0;
		Delete delete = new Delete();
		NamedParameters pp = new NamedParameters();
		// filter by device type id.
		pp.addParam("UUID", deviceTypeId);
		// The returned row count is the only way to detect an unknown id, so the attribute delete
		// and the cache update below run only when a row was actually removed.
		count = delete.deleteByANDFilter(TABLE_NAME, "", pp);
		if (count == 0) {
			ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
			odnee.setObjectUUID(String.valueOf(deviceTypeId));
			odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.DEVICETYPE);
			throw odnee;
		}
		// its attributes go with it, or a later type given the same id would show them
		NamedParameters attrs = new NamedParameters();
		attrs.addParam(DeviceTypeAttribute.COLUMN_DEVICE_TYPE_ID, deviceTypeId);
		// The count here is ignored, because a device type with no attributes is valid.
		delete.deleteByANDFilter(DeviceTypeAttribute.TABLE_NAME, "", attrs);
		// delete from cache, if cache is on.
		if (isCacheOn) {
			// Removed from the cache only after both deletes succeed, so a failed delete leaves
			// the cached entry in place.
			DeviceTypeCache.getInstance().onDelete(deviceTypeId);
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, "true");
		return true;
	}

	/**
	 * Looks up a specific device type.
	 * 
	 * @param deviceTypeId
	 *            id of the device type to look up
	 * 
	 * @return device type found, or null if the id is -1
	 * @throws ObjectDoesNotExistException
	 *             if no device type with this id exists
	 */
	public KLMDeviceType lookup(int deviceTypeId) throws TklmDataStoreException {
		// Only -1 returns null. Any other id, negative or not, is looked up, and a miss throws.
		// For example, id -5 reaches the search, gets null back, and throws
		// ObjectDoesNotExistException with UUID "-5".
		String methodName = "lookup(deviceTypeId)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { deviceTypeId });
		// an id of -1 means no device type
		if (deviceTypeId == -1) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, null);
			return null;
		}

		KLMDeviceType deviceType = null;
		if (isCacheOn) {
			deviceType = DeviceTypeCache.getInstance().lookupById(deviceTypeId);
		} else {
			DeviceTypeSearch search = DeviceTypeSearch.getInstance();
			deviceType = search.lookup(deviceTypeId);
		}
		if (deviceType == null) {
			ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
			odnee.setObjectUUID(String.valueOf(deviceTypeId));
			odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.DEVICETYPE);
			throw odnee;
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, deviceType);
		return deviceType;
	}

	/**
	 * Looks up a specific device type by name.
	 * 
	 * @param deviceTypeName
	 *            name of the device type to look up
	 * 
	 * @return device type found, or null
	 */
	public KLMDeviceType lookup(String deviceTypeName) throws TklmDataStoreException {
		// Unlike the id form, a missing name returns null instead of throwing.
		String methodName = "lookup(deviceTypeName)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { deviceTypeName });
		// device type name should not be null
		if (deviceTypeName == null) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, null);
			return null;
		}
		KLMDeviceType deviceType = null;

		// Folding lets " tape " match the stored "TAPE". A blank name folds to the empty string
		// and is still passed to the lookup.
		String foldedName = deviceTypeName.trim().toUpperCase();
		if (isCacheOn) {
			deviceType = DeviceTypeCache.getInstance().lookupByName(foldedName);
		} else {
			DeviceTypeSearch search = DeviceTypeSearch.getInstance();
			deviceType = search.lookup(foldedName);
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, deviceType);
		return deviceType;
	}

	/**
	 * Returns a collection of all device types
	 * 
	 * @return collection of device types
	 */
	public Collection<KLMDeviceType> searchAll() throws TklmDataStoreException {
		// Returns every device type, from the cache when it is on, otherwise from
		// DeviceTypeSearch.
		String methodName = "searchAll()";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		Collection<KLMDeviceType> deviceTypes = null;
		if (isCacheOn) {
			// The cache branch returns early, so no exit trace is written for it.
			deviceTypes = DeviceTypeCache.getInstance().searchAll();
			return deviceTypes;
		}
		DeviceTypeSearch search = DeviceTypeSearch.getInstance();
		deviceTypes = search.searchAll();
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return deviceTypes;
	}

	/**
	 * Paged, sorted and filtered listing. Only when needCount is true does the call reach
	 * DeviceTypeSearch with paging and filters. When needCount is false, the result is the cache's
	 * full list if the cache is on, and null otherwise. The paged getDeviceFamilyList depends on
	 * that null to fall back to searchAll.
	 */
	public Collection<KLMDeviceType> searchAll(int offset, int count, String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder,
			String type, Collection excludedFamilies, Collection permissions) throws TklmDataStoreException {
		String methodName = "searchAllForGUIREST";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		Collection<KLMDeviceType> deviceTypes = null;
		if (needCount) {
			DeviceTypeSearch search = DeviceTypeSearch.getInstance();
			deviceTypes = search.searchAll(offset, count, sortCol, filters, needCount, cntHolder, type, excludedFamilies, permissions);
		} else {
			if (isCacheOn) {
				deviceTypes = DeviceTypeCache.getInstance().searchAll();
				if (needCount) {
					cntHolder.setCount(deviceTypes.size());
				}
			}

		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return deviceTypes;
	}

	/**
	 * Searchs for a device types based on values specified in a template.
	 * 
	 * @return collections of devices found
	 */
	public Collection<KLMDeviceType> searchByTemplate(KLMDeviceType searchTemplate) throws TklmDataStoreException {
		// Matches device types against the fields set in a template. A null template returns null.
		// The caller's template is changed: its name and role name are folded in place.
		String methodName = "searchByTemplate()";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		if (searchTemplate == null) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, null);
			return null;
		}
		Collection<KLMDeviceType> deviceTypes = null;
		// set the name and roleName parameters to upper case, because that's
		// what is stored in the table
		String foldedName = searchTemplate.getName();
		if (foldedName != null) {
			searchTemplate.setName(foldedName.trim().toUpperCase());
		}
		String foldedRoleName = searchTemplate.getRoleName();
		if (foldedRoleName != null) {
			searchTemplate.setRoleName(foldedRoleName.trim().toUpperCase());
		}

		// Cached results are tried first. A null or empty cache result falls through to the
		// database search, so a template that matches nothing always costs a database query.
		if (isCacheOn) {
			deviceTypes = DeviceTypeCache.getInstance().searchByTemplate(searchTemplate);
		}
		if ((deviceTypes == null) || (deviceTypes.size() == 0)) {
			DeviceTypeSearch search = DeviceTypeSearch.getInstance();
			deviceTypes = search.searchByTemplate(searchTemplate);
		}
		// The result is never null for a non-null template; an empty set stands for no matches.
		if (deviceTypes == null) {
			deviceTypes = new HashSet<KLMDeviceType>(0);
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return deviceTypes;
	}

	/**
	 * Updates a specific device type. Only the extended attributes of the
	 * device type are updated.
	 * 
	 * @param deviceTypeId
	 *            id of the device type to be updated
	 * @param changes
	 *            KLMDeviceType object with the changes to be done. Only
	 *            extended attributes are used, the rest of the attributes will
	 *            be ignored.
	 * 
	 * @return updated device type, or null
	 */

	public KLMDeviceType update(int deviceTypeId, KLMDeviceType changes, boolean replaceAllAttributes) throws TklmDataStoreException {
		// Updates only the extended attributes of a device type. A negative id, a null changes
		// object, or null or empty extended properties returns null without touching the store.
		// replaceAllAttributes is passed straight to DeviceTypeUpdate, which decides whether
		// attributes missing from changes are kept.
		String methodName = "update (deviceTypeId, changes)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { deviceTypeId, changes });

		// No deviceTypeId, return
		if ((deviceTypeId < 0) || (changes == null)) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, "Null device type id was provided");
			return null;
		}
		// if no properties to be update were passed in, then there is no work
		// to be done here.
		Properties props = changes.getExtendedProperties();
		if ((props == null) || (props.size() < 1)) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, "No properties to update were provided");
			return null;
		}

		DeviceTypeUpdate update = DeviceTypeUpdate.getInstance();
		update.update(deviceTypeId, changes, replaceAllAttributes);
		// Rereads from the database instead of building the result from changes, so both the
		// caller and the cache get the state as stored.
		KLMDeviceType updatedDeviceType = DeviceTypeSearch.getInstance().lookup(deviceTypeId);
		if (isCacheOn) {
			DeviceTypeCache.getInstance().onUpdate(deviceTypeId, updatedDeviceType);
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return updatedDeviceType;
	}

	/**
	 * Returns the set of attributes defined for a device type
	 * 
	 * @param deviceTypeId
	 *            device type
	 * 
	 * 
	 * @return Properties object containing the attribute-value pairs
	 */

	public Properties getDeviceTypeAttributes(int deviceTypeId) throws TklmDataStoreException {
		// Delegates to DeviceTypeAttribute without first checking that the device type exists.
		return DeviceTypeAttribute.getInstance().searchByInstanceId(deviceTypeId);
	}

	/**
	 * Adds an extended attribute to a device type.
	 * 
	 * @param deviceTypeId
	 *            device type id
	 * @param attributeName
	 *            attribute name
	 * @param attributeValue
	 *            attribute value
	 */

	public int addDeviceTypeAttribute(int deviceTypeId, String attributeName, String attributeValue) throws TklmDataStoreException {
		// Adds or overwrites one attribute. lookup(int) throws first if the device type is
		// missing. The write runs only when the stored value differs. For example, with stored
		// a=1, adding a=1 writes nothing, while a=2 calls update.
		String methodName = "addDeviceTypeAttribute (deviceTypeId, attributeName)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { deviceTypeId, attributeName });
		// confirm the specified device type exists.
		lookup(deviceTypeId);
		Properties attrs = DeviceTypeAttribute.getInstance().searchByInstanceId(deviceTypeId);
		String existingValue = attrs.getProperty(attributeName);
		if ((existingValue == null) || (!existingValue.equals(attributeValue))) {
			Properties extendedAttributeChanges = new Properties();
			extendedAttributeChanges.setProperty(attributeName, attributeValue);
			KLMDeviceType changes = new KLMDeviceType();
			changes.setInstanceId(deviceTypeId);
			changes.setExtendedProperties(extendedAttributeChanges);
			// false keeps the other attributes, because changes holds only this one name.
			update(deviceTypeId, changes,false);
		}
		int result = ((attrs.contains(attributeName)) ? 0 : 1);
		debug.exit("klmstoreapi", CLASS_NAME, methodName, result);
		return result;
	}
	
	/**
	 * Same as the three-argument form, except the caller's version is carried in the changes
	 * object that DeviceTypeUpdate receives.
	 */
	public int addDeviceTypeAttribute(int deviceTypeId, int version, String attributeName, String attributeValue) throws TklmDataStoreException {
		String methodName = "addDeviceTypeAttribute (deviceTypeId, version, attributeName, attributeValue)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { deviceTypeId, version, attributeName, attributeValue });
		// confirm the specified device type exists.
		lookup(deviceTypeId);
		Properties attrs = DeviceTypeAttribute.getInstance().searchByInstanceId(deviceTypeId);
		String existingValue = attrs.getProperty(attributeName);
		if ((existingValue == null) || (!existingValue.equals(attributeValue))) {
			Properties extendedAttributeChanges = new Properties();
			extendedAttributeChanges.setProperty(attributeName, attributeValue);
			KLMDeviceType changes = new KLMDeviceType();
			changes.setInstanceId(deviceTypeId);
			changes.setVersion(version);
			changes.setExtendedProperties(extendedAttributeChanges);
			update(deviceTypeId, changes,false);
		}
		int result = ((attrs.contains(attributeName)) ? 0 : 1);
		debug.exit("klmstoreapi", CLASS_NAME, methodName, result);
		return result;
	}
	
	/**
	 * Changes the value of an attribute that already exists. lookup(int) throws for an unknown
	 * device type. A name not yet present is ignored and nothing is written.
	 */
	public void updateDeviceTypeAttribute(int deviceTypeId, String attributeName, String newAttributeValue) throws TklmDataStoreException {
		String methodName = "addDeviceTypeAttribute (deviceTypeId, attributeName)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { deviceTypeId, attributeName });
		// confirm the specified device type exists.
		lookup(deviceTypeId);
		Properties attrs = DeviceTypeAttribute.getInstance().searchByInstanceId(deviceTypeId);
		/*
		 * check that the attribute name exists, otherwise return
		 */
		if (!attrs.containsKey(attributeName)) {
			// This early return skips the exit trace.
			return;
		}


		Properties extendedAttributeChanges = new Properties();
		extendedAttributeChanges.setProperty(attributeName, newAttributeValue);
		KLMDeviceType changes = new KLMDeviceType();
		changes.setInstanceId(deviceTypeId);
		changes.setExtendedProperties(extendedAttributeChanges);
		update(deviceTypeId, changes,false);
		
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
	}

	/**
	 * Removes an extended attribute from a device type.
	 * 
	 * @param deviceTypeId
	 *            device type id
	 * @param attributeName
	 *            attribute name
	 * 
	 * @return 1 if the attribute was removed, 0 otherwise
	 */

	public int removeDeviceTypeAttribute(int deviceTypeId, String attributeName) throws TklmDataStoreException {
		// Removes one attribute and returns 1, or returns 0 if the name is not present. No
		// existence lookup is done for the device type here, so an unknown id is reported only
		// through the attribute search result.
		String methodName = "removeDeviceTypeAttribute (deviceTypeId, attributeName)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { deviceTypeId, attributeName });
		KLMDeviceType changes = new KLMDeviceType();
		changes.setInstanceId(deviceTypeId);

		// Get the existing set of attributes:
		Properties attrs = DeviceTypeAttribute.getInstance().searchByInstanceId(deviceTypeId);
		// check that the attribute name exists, otherwise return
		if (!attrs.containsKey(attributeName)) {
			return (0);
		}
		Properties extendedAttributeChanges = new Properties();
		// Removal is requested by sending the attribute through update with an empty value.
		extendedAttributeChanges.setProperty(attributeName, "");
		changes.setExtendedProperties(extendedAttributeChanges);
		update(deviceTypeId, changes,false);
		debug.exit("klmstoreapi", CLASS_NAME, methodName, 1);
		return (1);

	}
	
	/**
	 * Same as the two-argument remove, with the caller's version set on the changes object passed
	 * to update.
	 */
	public int removeDeviceTypeAttribute(int deviceTypeId, int version, String attributeName) throws TklmDataStoreException {
		String methodName = "removeDeviceTypeAttribute (deviceTypeId, version, attributeName)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { deviceTypeId, version, attributeName });
		KLMDeviceType changes = new KLMDeviceType();
		changes.setInstanceId(deviceTypeId);

		// Set the version:
		changes.setVersion(version);

		// Get the existing set of attributes:
		Properties attrs = DeviceTypeAttribute.getInstance().searchByInstanceId(deviceTypeId);
		// check that the attribute name exists, otherwise return
		if (!attrs.containsKey(attributeName)) {
			return (0);
		}
		Properties extendedAttributeChanges = new Properties();
		extendedAttributeChanges.setProperty(attributeName, "");
		changes.setExtendedProperties(extendedAttributeChanges);
		update(deviceTypeId, changes,false);
		debug.exit("klmstoreapi", CLASS_NAME, methodName, 1);
		return (1);
	}

	public int countDevicesReferencingCertificate(String certAlias, int deviceTypeId) throws TklmDataStoreException {
		// lookup(int) is used only for its check: it throws ObjectDoesNotExistException for an
		// unknown device type before any count is run.
		lookup(deviceTypeId);
		// fixme check the certAlias
		return DeviceTypeSearch.getInstance().countDevicesReferencingCertificate(certAlias, deviceTypeId);
	}

	public int countDevicesReferencingKey(String keyAlias, int deviceTypeId) throws TklmDataStoreException {
		// Same existence check as above, ahead of counting devices that reference the key alias.
		lookup(deviceTypeId);
		// fixme check the KeyAlias
		return DeviceTypeSearch.getInstance().countDevicesReferencingKey(keyAlias, deviceTypeId);
	}

	public int countDevicesReferencingKeyGroup(String keyGroupName, int deviceTypeId) throws TklmDataStoreException {
		// The group lookup runs before the device-type check, so the group is checked first.
		GroupEntity.getInstance().lookup(keyGroupName);
		lookup(deviceTypeId);
		return DeviceTypeSearch.getInstance().countDevicesReferencingKeyGroup(keyGroupName, deviceTypeId);
	}

	/**
	 * Maps ids to names by position. A null list returns null. A negative id leaves null at that
	 * index, so [3, -1] gives [name of 3, null]. It reads through DeviceTypeSearch directly,
	 * without the cache.
	 */
	static String[] getDeviceTypeNames(List<Integer> deviceTypeIds) throws TklmDataStoreException {
		String[] deviceTypeNames = null;
		if (deviceTypeIds != null) {
			deviceTypeNames = new String[deviceTypeIds.size()];
			Iterator<Integer> iter = deviceTypeIds.iterator();
			int i = 0;
			while (iter.hasNext()) {
				Integer deviceTypeId = iter.next();
				if (deviceTypeId >= 0) {
					String deviceTypeName = DeviceTypeSearch.getInstance().lookup(deviceTypeId.intValue()).getName();
					deviceTypeNames[i] = deviceTypeName;
				}
				i++;
			}
		}
		return deviceTypeNames;
	}

	/**
	 * Maps names to instance ids by position. Names are upper-cased but not trimmed before the
	 * lookup, unlike lookup(String), so a name with surrounding spaces is searched as given. A
	 * null array returns null.
	 */
	static int[] getDeviceTypeIds(String[] deviceTypeNames) throws TklmDataStoreException {
		int[] deviceTypeIds = null;
		if (deviceTypeNames != null) {
			deviceTypeIds = new int[deviceTypeNames.length];
			for (int i = 0; i < deviceTypeNames.length; i++) {
				String deviceTypeName = deviceTypeNames[i].toUpperCase();
				if (deviceTypeName != null) {
					int deviceTypeId = DeviceTypeSearch.getInstance().lookup(deviceTypeName).getInstanceId();
					deviceTypeIds[i] = deviceTypeId;
				}
			}
		}
		return deviceTypeIds;
	}

	/**
	 * Filters all device types by family kind: 0 keeps types whose base family equals their own
	 * instance id, 1 keeps types whose base family differs, and 2 keeps both. Every kind drops
	 * types with base family 0, and any other value gives an empty list. For example, id 5 with
	 * base 5 is listed under 0 and 2, and id 7 with base 5 under 1 and 2. A null argument throws
	 * NullPointerException at intValue.
	 */
	public List<KLMDeviceType> getDeviceFamilyList(Integer deviceFamilyType) throws TklmDataStoreException {
		String methodName = "getDeviceFamilyList()";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		int deviceFamily = deviceFamilyType.intValue();
		Collection<KLMDeviceType> allDeviceTypes = searchAll();
		List<KLMDeviceType> result = new ArrayList<KLMDeviceType>();
		Iterator<KLMDeviceType> it = allDeviceTypes.iterator();
		while (it.hasNext()) {
			KLMDeviceType devType = it.next();
			if ((devType.getBaseDeviceFamily() == devType.getInstanceId()) && (deviceFamily == 0) && (devType.getBaseDeviceFamily() != 0)) {
				debug.trace("klmstoreapi", CLASS_NAME, methodName, "Base Device Family " + devType.toString());
				result.add(devType);
			} else if ((devType.getBaseDeviceFamily() != devType.getInstanceId()) && (deviceFamily == 1) && (devType.getBaseDeviceFamily() != 0)) {
				debug.trace("klmstoreapi", CLASS_NAME, methodName, "Derived Device Family " + devType.toString());
				result.add(devType);
			} else if ((deviceFamily == 2) && (devType.getBaseDeviceFamily() != 0)) {
				debug.trace("klmstoreapi", CLASS_NAME, methodName, "Base or Derived Device Family " + devType.toString());
				result.add(devType);
			}
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return result;
	}

	/**
	 * Same family filter as the single-argument form, applied after the paged search. Because
	 * filtering runs after paging, a page can hold fewer than count entries. cntHolder keeps
	 * whatever count the search set, before this filter.
	 */
	public List<KLMDeviceType> getDeviceFamilyList(Integer deviceFamilyType, int offset, int count, String sortCol, Map<String, String> filters, boolean needCount,
			CountHolder cntHolder, String type, Collection excludedFamilies, Collection permissions) throws TklmDataStoreException {
		String methodName = "getDeviceFamilyList()";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		int deviceFamily = deviceFamilyType.intValue();
		Collection<KLMDeviceType> allDeviceTypes = searchAll(offset, count, sortCol, filters, needCount, cntHolder, type, excludedFamilies, permissions);
		// Covers the case where the paged searchAll returns null (needCount false with the cache
		// off) by falling back to the full, unpaged list.
		if (allDeviceTypes == null) {
			allDeviceTypes = searchAll();
		}
		// TODO need to deal with the cntHolder.
		List<KLMDeviceType> result = new ArrayList<KLMDeviceType>();
		Iterator<KLMDeviceType> it = allDeviceTypes.iterator();
		while (it.hasNext()) {
			KLMDeviceType devType = it.next();
			if ((devType.getBaseDeviceFamily() == devType.getInstanceId()) && (deviceFamily == 0) && (devType.getBaseDeviceFamily() != 0)) {
				debug.trace("klmstoreapi", CLASS_NAME, methodName, "Base Device Family " + devType.toString());
				result.add(devType);
			} else if ((devType.getBaseDeviceFamily() != devType.getInstanceId()) && (deviceFamily == 1) && (devType.getBaseDeviceFamily() != 0)) {
				debug.trace("klmstoreapi", CLASS_NAME, methodName, "Derived Device Family " + devType.toString());
				result.add(devType);
			} else if ((deviceFamily == 2) && (devType.getBaseDeviceFamily() != 0)) {
				debug.trace("klmstoreapi", CLASS_NAME, methodName, "Base or Derived Device Family " + devType.toString());
				result.add(devType);
			}
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return result;
	}

	/**
	 * Searchs for a device types based on values specified in a template.
	 * 
	 * @return collections of devices found
	 */
	public Collection<KLMDeviceType> searchByTemplate(KLMDeviceType searchTemplate, int offset, int count) throws TklmDataStoreException {
		// Paged template search that always queries the database and never the cache. The name and
		// role name in the caller's template are folded in place, and a null result becomes an
		// empty set.
		String methodName = "searchByTemplate()";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		if (searchTemplate == null) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, null);
			return null;
		}
		Collection<KLMDeviceType> deviceTypes = null;
		// set the name and roleName parameters to upper case, because that's
		// what is stored in the table
		String foldedName = searchTemplate.getName();
		if (foldedName != null) {
			searchTemplate.setName(foldedName.trim().toUpperCase());
		}
		String foldedRoleName = searchTemplate.getRoleName();
		if (foldedRoleName != null) {
			searchTemplate.setRoleName(foldedRoleName.trim().toUpperCase());
		}

		DeviceTypeSearch search = DeviceTypeSearch.getInstance();
		deviceTypes = search.searchByTemplate(searchTemplate, offset, count);
		if (deviceTypes == null) {
			deviceTypes = new HashSet<KLMDeviceType>(0);
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return deviceTypes;
	}

	/**
	 * Sorted and filtered template search. The database is queried only when needCount is true.
	 * Otherwise no search runs and an empty set is returned.
	 */
	public Collection<KLMDeviceType> searchByTemplate(KLMDeviceType searchTemplate, int offset, int count, String sortCol, Map<String, String> filters,
			boolean needCount, CountHolder cntHolder) throws TklmDataStoreException {
		String methodName = "searchByTemplate(searchTemplate, offset, count, sortCol,  filters)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { searchTemplate, offset, count, sortCol, filters });
		if (searchTemplate == null) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, null);
			return null;
		}
		Collection<KLMDeviceType> deviceTypes = null;
		// set the name and roleName parameters to upper case, because that's
		// what is stored in the table
		String foldedName = searchTemplate.getName();
		if (foldedName != null) {
			searchTemplate.setName(foldedName.trim().toUpperCase());
		}
		String foldedRoleName = searchTemplate.getRoleName();
		if (foldedRoleName != null) {
			searchTemplate.setRoleName(foldedRoleName.trim().toUpperCase());
		}

		if (needCount) {
			DeviceTypeSearch search = DeviceTypeSearch.getInstance();
			deviceTypes = search.searchByTemplate(searchTemplate, offset, count, sortCol, filters, needCount, cntHolder);
		}

		if (deviceTypes == null) {
			deviceTypes = new HashSet<KLMDeviceType>(0);
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return deviceTypes;
	}
	
    /**
     * Reports whether any device type has changed since the last backup, or exists while no backup
     * is recorded. A null result set gives false. The finally block closes the statement and then
     * the result set on every path, including the early return of true.
     */
    public boolean existsDeviceTypeWithNoBackup() throws TklmDataStoreException {
    	
        String methodName = "existsDeviceTypeWithNoBackup ()";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);

        Search search = new Search();
        String sql = EXIST_DEVICE_TYPE_WITH_NO_BACKUP;
        NamedParameters filterParams = new NamedParameters();
        ResultSet rs = search.executeSQL(sql, filterParams);

    	if (rs == null) {
    		return false;
    	}
    	
        try {

            if (rs.next()) {
                return true;
            }

        } catch (SQLException sqlException) {
            // If the handler returns instead of throwing, the method ends with false.
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
        } finally {
        	
            try{
                if(rs != null){
                	rs.getStatement().close();
                    rs.close();
                    rs = null;
                }   
            }catch(SQLException sqlException){
                Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
            }
        }    	
    	
    	return false;
    }

	/**
	 * Finds a master-key record by UUID, first in DeviceTypeMasterKeyCache, then in the database.
	 * A miss in both throws ObjectDoesNotExistException carrying the UUID. A record found in the
	 * database is not added to the cache here.
	 */
	public KLMDeviceTypeMasterKey getDGMKEntry(String uuid) throws TklmDataStoreException {
		KLMDeviceTypeMasterKey klmDeviceTypeMasterKey = DeviceTypeMasterKeyCache.getInstance().getCachedObject(uuid);
		if (klmDeviceTypeMasterKey == null) {
			klmDeviceTypeMasterKey = DeviceTypeMasterKeySearch.getInstance().getDGMKByUUID(uuid);
		}
		if (klmDeviceTypeMasterKey == null) {
			ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
			odnee.setObjectUUID(String.valueOf(uuid));
			throw odnee;
		}
		return klmDeviceTypeMasterKey;
	}

	/**
	 * Reads the current master-key UUID from the device type's attributes. An absent or empty UUID
	 * returns null. The enabled flag is not checked here, unlike getOldDGMKByDeviceTypeId and
	 * getDGMKUUID, and a UUID with no record throws through getDGMKEntry.
	 */
	public KLMDeviceTypeMasterKey getDGMKByDeviceTypeId(int deviceTypeId) throws TklmDataStoreException {
		Properties p = DeviceTypeEntity.getInstance().getDeviceTypeAttributes(deviceTypeId);
		KLMDeviceTypeMasterKey deviceTypeMasterKey = null;
		String uuid = p.getProperty("deviceTypeMasterKeyUUID");
		if (uuid != null && !uuid.isEmpty()) {
			deviceTypeMasterKey = getDGMKEntry(uuid);
		}
		return deviceTypeMasterKey;
	}
	
	/**
	 * Returns the previous master-key record, but only when the enabled attribute parses as true.
	 * Boolean.parseBoolean accepts only "true", ignoring case, so an absent or other value throws
	 * TklmDataStoreException with message id CTGKM3304E and the device type id. An enabled device
	 * type with no old UUID returns null.
	 */
	public KLMDeviceTypeMasterKey getOldDGMKByDeviceTypeId(int deviceTypeId) throws TklmDataStoreException {
		Properties p = DeviceTypeEntity.getInstance().getDeviceTypeAttributes(deviceTypeId);
		String dgmkEnable = p.getProperty("deviceTypeMasterKeyEnabled");
		boolean dgmkEnabled = false;
		if (dgmkEnable !=null) {
			dgmkEnabled = Boolean.parseBoolean(dgmkEnable);			
		}         
		
		KLMDeviceTypeMasterKey deviceTypeMasterKey=null;
		if (dgmkEnabled) {
			String uuid = p.getProperty("deviceTypeMasterKeyOldUUID");
			if (uuid != null && !uuid.isEmpty()) {
				deviceTypeMasterKey = getDGMKEntry(uuid);
			}
		} else {
			throw new TklmDataStoreException("CTGKM3304E", new Object[]{deviceTypeId});
		}
		return deviceTypeMasterKey;
	}
	
	
	/**
	 * Validates and inserts a master-key record. A null argument returns null. A negative key size
	 * or rotation period, a null algorithm, or a null key throws AttributeNotFoundException naming
	 * the column. Zero is accepted for both size and rotation.
	 */
	public KLMDeviceTypeMasterKey createNewDGMKEntry(KLMDeviceTypeMasterKey klmDeviceTypeMasterKey) throws TklmDataStoreException {

		String methodName = "createNewDGMKEntry(KLMDeviceTypeMasterKey)";
        debug.entry("klmstoreapi", CLASS_NAME, "createNewDGMKEntry(KLMDeviceTypeMasterKey)");

		if (klmDeviceTypeMasterKey == null) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName,"klmDeviceTypeMasterKey == null");
			return (null);
		}

		int keySize = klmDeviceTypeMasterKey.getKeySize();
		if (keySize < 0) {
			throw new AttributeNotFoundException("KMT_DEVICE_TYPE_MASTER_KEY",
					"KEY_SIZE", "create");
		}

		String keyAlgorithm = klmDeviceTypeMasterKey.getKeyAlgorithm();
		if (keyAlgorithm == null) {
			throw new AttributeNotFoundException("KMT_DEVICE_TYPE_MASTER_KEY",
					"KEY_ALGO", "create");
		}

		Key key = klmDeviceTypeMasterKey.getDgmkKey();
		if (key == null) {
			throw new AttributeNotFoundException("KMT_DEVICE_TYPE_MASTER_KEY",
					"KEY_DATA", "create");
		}

		int rotation = klmDeviceTypeMasterKey.getRotationPeriod();

		if (rotation < 0) {
			throw new AttributeNotFoundException("KMT_DEVICE_TYPE_MASTER_KEY",
					"ROTATION_PERIOD_DAYS", "create");
		}
		KLMDeviceTypeMasterKey createdDeviceTypeMasterKey = DeviceTypeMasterKeyFactory.getInstance()
				.create(klmDeviceTypeMasterKey);
		// The created record goes into the cache so that getDGMKEntry finds it without a database
		// read.
		DeviceTypeMasterKeyCache.getInstance().addDGMK(createdDeviceTypeMasterKey);
		debug.exit("klmstoreapi", CLASS_NAME, "createNewDGMKEntry(KLMDeviceTypeMasterKey)");
		return createdDeviceTypeMasterKey;
	}

	/**
	 * Writes the changed record, rereads it by UUID, and puts the stored version in the cache. A
	 * null argument returns null without writing.
	 */
	public KLMDeviceTypeMasterKey modifyDGMKEntry(KLMDeviceTypeMasterKey obj) throws TklmDataStoreException {
		String methodName = "modifyDGMKEntry(KLMDeviceTypeMasterKey)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { obj });

		if (obj == null) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, "Null device type id was provided");
			return null;
		}
		DeviceTypeMasterKeyUpdate update = DeviceTypeMasterKeyUpdate.getInstance();
		update.update(obj);
		KLMDeviceTypeMasterKey updatedDeviceType = DeviceTypeMasterKeySearch.getInstance().getDGMKByUUID(obj.getUuid());
		DeviceTypeMasterKeyCache.getInstance().updateDGMK(updatedDeviceType);
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return updatedDeviceType;
	}	
	
	/**
	 * Returns null for a null argument. The lookup runs before the removal, and its result is what
	 * the cache is told to delete and what is returned.
	 */
	public KLMDeviceTypeMasterKey removeDGMKEntry(KLMDeviceTypeMasterKey obj) throws TklmDataStoreException {
		String methodName = "removeDGMKEntry(KLMDeviceTypeMasterKey)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { obj });

		if (obj == null) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, "Null device type id was provided");
			return null;
		}
		DeviceTypeMasterKeyFactory remove = DeviceTypeMasterKeyFactory.getInstance();
		KLMDeviceTypeMasterKey updatedDeviceType = DeviceTypeMasterKeySearch.getInstance().getDGMKByUUID(obj.getUuid());
		remove.remove(obj);
		DeviceTypeMasterKeyCache.getInstance().deleteDGMK(updatedDeviceType);
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return updatedDeviceType;
	}

	/**
	 * Returns the current master-key UUID attribute, but only when the enabled attribute parses as
	 * true; otherwise it throws the same CTGKM3304E error as getOldDGMKByDeviceTypeId. An enabled
	 * device type with no UUID attribute returns null.
	 */
	public String getDGMKUUID(int deviceTypeId) throws TklmDataStoreException {
		Properties p = getDeviceTypeAttributes(deviceTypeId);
		String dgmkEnable = p.getProperty("deviceTypeMasterKeyEnabled");
		boolean dgmkEnabled = false;
		if (dgmkEnable != null) {
			dgmkEnabled = Boolean.parseBoolean(dgmkEnable);
		}

		String dgmkUUID = null;
		if (dgmkEnabled) {
			dgmkUUID = p.getProperty("deviceTypeMasterKeyUUID");
		} else {
			throw new TklmDataStoreException("CTGKM3304E", new Object[]{deviceTypeId});
		}
		return dgmkUUID;
	}
	
	public void reloadDGMKCache() throws TklmDataStoreException {
		DeviceTypeMasterKeySearch.getInstance().reloadDGMKCache();
	}

	public Collection<KLMDeviceTypeMasterKey> getDGMKDueForRotation() throws TklmDataStoreException {		
		return DeviceTypeMasterKeySearch.getInstance().getDGMKDueForRotation();
	}

	public int searchByAttributeNameAndValue(String attrName, String attrValue) throws TklmDataStoreException {
		String methodName = "searchByAttributeNameAndValue()";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		return DeviceTypeAttribute.getInstance().searchByAttributeNameAndValue(attrName, attrValue);
	}
	
	/**
	 * Empties the master-key cache, so later getDGMKEntry calls fall through to the database.
	 */
	public void clearDGMKCache() {
		DeviceTypeMasterKeyCache.getInstance().clearAllCache();
	}
	
	/**
	 * False unless the enabled attribute is present and equals "true", ignoring case. The boolean
	 * is autoboxed to the Boolean return type.
	 */
	public Boolean isDGMKEnabled(int deviceTypeId) throws TklmDataStoreException {
		Properties p = getDeviceTypeAttributes(deviceTypeId);
		String dgmkEnable = p.getProperty("deviceTypeMasterKeyEnabled");
		boolean dgmkEnabled = false;
		if (dgmkEnable != null) {
			dgmkEnabled = Boolean.parseBoolean(dgmkEnable);
		}
		return dgmkEnabled;
	}
	
	/**
	 * Same parsing as isDGMKEnabled, applied to the pending attribute.
	 */
	public Boolean isDGMKPending(int deviceTypeId) throws TklmDataStoreException {
		Properties p = getDeviceTypeAttributes(deviceTypeId);
		String dgmkEnable = p.getProperty("deviceTypeMasterKeyPending");
		boolean dgmkEnabled = false;
		if (dgmkEnable != null) {
			dgmkEnabled = Boolean.parseBoolean(dgmkEnable);
		}
		return dgmkEnabled;
	}

	/**
	 * Re-encrypts the stored material of every key of one device type and writes it back under
	 * each key's version. A null cipher uses the default encryptor; otherwise the "KEYSTORE"
	 * encryptor encrypts with the given cipher. The first exception stops the loop and is wrapped
	 * in TklmDataStoreException, and keys already rewritten keep their new material.
	 */
	public void reencryptKeysForDeviceGroup(int deviceTypeId, Cipher newKey, String newProvider) throws TklmDataStoreException {
		String methodName="reencryptKeysForDeviceGroup(int,Cipher,String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { deviceTypeId,newKey,newProvider });
		
		Collection<KLMKey> keys=KeyMetaDataEntity.getInstance().getKeysMaterialByDeviceType(deviceTypeId);
		if (keys !=null) {
			Iterator<KLMKey> itr = keys.iterator();  
			while (itr.hasNext()) {
				KLMKey key =itr.next();
				byte[] enc_key = null;
				try {
					// Keys with no material are skipped and keep their stored value.
					if (key.getKeyMaterial() != null ) {
						if (newKey == null) {
							enc_key=EncryptorFactory.getInstance().encrypt(key.getKeyMaterial().getEncoded());
						} else {
							enc_key=EncryptorFactory.getInstance("KEYSTORE").encryptDataWithKey(key.getKeyMaterial().getEncoded(), newKey);
						}
						KeyMetaDataEntity.getInstance().updateKeyMaterial(key.getUUID(), enc_key, key.getVersion());			
					}
				} catch (Exception enc) {
					debug.trace("server", CLASS_NAME, methodName, enc.getMessage());
					throw new TklmDataStoreException(enc);
				}
			}
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
	}
	
	/**
	 * Same re-encryption loop as for keys, applied to the encoded material of each certificate of
	 * the device type, with the same cipher choice and the same stop on the first exception.
	 */
	public void reencryptCertsForDeviceGroup(int deviceTypeId, Cipher newKey, String newProvider) throws TklmDataStoreException {
		String methodName="reencryptCertsForDeviceGroup(int,Cipher,String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { deviceTypeId,newKey,newProvider });


		Collection<KLMCertificate> keys=CertificateMetaDataEntity.getInstance().searchCertificatesByDeviceType(deviceTypeId);
		if (keys !=null) {
			Iterator<KLMCertificate> itr = keys.iterator();  
			while (itr.hasNext()) {
				KLMCertificate cert =itr.next();
				byte[] enc_key = null;
				try {
					if (cert.getCertificateMaterial() != null ) {
						if (newKey == null) {
							enc_key=EncryptorFactory.getInstance().encrypt(cert.getCertificateMaterial().getEncoded());
						} else {
							enc_key=EncryptorFactory.getInstance("KEYSTORE").encryptDataWithKey(cert.getCertificateMaterial().getEncoded(), newKey);
						}
						CertificateMetaDataEntity.getInstance().updateCertificateMaterial(cert.getUUID(), enc_key, cert.getVersion());			
					}
				} catch (Exception enc) {
					debug.trace("server", CLASS_NAME, methodName, enc.getMessage());
					throw new TklmDataStoreException(enc);
				}		
			}
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
	}
	
	/**
	 * Returns the ids of device types whose enabled attribute is stored as "true", which is the
	 * value of Boolean.TRUE.toString().
	 */
	public Integer[] getDGMKEnabledDevices() throws TklmDataStoreException {
		String methodName="getDGMKEnabledDevices()";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		String attrName="deviceTypeMasterKeyEnabled";
		String attrValue=Boolean.TRUE.toString();
		Integer[] devices=DeviceTypeAttributeSearch.getInstance().searchDevicesForAttributes(attrName, attrValue);
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return devices;
	}
	
	public Map<String, byte[]> getAllWithDeviceGroupMasterKeyMaterial() throws TklmDataStoreException {
		// Delegates to DeviceTypeMasterKeySearch; the map comes back exactly as that search builds
		// it.
		return DeviceTypeMasterKeySearch.getInstance().getAllWithDeviceGroupMasterKeyMaterial();
	}
	
	public void updateDeviceGroupMasterKeyMaterial(String uuid, byte[] keyMaterial) throws TklmDataStoreException {
		// Writes new material for one master-key record through DeviceTypeMasterKeyUpdate. The
		// cache is not touched here.
		DeviceTypeMasterKeyUpdate.getInstance().updateDeviceGroupMasterKeyMaterial(uuid,keyMaterial);
	}


	public Integer[] searchDevicesForAttributes(String attrName, String attrValue) throws TklmDataStoreException {
		return DeviceTypeAttributeSearch.getInstance().searchDevicesForAttributes(attrName, attrValue);
	}

	/**
	 * Renames a device type found by its old name, which lookup(String) trims and upper-cases. An
	 * unknown name throws ObjectDoesNotExistException carrying the old name. The new name is
	 * passed to updateDeviceName exactly as given.
	 */
	public void renameDeviceType(String oldName, String newName) throws TklmDataStoreException {
		String methodName = "getDGMKEnabledDevices()";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		KLMDeviceType deviceType = DeviceTypeEntity.getInstance().lookup(oldName);
		if (deviceType != null) {
			DeviceTypeUpdate.getInstance().updateDeviceName(deviceType, newName);
		} else {
			ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
			odnee.setObjectUUID(String.valueOf(oldName));
			throw odnee;
		}
	}

}
