package com.ibm.tklm.common.vobjects;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable key group. The member list is the one passed to setListkeyGroupMembers, not a copy,
 * and stays null until that setter is called.
 */
public class KMTKeyGroup implements Serializable {

	/**
	 * Changing this value stops previously serialized instances from being read back.
	 */
	private static final long serialVersionUID = 5352369540220358982L;

	/**
	 * Values for keyGroupType. isUserDefined tests against the literal 2, so
	 * GROUP_TYPE_USER_DEFINED has to keep that value.
	 */
	public static int GROUP_TYPE_DEVICE = 0;
	public static int GROUP_TYPE_KMIP = 1;
	public static int GROUP_TYPE_USER_DEFINED = 2;

	protected String uuid;
	protected String name;
	protected int keyGroupType = GROUP_TYPE_DEVICE;
	protected String referenceIdentifier;
	protected String description;
	protected List<KMTKeyGroupMember> listkeyGroupMembers;
	/**
	 * Stays -1 until setBaseFamilyId is called.
	 */
	protected int baseFamilyId = -1;

	public int getBaseFamilyId() {
		return baseFamilyId;
	}

	public void setBaseFamilyId(int baseFamilyId) {
		this.baseFamilyId = baseFamilyId;
	}

	/**
	 * @return the uuid
	 */
	public String getUuid() {
		return uuid;
	}

	/**
	 * @param uuid
	 *            the uuid to set
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the keyGroupType
	 */
	public int getKeyGroupType() {
		return keyGroupType;
	}

	/**
	 * @param keyGroupType
	 *            the keyGroupType to set
	 */
	public void setKeyGroupType(int keyGroupType) {
		this.keyGroupType = keyGroupType;
	}

	/**
	 * @return the referenceIdentifier
	 */
	public String getReferenceIdentifier() {
		return referenceIdentifier;
	}

	/**
	 * @param referenceIdentifier
	 *            the referenceIdentifier to set
	 */
	public void setReferenceIdentifier(String referenceIdentifier) {
		this.referenceIdentifier = referenceIdentifier;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return listkeyGroupMembers
	 */
	public List<KMTKeyGroupMember> getListkeyGroupMembers() {
		return listkeyGroupMembers;
	}

	/**
	 * @param listkeyGroupMembers
	 */
	public void setListkeyGroupMembers(List<KMTKeyGroupMember> listkeyGroupMembers) {
		this.listkeyGroupMembers = listkeyGroupMembers;
	}

	/**
	 * Prints only uuid, name, type and reference identifier, each on a new line; description,
	 * members and base family id are left out.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\n uuid = " + this.uuid);
		sb.append("\n name = " + this.name);
		sb.append("\n keyGroupType = " + this.keyGroupType);
		sb.append("\n referenceIdentifier = " + this.referenceIdentifier);
		return sb.toString();
	}

	public boolean isUserDefined() {
		return (this.keyGroupType == 2);
	}
}
