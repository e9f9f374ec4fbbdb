/*
 * Models a KLM authorisation as a java.security.Permission that carries a bitmask of action flags
 * and an optional device type scoping it. Static int flags give one bit per action, shared
 * instances cover the unscoped ones, and two static maps translate between single bits and action
 * names. merge ORs two permissions' masks when their device types agree. equals compares mask and
 * device type, getActions renders the mask as semicolon-separated names, and implies is not
 * supported.
 */
package com.ibm.tklm.common.vobjects;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.security.Permission;
import java.util.ArrayList;
import java.util.HashMap;

public class KLMPermission extends java.security.Permission {

    private static final long serialVersionUID = -2723849752677145135L;
    private static KMSDebug debug = KMSDebug.getDebug();
    /**
     * Bitmask of the KLM* flags below; it stays -1 only until a constructor sets it, and every
     * shown constructor does.
     */
    private int action = -1;
	/**
	 * Optional scope; null means unscoped, which merge rejects unless a security-officer bit is
	 * present.
	 */
	private KLMDeviceType deviceType;

    /**
     * Each action is one distinct bit, from 1<<0 up to 1<<13, so several can be combined by OR;
     * getActionAsString scans exactly these 14 bits.
     */
    public static final int KLMView = 1;
    public static final int KLMCreate = 1<<1;
    public static final int KLMModify = 1<<2;
    public static final int KLMDelete = 1<<3;
    public static final int KLMGet = 1<<4;
    public static final int KLMAdminDeviceType = 1<<5;
    public static final int KLMConfigure = 1<<6;
    public static final int KLMBackup = 1<<7;
    public static final int KLMRestore = 1<<8;
    public static final int KLMAudit = 1<<9;
    public static final int KLMSecurityOfficer = 1<<10;
    public static final int KLMEveryone = 1<<11;
    public static final int KLMUser = 1<<12;
    public static final int KLMFileTransfer = 1<<13;

    /**
     * Shared single-action instances with no device type; merge returns SecurityOfficer itself, so
     * callers receive this same object.
     */
    public static final KLMPermission AdminDeviceType = new KLMPermission(KLMPermission.KLMAdminDeviceType);
    public static final KLMPermission Configure = new KLMPermission(KLMPermission.KLMConfigure);
    public static final KLMPermission Backup = new KLMPermission(KLMPermission.KLMBackup);
    public static final KLMPermission Restore = new KLMPermission(KLMPermission.KLMRestore);
    public static final KLMPermission Audit = new KLMPermission(KLMPermission.KLMAudit);
    public static final KLMPermission SecurityOfficer = new KLMPermission(KLMPermission.KLMSecurityOfficer);
    public static final KLMPermission KlmUser = new KLMPermission(KLMPermission.KLMUser);
    public static final KLMPermission FileTransfer = new KLMPermission(KLMPermission.KLMFileTransfer);
	public static final KLMPermission EVERYONE = new KLMPermission(KLMPermission.KLMEveryone);

	/**
	 * Raw maps keyed by single-bit Integer values; a combined mask such as 17 has no entry.
	 */
	private static final HashMap actionMap = new HashMap();
    private static final HashMap actionNameMap = new HashMap();

    static {
        // KLMAdminDeviceType is named klmAdminDeviceGroup and KLMUser is named klmClientUser; the
        // same spellings are used as keys in actionNameMap.
        actionMap.put(new Integer(KLMView), "klmView");
        actionMap.put(new Integer(KLMCreate), "klmCreate");
        actionMap.put(new Integer(KLMModify), "klmModify");
        actionMap.put(new Integer(KLMDelete), "klmDelete");
        actionMap.put(new Integer(KLMAdminDeviceType), "klmAdminDeviceGroup");
        actionMap.put(new Integer(KLMGet), "klmGet");
        actionMap.put(new Integer(KLMConfigure), "klmConfigure");
        actionMap.put(new Integer(KLMBackup), "klmBackup");
        actionMap.put(new Integer(KLMRestore), "klmRestore");
        actionMap.put(new Integer(KLMAudit), "klmAudit");
        actionMap.put(new Integer(KLMSecurityOfficer), "klmSecurityOfficer");
        actionMap.put(new Integer(KLMUser), "klmClientUser");
        actionMap.put(new Integer(KLMFileTransfer), "klmFileTransfer");
        // KLMEveryone is named everyone here, while actionNameMap expects klmEveryone, so
        // getAction(getActionString(KLMEveryone)) gives -1.
        actionMap.put(new Integer(KLMEveryone), "everyone");

        actionNameMap.put("klmView", new Integer(KLMView));
        actionNameMap.put("klmCreate", new Integer(KLMCreate));
        actionNameMap.put("klmModify", new Integer(KLMModify));
        actionNameMap.put("klmDelete", new Integer(KLMDelete));
        actionNameMap.put("klmAdminDeviceGroup", new Integer(KLMAdminDeviceType));
        actionNameMap.put("klmGet", new Integer(KLMGet));
        actionNameMap.put("klmConfigure", new Integer(KLMConfigure));
        actionNameMap.put("klmBackup", new Integer(KLMBackup));
        actionNameMap.put("klmRestore", new Integer(KLMRestore));
        actionNameMap.put("klmAudit", new Integer(KLMAudit));
        actionNameMap.put("klmSecurityOfficer", new Integer(KLMSecurityOfficer));
        actionNameMap.put("klmClientUser", new Integer(KLMUser));
        actionNameMap.put("klmFileTransfer", new Integer(KLMFileTransfer));
        actionNameMap.put("klmEveryone", new Integer(KLMEveryone));
    }

