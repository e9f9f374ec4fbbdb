package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Digest;
import com.ibm.tklm.server.db.dao.TklmEntity;
import com.ibm.tklm.server.db.dao.jdbc.Delete;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Update;

import java.util.Date;
import java.util.Iterator;

/**
 * KMIP Digest entries have additional attributes for which multiple values can
 * be present. DigestEntity class contains the responsibility of handling CRUD
 * operations for the KMIP Attribute Value Indexing feature. This class uses
 * DigestFactory and DigestSearch class for performing database operations.
 *
 */
public class DigestEntity extends TklmEntity{

    /**
     * Column names shared with DigestFactory. INDEX_ID separates the several digest rows that one
     * managed object can hold.
     */
    public static final String TABLE_NAME = "KMT_KMIP_ATTR_DIGEST";
    public static final String COLUMN_MANAGED_OBJECT_UUID = "MANAGED_OBJECT_UUID";
    public static final String COLUMN_HASHING_ALGORITHM = "HASHING_ALGORITHM";  // int
    public static final String COLUMN_DIGEST_VALUE = "DIGEST_VALUE";
    public static final String COLUMN_INDEX = "INDEX_ID";  // int
    public static final String COLUMN_KEY_FORMAT = "KEY_FORMAT"; //int
    public static final String COLUMN_LASTUPDATETIMESTAMP = "LAST_UPDATE_TIMESTAMP";

    private final static String CLASS_NAME = DigestEntity.class.getName();
    private final KMSDebug debug = KMSDebug.getDebug();
	
    private static DigestEntity theInstance = null;
    private DigestEntity() {}

    /**
     * Returns an instance of DigestEntity singleton object
     * @return instance of the Digest entity object
     */
    public static DigestEntity getInstance() {
        // Created on the first call. Every later call returns that same instance.
        if (theInstance == null) {
            theInstance = new DigestEntity();
        }
        return (theInstance);
    }

    /**
     * Creates a Digest entity in the database. The entries in the database are 
     * created on basis of the number of attribute values specified in the 
     * Digest oject. 
     *  
     * @param objectUuid Managed object uuid for which the entry in the database 
     * 			is created
     * @param digest Digest object containing the digest attribute values
     * @return Returns the newly created row from the database for the given 
     * 			managed object UUID
     * @throws TklmDataStoreException
     */
    public Digest create(String objectUuid, Digest digest)
            throws TklmDataStoreException {
        final String methodName = "create(String, Digest)";
        this.debug.entry("klmstoreapi", CLASS_NAME, methodName,
                new Object[] {objectUuid, digest});
        
        // The factory chooses the index slots. The returned Digest carries the indexes actually
        // written, which can differ from those in the argument.
        Digest newDigest = DigestFactory.getInstance().create(objectUuid, digest);

        this.debug.exit("klmstoreapi", CLASS_NAME, methodName, newDigest);
        return newDigest;
    }

    /**
     * Looks up the values for the Digest attribute for the managed object UUID 
     * @param objectUuid Managed object uuid for which the entries for the attribute 
     * 				have to be looked up
     * @return Digest object containing the attribute values present in the database
     * @throws TklmDataStoreException
     */
    public Digest lookup(String objectUuid)
            throws TklmDataStoreException {
        final String methodName = "lookup(String)";
        this.debug.entry("klmstoreapi", CLASS_NAME, methodName,
                new Object[] {objectUuid});
        
        Digest digest = DigestSearch.getInstance().lookup(objectUuid);

        this.debug.exit("klmstoreapi", CLASS_NAME, methodName, digest);
        return digest;
    }

    /**
     * Deletes the attribute values present in the Digest object for the 
     * particular managed object 
     * @param objectUuid Managed object uuid for which the attribute value 
     * 				is to be deleted
     * @param digest Digest object containing the digest attribute values
     * @throws TklmDataStoreException
     */
    public void delete(String objectUuid, Digest digest) 
            throws TklmDataStoreException {
        final String methodName = "delete(String, Digest)";
        this.debug.entry("klmstoreapi", CLASS_NAME, methodName,
                new Object[] {objectUuid, digest});
        
        Delete delete =
                new Delete();
        // Only the row whose index matches the first entry of digest is removed. Other entries in
        // digest are ignored, and a null index counts as 0.
        delete.deleteByANDFilter
        (TABLE_NAME, null, getNamedParametersMap(objectUuid, digest));
    
        this.debug.exit("klmstoreapi", CLASS_NAME, methodName);
    }

