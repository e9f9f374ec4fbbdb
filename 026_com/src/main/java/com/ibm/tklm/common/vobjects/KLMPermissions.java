package com.ibm.tklm.common.vobjects;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * This class holds a set of KLM permissions. Permissions added for the same
 * device type or device family are merged into one, and only one permission
 * per other action type is kept.
 *
 */
public class KLMPermissions implements Serializable {

	private static final long serialVersionUID = -8720294494498028367L;

	/**
	 * Device type permissions and family wildcard permissions share this table. A lookup must
	 * build the key the same way add does, with the "_" prefix for families.
	 */
	private Hashtable devPermTable = new Hashtable(); // key is the device
	// type name, or "_" followed by the device family name

	private Hashtable otherPermTable = new Hashtable(); // key is the action
	// string of the permission

	private static KMSDebug debug = KMSDebug.getDebug();

	/**
	 * Maps a base device family id to its family name. With the no-argument constructor this map
	 * is empty, so family wildcard permissions are traced and dropped instead of stored.
	 */
	private HashMap deviceTypeMap = new HashMap(); // key is the base device
	// family id and the value is the family name

	/**
	 * Constructor
	 */
	public KLMPermissions() {
	}

	/**
	 * constructor with hash map object
	 */
	public KLMPermissions(HashMap deviceTypeMap) {
		// The caller's map is kept by reference, so later changes to it change which family names
		// add and getPermission resolve.
		this.deviceTypeMap = deviceTypeMap;
	}

	/**
	 * This method will add all of the given KLMPermission objects into this
	 * object and perform compression logic on the KLMPermissions passed.
	 * 
	 * @param permissions
	 *            collection of KLM KLMPermission objects
	 */
	public void add(Collection<KLMPermission> permissions) throws KLMException {
		// The rules are: a named device type merges by name, a family-only device type merges by
		// family, and any other permission keeps only the first one per action. Entries added
		// before a failing merge stay in place.
		debug.entry("all", "KLMPermissions", "add");
		Iterator it = permissions.iterator();
		while (it.hasNext()) {
			KLMPermission perm = (KLMPermission) it.next();
			debug.trace("all", "KLMPermissions", "add",
					"KLMPermission to be added: " + perm);
			KLMDeviceType deviceType = perm.getDeviceType();
			debug.trace("all", "KLMPermissions", "add",
					"device type in permission:" + deviceType);
			if (deviceType != null) {
				String deviceTypeName = deviceType.getName();
				if (deviceTypeName != null) {
					// device type defined, check to see if a previous
					// permission for the same device type exists
					KLMPermission devicePerm = (KLMPermission) devPermTable
							.get(deviceTypeName);
					if (devicePerm != null) {
						// merge the 2 permissions to make one main permission
						// for a specified device type
						try
						{
							 // If merge throws, the stored entry is left unchanged and the
							 // exception is rethrown. Permissions later in the collection are then
							 // not processed.
							 devicePerm = devicePerm.merge(perm);
						}catch(KLMException ex)
						{
							debug.trace("all", "KLMPermissions", "add", ex);
							throw ex;
						}
						
						devPermTable.put(deviceTypeName, devicePerm);
					} else {
						devPermTable.put(deviceTypeName, perm);
					}
				} else {
					// device type is defined but has no deviceTypeName, so this
					// is a wildcard for the device family
					String deviceFamilyName = null;
					// A base family of -1 means no family, so the name lookup is skipped and the
					// permission is dropped below.
					if(deviceType.getBaseDeviceFamily() != -1) {
						deviceFamilyName = (String) deviceTypeMap
						.get(deviceType.getBaseDeviceFamily());
						debug.trace("all", "KLMPermissions",
							"add(Collection<KLMPermission> permissions)",
							"device family name is " + deviceFamilyName);
					}
					
					if (deviceFamilyName != null) {
						String key = "_" + deviceFamilyName;

						// check to see if a previous permission for the same
						// device family exists
						KLMPermission devicePerm = (KLMPermission) devPermTable
								.get(key);
						if (devicePerm != null) {
							// merge the 2 permissions to make one main
							// permission
							// for a specified device family
							try
							{
							   devicePerm = devicePerm.merge(perm);
							}catch(KLMException ex)
							{
								debug.trace("all", "KLMPermissions", "add", ex);
								throw ex;
							}
							devPermTable.put(key, devicePerm);
						} else {
							devPermTable.put(key, perm);
						}
					} else {
						// No device type and no device type family is in the
						// permission. Write a trace statement instead of
						// throwing so other permissions can be processed.
						debug
								.trace(
										"klmapi",
										"KLMPermissions",
										"add(Collection<KLMPermission> permissions",
										"no device type or family type information");
					}
				}
				debug
						.trace("all", "KLMPermissions",
								"add(Collection<KLMPermission> permissions)",
								"other permission table is "
										+ otherPermTable);
				// Permissions that carry a device type never reach the action switch, so they
				// never trigger the replace-all branch.
				continue; // continue to the next perm in the list
			}
			// else: permission is not for device type

			// Be sure only unique permission types are added
			switch (perm.getAction()) 
			{
				case 32:
				case 64:
				case 128:
				case 256:
				case 512:
				case 2048:
				case 8192:
					Object permKey = KLMPermission.getActionString(perm.getAction());
					debug.trace("all", "KLMPermissions", "add",
							"this is " + permKey);
					// The first permission for an action wins. Later ones with the same action are
					// ignored, not merged.
					if (otherPermTable.get(permKey) != null)
						continue;
					otherPermTable.put(permKey,perm);
					break;
				case 1024:
					// security officer permission replaces all other permissions
					debug.trace("all", "KLMPermissions", "add",
						"add a security officer permission");
					// New tables are assigned rather than cleared, so collections returned earlier
					// by getDeviceTypePermissions keep their old contents. The return skips the
					// rest of the collection, but a later add can still add permissions.
					devPermTable = new Hashtable();
					otherPermTable = new Hashtable();
					otherPermTable.put(KLMPermission.getActionString(1024), perm);
					return;
				// Any other action without a device type is dropped without a trace.
				default:  break;
			}
		}
		debug.trace("all", "KLMPermissions", "add", "device type perms="
				+ devPermTable + "other perms=" + otherPermTable); // $NON-NLS-1$
		debug.exit("all", "KLMPermissions", "add");
	}

