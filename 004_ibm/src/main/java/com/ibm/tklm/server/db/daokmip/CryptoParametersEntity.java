package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;
import com.ibm.tklm.server.db.dao.TklmEntity;
import com.ibm.tklm.server.db.dao.jdbc.Delete;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Update;

import java.util.Date;
import java.util.Iterator;

/**
 * Table access for the cryptographic parameters of a managed object. Each entry is one row of
 * KMT_KMIP_ATTR_CRYPTOPARAMS, keyed by MANAGED_OBJECT_UUID and INDEX_ID.
 */
public class CryptoParametersEntity extends TklmEntity {

    public final static String TABLE_NAME = "KMT_KMIP_ATTR_CRYPTOPARAMS";

    public final static String COLUMN_MANAGED_OBJECT_UUID = "MANAGED_OBJECT_UUID";

    public final static String COLUMN_MODE = "BLOCK_CIPHER_MODE";

    public final static String COLUMN_HASH = "HASHING_ALGORITHM";

    public final static String COLUMN_PADDING = "PADDING_METHOD";

    public final static String COLUMN_ROLE = "ROLE_TYPE";

    public final static String COLUMN_IVFLAG = "RANDOM_IV";

    public final static String COLUMN_INDEX = "INDEX_ID";

    public final static String COLUMN_CRYPTO = "CRYPTOGRAPHIC_ALGORITHM";

    public final static String COLUMN_SALT_LENGTH = "SALT_LENGTH";

    public final static String COLUMN_P_SOURCE = "P_SOURCE";

    public final static String COLUMN_MASK_GENERATOR = "MASK_GENERATOR";

    public final static String COLUMN_MASK_GENERATOR_HASHING_ALGO = "MASK_GENERATOR_HASHING_ALGO";

    public final static String COLUMN_LASTUPDATETIMESTAMP = "LAST_UPDATE_TIMESTAMP";

    /** The class name to use during logging. */
    static private final String CLASS_NAME = CryptoParametersEntity.class.getName();

    /** debug handle */
    private final KMSDebug debug = KMSDebug.getDebug();

    /**
     * A single instance of this entity.
     */
    private static CryptoParametersEntity theInstance = null;

    /**
     * Default constructor for this DAO. It is declared private to ensure external agents cannot instantiate this
     * object. See the getInstance method for an external interface.
     */
    private CryptoParametersEntity() {
        // prevent a single object instance from being instantiated here
    }

    /**
     * This method returns an instance of the crypto parameters collection of query methods. Only one instance of this
     * object will be returned.
     *
     * @return An instance of the CryptoParametersEntity object.
     */
    public static CryptoParametersEntity getInstance() {
        // The instance is created on the first call and reused afterwards.
        if (theInstance == null) {
            theInstance = new CryptoParametersEntity();
        }
        return theInstance;
    }

    /**
     * Create a Parameters object entry in the datastore.
     *
     * @param objectUuid The uuid of the managed object to which these parameters relate.
     * @param parameters The Parameters object to store in the datastore.
     *
     * @return The Parameters object created in the datastore, with the indexes that were assigned.
     *
     * @throws TklmDataStoreException Thrown on data store failure.
     */
    public Parameters create(String objectUuid, Parameters parameters) throws TklmDataStoreException {
        String methodName = "create(String, Parameters)";

        debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { objectUuid, parameters });

        // Index assignment and duplicate-key retries happen in the factory, so the returned
        // indexes can differ from those passed in.
        Parameters newParameters = CryptoParametersFactory.getInstance().create(objectUuid, parameters);

