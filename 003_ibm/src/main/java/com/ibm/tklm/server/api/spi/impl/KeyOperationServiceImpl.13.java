package com.ibm.tklm.server.api.spi.impl;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.exception.kmip.ItemNotFoundException;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KeyState;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.enums.OperationType;
import com.ibm.tklm.server.api.spi.KeyOperationServiceSpi;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import java.util.ArrayList;

public class KeyOperationServiceImpl extends KeyOperationServiceSpi {

    private DataStoreLocal store = null;
	private static String className = KeyOperationServiceImpl.class.getName();
    private static KMSDebug debug = APIUtil.getDebug();

   @Override
   public SecretData createSecret(KLMUserSession user, Attribute[] attrs, Name[] templateNames, KLMKeyStore ks, String applicationName, ArrayList<Attribute> serverSuppliedAttrs ) throws KLMException {
        String methodName = "createSecret(KLMUserSession, Attribute[], String[], KLMKeyStore, String)";
        debug.serviceEntry("klmapi", className, methodName);
        SecretData secret = null;
        // Built as a CREATE operation with no existing object, so the result is cast to
        // SecretData.
        secret = (SecretData)createRegisterCryptoObject(user, null, attrs, templateNames, ks, applicationName,  OperationType.CREATE.ordinal(), ObjectType.ObjectTypes.SECRET_DATA, serverSuppliedAttrs, null);
        debug.serviceExit("klmapi", className, methodName);
        return secret;
    }

   @Override
   public KLMKey getKeyWithKeyMaterial(String UUID) throws KLMException {
        debug.serviceEntry("klmapi", className, "getKeyWithKeyMaterial");
        KLMKey result = null;

        try {
            //The key material may not always get resolved
            result = store.searchKeys(UUID);
        } catch (TklmDataStoreException ex){
            debug.trace("klmapi", className, "searchKey(String)", ex);
            // The data store error is traced here and passed on unchanged to the caller.
            throw ex;
        }
        if (result != null) {
            debug.trace("klmapi", className, "getKeyWithKeyMaterial(KLMUserSession user, String UUID)", result.toString());
            int state = result.getState();
            // Destroyed keys, compromised or not, are returned as stored, with no attempt to
            // resolve their key material.
            if (state == KeyState.DESTROYED || state == KeyState.DESTROYED_COMPROMISED) {
                return result;
            }
        }
        if (result == null) {
            throw new ItemNotFoundException("CTGKM3040E", new Object[] {UUID});
        }
        //Resolve the key material
        String keyStoreName = result.getKeyStoreName();
        // A key with no key store name has no material to resolve, so it is returned without it.
        if (keyStoreName == null)
            return result;
        // Material is looked up by alias and object type rather than by UUID, and only the first
        // match is used.
        KLMKey[] arrKlmKey = store.getKeyMaterialByAlias(result.getAlias(), result.getObjectType().getObjectType());
        KLMKey klmkeyWithKey = null;
        if (arrKlmKey!= null && arrKlmKey.length > 0)
            klmkeyWithKey = arrKlmKey[0];
        // A stored key whose material cannot be found gets the same not-found error as an unknown
        // UUID.
        if (klmkeyWithKey == null) {
            throw new ItemNotFoundException("CTGKM3040E", new Object[] {UUID});
        }
        result.setKeyMaterial(klmkeyWithKey.getKeyMaterial());
        debug.serviceExit("klmapi", className, "getKeyWithKeyMaterial");
        return result;
    }


}
