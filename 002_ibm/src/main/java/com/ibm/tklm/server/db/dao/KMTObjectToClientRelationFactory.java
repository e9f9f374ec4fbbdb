/*
 * Writes one row to the object-to-client relation table. create builds named parameters from the
 * relation's client UUID and object UUID plus a timestamp taken at call time. It then runs an
 * Insert against the entity's table name and returns the object it was given. The parameter keys
 * and table name come from KMTObjectToClientRelationEntity constants, which keeps both classes in
 * step with the schema. create is package-private, so outside code reaches it through the entity
 * class.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.vobjects.KMTObjectToClientRelation;

import java.sql.Timestamp;
import java.util.Date;

public class KMTObjectToClientRelationFactory {
    private static KMTObjectToClientRelationFactory factory = null;
    private static final String className = KMTObjectToClientRelationFactory.class.getName();
    private final KMSDebug debug = KMSDebug.getDebug();
    
    public static KMTObjectToClientRelationFactory getInstance() {
        if (factory == null) {
            factory = new KMTObjectToClientRelationFactory();
        }
        return factory;
    }
    
    public KMTObjectToClientRelationFactory() {        
    }
    
    KMTObjectToClientRelation create(KMTObjectToClientRelation objectToClient) throws TklmDataStoreException {
    	final String methodName = "create(KMTObjectToClientRelation)";
    	// Calling toString on the argument means a null relation fails here, before any insert is
    	// tried.
    	debug.entry("klmstoreapi", className, methodName, new Object[]{objectToClient.toString()});
        Insert insert = new Insert();
        NamedParameters params = getNamedParametersMap(objectToClient);
        insert.execute(KMTObjectToClientRelationEntity.TABLE_NAME, "", params);    
        debug.exit("klmstoreapi", className, methodName, objectToClient.toString());        
        // Returns the caller's object unchanged. The timestamp written to the row is not stored
        // back on it.
        return objectToClient;
    }
        
   /**
    * Builds three parameters keyed by the entity's column names, so the column list of the insert
    * follows these keys.
    */
   private NamedParameters getNamedParametersMap(KMTObjectToClientRelation objectToClient) {
      String methodName = "getNamedParametersMap(KMTObjectToClientRelation)";
      debug.entry("klmstoreapi", className, methodName);
      NamedParameters np = new NamedParameters();      
      np.addParam(KMTObjectToClientRelationEntity.CLIENT_UUID, objectToClient.getClientUUID());
      np.addParam(KMTObjectToClientRelationEntity.OBJECT_UUID, objectToClient.getKmtObjectUUID());
      // The current time is taken each time this runs and converted with TKLMUtil.formatDateToUTC
      // before it is stored as the last-update value.
      Timestamp ts = TKLMUtil.formatDateToUTC(new Date());
	  np.addParam(KMTObjectToClientRelationEntity.LASTUPDATETIMESTAMP , ts);
      debug.exit("klmstoreapi", className, methodName);          
      return np;
   }    
}
