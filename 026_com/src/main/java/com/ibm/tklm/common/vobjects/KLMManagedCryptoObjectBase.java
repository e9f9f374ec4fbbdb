/*
 * Base for managed crypto objects that adds these fields to the inherited KMIP attributes: lists
 * of aliases, keystore uuids, keystore names and device types, plus a version, hash, description,
 * previous state and freshness flag. Each list has a v2 setter that stores a whole list and a v1
 * setter that replaces it with a one-element list, while the v1 getters read the first element or
 * a default. Date accessors wrap and unwrap the inherited KMIP date attributes. State accessors
 * translate between the inherited State attribute, StateType ordinals and the state names held in
 * two static maps.
 */
package com.ibm.tklm.common.vobjects;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.attributes.AttributeDate;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.State;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.Archive;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.Destroy;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.Initial;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.Activation;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.Compromise;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.Deactivation;
import com.ibm.tklm.common.vobjects.kmip.enums.StateType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class KLMManagedCryptoObjectBase extends KMIPObject {

	/**
	 * Keys are lower-case state names; static getState(String) lowers its argument before the
	 * lookup, so parsing ignores case.
	 */
	protected static final Map<String, Integer> stateNamesMap;
	protected static final Map<Integer, String> stateValuesMap;

    static {
    	stateNamesMap = new HashMap<String, Integer>(9);
    	stateValuesMap = new HashMap<Integer, String>(9);

    	stateNamesMap.put("unknown", KeyState.UNKNOWN);
    	stateNamesMap.put("pending", KeyState.PREACTIVE); // "pending" is accepted as pre-active
   		stateNamesMap.put("pre-active", KeyState.PREACTIVE);
   		stateNamesMap.put("active", KeyState.ACTIVE);
   		stateNamesMap.put("limited-active", KeyState.LIMITED_ACTIVE);
   		stateNamesMap.put("limited-compromised", KeyState.COMPROMISED);
   		// parked is treated as limited-active
   		stateNamesMap.put("parked", KeyState.LIMITED_ACTIVE);
   		stateNamesMap.put("parked-compromised", KeyState.COMPROMISED);
   		stateNamesMap.put("destroyed", KeyState.DESTROYED);
   		stateNamesMap.put("destroyed-compromised", KeyState.DESTROYED_COMPROMISED);
   		stateNamesMap.put("compromised", KeyState.COMPROMISED);

   		// Builds the reverse map from the forward one. Several names share a value: pending with
   		// pre-active, parked with limited-active, and the three compromised names. Each value
   		// therefore keeps only the name put last, which depends on the HashMap iteration order of
   		// the key set.
   		for (String name : stateNamesMap.keySet()) {
   			stateValuesMap.put(stateNamesMap.get(name), name);
   		}
    }

    /**
     * Same spellings as the keys of stateNamesMap, but the map is filled from its own literals, so
     * editing one of these constants does not change parsing.
     */
    public static final String STATE_UNKNOWN = "unknown";
    public static final String STATE_PENDING = "pending";
    public static final String STATE_PREACTIVE = "pre-active";
    public static final String STATE_ACTIVE = "active";
    public static final String STATE_LIMITED_ACTIVE = "limited-active";
    public static final String STATE_LIMITED_COMPROMISED = "limited-compromised";
    public static final String STATE_PARKED = "parked";
    public static final String STATE_PARKED_COMPROMISED = "parked-compromised";
    public static final String STATE_DESTROYED = "destroyed";
    public static final String STATE_DESTROYED_COMPROMISED = "destroyed-compromised";
    public static final String STATE_COMPROMISED = "compromised";

	protected List<String> aliases = null;
	protected List<String> keyStoreUuids = null;
	protected List<String> keyStoreNames = null;
	/**
	 * -1 means no version was set. previousState uses the same default, and getState also returns
	 * -1 when no state is set.
	 */
	protected int version = -1;
	protected byte[] hashValue = null;
	protected String description = null;

	protected int previousState = -1;
	/**
	 * Three-valued: null means never set, which getFreshYesNo reports as false while getFresh
	 * returns null.
	 */
	protected Boolean fresh;

	protected List<Integer> deviceTypes = null;

    @Override
	public String toString() {
    	StringBuffer sb = new StringBuffer();

    	sb.append("\nKLMManagedCryptoObjectBase [");

    	// Each list prints as its elements, each followed by one space, or as empty text when the
    	// list is null; for example aliases [a, b] print as "a b ".
    	String deviceTypeStr = "";
    	if (this.deviceTypes != null) {
    		for (int i=0; i < deviceTypes.size(); i++) deviceTypeStr += deviceTypes.get(i) + " ";
    	}
    	sb.append("\n Device type(s) (v2) = " + deviceTypeStr);

    	String aliasesStr = "";
    	if (this.aliases != null) {
    		for (int i=0; i < aliases.size(); i++) aliasesStr += aliases.get(i) + " ";
    	}
    	sb.append("\n Alias(es) (v1) = " + aliasesStr);

    	String ksNameStr = "";
    	if (this.keyStoreNames != null) {
    		for (int i=0; i < keyStoreNames.size(); i++) ksNameStr += keyStoreNames.get(i) + " ";
    	}
    	sb.append("\n Keystore name(s) (v1) = " + ksNameStr);

    	String ksUuidStr = "";
    	if (this.keyStoreUuids != null) {
    		for (int i=0; i < keyStoreUuids.size(); i++) ksUuidStr += keyStoreUuids.get(i) + " ";
    	}
    	sb.append("\n Keystore uuid(s) (v1) = " + ksUuidStr);

    	// Unlike the other fields, which always print a line, the hash dump is added only when a
    	// hash is set.
    	if (this.hashValue != null) {
    		HexDumpEncoder encoder = new HexDumpEncoder();
    		sb.append("\n Hash value (v1, deprecated) =\n" + encoder.encode(hashValue));
    	}

    	sb.append("\n Description (v1) = " + description);

        sb.append("\n Previous state = " + this.previousState);

        // Fields held by KMIPObject are rendered by the superclass and placed inside this object's
        // brackets.
        sb.append(super.toString());

        sb.append("]");
        return sb.toString();
    }

    // v2 equivalent for setAlias() - see below
	public void setAliases(List<String> aliases) {
		// Keeps the caller's list itself, so later changes to that list show through getAliases
		// and getAlias.
		this.aliases = aliases;
	}

	public void setAlias(String alias) {
		// Replaces any earlier aliases with a new one-element list; a null alias still gives a
		// list of size one holding null.
		this.aliases = new ArrayList<String>();
		this.aliases.add(alias);
	}

	// v2 equivalent for getAlias() - see below
	public List<String> getAliases() {
		return this.aliases;
	}

	// v1 equivalent for getAliases() - see above
	public String getAlias() {

		// Returns the first alias; null is returned both when there is no list and when the list
		// is empty.
		if (aliases != null && aliases.size() > 0) {
			return aliases.get(0);
		}

		return null;
	}

	public void setDescription(String description) {
    	this.description = description;
    }

    public String getDescription() {
    	return this.description;
    }

    public void setInitialDate(Date date) {
		// A null date leaves any existing Initial attribute in place rather than clearing it;
		// every date setter below follows the same rule.
		if (date != null) this.initial = new Initial(date);
	}

	public Date getInitialDate() {
		// The inherited attribute wraps its date in an AttributeDate.AttributeDateValue, which is
		// unwrapped here; the result is null when no attribute has been set.
		if (initial != null) return ((AttributeDate.AttributeDateValue)initial.getValue()).getDate();
		else return null;
	}

	public void setActivationDate(Date date) {
		if (date != null) this.activation = new Activation(date);
	}

	public Date getActivationDate() {
		if (activation != null) return ((AttributeDate.AttributeDateValue)activation.getValue()).getDate();
		else return null;
	}

	public void setDeactivationDate(Date date) {
		if (date != null) this.deactivation = new Deactivation(date);
	}

	public Date getDeactivationDate() {
		if (deactivation != null) return ((AttributeDate.AttributeDateValue)deactivation.getValue()).getDate();
		else return null;
	}

	public void setDestroyDate(Date date) {
		if (date != null) this.destroy = new Destroy(date);
	}

	public Date getDestroyDate() {
		if (destroy != null) return ((AttributeDate.AttributeDateValue)destroy.getValue()).getDate();
		else return null;
	}

	public void setCompromiseDate(Date date) {
		if (date != null) this.compromise = new Compromise(date);
	}

	public Date getCompromiseDate() {
		if (compromise != null) return ((AttributeDate.AttributeDateValue)compromise.getValue()).getDate();
		else return null;
	}

	public Date getArchiveDate() {
		if (archive != null) return ((AttributeDate.AttributeDateValue)archive.getValue()).getDate();
		else return null;
	}

	public void setArchiveDate(Date date) {
		if (date != null) this.archive = new Archive(date);
	}

	public int getVersion() {
		return this.version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public List<String> getKeyStoreUuids() {
		return this.keyStoreUuids;
	}

	public String getKeyStoreUuid() {

		// Same first-element rule as getAlias.
		if (this.keyStoreUuids != null && this.keyStoreUuids.size() > 0) {
			return this.keyStoreUuids.get(0);
		}

		return null;
	}

	// v2 equivalent for setKeyStoreUuid() - see below
	public void setKeyStoreUuids(List<String> uuids) {
		this.keyStoreUuids = uuids;
	}

	// v1 equivalent for setKeyStoreUuids() - see above
	public void setKeyStoreUuid(String uuid) {
			// Replaces the list with one holding just uuid, whereas setKeyStoreUuids stores the
			// given list.
			this.keyStoreUuids = new ArrayList<String>();
			this.keyStoreUuids.add(uuid);
	}

	public List<String> getKeyStoreNames() {
		return this.keyStoreNames;
	}

	public String getKeyStoreName() {

		if (this.keyStoreNames != null && this.keyStoreNames.size() > 0) {
			return this.keyStoreNames.get(0);
		}

		return null;
	}

	// v2 equivalent for setKeyStoreName() - see below
	public void setKeyStoreNames(List<String> ksNames) {
		this.keyStoreNames = ksNames;
	}

	// v1 equivalent for setKeyStoreNames() - see above
	public void setKeyStoreName(String ksName) {
			this.keyStoreNames = new ArrayList<String>();
			this.keyStoreNames.add(ksName);
	}

	public byte[] getHashValue() {
		return this.hashValue;
	}

	public void setHashValue(byte [] hashValue) {
		this.hashValue = hashValue;
	}

	public List<Integer> getDeviceTypes() {
		return this.deviceTypes;
	}

	public void setDeviceTypes(List<Integer> deviceTypes) {
		this.deviceTypes = deviceTypes;
	}

	public int getDeviceType() {

		// Returns -1 when no device types are set, matching the -1 default used for version and
		// state.
		if (this.deviceTypes != null && this.deviceTypes.size() > 0) {
			return this.deviceTypes.get(0).intValue();
		}

		return -1;
	}

	public void setDeviceType(int deviceType) {
		this.deviceTypes = new ArrayList<Integer>();
		this.deviceTypes.add(deviceType);
	}

	// v1
	public void setState(int state) {

		// Accepts only ordinals from 0 to StateType.values().length - 1; any other value is
		// ignored and the current state is kept. For example, passing -1, which getState returns
		// for no state, leaves the state untouched.
		if (state > -1 && state < StateType.values().length) {
			this.setState(new State(new State.StateValue(StateType.values()[state])));
		}
	}

	// v1
	public int getState() {

		if (this.state != null) {
			// The int form of a state is its StateType ordinal, so it round-trips with
			// setState(int) but depends on the enum's declaration order.
			StateType sType = ((State.StateValue)this.state.getValue()).getState();
			return sType.ordinal();
    	}

    	// "Unknown" state:
    	return -1;
	}

	// v1
	public String getStateName() {
		// getState2() is reached only when a state attribute exists; otherwise the result is null.
		if (state != null) {
			return this.getState2().getName();
		}

		return null;
	}

	// v1
	public static int getState(String stateName) {

		// Lower-cases the name, so "Active" and "ACTIVE" both resolve, and "pending" resolves to
		// the same value as "pre-active". A null or unlisted name gives -1.
		Integer stateInt = ((stateName == null) ? null : stateNamesMap.get(stateName.toLowerCase()));

		return ((stateInt == null) ? -1 : stateInt.intValue());
	}

	public int getPreviousState() {
		return this.previousState;
	}

	public void setPreviousState(int state) {
		// Stored as given, with no range check, unlike setState(int).
		this.previousState = state;
	}

	public boolean getFreshYesNo() {
		if (this.fresh == null) {
			return false;
		}
		return this.fresh.booleanValue();
	}

	public Boolean getFresh() {
		return this.fresh;
	}

	public void setFresh(boolean fresh) {
		this.fresh = new Boolean(fresh);
	}

}
