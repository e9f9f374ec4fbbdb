package com.ibm.tklm.server.db.ejb;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMAppRole;
import com.ibm.tklm.common.vobjects.KLMAppRoleDetails;
import com.ibm.tklm.common.vobjects.KLMAppUserGroup;
import com.ibm.tklm.common.vobjects.KLMAppUserGroupDetails;
import com.ibm.tklm.common.vobjects.KLMAppUserGroupProfile;
import com.ibm.tklm.common.vobjects.KLMAppUserProfile;
import com.ibm.tklm.common.vobjects.KLMAppUserRoleDetails;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMNameDescription;
import com.ibm.tklm.common.vobjects.TrustoreEntry;
import com.ibm.tklm.server.db.dao.AppRoleEntity;
import com.ibm.tklm.server.db.dao.AppRoleMember;
import com.ibm.tklm.server.db.dao.AppUserGroupEntity;
import com.ibm.tklm.server.db.dao.AppUserGroupMember;
import com.ibm.tklm.server.db.dao.CertificateMetaDataEntity;
import com.ibm.tklm.server.db.dao.ClientEntity;
import com.ibm.tklm.server.db.dao.DeviceTypeEntity;
import com.ibm.tklm.server.db.dao.KMTMultiMasterAgentTrustoreEntity;
import com.ibm.tklm.server.db.dao.SchedulerTaskDataUpdate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Session bean facade over the role, group, client, certificate and truststore DAOs. Most methods
 * mark the container transaction rollback-only before rethrowing a TklmDataStoreException, so
 * earlier writes in the same transaction are undone along with the failed step.
 */
public class DataStoreBean implements SessionBean {
    private final String CLASS_NAME = getClass().getCanonicalName();
    private KMSDebug debug = KMSDebug.getDebug();
    private SessionContext mySessionCtx;