	public KLMPermission(int action) {
		super("KLMPermission");

		this.action = action;
	}

	public KLMPermission(int action, String deviceTypeName) {
		super("KLMPermission");

		 this.action = action;

		 // A null name leaves deviceType null; otherwise a new KLMDeviceType is created with only
		 // its name set.
		 if(deviceTypeName != null) {
			 deviceType = new KLMDeviceType();
			 deviceType.setName(deviceTypeName);
		 }
	}

	public KLMPermission(int action, KLMDeviceType deviceType) {
		super("KLMPermission");

		this.action = action;
		// Keeps the given object itself; merge passes this permission's type here, so a merged
		// result shares that object.
		this.deviceType = deviceType;
	}

	public KLMPermission merge(KLMPermission perm) throws KLMException {
		debug.entry("all", "KLMPermission", "merge");
		KLMPermission result;

		 // A security-officer bit on either side outranks everything else. The shared
		 // SecurityOfficer instance, which has no device type, is returned without any device-type
		 // check.
		 if ((perm.getAction() & KLMPermission.KLMSecurityOfficer) == KLMPermission.KLMSecurityOfficer) return KLMPermission.SecurityOfficer;

		 if ((this.getAction() & KLMPermission.KLMSecurityOfficer) == KLMPermission.KLMSecurityOfficer) return KLMPermission.SecurityOfficer;

		 result = new KLMPermission(this.getAction(), this.getDeviceType()); // same action and device type as this one

		 // From here on, both sides need a device type, or CTGKM3028E is thrown.
		 if(deviceType != null)
		 {
			 if(perm.getDeviceType() != null)
			 {
				 // Names match ignoring case. For example, view on "Tape" merged with get on
				 // "tape" yields action 1|16 = 17, scoped to this permission's type.
				 if(result.deviceType.getName() != null && result.deviceType.getName().equalsIgnoreCase(perm.getDeviceTypeName())) // same device type name
				 {
					 result.action = result.action | perm.getAction();
				 }else
				 {
					 int family = result.deviceType.getBaseDeviceFamily();

					 // When the names do not match, the types still merge if both are nameless and
					 // share a known family, that is, a family other than -1.
					 if(family == perm.getDeviceType().getBaseDeviceFamily() &&
							 family != -1 && result.deviceType.getName() ==null &&
							 perm.getDeviceTypeName() == null)
					 {
						 result.action = result.action | perm.getAction();
					 }else
					 {
						 throw new KLMException("CTGKM3028E"); // device types do not match
					 }
				 }
			 }else
			 {
				 throw new KLMException("CTGKM3028E"); // other permission has no device type
			 }
		 }else
		 {
			 throw new KLMException("CTGKM3028E"); // this permission has no device type
		 }

		 debug.exit("all", "KLMPermission", "merge");
		 return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if(this == obj)return true;
		if(obj instanceof KLMPermission)
		{
			KLMPermission thatPerm = (KLMPermission)obj;
			// Equal means the same action mask and a device type that typeEquals accepts.
			if(getAction() == thatPerm.getAction()) //check actions
			{
				KLMDeviceType thisType = getDeviceType();
				KLMDeviceType thatType = thatPerm.getDeviceType();
				return typeEquals(thisType, thatType);
			}else
			{
				return false;
			}
		}else
		{
			return false;
		}

	}

	/**
	 * Two nulls are equal, while a null and a non-null are not. When both names are set they must
	 * match exactly, case included, unlike merge's case-insensitive check. When both names are
	 * null the base families are compared, so two -1 families count as equal here, though merge
	 * refuses them.
	 */
	private boolean typeEquals(KLMDeviceType thisType, KLMDeviceType thatType)
	{
		if(thisType == null && thatType == null)return true;
		if(thisType != null)
		{
			if(thatType ==null)return false;
			String thisTypeName = thisType.getName();
			String thatTypeName = thatType.getName();
			if(thisTypeName != null)
			{
				if(thatTypeName != null)
				{
					return thisTypeName.equals(thatTypeName);
				}else
				{
					return false;
				}
			}else
			{
				if(thatTypeName != null)return false;
				int thisFamilyName = thisType.getBaseDeviceFamily();
				int thatFamilyName = thatType.getBaseDeviceFamily();
				return (thisFamilyName == thatFamilyName);
			}
		}else
		{
			return (thatType == null);
		}
	}

