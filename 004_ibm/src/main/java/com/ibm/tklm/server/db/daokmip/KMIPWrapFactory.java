/*
 * Records how a managed object's key material was wrapped by writing up to two rows into the
 * KMT_KMIP_WRAPDATA table: one for the encryption wrapping key and one for the MAC/signing key.
 * register is the single entry point. The shared instance from getInstance holds no per-call
 * state, only the debug tracer. Each row copies the object's UUID, wrap method, encoding, IV and
 * MAC signature, and adds the block cipher mode, hash and padding taken from the matching
 * parameters.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.WrapData;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;

import java.util.Iterator;

public class KMIPWrapFactory {

	/**
	 * Created by getInstance on its first call and returned unchanged on later calls.
	 */
	private static KMIPWrapFactory factory = null;
	private static final String CLASS_NAME = KMIPWrapFactory.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();
	
	public static KMIPWrapFactory getInstance() {
		if (factory == null)
			factory = new KMIPWrapFactory();

		return factory;
	}

	/**
	 * Does nothing when both the encryption and MAC/sign key UUIDs are null. When both are set,
	 * two rows are inserted for the same managed object UUID, told apart by which key UUID column
	 * is filled.
	 */
	void register(WrapData keyWrapData) throws TklmDataStoreException {
		final String methodName = "register(keyWrapData)";
		this.debug.entry("klmstoreapi", CLASS_NAME, methodName);
		
		if(keyWrapData.getEncUUID()!=null){
		Parameters parameters = keyWrapData.getEncParameters();
        Iterator<IndexedAttributeValue> iter = parameters.getIterator();

        IndexedAttributeValue indexedAV;
        Parameters.Mode mode; Parameters.Hash hash; Parameters.Padding padding;
        
        // Only the first indexed value of the parameters is read. An empty iterator makes next()
        // throw NoSuchElementException, so the encryption parameters must hold at least one value
        // whenever an encryption key UUID is set.
        indexedAV = iter.next();
        mode = ((Parameters.ParametersValue) indexedAV.getAVI()).getMode();
        hash = ((Parameters.ParametersValue) indexedAV.getAVI()).getHash();
        padding = ((Parameters.ParametersValue) indexedAV.getAVI()).getPadding();
		
		NamedParameters np = new NamedParameters();
		np.addParam("MANAGED_OBJECT_UUID", keyWrapData.getUUID());
		np.addParam("WRAP_KEY_UUID", keyWrapData.getEncUUID());
		np.addParam("WRAPPING_METHOD", keyWrapData.getWrapMethod());
		// Absent parameters are stored as -1, so a row with no hash, padding or mode still gets a
		// value in each of these three columns.
		np.addParam("HASHING_ALGORITHM", hash!=null?hash.getValue():-1);
		np.addParam("PADDING_METHOD", padding!=null?padding.getValue():-1);
		np.addParam("BLOCK_CIPHER_MODE", mode!=null?mode.getValue():-1);
		np.addParam("ENCODING_OPTIONS", keyWrapData.getEncoding());
		np.addParam("RANDOM_IV", keyWrapData.getIV());
		np.addParam("MAC_SIGNATURE", keyWrapData.getMacSignature());
		Insert insert = new Insert();
		insert.execute("KMT_KMIP_WRAPDATA", "", np);
		}
		
		if(keyWrapData.getMacSignUUID()!=null){
			Parameters parameters = keyWrapData.getMacParameters();
	        Iterator<IndexedAttributeValue> iter = parameters.getIterator();

	        IndexedAttributeValue indexedAV;
	        Parameters.Mode mode; Parameters.Hash hash; Parameters.Padding padding;
	        
	        // As in the encryption branch, only the first MAC parameter value is used, and at
	        // least one must be present.
	        indexedAV = iter.next();
	        mode = ((Parameters.ParametersValue) indexedAV.getAVI()).getMode();
	        hash = ((Parameters.ParametersValue) indexedAV.getAVI()).getHash();
	        padding = ((Parameters.ParametersValue) indexedAV.getAVI()).getPadding();
	        
			NamedParameters np = new NamedParameters();
			np.addParam("MANAGED_OBJECT_UUID", keyWrapData.getUUID());
			np.addParam("MACSIGN_KEY_UUID", keyWrapData.getMacSignUUID());
			np.addParam("WRAPPING_METHOD", keyWrapData.getWrapMethod());
			np.addParam("HASHING_ALGORITHM", hash!=null?hash.getValue():-1);
			np.addParam("PADDING_METHOD", padding!=null?padding.getValue():-1);
			np.addParam("BLOCK_CIPHER_MODE", mode!=null?mode.getValue():-1);
			np.addParam("ENCODING_OPTIONS", keyWrapData.getEncoding());
			np.addParam("RANDOM_IV", keyWrapData.getIV());
			np.addParam("MAC_SIGNATURE", keyWrapData.getMacSignature());
			Insert insert = new Insert();
			insert.execute("KMT_KMIP_WRAPDATA", "", np);
			}

		
		
		this.debug.exit("klmstoreapi", CLASS_NAME, methodName);
	}
	
}
