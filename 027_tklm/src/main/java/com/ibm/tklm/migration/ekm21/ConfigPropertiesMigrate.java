/*
 * Carries settings from a source Properties set into the key server. Chosen entries are copied
 * into the configuration file, with two of them clamped to the range 1 to 120. A symmetric key set
 * value is turned into a key group, and device types 1 to 3 receive extended properties built from
 * the same source. The constructor calls init, which loads the shared Config from the
 * configuration file, so migrate can run right after construction. migrate runs the steps in a
 * fixed order: migrateSymmetricKeySetProeprty first, leaving its group name in symKeySet for
 * migrateDeviceTypeAttributes to read, and dumpStat last. getJAGStatus and getLTOStatus are
 * separate checks on a device properties set.
 */
package com.ibm.tklm.migration.ekm21;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.EntityExistsInOtherGroupsException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.keyserver.ekm.datacollection.EKMKeyStoreInfoProvider;
import com.ibm.tklm.server.db.dao.DeviceTypeCache;
import com.ibm.tklm.server.db.dao.DeviceTypeEntity;
import com.ibm.tklm.server.db.dao.GroupEntity;
import com.ibm.tklm.server.db.dao.KeyMetaDataEntity;

import java.math.BigInteger;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * One instance handles one source Properties set and keeps its per-run result in symKeySet, so
 * migrate is meant to run once per instance.
 */
public class ConfigPropertiesMigrate extends MigrateComp {

	/**
	 * Source settings to migrate; when this is null or empty, migrate returns at once and writes
	 * nothing.
	 */
	private Properties ekmProperties;
	private Connection connection;
	private KMSDebug debug = KMSDebug.getInstance();

	// string table, decoded when the class is loaded
	private static final String[] STRINGS;

