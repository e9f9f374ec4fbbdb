/*
 * Moves a set of migration source properties into the new server. Selected keys are copied into
 * the configuration file, a symmetric key set is rebuilt in the database from key aliases, and
 * extended properties are updated per device type. The constructor stores the source Properties
 * and calls init, which loads the shared Config instance before migrate can run. migrate builds
 * the key set first and keeps its name in symKeySet, then writes the copied keys, then calls
 * migrateDeviceTypeAttributes, which reads symKeySet, and finally logs a summary. All literal text
 * comes from string tables unmasked with a repeating XOR mask when the class loads.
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
import java.util.Iterator;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigPropertiesMigrate extends MigrateComp {

	// String table; every entry is stored masked and decoded at class load.
	private static final String[] strings = {
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")) };

	/**
	 * Fully qualified class name, passed to every debug entry, exit and trace call as the class
	 * argument.
	 */
	private static final String CLASS = ConfigPropertiesMigrate.class
			.getName();
	/**
	 * Static initializers run in text order, so this lookup into strings works only because the
	 * strings table is declared above it; moving this field earlier would read a null array.
	 */
	private static PropertyResource messageProperties = new PropertyResource(
			strings[51]);
	/**
	 * Per-instance handle to the shared debug logger used for every entry, exit and trace message
	 * in this class.
	 */
	private KMSDebug debug = KMSDebug.getInstance();

	/**
	 * Key written into the extended properties of device types 1 and 2 by
	 * migrateDeviceTypeAttributes.
	 */
	String ACCEPT_UNKNOWN_DRIVES_IN_DB = strings[50];
	/**
	 * Property names copied from the source into the new configuration file; the entries
	 * strings[6] and strings[9] are the two values migrate treats as retrieval limits, and they
	 * also depend on strings being initialized first.
	 */
	private static String[] keysToMigrate = { decode(prepare("")),
			decode(prepare("")), decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")), strings[6], strings[9],
			decode(prepare("")), decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")) };

	// migrated keys
	private static String[] keysToMigrateToDb = { strings[2], strings[49],
			strings[48] };

	/**
	 * Source properties given to the constructor; migrate does nothing at all when this is null or
	 * empty.
	 */
	private Properties ekmProperties;

	/**
	 * Name of the symmetric key set produced by migrate, or null when none was migrated;
	 * migrateDeviceTypeAttributes stores it on device type 2 only when it is non-null.
	 */
	String symKeySet = null;

	private Connection connection;

	/**
	 * Calls init at the end, so a failure to load the configuration surfaces here as an exception
	 * and no instance is returned.
	 */
	public ConfigPropertiesMigrate(Connection dbEkmConnection,
			Properties ekmProperty) throws Exception {
		ekmProperties = ekmProperty;
		connection = dbEkmConnection;
		init();
	}

	/**
	 * Loads the named Config instance from the file TKLMUtil.getConfigFile returns; any failure is
	 * printed and rethrown wrapped in a KLMException.
	 */
	@Override
	public void init() throws KLMException {
		final String METHOD = strings[5];
		debug.entry(strings[3], CLASS, METHOD);
		try {
			Config config = Config.getInstance(strings[4]);
			config.init(TKLMUtil.getConfigFile());

		} catch (Exception e) {
			e.printStackTrace();
			throw new KLMException(e);
		}
		debug.exit(strings[3], CLASS, METHOD);
	}

	@Override
	public void migrate() throws KLMException {
		final String METHOD = strings[3];
		debug.entry(strings[3], CLASS, METHOD);

		try {

			// With no source properties, nothing is written to the file or the database and
			// dumpStat is not called.
			if (ekmProperties != null && ekmProperties.size() > 0) {

				Properties config = new Properties();

				// The key set is handled before the file write, and its result must be stored in
				// the field because migrateDeviceTypeAttributes reads symKeySet later.
				symKeySet = migrateSymmetricKeySetProeprty((String) ekmProperties
						.getProperty(strings[0]));
				if (symKeySet != null) {
					debug.trace(
							strings[3],
							CLASS,
							METHOD,
							strings[7]
									+ symKeySet);
				}

				for (int i = 0; i < keysToMigrate.length; i++) {
					// Keys absent from the source are skipped rather than written as empty values.
					if (ekmProperties.getProperty(keysToMigrate[i]) != null) {
						if (!(keysToMigrate[i].equals(strings[6]) || keysToMigrate[i]
								.equals(strings[9]))) {
							config.setProperty(keysToMigrate[i],
									ekmProperties.getProperty(keysToMigrate[i]));
						} else {
							// Retrieval limits outside 1..120 fall back to 120.
							int numRetrievals;
							// Integer.valueOf does not trim, so " 50" fails to parse and becomes
							// 120 just like "abc"; "50" stays 50, while "0" and "200" both become
							// 120.
							try {
								numRetrievals = Integer.valueOf(
										((String) ekmProperties
												.getProperty(keysToMigrate[i])))
										.intValue();
								if (numRetrievals > 120 || numRetrievals <= 0) {
									numRetrievals = 120;
								}
							} catch (NumberFormatException e) {
								numRetrievals = 120;
							}
							config.setProperty(keysToMigrate[i],
									String.valueOf(numRetrievals));
						}
					}
				}

				debug.trace(strings[3], CLASS, METHOD,
						strings[8] + config);
				// The file is written before device types are updated, so if the update fails the
				// file keeps the new values; every exception here is rethrown as a KLMException.
				MigrateUtil.writeToTKLMConfigFile(config);
				migrateDeviceTypeAttributes();
				dumpStat();
			}

		} catch (Exception e) {
			debug.trace(strings[3], CLASS, METHOD, e);
			throw new KLMException(e);
		}
	}

	/**
	 * Returns true only when both JAG properties are present, with any value including empty, and
	 * either the device type property equals strings[1] ignoring case or the JAG or unknown device
	 * counters are non-zero; props.get ignores Properties defaults.
	 */
	public boolean getJAGStatus(Properties props) {
		Object jagAlgo = null;
		Object jagSeed = null;

		boolean migratedJAG = false;
		jagAlgo = props.get(keysToMigrateToDb[1]);
		jagSeed = props.get(keysToMigrateToDb[2]);
		boolean jagAlgoSet = (jagAlgo != null);
		boolean jagSeedSet = (jagSeed != null);

		String deviceType = (String) props.get(strings[2]);
		boolean jagDeviceType = false;
		if (deviceType != null)
			jagDeviceType = strings[1].equalsIgnoreCase(deviceType);

		if (jagAlgoSet && jagSeedSet
				&& (jagDeviceType || countDevicesJag != 0 || countDevicesUnknown != 0))
			migratedJAG = true;
		return migratedJAG;
	}

	/**
	 * Like getJAGStatus, but it needs a non-empty symmetric key set value and checks the LTO and
	 * unknown device counters.
	 */
	public boolean getLTOStatus(Properties props) {
		String ltoKeys = null;
		boolean migratedLTO = false;

		ltoKeys = (String) props.get(strings[0]);
		boolean ltoAlgoSet = (ltoKeys != null && ltoKeys.toString().length() > 0);

		String deviceType = (String) props.get(strings[2]);
		boolean ltoDeviceType = false;
		if (deviceType != null)
			ltoDeviceType = strings[1].equalsIgnoreCase(deviceType);

		if (ltoAlgoSet
				&& (ltoDeviceType || countDevicesLTO != 0 || countDevicesUnknown != 0))
			migratedLTO = true;

		return migratedLTO;
	}

	// Migrate symmetric key set property from EKM back-end to TKLM DB.
	//
	// If a symmetric key set named like the first entry already exists, no
	// new set is created. Otherwise a new symmetric key set is created and the
	// keys named in the property are added to it.
	//
	// Returns the name of the symmetric key set to use, or null when nothing
	// was migrated.
	//
	// In case exception, throw exception.

	public String migrateSymmetricKeySetProeprty(String symKeySetValue)
			throws KLMException {
		final String METHOD = strings[15];
		String symmetricKeyLabel = null;
		String uuidValue = null;
		debug.entry(strings[3], CLASS, METHOD,
				new Object[] { symKeySetValue });
		try {

			// A null value returns null at once, with no database access.
			if (symKeySetValue == null) {
				debug.trace(strings[3], CLASS, METHOD,
						strings[18]);
				return null;
			}

			String[] captureAliases = symKeySetValue.split("");

			// check any symmetric key set with same name is existing in DB or
			// not
			GroupEntity groupEnt = GroupEntity.getInstance();
			// An empty KLMKeyGroup template is used to fetch the existing key groups; a null
			// result is treated as no groups.
			Collection groups = groupEnt
					.searchByTemplate(new KLMKeyGroup());

			if (groups != null)
				debug.trace(strings[3], CLASS, METHOD, strings[24]
						+ groups.size());
			else
				debug.trace(strings[3], CLASS, METHOD, strings[27]);

			// With several entries, an existing group matching the first entry ends the method
			// with null; with one entry, a match returns that existing name so the set is reused.
			if (captureAliases.length > 1 && groups != null) {
				for (int i = 0; i < captureAliases.length; i++) {
					Iterator it = groups.iterator();
					while (it.hasNext()) {
						KLMGroup group = (KLMGroup) it.next();

						if (group.getGroupName() != null
								&& group.getGroupName().equalsIgnoreCase(
										captureAliases[0])) {
							debug.trace(
									strings[3],
									CLASS,
									METHOD,
									strings[30]);
							return null;
						}
					}
				}

			} else {
				if (groups != null) {

					Iterator it = groups.iterator();
					while (it.hasNext()) {
						KLMGroup group = (KLMGroup) it.next();

						if (group.getGroupName() != null
								&& group.getGroupName().equalsIgnoreCase(
										captureAliases[0])) {
							return captureAliases[0];
						}
					}
				}
			}

			// Holds the aliases in step with keyUUIDList, so the same index names the same key in
			// the log messages of the member loop.
			ArrayList<String> keyInFirstPosition = new ArrayList<String>();

			KLMKeyGroup g1 = new KLMKeyGroup();

			Date cDate = new Date();
			// The new group always gets the fixed name strings[33], which is also the name
			// returned on success, plus the LTO device type and the current time as both its
			// initialization and activation dates.
			g1.setGroupName(strings[33]);
			g1.setDeviceType(KLMDeviceType.DefaultDeviceType.LTO.ordinal());
			g1.setInitializationDate(cDate);
			g1.setActivationDate(cDate);

			KeyMetaDataEntity keyMeta = KeyMetaDataEntity.getInstance();

			debug.trace(strings[3], CLASS, METHOD,
					strings[36]
							+ g1.toString());
			// The group is created before any key is found, so it can be deleted again further
			// down when no member could be added.
			KLMKeyGroup group = (KLMKeyGroup) groupEnt.create(g1);
			debug.trace(strings[3], CLASS, METHOD,
					strings[39]);

			ArrayList keyUUIDList = new ArrayList();

			// An entry's first part is accepted if it has at most 12 characters or exactly 21; for
			// example, 8 and 21 pass, while 15 is logged and skipped.
			int validLength = 12;
			int invalidLength = 21;

			for (int i = 0; i < captureAliases.length; i++) {
				captureAliases[i] = captureAliases[i].trim();
				String[] firstUUIDAliasCombination = captureAliases[i]
						.split("");
				if (!(firstUUIDAliasCombination[0].length() <= validLength || firstUUIDAliasCombination[0]
						.length() == invalidLength)) {
					debug.trace(strings[3], CLASS, METHOD,
							messageProperties.getString(strings[22]));
					continue;
				}

				try {
					// The label is the first three characters, or the whole first part when it is
					// that short. The value is the rest of the full entry from index 3, but only
					// when the first part is longer than 4. For example, a 4-character first part
					// gives a 3-character label and an empty value.
					if (firstUUIDAliasCombination[0].length() <= 3) {
						symmetricKeyLabel = captureAliases[i]
								.substring(
										0,
										firstUUIDAliasCombination[0].length());
						uuidValue = "";
					} else {
						symmetricKeyLabel = captureAliases[i].substring(0, 3);
						if (firstUUIDAliasCombination[0].length() > 4)
							uuidValue = captureAliases[i].substring(3,
									captureAliases[i].length());
						else
							uuidValue = "";
					}

				} catch (Exception e) {
					debug.trace(
							strings[3],
							CLASS,
							METHOD,
							messageProperties.getFormattedString(strings[21],
									new Object[] { captureAliases[i] }));
				}
				String pattern = strings[23];
				Pattern p = Pattern.compile(pattern);
				// The pattern must match the whole value, because matches() is used and not
				// find().
				Matcher m = p.matcher(uuidValue);

				boolean contain = m.matches();
				debug.trace(strings[3], CLASS, METHOD,
						strings[26] + contain);

				if (contain) {
					// A range of key values: every value from the first to
					// the second bound is looked up.
					byte[] keyByUUID = null;
					String[] captureUUid = uuidValue.split("");
					// Both bounds are parsed as hexadecimal, and they are compared and iterated as
					// longs. For example, bounds 0A and 0F give k from 10 to 15, so six aliases
					// are looked up.
					BigInteger endValue = new BigInteger(
							captureUUid[1], 16);
					BigInteger startValue = new BigInteger(captureUUid[0],
							16);
					// A range whose end does not exceed its start makes the whole method return
					// null, and later entries are not processed.
					if (endValue.longValue() <= startValue.longValue()) {
						debug.trace(
								strings[3],
								CLASS,
								METHOD,
								messageProperties
										.getString(strings[29]));
						return null;
					}
					String aliasWithKeyUUID = symmetricKeyLabel
							+ captureUUid[0];
					for (long k = startValue.longValue(); k <= endValue
							.longValue(); k++) {
						String key;
						try {
							keyByUUID = EKMKeyStoreInfoProvider
									.LongToByteArray(k, 9);
						} catch (Exception e) {
							// ignore this
						}
						key = TKLMUtil.byteArrayToHexString(keyByUUID);

						// Each candidate alias is the label followed by the hex form of the byte
						// array built from k.
						aliasWithKeyUUID = symmetricKeyLabel + key;
						// For a value of 18 characters, the value is only
						// taken when the symbol at the 3rd position matches.
						boolean valid = true;
						// The test reads uuidValue, not k, so it passes or fails for the whole
						// range at once.
						if (uuidValue.length() == 18) {

							valid = uuidValue.substring(2, 3).equals(strings[32]) ? true
									: false;
						}

						if (valid) {
							// An alias with no key in the default keystore is logged and skipped,
							// one with more than one key aborts with a KLMException, and a single
							// match records its UUID and alias.
							KLMKey[] klmKey = keyMeta
									.lookupKeyByAlias(
											aliasWithKeyUUID,
											this.DEFAULT_KS_NAME);
							if (klmKey == null) {
								debug.trace(strings[3], CLASS, METHOD,
										strings[35] + aliasWithKeyUUID
												+ strings[38]);
							} else if (klmKey.length > 1) {
								throw new KLMException(messageProperties
										.getFormattedString(strings[14],
												new Object[] { aliasWithKeyUUID }));
							}
							if (klmKey != null) {

								debug.trace(strings[3], CLASS, METHOD,
										strings[17] + klmKey[0].getUUID()
												+ strings[20] + group.getGroupName());
								keyUUIDList.add(klmKey[0].getUUID());
								keyInFirstPosition.add(klmKey[0].getAlias());
							}
						}

					}
				} else {
					// Values that are not a range are looked up once, using the first entry's text
					// as the alias, with the same rules for no match and for more than one match.
					KLMKey[] klmKey = keyMeta.lookupKeyByAlias(
							captureAliases[0], this.DEFAULT_KS_NAME);
					if (klmKey == null) {
						debug.trace(strings[3], CLASS, METHOD,
								strings[35] + captureAliases[0]
										+ strings[38]);
					} else if (klmKey.length > 1) {
						throw new KLMException(messageProperties
								.getFormattedString(strings[14],
										new Object[] { captureAliases[0] }));
					}
					if (klmKey != null) {
						debug.trace(strings[3], CLASS, METHOD,
								strings[17] + klmKey[0].getUUID() +
										strings[20] + group.getGroupName());
						keyUUIDList.add(klmKey[0].getUUID());
						keyInFirstPosition.add(klmKey[0].getAlias());

					}
				}
			}

			debug.trace(
					strings[3],
					CLASS,
					METHOD,
					strings[17]
							+ keyUUIDList.size() + strings[25]);

			int index = 0;
			ArrayList<String> arrKeyUUID = new ArrayList<String>(1);
			int countMigratedKeysin1stPosition = 0;
			// Members are added one at a time through a one-element list. A key already in another
			// group is logged and skipped without stopping the rest, any other error aborts, and
			// only successful additions are counted.
			while (index < keyUUIDList.size()) {
				try {

					arrKeyUUID.clear();
					arrKeyUUID.add((String) keyUUIDList.get(index));
					groupEnt.addMembers(arrKeyUUID, group.getUuid(),
							KLMGroup.MEMBER_TYPE.KEY.getMemberType());
					countMigratedKeysin1stPosition++;

					debug.trace(strings[3], CLASS, METHOD,
							strings[28]
									+ keyInFirstPosition.get(index)
									+ strings[31]);
				} catch (EntityExistsInOtherGroupsException ekog) {
					debug.trace(strings[3], CLASS, METHOD, ekog);
					debug.trace(
							strings[3],
							CLASS,
							METHOD,
							strings[34]
									+ keyInFirstPosition.get(index)
									+ strings[37]);
				} catch (Exception e) {
					e.printStackTrace();
					debug.trace(strings[3], CLASS, METHOD, e);
					throw new KLMException(e.getLocalizedMessage());
				}
				index++;
			}

			debug.trace(strings[3], CLASS, METHOD,
					strings[40]
							+ countMigratedKeysin1stPosition + strings[25]);
			if (countMigratedKeysin1stPosition == 0) {
				// No key was added, so the newly created set is removed again.
				debug.trace(strings[3], CLASS, METHOD,
						strings[16]);
				debug.trace(strings[3], CLASS, METHOD,
						strings[19]
								+ group.getUuid());
				groupEnt.delete(group.getUuid());
				return null;
			}
			return strings[33];
		} catch (Exception e) {
			e.printStackTrace();
			debug.trace(strings[3], CLASS, METHOD, e);
			throw new KLMException(e.getLocalizedMessage());
		}

	}

	// Stores the migrated properties as extended properties of the device
	// types 1 to 3: the JAG properties on type 1 and the migrated symmetric
	// key set on type 2.

	private void migrateDeviceTypeAttributes() throws KLMException {
		final String METHOD = strings[47];
		int i = -1;
		debug.entry(strings[3], CLASS, METHOD);

		DeviceTypeCache.getInstance();

		// The device type and the two JAG values are read with get, so Properties defaults are not
		// used.
		String devTyp = (String) ekmProperties.get(strings[2]);
		String ekmJAGAlgo = (String) ekmProperties.get(keysToMigrateToDb[1]);
		String ekmJAGSeed = (String) ekmProperties.get(keysToMigrateToDb[2]);
		String acceptUnknownDrives;
		if (devTyp == null || !devTyp.equalsIgnoreCase(strings[1])) {
			acceptUnknownDrives = "";
		} else
			acceptUnknownDrives = "";

		debug.trace(strings[3], CLASS, METHOD,
				strings[46]
						+ acceptUnknownDrives);

		// Updates device types 1, 2 and 3 in turn, each with a fresh KLMDeviceType; type 3
		// receives an empty Properties, and any update failure propagates to migrate.
		for (int k = 1; k < 4; k++) {

			debug.trace(strings[3], CLASS, METHOD, strings[45]
					+ k);
			DeviceTypeEntity dte = DeviceTypeEntity.getInstance();
			KLMDeviceType deviceType = new KLMDeviceType();
			Properties props = new Properties();

			if (k == 1) {
				props.put(ACCEPT_UNKNOWN_DRIVES_IN_DB, acceptUnknownDrives);
				if (ekmJAGAlgo != null) {
					props.put(keysToMigrateToDb[1], ekmJAGAlgo);
				}
				if (ekmJAGSeed != null) {
					props.put(keysToMigrateToDb[2], ekmJAGSeed);
				}

			} else if (k == 2) {
				props.put(ACCEPT_UNKNOWN_DRIVES_IN_DB, acceptUnknownDrives);
				if (symKeySet != null) {
					props.put(strings[0], symKeySet);
				}

			} else {
				debug.trace(strings[3], CLASS, METHOD, strings[44] + k
						+ strings[43] + strings[42]);
			}

			deviceType.setExtendedProperties(props);
			debug.trace(strings[3], CLASS, METHOD,
					strings[41]
							+ deviceType.toString());
			dte.update(k, deviceType, false);

		}

	}

	@Override
	public void dumpStat() {

		// The line break text comes from a system property; the summary is framed by strings[10]
		// lines and sent only to the debug trace.
		String cr = System.getProperty(strings[11]);

		StringBuffer msgSummary = new StringBuffer();

		msgSummary.append(cr + strings[10]);
		msgSummary.append(cr + strings[13] + cr);
		msgSummary.append(strings[10] + cr);
		debug.trace(strings[3], CLASS, strings[12], msgSummary.toString());
	}

	/**
	 * Does nothing, so nothing written by migrate is undone through this method.
	 */
	@Override
	public void rollback() throws Exception {
	}

	// A literal of fewer than two characters gets an extra mask on its first
	// character.
	private static char[] prepare(String encoded) {
		char[] chars = encoded.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 7;
		}
		return chars;
	}

	// Unmasks every character with a five-value repeating mask.
	private static String decode(char[] chars) {
		// XORs the passed array in place with masks 91, 72, 114, 35 and 7 chosen by i % 5; for
		// example, index 7 gives 7 % 5 = 2 and mask 114. Applying the same mask twice gives back
		// the input.
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 91;
				break;
			case 1:
				mask = 72;
				break;
			case 2:
				mask = 114;
				break;
			case 3:
				mask = 35;
				break;
			default:
				mask = 7;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		// Interning makes equal entries share one String instance.
		return new String(chars).intern();
	}

}
