/*
 * Reads the stored cryptographic-parameter entries of one managed object from
 * KMT_KMIP_ATTR_CRYPTOPARAMS and rebuilds them as a Parameters attribute. lookup queries the rows
 * for the uuid in ascending INDEX_ID order. It turns each nullable column into its typed value
 * object and adds one indexed ParametersValue per row. Callers obtain the instance through
 * getInstance, which creates it on the first call and returns that same object on every later
 * call.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters.Crypto;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters.Hash;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters.IVFlag;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters.MaskGeneratorAlgorithm;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters.MaskGeneratorHashingAlgorithm;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters.Mode;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters.PSource;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters.Padding;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters.ParametersValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters.Role;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters.SaltLength;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

class CryptoParametersSearch {
	static private final String CLASS_NAME = CryptoParametersSearch.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();
	/**
	 * Set on the first getInstance call; since the constructor is private, getInstance is the only
	 * way to obtain an instance.
	 */
	private static CryptoParametersSearch theInstance = null;
	
	private CryptoParametersSearch() {
		
	}
	
	/**
	 * Singleton method
	 * @return theInstance
	 */
	public static CryptoParametersSearch getInstance() {
        if (theInstance == null)
                theInstance = new CryptoParametersSearch();

        return theInstance;
	}
	
	/**
	 * Returns null when the uuid has no rows; otherwise returns a Parameters with one entry per
	 * row, keyed by that row's INDEX_ID, so rows with indexes 0 and 2 give exactly those two
	 * entries.
	 */
	public Parameters lookup(String uuid) throws TklmDataStoreException {
		final String methodName = "lookup(String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{uuid});
		Parameters result = null;		
		NamedParameters params = new NamedParameters();
		params.addParam("MANAGED_OBJECT_UUID", uuid);
		// Ascending order means entries are added to the result lowest index first.
		final String[] orderBy = new String[]{"INDEX_ID", " ASC "};
		ResultSet rs = new Search().searchByANDFilter("KMT_KMIP_ATTR_CRYPTOPARAMS", null, params, orderBy, 0);
		
		try {

			while (rs.next()) {
				int currentIndex = rs.getInt("INDEX_ID");
				Object modeValue = rs.getObject("BLOCK_CIPHER_MODE");
				Object hashValue = rs.getObject("HASHING_ALGORITHM");
				Object paddingValue = rs.getObject("PADDING_METHOD");
				Object roleValue = rs.getObject("ROLE_TYPE");
				Object ivFlagValue = rs.getObject("RANDOM_IV");
				Object cryptoValue = rs.getObject("CRYPTOGRAPHIC_ALGORITHM");
				Object saltLengthValue = rs.getObject("SALT_LENGTH");
				Object pSourceValue = rs.getObject("P_SOURCE");
				Object maskGeneratorValue = rs.getObject("MASK_GENERATOR");
				Object maskGenHashAlgoValue = rs.getObject("MASK_GENERATOR_HASHING_ALGO");


				// Every numeric column below follows the same rule: SQL NULL or -1 leaves the
				// field null, and any other number is wrapped, so a stored 3 becomes new Mode(3).
				Mode mode = null;
				if (modeValue != null) {
					int iModeValue = ((Integer)modeValue).intValue();
					// if mode == -1, then the DB value originally was nonexistent
					if (iModeValue != -1)
						mode = new Mode(iModeValue);
				}
				
				Hash hash = null;
				if (hashValue != null) {
					int iHashValue = ((Integer)hashValue).intValue();
					if (iHashValue != -1)
						hash = new Hash(iHashValue);
				}
				
				Crypto crypto = null;
				if (cryptoValue != null) {
					int iCryptoValue = ((Integer)cryptoValue).intValue();
					if (iCryptoValue != -1)
						crypto = new Crypto(iCryptoValue);
				}
				
				
				Padding padding = null;
				if (paddingValue != null) {
					int iPaddingValue = ((Integer)paddingValue).intValue();
					if (iPaddingValue != -1)
						padding = new Padding(iPaddingValue);
				}
				
				Role role = null;
				if (roleValue != null) {
					int iRoleValue = ((Integer)roleValue).intValue();
					if (iRoleValue != -1)
						role = new Role(iRoleValue);
				}

				// see if IVFlag is set in the database
				IVFlag ivFlag = null;
				// Unlike the other columns there is no -1 marker here: 1 means true, any other
				// non-null number such as 0 or -1 means false, and only SQL NULL leaves the flag
				// unset.
				if (ivFlagValue != null) {
					int ivFlagValueI = ((Integer)ivFlagValue).intValue();
					if (ivFlagValueI == 1)
						ivFlag = new IVFlag(true);
					else
						ivFlag = new IVFlag(false);
				}
			
				SaltLength saltLength = null;
				if (saltLengthValue != null) {
					int iSaltLength = ((Integer)saltLengthValue).intValue();
					if (iSaltLength != -1)
						saltLength = new SaltLength(iSaltLength);
				}
				
				
				PSource pSource = null;
				if (pSourceValue != null) {
					// The stored string is turned back into UTF-8 bytes, and an empty string
					// counts as no P source; getBytes with a charset name can throw
					// UnsupportedEncodingException, an IOException, which the catch below wraps in
					// TklmDataStoreException.
					byte[] iPSource = ((String)pSourceValue).getBytes("UTF-8");
					if (iPSource.length != 0)
						pSource = new PSource(iPSource);
				}
				
				MaskGeneratorAlgorithm maskGenerator = null;
				if (maskGeneratorValue != null) {
					int iMaskGenerator = ((Integer)maskGeneratorValue).intValue();
					if (iMaskGenerator != -1)
						maskGenerator = new MaskGeneratorAlgorithm(iMaskGenerator);
				}
				
				MaskGeneratorHashingAlgorithm maskGenHashAlgo = null;
				if (maskGenHashAlgoValue != null) {
					int iMaskGenHashAlgo = ((Integer)maskGenHashAlgoValue).intValue();
					if (iMaskGenHashAlgo != -1)
						maskGenHashAlgo = new MaskGeneratorHashingAlgorithm(iMaskGenHashAlgo);
				}

				// Created only once a row has been read, which is why a uuid with no rows yields
				// null rather than an empty Parameters.
				if (result == null)
					result = new Parameters();
				
				result.addEntry(new IndexedAttributeValue(currentIndex, new ParametersValue(
																						  mode,
																						  hash,
																						  padding,
																						  role,
																						  ivFlag,
																						  crypto,
																						  saltLength,
																						  pSource,
																						  maskGenerator,
																						  maskGenHashAlgo)));
				
			}
    } catch (SQLException sqlException) {
        // SQL failures go to the shared handler; if it returns instead of throwing, control goes
        // on to the return with whatever entries were built before the failure.
        Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
    } catch(IOException ioException) {
		debug.trace("server", CLASS_NAME, methodName, ioException);
		throw new TklmDataStoreException(ioException);
	} finally {
        // The statement is closed together with the result set so each lookup releases its query,
        // and a failure while closing is dropped so it cannot replace the outcome above.
        try {
            if ((rs != null)) {
            	rs.getStatement().close();
            	rs.close();
            }
        } catch (SQLException sqlException) {
            // ignore
        }
		rs = null;
    }
		
		debug.exit("klmstoreapi", CLASS_NAME, methodName, result);
		return result;
	}
}
