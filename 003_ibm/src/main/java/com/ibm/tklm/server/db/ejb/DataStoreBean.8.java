package com.ibm.tklm.server.db.ejb;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.sklm.server.export.DBExportImport;
import com.ibm.sklm.server.migrate.db.backup.DBBackup;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KLMAppRole;
import com.ibm.tklm.common.vobjects.KLMAppUserDetails;
import com.ibm.tklm.common.vobjects.KLMChangeSet;
import com.ibm.tklm.common.vobjects.KLMClientPolicy;
import com.ibm.tklm.common.vobjects.KLMClientPolicyAccess;
import com.ibm.tklm.common.vobjects.KLMClientUser;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMNameDescription;
import com.ibm.tklm.common.vobjects.KMTMasterKeyMgmt;
import com.ibm.tklm.common.vobjects.cs.DeleteConflicts;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.server.db.dao.AppRoleEntity;
import com.ibm.tklm.server.db.dao.AppRoleMember;
import com.ibm.tklm.server.db.dao.AppUserGroupEntity;
import com.ibm.tklm.server.db.dao.AppUserGroupMember;
import com.ibm.tklm.server.db.dao.CertStoreRelation;
import com.ibm.tklm.server.db.dao.CertificateMetaDataEntity;
import com.ibm.tklm.server.db.dao.ChangeSetEntity;
import com.ibm.tklm.server.db.dao.ClientPolicyAccessEntity;
import com.ibm.tklm.server.db.dao.ClientPolicyEntity;
import com.ibm.tklm.server.db.dao.ClientUsersEntity;
import com.ibm.tklm.server.db.dao.DeviceTypeEntity;
import com.ibm.tklm.server.db.dao.KeyGroupEntity;
import com.ibm.tklm.server.db.dao.KeyMetaDataEntity;
import com.ibm.tklm.server.db.dao.MasterKeyMgmtEntity;
import com.ibm.tklm.server.db.dao.jdbc.ConnectionFactory;
import com.ibm.tklm.server.db.dao.jdbc.Utils;
import com.ibm.tklm.server.db.dao.jdbc.changeset.ChangeSetContext;
import com.ibm.tklm.server.db.vobjects.TklmCertStoreRelation;
import com.ibm.websphere.security.WSSecurityException;
import com.ibm.wsspi.security.registry.RegistryHelper;
import java.rmi.RemoteException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Session bean delegating to the entity singletons. Most operations mark the container transaction
 * rollback-only before rethrowing, so earlier writes in the same transaction are discarded.
 * Methods without that step leave the transaction outcome to the caller.
 */
public class DataStoreBean implements SessionBean {

    /**
     * Uses the runtime class, so a subclass would log under its own name.
     */
    private final String CLASS_NAME = DataStoreBean.this.getClass().getCanonicalName();

    private SessionContext mySessionCtx;

    private KMSDebug debug = KMSDebug.getDebug();



    /**
     * Adds each property as a separate attribute row. A non-String key, a null argument or any
     * store error marks the transaction rollback-only, so rows already added in this call are
     * undone.
     */
    public void updateDeviceTypeAttributes(int deviceTypeId, Properties attributes) throws TklmDataStoreException {

        try{
            Set<Object> keys = attributes.keySet();
            Iterator<Object> itr = keys.iterator();
            while(itr.hasNext()){
                String key = (String)itr.next();
                DeviceTypeEntity.getInstance().addDeviceTypeAttribute(deviceTypeId, key, attributes.getProperty(key));
            }

        }catch(Exception e){
            mySessionCtx.setRollbackOnly();
            throw new TklmDataStoreException(e);
        }

    }

    /**
     * Removes the named attributes one by one. Any failure rolls back removals already made in
     * this call.
     */
    public void removeDeviceTypeAttributes(int deviceTypeId, List<String> attributes) throws TklmDataStoreException {

        try{
            Iterator<String> itr = attributes.iterator();
            while(itr.hasNext()){
                DeviceTypeEntity.getInstance().removeDeviceTypeAttribute(deviceTypeId, itr.next());
            }

        }catch(Exception e){
            mySessionCtx.setRollbackOnly();
            throw new TklmDataStoreException(e);
        }

    }

