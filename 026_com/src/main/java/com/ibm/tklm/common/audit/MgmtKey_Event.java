/*
 * Records one key-management audit event: the acting user, the action, the outcome and time, plus
 * free-form key details and the key database involved. Both constructors copy their arguments,
 * wrap the user in a one-element array and stamp the current time; one also wraps a plain user
 * name and boolean outcome. Setters can later change the key details, the message, the timestamp
 * or the component id. toString renders a readable multi-line block and toLeefFormatString
 * tab-separated key=value pairs, both ending with the key details and key database.
 */
package com.ibm.tklm.common.audit;

import com.ibm.tklm.common.util.TKLMUtil;

import java.util.Date;

public class MgmtKey_Event implements Security_Event {

	private static final long serialVersionUID = -3588468415469160423L;

	/**
	 * Action values for keystore creation, deletion and entry changes.
	 */
	public static final String ACTION_CREATE_KEYSTORE = "createKeyStore";
	public static final String ACTION_DELETE_KEYSTORE = "deleteKeyStore";
	public static final String ACTION_ADD_KEYSTOREENTRY = "addKeyStoreEntry";
	public static final String ACTION_MODIFY_KEYSTOREENTRY = "modifyKeyStoreEntry";
	public static final String ACTION_EXPORT_KEYSTOREENTRY = "exportKeyStoreEntry";
	public static final String ACTION_DELETE_KEYSTOREENTRY = "removeKeyStoreEntry";

	/**
	 * Matching action values for truststores.
	 */
	public static final String ACTION_CREATE_TRUSTSTORE = "createTrustStore";
	public static final String ACTION_DELETE_TRUSTSTORE = "deleteTrustStore";
	public static final String ACTION_ADD_TRUSTSTOREENTRY = "addTrustStoreEntry";
	public static final String ACTION_MODIFY_TRUSTSTOREENTRY = "modifyTrustStoreEntry";
	public static final String ACTION_DELETE_TRUSTSTOREENTRY = "removeTrustStoreEntry";

	/**
	 * Actions on key and certificate metadata.
	 */
	public static final String ACTION_CREATE_KEYMETA = "createKeyMetaData";
	public static final String ACTION_MODIFY_KEYMETA = "modifyKeyMetaData";
	public static final String ACTION_DELETE_KEYMETA = "deleteKeyMetaData";

	public static final String ACTION_CREATE_CERTIFICATEMETA = "createCertificateMetaData";
	public static final String ACTION_MODIFY_CERTIFICATEMETA = "modifyCertificateMetaData";
	public static final String ACTION_DELETE_CERTIFICATEMETA = "deleteCertificateMetaData";

	/**
	 * Keystore metadata and password changes.
	 */
	public static final String ACTION_MODIFY_KEYSTOREMETA = "modifyKeyStoreMetaData";
	public static final String ACTION_MODIFY_KEYSTOREPASSWORD = "modifyKeyStorePassword";

	/**
	 * Recorded when an encryption keystore parameter is accessed.
	 */
	public static final String ACTION_ACCESS_ENC_KS_PARAMETER = "accessEncryptionKSParameter";
	
	/**
	 * Register and destroy actions for secret data and opaque objects.
	 */
	public static final String ACTION_REGISTER_SECRET_DATA = "registerSecretData";
	public static final String ACTION_DESTROY_SECRET_DATA = "destroySecretData";

	public static final String ACTION_REGISTER_OPAQUE_OBJECT = "registerOpaqueObject";
	public static final String ACTION_DESTROY_OPAQUE_OBJECT = "destroyOpaqueObject";

	/**
	 * Holds the source object's class name, not the object itself.
	 */
	private String source;
	private UserInfo[] users;
	private AuditOutcomeType outcome;
	private String message;
	private Date timestamp;
	private String action;
	/**
	 * Starts as a fresh ComponentId so both renderers have a value without setCompId.
	 */
	private ComponentId compId = new ComponentId();
	/**
	 * Free-form description of the key involved; stored and printed as given, even when null.
	 */
	private String keyInfo;
	/**
	 * Names the key database; filled from the keyDB constructor argument or setKeyDatabase.
	 */
	private String keyDatabase;
	