        debug.exit("klmstoreapi", CLASS_NAME, methodName, newParameters);
        return newParameters;
    }

    /**
     * Lookup a Parameters object entry in the datastore.
     *
     * @param objectUuid The uuid of the managed object to which these parameters relate.
     *
     * @return The Parameters object found in the datastore.
     *
     * @throws TklmDataStoreException Thrown on data store failure.
     */
    public Parameters lookup(String objectUuid) throws TklmDataStoreException {
        String methodName = "lookup(String)";

        debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { objectUuid });

        Parameters parameters = CryptoParametersSearch.getInstance().lookup(objectUuid);

        debug.exit("klmstoreapi", CLASS_NAME, methodName, parameters);
        return parameters;
    }

    /*
     * Remove a Parameters object entry from the datastore.
     *
     * @param objectUuid The uuid of the managed object to which these parameters relate.
     *
     * @param parameters The Parameters object to delete from the datastore; the index of its first entry is used.
     *
     * @throws TklmDataStoreException Thrown on data store failure.
     */
    public void delete(String objectUuid, Parameters parameters) throws TklmDataStoreException {
        String methodName = "delete(String, parameters)";

        debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { objectUuid, parameters });

        Delete delete = new Delete();
        // Removes only the row whose index matches the first entry of parameters; other rows of
        // the same object stay.
        delete.deleteByANDFilter(TABLE_NAME, null, getNamedParametersMap(objectUuid, parameters));

        debug.exit("klmstoreapi", CLASS_NAME, methodName);
        return;
    } // delete(String, parameters)

    /**
     * Update a Parameters object entry in the KMIP datastore.
     *
     * @param objectUuid The uuid of the managed object to which these parameters relate.
     * @param parameters The Parameters object holding the new values.
     *
     * @return The Parameters object read back from the datastore after the update.
     *
     * @throws TklmDataStoreException Thrown on data store failure.
     */
    public Parameters update(String objectUuid, Parameters parameters) throws TklmDataStoreException {
        String methodName = "update(String, Parameters)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { objectUuid, parameters });

        Parameters ans = null;

        NamedParameters updateThis = new NamedParameters();

        // the new values are taken from the first entry
        IndexedAttributeValue indexedAV = parameters.getEntryAt(0);

        // parameters must hold at least one entry; entries after the first are ignored.
        Parameters.Mode mode = ((Parameters.ParametersValue) indexedAV.getAVI()).getMode();
        Parameters.Hash hash = ((Parameters.ParametersValue) indexedAV.getAVI()).getHash();
        Parameters.Padding padding = ((Parameters.ParametersValue) indexedAV.getAVI()).getPadding();
        Parameters.Role role = ((Parameters.ParametersValue) indexedAV.getAVI()).getRole();
        Parameters.IVFlag ivFlag = ((Parameters.ParametersValue) indexedAV.getAVI()).getIvFlag();
        Parameters.Crypto crypto = ((Parameters.ParametersValue) indexedAV.getAVI()).getCrypto();
        Parameters.SaltLength saltLength = ((Parameters.ParametersValue) indexedAV.getAVI()).getSaltLength();
        Parameters.PSource pSource = ((Parameters.ParametersValue) indexedAV.getAVI()).getPSource();
        Parameters.MaskGeneratorAlgorithm maskGenerator = ((Parameters.ParametersValue) indexedAV.getAVI()).getMaskGeneratorAlgorithm();
        Parameters.MaskGeneratorHashingAlgorithm maskGeneHashAlgo = ((Parameters.ParametersValue) indexedAV.getAVI()).getMaskGenHashAlgo();

        // Absent fields are stored the same way create stores them: -1 for numeric values, 0 for
        // the IV flag and an empty byte array for the P source. This keeps rows written by either
        // path alike.
        updateThis.addParam(COLUMN_MODE, ((mode != null) ? mode.getValue() : -1));
        updateThis.addParam(COLUMN_HASH, ((hash != null) ? hash.getValue() : -1));
        updateThis.addParam(COLUMN_CRYPTO, ((crypto != null) ? crypto.getValue() : -1));
        updateThis.addParam(COLUMN_PADDING, ((padding != null) ? padding.getValue() : -1));
        updateThis.addParam(COLUMN_ROLE, ((role != null) ? role.getValue() : -1));
        // A missing IV flag and a false one both become 0, so the two cannot be told apart in the
        // table.
        updateThis.addParam(COLUMN_IVFLAG, (ivFlag != null && ivFlag.getValue()) ? 1 : 0);
        updateThis.addParam(COLUMN_SALT_LENGTH, (saltLength != null) ? saltLength.getValue() : -1);
        updateThis.addParam(COLUMN_P_SOURCE, (pSource != null) ? pSource.getValue() : new byte[0]);
        updateThis.addParam(COLUMN_MASK_GENERATOR, (maskGenerator != null) ? maskGenerator.getValue() : -1);
        updateThis.addParam(COLUMN_MASK_GENERATOR_HASHING_ALGO, (maskGeneHashAlgo != null) ? maskGeneHashAlgo.getValue() : -1);
        updateThis.addParam(COLUMN_LASTUPDATETIMESTAMP, TKLMUtil.formatDateToUTC(new Date()));

        Update update = new Update();
        // The filter is the uuid plus the first entry's index, so only that row changes. INDEX_ID
        // is not among the values set and keeps its old value.
        update.execute(TABLE_NAME, null, updateThis, getNamedParametersMap(objectUuid, parameters));

        // The result is read back from the store and holds every entry of the object, not only the
        // updated one.
        ans = CryptoParametersSearch.getInstance().lookup(objectUuid);

        debug.exit("klmstoreapi", CLASS_NAME, methodName, ans);
        return ans;
    }// update(String, Parameters)

    /**
     * Delete all Parameters entries of a managed object from the datastore.
     *
     * @param uuid The uuid of the managed object whose parameters are deleted.
     *
     * @throws TklmDataStoreException Thrown on data store failure.
     */
    public void deleteByUuid(String uuid) throws TklmDataStoreException {
        String methodName = "deleteByUuid(String)";

        debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { uuid });

        NamedParameters params = new NamedParameters();
        // No index is in the filter, so every row of the object is removed, whatever its index.
        params.addParam(COLUMN_MANAGED_OBJECT_UUID, uuid);
        Delete delete = new Delete();
        delete.deleteByANDFilter(TABLE_NAME, null, params);

        debug.exit("klmstoreapi", CLASS_NAME, methodName, uuid);
        return;
    }

    /**
     * Build the filter parameters (object uuid and index) for the KMT_KMIP_ATTR_CRYPTOPARAMS table.
     *
     * @param objectUuid The uuid of the managed object to which these parameters relate.
     *
     * @param parameters The attribute whose first entry supplies the index.
     *
     * @return The filter values stored in a map.
     */
    private NamedParameters getNamedParametersMap(String objectUuid, Parameters parameters) {
        // The index comes from the first entry only. Empty parameters make next() throw
        // NoSuchElementException. A null index is treated as 0.
        String methodName = "getNamedParametersMap(String, Parameters)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);

        NamedParameters np = new NamedParameters();
        np.addParam(COLUMN_MANAGED_OBJECT_UUID, objectUuid);

        Iterator<IndexedAttributeValue> iter = parameters.getIterator();
        int index = 0;
        Integer indexI = iter.next().getIndex();
        if (indexI != null) {
            index = indexI;
        }
        np.addParam(COLUMN_INDEX, index);

        debug.exit("klmstoreapi", CLASS_NAME, methodName);
        return np;
    }
}
