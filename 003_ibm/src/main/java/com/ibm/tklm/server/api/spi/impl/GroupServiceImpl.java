/*
 * Manages key and device groups: it creates them, looks them up, lists them, changes their
 * members, moves them between device types and deletes them, and it serves keys from a key group
 * in round-robin order. Every method that takes a KLMUserSession follows the same path. It first
 * resolves the stored group through the unauthenticated getGroup(KLMGroup). It then checks
 * permission on a KLMDeviceTypeObject built from that group's device type id. Next it takes
 * KLMLock locks in a fixed order, calls a private helper or the data store, and releases the locks
 * in reverse order in a finally block. Methods without a session do no authorization and are
 * called from the session-aware ones or by other callers. When a group cannot be found, the
 * session-aware methods query the accessible resources for the operation before they throw.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.NoKeyToServeException;
import com.ibm.tklm.common.exception.db.dao.EntityDeleteException;
import com.ibm.tklm.common.exception.db.dao.GroupDeleteException;
import com.ibm.tklm.common.exception.db.dao.KeyAttachedToDeviceException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMChangeSet;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceGroup;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.cs.KeyGroup;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.ChangesetContextUtil;
import com.ibm.tklm.server.api.KLMDeviceTypeObject;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.KLMResource;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.lock.KLMLock;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.api.spi.GroupServiceSpi;
import com.ibm.tklm.server.db.dao.jdbc.changeset.ChangeSetContext;
import com.ibm.tklm.server.db.daokmip.KmipEntityInterface;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * This class implements the service to add or delete a group to or from the
 * database.
 */
public class GroupServiceImpl extends GroupServiceSpi {
	/**
	 * Component name passed to every debug entry, exit and trace call, so trace output from this
	 * service can be filtered by it.
	 */
	private static final String className = GroupServiceImpl.class.getName();

	/**
	 * Numeric code of key groups, computed once. It is compared with group.getType() to accept
	 * only key groups for key and certificate members, and with the type argument of getGroups to
	 * pick a KLMKeyGroup template.
	 */
	private static final int keyGroupType = KLMGroup.GROUP_TYPE.KEY
			.getGroupType();

	/**
	 * Numeric code of device groups, computed once. A getGroups type argument equal to this
	 * selects a KLMDeviceGroup template. Any type equal to neither this nor keyGroupType is
	 * rejected with CTGKM0561E.
	 */
	private static final int deviceGroupType = KLMGroup.GROUP_TYPE.DEVICE
			.getGroupType();

	private static KMSDebug debug = APIUtil.getDebug();

	/**
	 * Resolves message keys under the given prefix. The code uses it to put localized member
	 * names, such as CTGKM0515I for a key and CTGKM0517I for key ids, into the placeholders of
	 * CTGKM0560E and CTGKM0416E.
	 */
	private static PropertyResource pr = new PropertyResource(
			"com.ibm.tklm.messages.");

	/**
	 * Set once by the constructor and never reassigned. Each session-aware method sends its
	 * permission checks through it, either checkPermission on one device-type resource or
	 * getAccessibleResources for an operation.
	 */
	private AuthorizationService authService = null;

	/**
	 * Constructor
	 * 
	 * @throws KLMException
	 *             thrown when it is not able to initialize the class
	 */
	public GroupServiceImpl() throws KLMException {
		debug.entry("klmapi", className, "GroupServiceImpl()");
		// If the factory throws KLMException, the constructor fails and no instance exists, so
		// every method can use authService without a null check.
		authService = ServiceFactory.getAuthorizationService();
		debug.exit("klmapi", className, "GroupServiceImpl()");
	}

	/**
	 * This method is to add a group to the database.
	 * 
	 * @param group
	 *            a group contains group name and group type
	 * 
	 * @throws TklmDataStoreException
	 *             the database exception
	 * @throws KLMException
	 *             exception thrown when it is not able to create a group in the
	 *             database
	 */
	@Override
	public void createGroup(KLMUserSession user, KLMGroup group)
			throws KLMException {
		debug.serviceEntry("klmapi", className,
				"createGroup(KLMUserSession,KLMGroup)");
		debug.trace("klmapi", className,
				"createGroup(KLMUserSession,KLMGroup)", "create a group "
						+ group);
		// A null group, a null name or a type of -1 (unset) is rejected before authorization and
		// audited as a failed create. The device type is not validated here, and an unset device
		// type still reaches the permission check below.
		if ((group == null) || (group.getGroupName() == null)
				|| (group.getType() == -1)) {
			KLMException ex = new KLMException(
					"CTGKM0559E");
			APIUtil.auditResourceMgmtEventFailure(this, "create",
					String.valueOf(group), ex);
			throw ex;
		}
		// Authorization targets the device type the new group will belong to. It uses a
		// KLMDeviceType that carries only the instance id, wrapped as a resource. Because
		// checkPermission runs before the existence lookup, a caller without Group_Create
		// permission never reaches the data store.
		int devTypeInt = group.getDeviceType();	
		KLMDeviceType devType = new KLMDeviceType();
		devType.setInstanceId(devTypeInt);	
		KLMResource res = new KLMDeviceTypeObject(devType);
		debug.trace("klmapi", className,"createGroup(KLMUserSession,KLMGroup)", "target resource: "+ devType);
		authService.checkPermission(user,KLMOperation.Group_Create,res);

		try {
			// check if the group exists in the database.
			KLMGroup temp = getGroup(group);
			// The duplicate check calls the unauthenticated getGroup with the caller's template.
			// With a name and type and no uuid, it searches by name and type only. Any match,
			// whatever its device type, ends with CTGKM0583E naming the group.
			if (temp != null) {
				throw new KLMException("CTGKM0583E",
						new Object[] { group.getGroupName() });
			}

			// A missing activation date and a missing initialization date both get the same
			// instant, so a new group has equal dates unless the caller set them. Note that the
			// passed-in group object is changed in place before it is stored.
			Date currentDate = new Date();
			if (group.getActivationDate() == null) {
				group.setActivationDate(currentDate);
			}
			if (group.getInitializationDate() == null) {
				group.setInitializationDate(currentDate);
			}
			APIUtil.getDataStore().createGroup(group);
		} catch (TklmDataStoreException ex) {
			debug.trace("klmapi", className,
					"createGroup(KLMUserSession, KLMGroup)", ex);
			APIUtil.auditResourceMgmtEventFailure(this, "create",
					group.toString(), ex);
			throw ex;
		}
		// The success audit is written only after the data store has stored the group. Any
		// exception above leaves the method before this line.
		APIUtil.auditResourceMgmtEventSuccess(this, "create", group.toString());
		debug.serviceExit("klmapi", className,
				"createGroup(KLMUserSession, KLMGroup)");
	}

	/**
	 * This method is to lookup a group from the database.
	 * 
	 * @param groupTemplate
	 *            the template of the group contains a group name or a uuid
	 * @return the key group from the database
	 * @throws TklmDataStoreException
	 *             the database exception
	 * @throws KLMException
	 *             exception thrown when the template is invalid
	 */
	public KLMGroup getGroup(KLMGroup groupTemplate) throws KLMException {
		debug.serviceEntry("klmapi", className, "getGroup");
		KLMGroup group = null;

		// A null template is rejected with CTGKM0560E, which names the parameter. This check is
		// not audited, unlike the data store failures further down.
		if (groupTemplate == null) {
			throw new KLMException("CTGKM0560E",
					new Object[] { "groupTemplate" });
		}

		// search the group by group name and type, no UUID
		if ((groupTemplate.getGroupName() != null)
				&& (groupTemplate.getType() != -1)) {
			// The lookup strategy depends on which fields are set. With a name and a type (not
			// -1), a set uuid still wins and the group is looked up by uuid; otherwise it is
			// searched by name and type. With no name or type, a uuid alone is enough. Without a
			// uuid, the method returns null instead of throwing.
			if (groupTemplate.getUuid() == null) {
				// The search template is built fresh so that only the name and the type filter the
				// search. The device type is set to -1 here, so matches of any device type come
				// back and are checked against the caller's device type below.
				KLMGroup tempGrp = new KLMGroup();
				tempGrp.setGroupName(groupTemplate.getGroupName());
				tempGrp.setType(groupTemplate.getType());
				tempGrp.setDeviceType(-1);
				Collection<KLMGroup> temp = APIUtil.getDataStore()
						.searchGroups(tempGrp, true);
				// When the search returns a collection, its first element is taken as the group. A
				// template device type greater than zero must equal the found group's. For
				// example, a template with device type 3 finding a group of type 5 throws
				// CTGKM1129E. A template device type of 0 or -1 skips the check.
				if (temp != null) {
					Iterator it = temp.iterator();
					group = (KLMGroup) it.next();
					debug.trace("klmapi", className, "addGroupEntry",
							"Find the group " + group);

					if ((groupTemplate.getDeviceType() > 0)
							&& (group.getDeviceType() != groupTemplate
									.getDeviceType())) {
						throw new KLMException("CTGKM1129E");
					}
				} else {
					debug.trace("klmapi", className, "getGroup",
							"Cannot find a group " + groupTemplate);
					group = null;
				}
			} else {					// lookup group by UUID
				// On the uuid path with a name and type set, data store failures are traced,
				// audited as a failed retrieve and rethrown. A uuid with no matching group only
				// traces and returns null.
				try {
					group = APIUtil.getDataStore().lookupGroup(
							groupTemplate.getUuid());
				} catch (TklmDataStoreException ex) {
					debug.trace("klmapi", className, "getGroup", ex);
					APIUtil.auditResourceMgmtEventFailure(this, "retrieve",
							groupTemplate.toString(), ex);
					throw ex;
				}

				if (group == null) {
					debug.trace("klmapi", className, "getGroup",
							"Cannot find a group with uuid = "
									+ groupTemplate.getUuid());
				} else {
					debug.trace("klmapi", className, "getGroup",
							"Find a group with uuid = "
									+ groupTemplate.getUuid() + ", group is "
									+ groupTemplate);
				}
			}
		} else if (groupTemplate.getUuid() == null) {
			// A template with neither name plus type nor a uuid cannot identify a group. It yields
			// null, so callers report "not found" rather than a bad template.
			debug.trace("klmapi", className, "getGroup",
					"Cannot identify the group " + groupTemplate);
			group = null;
		} else {								// lookup group by UUID
			// The uuid-only path has no catch of its own, so a data store failure here propagates
			// without the failed-retrieve audit that the other uuid path writes.
			group = APIUtil.getDataStore().lookupGroup(groupTemplate.getUuid());
			if (group == null) {
				debug.trace("klmapi", className, "getGroup",
						"Cannot find a group with uuid = "
								+ groupTemplate.getUuid());
			} else {
				debug.trace("klmapi", className, "getGroup",
						"Find a group with uuid = " + groupTemplate.getUuid()
								+ ", group is " + groupTemplate);
			}
		}

		debug.serviceExit("klmapi", className, "getGroup");
		// The retrieve is audited as a success even when the result is null. Only thrown failures
		// count as failed retrievals.
		APIUtil.auditResourceMgmtEventSuccess(this, "retrieve", groupTemplate
				.toString());
		return group;
	}
	
	/**
	 * This method is to lookup a group from the database.
	 * 
	 * @param groupTemplate
	 *            the template of the group contains a group name or a uuid
	 * @return the key group from the database
	 * @throws TklmDataStoreException
	 *             the database exception
	 * @throws KLMException
	 *             exception thrown when the template is invalid
	 */
	@Override
	public KLMGroup getGroup(KLMUserSession user, KLMGroup groupTemplate) throws KLMException {
		debug.serviceEntry("klmapi", className, "getGroup");
		// The lookup must come before authorization, because the permission is checked against the
		// device type of the group actually found, not the one in the template.
		KLMGroup group = getGroup(groupTemplate);
		if (group != null) {
			int devTypeInt = group.getDeviceType();	
			KLMDeviceType devType = new KLMDeviceType();
			devType.setInstanceId(devTypeInt);	
			KLMResource res = new KLMDeviceTypeObject(devType);
			authService.checkPermission(user,KLMOperation.Group_List,res);
		} else {
			// When nothing matches, no device type exists to check against. The accessible
			// Group_List resources are queried and the result ignored, and then null is returned.
			authService.getAccessibleResources(user,KLMOperation.Group_List);
		}
		debug.serviceExit("klmapi", className, "getGroup");
		APIUtil.auditResourceMgmtEventSuccess(this, "retrieve", groupTemplate
				.toString());
		return group;
	}