	/**
	 * Wraps the plain user name and boolean outcome; a null source throws NullPointerException on
	 * the next line.
	 */
	public MgmtKey_Event(Object source, String action, String user_name,
			boolean outcome, String keyInfo, String keyDB) {
		this.source = source.getClass().getName();
		this.action = action;
		// Each constructor stores exactly one user, so the arrays built here always have length
		// one.
		this.users = new UserInfo[] { new UserInfo(user_name) };
		this.outcome = new AuditOutcomeType(outcome);
		this.timestamp= new Date();
		this.keyDatabase = keyDB;
		this.keyInfo = keyInfo;
	}
	
	/**
	 * Takes prebuilt UserInfo and AuditOutcomeType objects and otherwise stores the same fields as
	 * the first constructor.
	 */
	public MgmtKey_Event(Object source, String action, UserInfo user,
	                AuditOutcomeType outcome, String keyInfo, String keyDB) {
		this.source = source.getClass().getName();
		this.action = action;
		this.users = new UserInfo[] { user };
		this.outcome = outcome;
		this.timestamp = new Date();
		this.keyInfo = keyInfo;
		this.keyDatabase = keyDB;
	}

	public String getKeyInfo() {
		return keyInfo;
	}

	public void setKeyInfo(String keyInfo) {
		this.keyInfo = keyInfo;
	}

	public String getKeyDatabase() {
		return keyDatabase;
	}

	public void setKeyDatabase(String keyDB) {
		this.keyDatabase = keyDB;
	}

	@Override
	public UserInfo[] getUsers() {
		return this.users;
	}
	
	public String getAction() {
		return this.action;
	}

	public void setAuditMsg(String msg) {
		this.message = msg;
	}

	@Override
	public String getAuditMsg() {
		return this.message;
	}

	@Override
	public String getEventType() {
		return "SECURITY_MGMT_KEY";
	}

	public void setTimestamp(Date date) {
		this.timestamp = date;
	}

	@Override
	public Date getTimestamp() {
		return this.timestamp;
	}

	@Override
	public Object getEventSource() {
		return this.source;
	}

	@Override
	public AuditOutcomeType getOutcome() {
		return this.outcome;
	}
	
	@Override
	public ComponentId getCompId() {
		return this.compId;
	}

	public void setCompId(ComponentId compId) {
		this.compId = compId;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("Key management event:[");
		sb.append("\n  timestamp=" + TKLMUtil.formatDate(timestamp));
		sb.append("\n  ComponentId=" + this.compId);
		sb.append("\n  event source=" + this.source);
		sb.append("\n  outcome=" + this.outcome);
		sb.append("\n  event type=SECURITY_MGMT_KEY");

		// The message line appears only after setAuditMsg stored a non-null value.
		if (this.message != null) {
			sb.append("\n message=" + this.message);
		}
		sb.append("\n  action=" + this.action);

		// Users after the first are appended with commas, e.g. "user=" + u1 + "," + u2.
		if (this.users != null && this.users.length > 0) {
			String users = this.users[0].toString();

			for (int i = 1; i < this.users.length; i++) {
				users = users + "," + this.users[i].toString();
			}
			sb.append("\n  user=" + users);
		}
		// keyInfo and keyDatabase are always printed, so an unset value appears as "null".
		sb.append("\n keyInfo=" + keyInfo);
		sb.append("\n keyDatabase=" + keyDatabase);
		
		sb.append("\n  ]\n");

		return sb.toString();
	}

	@Override
	public String toLeefFormatString() {

	    StringBuffer sb = new StringBuffer();

	    // Each pair starts with a tab, so the result begins with a tab and has no trailing
	    // separator.
	    sb.append("\tComponentId=" + this.compId);
	    sb.append("\teventSource=" + this.source);

	    if (this.message != null) {
	        sb.append("\tmessage=" + this.message);
	    }
	    sb.append("\taction=" + this.action);

	    if (this.users != null && this.users.length > 0) {
	        String users = this.users[0].getUserName();

	        for (int i = 1; i < this.users.length; i++) {
	            users = users + "," + this.users[i].toString();
	        }
	        sb.append("\tusrName=" + users);
	    }
	    // Unlike message and usrName, these two pairs are written every time; a null value becomes
	    // the text "null".
	    sb.append("\tkeyInfo=" + keyInfo);
	    sb.append("\tkeyDatabase=" + keyDatabase);
	    
	    return sb.toString();
	}
}