    /**
     * Updates the database object with the new values for the attributes 
     * present in the database       
     * @param objectUuid Managed object for which the attribute value 
     * 				is to be updated
     * @param digest Digest object containing the Digest attribute values
     * @return Returns the updated row from the database for the given managed 
     * 			object UUID
     * @throws TklmDataStoreException
     */
    public Digest update(String objectUuid, Digest digest)
            throws TklmDataStoreException {
        final String methodName = "update(String, Digest)";
        this.debug.entry("klmstoreapi", CLASS_NAME, methodName,
                new Object[] {objectUuid, digest});

        Digest ans = null;

        NamedParameters updateThis =
                new NamedParameters();

        // Only the 0-th entry is used
        IndexedAttributeValue indexedAV = digest.getEntryAt(0);
        // The cast requires the entry to hold a Digest.DigestValue. Any other value type raises
        // ClassCastException.
        Digest.DigestValue dv = (Digest.DigestValue)indexedAV.getAVI();
        // Stored as hex text, the same form DigestFactory writes on insert.
        updateThis.addParam(COLUMN_DIGEST_VALUE, Digest.toHexString(dv.getDigest()));
        // hashing algorithm
        int hashingAlgorithm = dv.getValue();
        updateThis.addParam(COLUMN_HASHING_ALGORITHM, hashingAlgorithm);
        int keyFormat = dv.getFormat();
        updateThis.addParam(COLUMN_KEY_FORMAT, keyFormat);
        // The timestamp is refreshed on every update, just as it is set on insert.
        updateThis.addParam(COLUMN_LASTUPDATETIMESTAMP, TKLMUtil.formatDateToUTC(new Date()));
        
        // The filter is the UUID plus the index of the first entry. If no row has that index,
        // nothing is changed.
        new Update().execute(TABLE_NAME, null, updateThis, getNamedParametersMap(objectUuid, digest));
            
        // Read back so the caller gets every digest row of the object, not only the one just
        // changed.
        ans = DigestSearch.getInstance().lookup(objectUuid);

        this.debug.exit("klmstoreapi", CLASS_NAME, methodName, ans);
        return ans;
    }

    /**
     * Deletes the attributes present in the database for the given managed object
     * @param uuid Object uuid of the managed object to be deleted
     * @throws TklmDataStoreException
     */
    public void deleteByUuid(String uuid)
            throws TklmDataStoreException {
        final String methodName = "deleteByUuid(String)";
        this.debug.entry("klmstoreapi", CLASS_NAME, methodName,
                new Object[] {uuid});

        NamedParameters params =
                new NamedParameters();
        // The filter is the UUID alone, so rows at every index for this object are removed.
        params.addParam(DigestEntity.COLUMN_MANAGED_OBJECT_UUID, uuid);
        
        // Delete
        Delete delete =
                new Delete();
        delete.deleteByANDFilter
        (TABLE_NAME, null, params);

        this.debug.exit("klmstoreapi", CLASS_NAME, methodName, uuid);
    }

    /**
     * Builds the WHERE filter as UUID plus the index of the first entry only. For example, a first
     * entry with index 3 matches row (uuid, 3), and a null index matches (uuid, 0).
     */
    private NamedParameters getNamedParametersMap(String objectUuid, Digest digest) {
        final String methodName = "getNamedParametersMap(String, Digest)";
        this.debug.entry("klmstoreapi", CLASS_NAME, methodName);

        NamedParameters np = new NamedParameters();
        // Define query
        np.addParam(COLUMN_MANAGED_OBJECT_UUID, objectUuid);
        // @param digest - uses the index of the first value only
        Iterator<IndexedAttributeValue> iter = digest.getIterator();
        int index = 0;
        // Only the first value's index is read. Any later values do not affect the filter.
        Integer indexI = iter.next().getIndex();
        if(indexI != null) {
        	index = indexI;
        }
        np.addParam(COLUMN_INDEX, index);
        
        this.debug.exit("klmstoreapi", CLASS_NAME, methodName);
        return np;
    }

}
