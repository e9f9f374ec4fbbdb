/*
 * Manages key groups and their members by handing each request to the DataStoreLocal that the
 * constructor fetches. addKeyGroupWithMembers does the most work. It builds a group with a freshly
 * generated UUID and persists it. It then adds one member record per supplied UUID, looking up
 * each member's type in the store, and finally records a success audit event. The other public
 * methods delegate to a single store call each, wrapped in entry and exit tracing. The store field
 * is shared by every method, so an instance is only usable once the constructor has completed.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.KeyGroupMgmt_Event;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTKeyGroup;
import com.ibm.tklm.common.vobjects.KMTKeyGroupMember;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.spi.KeyGroupServiceSpi;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;

import java.util.Collection;
import java.util.List;

public class KeyGroupServiceImpl extends
		KeyGroupServiceSpi {
	private static final String CLASS_NAME = KeyGroupServiceImpl.class
			.getName();
	private static KMSDebug debug = APIUtil.getDebug();
	private static Audit audit = APIUtil.getAudit();
	private static final APIUtil util = new APIUtil();
	/**
	 * Set by the constructor and read by every operation below; no method here checks it for null.
	 */
	private DataStoreLocal store = null;
	private static PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");
	private AuthorizationService authService = ServiceFactory.getAuthorizationService();
	private Config config = Config.getInstance(); 
	
	 /**
	  * Both lookups run before any operation can be called. A failure in the authorization lookup
	  * is traced and rethrown as KLMException, so callers only ever see that checked type.
	  */
	 public KeyGroupServiceImpl() throws KLMException{
		 
		 store = APIUtil.getDataStore();
			try{
				authService = ServiceFactory.getAuthorizationService();
			} catch (Exception e){
				 debug.trace("server", CLASS_NAME, "init", e);
				throw new KLMException(e);
			}
	 }
	 
	@Override
	public KMTKeyGroup addKeyGroupWithMembers(KLMUserSession userSession, String keyGroupName, int keyGroupType,  String description,  String referenceId,
			List<String> listKeyGroupMembersUuid) throws KLMException{
		final String METHOD_NAME = "addKeyGroupWithMembers(userSession, keyGroupName, keyGroupType,\tdescription, referenceId, strKeyGroupMembersUuid)";
		debug.serviceEntry("server", CLASS_NAME,METHOD_NAME);
		
		KMTKeyGroup keyGroup = new KMTKeyGroup();
		// The UUID is assigned before persisting because each member record below copies it as its
		// group id.
		keyGroup.setUuid(UUIDFactory.getInstance().createUUID("KEYGROUP"));
		keyGroup.setName(keyGroupName);
		keyGroup.setKeyGroupType(keyGroupType);
		keyGroup.setDescription(description);
		keyGroup.setReferenceIdentifier(referenceId);
		
		// The group object returned by the store replaces the local one, so the member loop and
		// the trace use the group exactly as the store handed it back.
		keyGroup = store.addKeyGroup(keyGroup);
		
		// An empty list yields a group with no members. A null list throws NullPointerException
		// here, after addKeyGroup has already run.
		for (String groupMemberUuid : listKeyGroupMembersUuid) {
			KMTKeyGroupMember kmtKeyGroupMember = new KMTKeyGroupMember();
			kmtKeyGroupMember.setGroupId(keyGroup.getUuid());
			// The member type is not supplied by the caller; it is looked up per member UUID
			// through getKeyGroupType.
			kmtKeyGroupMember.setMemberType(getKeyGroupType(groupMemberUuid));
			kmtKeyGroupMember.setMemberId(groupMemberUuid);
			
			// Members are stored one at a time. A KLMException from any of them ends the loop and
			// propagates, so the audit call below is skipped.
			store.addKeyGroupMember(keyGroup.getUuid(), kmtKeyGroupMember);
			debug.trace("server", CLASS_NAME,METHOD_NAME, "Added :: " + kmtKeyGroupMember.toString());
		}
		// Reached only when the group and every member were stored without an exception.
		auditSuccess_KeyGorupMgmt(this, "show", "KeyGroupServiceImpl(). ", "addKeyGroup()");
		debug.trace("server", CLASS_NAME,METHOD_NAME, keyGroup.getUuid()+", "+keyGroup.getName());
		debug.serviceExit("server", CLASS_NAME,METHOD_NAME);
		return keyGroup;
	}

	@Override
	public KMTKeyGroupMember addKeyGroupMember(KLMUserSession userSession, String groupId, KMTKeyGroupMember keyGroupMember) throws KLMException{
		final String METHOD_NAME = "addKeyGroupMember(userSession, groupId, keyGroupMember)";
		debug.serviceEntry("server", CLASS_NAME,METHOD_NAME);
		debug.serviceExit("server", CLASS_NAME,METHOD_NAME);
		
		// Returns whatever the store returns for the added member; nothing is validated or audited
		// here.
		return store.addKeyGroupMember(groupId, keyGroupMember);
	} 
	
	@Override
	public void deleteKeyGroup(KLMUserSession userSession, String groupId) throws KLMException{
		final String METHOD_NAME = "deleteKeyGroup(user, groupId)";
		debug.serviceEntry("server", CLASS_NAME,METHOD_NAME);
		
		store.deleteKeyGroup(groupId);
		
		debug.serviceExit("server", CLASS_NAME,METHOD_NAME);
	}
	
	@Override
	public void deleteKeyGroupMember(KLMUserSession userSession, String groupId) throws KLMException{
		final String METHOD_NAME = "deleteKeyGroupMemeber(user, groupId)";
		debug.serviceEntry("server", CLASS_NAME,METHOD_NAME);
		
		// The store call is keyed by group id only, and its name is plural, so the request is
		// addressed to the group's member set rather than to one member.
		store.deleteKeyGroupMembers(groupId);
		
		debug.serviceExit("server", CLASS_NAME,METHOD_NAME);
	}
	
	
	@Override
	public KMTKeyGroup searchKeyGroup(KLMUserSession user, String UUID) throws KLMException{
		final String METHOD_NAME = "searchKeyGroup(user, UUID)";
		debug.serviceEntry("server", CLASS_NAME,METHOD_NAME);
		final KMTKeyGroup keyGroup = store.searchKeyGroup(UUID);
		
		debug.serviceExit("server", CLASS_NAME,METHOD_NAME);
		
		return keyGroup;
	}
	
	@Override
	public KMTKeyGroup searchKeyGroupByName(KLMUserSession user, String groupName) throws KLMException{
		final String METHOD_NAME = "searchKeyGroupByName(user, groupName)";
		debug.serviceEntry("server", CLASS_NAME,METHOD_NAME);
		final KMTKeyGroup keyGroup = store.searchKeyGroupByName(groupName);
		
		debug.serviceExit("server", CLASS_NAME,METHOD_NAME);
		
		return keyGroup;
	}
	
	/**
	 * Delegates directly to store.getKeyGroupType; addKeyGroupWithMembers uses the result as a
	 * member type.
	 */
	private int getKeyGroupType(String groupUuid) throws KLMException{
		final String METHOD_NAME = "searchKeyGroupByName(user, groupName)";
		debug.entry("server", CLASS_NAME,METHOD_NAME);
		debug.exit("server", CLASS_NAME,METHOD_NAME);
		
		return store.getKeyGroupType(groupUuid);
	}
	
	@Override
	public List<KMTKeyGroupMember> getKeyGroupMembersForAKeyGroup(KLMUserSession user, String groupId) throws KLMException{
		final String METHOD_NAME = "getKeyGroupMembersForAKeyGroup(groupId)";
		debug.serviceEntry("server", CLASS_NAME,METHOD_NAME);
		
		debug.serviceExit("server", CLASS_NAME,METHOD_NAME);
		
		return store.getKeyGroupMembersForAKeyGroup(groupId);
	}
	
	
	/**
	 * Records a success event only when an Audit instance exists and configuration_management
	 * success auditing is on. The message is method followed by s. For example,
	 * "KeyGroupServiceImpl(). " plus "addKeyGroup()" gives "KeyGroupServiceImpl(). addKeyGroup()".
	 * A KLMException from auditing is traced and swallowed, so a failed audit never fails the
	 * calling operation.
	 */
	private void auditSuccess_KeyGorupMgmt(Object source, String action, String method, String s) {
		debug.serviceEntry("audit", "KeyGroupServiceImpl", "auditSuccess_KeyGorupMgmt()");
		if (audit == null) {
			return;
		}
		try {
			if (audit.isOn("configuration_management", "success")) {
				KeyGroupMgmt_Event event = new KeyGroupMgmt_Event(source, action, APIUtil.getCallerId(), true);
				event.setAuditMsg(method + s);
				audit.record(event);
			}
		} catch (KLMException e) {
			debug.trace("replicationaudit", "KeyGroupServiceImpl", "auditSuccess_KeyGorupMgmt()", "Error logging Audit Event: \n" + e.getMessage(), e);
		}
		debug.serviceExit("replicationaudit", "KeyGroupServiceImpl", "auditSuccess_KeyGorupMgmt()");
	}
	
	@Override
	public KMTKeyGroup addKeyGroup(KLMUserSession user, KMTKeyGroup kmtKeyGroup) throws KLMException {
		final String METHOD_NAME = "addKeyGroup(userSession, kmtKeyGroup)";
		debug.serviceEntry("server", CLASS_NAME, METHOD_NAME);
		// Persists the caller's object through createKeyGroup; unlike addKeyGroupWithMembers, no
		// UUID is generated and no members are added here.
		return store.createKeyGroup(kmtKeyGroup);
	}

	@Override
	public Collection<KLMKey> getKeyMaterialByDeviceType(String keyStoreName, int deviceType) throws KLMException {
		final String METHOD_NAME = "getKeyMaterialByDeviceType(keyStoreName, deviceType)";
		debug.serviceEntry("server", CLASS_NAME, METHOD_NAME);
		// The store takes the device type first and the key store name second, the reverse of this
		// method's parameter order.
		return store.getKeyMaterialByDeviceType(deviceType, keyStoreName);
	}

}