	/**
	 * This method is to get a list of groups from the database.
	 * 
	 * @param type
	 *            --- the group type
	 * @return a list of KLMGroup
	 * @throws TklmDataStoreException
	 *             the database exception
	 * @throws KLMException
	 *             exception thrown when it is not able to list a group from the
	 *             database
	 */
	public Collection<KLMGroup> getGroups(int type) throws KLMException {
		// Unlike the overloads that take a session, this variant checks no permission and applies
		// no device-type filter. It returns every group of the requested kind.
		debug.serviceEntry("klmapi", className, "getGroups");
		Collection<KLMGroup> result = null;
		KLMGroup template = null;

		// The type selects the template subclass, and that subclass tells the data store which
		// kind of group to search. For example, passing deviceGroupType searches with a
		// KLMDeviceGroup. A value matching neither code throws CTGKM0561E with the bad value.
		if (type == keyGroupType) {
			template = new KLMKeyGroup();
		} else if (type == deviceGroupType) {
			template = new KLMDeviceGroup();
		} else {
			throw new KLMException("CTGKM0561E",
					new Object[] { type });
		}
		
		try {
			result = APIUtil.getDataStore().searchGroups(template, true);
		} catch (TklmDataStoreException ex) {
			debug.trace("klmapi", className, "getGroups", ex);
			APIUtil.auditResourceMgmtEventFailure(this, "retrieve", template
					.toString(), ex);
			throw ex;
		}
		debug.serviceExit("klmapi", className, "getGroups");
		// A null result returns null without a success audit. A non-null but empty collection is
		// still audited as a success.
		if (result != null) {
			APIUtil.auditResourceMgmtEventSuccess(this, "retrieve", template
					.toString());
		}
		return result;
	}

	/**
	 * This method is to get a list of groups from the database.
	 * 
	 * @param type
	 *            --- the group type
	 * @return a list of KLMGroup
	 * @throws TklmDataStoreException
	 *             the database exception
	 * @throws KLMException
	 *             exception thrown when it is not able to list a group from the
	 *             database
	 */
	@Override
	public Collection<KLMGroup> getGroups(KLMUserSession user, int type, String deviceType, int offset, int count)
			throws KLMException {
		debug.serviceEntry("klmapi", className,
				"getGroupsWithPagination");

		Collection<KLMGroup> result = null;
		KLMGroup template = null;
		String deviceTypeNames[] = null;

		if (type == keyGroupType) {
			template = new KLMKeyGroup();
		} else if (type == deviceGroupType) {
			template = new KLMDeviceGroup();
		} else {
			throw new KLMException("CTGKM0561E",
					new Object[] { type });
		}
		
		// With a named device type, a failed lookup queries the accessible resources and rethrows
		// the lookup error. A found type must pass checkPermission for Group_List, and then it
		// becomes the only name in the filter.
		if (deviceType != null) {
			KLMDeviceType devType = null;
			try {
				devType = APIUtil.getDataStore().lookupDeviceType(deviceType);
			} catch (KLMException ex) {
				debug.trace("klmapi", className, "getGroups", ex);
				authService.getAccessibleResources(user, KLMOperation.Group_List);
				throw ex;
			}
			KLMDeviceTypeObject devTypeObj = new KLMDeviceTypeObject(devType);
			authService.checkPermission(user, KLMOperation.Group_List,devTypeObj);
			deviceTypeNames = new String[1];
			deviceTypeNames[0] = devType.getName();
		} else {
			// Without a device type, the filter is every device type the user may list groups for.
			// If the user may list none, the method returns null without searching the data store
			// and without an audit.
			Collection<KLMResource> resources = authService.getAccessibleResources(user, KLMOperation.Group_List);
			if (resources == null || resources.isEmpty()) {
				return null;
			} else {
				deviceTypeNames = new String[resources.size()];
				int i = 0;
				// Each accessible resource is cast to KLMDeviceTypeObject. The counter i advances
				// in the loop header, so names fill the array in the collection's iteration order.
				// For example, two accessible types give a two-element array, indices 0 and 1.
				for (Iterator it = resources.iterator();it.hasNext(); i++) {
					KLMDeviceTypeObject dTypeObj = (KLMDeviceTypeObject) it
							.next();
					deviceTypeNames[i] = dTypeObj.getDeviceType().getName();
				}
			}
		} 
		try {
			// The offset and count are forwarded unchanged, so the paging semantics are those of
			// the data store's searchGroups.
			result = APIUtil.getDataStore().searchGroups(template,
							true, deviceTypeNames, offset, count);
		} catch (TklmDataStoreException ex) {
			debug.trace("klmapi", className, "getGroups", ex);
			APIUtil.auditResourceMgmtEventFailure(this, "retrieve", template
					.toString(), ex);
			throw ex;
		}
		debug.serviceExit("klmapi", className, "getGroups");
		if (result != null) {
			APIUtil.auditResourceMgmtEventSuccess(this, "retrieve", template
					.toString());
		}
		return result;
	}
	
	/**
	 * This method is to get a list of groups from the database.
	 * 
	 * @param type
	 *            --- the group type
	 * @return a list of KLMGroup
	 * @throws TklmDataStoreException
	 *             the database exception
	 * @throws KLMException
	 *             exception thrown when it is not able to list a group from the
	 *             database
	 */
	@Override
	public Collection<KLMGroup> getGroups(KLMUserSession user, int type,
			String deviceType, int offset, int count, String sortCol,
			Map<String, String> filters, boolean needCount, CountHolder cntHolder)
			throws KLMException {
		debug.serviceEntry("klmapi", className,
				"getGroupsWithPagination");

		Collection<KLMGroup> result = null;
		KLMGroup template = null;
		String deviceTypeNames[] = null;

		// The type and device-type handling match the paginated overload above. The only
		// difference is the extra sort, filter and count arguments handed to the data store.
		if (type == keyGroupType) {
			template = new KLMKeyGroup();
		} else if (type == deviceGroupType) {
			template = new KLMDeviceGroup();
		} else {
			throw new KLMException("CTGKM0561E",
					new Object[] { type });
		}

		if (deviceType != null) {
			KLMDeviceType devType = null;
			try {
				devType = APIUtil.getDataStore().lookupDeviceType(deviceType);
			} catch (KLMException ex) {
				debug.trace("klmapi", className, "getGroups", ex);
				authService.getAccessibleResources(user, KLMOperation.Group_List);
				throw ex;
			}
			KLMDeviceTypeObject devTypeObj = new KLMDeviceTypeObject(devType);
			authService.checkPermission(user, KLMOperation.Group_List,devTypeObj);
			deviceTypeNames = new String[1];
			deviceTypeNames[0] = devType.getName();
		} else {
			Collection<KLMResource> resources = authService.getAccessibleResources(user, KLMOperation.Group_List);
			if (resources == null || resources.isEmpty()) {
				return null;
			} else {
				deviceTypeNames = new String[resources.size()];
				int i = 0;
				for (Iterator it = resources.iterator(); it.hasNext(); i++) {
					KLMDeviceTypeObject dTypeObj = (KLMDeviceTypeObject) it.next();
					deviceTypeNames[i] = dTypeObj.getDeviceType().getName();
				}
			}
		}
		
		try {
			// The sort column, the filter map, needCount and cntHolder are passed through
			// unchanged. Any total count is therefore produced by the data store, not by this
			// method.
			result = APIUtil.getDataStore().searchGroups(template, true, deviceTypeNames, offset, count,
					sortCol, filters, needCount, cntHolder);
		} catch (TklmDataStoreException ex) {
			debug.trace("klmapi", className, "getGroups", ex);
			APIUtil.auditResourceMgmtEventFailure(this, "retrieve", template.toString(), ex);
			throw ex;
		}
		
		debug.serviceExit("klmapi", className, "getGroups");
		if (result != null) {
			APIUtil.auditResourceMgmtEventSuccess(this, "retrieve", template.toString());
		}
		return result;
	}

	/**
	 * This method is to associate an entry to a group.
	 * 
	 * @param entry
	 *            a key or certificate entry
	 * @param groupTemplate
	 *            the group to be associate with
	 * 
	 * @throws TklmDataStoreException
	 *             the database exception
	 * @throws KLMException
	 *             exception thrown when it is not able to add a group entry in
	 *             the database
	 */
	private void addGroupEntry(Object entry, KLMGroup groupTemplate)
			throws KLMException {
		// This internal variant does no authorization and takes no locks. Its caller,
		// updateGroupEntries, already holds the group write lock and the related read locks while
		// it calls this for each new entry.
		debug.serviceEntry("klmapi", className, "addGroupEntry");
		String uuid = null;
		ArrayList<String> list = new ArrayList<String>();
		// The target group is resolved first. If it is missing, CTGKM0562E is thrown with the
		// template's name, before the entry's type is even examined.
		KLMGroup group = getGroup(groupTemplate);
		if (group == null) {
			throw new KLMException("CTGKM0562E",
					new Object[] { groupTemplate.getGroupName() });
		}

		// memberType is assigned in each accepted branch and then passed to addGroupMembers. The
		// final else throws, so the compiler sees memberType as definitely assigned at the data
		// store call.
		int memberType;
		// the first one is to add a key entry to a key group
		if (entry instanceof KLMKey) { // see if we want to add a key
			debug.trace("klmapi", className, "addGroupEntry",
					"Add a key entry");
			// Keys may only join key groups. A device group target fails with CTGKM0563E, which is
			// audited together with the key's uuid and the template.
			if (group.getType() != keyGroupType) {
				KLMException ex = new KLMException(
						"CTGKM0563E");
				APIUtil.auditResourceMgmtEventFailure(this, "create",
						"[KLMKey: " + ((KLMKey) entry).getUUID() + ", "
								+ groupTemplate.toString() + "]", ex);
				throw ex;
			}
			KLMKey key = (KLMKey) entry;
			uuid = key.getUUID();
			// A key without a uuid is identified by its alias plus its key store name. Both are
			// required, otherwise CTGKM0564E is thrown.
			if (uuid == null) {
				if ((key.getKeyStoreName() == null) || (key.getAlias() == null)) {
					KLMException ex = new KLMException(
							"CTGKM0564E",
							new Object[] { entry });
					APIUtil.auditResourceMgmtEventFailure(this, "create",
							"[KLMKey: null, " + groupTemplate.toString()
									+ "]", ex);
					throw ex;
				}

				KLMKey[] keys = null;
				try {
					// An alias lookup can return several keys. An empty or null result is reported
					// as CTGKM0565E, which names the alias.
					keys = APIUtil.getDataStore().lookupKeyByAlias(key.getAlias(), key.getKeyStoreName());
				} catch (TklmDataStoreException ex) {
					debug.trace("klmapi", className, "addGroupEntry", ex);
					APIUtil.auditResourceMgmtEventFailure(this, "create", "[" + ((KLMKey)entry).toString(), ex);
					throw ex;
				}
				if ((keys == null) || (keys.length <= 0)) {
					debug.trace("klmapi", className,
							"addGroupEntry",
							"Cannot find the key by alias and keystore name "
									+ key);
					KLMException ex = new KLMException(
							"CTGKM0565E",
							new Object[] { key.getAlias() });
					APIUtil.auditResourceMgmtEventFailure(this, "create",
							"[KLMKey: null, " + groupTemplate.toString()
									+ "]", ex);
					throw ex;
				}
				// Only keys whose device type equals the group's are added, and the rest are
				// skipped without error. For example, if the alias returns keys of device types 1
				// and 2 and the group has type 2, exactly one uuid is collected.
				for (int i = 0; i < keys.length; i++) {
					int devType = keys[i].getDeviceType();
					if (devType == group.getDeviceType()) {
						list.add(keys[i].getUUID());
					}
				}
			} else {
				// check if the key element is a real data store element
				KLMKey result = null;
				try {
					// A key given by uuid must exist in the KMIP store. A key that is missing and
					// a key whose device type differs from the group's both end with the same
					// CTGKM0565E.
					result = APIUtil.getKMIPDataStore().getKey(uuid,
									KmipEntityInterface.LOOKUP_TYPE.UUID.name());
				} catch (TklmDataStoreException ex) {
					debug.trace("klmapi", className,
							"addGroupEntry", ex);
					APIUtil.auditResourceMgmtEventFailure(this, "create",
							"[KLMKey: " + uuid + ", "
									+ groupTemplate.toString() + "]", ex);
					throw ex;
				}
				if ((result == null)
						|| (group.getDeviceType() != result.getDeviceType())) {
					KLMException ex = new KLMException(
							"CTGKM0565E",
							new Object[] { uuid });
					APIUtil.auditResourceMgmtEventFailure(this, "create",
							"[KLMKey: " + uuid + ", "
									+ groupTemplate.toString() + "]", ex);
					throw ex;
				}
				debug.trace("klmapi", className, "addGroupEntry",
						"find a key in database with uuid=" + uuid);
				list.add(uuid);
			}
			memberType = KLMGroup.MEMBER_TYPE.KEY.getMemberType();
		} else if (entry instanceof KLMCertificate) {
			debug.trace("klmapi", className, "addGroupEntry",
					"Add a certificate to a key group");
			if (group.getType() != keyGroupType) {
				KLMException ex = new KLMException(
						"CTGKM0566E");
				APIUtil.auditResourceMgmtEventFailure(this, "create", "["
						+ entry.toString() + ", " + groupTemplate.toString()
						+ "]", ex);
				throw ex;
			}
			KLMCertificate cert = (KLMCertificate) entry;
			uuid = cert.getUUID();
			if (uuid == null) {
				if ((cert.getKeyStoreName() == null)
						|| (cert.getAlias() == null)) {
					KLMException ex = new KLMException(
							"CTGKM0564E",
							new Object[] { entry });
					APIUtil.auditResourceMgmtEventFailure(this, "create", "["
							+ entry.toString() + ", "
							+ groupTemplate.toString() + "]", ex);
					throw ex;
				}
				// A certificate is resolved to a single object by alias and key store name. A
				// missing certificate, or one of another device type, gives CTGKM0567E. This
				// lookup is not wrapped, so its own failures propagate unaudited.
				KLMCertificate cert2 = APIUtil.getDataStore()
						.lookupCertificateByAlias(cert.getAlias(),
								cert.getKeyStoreName());
				if ((cert2 == null)
						|| (cert2.getDeviceType() != group.getDeviceType())) {
					debug.trace("klmapi", className,
							"addGroupEntry",
							"Cannot find the certificate by alias and keystore name "
									+ cert);
					KLMException ex = new KLMException(
							"CTGKM0567E",
							new Object[] { cert.getAlias() });
					APIUtil.auditResourceMgmtEventFailure(this, "create", "["
							+ entry.toString() + ", "
							+ groupTemplate.toString() + "]", ex);
					throw ex;
				}
				list.add(cert2.getUUID());
			} else {
				// check if this certificate is in database
				KLMCertificate result = APIUtil.getKMIPDataStore()
						.getCertificate(cert.getUUID(),
								KmipEntityInterface.LOOKUP_TYPE.UUID.name());
				// A certificate given by uuid passes the same two tests: it must exist and it must
				// share the group's device type.
				if ((result == null)
						|| (result.getDeviceType() != group.getDeviceType())) {
					KLMException ex = new KLMException(
							"CTGKM0567E",
							new Object[] { uuid });
					APIUtil.auditResourceMgmtEventFailure(this, "create", "["
							+ entry.toString() + ", "
							+ groupTemplate.toString() + "]", ex);
					throw ex;
				}
				debug.trace("klmapi", className, "addGroupEntry",
						"find a certificate: " + uuid);
				list.add(uuid);
			}
			memberType = KLMGroup.MEMBER_TYPE.CERTIFICATE.getMemberType();
		} else {
			// Any entry that is neither a key nor a certificate, including null, is rejected with
			// CTGKM0570E and audited.
			debug
					.trace("klmapi", className, "addGroupEntry",
							"entry is not KLMKey, or KLMCertificate, or KLMDevice: "
									+ entry);
			KLMException ex = new KLMException(
					"CTGKM0570E");
			APIUtil.auditResourceMgmtEventFailure(this, "create", "[" + entry
					+ ", " + groupTemplate.toString() + "]", ex);
			throw ex;
		} 
		try {
			// All collected uuids are added in one data store call, tagged with the member type of
			// the branch that ran. A failure is audited and rethrown; success is audited only
			// after this call.
			APIUtil.getDataStore().addGroupMembers(list, group.getUuid(), memberType);
		} catch (TklmDataStoreException ex) {
			debug.trace("klmapi", className, "addGroupEntry", ex);
			APIUtil.auditResourceMgmtEventFailure(this, "create", "["
					+ entry.toString() + ", " + groupTemplate.toString() + "]",
					ex);
			throw ex;
		}
		APIUtil.auditResourceMgmtEventSuccess(this, "create", "["
				+ entry.toString() + ", " + groupTemplate.toString() + "]");
		debug.serviceExit("klmapi", className, "addGroupEntry");
	}
	
