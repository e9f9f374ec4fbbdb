/*
 * Migrates settings from an older properties set into the current server configuration and
 * database. The constructor stores the properties and loads the current config file through
 * init(). migrate() then runs four steps in a fixed order: it builds a key group from the
 * symmetric key set property and keeps the result in symKeySet, copies a fixed list of keys into
 * the config file (clamping two minute values), writes extended attributes for device types 1 and
 * 2 (type 2 reads symKeySet, so it must come after the group step), and logs a summary. Every
 * property name, log label and message comes from a string table that the static initializer fills
 * once.
 */
package com.ibm.tklm.migration.ekm21;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.EntityExistsInOtherGroupsException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMDeviceType.DefaultDeviceType;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMGroup.MEMBER_TYPE;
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

public class ConfigPropertiesMigrate extends MigrateComp {

	/**
	 * Source properties given to the constructor; migrate() and migrateDeviceTypeAttributes() both
	 * read from it, and a null or empty set makes migrate() do nothing.
	 */
	private Properties ekmProperties = null;
	private Connection con = null;
	private KMSDebug debug = KMSDebug.getInstance();
	/**
	 * Filled from the string table while the instance is built, so the static initializer must
	 * already have run; used as the attribute name for device types 1 and 2.
	 */
	String ACCEPT_UNKNOWN_DRIVES_IN_DB = stringTable(41);
	/**
	 * Result of the key group step in migrate(): either a group name or null. It is stored as the
	 * symmetric key set attribute of device type 2 only when it is non-null.
	 */
	String symKeySet = null;
	private static PropertyResource resources;
	private static String[] keysToMigrate;
	private static String[] keysToMigrateToDb;

	/**
	 * Keeps the connection and properties, then loads the config file at once, so a failure to
	 * read the config stops construction with a KLMException.
	 */
	public ConfigPropertiesMigrate(Connection conn, Properties props) throws Exception {
		ekmProperties = props;
		con = conn;
		init();
	}

	@Override
	public void init() throws KLMException {
		debug.entry(stringTable(30), CLASS, stringTable(11));
		try
		{
			// Any failure from loading the config is printed and rethrown as a KLMException, so
			// callers see a single exception type.
			Config.getInstance(stringTable(4)).init(TKLMUtil.getConfigFile());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new KLMException(e);
		}
		debug.exit(stringTable(30), CLASS, stringTable(83));
	}

	@Override
	public void migrate() throws KLMException {

		final String methodName = stringTable(81);
		debug.entry(stringTable(30), CLASS, methodName);
		try
		{
			// The property set must be non-null and non-empty; if it isn't, nothing is migrated
			// and no error is raised.
			if (ekmProperties != null && ekmProperties.size() > 0)
			{
				Properties propertiesToAdd = new Properties();

				// Verify key group representation
				try
				{
					// Runs first because it sets symKeySet, which migrateDeviceTypeAttributes()
					// reads later in this method.
					symKeySet = migrateSymmetricKeySetProeprty(ekmProperties.getProperty(stringTable(35)));
					if (symKeySet != null)
						debug.trace(stringTable(30), CLASS, methodName, stringTable(0) + symKeySet);
				}
				catch (NumberFormatException e)
				{
					throw wrapException(e);
				}
				// Only keys that are present in the source properties are copied, so keys missing
				// from the old set are never written to the config file.
				for (int i = 0; i < keysToMigrate.length; i++)
				{
					try
					{
						if (ekmProperties.getProperty(keysToMigrate[i]) != null)
						{
							// Values outside 1..120 (or not a number) are replaced by 120
							if (keysToMigrate[i].equals(stringTable(82)) || keysToMigrate[i].equals(stringTable(33)))
							{
								String str = ekmProperties.getProperty(keysToMigrate[i]);
								int minutes;
								try
								{
									// For example "45" stays 45, while "0", "300" or "abc" all
									// become 120.
									minutes = Integer.valueOf(str);
									if (minutes > 120 || minutes <= 0)
										minutes = 120;
								}
								catch (NumberFormatException e)
								{
									minutes = 120;
								}
								propertiesToAdd.setProperty(keysToMigrate[i], String.valueOf(minutes));
							}
							else
								propertiesToAdd.setProperty(keysToMigrate[i], ekmProperties.getProperty(keysToMigrate[i]));
						}
					}
					catch (NumberFormatException e)
					{
						throw wrapException(e);
					}

				}
				debug.trace(stringTable(30), CLASS, methodName, stringTable(36) + propertiesToAdd);
				// Writes the collected keys in one call after the loop, so a failure partway
				// through the loop leaves the config file unchanged.
				MigrateUtil.writeToTKLMConfigFile(propertiesToAdd);
				this.migrateDeviceTypeAttributes();
				this.dumpStat();
			}
			else
				return;
		}
		catch (Exception e)
		{
			// Any failure in the steps above, including one from the config write or a device type
			// update, is logged and then rethrown wrapped in a KLMException.
			debug.trace(stringTable(30), CLASS, methodName, e);
			throw new KLMException(e);
		}

	}

