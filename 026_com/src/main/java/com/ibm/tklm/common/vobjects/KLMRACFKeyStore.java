package com.ibm.tklm.common.vobjects;

/**
 * A key store that also carries a user id, set by the constructor and through the overridden
 * accessors.
 */
public class KLMRACFKeyStore extends KLMKeyStore {
	
	private static final long serialVersionUID = 5781906903935481798L;
	
	private String userId;
	
	/**
	 * Constructor.
	 * 
	 * @param uuid the uuid of the keyStore
	 * @param keyStoreName the name of the keyStore.
	 * @param keyStoreLocation the location of the keyStore
	 * @param keyStoreType the type of this keyStore.
	 * @param keyStorePwd the password of the keyStore
	 * @param userId of the keyStore
	 */
	public KLMRACFKeyStore (String uuid, String keyStoreName, String keyStoreLocation, 
			String keyStoreType, char[] keyStorePwd, String userId) {
		this.keyStoreUuid = uuid;
		this.keyStoreName = keyStoreName;
		this.keyStoreLocation = keyStoreLocation;
		this.keyStoreType = keyStoreType;
		this.keyStorePwd = copyChars(keyStorePwd);
		this.userId = userId;
	}
	
	/**
	 * setUserId
	 */
	@Override
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	/**
	 * getUserId
	 */
	@Override
	public String getUserId() {
		return userId;
	}
	
	/**
	 * Object.toString
	 */
    public String toString() {
    	StringBuffer sb = new StringBuffer();
    	sb.append("KLMRACFKeyStore [");
    	sb.append("\n  uuid = "+keyStoreUuid);
    	sb.append("\n  name = "+keyStoreName);
    	// The password is never printed, only a fixed mask. The key store type is not printed
    	// either.
    	sb.append("\n  password = *******");
    	sb.append("\n  location = "+keyStoreLocation);
    	sb.append("\n  userId = "+userId);
    	sb.append("\n]");
    	return sb.toString();
    }

}
