package com.ibm.tklm.server.db.ejb;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.exception.db.dao.TklmStoreSqlException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMMachineIdentifier;
import com.ibm.tklm.common.vobjects.KeyState;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.db.dao.CertificateMetaDataEntity;
import com.ibm.tklm.server.db.dao.ClientEntity;
import com.ibm.tklm.server.db.dao.ClientKeyCertRelation;
import com.ibm.tklm.server.db.dao.ClientKeyCertRelationSearch;
import com.ibm.tklm.server.db.dao.Db2Backup;
import com.ibm.tklm.server.db.dao.DeviceTypeEntity;
import com.ibm.tklm.server.db.dao.GroupEntity;
import com.ibm.tklm.server.db.dao.KeyMetaDataEntity;
import com.ibm.tklm.server.db.dao.MachineDeviceSearch;
import com.ibm.tklm.server.db.dao.MachineMetaDataSearch;
import com.ibm.tklm.server.db.dao.SchedulerTaskDataUpdate;
import com.ibm.tklm.server.db.dao.SystemInfoSearch;
import com.ibm.tklm.server.db.dao.jdbc.Delete;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.Update;
import com.ibm.tklm.server.db.dao.jdbc.Utils;
import com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation;
import com.ibm.websphere.scheduler.TaskStatus;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Session bean facade over the singleton DAO classes. Several methods mark the container
 * transaction rollback-only when a TklmDataStoreException escapes, then rethrow it. The caller
 * still sees the failure, and no partial write is committed. The plain delegating methods leave
 * that decision to the caller.
 */
public class DataStoreBean implements SessionBean {
    
    private final String CLASS_NAME =  getClass().getCanonicalName();

    private KMSDebug debug = KMSDebug.getDebug();

    private SessionContext mySessionCtx;

    
    public Boolean isIncrementalBackupRequired() throws TklmDataStoreException {
        
        // The result has three states. It is null only when none of Insert, Update or Delete has a
        // recorded value. Once any of them has one, a null from the others counts as false. Each
        // flag is read twice, once here and once in the else branch.
        if (Insert.isDBUpdatedAfterIncrementalBackup() == null && Update.isDBUpdatedAfterIncrementalBackup() == null
                && Delete.isDBUpdatedAfterIncrementalBackup() == null) {
            return null;
        } else {

            return (Boolean.TRUE.equals(Insert.isDBUpdatedAfterIncrementalBackup())
                    || Boolean.TRUE.equals(Update.isDBUpdatedAfterIncrementalBackup())
                    || Boolean.TRUE.equals(Delete.isDBUpdatedAfterIncrementalBackup()));

        }
    }
    
    public Date getLastBackupDate() throws TklmDataStoreException{
        Db2Backup backup=Db2Backup.getInstance();
        try{
           return backup.getLastBackupDate();
        }catch(TklmDataStoreException ex){
            // Rollback is marked before rethrowing, so the container will not commit even if a
            // caller catches the exception.
            mySessionCtx.setRollbackOnly();
            throw ex;
        }
    }
    
    public void updateLastBackupDate(Date lastBackupDate) throws TklmDataStoreException{
        Db2Backup backup=Db2Backup.getInstance();
        try{
           backup.updateLastBackupDate(lastBackupDate);
        }catch(TklmDataStoreException ex){
            mySessionCtx.setRollbackOnly();
            throw ex;
        }
    }
    
    public void updateSchedulerTask(TaskStatus taskStatus) throws TklmDataStoreException {
        SchedulerTaskDataUpdate.getInstance().update(taskStatus.getTaskId());
    }
    
    public void updateSchedulerTaskUpdateTime(TaskStatus taskStatus) throws TklmDataStoreException {
        SchedulerTaskDataUpdate.getInstance().updateSchedulerTaskUpdateTime(taskStatus.getTaskId());
    }
    
    public void updateChangeSetFordelete(TaskStatus taskStatus) throws KLMException {
        SchedulerTaskDataUpdate.getInstance().updateChangeSetFordelete(taskStatus.getTaskId());
    }
    
    public String lookupDBVersion() throws TklmDataStoreException {
        String db2Version = SystemInfoSearch.getInstance().lookupDBVersion();
        return db2Version;
    }
    