	/**
	 * Returns true only when both table properties 23 and 71 are present and at least one of these
	 * holds: property 56 equals the expected value (case-insensitive), the JAG device counter is
	 * non-zero, or the unknown device counter is non-zero. The counters are fields this class
	 * reads but does not declare.
	 */
	public boolean getJAGStatus(Properties ekmProperties)
	{
		boolean jagEncryption = false;
		Object jagSSH = ekmProperties.get(stringTable(23));
		Object jagPW = ekmProperties.get(stringTable(71));
		boolean samePwd = jagSSH != null ? true : false;
		boolean samePwd1 = jagPW != null ? true : false;

		final String jag = (String) ekmProperties.get(stringTable(56));

		boolean onDeviceEncryption = false;

		try
		{
			if (jag != null && stringTable(60).equalsIgnoreCase(jag))
				onDeviceEncryption = true;
		}
		catch (NumberFormatException e)
		{
			throw wrapException(e);
		}
		// Both settings must be present; then check for JAG devices joined to key servers
		try
		{
			// If either setting is absent, the result stays false whatever the device counters
			// hold.
			if (samePwd && samePwd1)
			{
				if (onDeviceEncryption || countDevicesJag != 0)
				{
					jagEncryption = true;
				}
				else if (countDevicesUnknown != 0)
				{
					jagEncryption = true;
				}
			}
		}
		catch (NumberFormatException e)
		{
			throw wrapException(e);
		}
		return jagEncryption;
	}

	/**
	 * Returns true only when the symmetric shared key set property is non-empty and at least one
	 * of these holds: the LTO flag property matches (case-insensitive), the LTO device counter is
	 * non-zero, or the unknown device counter is non-zero.
	 */
	public boolean getLTOStatus(Properties ekmProperties)
	{

		boolean ltoEncryption = false;

		String symmetricSharedKeySet = (String) ekmProperties.get(stringTable(27));
		boolean toml = false;
		try
		{
			// A null value and an empty string both count as "not set".
			if (symmetricSharedKeySet == null || symmetricSharedKeySet.toString().length() <= 0)
				toml = false;
			else
				toml = true;
		}
		catch (NumberFormatException e)
		{
			throw wrapException(e);
		}

		final String lto = (String) ekmProperties.get(stringTable(13));
		boolean ltoDeviceEncryption = false;
		try
		{
			if (lto != null && stringTable(61).equalsIgnoreCase(lto))
				ltoDeviceEncryption = true;
		}
		catch (NumberFormatException e)
		{
			throw wrapException(e);
		}

		try
		{
			if (toml)
			{
				if (ltoDeviceEncryption || countDevicesLTO != 0)
				{
					ltoEncryption = true;
				}
				else if (countDevicesUnknown != 0)
				{
					ltoEncryption = true;
				}
			}

		}
		catch (NumberFormatException e)
		{
			throw wrapException(e);
		}

		return ltoEncryption;
	}