	/**
	 * This method is to associate an entry to a group. Locks are held while
	 * the group members are modified.
	 * 
	 * @param entry
	 *            a key or certificate entry
	 * @param groupTemplate
	 *            the group to be associate with
	 * 
	 * @throws TklmDataStoreException
	 *             the database exception
	 * @throws KLMException
	 *             exception thrown when it is not able to add a group entry in
	 *             the database
	 */
	@Override
	public void addGroupEntry(KLMUserSession user, Object entry,
			KLMGroup groupTemplate) throws KLMException {
		debug.serviceEntry("klmapi", className, "addGroupEntry");
		String uuid = null;
		ArrayList<String> list = new ArrayList<String>();
		KLMGroup group = null;
		try {
			// A lookup failure or a missing group both query the accessible Group_AddEntry
			// resources before throwing. A lookup failure rethrows the original exception, and a
			// missing group throws CTGKM0562E.
			group = getGroup(groupTemplate);
		} catch (KLMException ex) {
			authService.getAccessibleResources(user,KLMOperation.Group_AddEntry);
			throw ex;
		}
		if (group == null) {
			authService.getAccessibleResources(user,KLMOperation.Group_AddEntry);
			throw new KLMException("CTGKM0562E",
					new Object[] { groupTemplate.getGroupName() });
		}
		int devTypeInt = group.getDeviceType();	
		KLMDeviceType devType = new KLMDeviceType();
		devType.setInstanceId(devTypeInt);	
		KLMResource res = new KLMDeviceTypeObject(devType);
		// Permission is checked on the stored group's device type before any lock is taken, so a
		// rejected caller never waits on the locks.
		authService.checkPermission(user,KLMOperation.Group_AddEntry,res);
		debug.trace("KLMLOCKS", className, "addGroupEntry",
				"acquire locks");
		// The locks are taken in the order device read, group write, key/cert read, and released
		// in the exact reverse order in the finally block. Any exception thrown after tryLocks
		// returns still releases all three. If tryLocks itself throws, the finally block is never
		// entered.
		KLMLock.tryLocks(new KLMLock[] { KLMLock.deviceReadLock,
				KLMLock.groupWriteLock, KLMLock.keyCertReadLock });
		try {
			int memberType;
			// the first one is to add a key entry to a key group
			if (entry instanceof KLMKey) { // see if we want to add a key
				debug.trace("klmapi", className, "addGroupEntry",
						"Add a key entry");
				if (group.getType() != keyGroupType) {
					KLMException ex = new KLMException(
							"CTGKM0563E");
					APIUtil.auditResourceMgmtEventFailure(this, "create",
							"[KLMKey: " + ((KLMKey) entry).getUUID() + ", "
									+ groupTemplate.toString() + "]", ex);
					throw ex;
				}
				KLMKey key = (KLMKey) entry;
				uuid = key.getUUID();
				if (uuid == null) {
					if ((key.getKeyStoreName() == null)
							|| (key.getAlias() == null)) {
						KLMException ex = new KLMException(
								"CTGKM0564E",
								new Object[] { entry });
						APIUtil.auditResourceMgmtEventFailure(this, "create",
								"[KLMKey: null, " + groupTemplate.toString()
										+ "]", ex);
						throw ex;
					}

					KLMKey[] keys = null;
					try {
						keys = APIUtil.getDataStore().lookupKeyByAlias(key.getAlias(), key.getKeyStoreName());
					} catch (TklmDataStoreException ex) {
						debug.trace("klmapi", className, "addGroupEntry", ex);
						APIUtil.auditResourceMgmtEventFailure(this, "create", "[" + ((KLMKey)entry).toString(), ex);
						throw ex;
					}
					if ((keys == null) || (keys.length <= 0)) {
						debug.trace("klmapi", className,
								"addGroupEntry",
								"Cannot find the key by alias and keystore name "
										+ key);
						KLMException ex = new KLMException(
								"CTGKM0565E",
								new Object[] { key.getAlias() });
						APIUtil.auditResourceMgmtEventFailure(this, "create",
								"[KLMKey: null, " + groupTemplate.toString()
										+ "]", ex);
						throw ex;
					}
					// Unlike the internal variant, a key that does not match is an error rather
					// than being skipped. Each key under the alias must be referenced by no device
					// (CTGKM3039E) and must share the group's device type (CTGKM1109E, which names
					// the alias and the group's device type name). addGroupMembers runs only after
					// the loop, so one bad key means nothing is added.
					for (int i = 0; i < keys.length; i++) {
						int count = APIUtil.getDataStore().countDevicesReferencingKey(
										keys[i].getAlias(),
										keys[i].getDeviceType());						
						if (count > 0) {
							throw new KLMException(
									"CTGKM3039E");
						}
						if ((keys[i].getDeviceType() != group.getDeviceType())) {
							KLMDeviceType devTypeTest = APIUtil.getDataStore().lookupDeviceType(group.getDeviceType());
							String devTypeName = devTypeTest.getName();

							throw new KLMException(
									"CTGKM1109E", new Object[] {keys[i].getAlias(),devTypeName});
						}
						list.add(keys[i].getUUID());
					}
				} else {
					// check if the key element is a real data store element
					KLMKey result = null;
					try {
						result = APIUtil.getKMIPDataStore().getKey(uuid,
								KmipEntityInterface.LOOKUP_TYPE.UUID.name());
					} catch (TklmDataStoreException ex) {
						debug.trace("klmapi", className,
								"addGroupEntry", ex);
						APIUtil.auditResourceMgmtEventFailure(this, "create",
								"[KLMKey: " + uuid + ", "
										+ groupTemplate.toString() + "]", ex);
						throw ex;
					}
					// On the uuid path the checks run in a fixed order: existence (CTGKM0565E),
					// then device references (CTGKM3039E), then the device type match
					// (CTGKM1109E). A key that is both referenced and of the wrong type therefore
					// reports CTGKM3039E.
					if (result == null) {
						KLMException ex = new KLMException(
								"CTGKM0565E",
								new Object[] { uuid });
						APIUtil.auditResourceMgmtEventFailure(this, "create",
								"[KLMKey: " + uuid + ", "
										+ groupTemplate.toString() + "]", ex);
						throw ex;
					}
					
					int count = APIUtil.getDataStore().countDevicesReferencingKey(
									result.getAlias(),
									result.getDeviceType());
					if (count > 0) {
						throw new KLMException(
								"CTGKM3039E");
					}

					debug.trace("klmapi", className,
							"addGroupEntry", "find a key in database with uuid=" + uuid);
					if ((result.getDeviceType() != group.getDeviceType())) {
						KLMDeviceType devTypeTest = APIUtil.getDataStore().lookupDeviceType(group.getDeviceType());
						String devTypeName = devTypeTest.getName();

						throw new KLMException(
								"CTGKM1109E", new Object[] {result.getAlias(),devTypeName});
					}
					list.add(uuid);
				}
				memberType = KLMGroup.MEMBER_TYPE.KEY.getMemberType();
			} else if (entry instanceof KLMCertificate) {
				debug.trace("klmapi", className, "addGroupEntry",
						"Add a certificate to a key group");
				if (group.getType() != keyGroupType) {
					KLMException ex = new KLMException(
							"CTGKM0566E");
					APIUtil.auditResourceMgmtEventFailure(this, "create", "["
							+ entry.toString() + ", "
							+ groupTemplate.toString() + "]", ex);
					throw ex;
				}
				KLMCertificate cert = (KLMCertificate) entry;
				uuid = cert.getUUID();
				if (uuid == null) {
					if ((cert.getKeyStoreName() == null)
							|| (cert.getAlias() == null)) {
						KLMException ex = new KLMException(
								"CTGKM0564E",
								new Object[] { entry });
						APIUtil.auditResourceMgmtEventFailure(this, "create",
								"[" + entry.toString() + ", "
										+ groupTemplate.toString() + "]", ex);
						throw ex;
					}
					KLMCertificate cert2 = APIUtil.getDataStore()
							.lookupCertificateByAlias(cert.getAlias(),
									cert.getKeyStoreName());
					// In this variant a certificate found by alias is only checked for existence.
					// No device type comparison is made, unlike the internal addGroupEntry.
					if (cert2 == null) {
						debug.trace("klmapi", className,
								"addGroupEntry",
								"Cannot find the certificate by alias and keystore name "
										+ cert);
						KLMException ex = new KLMException(
								"CTGKM0567E",
								new Object[] { cert.getAlias() });
						APIUtil.auditResourceMgmtEventFailure(this, "create",
								"[" + entry.toString() + ", "
										+ groupTemplate.toString() + "]", ex);
						throw ex;
					}
					list.add(cert2.getUUID());
				} else {
					// check if this certificate is in database
					KLMCertificate result = APIUtil.getKMIPDataStore()
							.getCertificate(cert.getUUID(),
									KmipEntityInterface.LOOKUP_TYPE.UUID
											.name());
					// A certificate given by uuid is likewise checked only for existence in the
					// KMIP store before its uuid is collected.
					if (result == null) {
						KLMException ex = new KLMException(
								"CTGKM0567E",
								new Object[] { uuid });
						APIUtil.auditResourceMgmtEventFailure(this, "create",
								"[" + entry.toString() + ", "
										+ groupTemplate.toString() + "]", ex);
						throw ex;
					}
					debug.trace("klmapi", className,
							"addGroupEntry", "find a certificate: " + uuid);
					list.add(uuid);
				}
				memberType = KLMGroup.MEMBER_TYPE.CERTIFICATE.getMemberType();
			} else {
				debug
						.trace("klmapi", className, "addGroupEntry",
								"entry is not KLMKey, or KLMCertificate, or KLMDevice: "
										+ entry);
				KLMException ex = new KLMException(
						"CTGKM0570E");
				APIUtil.auditResourceMgmtEventFailure(this, "create", "["
						+ entry + ", " + groupTemplate.toString() + "]", ex);
				throw ex;
			} 
			try {
				APIUtil.getDataStore().addGroupMembers(list, group.getUuid(), memberType);
			} catch (TklmDataStoreException ex) {
				debug.trace("klmapi", className, "addGroupEntry", ex);
				APIUtil.auditResourceMgmtEventFailure(this, "create", "["
						+ entry.toString() + ", " + groupTemplate.toString() + "]",
						ex);
				throw ex;
			}
		}finally {
			debug.trace("KLMLOCKS", className, "addGroupEntry",
					"release locks");
			KLMLock.unlock(new KLMLock[] { KLMLock.keyCertReadLock,
					KLMLock.groupWriteLock,KLMLock.deviceReadLock });
		}
		// The success audit comes after the finally block, so the locks are already released when
		// it is written.
		APIUtil.auditResourceMgmtEventSuccess(this, "create", "["
				+ entry.toString() + ", " + groupTemplate.toString() + "]");
		debug.serviceExit("klmapi", className, "addGroupEntry");
	}