    public KLMCertificate getCertificateMaterialByAlias(String alias) throws TklmDataStoreException{
        CertificateMetaDataEntity certEntity = CertificateMetaDataEntity.getInstance();

        try {
            return certEntity.getCertificateMaterialByAlias(alias);
        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }
    }
    
    public KLMKey[] getKeyMaterialByAlias(String alias, ObjectType.ObjectTypes keyType) throws TklmDataStoreException{
        KeyMetaDataEntity keyEntity = KeyMetaDataEntity.getInstance();

        try {
            return keyEntity.getKeyMaterialByAlias(alias,keyType);
        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }
    }
    
    public void removeKeyMaterial(String uuid) throws TklmDataStoreException {
        // look up the key in the destroyed state, else in the limited active state
    	KLMKey keyTemplate = new KLMKey();
    	keyTemplate.setUUID(uuid);
    	keyTemplate.setState(KeyState.DESTROYED);
    	// A DESTROYED match wins over LIMITED_ACTIVE, and only the first row of each search is
    	// used.
    	Collection<KLMKey> thisKeys = searchKeysMeta(keyTemplate);
    	KLMKey thisKey = null;
    	if (!thisKeys.isEmpty()) {
    		thisKey = thisKeys.iterator().next();
    	} else {
    		keyTemplate.setState(KeyState.LIMITED_ACTIVE);
    		thisKeys = searchKeysMeta(keyTemplate);
    		if (!thisKeys.isEmpty()) {
        		thisKey = thisKeys.iterator().next();
        	}
    	}
    	
    	// If the key is in neither state, nothing is changed and no exception is thrown.
    	if (thisKey != null) {
    		KLMKey keyChanges = new KLMKey();
    		// The change object is a fresh KLMKey holding only the version of the row found above
    		// and the empty-key-data flag.
    		keyChanges.setVersion(thisKey.getVersion());
    		keyChanges.setEmptyKeyData(true);
    		updateKeyMeta(uuid, keyChanges);
    	}        
    }
    
    public void removeCertificateMaterial(String uuid) throws TklmDataStoreException {

    	KLMCertificate certTemplate = new KLMCertificate();
    	certTemplate.setUUID(uuid);
    	// Unlike keys, certificates are cleared only from the DESTROYED state. Any other state
    	// leaves the certificate untouched.
    	certTemplate.setState(KeyState.DESTROYED);
    	Collection<KLMCertificate> thisCerts = searchCertificatesMeta(certTemplate);
    	KLMCertificate thisCert = thisCerts.isEmpty() ? null : thisCerts.iterator().next();
    	
    	if (thisCert != null) {
    		KLMCertificate certChanges = new KLMCertificate();
    		certChanges.setVersion(thisCert.getVersion());
    		certChanges.setEmptyKeyData(true);
    		updateCertificateMeta(uuid, certChanges);
    	}
    }

    public Collection<KLMDevice> listDevices(String machineID,
			String machineText,
			int offset,int count) throws TklmDataStoreException{
		
		MachineDeviceSearch mdevs=MachineDeviceSearch.getInstance();
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();

		String machUUID=null;
		// machineID takes precedence, and machineText is consulted only when machineID is null.
		if(machineID != null){
			KLMMachineIdentifier mid=new KLMMachineIdentifier();
			mid.setMachineID(machineID);
			Collection<KLMMachineIdentifier> midCol =mds.searchByTemplate(mid);
			// Only the first matching machine is used. If none matches, machUUID stays null and is
			// still passed to findAllDevices.
			if(midCol != null && !midCol.isEmpty()){
				Iterator miriter=midCol.iterator();
					KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
					machUUID=mirout.getUuid();
			}
		}else{
			if(machineText != null){
				KLMMachineIdentifier mid=new KLMMachineIdentifier();
				mid.setMachineText(machineText);
				Collection<KLMMachineIdentifier> midCol =mds.searchByTemplate(mid);
				if(midCol != null && !midCol.isEmpty()){
					Iterator miriter=midCol.iterator();
					KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
					machUUID=mirout.getUuid();
				}
				
			}else{
				// both machine Id and machine text are null
				return null;
			}
		}
		
		return mdevs.findAllDevices(machUUID, offset, count);
	}
    
    
    public KLMKey getKeyMaterialBySKI(KLMKey keyWithSki) throws TklmDataStoreException{
        KeyMetaDataEntity keyEntity = KeyMetaDataEntity.getInstance();

        try {
            return keyEntity.getKeyMaterialBySKI(keyWithSki);
        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }
    }
    