	/**
	 * Turns the key set text into a key group and returns a group name, or null when nothing was
	 * migrated. The flow is: reuse or reject an existing group, create a new LTO group, gather key
	 * UUIDs for each entry (either a hex range or a single alias), add them to the group one at a
	 * time, and delete the group again if no key joined it.
	 */
	public String migrateSymmetricKeySetProeprty(String symmetricKeySet) throws KLMException {
		String prefix = null;
		String suffix = null;
		final String methodName = stringTable(80);
		final String sep = stringTable(16);

		debug.entry(stringTable(30), CLASS, methodName, new Object[] { symmetricKeySet });
		try
		{
			// A missing property is not an error: the caller receives null and no group is
			// created.
			if (symmetricKeySet == null)
			{
				debug.trace(stringTable(30), CLASS, methodName, stringTable(28));
				return null;
			}
			String[] lines = symmetricKeySet.split("");

			// Looks up all key groups through a search with an empty template, so that the entry
			// names can be compared with the names of existing groups.
			GroupEntity groupEntity = GroupEntity.getInstance();
			Collection<KLMGroup> groups = null;
			KLMKeyGroup template = new KLMKeyGroup();
			try
			{
				groups = groupEntity.searchByTemplate(template);
				if (groups != null)
					debug.trace(stringTable(30), CLASS, methodName, stringTable(74) + groups.size());
				else
					debug.trace(stringTable(30), CLASS, methodName, stringTable(52));

				// An existing group named like the first item stops the migration of this property
				if (lines.length > 1 && groups != null)
				{
					for (int i = 0; i < lines.length; i++)
					{
						Collection<KLMGroup> it = groups;
						for (KLMGroup existingGroup : it)
						{
							if (existingGroup.getGroupName() != null && existingGroup.getGroupName().equalsIgnoreCase(lines[0]))
							{
								debug.trace(stringTable(30), CLASS, methodName, stringTable(45));
								return null;
							}
						}

					}

				}
				else if (groups != null)
				{
					Collection<KLMGroup> it = groups;
					for (KLMGroup existingGroup : it)
					{

						if (existingGroup.getGroupName() != null && existingGroup.getGroupName().equalsIgnoreCase(lines[0]))
						{
							// A single entry that matches an existing group name
							// (case-insensitive) is returned as is, and no new group is created.
							return lines[0];
						}
					}
				}
			}
			catch (Exception e1)
			{
				throw wrapException(e1);
			}

			// create group
			Date dt = new Date();
			// The new group always gets the same fixed name and the LTO device type, and its
			// initialization and activation dates share one timestamp.
			KLMKeyGroup keyRangeGroup = new KLMKeyGroup();
			keyRangeGroup.setGroupName(stringTable(73));
			keyRangeGroup.setDeviceType(DefaultDeviceType.LTO.ordinal());
			keyRangeGroup.setInitializationDate(dt);
			keyRangeGroup.setActivationDate(dt);
			KeyMetaDataEntity keyEntity = KeyMetaDataEntity.getInstance();

			debug.trace(stringTable(30), CLASS, methodName, stringTable(54) + keyRangeGroup.toString());
			// The group is created before any key is known; if no key is added later, it is
			// deleted near the end of this method.
			KLMKeyGroup grp = (KLMKeyGroup) groupEntity.create(keyRangeGroup);
			debug.trace(stringTable(30), CLASS, methodName, stringTable(15));

			ArrayList<String> uuids = new ArrayList<String>();
			ArrayList<String> aliases = new ArrayList<String>();
			for (int i = 0; i < lines.length; i++)
			{
				lines[i] = lines[i].trim();
				KLMKey tKLMKey[] = null;
				// Example: a length of 2 gives a prefix of both characters and an empty suffix; a
				// length of 4 gives a 3-character prefix and an empty suffix; a length of 12 gives
				// a 3-character prefix and a 9-character suffix.
				int klen = lines[i].split("")[0].length();
				// Skip entries longer than 12 characters unless exactly 21 long
				if (klen > 12 && klen != 21)
				{
					debug.trace(stringTable(30), CLASS, methodName, resources.getString(stringTable(62)));
					continue;
				}
				try
				{
					if (klen <= 3)
					{
						prefix = lines[i].substring(0, klen);
						suffix = "";
					}
					else
					{
						prefix = lines[i].substring(0, 3);
						if (klen > 4)
							suffix = lines[i].substring(3, lines[i].length());
						else
							suffix = "";
					}
				}
				catch (Exception e)
				{
					debug.trace(stringTable(30), CLASS, methodName, resources.getFormattedString(stringTable(65), new Object[] { lines[i] }));
				}

				// Only a suffix that matches the range pattern is treated as a start/end pair;
				// anything else falls through to a lookup by alias.
				boolean patternCheckresult = Pattern.compile(stringTable(29)).matcher(suffix).matches();
				debug.trace(stringTable(30), CLASS, methodName, stringTable(21) + patternCheckresult);
				if (patternCheckresult)
				{
					byte[] keyRangeBytes = null;
					String[] tmpKeyAlia = suffix.split("");
					// Both range bounds are parsed as hexadecimal numbers.
					BigInteger endVal = new BigInteger(tmpKeyAlia[1], 16);
					BigInteger startVal = new BigInteger(tmpKeyAlia[0], 16);
					// An empty or reversed range, for example start 0x20 with end 0x10, ends the
					// whole method with null.
					if (endVal.longValue() <= startVal.longValue())
					{
						debug.trace(stringTable(30), CLASS, methodName, resources.getString(stringTable(9)));
						return null;
					}
					String startRange = prefix + tmpKeyAlia[0];

					// The bounds are inclusive, so start 0x10 and end 0x12 give three aliases, for
					// 0x10, 0x11 and 0x12.
					for (long index = startVal.longValue(); index <= endVal.longValue(); index++)
					{
						try
						{
							// Each index becomes a 9-byte value that is rendered as hex and
							// appended to the prefix, so every alias has the same width.
							keyRangeBytes = EKMKeyStoreInfoProvider.LongToByteArray(index, 9);
						}
						catch (Exception e)
						{
						}
						String aliasName = prefix + TKLMUtil.byteArrayToHexString(keyRangeBytes);
						boolean pykey = true;
						try
						{
							// When the suffix is 18 characters long, its third character must
							// equal a fixed table entry; otherwise no key is looked up for any
							// alias in the range.
							if (suffix.length() == 18 && !suffix.substring(2, 3).equals(stringTable(1)))
								pykey = false;
						}
						catch (Exception e1)
						{
							throw wrapException(e1);
						}
						if (pykey)
						{
							// Aliases that are not found are skipped. An alias that matches more
							// than one key throws, and the exception travels through the outer
							// catch to the caller.
							tKLMKey = keyEntity.lookupKeyByAlias(aliasName, DEFAULT_KS_NAME);
							try
							{
								if (tKLMKey == null)
								{
									debug.trace(stringTable(30), CLASS, methodName, stringTable(12) + aliasName + stringTable(32));
									continue;
								}
								if (tKLMKey.length > 1)
									throw new KLMException(resources.getFormattedString(stringTable(77), new Object[] { aliasName }));
								if (tKLMKey != null)
								{
									debug.trace(stringTable(30), CLASS, methodName, stringTable(2) + tKLMKey[0].getUUID() + stringTable(3) + grp.getGroupName());
									uuids.add(tKLMKey[0].getUUID());
									aliases.add(tKLMKey[0].getAlias());
								}

							}
							catch (Exception e)
							{
								throw wrapException(e);
							}
						}
					}

				}
				else
				{
					// When the entry is not a range, the first entry is looked up directly by
					// alias in the default keystore, with the same rules for no match and for more
					// than one match.
					tKLMKey = keyEntity.lookupKeyByAlias(lines[0], DEFAULT_KS_NAME);
					try
					{
						if (tKLMKey == null)
						{
							debug.trace(stringTable(30), CLASS, methodName, stringTable(79) + lines[0] + stringTable(40));
							continue;
						}
						if (tKLMKey.length > 1)
							throw new KLMException(resources.getFormattedString(stringTable(38), new Object[] { lines[0] }));
						if (tKLMKey != null)
						{
							debug.trace(stringTable(30), CLASS, methodName, stringTable(57) + tKLMKey[0].getUUID() + stringTable(17)
									+ grp.getGroupName());
							uuids.add(tKLMKey[0].getUUID());
							aliases.add(tKLMKey[0].getAlias());
						}

					}
					catch (Exception e)
					{
						throw wrapException(e);
					}
				}
			}

			debug.trace(stringTable(30), CLASS, methodName, stringTable(57) + uuids.size() + stringTable(66));
			// Keys are added one at a time, so a key that already belongs to another group is
			// skipped without losing the others.
			ArrayList<String> idList = new ArrayList<String>(1);
			int counter = 0;
			for (int j = 0; j < uuids.size(); j++)
			{
				idList.clear();
				idList.add(uuids.get(j));
				try
				{
					groupEntity.addMembers(idList, grp.getUuid(), MEMBER_TYPE.KEY.getMemberType());
					++counter;
					debug.trace(stringTable(30), CLASS, methodName, stringTable(5) + (String) aliases.get(j) + stringTable(46));
				}
				catch (EntityExistsInOtherGroupsException e)
				{
					// A key already held by another group is logged and left out of the count. Any
					// other failure stops the whole migration.
					debug.trace(stringTable(30), CLASS, methodName, e);
					debug.trace(stringTable(30), CLASS, methodName, stringTable(25) + (String) aliases.get(j) + stringTable(67));
					continue;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					debug.trace(stringTable(30), CLASS, methodName, e);
					throw new KLMException(e.getLocalizedMessage());
				}
			}
			debug.trace(stringTable(30), CLASS, methodName, stringTable(19) + counter + stringTable(10));

			// Example: if all three keys in a range already belong to other groups, counter stays
			// 0, the new group is deleted and null is returned.
			if (counter == 0)
			{
				debug.trace(stringTable(30), CLASS, methodName, stringTable(58));
				// Delete auxiliary new group if no key could be added to it
				debug.trace(stringTable(30), CLASS, methodName, stringTable(68) + (grp.getUuid()));
				groupEntity.delete(grp.getUuid());
				return null;
			}
			// On success the caller receives a fixed name from the string table, not the name of
			// the created group.
			return stringTable(55);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			debug.trace(stringTable(30), CLASS, methodName, e);
			throw new KLMException(e.getLocalizedMessage());
		}
	}