    public KMTMasterKeyMgmt createNewMKMEntry(KMTMasterKeyMgmt kmtMasterKeyMgmt) throws TklmDataStoreException {
        try {
            return MasterKeyMgmtEntity.getInstance().createNewMKMEntry(kmtMasterKeyMgmt);
        } catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
            throw new TklmDataStoreException(e);
        }

    }

    /**
     * Exceptions propagate unchanged. This method does not mark the transaction itself.
     */
    public KMTMasterKeyMgmt updateMKMEntry(KMTMasterKeyMgmt kmtMasterKeyMgmt) throws TklmDataStoreException {
        return MasterKeyMgmtEntity.getInstance().updateMKMEntry(kmtMasterKeyMgmt);
    }

    public KMTMasterKeyMgmt searchMKMEntry() throws TklmDataStoreException {

        try {
            return MasterKeyMgmtEntity.getInstance().searchMKMEntry();
        } catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
            throw new TklmDataStoreException(e);
        }


    }

    public KMTMasterKeyMgmt searchMKMEntryWITHSRNO(int srNo) throws TklmDataStoreException {
        try {
            return MasterKeyMgmtEntity.getInstance().searchMKMEntryWithSRNO(srNo);
        } catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
            throw new TklmDataStoreException(e);
        }
    }



    /**
     * Errors are wrapped but the transaction is not marked for rollback here. The same holds for
     * the two methods below.
     */
    public Map<String, byte[]> getAllWithDeviceGroupMasterKeyMaterial() throws TklmDataStoreException {
        try {
            return DeviceTypeEntity.getInstance().getAllWithDeviceGroupMasterKeyMaterial();
        } catch (KLMException e) {
            throw new TklmDataStoreException(e);
        }
    }

    public void updateDeviceGroupMasterKeyMaterial(String uuid, byte[] keyMaterial) throws TklmDataStoreException {
        try {
            DeviceTypeEntity.getInstance().updateDeviceGroupMasterKeyMaterial(uuid, keyMaterial);
        } catch (KLMException e) {
            throw new TklmDataStoreException(e);
        }
    }

    public Integer[] getDeviceTypeIdsByAttribute(String attrName, String attrValue) throws TklmDataStoreException {
        try {
            return DeviceTypeEntity.getInstance().searchDevicesForAttributes(attrName, attrValue);
        } catch (KLMException e) {
            throw new TklmDataStoreException(e);
        }
    }

    public void updateClientObjectsOwnerValue(String newThumbString, List<String> uuidList) throws TklmDataStoreException  {

        try {
            KeyMetaDataEntity.getInstance().updateClientObjectsOwnerValue(newThumbString, uuidList);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }

    }


    public TklmCertStoreRelation[] getCertAliasbyCertId(String uuid) throws TklmDataStoreException {
        TklmCertStoreRelation[] kmlSearchResults = null;

        kmlSearchResults = CertStoreRelation.getInstance().lookupByCertId(uuid);

        return kmlSearchResults;
    }

    public KLMKey getKeyMaterialByUUID(String uuid, ObjectType.ObjectTypes keyType) throws TklmDataStoreException {
        KLMKey kmlKey = null;

        KeyMetaDataEntity keyEntity = KeyMetaDataEntity.getInstance();

        try {
            kmlKey = keyEntity.getKeyMaterialByUUID(uuid, keyType);
        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }
        return kmlKey;
    }

    public Map<String, KLMClientPolicy> getAllPolicies() throws TklmDataStoreException {
        Map<String, KLMClientPolicy> policies = null;

        ClientPolicyEntity appPolicyEntity = ClientPolicyEntity.getInstance();
        try {
            policies = appPolicyEntity.lookupAll();
        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }

        return policies;
    }

    public KLMClientPolicyAccess[] getPolicyAccessByEntity(String typeOfEntity) throws TklmDataStoreException {
        KLMClientPolicyAccess[] policyAccess = null;

        ClientPolicyAccessEntity accessEntity = ClientPolicyAccessEntity.getInstance();
        try {
            policyAccess = accessEntity.lookupByTypeofEntity(typeOfEntity);
        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }

        return policyAccess;
    }

    public Collection<KLMClientPolicyAccess> getPolicyAccess() throws TklmDataStoreException {
        Collection<KLMClientPolicyAccess> policyAccess = null;

        ClientPolicyAccessEntity accessEntity = ClientPolicyAccessEntity.getInstance();
        try {
            policyAccess = accessEntity.lookupAll();
        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }

        return policyAccess;
    }

    public Collection<KLMClientUser> lookupClientByUser(String user) throws TklmDataStoreException {
        Collection<KLMClientUser> clients = null;

        ClientUsersEntity userEntity = ClientUsersEntity.getInstance();
        try {
            clients = userEntity.lookupByUserId(user);
        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }

        return clients;
    }

    public Collection<KLMClientUser> lookupUserByClient(String applicationId) throws TklmDataStoreException {
        Collection<KLMClientUser> user = null;

        ClientUsersEntity userEntity = ClientUsersEntity.getInstance();
        try {
            user = userEntity.lookupByClient(applicationId);
        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }

        return user;
    }

    /**
     * Renames the device type and then the key group with the same old and new names. A failure in
     * either marks the transaction for rollback, so the two names stay in step.
     */
    public void renameDeviceType(String oldName, String newName) throws TklmDataStoreException {
        DeviceTypeEntity deviceTypeEntity = DeviceTypeEntity.getInstance();
        KeyGroupEntity keyGroupEntity = KeyGroupEntity.getInstance();
        try {
            deviceTypeEntity.renameDeviceType(oldName, newName);
            keyGroupEntity.updateName(oldName, newName);
        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }

    }


    public KLMClientUser addUserToClient(KLMClientUser cUser) throws TklmDataStoreException {
        ClientUsersEntity userEntity = ClientUsersEntity.getInstance();
        try {
            return userEntity.create(cUser);
        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }
    }

    public int deleteClientUserData(String uuid) throws TklmDataStoreException {
        ClientUsersEntity userEntity = ClientUsersEntity.getInstance();
        try {
            return userEntity.delete(uuid);
        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }
    }

    public boolean isDBReadonly() throws TklmDataStoreException {
        String methodName = "isDBReadonly()";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);
        boolean isReadOnly = ConnectionFactory.getInstance().isConnectedToReadonlyDB();
        debug.trace("klmstoreapi", CLASS_NAME, methodName, "isReadOnly : " + isReadOnly);
        debug.exit("klmstoreapi", CLASS_NAME, methodName);
        return isReadOnly;
    }
    
    public boolean isConnectedToDB() throws TklmDataStoreException {
        String methodName = "isConnectedToDB()";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);
        boolean isConnectedToDB = ConnectionFactory.getInstance().isConnectedToDB();
        debug.trace("klmstoreapi", CLASS_NAME, methodName, "isConnectedToDB : " + isConnectedToDB);
        debug.exit("klmstoreapi", CLASS_NAME, methodName);
        return isConnectedToDB;
    }

    public Map<String, byte[]> getAllKeysWithKeyMaterial(int deviceTypeId) throws TklmDataStoreException {
        return KeyMetaDataEntity.getInstance().getAllWithKeyMaterial(deviceTypeId);
    }

    public Map<String, byte[]> getAllCertsWithCertMaterial(int deviceTypeId) throws TklmDataStoreException {
        return CertificateMetaDataEntity.getInstance().getAllWithCertificateMaterial(deviceTypeId);
    }

    /**
     * Only a TklmDataStoreException marks the transaction for rollback. Other KLMExceptions are
     * wrapped and leave it as is.
     */
    public String archiveDevAuditTable() throws TklmDataStoreException {
        String methodName = "archiveDevAuditTable(dbName, backupFilePath)";

        DBBackup db2Backup = DBBackup.getInstance();

        String archivedFileName = null;
        try {
            archivedFileName = db2Backup.createArchiveForKMTDevAudit(false);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        } catch (KLMException e) {
            throw new TklmDataStoreException(e);
        }


        debug.exit("klmstoreapi", CLASS_NAME, "archiveDevAuditTable(dbName, backupFilePath)");
        return archivedFileName;
    }

    /**
     * Empties the device audit table with TRUNCATE rather than DELETE. Failures are wrapped
     * without marking the transaction for rollback.
     */
    public void purgeDevAuditTable() throws TklmDataStoreException {
        String methodName = "purgeDevAuditTable(backupFilePath)";
        debug.entry("klmstoreapi", CLASS_NAME, "purgeDevAuditTable(backupFilePath)");
        Statement stmt = null;
        try {
            stmt = Utils.createStatement();
            // PostgreSQL in a container takes TRUNCATE without IMMEDIATE
            if (PropertyChecker.isRunningInContainer() && System.getenv("DB_TYPE").equalsIgnoreCase("postgres")) {
                stmt.executeUpdate("TRUNCATE TABLE KMT_DEVAUDIT");
            } else {
                stmt.executeUpdate("TRUNCATE TABLE KMT_DEVAUDIT IMMEDIATE");
            }
            debug.trace("klmstoreapi", CLASS_NAME, "purgeDevAuditTable(backupFilePath)",
                    "Successfully truncated DevAudit Table");

        } catch (Exception e) {
            debug.trace("klmstoreapi", CLASS_NAME, "purgeDevAuditTable(backupFilePath)", e.getMessage());
            throw new TklmDataStoreException(e);
        }

        debug.exit("klmstoreapi", CLASS_NAME, "purgeDevAuditTable(backupFilePath)");
    }

    public KLMKey searchKeys(String uuid) throws TklmDataStoreException {

        KLMKey result = null;

        try {
            result = KeyMetaDataEntity.getInstance().lookupWithoutMultiValueAttributes(uuid);

        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }

        return result;
    }

    /**
     * Stores the operation type as its enum ordinal, so reordering or inserting constants in that
     * enum changes what already stored change sets mean. The context name fills both the
     * referenced table name and the change set name. Failures are wrapped without marking the
     * transaction for rollback.
     */
    public void commitChangeSet(ChangeSetContext changeSetContext) throws TklmDataStoreException {
        String methodName = "commitChangeSet(changeSetContext)";

        debug.entry("klmstoreapi", CLASS_NAME, "commitChangeSet(changeSetContext)");

        try {
            KLMChangeSet changeSet = new KLMChangeSet();
            changeSet.setReferencedTableName(changeSetContext.getName());
            changeSet.setObjectType(changeSetContext.getObjectType().name());
            changeSet.setName(changeSetContext.getName());
            changeSet.setOperationType(changeSetContext.getOperationType().ordinal());
            JSONObject jsonObj = changeSetContext.getJSONObject();
            if(jsonObj != null){
                // The JSON text is encoded with the platform default charset. The "uuid" value is
                // cast to String, so any other type throws and is wrapped below. With no JSON
                // object, neither the object map nor the UUID is set.
                changeSet.setReferencedObjectMap(changeSetContext.getJSONObject().toString().getBytes());
                changeSet.setReferencedUUID((String) jsonObj.get("uuid"));
            }

            ChangeSetEntity.getInstance().createChangeSetEntity(changeSet);

            debug.exit("klmstoreapi", CLASS_NAME, "commitChangeSet(changeSetContext)");
        } catch (Exception e) {
            debug.trace("klmstoreapi", CLASS_NAME, "commitChangeSet(changeSetContext)", e.getMessage());
            throw new TklmDataStoreException(e);
        }

        debug.exit("klmstoreapi", CLASS_NAME, "commitChangeSet(changeSetContext)");
    }

    /**
     * Any KLMException from the conflict check marks the transaction rollback-only before being
     * wrapped.
     */
    public DeleteConflicts getDeleteImportConflicts(
            JSONArray reqBody) throws TklmDataStoreException {

        DBExportImport dbexport = DBExportImport.getInstance();

        DeleteConflicts delConflicts = null;
        try {
            delConflicts = dbexport.getDeleteImportConflicts(reqBody);
        } catch (KLMException tdse) {
            mySessionCtx.setRollbackOnly();
            throw new TklmDataStoreException(tdse);
        }

        return delConflicts;
    }

	public Collection<KLMAppRole> getAllApplicationRoles() throws TklmDataStoreException{
		try {
			return AppRoleEntity.getInstance().getAll();
		} catch (KLMException e) {
			throw new TklmDataStoreException(e);
		}
	}

	public HashMap<String, List<String>> getUserRoles() throws TklmDataStoreException{
		try {
			return AppRoleMember.getInstance().getUserRoles();
		} catch (KLMException e) {
			throw new TklmDataStoreException(e);
		}
	}

	public HashMap<String, List<String>> getGroupRoles() throws TklmDataStoreException{
		try {
			return AppRoleMember.getInstance().getGroupRoles();
		} catch (KLMException e) {
			throw new TklmDataStoreException(e);
		}
	}

	public HashMap<String, List<String>> getRoleUsers() throws TklmDataStoreException{
		try {
			return AppRoleMember.getInstance().getRoleUsers();
		} catch (KLMException e) {
			throw new TklmDataStoreException(e);
		}
	}

	public HashMap<String, List<String>> getRolesGroups() throws TklmDataStoreException{
		try {
			return AppRoleMember.getInstance().getRolesGroups();
		} catch (KLMException e) {
			throw new TklmDataStoreException(e);
		}
	}

	/**
	 * Builds the registry search pattern. A null name searches for "*"; a partial search
	 * lowercases and wraps it, so "Ann" becomes "*ann*". An exact name is only trimmed. At most
	 * 100 users are asked for.
	 */
	public List<String> getSKLMAuthenticationServiceProvidersUsers(String name, boolean partialsearch) throws TklmDataStoreException{
		if (name == null) {
			name = "*";
		} else {
			if (partialsearch) {
				name = "*" + name.toLowerCase() + "*";
			} 
		}
		// Trimming happens after wrapping, so inner spaces survive: " ann" with partial search
		// gives "* ann*".
		name=name.trim();
		try {
			return RegistryHelper.getUserRegistry(null).getUsers(name, 100).getList();
		} catch (RemoteException e) {
			throw new TklmDataStoreException(e);
		} catch (WSSecurityException e) {
			throw new TklmDataStoreException(e);
		}
	}

	/**
	 * Starts from the role members' list and appends group members not already present, keeping
	 * first-seen order. The returned list from getUsers() is modified in place, so it must be
	 * mutable.
	 */
	public List<String> getUsersList() throws TklmDataStoreException{
		List<String> ret;
		try {
			ret = AppRoleMember.getInstance().getUsers();
			List<String> users=AppUserGroupMember.getInstance().getAllUniqueUserNames();
			for (String user:users)
				if (!ret.contains(user))
					ret.add(user);
			return ret;
		} catch(TklmDataStoreException e){
			throw e;
		}
	}

	/**
	 * Merges role-based and group-based user details keyed by name. A user found in both keeps the
	 * role entry and takes its groups from the group entry. A group-only user is added as is.
	 */
	public List<KLMAppUserDetails> getUsers(String sort) throws TklmDataStoreException{
		try {
			Map<String,KLMAppUserDetails> appUserDetails = AppRoleMember.getInstance().getAllUsersAndRoles();
			Map<String,KLMAppUserDetails> appUserGroupsDetails = AppUserGroupEntity.getInstance().getAllUsersAndGroups();
			for (KLMAppUserDetails user: appUserGroupsDetails.values()){
				if (!appUserDetails.containsKey(user.getName()))
					appUserDetails.put(user.getName(), user);
				else
					appUserDetails.get(user.getName()).setGroups(user.getGroups());
			}

			List<KLMAppUserDetails> ret = new ArrayList<KLMAppUserDetails>();
			List<String> userNames = new ArrayList<String>(appUserDetails.keySet());
			// Reduces to "sort given and not containing ASC": "DESC" sorts descending, while null,
			// "ASC" or any value containing "ASC" sorts ascending.
			if (sort != null && (sort == null || !sort.contains("ASC")))
				Collections.sort(userNames, Collections.reverseOrder());
			else
				Collections.sort(userNames);

			String sklmAdminLdap=getAdminUserName("LDAP");
			String sklmAdminFile=getAdminUserName("FILE");
			for (String user: userNames){
				// Flags a user as default when the name matches either admin name, ignoring case.
				// A null admin name simply never matches.
				appUserDetails.get(user).setIsDefault(appUserDetails.get(user).getName().equalsIgnoreCase(sklmAdminLdap)
						|| appUserDetails.get(user).getName().equalsIgnoreCase(sklmAdminFile)
						);
				ret.add(appUserDetails.get(user));
			}
			return ret;
		} catch(TklmDataStoreException e){
			throw e;
		}
	}

	public List<KLMNameDescription> getRoles(String sort) throws TklmDataStoreException{
		try {
			List<KLMNameDescription> roles = new ArrayList<KLMNameDescription>();
			for (KLMAppRole temp: AppRoleEntity.getInstance().getAll()){
				KLMNameDescription ret = new KLMNameDescription();
				// A missing description becomes an empty string, so callers never see null there.
				ret.setDescription(temp.getDescription()==null?"":temp.getDescription());
				ret.setName(temp.getName());
				ret.setIsDefault(temp.getIsDefault());
				roles.add(ret);
			}
			// Same rule as for users: descending only when sort is non-null and lacks "ASC",
			// otherwise ascending. Sorting relies on the natural ordering of KLMNameDescription.
			if (sort != null && (sort == null || !sort.contains("ASC")))
				Collections.sort(roles, Collections.reverseOrder());
			else
				Collections.sort(roles);

			return roles;
		} catch(TklmDataStoreException e){
			throw e;
		}
	}




}