	/**
	 * This method adds a single KLMPermission and performs any compression
	 * logic.
	 * 
	 * @param permission
	 *            KLMPermission
	 */
	public void add(KLMPermission permission) throws KLMException {
		// The single-permission path goes through the bulk method, so both follow the same merge
		// rules.
		ArrayList<KLMPermission> list = new ArrayList<KLMPermission>();
		list.add(permission);
		this.add(list);
	}

	/**
	 * getter methods.
	 * 
	 * @return all permissions held by this object
	 */
	public Collection<KLMPermission> getPermissions() {
		debug.entry("all", "KLMPermissions", "getPermissions");
		// A new set is built on every call, so changing it never affects this object. Values that
		// are equal collapse into one.
		HashSet<KLMPermission> newSet = new HashSet<KLMPermission>();
		newSet.addAll(otherPermTable.values());
		newSet.addAll(devPermTable.values());
		debug.exit("all", "KLMPermissions", "getPermissions", newSet);
		return newSet;
	}

	/**
	 * getter methods.
	 * 
	 * @return the device type and device family permissions
	 */
	public Collection getDeviceTypePermissions() {
		// This is a view of the current table, not a copy. It stops tracking after a 1024 action
		// replaces the table.
		return devPermTable.values();
	}

	/**
	 * returns true if the specified KLMPermission matched one of the
	 * KLMPermission objects from this instance
	 * 
	 * @param perm
	 * @return
	 */
	public boolean hasPermission(KLMPermission perm) {
		// The match is by equals against stored values, so after a merge only the merged result is
		// found.
		if (otherPermTable.containsValue(perm) || devPermTable.containsValue(perm))
			return true;
		else
			return false;
	}

	/**
	 * Returns the KLMPermission matching the specified device type. Returns
	 * null if a match is not found
	 * 
	 * 
	 */
	public KLMPermission getPermission(KLMDeviceType deviceType) {
		debug.entry("all", "KLMPermissions", "getPermission",
				new Object[] { deviceType });

		// deviceType must not be null. As in add, a type name takes precedence over the family.
		if (deviceType.getName() != null) {
			// device type has a device type name, get permission for this one
			KLMPermission perm = (KLMPermission) devPermTable.get(deviceType
					.getName());
			debug.exit("all", "KLMPermissions", "getPermission",
					"device type name not null, return " + perm);
			return perm;
		} else if (deviceType.getBaseDeviceFamily() != -1) {
			// device type name is null, this is a device family permission.
			String familyName = (String) deviceTypeMap.get(deviceType
					.getBaseDeviceFamily());
			debug.trace("all", "KLMPermissions", "getPermission",
					"device type family name is " + familyName);
			if (familyName != null) {
				KLMPermission perm = (KLMPermission) devPermTable.get("_"
						+ familyName);
				debug.exit("all", "KLMPermissions", "getPermission", "return "
						+ perm);
				return perm;
			} else {
				debug.exit("all", "KLMPermissions", "getPermission",
						"return null");
				return null;
			}
		} else {
			debug.exit("all", "KLMPermissions", "getPermission", "return null");
			return null;
		}
	}
	
	/**
	 * Returns TRUE if only device type or device family permissions are held
	 * and no other type of permissions.
	 * 
	 * 
	 */
	public boolean requireDeviceTypePermission() {

		// An object with no permissions at all returns false.
		if ((!devPermTable.isEmpty()) && (otherPermTable.isEmpty()))
			return true;
		else
			return false;
	}

	/**
	 * toString
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("KLMPermissions["); // $NON-NLS-1$
		sb.append("\n"); //$NON-NLS-1$
		if (devPermTable != null) {
			Collection set = devPermTable.values();
			Iterator it = set.iterator();
			while (it.hasNext()) {				
				sb.append((KLMPermission) it.next());
			}
		}

		if (otherPermTable != null) {
			Collection set = otherPermTable.values();
			Iterator it = set.iterator();
			while (it.hasNext()) {				
				sb.append((KLMPermission) it.next());
			}
		}
		sb.append("\n]");
		return sb.toString();
	}
}