	/**
	 * Updates device types 1, 2 and 3 in turn. Type 1 gets the unknown-drives flag plus the FIPS
	 * and encryption capacity values when they are present. Type 2 gets the flag plus symKeySet
	 * when it is set. Type 3 gets an empty attribute set.
	 */
	private void migrateDeviceTypeAttributes() throws KLMException {
		final String methodName = stringTable(34);
		debug.entry(stringTable(30), CLASS, methodName);
		// Migrate attributes value for every device type
		DeviceTypeCache deviceTypeCache = DeviceTypeCache.getInstance();
		// These three property names are the same entries listed in keysToMigrateToDb.
		final String jag = (String) ekmProperties.get(stringTable(56));
		final String jagFips = (String) ekmProperties.get(stringTable(78));
		final String ltoEncrypCapacity = (String) ekmProperties.get(stringTable(49));

		boolean htp_jag = false;

		if (jag != null && jag.equalsIgnoreCase(stringTable(60)))
			htp_jag = true;

		final String acceptUnknownDrivesInDB = htp_jag == true ? "" : "";

		debug.trace(stringTable(30), CLASS, methodName, stringTable(37) + acceptUnknownDrivesInDB);

		// The ids 1 to 3 are fixed in the loop, not read from the device type cache.
		for (int deviceTypeId = 1; deviceTypeId < 4; deviceTypeId++)
		{

			debug.trace(stringTable(30), CLASS, methodName, stringTable(69) + deviceTypeId);
			DeviceTypeEntity deviceTypeEntity = DeviceTypeEntity.getInstance();
			KLMDeviceType deviceType = new KLMDeviceType();
			Properties deviceAttributes = new Properties();

			if (deviceTypeId == 1)
			{
				deviceAttributes.put(ACCEPT_UNKNOWN_DRIVES_IN_DB, acceptUnknownDrivesInDB);
				if (jagFips != null)
					deviceAttributes.put(stringTable(78), jagFips);
				if (ltoEncrypCapacity != null)
					deviceAttributes.put(stringTable(49), ltoEncrypCapacity);
			}
			else if (deviceTypeId == 2)
			{
				deviceAttributes.put(ACCEPT_UNKNOWN_DRIVES_IN_DB, acceptUnknownDrivesInDB);
				// symKeySet holds a value only if migrate() ran the key group step before this
				// method.
				if (symKeySet != null)
					deviceAttributes.put(stringTable(35), symKeySet);
			}
			else
				debug.trace(stringTable(30), CLASS, methodName, stringTable(8) + deviceTypeId + stringTable(70));
			deviceType.setExtendedProperties(deviceAttributes);
			debug.trace(stringTable(30), CLASS, methodName, stringTable(26) + deviceType.toString());
			// Every type is updated, including type 3 with an empty attribute set.
			deviceTypeEntity.update(deviceTypeId, deviceType, false);
		}

	}