	/**
	 * This method is to delete a group from the datastore.
	 * 
	 * @param uuid
	 * @throws TklmDataStoreException
	 * @throws KLMException
	 */
	public void deleteGroup(String uuid) throws KLMException {
		// This variant takes no session and no KLMLock locks. It wraps the shared deletion logic
		// in a change-set context instead.
		debug.serviceEntry("klmapi", className, "deleteGroup");

		// A null uuid is rejected before any data store access. A uuid with no stored group gives
		// CTGKM0562E, which is audited as a failed delete.
		if (uuid == null) {
			throw new KLMException("CTGKM0531E");
		}

		DataStoreLocal dataStore = APIUtil.getDataStore();
		KLMGroup group = dataStore.lookupGroup(uuid);

		if (group == null) {
			KLMException ex = new KLMException("CTGKM0562E",
					new Object[] { uuid });
			APIUtil.auditResourceMgmtEventFailure(this, "delete", uuid, ex);
			throw ex;
		}

		// Changeset support
		// Initialize changeset context
		KeyGroup keyGroup = new KeyGroup(uuid);
		// The change-set context is started for KEYGROUPS with SERVICE_DELETE and the group's JSON
		// form. commit runs only if the deletion returns normally, and the finally block clears
		// the context under the same method name, so a failed deletion is not committed.
		String method = "deleteGroup";
		try {
			ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.KEYGROUPS, method,
					keyGroup.toJSONObject(), KLMChangeSet.CHANGE_OPERATION_TYPE.SERVICE_DELETE);

			deleteGroup(uuid, group);

			// ChangeSet - Commit
			ChangesetContextUtil.commit();
		} finally {
			// ChangeSet - cleanup
			ChangesetContextUtil.clearCSContext(method);
		}