    /**
     * Builds one detail record per group, keyed by group name, attaches the group-to-role map to
     * it and returns the records ordered by name. If two groups share a name, the later one
     * replaces the earlier in the map.
     */
    public List<KLMAppUserGroupDetails> getAppUserGroups(String sort)
            throws TklmDataStoreException {
        try {
            Map<String, List<String>> groupsWithRoles = AppRoleMember.getInstance().getGroupRoles();
            Map<String, KLMAppUserGroupDetails> retGroupsmap = new HashMap<String, KLMAppUserGroupDetails>();
            for (KLMAppUserGroup temp : AppUserGroupEntity.getInstance().getAll()) {
                KLMAppUserGroupDetails group = new KLMAppUserGroupDetails();
                group.setDescription(temp.getDescription());
                group.setName(temp.getName());
                group.setIsDefault(temp.getIsDefault());
                retGroupsmap.put(temp.getName(), group);
            }
            for (String groupname : groupsWithRoles.keySet()) {
                retGroupsmap.get(groupname).setRoles(groupsWithRoles.get(groupname));
            }
            List<KLMAppUserGroupDetails> groups = new ArrayList<KLMAppUserGroupDetails>();
            List<String> groupName = new ArrayList<String>(retGroupsmap.keySet());
            // Ascending order is used when sort is null or contains "ASC" anywhere, for example
            // "NAME_ASC". The match is case-sensitive, so "asc", "DESC" or any other value gives
            // descending order. Names compare in natural String order, so "Zeta" sorts before
            // "alpha".
            if (sort == null || (sort != null && sort.contains("ASC"))) {
                Collections.sort(groupName);
            } else {
                Collections.sort(groupName, Collections.reverseOrder());
            }
            for (String group : groupName) {
                groups.add(retGroupsmap.get(group));
            }

            return groups;
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public void createAppUserGroup(KLMAppUserGroup appUserGroup) throws TklmDataStoreException {
        try {
            AppUserGroupEntity.getInstance().create(appUserGroup);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public void updateAppUserGroup(String oldName, KLMAppUserGroup appUserGroup) throws TklmDataStoreException {
        try {
            AppUserGroupEntity.getInstance().update(oldName, appUserGroup);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public void deleteAppUserGroup(String name) throws TklmDataStoreException {
        try {
            AppUserGroupEntity.getInstance().delete(name);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    /**
     * A role may only be created under a name that matches an existing device type exactly,
     * compared case-sensitively. Otherwise CTGKM5007E is thrown and nothing is created.
     */
    public void createRole(KLMAppRole appRole) throws TklmDataStoreException {
        try {
            Collection<KLMDeviceType> deviceTypes = DeviceTypeEntity.getInstance().searchAll();
            boolean deviceTypeExists = false;
            for (KLMDeviceType devicetype : deviceTypes) {
                if (appRole.getName().compareTo(devicetype.getName()) == 0) {
                    deviceTypeExists = true;
                }
            }
            if (!deviceTypeExists) {
                throw new TklmDataStoreException("CTGKM5007E", new Object[]{appRole.getName()});
            }
            AppRoleEntity.getInstance().create(appRole);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public void deleteRole(String name) throws TklmDataStoreException {
        try {
            AppRoleEntity.getInstance().delete(name);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public KLMAppUserGroupProfile getGroupAssociations(String name) throws TklmDataStoreException {
        try {
            KLMAppUserGroup group = AppUserGroupEntity.getInstance().searchByName(name);
            KLMAppUserGroupProfile appUserGroupDetails = new KLMAppUserGroupProfile();
            appUserGroupDetails.setName(group.getName());
            appUserGroupDetails.setDescription(group.getDescription());
            // The default flag here comes from the UUID prefix, not from the stored flag that
            // getAppUserGroups copies. A UUID starting "0000" counts as default.
            appUserGroupDetails.setIsDefault(group.getUUID().startsWith("0000"));
            appUserGroupDetails.setUsers(AppUserGroupMember.getInstance().getUsersOfGroupUUID(group.getUUID()));
            List<KLMAppRole> kLMAppRole = AppRoleEntity.getInstance().getRolesForMember(group.getUUID());
            List<KLMNameDescription> roles = new ArrayList<KLMNameDescription>();
            for (KLMAppRole temp : kLMAppRole) {
                KLMNameDescription ret = new KLMNameDescription();
                ret.setDescription(temp.getDescription());
                ret.setName(temp.getName());
                ret.setIsDefault(temp.getIsDefault());
                roles.add(ret);
            }
            appUserGroupDetails.setRoles(roles);
            return appUserGroupDetails;
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public KLMAppRoleDetails getRolesAssociations(String name) throws TklmDataStoreException {
        try {
            KLMAppRole role = AppRoleEntity.getInstance().searchByName(name);
            KLMAppRoleDetails appRoleDetails = new KLMAppRoleDetails();
            appRoleDetails.setName(role.getName());
            appRoleDetails.setIsDefault(role.getUUID().startsWith("0000"));
            appRoleDetails.setDescription(role.getDescription());
            appRoleDetails.setUsers(AppRoleMember.getInstance().getUsers(role.getUUID()));
            List<KLMAppUserGroup> kLMAppgroups = AppUserGroupEntity.getInstance().getGroupsForRole(role.getUUID());
            List<KLMNameDescription> groups = new ArrayList<KLMNameDescription>();
            for (KLMAppUserGroup temp : kLMAppgroups) {
                KLMNameDescription ret = new KLMNameDescription();
                ret.setDescription(temp.getDescription());
                ret.setName(temp.getName());
                groups.add(ret);
            }
            appRoleDetails.setGroups(groups);
            return appRoleDetails;
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public Collection<String> getRoleUsers(String roleName)
            throws TklmDataStoreException {
        try {
            Collection<String> users = AppRoleMember.getInstance().getUsersWithRoleAndUserWithrolebyGroupAssignment(AppRoleEntity.getInstance().searchByName(roleName).getUUID());
            return users;
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public KLMAppUserProfile getUserAssociations(String name) throws TklmDataStoreException {
        try {
            // Member names are stored lowercased by the add methods, so the lookup key is
            // lowercased to match. The admin comparison ignores case and checks both the LDAP and
            // the FILE admin names.
            name = name.toLowerCase();
            KLMAppUserProfile appUserDetails = new KLMAppUserProfile();
            appUserDetails.setName(name);
            if (name.equalsIgnoreCase(getAdminUserName("LDAP")) || name.equalsIgnoreCase(getAdminUserName("FILE"))) {
                appUserDetails.setIsDefault(true);
            } else {
                appUserDetails.setIsDefault(false);
            }
            List<KLMAppUserRoleDetails> appUserRoleDetails = AppRoleMember.getInstance().getAllUserRoles(name);
            appUserDetails.setRoles(appUserRoleDetails);
            List<KLMAppUserGroupDetails> kLMAppgroups = AppUserGroupEntity.getInstance().getGroupsForUserId(name);
            // A user with neither direct roles nor group memberships is reported as unknown with
            // CTGKM3040E, not returned as an empty profile.
            if (appUserRoleDetails.size() == 0 && kLMAppgroups.size() == 0) {
                throw new TklmDataStoreException("CTGKM3040E", new Object[]{name});
            }
            appUserDetails.setGroups(kLMAppgroups);
            return appUserDetails;
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public void addGroupUsers(String groupName, String userName) throws TklmDataStoreException {
        try {
            // Only the user name is lowercased. The group name is passed as given, so group
            // lookups stay case-sensitive.
            AppUserGroupMember.getInstance().create(groupName, userName.toLowerCase());
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public void removeGroupUsers(String groupName, String userName) throws TklmDataStoreException {
        try {
            AppUserGroupMember.getInstance().delete(groupName, userName.toLowerCase());
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public void addRoleToUser(String roleName, String userName) throws TklmDataStoreException {
        try {
            // The third argument is 1 for user members here. It is 0 in addRoleToGroup and
            // removeRoleFromGroup, and each delete must pass the same value as the matching
            // create.
            AppRoleMember.getInstance().create(roleName, userName.toLowerCase(), 1);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    /**
     * Makes the user's direct roles match roleNames exactly: direct roles not listed are removed
     * first, then listed roles not yet held directly are added. An empty array removes every
     * direct role. If nothing changed, CTGKM5009E is thrown.
     */
    public void addRemoveRoleToUser(String[] roleNames, String userName) throws TklmDataStoreException {
        debug.serviceEntry("klmapi", CLASS_NAME, "addRoleToUser");
        try {
            List<KLMAppUserRoleDetails> existingroles = AppRoleMember.getInstance().getAllUserRoles(userName.toLowerCase());
            List<String> inputlist = Arrays.asList(roleNames);
            List<String> existingRolelist = new ArrayList<String>();
            boolean changeDetected = false;
            for (KLMAppUserRoleDetails existingRole : existingroles) {
                // Roles inherited through a group are neither removed nor counted as held. A
                // listed role the user has only through a group is therefore also added as a
                // direct role.
                if ("group".equalsIgnoreCase(existingRole.getRoleAssignment())) {
                    continue;
                }
                if (!inputlist.contains(existingRole.getName())) {
                    removeRoleFromUser(existingRole.getName(), userName);
                    changeDetected = true;
                }
                existingRolelist.add(existingRole.getName());
            }
            for (String role : inputlist) {
                if (!existingRolelist.contains(role)) {
                    addRoleToUser(role, userName);
                    changeDetected = true;
                }
            }
            if (changeDetected == false) {
                throw new TklmDataStoreException("CTGKM5009E");
            }
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    /**
     * Makes the group's roles match roleNames: unlisted roles are removed, then missing ones are
     * added. If nothing changed, CTGKM5009E is thrown. An unknown group fails in searchByName
     * before any change.
     */
    public void addRemoveRoleFromGroup(String[] roleNames, String groupName) throws TklmDataStoreException {
        debug.serviceEntry("klmapi", CLASS_NAME, "addRoleToUser");
        try {
            KLMAppUserGroup group = AppUserGroupEntity.getInstance().searchByName(groupName);
            List<String> existingroles = AppRoleMember.getInstance().getAllGroupRoles(group.getUUID());
            List<String> inputlist = Arrays.asList(roleNames);
            boolean changeDetected = false;
            for (String existingRole : existingroles) {
                if (!inputlist.contains(existingRole)) {
                    removeRoleFromGroup(existingRole, groupName);
                    changeDetected = true;
                }
            }
            for (String role : inputlist) {
                if (!existingroles.contains(role)) {
                    addRoleToGroup(role, groupName);
                    changeDetected = true;
                }
            }
            if (changeDetected == false) {
                throw new TklmDataStoreException("CTGKM5009E");
            }
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    /**
     * Makes the user's group memberships match groupNames, with removals before additions. If
     * nothing changed, CTGKM5009E is thrown.
     */
    public void addRemoveGroupsToUser(String[] groupNames, String userName) throws TklmDataStoreException {
        debug.serviceEntry("klmapi", CLASS_NAME, "addRemoveGroupsToUser");
        try {
            List<String> existinggroups = AppUserGroupMember.getInstance().getGroupsOfUser(userName.toLowerCase());
            List<String> inputlist = Arrays.asList(groupNames);
            boolean changeDetected = false;
            for (String existingGroup : existinggroups) {
                if (!inputlist.contains(existingGroup)) {
                    removeGroupUsers(existingGroup, userName);
                    changeDetected = true;
                }
            }
            for (String group : inputlist) {
                if (!existinggroups.contains(group)) {
                    addGroupUsers(group, userName);
                    changeDetected = true;
                }
            }
            if (changeDetected == false) {
                throw new TklmDataStoreException("CTGKM5009E");
            }
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public void removeRoleFromUser(String roleName, String userName) throws TklmDataStoreException {
        try {
            AppRoleMember.getInstance().delete(roleName, userName.toLowerCase(), 1);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public void addRoleToGroup(String roleName, String groupName) throws TklmDataStoreException {
        try {
            AppRoleMember.getInstance().create(roleName, groupName, 0);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public void removeRoleFromGroup(String roleName, String groupName) throws TklmDataStoreException {
        try {
            AppRoleMember.getInstance().delete(roleName, groupName, 0);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public void removeSKLMUserRoles(String userName) throws TklmDataStoreException {
        try {
            userName = userName.toLowerCase();
            // The configured LDAP and FILE admin users cannot be stripped of roles; CTGKM5005E is
            // thrown before anything is deleted.
            if (userName.equalsIgnoreCase(getAdminUserName("LDAP")) || userName.equalsIgnoreCase(getAdminUserName("FILE"))) {
                throw new TklmDataStoreException("CTGKM5005E", new Object[]{userName});
            }
            boolean enteryDeleted = false;
            boolean enteryDeletedDirectRole = AppRoleMember.getInstance().removeAllRolesFrommember(userName);
            // Both deletions run even if the first removed nothing. The user is reported unknown
            // only when neither one removed an entry.
            boolean enteryDeletedGroupRole = AppUserGroupMember.getInstance().delete(null, userName);
            enteryDeleted = (enteryDeletedDirectRole || enteryDeletedGroupRole);
            if (!enteryDeleted) {
                throw new TklmDataStoreException("CTGKM3040E", new Object[]{userName});
            }
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    /**
     * Unlike removeSKLMUserRoles, this has no admin-name guard and uses the three-argument group
     * delete with true. Because of that, it can clear an admin user's entries.
     */
    public void removeSKLMUserAdminRoles(String userName) throws TklmDataStoreException {
        try {
            userName = userName.toLowerCase();
            boolean enteryDeleted = false;
            boolean enteryDeletedDirectRole = AppRoleMember.getInstance().removeAllRolesFrommember(userName);
            boolean enteryDeletedGroupRole = AppUserGroupMember.getInstance().delete(null, userName, true);
            enteryDeleted = (enteryDeletedDirectRole || enteryDeletedGroupRole);
            if (!enteryDeleted) {
                throw new TklmDataStoreException("CTGKM3040E",
                        new Object[]{userName});
            }
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public String getAdminUserName(String authSource)
            throws TklmDataStoreException {
        try {
            return AppRoleMember.getInstance().getAdminUserName(authSource);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    /**
     * Clears every role and group entry of the old name, then creates the admin role and group
     * entries for the new name. Deletion comes first so no entries stay under the old name. If any
     * step fails, the whole transaction is rolled back.
     */
    public void updateAppUserName(String newUserName, String oldUserName, String authType) throws TklmDataStoreException {
        try {
            AppRoleMember.getInstance().removeAllRolesFrommember(oldUserName);
            AppUserGroupMember.getInstance().delete(null, oldUserName, true);
            AppRoleMember.getInstance().createAdminUser(newUserName, authType);
            AppUserGroupMember.getInstance().createAdminUser(newUserName, authType);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    /**
     * Clears the user's existing entries before creating the admin entries. Running it again for
     * the same user ends in the same state instead of adding duplicate entries.
     */
    public void addAppAdminUser(String userName, String authType) throws TklmDataStoreException {
        try {
            AppRoleMember.getInstance().removeAllRolesFrommember(userName);
            AppUserGroupMember.getInstance().delete(null, userName, true);
            AppRoleMember.getInstance().createAdminUser(userName, authType);
            AppUserGroupMember.getInstance().createAdminUser(userName, authType);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public void updateTaskUpdateTime() throws TklmDataStoreException {
        try {
            SchedulerTaskDataUpdate.getInstance().updateTimestamp();
        } catch (TklmDataStoreException ae) {
            mySessionCtx.setRollbackOnly();
            throw ae;
        }
    }

    public List<TrustoreEntry> getAllTrustoreEntities() throws TklmDataStoreException {
        try {
            return KMTMultiMasterAgentTrustoreEntity.getInstance().getAllTrustoreEntities();
        } catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
            throw new TklmDataStoreException(e);
        }
    }

    public List<TrustoreEntry> getLatestTrustoreEntitiesForAnInstance() throws TklmDataStoreException {
        try {
            return KMTMultiMasterAgentTrustoreEntity.getInstance().getLatestTrustoreEntitiesForAnInstance();

        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    /**
     * Exceptions here propagate without marking the transaction rollback-only. The same holds for
     * the two permission checks and lookupByGroupName below.
     */
    public void updateClientGroupRelationship(KLMClient client) throws TklmDataStoreException {
        ClientEntity.getInstance().updateClientGroupRelationship(client);
    }

    public Collection<KLMClient> getClientsAssociatedWithGroup(String groupUUID) throws TklmDataStoreException {
        try {
            return ClientEntity.getInstance().lookupByGroupId(groupUUID);
        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }
    }

    public boolean checkKMIPClientPermission(String certUUID, String resOwner) throws TklmDataStoreException {
        return ClientEntity.getInstance().checkKMIPClientPermission(certUUID, resOwner);
    }

    public boolean checkRESTClientPermission(String username, String resOwner) throws TklmDataStoreException {
        return ClientEntity.getInstance().checkRESTClientPermission(username, resOwner);
    }

    public KLMClient lookupByGroupName(String groupName) throws TklmDataStoreException {
        return ClientEntity.getInstance().lookupByGroupName(groupName);
    }

    public KLMCertificate lookupCertificateByPrivateKey(String privateKeyUUID, String keyStoreName) throws TklmDataStoreException {
        KLMCertificate klmCert = null;
        try {
            CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
            klmCert = certMetaDataEntity.lookupCertificateByPrivateKey(privateKeyUUID, keyStoreName);

        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
        return klmCert;
    }

}