    public String getAliasBySKI(KLMKey keyWithSki) throws TklmDataStoreException{
        KeyMetaDataEntity keyEntity = KeyMetaDataEntity.getInstance();

        try {
            return keyEntity.getAliasBySKI(keyWithSki);
        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }
    }
    
    public KLMCertificate geCertificateMaterialBySKI(KLMCertificate certWithSki) throws TklmDataStoreException{
        CertificateMetaDataEntity certEntity = CertificateMetaDataEntity.getInstance();

        try {
            return certEntity.getCertificateMaterialBySKI(certWithSki);
        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }
    }

    public Collection<KLMMachineIdentifier> listMachines(String familyType, int offset, int count) 
			throws TklmDataStoreException {
	
		MachineMetaDataSearch mds=MachineMetaDataSearch.getInstance();
	
		// A null or empty family type returns every machine, and offset and count are not applied
		// on this path.
		if ((familyType==null) || ("".equals(familyType))) {
			return mds.searchAll();
		} else {
			// first look up the family type for the real deviceTypeID
			KLMDeviceType type = DeviceTypeEntity.getInstance().lookup(familyType);
			if(type != null) {
				KLMMachineIdentifier machID = new KLMMachineIdentifier();
				machID.setFamilyType(type.getInstanceId());
		
				return mds.searchByTemplate(machID, offset, count);
			} else {
				// An unknown family type yields null, not an empty collection, so callers must
				// check for null.
				return null;
			}
		}
    }
	