	@Override
	public void dumpStat() {
		final String methodName = stringTable(48);

		// The line separator is read from a system property whose name comes from the string
		// table.
		String newline = System.getProperty(stringTable(22));
		StringBuffer output = new StringBuffer();
		output.append(newline + stringTable(18));
		output.append(newline + stringTable(47) + newline);
		output.append(stringTable(42) + newline);
		debug.trace(stringTable(30), CLASS, stringTable(20), output.toString());
	}

	@Override
	public void rollback() throws Exception {

	}

	/**
	 * Returns its argument unchanged, so each "throw wrapException(e)" rethrows the original
	 * exception.
	 */
	private static <T extends Exception> T wrapException(T e) {
		return e;
	}

	/**
	 * All text in this class is read through this index into the table filled by the static
	 * initializer; an index outside 0 to 83 throws.
	 */
	private final static String stringTable(int i) {
		return stringTable[i];
	}

	private final static String[] stringTable = new String[84];
	private final static String CLASS = ConfigPropertiesMigrate.class.getName();
	static
	{
		int stringTable_idx = 0;
		// The table is filled from two packed strings, each with its own starting key and first
		// block length.
		int stringTable_key = 105;
		int stringTable_len = "".length();
		int stringTable_blo = 27;
		String stringTable_str = "";
		boolean stringTable_last = false;
		int[] stringTable_mask = { 65, 23, 112, 124, 126, 52, 43 };

		// Each block holds length-prefixed strings; every char is XORed with the block key and a rotating mask
		for (int i = -1;;)
		{
			i++;
			// Each block is decoded char by char, using the current key and the mask entry at the
			// char position modulo 7.
			char stringTable_cha[] = stringTable_str.substring(i, i + stringTable_blo).toCharArray();
			for (int stringTable_chr = 0; stringTable_chr < stringTable_cha.length; stringTable_chr++)
			{
				stringTable_cha[stringTable_chr] = (char) (stringTable_cha[stringTable_chr]
						^ (stringTable_key ^ stringTable_mask[stringTable_chr % 7]));
			}

			stringTable[stringTable_idx++] = new String(stringTable_cha).intern();
			// After a block, the next char in the packed string gives the length of the following
			// block. When the first string runs out, decoding moves on to the second one, starting
			// again from position 0 with key 81 and block length 29.
			if ((i += stringTable_blo) < stringTable_len)
			{
				stringTable_blo = stringTable_str.charAt(i);
				continue;
			}
			if (stringTable_last)
				break;
			stringTable_last = true;
			stringTable_blo = 29;
			stringTable_key = 81;
			i = -1;
			stringTable_str = "";
			stringTable_len = "".length();
		}

		// Needs the filled table, so it must stay after the decoding loop.
		resources = new PropertyResource(stringTable(75));
		// Lists the properties that migrate() copies into the config file, in this order.
		keysToMigrate = new String[] { stringTable(43), stringTable(72), stringTable(51), stringTable(44), stringTable(53),
				stringTable(64), stringTable(39), stringTable(24), stringTable(31), stringTable(6), stringTable(63),
				stringTable(14), stringTable(7), stringTable(76), stringTable(50), stringTable(59) };
		keysToMigrateToDb = new String[] { stringTable(56), stringTable(78), stringTable(49) };
	}
}
