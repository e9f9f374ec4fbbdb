/*
 * Declares, as a KLMService, the operations to add, fetch, delete and list KMIP objects; each call
 * takes a KLMUserSession, every add method returns an ArrayList of KMIPObject, and object and
 * custom attributes arrive as JSONObject values.
 */
package com.ibm.tklm.server.api.spi;

import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTObject;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.server.api.KLMService;
import com.ibm.tklm.server.api.rest.CountHolder;

import java.util.ArrayList;

public interface KMTObjectServiceSpi extends KLMService {

	public ArrayList<KMIPObject> addSymmetricKeyKMTObject(KLMUserSession clientSession,
			String algorithm, int length, String status, int usageMask,
			String deviceGroup, String keyGroup, JSONObject objectAttributes,
			JSONObject customAttributes)throws KLMException ;

	public ArrayList<KMIPObject> addCertificateKMTObject(KLMUserSession clientSession,
			String type, String algorithm, int length,
			String status, String deviceGroup, String keyGroup,
			JSONObject objectAttributes, JSONObject customAttributes, 
			JSONObject usage , JSONObject states)throws KLMException ;

	/**
	 * Key pairs take separate JSONObjects for common, private-key and public-key attributes, plus
	 * public-key custom attributes and a publicKeyId string.
	 */
	public ArrayList<KMIPObject> addKeyPairKMTObject(KLMUserSession clientSession,
			String algorithm, int algLength, String status, int usageMask,
			String devGrp, String keyGrp, String publicKeyId,
			JSONObject commonAttributes, JSONObject privateKeyAttributes,
			JSONObject publicKeyAttributes, JSONObject publicKeyCustomAttributes)throws KLMException ;

	/**
	 * Secret data and opaque objects are placed by keyStoreName rather than by device group.
	 */
	public ArrayList<KMIPObject> addSecretDataKMTObject(KLMUserSession clientSession,
			String type, int length, int usageMask, String keyStoreName, String keyGroup,
			JSONObject commonAttributes, JSONObject customAttributes)throws KLMException ;

	public ArrayList<KMIPObject> addOpaqueObjectKMTObject(KLMUserSession clientSession,
			String keyStoreName, String keyGroup,
			JSONObject commonAttributes, JSONObject customAttributes)throws KLMException ;

	/**
	 * Single objects are addressed by a uuid string.
	 */
	public KMIPObject getKMTObject(KLMUserSession clientSession, String uuid)throws KLMException ;

	public void deleteKMTObject(KLMUserSession clientSession, String uuid)throws KLMException ;

    /**
     * Takes a client name, a KMTObject, a command int and areAssociated, with pageSize and
     * fromRecordNum as int paging values and a caller-supplied CountHolder beside the returned
     * list.
     */
    public ArrayList<KMIPObject> getAllKMTObject(KLMUserSession clientSession,String clientName,
            KMTObject obj,int command, int pageSize,
            int fromRecordNum,
            boolean areAssociated, CountHolder ch) throws KLMException;
}
