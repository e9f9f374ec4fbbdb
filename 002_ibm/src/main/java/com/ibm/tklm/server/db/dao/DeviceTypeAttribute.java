/*
 * Stores and edits name/value attributes of a device type in the KMT_DEVICE_TYPE_ATTRIBUTES table.
 * Reads go through DeviceTypeAttributeSearch, row writes through DeviceTypeAttributeUpdate and
 * DeviceTypeAttributeFactory, and removals through a JDBC Delete with an AND filter on device type
 * id and attribute name. create acts as an upsert: it loads the device type's attributes, then
 * either updates the row with the same name by its UUID or inserts a new one. update merges a
 * Properties set of changes against the stored rows and calls delete and create for each affected
 * name, and each of those queries the table again.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.AttributeNotFoundException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.server.db.dao.jdbc.Delete;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.vobjects.TklmDeviceTypeAttribute;

import java.util.HashSet;
import java.util.Map;
import java.util.Properties;

public class DeviceTypeAttribute {
	private static final String CLASS_NAME = DeviceTypeAttribute.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();

	public static final String TABLE_NAME = "KMT_DEVICE_TYPE_ATTRIBUTES";
	public static final String COLUMN_DEVICE_TYPE_ID = "DEVICE_TYPE_ID";
	public static final String COLUMN_ATTRNAME = "ATTR_NAME";
	public static final String COLUMN_ATTRVALUE = "ATTR_VALUE";
	public static final String COLUMN_UUID = "UUID";
	public static final String COLUMN_LASTUPDATETIMESTAMP = "LAST_UPDATE_TIMESTAMP";

	/**
	 * Set on the first getInstance call; the private constructor leaves getInstance as the only
	 * way to get an instance.
	 */
	private static DeviceTypeAttribute theInstance = null;

	private DeviceTypeAttribute() {
	}

	public static DeviceTypeAttribute getInstance() {
		if (theInstance == null) {
			theInstance = new DeviceTypeAttribute();
		}
		return theInstance;
	}

	/**
	 * Returns the stored attribute row that matched by name, or the object returned by the factory
	 * when no such row exists.
	 */
	public TklmDeviceTypeAttribute create(TklmDeviceTypeAttribute tklmDeviceTypeAttribute) throws TklmDataStoreException {
		final String methodName = "create(tklmDeviceTypeAttribute)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { tklmDeviceTypeAttribute });

		String attrName = tklmDeviceTypeAttribute.getAttributeName();

		// A null or empty name is rejected because rows are matched by name.
		if ((attrName == null) || (attrName.length() < 1))
			throw new AttributeNotFoundException(TABLE_NAME + ":" + COLUMN_ATTRNAME, attrName, "create");

		String attrValue = tklmDeviceTypeAttribute.getAttributeValue();

		// Only a null value is rejected here, so an empty string is accepted and stored.
		if (attrValue == null)
			throw new AttributeNotFoundException(TABLE_NAME + ":" + COLUMN_ATTRVALUE, attrName, "create");

		int deviceTypeId = tklmDeviceTypeAttribute.getDeviceTypeId();

		// Any negative id is rejected, so 0 is still accepted.
		if (deviceTypeId < 0) {
			throw new AttributeNotFoundException(TABLE_NAME + ":" + COLUMN_DEVICE_TYPE_ID, attrName, "create");
		}

		// First check if it already exists; if so, update its value instead
		// of adding a new record.
		DeviceTypeAttributeSearch search = DeviceTypeAttributeSearch.getInstance();
		// The search returns null rather than an empty map when the device type has no rows, which
		// is why the null check below is needed.
		Map<String, TklmDeviceTypeAttribute> attrs = search.searchByDeviceTypeId(deviceTypeId);
		TklmDeviceTypeAttribute existingAttr = null;
		String existingAttrValue = null;
		if (attrs != null && attrs.size() > 0) {
			// The map is keyed by attribute name, so this is an exact, case-sensitive name match.
			existingAttr = attrs.get(attrName);
		}

		if (existingAttr != null) {
			existingAttrValue = existingAttr.getAttributeValue();
			debug.trace("klmstoreapi", CLASS_NAME, methodName, "Found existing attribute value: " + existingAttrValue + ". Will update to new value: " + attrValue);
			String attrUuid = existingAttr.getUuid();
			// The existing row is rewritten in place by its UUID, so no second row with the same
			// name is added.
			DeviceTypeAttributeUpdate.getInstance().update(attrUuid, attrValue);
		} else {
			debug.trace("klmstoreapi", CLASS_NAME, methodName, "Adding new attribute with value: " + attrValue);
			existingAttr = DeviceTypeAttributeFactory.getInstance().create(tklmDeviceTypeAttribute);
		}

		debug.exit("klmstoreapi", CLASS_NAME, methodName, existingAttr);
		return existingAttr;
	}

	public int delete(int deviceTypeId, String attrName) throws TklmDataStoreException {
		final String methodName = "delete(deviceTypeId, attrName)";
		// Returns the number of rows removed, and 0 when the name is null, the id is -1 or the
		// name is not stored for that device type.
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { deviceTypeId, (attrName == null ? null : attrName) });

		if (attrName == null) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, "Null attrName parameter");
			return 0;
		}

		// Only -1 is treated as unset here, so other negative ids still reach the search and the
		// delete.
		if (deviceTypeId == -1) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, "deviceTypeId not set");
			return 0;
		}

		DeviceTypeAttributeSearch search = DeviceTypeAttributeSearch.getInstance();
		Map<String, TklmDeviceTypeAttribute> attrs = search.searchByDeviceTypeId(deviceTypeId);
		// Checking first avoids issuing a DELETE for a name the device type does not have.
		Properties props = convertAttrbutesToProperties(attrs);
		String attr = props.getProperty(attrName);

		if (attr == null) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, "attribute " + attrName + " not found");
			return 0;
		}

		NamedParameters namedParams = new NamedParameters();
		namedParams.addParam(COLUMN_DEVICE_TYPE_ID, deviceTypeId);
		namedParams.addParam(COLUMN_ATTRNAME, attrName);
		Delete delete = new Delete();
		// Both the id and the name go into the AND filter, so only this attribute of this device
		// type is removed.
		int count = delete.deleteByANDFilter(TABLE_NAME, "", namedParams);
		debug.exit("klmstoreapi", CLASS_NAME, methodName, "count=" + count);
		return count;
	}

	/**
	 * Returns name to value pairs for one device type: null when the id is -1, and an empty
	 * Properties when no rows exist.
	 */
	public Properties searchByInstanceId(int deviceTypeId) throws TklmDataStoreException {
		final String methodName = "searchByInstanceId(deviceTypeId)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { deviceTypeId });

		if (deviceTypeId == -1) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, "deviceTypeId not set");
			return null;
		}

		DeviceTypeAttributeSearch search = DeviceTypeAttributeSearch.getInstance();
		Map<String, TklmDeviceTypeAttribute> attrs = search.searchByDeviceTypeId(deviceTypeId);
		Properties props = convertAttrbutesToProperties(attrs);
		debug.exit("klmstoreapi", CLASS_NAME, methodName, props);
		return props;
	}

	/**
	 * Example: stored {a=1, b=2}, changes {a=1, b=3, c=4}: a matches and is skipped, b is updated
	 * by UUID, and c has no row, so it stays in the add set and is created. When
	 * replaceAllAttributes is false, stored names missing from the changes are left untouched.
	 */
	public void update(int deviceTypeId, Properties extendedAttributeChanges, boolean replaceAllAttributes) throws TklmDataStoreException {
		final String methodName = "update(deviceTypeId, extendedAttributeChanges, replaceAllAttributes)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { deviceTypeId, extendedAttributeChanges,
				replaceAllAttributes });

		if (deviceTypeId == -1) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, "deviceTypeId not set");
			return;
		}

		DeviceTypeAttributeSearch search = DeviceTypeAttributeSearch.getInstance();
		Map<String, TklmDeviceTypeAttribute> attributes = search.searchByDeviceTypeId(deviceTypeId);
		// The names to create start as a copy of all change keys. The loop removes every name that
		// already has a row, so only names with no stored row are left.
		HashSet<Object> extendedAttributeNamesToAdd = new HashSet<Object>(extendedAttributeChanges.keySet());
		DeviceTypeAttributeUpdate update = DeviceTypeAttributeUpdate.getInstance();
		for (Object attributeName : extendedAttributeChanges.keySet()) {
			// Properties.getProperty returns null for a key whose value is not a String; that null
			// is the case handled below.
			String newValue = extendedAttributeChanges.getProperty((String) attributeName);
			TklmDeviceTypeAttribute attr = (attributes == null) ? null : attributes.get(attributeName);
			if (attr == null) {
				// New extendedAttribute, so no work to do at the moment
				continue;
			}
			String attrUuid = attr.getUuid();
			String existingValue = attr.getAttributeValue();
			// The comparison ignores case, so a change that differs only in case, such as ABC to
			// abc, is not written.
			if (existingValue.equalsIgnoreCase(newValue)) {
				// No change to this attribute
				extendedAttributeNamesToAdd.remove(attributeName);
				continue;
			}
			debug.trace("klmstoreapi", CLASS_NAME, methodName, "Existing attribute found: (" + existingValue);
			debug.trace("klmstoreapi", CLASS_NAME, methodName, "adding new attribute");

			// A null value removes the attribute only when replacing all
			// attributes; an empty value always removes it.
			if (newValue == null) {
				if (replaceAllAttributes) {
					debug.trace("klmstoreapi", CLASS_NAME, methodName, "Removing attribute, replaceAllAttributes="
							+ replaceAllAttributes);
					// delete runs its own search before deleting, so each removal costs a second
					// query.
					delete(deviceTypeId, (String) attributeName);
				}
			} else if (newValue.length() == 0) {
				debug.trace("klmstoreapi", CLASS_NAME, methodName, "Removing attribute, newValue=\"\"");
				delete(deviceTypeId, (String) attributeName);
			} else {
				debug.trace("klmstoreapi", CLASS_NAME, methodName, "Updating attribute value to " + newValue);
				update.update(attrUuid, newValue);
			}
			// Regardless of the outcome, we don't need the creates
			// for this attribute
			extendedAttributeNamesToAdd.remove((String) attributeName);
		} // end loop through updates

		// Each leftover name is created through create, which again checks for an existing row. A
		// name whose value is empty is inserted rather than removed, and one with a null value
		// makes create throw.
		for (Object key : extendedAttributeNamesToAdd) {
			String attributeName = (String) key;
			String attributeValue = extendedAttributeChanges.getProperty(attributeName);
			TklmDeviceTypeAttribute attr = new TklmDeviceTypeAttribute();
			attr.setAttributeName(attributeName);
			attr.setAttributeValue(attributeValue);
			attr.setDeviceTypeId(deviceTypeId);
			this.create(attr);
		}

		debug.exit("klmstoreapi", CLASS_NAME, methodName);
	}

	/**
	 * A null map yields an empty Properties, so callers can look names up without a null check.
	 */
	private Properties convertAttrbutesToProperties(Map<String, TklmDeviceTypeAttribute> attrs) {
		Properties props = new Properties();
		if (attrs != null) {
			for (TklmDeviceTypeAttribute attr : attrs.values()) {
				String key = attr.getAttributeName();
				String value = attr.getAttributeValue();
				props.setProperty(key, value);
			}
		}
		return props;
	}

	/*
	 * Search for unique attribute and return deviceTypeId associated with this attribute.
	 * This assumes that "attrName" is unique.
	 */
	public int searchByAttributeNameAndValue(String attrName, String attrValue) throws TklmDataStoreException {
		// Returns -1 for a null name, and otherwise whatever the search returns, which is -1 when
		// no row has this name and value.
		final String methodName = "searchByAttributeNameAndValue(deviceTypeId)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { attrName });

		if (attrName == null) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, "Null attrName parameter");
			return -1;
		}
		int deviceTypeId = DeviceTypeAttributeSearch.getInstance().searchByAttributeNameAndValue(attrName, attrValue);
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return deviceTypeId;
	}

}