	public Collection<KLMMachineIdentifier> listMachines(String familyType, int offset, int count, String sortCol,
           Map<String, String> filters,
           boolean needCount,
           CountHolder cntHolder) throws TklmDataStoreException {
		MachineMetaDataSearch mds=MachineMetaDataSearch.getInstance();
	
		// A null or empty family type returns every machine. Offset, count, sort column, filters
		// and the count holder are all ignored on this path.
		if ((familyType==null) || ("".equals(familyType))) {
			return mds.searchAll();
		} else {
			// first look up the family type for the real deviceTypeID
			KLMDeviceType type = DeviceTypeEntity.getInstance().lookup(familyType);
			if(type != null) {
				KLMMachineIdentifier machID = new KLMMachineIdentifier();
				machID.setFamilyType(type.getInstanceId());
		
				return mds.searchByTemplate(machID, offset, count, sortCol, filters, needCount, cntHolder);
			} else {
				// An unknown family type yields null, and cntHolder is left unset.
				return null;
			}
		}
    }
    
    
    public Collection<KLMCertificate> searchCertificatesMeta(KLMCertificate certificateTemplate, int offset, int count) throws TklmDataStoreException {
		
		Collection<KLMCertificate> result =null;
		try{
			result= searchCertificatesMeta(certificateTemplate,(String[])null, offset, count);
		}catch(TklmDataStoreException tdse){
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;	
	}
	
	public Collection<KLMCertificate> searchCertificatesMeta(KLMCertificate certificateTemplate,
															 String deviceTypeNames[], int offset, int count) throws TklmDataStoreException {
		
		Collection<KLMCertificate> result =null;
		try{
			CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
			result= certMetaDataEntity.searchCertificateByTemplate(certificateTemplate, deviceTypeNames, offset, count);
		}catch(TklmDataStoreException tdse){
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;	
	}
	
	/*
	 * needCount is true if we want to retrieve the count of rows with the filter criteria
	 * sortCol is the column name to be sorted on
	 * filters is a map containing attribute to filter on and the filter pattern
	 */
	public Collection<KLMCertificate> searchCertificatesMeta(KLMCertificate certificateTemplate,
			 String deviceTypeNames[], int offset, int count, String sortCol,
             Map<String, String> filters,
             boolean needCount,
             CountHolder cntHolder) throws TklmDataStoreException {
	
		Collection<KLMCertificate> result =null;
		try{
			CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
			result= certMetaDataEntity.searchCertificateByTemplate(certificateTemplate, deviceTypeNames, offset, count, sortCol, filters, needCount, cntHolder);
		}catch(TklmDataStoreException tdse){
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;	
	}
	
	public KLMClient getClient(String host, int port) throws TklmDataStoreException {
	   return ClientEntity.getInstance().lookup(host, port);
	}

    public void updateClientName(String UUID, String clientName) throws TklmDataStoreException {
        ClientEntity.getInstance().updateClientName(UUID, clientName);
    }
	
	public Collection<KLMClient> getClientList()throws TklmDataStoreException {
		return ClientEntity.getInstance().getAll();
	}
	public Collection<KLMClient> getClientList(KLMClient clientTemplate, int offset, int count, Map<String, String> filters, boolean needCount, CountHolder cntHolder)throws TklmDataStoreException {
		return ClientEntity.getInstance().getAll(clientTemplate, offset, count, filters, needCount, cntHolder);
	}

	public Collection<KLMClient> searchClient(KLMClient client)throws TklmDataStoreException {
			return ClientEntity.getInstance().searchClient(client);
		}
	public KLMClient addClient(KLMClient client) throws TklmDataStoreException {
		try{
			return ClientEntity.getInstance().create(client);
		}catch(TklmDataStoreException e){
			mySessionCtx.setRollbackOnly();
			throw e;
		}
	}
	
	public void deleteClient(String uuid) throws TklmDataStoreException {
		try{
			ClientEntity.getInstance().delete(uuid);
		}catch(TklmDataStoreException e){
			mySessionCtx.setRollbackOnly();
			throw e;
		}
	}
	
	public KLMClientKeyCertRelation addClientKeyCertRelation(KLMClientKeyCertRelation clientKeyCertRelation) throws TklmDataStoreException{
		try{
			// Existing relations for the key or certificate are scanned first. A repeated call
			// then returns the stored relation instead of inserting a duplicate. Client UUIDs are
			// compared ignoring case.
			Collection<KLMClientKeyCertRelation> allClientsCertRelations = ClientKeyCertRelationSearch.getInstance().searchByKeyCert(clientKeyCertRelation.getKeyCertUUID());

			for (KLMClientKeyCertRelation clientRel: allClientsCertRelations){
				if (clientRel.getClientUUID().equalsIgnoreCase(clientKeyCertRelation.getClientUUID()))
					return clientRel; // Entry already exists. Return it.
			}

			return ClientKeyCertRelation.getInstance().create(clientKeyCertRelation);
		}catch(TklmDataStoreException e){
			mySessionCtx.setRollbackOnly();
			throw e;
		}
	}
	
	public int getClientCount(String keyCertUUID) throws TklmDataStoreException{
		return ClientKeyCertRelation.getInstance().getClientCount(keyCertUUID);
	}

	public Collection<KLMClientKeyCertRelation> searchClientKeyCertRelationByClient(String clientUUID)throws TklmDataStoreException{
		return  ClientKeyCertRelation.getInstance().searchByClient(clientUUID);
	}
	
	public Collection<KLMClientKeyCertRelation> searchClientKeyCertRelationByKeyCert(String keyCertUUID)throws TklmDataStoreException{
		return  ClientKeyCertRelation.getInstance().searchByKeyCert(keyCertUUID);
	}

	public Collection<KLMClientKeyCertRelation> searchClientKeyCertRelation(KLMClientKeyCertRelation clientKeyCertRelation) throws TklmDataStoreException{
		return ClientKeyCertRelation.getInstance().searchClientKeyCertRelation(clientKeyCertRelation);
	}
	
	
	public boolean memberExists(String memberId, String groupId)throws TklmDataStoreException {
		return GroupEntity.getInstance().memberExists(memberId, groupId, 1);
	}
	
	public List<KLMKey> getKeyMaterial(String usageSet, Integer offsetInt, Integer countInt) throws TklmDataStoreException,
	TklmStoreSqlException {
	
	    final String METHOD_NAME = "getKeyMaterial";
	    PreparedStatement st = null;
	    ResultSet rs = null;
	    PreparedStatement st1 = null;
	    ResultSet rs1 = null;
	    
	  String uuid = null;
	  // The device type name in usageSet is resolved to its UUID first, and that UUID filters the
	  // key query below.
	  String sql1 = "SELECT UUID FROM KMT_DEVICE_TYPE WHERE NAME = ?";
	    
	    List<KLMKey> klmKeyList = new ArrayList<KLMKey>();
	    
	    try {
	        
	    try {
	            
	        st = prepareStatement(sql1);
	        st.setString(1, usageSet);
	        
	        debug.trace("klmstoreapi",
	                CLASS_NAME,
	                METHOD_NAME,
	                "selectCmd=" + sql1);
	        
	        rs = st.executeQuery();
	    } catch (SQLException sqlException) {
	        Utils.defaultSqlExceptionHandler(CLASS_NAME, METHOD_NAME, sqlException);
	        if (st != null) {
	            try {
	                st.close();
	            } catch (SQLException sql1Exception) {
	                Utils.defaultSqlExceptionHandler(CLASS_NAME,
	                        METHOD_NAME,
	                        sql1Exception);
	            }
	        }
	    }
	    
	    // If several device types share the name, the last row wins. If none does, uuid stays null
	    // and is bound as the parameter; under SQL equality that matches no key rows.
	    while(rs.next()){
	    uuid = rs.getString("UUID");
	    
	    
	    }
	    
	    try {
	        
	        String sql2 = "SELECT t1.UUID, t1.ALGORITHM, t1.LENGTH, t1.KEY_DATA FROM KMT_KEY t1, KMT_KEYSTR_RN t2  WHERE t1.UUID = t2.UUID AND t2.DEVICE_TYPE_ID = ?";
            // page through the rows: offsetInt is the 1-based page number, countInt the page size
            int startRowNum = (offsetInt-1)*countInt;
            int endRowNum = offsetInt*countInt;
            // The row bounds are concatenated into the SQL text. The device type UUID is the only
            // bind parameter, so index 1 below refers to the placeholder inside sql2.
            String pagingSQL = "SELECT * FROM (SELECT ROW_NUMBER() OVER() AS ROW_NUM, INNER_TABLE.* FROM("+sql2+"  FETCH FIRST "+ endRowNum+" ROWS ONLY) AS INNER_TABLE) AS OUTER_TABLE WHERE OUTER_TABLE.ROW_NUM > "+startRowNum;
            st1 = prepareStatement(pagingSQL);
            st1.setString(1, uuid);
            
            debug.trace("klmstoreapi",
                    CLASS_NAME,
                    METHOD_NAME,
                    "selectCmd=" + sql2);
            
            rs1 = st1.executeQuery();
        } catch (SQLException sqlException) {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, METHOD_NAME, sqlException);
            if (st1 != null) {
                try {
                    st1.close();
                } catch (SQLException sql1Exception) {
                    Utils.defaultSqlExceptionHandler(CLASS_NAME,
                            METHOD_NAME,
                            sql1Exception);
                }
            }
        }
        
        while(rs1.next()){
    KLMKey key = null;
            key =processKeyRow(rs1);
            klmKeyList.add(key);
        }
    } catch (SQLException sqlException) {
        Utils.defaultSqlExceptionHandler(CLASS_NAME, METHOD_NAME, sqlException);

    } finally {
    // Each statement is closed through its result set. A statement whose query never produced a
    // result set is closed only in the catch blocks above.
    try {
        if (rs != null) {
            rs.getStatement().close();
            rs.close();
            rs = null;
        }
        if (rs1 != null) {
                rs1.getStatement().close();
                rs1.close();
                rs1 = null;
            }
    } catch (SQLException sqlException) {
        Utils.defaultSqlExceptionHandler(CLASS_NAME, METHOD_NAME, sqlException);

    }
    }
    
    return klmKeyList;
	}
	
	private PreparedStatement prepareStatement(String sql) throws SQLException, TklmDataStoreException,
	TklmStoreSqlException {
	    // The temporary Statement serves only to reach a connection. Closing it in finally does
	    // not close that connection, so the returned PreparedStatement stays usable and the caller
	    // must close it.
	    Statement base = Utils.createStatement();
	    try {
	        return base.getConnection().prepareStatement(sql);
	    } finally {
	        base.close();
	    }
	}
	
	}