	@Override
	public int hashCode()
	{
		// constant hash, consistent with equals()
		return 0;
	}

	@Override
	public boolean implies(Permission permission) {
		// Every call throws UnsupportedOperationException, so nothing can test this permission
		// through implies.
		throw new UnsupportedOperationException();
	}




	private boolean impliesDeviceType(KLMDeviceType thatDeviceType)
	{
		String thatDeviceTypeName = thatDeviceType.getName();
		if((thatDeviceTypeName != null)) //permissions for DeviceType have the same names or names is null and the families are the same.
		{
			if(!(deviceType.getName()!=null))
			{
				return false;
			}
			else if (thatDeviceTypeName.equalsIgnoreCase(deviceType.getName()))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else if(!(deviceType.getName() == null))
		{
			return false;
		}
		else
		{
			if(deviceType.getBaseDeviceFamily() == thatDeviceType.getBaseDeviceFamily() && (deviceType.getBaseDeviceFamily() != -1)){
				return true;
			}else
			{
				return false;
			}
		}
	}
	private boolean impliesAction(KLMPermission permission)
	{
		int result = this.action | permission.action;

		if(result == this.action)
		{
			return true;
		}else
		{
			return false;
		}
	}
	public int getAction() {
		return action;
	}

	public static String getActionString(int action) {
		// Looks up exactly one bit; a combined or unlisted mask such as 3 gives null.
		String actionName = (String)actionMap.get(new Integer(action));

		debug.trace("all", "KLMPermission", "getActionString", "actionName is ==> " + actionName);
		return actionName;
	}

    public static int getAction(String actionName) {
        // Case-sensitive lookup by the names used as keys in actionNameMap; an unlisted or null
        // name returns -1.
        final Integer action = (Integer) actionNameMap.get(actionName);
        if (action == null) {
            return(-1);
        }
        return(action.intValue());
    }

	public String [] getActionAsString(int action) {
		debug.trace("all", "KLMPermission", "getActionAsString", "action is ==> "  + action);

		ArrayList actionStrings = new ArrayList();
		String actionName;
		int mask = 1;
		// Tests bits 0 to 13 in turn. For example, 17 (binary 10001) gives klmView and klmGet in
		// ascending bit order. Bits above 13 are ignored, and -1, with every bit set, gives all 14
		// names.
		for (int i = 0; i < 14; i++) {
			if ((action & mask) == mask) {
				actionName = (String)actionMap.get(new Integer(mask));
				debug.trace("all", "KLMPermission", "getActionAsString", "action is " + mask + ", mask is " + Integer.toBinaryString(mask) + ", action name is " + actionName);
				actionStrings.add(actionName);
			}
			mask = mask << 1;
		}
		String [] result = new String[actionStrings.size()];
		actionStrings.toArray(result);
		return result;
	}

	@Override
	public String getActions() {
		// Joins the names with ";" and no trailing separator, so 17 gives klmView;klmGet. A mask
		// with none of the 14 bits, such as 0, gives null rather than empty text.
		String[] actions = getActionAsString(this.action);
    	String result = null;

        if (actions != null && actions.length > 0)
        {
    	    result = "";

    	    for (int i = 0; i < actions.length; i++)
    	    {
    	    		if (i < actions.length - 1)
    	    		{
    	    			result += (actions[i] + ";");
    	    		}
    	    		else
    	    		{
    	    			result += actions[i];
    	    		}
    	    }
        }

		return result;
	}

	public String getDeviceTypeName() {
		if (deviceType != null)
			return deviceType.getName();
		else
			return (null);
	}

	public KLMDeviceType getDeviceType() {
		return deviceType;
	}

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();

		sb.append("KLMPermission:[\n");

        if (deviceType != null){

            sb.append("  device type: ").append(deviceType.getName());

	    	int familyId = deviceType.getBaseDeviceFamily();
	    	// -1 means the type has no base family; only a known family is looked up in
	    	// BaseDeviceFamily for its name.
	    	if (familyId != -1){
	    	    sb.append("  device family ID: ").append(familyId)
	    	      .append(", original name:")
	    	      .append(KLMDeviceType.BaseDeviceFamily.getFamilyName(familyId));
	    	}else{
	    	    sb.append("device family: null");
	    	}
        }

        // getActions may return null, which prints as null.
        sb.append("  \nactions: ").append(getActions());

		sb.append("]");
		return sb.toString();
	}

}
