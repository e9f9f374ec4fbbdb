/*
 * Turns a KMTObject into named column parameters and inserts them as one KMT_OBJECT row through
 * the Insert helper. getNamedParametersMap always adds UUID, TYPE and LAST_UPDATE_TIMESTAMP. It
 * adds the parent uuid, name, type table and the five additional columns only when they are
 * non-null. After the insert, create copies the UUID value held in the parameter map back onto the
 * object and returns that same object.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTObject;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;

import java.sql.Timestamp;
import java.util.Date;

public class KMTObjectFactory {

    /**
     * Created on the first getInstance call and shared by every later caller.
     */
    private static KMTObjectFactory factory = null;
    private static final String className = KMTObjectFactory.class.getName();
    private final KMSDebug debug = KMSDebug.getDebug();
    
    public static KMTObjectFactory getInstance() {
        if (factory == null) {
            factory = new KMTObjectFactory();
        }
        return factory;
    }
    
    /**
     * Package-private, so code outside this package reaches it through KMTObjectEntity.create.
     */
    KMTObject create(KMTObject kmtObject) throws TklmDataStoreException {
        String methodName = "create(KMTObject)";
        debug.entry("klmstoreapi",
                    className,
                    methodName, new Object[] {kmtObject.toString()});
        Insert insert = new Insert();
        NamedParameters params = this.getNamedParametersMap(kmtObject);
        insert.execute(KMTObjectEntity.TABLE_NAME, "", params);
        // The uuid is read from the parameter map after execute rather than from the object, so
        // whatever value the map holds for UUID once the insert has run becomes the object's uuid.
        kmtObject.setUuid((String)params.getParamValue(KMTObjectEntity.UUID));
        debug.exit("klmstoreapi", className, methodName, kmtObject.toString());
        return kmtObject;
    }
    
    private NamedParameters getNamedParametersMap(KMTObject kmtObject) {
        String methodName = "getNamedParametersMap(KMTObject)";
        debug.entry("klmstoreapi", className, methodName);
        NamedParameters np = new NamedParameters();
        // UUID and TYPE are added even when null; every other object field is added only if
        // non-null, so a null optional field is simply absent from the map.
        np.addParam(KMTObjectEntity.UUID, kmtObject.getUuid());
        if ((kmtObject.getPuuid() !=null)) {
            np.addParam(KMTObjectEntity.PARENT_UUID, kmtObject.getPuuid());
        }
        if ((kmtObject.getName() !=null)) {
            np.addParam(KMTObjectEntity.NAME, kmtObject.getName());
        }
        np.addParam(KMTObjectEntity.TYPE, kmtObject.getType());
        if (kmtObject.getTypeTable() != null) {
            np.addParam(KMTObjectEntity.TYPE_TABLE, kmtObject.getTypeTable());
        }
        if (kmtObject.getColumn1() != null) {
            np.addParam(KMTObjectEntity.ADD_COL_1, kmtObject.getColumn1());
        }
        if (kmtObject.getColumn2() != null) {
            np.addParam(KMTObjectEntity.ADD_COL_2, kmtObject.getColumn2());
        }
        if (kmtObject.getColumn3() != null) {
            np.addParam(KMTObjectEntity.ADD_COL_3, kmtObject.getColumn3());
        }
        if (kmtObject.getColumn4() != null) {
            np.addParam(KMTObjectEntity.ADD_COL_4, kmtObject.getColumn4());
        }
        if (kmtObject.getColumn5() != null) {
            np.addParam(KMTObjectEntity.ADD_COL_5, kmtObject.getColumn5());
        }
        
        // The timestamp comes from the current time, not from the object, so each insert records
        // when it ran.
        Timestamp ts = TKLMUtil.formatDateToUTC(new Date());
        np.addParam(KMTObjectEntity.LASTUPDATETIMESTAMP, ts);
        debug.exit("klmstoreapi", className, methodName);
        return np;
    }

    
}