		APIUtil.auditResourceMgmtEventSuccess(this, "delete", uuid);
		debug.serviceExit("klmapi", className, "deleteGroup");
	}

	/**
	 * Deletes the group and removes the material of the entries deleted with it.
	 * 
	 * @param uuid
	 * @param group
	 * @throws KLMException
	 */
	private void deleteGroup(String uuid, KLMGroup group) throws KLMException {

		// see if this is a key group. If so, see if it is used by any device
		// or is the default symmetric key set.
		// If it is used by a device, raise an exception

		if (group.getType() == KLMGroup.GROUP_TYPE.KEY.getGroupType()) {
			// Only key groups get the pre-delete checks. Device groups go straight to the data
			// store deletion loop below.
			debug
					.trace("klmapi", className, "deleteGroup",
							"Group type is key group, name is "
									+ group.getGroupName()
									+ ", try to get default group from config");

			DataStoreLocal dataStore = APIUtil.getDataStore();
			// The device type's attributes supply symmetricKeySet, the name of that device type's
			// default key group, which is compared with this group's name below.
			Properties devGrpProps = dataStore.getDeviceTypeAttributes(group
					.getDeviceType());
			String symKeySet = devGrpProps.getProperty("symmetricKeySet");

			// These properties are not used in this method
			devGrpProps.getProperty("drive.default.alias1");
			devGrpProps.getProperty("drive.default.alias2");

			// The cast relies on key-type groups being loaded as KLMKeyGroup. A group referenced
			// by one or more devices of its device type is refused with CTGKM0217E, before the
			// default-group check.
			KLMKeyGroup keyGroup = (KLMKeyGroup) group;
			int groupUse = dataStore.countDevicesReferencingKeyGroup(keyGroup
					.getGroupName(), group.getDeviceType());
			if (groupUse >= 1) {
				throw new KLMException("CTGKM0217E");
			}

			if (symKeySet != null) {
				debug.trace("klmapi", className, "deleteGroup",
						"get the symmetricKeySet=" + symKeySet + " from config");
				// The default-group comparison is case-sensitive here, while validateGroupMove
				// compares the same property ignoring case.
				if (symKeySet.equals(group.getGroupName())) {
					debug.trace("klmapi", className, "deleteGroup",
							"cannot delete the default key group");
					throw new KLMException("CTGKM0428E");
				}
			}

			// Check for a LTO default system rollover
			KLMDeviceType klmDevType = dataStore.lookupDeviceType(group
					.getDeviceType());
			// For device types of the LTO base family, a group with a default system rollover in
			// progress cannot be deleted (CTGKM1707E). Other families skip this check.
			if (klmDevType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.LTO
					.ordinal()) {
				ConfigServiceImpl configSvc = new ConfigServiceImpl();
				String devName = klmDevType.getName();
				if (configSvc.isRollOver(
						"LTO_DEFAULT_SYSTEM_ROLLOVER", uuid,
						devName)) { // Rollover in progress cannot delete key group
					throw new KLMException("CTGKM1707E",
							new Object[] { group.getGroupName() });
				}
			}

		}

		Collection result = null;
		KLMKeyStore store = null;
		// The data store's deleteGroup is called repeatedly. Each call may return the entries
		// removed with the group, which are cleaned up below, and the loop ends only when a call
		// returns null. An empty collection still causes another pass.
		do {
			try {
				result = APIUtil.getDataStore().deleteGroup(uuid);
			} catch (KeyAttachedToDeviceException ex) {
				debug.trace("klmapi", className, "deleteGroup", ex);
				APIUtil.auditResourceMgmtEventFailure(this, "delete", uuid, ex);
				throw ex;
			} catch (GroupDeleteException ex) {
				debug.trace("klmapi", className, "deleteGroup", ex);
				APIUtil.auditResourceMgmtEventFailure(this, "delete", uuid, ex);
				KLMException ex2 = new KLMException(
						"CTGKM0436E");
				throw ex2;
			} catch (EntityDeleteException ex) {
				debug.trace("klmapi", className, "deleteGroup", ex);
				APIUtil.auditResourceMgmtEventFailure(this, "delete", uuid, ex);
				KLMException ex2 = new KLMException(
						"CTGKM0437E");
				throw ex2;
			} catch (TklmDataStoreException ex) {
				debug.trace("klmapi", className, "deleteGroup", ex);
				APIUtil.auditResourceMgmtEventFailure(this, "delete", uuid, ex);
				throw ex;
			}
			if ((result != null) && ((result.size()) > 0)) {
				debug.trace("klmapi", className, "deleteGroup",
						"deleted one or more entries in the group");
				// handle the deleted key or certificates
				Iterator it = result.iterator();
				while (it.hasNext()) {
					Object entry = it.next();
					if (entry instanceof KLMKey) {
						KLMKey deletedKey = (KLMKey) entry;
						debug.trace("klmapi", className,
								"deleteGroup", "deleted KLMKey=" + deletedKey);
						// The key store object is resolved for the first entry and resolved again
						// only when an entry's key store name differs, ignoring case. For example,
						// entries from stores "A", "a" and "B" cause two lookups.
						if (store == null) {
							KLMKeyStore klmStore = new KLMKeyStore();
							klmStore.setKeyStoreName(deletedKey
									.getKeyStoreName());
							store = APIUtil.getKeyStore(APIUtil.getDataStore(), klmStore);
						} else if (!store.getKeyStoreName()
								.equalsIgnoreCase(
										deletedKey.getKeyStoreName())) {
							KLMKeyStore klmStore = new KLMKeyStore();
							klmStore.setKeyStoreName(deletedKey
									.getKeyStoreName());
							store = APIUtil.getKeyStore(APIUtil.getDataStore(), klmStore);
						}
						debug.trace("klmapi", className,
								"deleteGroup", "key store is " + store);

						// get the certificates and keys
						KLMCertificate thisCert = APIUtil.getDataStore()
								.lookupCertificateByAlias(
										deletedKey.getAlias(),
										deletedKey.getKeyStoreName());

						// delete the certificate metadata of this alias
						if (thisCert != null) {
							// When a deleted key has a certificate under the same alias, that
							// certificate's metadata is deleted too. A failure there is only
							// traced, so material cleanup still runs.
							debug.trace("klmapi", className,
									"deletoneGroup",
									"this entry has certificate chain");

							try {
								APIUtil.getDataStore().deleteCertificateMeta(
										deletedKey.getAlias(),
										deletedKey.getKeyStoreName(), true);
							} catch (KLMException ex) {
								debug.trace("klmapi", className,
										"deleteGroup", ex);
							}
						} else {
							debug.trace("klmapi", className,
									"deleteGroup",
									"this entry does not have certificate chain");
						}

						// With a certificate present, the certificate's material and the material
						// of every key under the alias are removed. Without one, only the deleted
						// key's own material is removed.
						if (thisCert != null) {
							APIUtil.getDataStore().removeCertificateMaterial(
									thisCert.getUUID());
							KLMKey[] thisKeys = APIUtil.getDataStore()
									.lookupKeyByAlias(deletedKey.getAlias(),
											deletedKey.getKeyStoreName());
							if (thisKeys != null) {
								for (int i = 0; i < thisKeys.length; i++) {
									APIUtil.getDataStore()
											.removeKeyMaterial(
													thisKeys[i].getUUID());
								}
							}
						} else {
							APIUtil.getDataStore().removeKeyMaterial(
									deletedKey.getUUID());
						}
					} else if (entry instanceof KLMCertificate) {
						KLMCertificate deletedCert = (KLMCertificate) entry;
						debug.trace("klmapi", className,
								"deleteGroup", "deleted KLMCertificate="
										+ deletedCert);

						if (store == null) {
							KLMKeyStore klmStore = new KLMKeyStore();
							klmStore.setKeyStoreName(deletedCert
									.getKeyStoreName());
							store = APIUtil.getKeyStore(APIUtil.getDataStore(), klmStore);
						} else if (!store.getKeyStoreName()
								.equalsIgnoreCase(
										deletedCert.getKeyStoreName())) {
							KLMKeyStore klmStore = new KLMKeyStore();
							klmStore.setKeyStoreName(deletedCert
									.getKeyStoreName());
							store = APIUtil.getKeyStore(APIUtil.getDataStore(), klmStore);
						}
						debug.trace("klmapi", className,
								"deleteGroup", "key store is " + store);

						// For a deleted certificate, the keys under the same alias are looked up
						// first, and their metadata is deleted if any exist. That failure is also
						// only traced.
						KLMKey[] thisKeys = APIUtil.getDataStore()
								.lookupKeyByAlias(deletedCert.getAlias(),
										deletedCert.getKeyStoreName());

						if ((thisKeys == null) || (thisKeys.length <= 0)) {
							debug.trace("klmapi", className,
									"deleteGroup",
									"this entry does not have private key");
						} else {
							debug.trace("klmapi", className,
									"deleteGroup",
									"this entry has a private key");

							try {
								APIUtil.getDataStore().deleteKeyMeta(
										deletedCert.getAlias(),
										deletedCert.getKeyStoreName(), true);
							} catch (KLMException ex) {
								debug.trace("klmapi", className,
										"deleteGroup", ex);
							}
						}

						// The certificate is looked up again after the key metadata deletion. Its
						// material is removed only if it is still found, and then the material of
						// all keys found earlier is removed.
						KLMCertificate thisCert = APIUtil.getDataStore()
								.lookupCertificateByAlias(
										deletedCert.getAlias(),
										deletedCert.getKeyStoreName());

						if (thisCert != null) {
							APIUtil.getDataStore().removeCertificateMaterial(
									thisCert.getUUID());
						}

						if (thisKeys != null) {
							for (int i = 0; i < thisKeys.length; i++) {
								APIUtil.getDataStore().removeKeyMaterial(
										thisKeys[i].getUUID());
							}
						}
					}
				}
			}
		} while (result != null);
	}
	
	@Override
	public void deleteGroup(KLMUserSession user, String uuid) throws KLMException {
		debug.serviceEntry("klmapi", className, "deleteGroup");
		if (uuid == null) {
			throw new KLMException("CTGKM0531E");
		}
		DataStoreLocal dataStore = APIUtil.getDataStore();
		KLMGroup group = null;
		try {
			// A lookup failure queries the accessible Group_Delete resources, audits a failed
			// delete and rethrows the original exception.
			group = dataStore.lookupGroup(uuid);
		} catch (KLMException ex) {
			authService.getAccessibleResources(user,KLMOperation.Group_Delete);
			new KLMException("CTGKM0562E",	new Object[] { uuid });
			APIUtil.auditResourceMgmtEventFailure(this, "delete", uuid, ex);
			throw ex;
		}
		
		if (group != null) {
			int devTypeInt = group.getDeviceType();	
			KLMDeviceType devType = new KLMDeviceType();
			devType.setInstanceId(devTypeInt);	
			KLMResource res = new KLMDeviceTypeObject(devType);
			// After permission on the group's device type, four locks are taken, with the
			// backup/restore read lock first. They are released in reverse order in the finally
			// block. Unlike the sessionless variant, no change-set context is opened here.
			authService.checkPermission(user,KLMOperation.Group_Delete,res);
			debug.trace("KLMLOCKS", className, "deleteGroup", "acquire locks");
			KLMLock.tryLocks(new KLMLock[] { KLMLock.backupRestoreReadLock,
					KLMLock.deviceReadLock, KLMLock.groupWriteLock,
					KLMLock.keyCertReadLock });
			try {
				deleteGroup(uuid,group);
			}finally {
				debug.trace("KLMLOCKS", className, "deleteGroup", "release locks");
				KLMLock.unlock(new KLMLock[] { KLMLock.keyCertReadLock, KLMLock.groupWriteLock, 
						KLMLock.deviceReadLock, KLMLock.backupRestoreReadLock });
			}
			APIUtil.auditResourceMgmtEventSuccess(this, "delete", uuid);
			debug.serviceExit("klmapi", className, "deleteGroup");
		} else {
			// A missing group queries the accessible resources and throws CTGKM0562E without a
			// failure audit.
			authService.getAccessibleResources(user,KLMOperation.Group_Delete);
			KLMException ex = new KLMException("CTGKM0562E",	new Object[] { uuid });
			throw ex;
		}
	}

	public void deleteGroupEntry(Object entry, KLMGroup groupTemplate)
			throws KLMException {
		// This public variant does no authorization. It resolves the group from the template and
		// hands the stored group to the shared removal logic. updateGroupEntries uses it to empty
		// a key group.
		debug
				.serviceEntry("klmapi", className,
						"deleteGroupEntry");

		KLMGroup group = getGroup(groupTemplate);
		if (group == null) {
			KLMException ex = new KLMException(
					"CTGKM0562E", new Object[] { groupTemplate
							.getGroupName() });
			throw ex;
		}
		deleteGroupEntry(group, entry);
		debug.serviceExit("klmapi", className, "deleteGroupEntry");
	}
	
	private void deleteGroupEntry(KLMGroup group ,Object entry)
			throws KLMException {
		String uuid = null;
		// First we should check if the target is the LastActiveMember			
			if (entry instanceof KLMKey) {
				debug.trace("klmapi", className,
						"deleteGroupEntry", "Delete a key entry from group");
				// Keys can only be removed from key groups. A key without a uuid fails with
				// CTGKM0560E and the localized name from CTGKM0515I, because membership is checked
				// by uuid.
				if (group.getType() != keyGroupType) {
					KLMException ex = new KLMException(
							"Cannot delete a key from a device group");
					APIUtil.auditResourceMgmtEventFailure(this, "create",
							"[KLMKey: " + ((KLMKey) entry).getUUID() + ", "
									+ group.toString() + "]", ex);
					throw ex;
				}
				KLMKey key = (KLMKey) entry;
				uuid = key.getUUID();
				if (uuid == null) {
					throw new KLMException("CTGKM0560E",
							new Object[] { pr.getString("CTGKM0515I") });
				}

				debug.trace("KLMLOCKS", className,
						"deleteGroupEntry", "acquire groupWriteLock");
				// Only the group write lock is taken on the key path, and it is released in the
				// finally block. The certificate path below takes no lock.
				KLMLock.groupWriteLock.tryLock();

				try {
					// Check to see if it is the last active key of the group
					KLMKeyGroup klmKeygroup = (KLMKeyGroup) getGroup(group);
					String lastActiveKey = klmKeygroup.getLastActiveMember();
					debug.trace("klmapi", className,
							"deleteGroupEntry", "Last Active Member = "
									+ lastActiveKey);

					debug.trace("klmapi", className,
							"deleteGroupEntry", "Key UUID = " + key.getUUID());

					// The key that getNextKey served last cannot be removed (CTGKM0255E). The
					// comparison ignores case, so uuids differing only in letter case count as the
					// same key.
					if (key.getUUID().equalsIgnoreCase(lastActiveKey)) {
						throw new KLMException(
								"CTGKM0255E");
					}
					
					ConfigServiceImpl configSvc = new ConfigServiceImpl();
					KLMDeviceType deviceType = APIUtil.getDataStore().lookupDeviceType(group.getDeviceType());
    				String devName = deviceType.getName();
					String groupId = group.getUuid();
					// During a default system rollover, a group holding exactly one key refuses
					// the removal with CTGKM0440E. With two or more keys, the removal is allowed
					// even during rollover.
					if (configSvc.isRollOver("LTO_DEFAULT_SYSTEM_ROLLOVER", groupId, devName))	{ 
						// Rollover in progress, cannot remove keys from group if it is the last key
						if (APIUtil.getDataStore().getKeyCountInGroup(groupId, "") == 1)
							throw new KLMException("CTGKM0440E",
								new Object[] {group.getGroupName()});
					}

					// Membership is checked against the key ids of the group object passed in, not
					// the one re-read above. A null list or a uuid not in it gives CTGKM0416E with
					// the localized key-ids label.
					Collection col = ((KLMKeyGroup) group).getKeyIDs();
					if (col == null) {
						throw new KLMException("CTGKM0416E",
								new Object[] { pr.getString("CTGKM0517I") });
					}
					debug
							.trace("klmapi", className,
									"deleteGroupEntry",
									"get the key uuids in this key group "
											+ col.toString());
					if (!col.contains(uuid)) {
						throw new KLMException("CTGKM0416E",
								new Object[] { pr.getString("CTGKM0517I") });
					}
					debug.trace("klmapi", className,
							"deleteGroupEntry",
							"found the uuid in this key group: " + uuid);

					ArrayList<String> list = new ArrayList<String>();
					list.add(uuid);
					// Exactly one uuid is removed per call, tagged with the KEY member type.
					APIUtil.getDataStore().removeGroupMembers(list, group.getUuid(), 
							KLMGroup.MEMBER_TYPE.KEY.getMemberType());
				} finally {
					debug.trace("KLMLOCKS", className,
							"deleteGroupEntry", "release groupWriteLock");
					KLMLock.groupWriteLock.unlock();
				}
			} else if (entry instanceof KLMCertificate) {
				debug.trace("klmapi", className,
						"deleteGroupEntry",
						"Delete a certificate entry from group");

				// Certificates may only be removed from key groups (CTGKM0417E). A null uuid gives
				// CTGKM0560E, and a uuid not among the group's certificate ids gives CTGKM0416E
				// with the certificate-ids label.
				if (group.getType() != keyGroupType) {
					KLMException ex = new KLMException(
							"CTGKM0417E");
					APIUtil.auditResourceMgmtEventFailure(this, "create",
							"[KLMCertificate: "
									+ ((KLMCertificate) entry).getUUID()
									+ ", " + group.toString() + "]", ex);
					throw ex;
				}
				KLMCertificate klmCert = (KLMCertificate) entry;
				uuid = klmCert.getUUID();
				if (uuid == null) {
					throw new KLMException("CTGKM0560E",
							new Object[] { pr.getString("CTGKM0516I") });
				} else {
					Collection col = ((KLMKeyGroup) group).getCertIDs();
					if (col == null) {
						throw new KLMException("CTGKM0416E",
								new Object[] { pr.getString("CTGKM0518I") });
					}
					debug.trace("klmapi", className,
							"deleteGroupEntry",
							"get the certificate uuids in this key group "
									+ col.toString());
					if (!col.contains(uuid)) {
						throw new KLMException("CTGKM0416E",
								new Object[] { pr.getString("CTGKM0518I") });
					}
					debug.trace("klmapi", className,
							"deleteGroupEntry",
							"found the certificate uuid in this key group: "
									+ uuid);
				}

				ArrayList<String> list = new ArrayList<String>();
				list.add(uuid);
				APIUtil.getDataStore().removeGroupMembers(list, group.getUuid(), 
						KLMGroup.MEMBER_TYPE.CERTIFICATE.getMemberType());
			} else {
				// Any other entry type, including null, is rejected with CTGKM0419E naming the
				// entry.
				KLMException ex = new KLMException(
						"CTGKM0419E",
						new Object[] { entry });
				throw ex;
			}
	}
	
	@Override
	public void deleteGroupEntry(KLMUserSession user, Object entry, KLMGroup groupTemplate)
			throws KLMException {
		debug.serviceEntry("klmapi", className, "deleteGroupEntry");
		KLMGroup group = null;
		try {
			// Any lookup failure is traced and replaced by CTGKM0562E with the template's name, so
			// callers see "not found" both for a missing group and for a failed lookup.
			group = getGroup(groupTemplate);
		} catch (KLMException aex) {
			debug.trace("klmapi", className, "deleteGroupEntry", aex);
			authService.getAccessibleResources(user,KLMOperation.Group_DeleteEntry);
			KLMException ex = new KLMException(
					"CTGKM0562E", new Object[] { groupTemplate
							.getGroupName() });
			throw ex;
		}

		if (group == null) {	
			authService.getAccessibleResources(user,KLMOperation.Group_DeleteEntry);
			KLMException ex = new KLMException(
					"CTGKM0562E", new Object[] { groupTemplate
							.getGroupName() });
			throw ex;
		} 
		
		int devTypeInt = group.getDeviceType();	
		KLMDeviceType devType = new KLMDeviceType();
		devType.setInstanceId(devTypeInt);	
		KLMResource res = new KLMDeviceTypeObject(devType);
		// Permission is checked on the stored group's device type. Locking happens inside the
		// shared removal code and only on the key path.
		authService.checkPermission(user,KLMOperation.Group_DeleteEntry,res);
		
		deleteGroupEntry(group,entry);

		debug.serviceExit("klmapi", className, "deleteGroupEntry");
	}
	
	@Override
	public KLMKey getNextKey(KLMUserSession user, KLMKeyGroup keyGroup) throws NoKeyToServeException, KLMException {
		debug.serviceEntry("klmapi", className, "getNextKey in key group: " + keyGroup);
		KLMKeyGroup klmGroup = null;
		KLMKey result = null;
		
		//Acquire read locks
		debug.trace("KLMLOCKS", className, "getNextKey", "acquire locks");
		// The group read lock and the key/cert read lock are held across the selection and the
		// write-back of the new last active member. They are released in reverse order in the
		// finally block.
		KLMLock.tryLocks(new KLMLock[] { KLMLock.groupReadLock,
				KLMLock.keyCertReadLock});			
	
		try {
			try {
				// The cast assumes the template resolves to a key group. Not finding the group
				// queries the accessible Group_GetNextKey resources before throwing CTGKM0562E.
				klmGroup = (KLMKeyGroup) getGroup(keyGroup);
			} catch(KLMException ex) {
				authService.getAccessibleResources(user,KLMOperation.Group_GetNextKey);
				debug.trace("klmapi", className, "getNextKey", ex);
				throw ex;
			}
			
			if (klmGroup == null){
				authService.getAccessibleResources(user,KLMOperation.Group_GetNextKey);
				throw new KLMException("CTGKM0562E",	new Object[] { keyGroup.getGroupName() });
			}
			
			//Holds only the group attributes to be updated
			KLMKeyGroup updateGroup = new KLMKeyGroup();
			// updateGroup carries only the stored version and the new last active member, so
			// updateGroupEntry writes just those attributes of the group.
			updateGroup.setVersion(klmGroup.getVersion());
			
			int devTypeInt = klmGroup.getDeviceType();	
			KLMDeviceType devType = new KLMDeviceType();
			devType.setInstanceId(devTypeInt);	
			KLMResource res = new KLMDeviceTypeObject(devType);
			authService.checkPermission(user,KLMOperation.Group_GetNextKey,res);
			
			String lastActiveKeyUuid = klmGroup.getLastActiveMember();
			
			debug.trace("klmapi", className, "getNextKey", "last active key uuid= " + lastActiveKeyUuid);
			
			// A group with no keys cannot serve one and fails with CTGKM0420E.
			List<String> keyIds = klmGroup.getKeyIDs();
			if(keyIds == null || keyIds.size() == 0){
				throw new KLMException("CTGKM0420E");
			}
			
			// Round robin: the uuid after the last served one is served next. For keys [a, b, c],
			// a last member of b gives c, and a last member of c wraps to a. The wrap is refused
			// with NoKeyToServeException CTGKM0435E when stopRoundRobinKeyGrps equals "true",
			// ignoring case.
			if(lastActiveKeyUuid != null){
				for (Iterator it = keyIds.iterator(); it.hasNext();) {
					String keyUuid = (String) it.next();
					if(keyUuid.equals(lastActiveKeyUuid)){
						if(it.hasNext()){ //get the next one in list as the key to be served
							String nextUuid=(String)it.next();	
							updateGroup.setLastActiveMember(nextUuid);
	
							try {
								result = APIUtil.getKMIPDataStore().getKey(
										nextUuid,KmipEntityInterface.LOOKUP_TYPE.UUID.name());
							} catch (TklmDataStoreException ex) {
								debug.trace("klmapi", className,"getNextKey", ex);								
								throw ex;
							}
						}else {//get the first one in the list as the key to be served
							ConfigServiceImpl config = new ConfigServiceImpl();
							String useKeysOnce = (String)config.getAttributeValue("stopRoundRobinKeyGrps");
							debug.trace("klmapi", className, "getNextKey", "stopRoundRobinKeyGrps"+"="+useKeysOnce);
							if(useKeysOnce != null && useKeysOnce.equalsIgnoreCase("true")){
								throw new NoKeyToServeException("CTGKM0435E");
							}								
							String nextUuid=keyIds.get(0);								
							updateGroup.setLastActiveMember(nextUuid);
	
							try {
								result = APIUtil.getKMIPDataStore().getKey(
										nextUuid,KmipEntityInterface.LOOKUP_TYPE.UUID.name());
							} catch (TklmDataStoreException ex) {
								debug.trace("klmapi", className,"getNextKey", ex);								
								throw ex;
							}
						}
						break;
					}						
				}
					
				// The first key is also served when the last active uuid is no longer in the list,
				// or when the KMIP lookup of the chosen key returned null.
				if(result == null){
					String nextUuid=keyIds.get(0);								
					updateGroup.setLastActiveMember(nextUuid);

					try {
						result = APIUtil.getKMIPDataStore().getKey(
								nextUuid,KmipEntityInterface.LOOKUP_TYPE.UUID.name());
					} catch (TklmDataStoreException ex) {
						debug.trace("klmapi", className,"getNextKey", ex);								
						throw ex;
					}
				}
			} else { //This is the first time the group is accessed, so pick the first key in the list
				// A group that has never served a key, so its last active member is null, starts
				// with the first uuid in the list.
				String keyUuid=keyIds.get(0);							
				updateGroup.setLastActiveMember(keyUuid);
				try {
					result = APIUtil.getKMIPDataStore().getKey(keyUuid,
							KmipEntityInterface.LOOKUP_TYPE.UUID.name());
				} catch (TklmDataStoreException ex) {
					debug.trace("klmapi", className,"getNextKey", ex);
					throw ex;
				}		
			}
			
			// The chosen uuid is stored as the new last active member under the stored group's
			// uuid, so the next call moves one step further.
			updateGroupEntry(klmGroup.getUuid(), updateGroup);
		} catch (KLMException ex) {
			// When the system is read-only or in a multi-master cluster, a KLMException is only
			// traced and the method returns whatever result holds. For example, if the write-back
			// fails after the key was fetched, the key is still returned.
			if ((PropertyChecker.isSystemReadOnly() || PropertyChecker.isSystemInMultiMasterCluster()) == false) {
				throw ex;
			} else {
				debug.trace("KLMLOCKS", className, "getNextKey", ex);
			}
		} finally {
			debug.trace("KLMLOCKS", className, "getNextKey", "release locks");
			KLMLock.unlock(new KLMLock[] {KLMLock.keyCertReadLock, KLMLock.groupReadLock });
		}
		
		debug.serviceExit("klmapi", className, "getNextKey");
		return result;
	}
	
	@Override
	public KLMKey getToBeNextKey(KLMUserSession user, KLMKeyGroup keyGroup) throws NoKeyToServeException, KLMException {
		// This computes the same choice as getNextKey but takes no locks and stores nothing, so
		// calling it repeatedly returns the same key. It is authorized under Group_List, not
		// Group_GetNextKey.
		debug.serviceEntry("klmapi", className, "getToBeNextKey");
		KLMKeyGroup klmGroup = null;
		
		try {
			klmGroup = (KLMKeyGroup) getGroup(keyGroup);
		} catch(KLMException ex) {
			authService.getAccessibleResources(user,KLMOperation.Group_List);
			debug.trace("klmapi", className, "getToBeNextKey", ex);
			throw ex;
		}
		
		KLMKey result = null;
		if(klmGroup != null) {
			int devTypeInt = klmGroup.getDeviceType();	
			KLMDeviceType devType = new KLMDeviceType();
			devType.setInstanceId(devTypeInt);	
			KLMResource res = new KLMDeviceTypeObject(devType);
			authService.checkPermission(user,KLMOperation.Group_List,res);
			
			String lastActiveKeyUuid = klmGroup.getLastActiveMember();
			debug.trace("klmapi", className, "getToBeNextKey", "last active key uuid is " + lastActiveKeyUuid);
			List<String> keyIds = klmGroup.getKeyIDs();
			if(keyIds == null || keyIds.size() == 0){
				throw new KLMException("CTGKM0420E");
			}
			
			// The selection mirrors getNextKey: the key after the last served one, a wrap to the
			// first key (or CTGKM0435E when stopRoundRobinKeyGrps is "true"), and the first key
			// when the last one is absent or null.
			if(lastActiveKeyUuid != null){
				for (Iterator it = keyIds.iterator(); it.hasNext();) {
					String keyUuid = (String) it.next();
					if(keyUuid.equals(lastActiveKeyUuid)){
						if(it.hasNext()){
							String nextUuid=(String)it.next();	//get the next one as the key to be served
							try {
								result = APIUtil.getKMIPDataStore().getKey(nextUuid,
										KmipEntityInterface.LOOKUP_TYPE.UUID.name());
							} catch (TklmDataStoreException ex) {
								debug.trace("klmapi", className,"getToBeNextKey", ex);								
								throw ex;
							}
						}else {//get the first one in the list as the key to be served
							ConfigServiceImpl config = new ConfigServiceImpl();
							String useKeysOnce = (String)config.getAttributeValue("stopRoundRobinKeyGrps");
							debug.trace("klmapi", className, "getNextKey", "stopRoundRobinKeyGrps"+"="+useKeysOnce);
							if(useKeysOnce != null && useKeysOnce.equalsIgnoreCase("true")){
								throw new NoKeyToServeException("CTGKM0435E");
							}
							String nextUuid=keyIds.get(0);
							try {
								result = APIUtil.getKMIPDataStore().getKey(nextUuid,
										KmipEntityInterface.LOOKUP_TYPE.UUID.name());
							} catch (TklmDataStoreException ex) {
								debug.trace("klmapi", className,"getToBeNextKey", ex);								
								throw ex;
							}
						}
						break;
					}						
				}
					
				if(result == null){
					String nextUuid=keyIds.get(0);							
					try {
						result = APIUtil.getKMIPDataStore().getKey(nextUuid,
								KmipEntityInterface.LOOKUP_TYPE.UUID.name());
					} catch (TklmDataStoreException ex) {
						debug.trace("klmapi", className,"getToBeNextKey", ex);								
						throw ex;
					}
				}
			} else { 			
				String keyUuid=keyIds.get(0);							
				try {
					result = APIUtil.getKMIPDataStore().getKey(keyUuid,
							KmipEntityInterface.LOOKUP_TYPE.UUID.name());
				} catch (TklmDataStoreException ex) {
					debug.trace("klmapi", className,"getToBeNextKey", ex);								
					throw ex;
				}		
			}
			
			debug.serviceExit("klmapi", className, "getToBeNextKey");	
			return result;
		}
		
		// This is reached only when no group matched. The accessible Group_List resources are
		// queried before CTGKM0562E is thrown.
		authService.getAccessibleResources(user,KLMOperation.Group_List);
		throw new KLMException("CTGKM0562E",	new Object[] { keyGroup.getGroupName() });	
	}
	
	private void updateGroupEntry(String groupUuid, KLMGroup groupTemplate) throws KLMException {
		debug.serviceEntry("klmapi", className, "updateGroupEntry");
		KLMGroup oldGroup = null;
		
		// Without a uuid, the group is found by the template's name and type. A missing name gives
		// CTGKM0705E, and no match gives CTGKM0562E.
		if (groupUuid == null) {
			if(groupTemplate.getGroupName() == null) {
				throw new KLMException("CTGKM0705E", new Object[] {});
			}
			KLMGroup searchTemplate = new KLMGroup();
			searchTemplate.setType(groupTemplate.getType());
			searchTemplate.setGroupName(groupTemplate.getGroupName());
			oldGroup = getGroup(searchTemplate);
			
			if(oldGroup == null){
				throw new KLMException("CTGKM0562E",
						new Object[] { groupTemplate.getGroupName() });
			}

		} else {

			try {
				oldGroup = APIUtil.getDataStore().lookupGroup(groupUuid);
				if(oldGroup == null){
					throw new KLMException("CTGKM0562E",
							new Object[] {groupUuid});
				}
				
				// With a uuid, a name in the template must match the stored name ignoring case,
				// otherwise CTGKM0706E is thrown. A null name skips this check.
				if ((groupTemplate.getGroupName() != null)
						&& !(oldGroup.getGroupName().equalsIgnoreCase(groupTemplate
								.getGroupName()))) {
					throw new KLMException("CTGKM0706E",
							new Object[] { groupTemplate.getGroupName(), groupUuid});
				}
			} catch (TklmDataStoreException ex) {
				debug.trace("klmapi", className,
						"updateGroupEntry", ex);
				throw ex;
			}

		}
		
		// The stored version always replaces the template's version before the update, so a
		// version supplied by the caller is ignored here.
		groupTemplate.setVersion(oldGroup.getVersion());
		try {
			debug.trace("klmapi", className, "updateGroupEntry", "update these group attributes: "+groupTemplate);
			APIUtil.getDataStore().updateGroup(groupUuid, groupTemplate);
		} catch (TklmDataStoreException ex) {
			debug.trace("klmapi", className,
					"updateGroupEntry", ex);
			throw ex;
		}					
		
		debug.serviceExit("klmapi", className, "updateGroupEntry");
	}

	@Override
	public void updateGroupEntry(KLMUserSession user, String groupUuid, KLMGroup groupTemplate) throws KLMException {
		debug.serviceEntry("klmapi", className, "updateGroupEntry");		
		DataStoreLocal dataStore = APIUtil.getDataStore();		
		KLMGroup oldGroup = null;
		
		if (groupUuid == null) {
			if(groupTemplate.getGroupName() == null) {
				throw new KLMException("CTGKM0705E", new Object[] {});
			}
			KLMGroup searchTemplate = new KLMGroup();
			searchTemplate.setType(groupTemplate.getType());
			searchTemplate.setGroupName(groupTemplate.getGroupName());
			// The name path uses the authorizing getGroup, so Group_List permission is needed as
			// well. The found group's uuid then replaces the null argument for the update.
			oldGroup = getGroup(user, searchTemplate);
			if(oldGroup == null) {
				throw new KLMException("CTGKM0562E",
						new Object[] { groupTemplate.getGroupName() });
			}
			groupUuid = oldGroup.getUuid();

		} else {

			try {
				oldGroup = dataStore.lookupGroup(groupUuid);
				if(oldGroup == null){	
					authService.getAccessibleResources(user,KLMOperation.Group_UpdateEntry);
					throw new KLMException("CTGKM0562E",
							new Object[] {groupUuid});
				}
				
				if ((groupTemplate.getGroupName() != null)
						&& !(oldGroup.getGroupName().equalsIgnoreCase(groupTemplate
								.getGroupName()))) {
					throw new KLMException("CTGKM0706E",
							new Object[] { groupTemplate.getGroupName(), groupUuid});
				}
			} catch (TklmDataStoreException ex) {
				debug.trace("klmapi", className,
						"updateGroupEntry", ex);
				authService.getAccessibleResources(user,KLMOperation.Group_UpdateEntry);
				throw ex;
			}
		}

		int devTypeInt = oldGroup.getDeviceType();	
		KLMDeviceType devType = new KLMDeviceType();
		devType.setInstanceId(devTypeInt);	
		KLMResource res = new KLMDeviceTypeObject(devType);
		// Permission is checked on the group's current device type. If the template sets a device
		// type other than -1, permission is also required on that target, so a move needs rights
		// on both types.
		authService.checkPermission(user,KLMOperation.Group_UpdateEntry,res);

		if (groupTemplate.getDeviceType() != -1)	
		{
			debug.trace("klmapi", className, "updateGroupEntry", "update group device type to be " + groupTemplate.getDeviceType());
			devType = new KLMDeviceType();
			devType.setInstanceId(groupTemplate.getDeviceType());
			res = new KLMDeviceTypeObject(devType);
			authService.checkPermission(user,KLMOperation.Group_UpdateEntry,res);
		}
		
		int devTypeSrc = oldGroup.getDeviceType();
		int devTypeDst = groupTemplate.getDeviceType();	
		debug.trace("KLMLOCKS", className, "updateGroupEntry", "acquire locks");
		// The same four locks as deleteGroup are taken, so a move or update cannot run alongside a
		// backup or restore, a group deletion or membership changes.
		KLMLock.tryLocks(new KLMLock[] { KLMLock.backupRestoreReadLock, 
				KLMLock.deviceReadLock, KLMLock.groupWriteLock, KLMLock.keyCertReadLock});
		
		try {
			// A device type change is validated only when the target is set and differs from the
			// current type. For example, a current type of 4 and a target of 4 skips
			// validateGroupMove.
			if (devTypeDst != -1 && devTypeSrc != devTypeDst) {
				validateGroupMove(user,oldGroup,devTypeDst);
			}
			
			// A template version of -1 takes the stored version. Any other value is kept, unlike
			// the internal updateGroupEntry, which always overwrites it.
			if(groupTemplate.getVersion() == -1) {
				groupTemplate.setVersion(oldGroup.getVersion());
			}
			
			try {
				debug.trace("klmapi", className, "updateGroupEntry", "update these group attributes: "+groupTemplate);
				APIUtil.getDataStore().updateGroup(groupUuid, groupTemplate);
				
				// After the group row is updated, every key in the group is rewritten with the
				// target device type. Each key's material is fetched by uuid, with the object type
				// derived from the key's type code, and stored back together with the key's
				// version.
				if (devTypeDst != -1 && devTypeSrc != devTypeDst) {
					Collection<KLMKey> keys = dataStore.searchKeysInGroup(groupUuid, null, -1);
					
					for (Iterator<KLMKey> keyIter = keys.iterator(); keyIter.hasNext();) {
						KLMKey srcKey = keyIter.next();
						String keyUuid = srcKey.getUUID();
						ObjectType.ObjectTypes keyType = new ObjectType(new ObjectType.ObjectTypeValue(srcKey.getType())).getObjectType();
						KLMKey key = dataStore.getKeyMaterialByUUID(keyUuid, keyType);

						KLMKey keyValue = new KLMKey();
						keyValue.setVersion(srcKey.getVersion());
						keyValue.setKeyMaterial(key.getKeyMaterial());
						keyValue.setDeviceType(devTypeDst);						 
						dataStore.updateKeyMeta(keyUuid, keyValue);
					}
				}				
			} catch (TklmDataStoreException ex) {
				debug.trace("klmapi", className,
						"updateGroupEntry", ex);
				// Data store errors are swallowed when the multi-master role property is set or
				// the system is read-only. In that case the method returns normally, possibly with
				// only some keys updated.
				if((PropertyChecker.isMultimasterRolePropertySet() || PropertyChecker.isSystemReadOnly()) == false) {
					throw ex;
				}
			}
		} finally {
			debug.trace("KLMLOCKS", className, "updateGroupEntry", "release locks");
			KLMLock.unlock(new KLMLock[] { KLMLock.keyCertReadLock, KLMLock.groupWriteLock, 
					KLMLock.deviceReadLock, KLMLock.backupRestoreReadLock });
		}
		
		debug.serviceExit("klmapi", className, "updateGroupEntry");
	}
	
	private void validateGroupMove(KLMUserSession user, KLMGroup group, int deviceTypeTarget) throws KLMException {		
		debug.entry("klmapi", className, "validateGroupMove");
		int deviceType = group.getDeviceType();
		DataStoreLocal dataStore = APIUtil.getDataStore();
		
		KLMDeviceType devTypeSrc = dataStore.lookupDeviceType(deviceType);
    	KLMDeviceType devTypeTarg = dataStore.lookupDeviceType(deviceTypeTarget);
    	
		int baseFamily = -1;
		int devTypeInt = -1;
		
		// Both device types must exist. CTGKM1703E names the source id when the source is missing,
		// otherwise the target id.
		if ((devTypeSrc == null) || (devTypeTarg  == null)) {
			throw new KLMException("CTGKM1703E",
					new Object[] { devTypeSrc == null ? deviceType : deviceTypeTarget });
	    }

		
		baseFamily = devTypeSrc.getBaseDeviceFamily();
		devTypeInt = devTypeSrc.getInstanceId();
		
		// Only support between devices of the same base family with exceptions of UNKNOWN used at initial initilization. 
	    if (devTypeSrc.getBaseDeviceFamily() != devTypeTarg.getBaseDeviceFamily() &&
	    		devTypeSrc.getBaseDeviceFamily() != KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal())
	    {
	    	// A move across base families is refused unless the source family's value equals the
	    	// UNKNOWN ordinal. A group whose source has that value may therefore move to any
	    	// family.
	    	throw new KLMException("CTGKM1129E");
	    }

	    // Further rules depend on the source base family. DS8K and TS3592 moves are accepted at
	    // once, and families not listed here fall through with no extra checks.
	    if(baseFamily == KLMDeviceType.BaseDeviceFamily.DS8K.ordinal()) {				//DS8K block
			debug.trace("klmapi", className, "validateGroupMove", "DS8K type valid");
	    	return;			//valid key group move
	    } else if (baseFamily == KLMDeviceType.BaseDeviceFamily.LTO.ordinal()) {		//LTO block
	    	debug.trace("klmapi", className, "validateGroupMove", "LTO type valid");
			// An LTO group named as the source type's symmetricKeySet, compared ignoring case,
			// cannot move (CTGKM1120E). A source type without extended properties skips this
			// check.
			Properties devTypeProps = devTypeSrc.getExtendedProperties();			
			String devTypeSymAlias = null;
			if (devTypeProps != null) {
				devTypeSymAlias =devTypeProps.getProperty("symmetricKeySet");
			}
			if (devTypeSymAlias != null && devTypeSymAlias.equalsIgnoreCase(group.getGroupName())) {  //if this is device type symmetric alias
				throw new KLMException("CTGKM1120E");    //invalid key group move
			}
	    				
			KLMKeyGroup keyGroup = (KLMKeyGroup) group;
			String uuid = keyGroup.getUuid();
			
    		//check if group alias is in use by device
		    int groupUse = dataStore.countDevicesReferencingKeyGroup(keyGroup.getGroupName(), devTypeInt);		    														
			// An LTO group referenced by any device of its source type is refused with CTGKM1121E.
			// A group with a default system rollover in progress is refused with CTGKM1707E.
			if (groupUse > 0) {
				throw new KLMException("CTGKM1121E");    //invalid key group move
			}
			
				// Check for a LTO default system rollover
				ConfigServiceImpl configSvc = new ConfigServiceImpl();
				String devName = devTypeSrc.getName();		
				if (configSvc.isRollOver("LTO_DEFAULT_SYSTEM_ROLLOVER", uuid, devName))	{ // Rollover in progress cannot move key group
					throw new KLMException("CTGKM1707E",
							new Object[] {keyGroup.getGroupName()});
				}
			debug.trace("klmapi", className, "validateGroupMove", "group not in use");
			// The group's key count is used as the page size, so that all of its keys are fetched.
			// If any key's alias is referenced by a device of the source type, the move fails with
			// CTGKM1122E.
			int count = dataStore.getKeyCountInGroup(keyGroup.getUuid(), null);	
			List keys = null;
			
			keys = dataStore.searchKeysInGroup(keyGroup.getUuid(), null, count);	
			
			//Loop through keys and verify none is referenced by a device
			if (!keys.isEmpty()) {
				debug.trace("klmapi", className, "validateGroupMove", "LTO keys found");
				for (Iterator<KLMKey> keyIter = keys.iterator(); keyIter.hasNext();) {
					KLMKey LTOKey = keyIter.next();
					int aliasOneUse = dataStore.countDevicesReferencingKey(LTOKey.getAlias(), devTypeInt);
					if (aliasOneUse > 0) {
						throw new KLMException("CTGKM1122E");    //invalid key group move
					}
	        	}
	        }
	    } else if (baseFamily == KLMDeviceType.BaseDeviceFamily.TS3592.ordinal()) {	//TS3592
	    	debug.trace("klmapi", className, "validateGroupMove", "TS3592 type valid");
	    	return; //valid key group move
	    } else if (baseFamily == KLMDeviceType.BaseDeviceFamily.DS5K.ordinal()) {    	//DS5000 block
	    	debug.trace("klmapi", className, "validateGroupMove", "DS5000 type valid");
	    	KLMKeyGroup keyGroup = (KLMKeyGroup) group;
	    	//check if group alias is in use by device
		    int groupUse = dataStore.countDevicesReferencingKeyGroup(keyGroup.getGroupName(), devTypeInt);		    														
			// DS5K groups only need to be free of device references (CTGKM1121E). The individual
			// keys are not checked.
			if (groupUse > 0) {
				throw new KLMException("CTGKM1121E");    //invalid key group move
			}
		}
	}

	@Override
	public void updateGroupEntries(KLMUserSession user, Collection entries,	KLMGroup groupTemplate) throws KLMException {
		// This replaces a group's members: the current members are removed one by one, then each
		// entry in entries is added. Permission is checked once, on the group's current device
		// type.
		debug.serviceEntry("klmapi", className, "updateGroupEntries");
		KLMGroup group = null; 
		try {
			group = getGroup(groupTemplate);
		} catch (KLMException ex) {
			debug.trace("klmapi", className, "updateGroupEntries", ex);
			authService.getAccessibleResources(user,KLMOperation.Group_UpdateEntry);
			throw ex;
		}

		if (group == null) {
			authService.getAccessibleResources(user,KLMOperation.Group_UpdateEntry);
			KLMException ex = new KLMException("CTGKM0562E", new Object[] { groupTemplate.getGroupName() });
			throw ex;
		} 
		int devTypeInt = group.getDeviceType();	
		KLMDeviceType devType = new KLMDeviceType();
		devType.setInstanceId(devTypeInt);	
		KLMResource res = new KLMDeviceTypeObject(devType);
		authService.checkPermission(user,KLMOperation.Group_UpdateEntry,res);
		// For key groups, the existing certificate and key ids come from the group fetched before
		// locking. Removal and addition run under the same four locks that updateGroupEntry takes.
		if (group instanceof KLMKeyGroup) {
			KLMKeyGroup keyGroup = (KLMKeyGroup)group;
			Collection certIds = keyGroup.getCertIDs();	
			Collection keyIds = keyGroup.getKeyIDs();

			debug.trace("KLMLOCKS", className, "updateGroupEntries", "acquire locks");
			KLMLock.tryLocks(new KLMLock[] { KLMLock.backupRestoreReadLock, 
					KLMLock.deviceReadLock, KLMLock.groupWriteLock, KLMLock.keyCertReadLock});
			try {
				if(certIds != null) {
					debug.trace("klmapi", className, "updateGroupEntries", "delete the cert ids from key group");
					// A single KLMCertificate is reused and only its uuid changes. Each removal
					// resolves the group again and checks membership against the stored lists.
					KLMCertificate cert  = new KLMCertificate();
					for(Iterator it = certIds.iterator(); it.hasNext();) {
						cert.setUUID((String)it.next());
						deleteGroupEntry(cert, keyGroup);
					}

				}
				if (keyIds != null){
					debug.trace("klmapi", className, "updateGroupEntries", "delete the key ids from key group");
					KLMKey key = new KLMKey();
					for(Iterator it = keyIds.iterator(); it.hasNext();) {
						key.setUUID((String)it.next());
						// Key removal goes through the key path of deleteGroupEntry. Removing the
						// group's last active key throws CTGKM0255E, which ends the update at that
						// point.
						deleteGroupEntry(key, keyGroup);
					}
				}
				Iterator it = entries.iterator();
				debug.trace("klmapi", className, "updateGroupEntries", "add new group entries");
				while(it.hasNext()){
					// New entries are added through the internal addGroupEntry, which does no
					// authorization and skips alias-matched keys of another device type rather
					// than failing.
					addGroupEntry(it.next(), group);
				}
			} finally {
				debug.trace("KLMLOCKS", className, "updateGroupEntries","release locks");
				KLMLock.unlock(new KLMLock[] { KLMLock.keyCertReadLock, KLMLock.groupWriteLock, 
					KLMLock.deviceReadLock, KLMLock.backupRestoreReadLock });
			}

		} else if (group instanceof KLMDeviceGroup) {
			// The device group branch runs without any KLMLock locks. It removes each stored
			// device id and then adds the new entries in the same way.
			KLMDeviceGroup deviceGroup = (KLMDeviceGroup)group;
			Collection deviceIds = deviceGroup.getDeviceIDs();

			if(deviceIds != null) {
				KLMDevice klmDevice = new KLMDevice();
				debug.trace("klmapi", className, "uupdateGroupEntries", "delete device ids from device group");
				for(Iterator it = deviceIds.iterator();it.hasNext();) {
					klmDevice.setDeviceUuid((String)it.next());
					deleteGroupEntry(klmDevice, deviceGroup);
				}
			}
			Iterator it = entries.iterator();
			debug.trace("klmapi", className, "updateGroupEntries", "add new group entries");
			while(it.hasNext()){
				addGroupEntry(it.next(), deviceGroup);
			}
		}

		debug.serviceExit("klmapi", className, "updateGroupEntries");
	}
	
		
	
	@Override
	public Collection<KLMGroup> getGroups(KLMUserSession user, int type,
			String deviceType) throws KLMException {
		// Authorization and the device type filter match the paginated getGroups, but the data
		// store is asked for all matching groups without paging.
		debug.serviceEntry("klmapi", className, "getGroups");
		Collection<KLMGroup> result = null;
		KLMGroup template = null;

		if (type == keyGroupType) {
			template = new KLMKeyGroup();
		} else if (type == deviceGroupType) {
			template = new KLMDeviceGroup();
		} else {
			throw new KLMException("CTGKM0561E",
					new Object[] { type });
		}
		String deviceTypeNames[] = null;
		if (deviceType != null) {
			KLMDeviceType devType = null;
			try {
				devType = APIUtil.getDataStore().lookupDeviceType(deviceType);
			} catch (KLMException ex) {
				debug.trace("klmapi", className, "getGroups", ex);
				authService.getAccessibleResources(user, KLMOperation.Group_List);
				throw ex;
			}
			KLMDeviceTypeObject devTypeObj = new KLMDeviceTypeObject(devType);
			authService.checkPermission(user, KLMOperation.Group_List,devTypeObj);
			deviceTypeNames = new String[1];
			deviceTypeNames[0] = devType.getName();
		} else {
			Collection<KLMResource> resources = authService.getAccessibleResources(user, KLMOperation.Group_List);
			if (resources == null|| resources.isEmpty()) {
				return null;
			} else {
				deviceTypeNames = new String[resources.size()];
				int i = 0;
				for (Iterator it = resources.iterator();it.hasNext(); i++) {
					KLMDeviceTypeObject dTypeObj = (KLMDeviceTypeObject) it.next();
					deviceTypeNames[i] = dTypeObj.getDeviceType().getName();
				}
			}
		}
		try {
			result = APIUtil.getDataStore().searchGroups(template, true,deviceTypeNames);
		} catch (TklmDataStoreException ex) {
			debug.trace("klmapi", className, "getGroups", ex);
			APIUtil.auditResourceMgmtEventFailure(this, "retrieve", template
					.toString(), ex);
			throw ex;
		}
		debug.serviceExit("klmapi", className, "getGroups");
		if (result != null) {
			APIUtil.auditResourceMgmtEventSuccess(this, "retrieve", template
					.toString());
		}
		return result;
	}
	
	@Override
	public Collection<KLMGroup> getGroupsWithoutMembers(KLMUserSession user, int type,
			String deviceType) throws KLMException {
		// This differs from getGroups in passing false instead of true as the second argument of
		// searchGroups. A device type lookup failure here propagates without querying the
		// accessible resources.
		debug.serviceEntry("klmapi", className, "getGroupsWithoutMembers");
		Collection<KLMGroup> result = null;
		KLMGroup template = null;		
		
		if (type == keyGroupType) {
			template = new KLMKeyGroup();
		} else if (type == deviceGroupType) {
			template = new KLMDeviceGroup();
		} else {
			throw new KLMException("CTGKM0561E",
					new Object[] { type });
		}
		String deviceTypeNames[] = null;
		if (deviceType != null) {
			KLMDeviceType devType = APIUtil.getDataStore().lookupDeviceType(deviceType);
			KLMResource res = new KLMDeviceTypeObject(devType);
			authService.checkPermission(user,KLMOperation.Group_List,res);			
			deviceTypeNames = new String[1];
			deviceTypeNames[0] = devType.getName();
		} else {
			// The filter holds the names of every device type the user may list groups for, in the
			// collection's iteration order.
			Collection<KLMResource> deviceTypes = authService.getAccessibleResources(user, KLMOperation.Group_List);
			deviceTypeNames = new String[deviceTypes.size()];
			int i = 0;
			for(Iterator it = deviceTypes.iterator(); it.hasNext();i++){
				KLMDeviceTypeObject dTypeObj = (KLMDeviceTypeObject)it.next();
				deviceTypeNames[i] = dTypeObj.getDeviceType().getName();
			}
		}
		try {
			result = APIUtil.getDataStore().searchGroups(template, false,deviceTypeNames);
		} catch (TklmDataStoreException ex) {
			debug.trace("klmapi", className, "getGroupsWithoutMembers", ex);
			APIUtil.auditResourceMgmtEventFailure(this, "retrieve", template.toString(), ex);
			throw ex;
		}
		debug.serviceExit("klmapi", className, "getGroupsWithoutMembers");
		if (result != null) {
			APIUtil.auditResourceMgmtEventSuccess(this, "retrieve", template.toString());
		}
		return result;
	}

	
	/*********************************************************************
	 * This method is to get a list of key groups by a given percentage from the database
	 * 
	 * @param user 
	 * 
	 * @param percentage
	 *            the percentage passed to the key group search
	 * @return a list of KLMKeyGroup
	 * @throws TklmDataStoreException
	 *             the database exception
	 * @throws KLMException
	 *             exception thrown when it is not able to list a group from the
	 *             database
	 */
	@Override
	public List<KLMKeyGroup> getKeyGroups(KLMUserSession user, int percentage, String deviceType)
			throws KLMException {
		// Here the device type filter holds numeric instance ids rather than names, even though
		// the variable is called deviceTypeNames. With no device type given and no accessible
		// types, null is returned without a search.
		debug.serviceEntry("klmapi", className, "getKeyGroups");
		int deviceTypeNames[] = null;
		if (deviceType != null) {
			KLMDeviceType devType = APIUtil.getDataStore().lookupDeviceType(deviceType);
			KLMResource res = new KLMDeviceTypeObject(devType);
			authService.checkPermission(user,KLMOperation.Group_List,res);			
			deviceTypeNames = new int[1];
			deviceTypeNames[0] = devType.getInstanceId();
		} else {
			Collection<KLMResource> deviceTypes = authService.getAccessibleResources(user, KLMOperation.Group_List);
			if (deviceTypes == null || deviceTypes.isEmpty()) {
				return null;
			} else {
				deviceTypeNames = new int[deviceTypes.size()];
				int i = 0;
				for(Iterator it = deviceTypes.iterator(); it.hasNext();i++){
					KLMDeviceTypeObject dTypeObj = (KLMDeviceTypeObject)it.next();
					deviceTypeNames[i] = dTypeObj.getDeviceType().getInstanceId();
				}
			}
		}
		// The percentage is passed through unchanged, so its meaning in the key group search is
		// defined by the data store. No audit is written.
		List result = APIUtil.getDataStore().searchKeyGroups(percentage,deviceTypeNames);
		debug.serviceExit("klmapi", className, "getKeyGroups");
		return result;
	}
	
	@Override
	public List<KLMKeyGroup> getKeyGroups(KLMUserSession user, int percentage, String deviceType,
			int offset, int count, String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder)
			throws KLMException {
		// The authorization and the id filter match the non-paginated getKeyGroups. Paging,
		// sorting, filters and the count holder are forwarded unchanged.
		debug.serviceEntry("klmapi", className, "getKeyGroups");
		int deviceTypeNames[] = null;
		if (deviceType != null) {
			KLMDeviceType devType = APIUtil.getDataStore().lookupDeviceType(deviceType);
			KLMResource res = new KLMDeviceTypeObject(devType);
			authService.checkPermission(user,KLMOperation.Group_List,res);			
			deviceTypeNames = new int[1];
			deviceTypeNames[0] = devType.getInstanceId();
		} else {
			Collection<KLMResource> deviceTypes = authService.getAccessibleResources(user, KLMOperation.Group_List);
			if (deviceTypes == null || deviceTypes.isEmpty()) {
				return null;
			} else {
				deviceTypeNames = new int[deviceTypes.size()];
				int i = 0;
				for(Iterator it = deviceTypes.iterator(); it.hasNext();i++){
					KLMDeviceTypeObject dTypeObj = (KLMDeviceTypeObject)it.next();
					deviceTypeNames[i] = dTypeObj.getDeviceType().getInstanceId();
				}
			}
		}
		List result = APIUtil.getDataStore().searchKeyGroups(percentage,deviceTypeNames,
				offset, count, sortCol, filters, needCount, cntHolder);
		debug.serviceExit("klmapi", className, "getKeyGroups");
		return result;
	}
	

	@Override
    public int countDevicesReferencingKeyGroup(KLMUserSession user,KLMGroup groupTemplate) throws KLMException {
    	debug.serviceEntry("klmapi", className, "countDevicesReferencingKeyGroup()");
    	// Permission is checked for CountReference with a null resource, so it does not depend on
    	// the group's device type. The count uses the template's name and device type as given,
    	// with no lookup of the group itself.
    	authService.checkPermission(user,KLMOperation.CountReference,null);
    	try {
            String keyGroupName = groupTemplate.getGroupName();
            int deviceTypeId    = groupTemplate.getDeviceType();
            DataStoreLocal dataStore = APIUtil.getDataStore();
        	return dataStore.countDevicesReferencingKeyGroup(keyGroupName, deviceTypeId);
        } catch(KLMException e) {
            debug.serviceExit("klmapi", className, "countDevicesReferencingKeyGroup", "Error searching devices for Key Group: " + e.getMessage());
            throw e;
        } finally {
            debug.serviceExit("klmapi", className, "countDevicesReferencingKeyGroup()");
        }
    }
	
	@Override
	public boolean memberExists(String memberId, String groupId) throws KLMException {
		// This delegates straight to the data store with no authorization, locking, tracing or
		// audit.
		return (APIUtil.getDataStore().memberExists(memberId, groupId));
	}


}