	static {
		// Filled in a static block placed ahead of the other static fields, because static
		// initializers run in textual order and propertyResource and keysToMigrate read entries of
		// this table while they are being set up.
		String[] strings = new String[52];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = decode(prepare(""));
		}
		STRINGS = strings;
	}

	private final static String CLASS = ConfigPropertiesMigrate.class.getName();
	private static PropertyResource propertyResource = new PropertyResource(
			STRINGS[51]);
	String ACCEPT_UNKNOWN_DRIVES_IN_DB = STRINGS[43];
	/**
	 * Group name returned by migrateSymmetricKeySetProeprty during migrate, or null;
	 * migrateDeviceTypeAttributes copies it into device type 2, so it only holds a value once
	 * migrate has reached that step.
	 */
	String symKeySet = null;
	/**
	 * Property names that migrate copies to the configuration file when they are present in the
	 * source; entries 9 and 10 are the two names whose values migrate clamps to the range 1 to
	 * 120.
	 */
	private static String[] keysToMigrate = { decode(prepare("")), // 0
			decode(prepare("")), // 1
			decode(prepare("")), // 2
			decode(prepare("")), // 3
			decode(prepare("")), // 4
			decode(prepare("")), // 5
			decode(prepare("")), // 6
			decode(prepare("")), // 7
			decode(prepare("")), // 8
			STRINGS[1], // 9
			STRINGS[0], // 10
			decode(prepare("")), // 11
			decode(prepare("")), // 12
			decode(prepare("")), // 13
			decode(prepare("")), // 14
			decode(prepare("")), // 15
	};

	private static String[] keysToMigrateToDb = { STRINGS[10], STRINGS[13],
			STRINGS[12], };

	/**
	 * Stores the source set and connection, then runs init; a failure to load the configuration
	 * surfaces as an exception from the constructor, so no instance exists without a loaded
	 * Config.
	 */
	public ConfigPropertiesMigrate(Connection connection,
			Properties ekmProperties) throws Exception {
		super();
		this.ekmProperties = ekmProperties;
		this.connection = connection;
		init();
	}

	@Override
	public void init() throws KLMException {
		final String METHOD = STRINGS[42];
		debug.entry(STRINGS[2], CLASS, METHOD);
		try {
			// Loads the named Config instance from the path TKLMUtil supplies; any error is
			// printed and rethrown wrapped in KLMException.
			Config.getInstance(STRINGS[41]).init(TKLMUtil.getConfigFile());
		} catch (Exception e) {
			e.printStackTrace();
			throw new KLMException(e);
		}
		debug.exit(STRINGS[2], CLASS, METHOD);
	}

	@Override
	public void migrate() throws KLMException {
		final String METHOD = STRINGS[2];
		debug.entry(STRINGS[2], CLASS, METHOD);
		try {
			// With a null or empty source, no file is written, no group is created, device types
			// are left alone and dumpStat is not called.
			if (ekmProperties == null || ekmProperties.size() <= 0) {
				return;
			}
			Properties configProps = new Properties();
			// Must run before migrateDeviceTypeAttributes, which reads symKeySet; a missing source
			// value yields null here, and device type 2 then gets no key set entry.
			symKeySet = this.migrateSymmetricKeySetProeprty(ekmProperties
					.getProperty(STRINGS[4]));
			if (symKeySet != null) {
				debug.trace(STRINGS[2], CLASS, METHOD, STRINGS[3] + symKeySet);
			}
			for (int i = 0; i < keysToMigrate.length; i++) {
				if (ekmProperties.getProperty(keysToMigrate[i]) != null) {
					// For the two bounded names, values outside 1 to 120 or values that do not
					// parse fall back to 120: "60" stays 60, while "0", "200" and "abc" all become
					// 120.
					if (keysToMigrate[i].equals(STRINGS[1])
							|| keysToMigrate[i].equals(STRINGS[0])) {
						int numericValue = 120;
						try {
							numericValue = Integer.valueOf(ekmProperties
									.getProperty(keysToMigrate[i]));
							if (numericValue > 120 || numericValue <= 0) {
								// this should not happen but if it does
								// lets set it to 120
								numericValue = 120;
							}
						} catch (NumberFormatException nfe) {
							numericValue = 120;
						}
						configProps.setProperty(keysToMigrate[i],
								String.valueOf(numericValue));
					} else {
						configProps.setProperty(keysToMigrate[i],
								ekmProperties.getProperty(keysToMigrate[i]));
					}
				}
			}
			debug.trace(STRINGS[2], CLASS, METHOD, STRINGS[5] + configProps);
			// Only names present in the source reach the file, and the write happens before device
			// types are touched, so a failure while writing leaves device types unchanged.
			MigrateUtil.writeToTKLMConfigFile(configProps);
			this.migrateDeviceTypeAttributes();
			dumpStat();
		} catch (Exception e) {
			debug.trace(STRINGS[2], CLASS, METHOD, e);
			// Every failure, including those from the group and device type steps, reaches the
			// caller as one KLMException.
			throw new KLMException(e);
		}
	}

	/**
	 * get GROUP JAG migration Status
	 * 
	 * @param deviceProperties
	 */
	public boolean getJAGStatus(Properties deviceProperties) {
		// Both settings must be present. Then a mode selector matching without regard to case, or
		// a nonzero countDevicesJag or countDevicesUnknown, is enough. With only one setting
		// present, the result is false whatever the counters hold.
		boolean bJAGdevice = false;
		Object firstJagSetting = deviceProperties.get(STRINGS[13]);
		Object secondJagSetting = deviceProperties.get(STRINGS[12]);
		boolean hasFirstJagSetting = firstJagSetting != null ? true : false;
		boolean hasSecondJagSetting = secondJagSetting != null ? true : false;
		String modeSelector = (String) deviceProperties.get(STRINGS[10]);
		boolean isSelectorMatch = modeSelector != null ? STRINGS[11]
				.equalsIgnoreCase(modeSelector) : false;
		if ((hasFirstJagSetting && hasSecondJagSetting)
				&& (isSelectorMatch || countDevicesJag != 0 || countDevicesUnknown != 0)) {
			bJAGdevice = true;
		}
		return bJAGdevice;
	}

	/**
	 * get LTO group migration status
	 * 
	 * @param deviceProperties
	 */
	public boolean getLTOStatus(Properties deviceProperties) {
		// True when the key set entry is a non-empty string and either the mode selector matches
		// without regard to case or countDevicesLTO or countDevicesUnknown is nonzero; an empty
		// string counts as absent.
		boolean bLTODevice = false;
		String keySetValue = (String) deviceProperties.get(STRINGS[4]);
		boolean hasKeySet = keySetValue != null
				&& keySetValue.toString().length() > 0 ? true : false;
		String modeSelector = (String) deviceProperties.get(STRINGS[10]);
		boolean isSelectorMatch = modeSelector != null ? STRINGS[11]
				.equalsIgnoreCase(modeSelector) : false;
		if (hasKeySet
				&& (isSelectorMatch || countDevicesLTO != 0 || countDevicesUnknown != 0)) {
			bLTODevice = true;
		}
		return bLTODevice;
	}

	/**
	 * Creates a key group holding the keys named by the symmetric key set
	 * value, or returns the name of an existing group that the value refers
	 * to.
	 * 
	 * @param keySetString
	 *            the symmetric key set value
	 * @return the group name, or null if no group is used
	 * @throws KLMException
	 */
	public String migrateSymmetricKeySetProeprty(String keySetString)
			throws KLMException {
		final String METHOD = STRINGS[38];
		debug.entry(STRINGS[2], CLASS, METHOD, new Object[] { keySetString });
		try {
			// A missing value means no group and a null result, which migrate then stores in
			// symKeySet.
			if (keySetString == null) {
				debug.trace(STRINGS[2], CLASS, METHOD, STRINGS[14]);
				return null;
			}
			String[] keys = null;
			String prefix = null;
			String alias;
			String guidValue = null;
			ArrayList<String> listOfKeyUuids = new ArrayList<String>();
			ArrayList<String> listOfKeyAliases = new ArrayList<String>();
			keys = keySetString.split("");
			byte[] byteArray = null;
			BigInteger bigIntEndChar;
			BigInteger bigIntStartChar;
			GroupEntity groupEntity = GroupEntity.getInstance();
			// All existing key groups are fetched once and compared by name, ignoring case,
			// against the value before anything is created.
			Collection<KLMGroup> listOfAllGroups = groupEntity
					.searchByTemplate(new KLMKeyGroup(), false, null);
			if (listOfAllGroups != null) {
				debug.trace(STRINGS[2], CLASS, METHOD, STRINGS[20]
						+ listOfAllGroups.size());
			} else {
				debug.trace(STRINGS[2], CLASS, METHOD, STRINGS[23]);
			}
			/*
			 * A value that names an existing key group does not lead to a new
			 * group.
			 */
			if (keys.length > 1 && listOfAllGroups != null) {
				for (int cntr = 0; cntr < keys.length; cntr++) {
					for (KLMGroup group : listOfAllGroups) {
						if (group.getGroupName() != null
								&& group.getGroupName().equalsIgnoreCase(
										keys[0])) {
							debug.trace(STRINGS[2], CLASS, METHOD, STRINGS[26]);
							return null;
						}
					}
				}
			} else if (listOfAllGroups != null) {
				// With a single element, a match on an existing group name returns that name and
				// creates no new group.
				for (KLMGroup iterator : listOfAllGroups) {
					if (iterator.getGroupName() != null
							&& iterator.getGroupName().equalsIgnoreCase(keys[0])) {
						return keys[0];
					}
				}
			}
			/*
			 * group metadata/attributes
			 */
			Date currentDate = new Date();
			// The new group is stored before any key is resolved; the deletion further down
			// happens only when the member loop adds no key at all.
			KLMKeyGroup keyGroup = new KLMKeyGroup();
			keyGroup.setGroupName(STRINGS[29]);
			keyGroup.setDeviceType(KLMDeviceType.DefaultDeviceType.LTO.ordinal());
			keyGroup.setInitializationDate(currentDate);
			keyGroup.setActivationDate(currentDate);
			// create the group for the symmetric key set property
			KeyMetaDataEntity keyMetaData = KeyMetaDataEntity.getInstance();
			debug.trace(STRINGS[2], CLASS, METHOD, STRINGS[32]
					+ keyGroup.toString());
			keyGroup = (KLMKeyGroup) groupEntity.create(keyGroup);
			debug.trace(STRINGS[2], CLASS, METHOD, STRINGS[35]);
			for (int i = 0; i < keys.length; i++) {
				keys[i] = keys[i].trim();
				/*
				 * length of a single symmetric key set value should be less
				 * then the length of 12 or have a length equal to 20 + 1
				 */
				String[] array = keys[i].split("");
				int stringLength = array[0].length();
				// Elements longer than 12 characters are traced and skipped unless they are
				// exactly 21 long: lengths 12 and 21 pass, while 13 and 20 are skipped.
				if (stringLength > 12 && stringLength != 21) {
					debug.trace(STRINGS[2], CLASS, METHOD,
							propertyResource.getString(STRINGS[18]));
				} else {

					try {
						// Splits the element into a prefix and a remainder. Length 3 gives a
						// prefix only, length 4 gives a three-character prefix and an empty
						// remainder, and length 5 or more puts everything after index 3 into
						// guidValue.
						if (stringLength <= 3) {
							// a value of up to 3 characters is a prefix only
							prefix = keys[i].substring(0, stringLength);
							guidValue = "";
						} else {
							prefix = keys[i].substring(0, 3);
							if (stringLength > 4) {
								guidValue = keys[i].substring(3,
										keys[i].length());
							} else {
								guidValue = "";
							}
						}
					} catch (Exception e) {
						debug.trace(STRINGS[2], CLASS, METHOD, propertyResource
								.getFormattedString(STRINGS[17],
										new Object[] { keys[i] }));
					}
					// A remainder matching the range pattern is expanded into one alias per
					// counter value; anything else is looked up as a single alias.
					boolean isValidKeyRangeAlias = Pattern.compile(STRINGS[19])
							.matcher(guidValue).matches();
					debug.trace(STRINGS[2], CLASS, METHOD, STRINGS[22]
							+ isValidKeyRangeAlias);
					if (isValidKeyRangeAlias) {
						String longVal = null;
						byteArray = null;
						String[] guidArray = guidValue.split("");
						// calculate the value of all the keys within the range.
						bigIntEndChar = new BigInteger(guidArray[1], 16);
						bigIntStartChar = new BigInteger(guidArray[0], 16);
						if (bigIntEndChar.longValue() <= bigIntStartChar
								.longValue()) {
							debug.trace(STRINGS[2], CLASS, METHOD,
									propertyResource.getString(STRINGS[25]));
							return null;
						}
						longVal = prefix + guidArray[0];
						for (long longCntr = bigIntStartChar.longValue(); longCntr <= bigIntEndChar
								.longValue(); longCntr += 1) {
							try {
								// Each counter is written into 9 bytes, then into hex text, and
								// appended to the prefix to form the alias looked up in the
								// DEFAULT_KS_NAME key store.
								byteArray = EKMKeyStoreInfoProvider
										.LongToByteArray(longCntr, 9);
							} catch (Exception e) {
								// do nothing
							}
							alias = prefix + TKLMUtil.byteArrayToHexString(byteArray);
							boolean includeKey = true;
							// A remainder of exactly 18 characters is only used when its third
							// character equals the expected marker; otherwise that alias is not
							// looked up.
							if (guidValue.length() == 18
									&& !guidValue.substring(2, 3).equals(
											STRINGS[28])) {
								includeKey = false;
							}
							if (includeKey) {
								KLMKey[] listOfKeys = keyMetaData
										.lookupKeyByAlias(alias,
												DEFAULT_KS_NAME);
								// An alias with no key is traced and skipped, whereas more than
								// one key for the same alias stops the whole method with an
								// exception.
								if (listOfKeys == null) {
									debug.trace(STRINGS[2], CLASS, METHOD,
											STRINGS[31] + alias + STRINGS[34]);
								} else if (listOfKeys.length > 1) {
									throw new KLMException(
											propertyResource
													.getFormattedString(
															STRINGS[37],
															new Object[] { alias }));
								}
								if (listOfKeys != null) {
									debug.trace(STRINGS[2], CLASS, METHOD,
											STRINGS[40]
													+ listOfKeys[0].getUUID()
													+ STRINGS[16]
													+ keyGroup.getGroupName());
									listOfKeyUuids.add(listOfKeys[0].getUUID());
									listOfKeyAliases.add(listOfKeys[0]
											.getAlias());
								}

							}
						}
					} else {
						// Outside a range, the alias looked up is keys[0], with the same rules: no
						// match is traced, and more than one match throws.
						KLMKey[] listOfKeys = keyMetaData.lookupKeyByAlias(
								keys[0], DEFAULT_KS_NAME);
						if (listOfKeys == null) {
							debug.trace(STRINGS[2], CLASS, METHOD, STRINGS[31]
									+ keys[0] + STRINGS[34]);
						} else if (listOfKeys.length > 1) {
							throw new KLMException(
									propertyResource
											.getFormattedString(
													STRINGS[37],
													new Object[] { keys[0] }));
						}
						if (listOfKeys != null) {
							debug.trace(STRINGS[2], CLASS, METHOD, STRINGS[40]
									+ listOfKeys[0].getUUID()
									+ STRINGS[16]
									+ keyGroup.getGroupName());
							listOfKeyUuids.add(listOfKeys[0].getUUID());
							listOfKeyAliases.add(listOfKeys[0].getAlias());
						}
					}
				}
			}
			debug.trace(STRINGS[2], CLASS, METHOD, STRINGS[40]
					+ listOfKeyUuids.size() + STRINGS[21]);
			ArrayList<String> input = new ArrayList<String>(1);
			/*
			 * the keys are added one at a time, so a key that already belongs
			 * to another group is skipped without stopping the others.
			 */
			int countAddedKeys = 0;
			for (int cntr = 0; cntr < listOfKeyUuids.size(); cntr++) {
				input.clear();
				input.add(listOfKeyUuids.get(cntr));
				try {
					groupEntity.addMembers(input, keyGroup.getUuid(),
							KLMGroup.MEMBER_TYPE.KEY.getMemberType());
					countAddedKeys++;
					debug.trace(STRINGS[2], CLASS, METHOD, STRINGS[24]
							+ listOfKeyAliases.get(cntr)
							+ STRINGS[27]);
				} catch (EntityExistsInOtherGroupsException eeioge) {
					debug.trace(STRINGS[2], CLASS, METHOD, eeioge);
					debug.trace(STRINGS[2], CLASS, METHOD, STRINGS[30]
							+ listOfKeyAliases.get(cntr)
							+ STRINGS[33]);
				} catch (Exception e) {
					e.printStackTrace();
					debug.trace(STRINGS[2], CLASS, METHOD, e);
					throw new KLMException(e.getLocalizedMessage());
				}
			}
			debug.trace(STRINGS[2], CLASS, METHOD, STRINGS[36] + countAddedKeys
					+ STRINGS[21]);
			// With no key added, the empty group is deleted and null returned, so device type 2
			// later receives no key set entry.
			if (countAddedKeys == 0) {
				debug.trace(STRINGS[2], CLASS, METHOD, STRINGS[39]);
				debug.trace(STRINGS[2], CLASS, METHOD,
						STRINGS[15] + keyGroup.getUuid());
				groupEntity.delete(keyGroup.getUuid());
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			debug.trace(STRINGS[2], CLASS, METHOD, e);
			throw new KLMException(e.getLocalizedMessage());
		}
		// On success, the name given to the newly created group is returned and becomes symKeySet.
		return STRINGS[29];
	}

	/**
	 * Copies the migrated properties into the extended properties of the
	 * device types.
	 * 
	 * @throws KLMException
	 */
	private void migrateDeviceTypeAttributes() throws KLMException {
		final String METHOD = STRINGS[50];
		debug.entry(STRINGS[2], CLASS, METHOD);
		DeviceTypeCache.getInstance();
		String modeSelector = (String) ekmProperties.get(STRINGS[10]);
		String firstJagSetting = (String) ekmProperties.get(STRINGS[13]);
		String secondJagSetting = (String) ekmProperties.get(STRINGS[12]);
		// Computed once from the source mode selector and written unchanged into both device type
		// 1 and device type 2.
		String accept_unknown_drives = modeSelector != null
				&& modeSelector.equalsIgnoreCase(STRINGS[11]) ? ""
				: "";
		debug.trace(STRINGS[2], CLASS, METHOD, STRINGS[49]
				+ accept_unknown_drives);
		// Updates device types 1, 2 and 3 in turn, each with a fresh extended property set. Type 1
		// gets the unknown-drive entry plus whichever of the two settings checked by getJAGStatus
		// are present. Type 2 gets the entry plus symKeySet when it is set. Type 3 gets an empty
		// set and a trace.
		for (int cntr = 1; cntr < 4; cntr++) {
			debug.trace(STRINGS[2], CLASS, METHOD, STRINGS[48] + cntr);
			DeviceTypeEntity deviceType = DeviceTypeEntity.getInstance();
			KLMDeviceType newDeviceType = new KLMDeviceType();
			Properties pItem = new Properties();
			if (cntr == 1) {
				pItem.put(ACCEPT_UNKNOWN_DRIVES_IN_DB, accept_unknown_drives);
				if (firstJagSetting != null) {
					pItem.put(STRINGS[13], firstJagSetting);
				}
				if (secondJagSetting != null) {
					pItem.put(STRINGS[12], secondJagSetting);
				}
			} else if (cntr == 2) {
				pItem.put(ACCEPT_UNKNOWN_DRIVES_IN_DB, accept_unknown_drives);
				if (symKeySet != null) {
					pItem.put(STRINGS[4], symKeySet);
				}
			} else {
				debug.trace(STRINGS[2], CLASS, METHOD, STRINGS[47] + cntr
						+ STRINGS[46] + STRINGS[45]);
			}
			newDeviceType.setExtendedProperties(pItem);
			debug.trace(STRINGS[2], CLASS, METHOD, STRINGS[44]
					+ newDeviceType.toString());
			// The device type id is the loop counter itself, so each update replaces the extended
			// properties of ids 1, 2 and 3 respectively.
			deviceType.update(cntr, newDeviceType, false);
		}
	}

	@Override
	public void dumpStat() {
		final String METHOD = STRINGS[9];
		// Builds one trace line from a system property value joined with fixed text; a missing
		// property appears as "null" because of string concatenation.
		String propertyValue = System.getProperty(STRINGS[8]);
		StringBuffer buff = new StringBuffer();
		buff.append(propertyValue + STRINGS[7]);
		buff.append(propertyValue + STRINGS[6] + propertyValue);
		buff.append(STRINGS[7] + propertyValue);
		debug.trace(STRINGS[2], CLASS, METHOD, buff.toString());
	}

	@Override
	public void rollback() throws Exception {
	}

	/**
	 * Only a one-character array is changed, by XOR with 0x13; empty or longer arrays reach decode
	 * unchanged.
	 */
	private static char[] prepare(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x13;
		}
		return chars;
	}

	/**
	 * XORs each character with a mask chosen by its index modulo 5, cycling through 105, 33, 71,
	 * 100 and 19; index 7 uses 71 because 7 % 5 is 2. The result is interned, so equal results
	 * share one String instance.
	 */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 105;
				break;
			case 1:
				mask = 33;
				break;
			case 2:
				mask = 71;
				break;
			case 3:
				mask = 100;
				break;
			default:
				mask = 19;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

}
