/*
 * Gives one shared access point to the KMT_OBJECT table. Creation is handed to KMTObjectFactory
 * and listing to KMTObjectSearch, while delete and update call the Delete and Update helpers
 * directly, keyed by the UUID column. A null uuid makes delete and update return without effect,
 * while a delete that removes no rows raises ObjectDoesNotExistException.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KMTObject;
import com.ibm.tklm.server.db.dao.jdbc.Delete;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Update;

import java.util.Collection;

public class KMTObjectEntity extends TklmEntity {
    
    private static final String className = KMTObjectEntity.class.getName();
    private final KMSDebug debug = KMSDebug.getDebug();
    public static final String TABLE_NAME = "KMT_OBJECT";
    public static final String UUID = "UUID";
    public static final String PARENT_UUID = "PUUID";
    public static final String NAME = "NAME";
    public static final String TYPE = "TYPE";
    public static final String TYPE_TABLE = "TYPE_TABLE";
    public static final String ADD_COL_1 = "ADD_COL_1";
    public static final String ADD_COL_2 = "ADD_COL_2";
    public static final String ADD_COL_3 = "ADD_COL_3";
    public static final String ADD_COL_4 = "ADD_COL_4";
    public static final String ADD_COL_5 = "ADD_COL_5";
    /**
     * Filled in by getInstance on its first call and returned unchanged on every later call.
     */
    public static KMTObjectEntity theInstance = null;
    public static final String KEY_TABLE_TYPE = "KMT_KEY";
    public static final String CERTIFICATE_TABLE_TYPE = "KMT_CERT";
    public static final String LASTUPDATETIMESTAMP = "LAST_UPDATE_TIMESTAMP"; 
    
    private KMTObjectEntity() {
        
    }
    
    public static KMTObjectEntity getInstance() {
        if (theInstance == null) {
            theInstance = new KMTObjectEntity();
        }
        return theInstance;
    }
    
    /**
     * @param kmtObject {@link KMTObject}
     * @return {@link KMTObject}
     * @throws TklmDataStoreException
     */
    public KMTObject create(KMTObject kmtObject) throws TklmDataStoreException {
        String methodName = "create(KMTObject)";
        // A null argument is logged as the string "null" so that building the entry trace does not
        // itself dereference it.
        debug.entry("kmipobjectbrowser", className, methodName, new Object[] { kmtObject != null ? kmtObject : "null"} );
        // The factory sets the uuid on the same object it receives and returns that object, so
        // kmtObjectFinal and kmtObject are one object and the exit trace shows the stored uuid.
        KMTObject kmtObjectFinal = KMTObjectFactory.getInstance().create(kmtObject);
        debug.exit("kmipobjectbrowser", className, methodName, new Object[] { kmtObject } );         
        return kmtObjectFinal;
    }
    
    /**
     * @return {@link KMTObject} collections
     * @throws TklmDataStoreException
     */
    public Collection<KMTObject> getAllObjects() throws TklmDataStoreException {
        String methodName = "getAllObjects()";
        debug.entry("klmapi", className, methodName);
        KMTObjectSearch search = KMTObjectSearch.getInstance();
        Collection<KMTObject> kmtObj = search.getAllObjects();
        debug.exit("klmapi", className, methodName, kmtObj);         
        return kmtObj;
    }
    
    /**
     * @param uuid {@link KMTObject uuid}
     * @throws TklmDataStoreException
     */
    public void delete(String uuid) throws TklmDataStoreException {
        String methodName = "delete(uuid)";
        debug.entry("klmstoreapi", className, methodName, new Object[] { uuid });
        if (uuid == null) {
            debug.exit("klmstoreapi", className, methodName, "Null Parameters");
            return;
        }
        Delete delete = new Delete();
        // Delete returns the number of rows it removed, and that count decides below whether the
        // object existed.
        int count = delete.delete(TABLE_NAME, "", UUID, uuid);
        // No matching row, e.g. an unknown or already deleted uuid, raises
        // ObjectDoesNotExistException carrying that uuid and the OBJECT type instead of returning
        // quietly.
        if (count == 0){
            ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
            odnee.setObjectUUID(uuid);
            odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.OBJECT);
            throw odnee;
        }
        debug.exit("klmstoreapi", className, methodName);
    }
    
    /**
     * Update Key Object reference in the KMT_Object entity table.
     * @param uuid {@link KMTObject uuid}
     * @param objChanges {@link KMTObject} reference
     */
    public void update(String uuid, KMTObject objChanges) {
        String methodName = "update (uuid, objChanges)";
        debug.entry("klmstoreapi", className, methodName, new Object[] { uuid });
        if (uuid == null) {
            debug.exit("klmstoreapi", className, methodName, "Null Parameters");
            return;
        }
        Update update = new Update();
        NamedParameters updateParams = new NamedParameters();
        NamedParameters filterParams = new NamedParameters();
        // Only ADD_COL_1 is taken from objChanges; every other field of it is ignored, and unlike
        // creation this update sets no LAST_UPDATE_TIMESTAMP.
        updateParams.addParam(ADD_COL_1, objChanges.getColumn1());
        // The filter limits the update to the single row whose UUID column equals the given uuid.
        filterParams.addParam(UUID, uuid);
        // A TklmDataStoreException is printed and rethrown unchecked, so the caller sees that
        // the update failed.
        try {
            update.execute(TABLE_NAME, "", updateParams, filterParams);
        } catch (TklmDataStoreException e) {
           e.printStackTrace();
           throw new RuntimeException(e);
        }
    }

}
