package com.ibm.tklm.commands.keycertgroup;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.tklm.commands.Utils;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KeyState;
import com.ibm.tklm.common.vobjects.kmip.attributes.AttributeDate;
import com.ibm.tklm.common.vobjects.kmip.attributes.Custom;
import com.ibm.tklm.mbeanclient.ConfigService;
import com.ibm.tklm.mbeanclient.DeviceService;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.CommandValidationException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

public class KeyList extends AbstractKeyCertCommand {
	
	private static final String EXCPT_INVALID_PARAMETER_VALUE = "CTGKM0630E";

  private static final String CLASS_NAME = KeyList.class.getName();
  /**
   * verbose is set per execution and read by displayKey and displayAttribute to choose which
   * fields to print and how to lay them out.
   */
  private boolean verbose = false;
  /**
   * padLength is shared by all instances and is set once by the static initializer below.
   */
  private static int padLength = 0;
  
  /**
   * Creates the command from its metadata.
   *
   * @param md command metadata
  * @throws CommandNotFoundException
   */
  public KeyList(CommandMetadata md) throws CommandNotFoundException {
      super(md);
  }

  /**
   * Creates the command from its command data.
   *
   * @param cmd (CommandData) info about the command
   */
  public KeyList(CommandData cmd) throws CommandNotFoundException, CommandLoadException {
      super(cmd);
  }

  /**
   * Validates the command parameters, delegating to super.validate().
   */
  @Override
  public void validate() throws CommandValidationException {
      super.validate();
  }

  /**
   * Lists the keys matching the given uuid, alias, usage and attributes.
   *
   * The listing is set as the command result; validation and service
   * errors are set as the command exception.
   *
   * @param result (CommandresultImpl) Used to return the result of the command to the command framework which is then returned to the user of the command.
   *
   */
  @Override
  protected void doCmdExecute(CommandResultImpl result) {
    debug.entry("klmcli", CLASS_NAME, "doCmdExecute");
    
    try {
      // validate the command input
      validate();
      
      // get the command parameters
      String alias = getOrigParameterString("alias");
      String uuid = getParameterString("uuid");  // attribute is SIMPLE, so the param value is a string.
	  
		// override given keystore with default keystore
		String keyStoreName = "defaultKeyStore";
		
      Properties attributes = getParameterProperties("attributes");
      String usageSet = null;
      String usage = getParameterString("usage");
      
      //  usage validation
      usageSet = validateDeviceProtocolName(usage);
      
      // Validate parameter attributes - the valid values for state are set in
      // the validAttributes static variable defined below.
      validatePropertyNames(attributes, validAttributes, "attributes");
      
      // determine if 'verbose' output should be produced 
      verbose = this.getVerboseParameter();

      int keyCount = 0;
      Collection<KLMKey> keys = null;      
		
      ConfigService configService = ConfigService.getInstance();
		
		// config keystore validation
		String defaultKeyStoreAlias = (String) configService.getConfigEntry("config.keystore.name");
		// keyStoreName is always "defaultKeyStore" at this point, so this branch is not taken. The
		// command fails with CTGKM0558E unless config.keystore.name equals "defaultKeyStore",
		// ignoring case.
		if (keyStoreName == null) {
			keyStoreName = defaultKeyStoreAlias;
		} else if (!keyStoreName.equalsIgnoreCase(defaultKeyStoreAlias)) {
			throw new KLMException("CTGKM0558E", new Object[] {keyStoreName});
		}
		
		int devTypeInt = -1;
      KLMDeviceType devType = null;
		boolean aliasSpecified = !Utils.isEmptyOrNull(alias);
      boolean usageSpecified = !Utils.isEmptyOrNull(usageSet);
      
      //  Validation of usage using DeviceService
      if (usageSpecified) {  
         DeviceService clientDev = DeviceService.getInstance();
         // devType is needed later in the usage filters, because its base family name decides
         // whether UNKNOWN or CONFLICTED keys are kept.
         devType = clientDev.lookupDeviceType(usageSet);
         devTypeInt = devType.getInstanceId();
      }
      
		// check if the parameter state was used, if so check if valid string was used
		String stateVal = null;
		int stateInt = -1;
		boolean stateSpecified = false;
		boolean isPending = false;
		boolean isCompromised = false;
      
      if ((attributes != null) && (attributes.size() != 0)) {
         stateVal = attributes.getProperty("state"); 
			
			if (!Utils.isEmptyOrNull(stateVal)) {
				stateSpecified = true;
				
				// Only compromised, pending and active pass, ignoring case. Any other value fails
				// with CTGKM0630E before any search is made.
				if (stateVal.equalsIgnoreCase("compromised")) {
					isCompromised = true;
				} else if (stateVal.equalsIgnoreCase("pending")) {
					isPending = true;
				} else if (stateVal.equalsIgnoreCase("active")) {
					stateInt = KeyState.ACTIVE;
				} else {
					throw new KLMException(EXCPT_INVALID_PARAMETER_VALUE, new Object[] {"attributes", "state = " + stateVal});
				}
			}
      }
      
      Collection<KLMKey> resultKeys = new ArrayList<KLMKey>();
		// first case -> if uuid has a value, do not search on any other parameter
      if (!Utils.isEmptyOrNull(uuid)) {
         KLMKey key = client.searchKey(uuid);
			boolean match = true;
			if (key == null) {
				match = false;
			} else if (aliasSpecified && !key.getAlias().equalsIgnoreCase(alias)) {
				match = false;
			} else {
            // A key with a concrete device type must match the requested usage exactly. A key
            // whose type is UNKNOWN or CONFLICTED is kept only when the requested usage is DS8K,
            // SSL, or a type in the TS3592 base family.
            if (usageSpecified && (key.getDeviceType() != KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()
                  && key.getDeviceType() != KLMDeviceType.DefaultDeviceType.CONFLICTED.ordinal())
                  && (key.getDeviceType() != devTypeInt)) {  
					match = false;
            }
            else if (usageSpecified && (key.getDeviceType() == KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()
                  || key.getDeviceType() == KLMDeviceType.DefaultDeviceType.CONFLICTED.ordinal())
                  && KLMDeviceType.DefaultDeviceType.DS8K.ordinal() != devTypeInt
                  && !KLMDeviceType.BaseDeviceFamily.TS3592.getFamilyName().equalsIgnoreCase(devType.getBaseDeviceFamilyName())
                  && KLMDeviceType.DefaultDeviceType.SSL.ordinal() != devTypeInt) {
					match = false;
				} else if (matchesAttributes(key, stateSpecified, stateInt, isPending, isCompromised) == false) {
					match = false;
				}
			}
			
			if (match) {
				resultKeys.add(key);
			}
      } else if (!Utils.isEmptyOrNull(alias)) {
         // second case -> if alias has a value, search based on alias, keystore, device
			
			KLMKey attrTemplate = new KLMKey();
         // The device type goes into the template only when usage was given. Otherwise the search
         // is by alias and keystore alone.
         if (usageSpecified) {
            attrTemplate.setDeviceType(devTypeInt);
         }
			
         attrTemplate.setAlias(alias);
			attrTemplate.setKeyStoreName(keyStoreName);
         keys = client.searchKeys(attrTemplate);
			
			if (keys != null && keys.size() != 0) {
            for (KLMKey key : keys) {
               // This is the same usage rule as in the uuid case, negated. A key is skipped when
               // its concrete type differs from the requested one, when it is UNKNOWN or
               // CONFLICTED and the usage is not DS8K, TS3592 family or SSL, or when it fails the
               // state filter.
               if ((usageSpecified && (key.getDeviceType() != KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()
                     && key.getDeviceType() != KLMDeviceType.DefaultDeviceType.CONFLICTED.ordinal())
                     && (key.getDeviceType() != devTypeInt))
                     || (usageSpecified && (key.getDeviceType() == KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()
                     || key.getDeviceType() == KLMDeviceType.DefaultDeviceType.CONFLICTED.ordinal())
                     && KLMDeviceType.DefaultDeviceType.DS8K.ordinal() != devTypeInt
                     && !KLMDeviceType.BaseDeviceFamily.TS3592.getFamilyName().equalsIgnoreCase(devType.getBaseDeviceFamilyName())
                     && KLMDeviceType.DefaultDeviceType.SSL.ordinal() != devTypeInt)
							|| matchesAttributes(key, stateSpecified, stateInt, isPending, isCompromised) == false) {
								continue;
							}
							
							resultKeys.add(key);
						}
			}
      } 
		// third case -> if any non-null params are given as arguments, utilize those parameters
      else if ((attributes != null) && (attributes.size() != 0)) {
			
			if (isPending) {  
				KLMKey keyTemplate = new KLMKey();
				keyTemplate.setPending(true);
            if (usageSpecified) {
               keyTemplate.setDeviceType(devTypeInt);
            }
				
				resultKeys = client.searchKeys(keyTemplate);
			} else {
         String aliasPrefix = attributes.getProperty("aliasprefix");
			/* Use getKeyCount and getKeyList */
			
			// if there are more than 2000 keys matching the search, only 2000 are fetched
			keyCount = client.getKeyCountInStore(keyStoreName, null, (Integer)stateInt, aliasPrefix, usageSet);
			// The fetch size is capped at 2000. For example, 3500 matching keys fetch only 2000,
			// while 150 matching keys fetch exactly 150.
			if (keyCount > 2000) {
            resultKeys = client
                  .getKeysInStore(keyStoreName, null, (Integer) stateInt, aliasPrefix, new String("2000"), usageSet);
			} else {
            resultKeys = client.getKeysInStore(keyStoreName, null, (Integer) stateInt, aliasPrefix,
                  Integer.toString(keyCount), usageSet);
			}
			// The store search has no compromised state, so its keys are filtered here.
			if (isCompromised && resultKeys != null) {
				Collection<KLMKey> storeKeys = resultKeys;
				resultKeys = new ArrayList<KLMKey>();
				for (KLMKey key : storeKeys) {
					if (matchesAttributes(key, stateSpecified, stateInt, isPending, isCompromised)) {
						resultKeys.add(key);
					}
				}
			}
			}
			
		}
		// fourth case -> if no parameters are given
		else {
			// No parameters means listing the whole keystore with -1 as the state value, still
			// limited to the usage when one was given.
			keyCount = client.getKeyCountInStore(keyStoreName, null, (Integer)(-1), null, usageSet);
			if (keyCount > 2000) {
            resultKeys = client
                  .getKeysInStore(keyStoreName, null, (Integer) (-1), null, new String("2000"), usageSet);
			} else {
            resultKeys = client
                  .getKeysInStore(keyStoreName, null, (Integer) (-1), null, Integer.toString(keyCount), usageSet);
			}
		}
      
      // instantiate a PrintWriter object to write to char array
      CharArrayWriter chWtr = new CharArrayWriter();
      // wtr is a field so that displayKey and displayAttribute can write to it. It must be
      // assigned before any key is displayed.
      wtr = new PrintWriter(chWtr);

      // Beginning of command output
      wtr.println(getMessage("CTGKM0001I", null));

      // Display the number of keys found on the print writer 
		if (verbose || resultKeys == null || resultKeys.size() == 0) {
			int numOfKeys = (resultKeys == null ? 0 : resultKeys.size());
			wtr.println(getMessage("CTGKM0710I", new Object[] {Integer.valueOf(numOfKeys)}));
		}

		if (resultKeys == null) {
			return;
		}
		
      // cache of device types
      Map<Integer, String> deviceTypeMap = new HashMap<Integer, String>();
      
		// display the individual keys to the print writer 
		for (KLMKey key : resultKeys) {
			int pending = key.getPending();
			if ("pre-active".equalsIgnoreCase(stateVal)) {
				if (pending == 1) {
					continue;
				}
			}
			wtr.println();
         displayKey(key, deviceTypeMap);
      }
		
		// if there are more than 2000 keys we will notify user that max limit on displaying keys is 2000
		if (keyCount >= 2000) {
			wtr.println();
			wtr.println(getMessage("CTGKM0732I", null));  
		}
		
      // Closing the PrintWriter flushes it into chWtr before the text becomes the command result.
      wtr.close();
      result.setResult(chWtr.toString());
      
    } catch (CommandValidationException e) {
		debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
      result.setException(e);
    } catch (KLMException e) {
		debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
		result.setException(e);
	} 

    debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
  }
  
	//Enum used for ordering the labels for printing information 
	private enum Labels {
		UUID,
		ALGORITHM,
		ALIASES,
		CERTIFICATIONS,
		DESCRIPTION,
		KEYSTORE_NAME,
		KEYSTORE_UUID,
		KEY_LENGTH,
		OWNER,
		KEY_STATE,
		KEY_TYPE,
		ACTIVATION_DATE,
		ARCHIVE_TIME,
		AUTO_STATE_CHANGE,
		COMPROMISE_DATE,
		CREATION_DATE,
		DESTROY_DATE,
		EXPIRATION_DATE,
		RETIREMENT_DATE,
		KEY_GROUP_IDS,
		HASH_VALUE,
      USAGE,
		// KMIP attributes
		UNIQUE_IDENTIFIER,
		CRYPTOGRAPHIC_ALGORITHM,
		CRYPTOGRAPHIC_LENGTH,
		USAGE_MASK,
		USAGE_LIMITS,
		OPERATION_POLICY_NAME,
		PROCESS_START_DATE,
		PROTECT_STOP_DATE,
		DEACTIVATION_DATE,
		CONTACT_INFORMATION,
		REVOCATION_REASON,
		NAME,
		CRYPTOGRAPHIC_PARAMS,
		OBJECT_GROUP,
		LINK,
		DIGEST,
		APP_SPECIFIC_INFO,
		CUSTOM_ATTRIBUTES,
		TYPE,
		INITIAL_DATE,
		LAST_CHANGED_DATE,
		ARCHIVE_DATE,
		COMPROMISE_OCCURRENCE_DATE,
		LEASE_TIME,
		STATE
	};
	
   // define valid attributes for key list command - state is a valid attribute for key list command
   private static final Map<String, Boolean> validAttributes = new HashMap<String, Boolean>(4);  
	static {
		// Only "state" is accepted inside the attributes parameter. Any other property name is
		// rejected by validatePropertyNames.
		validAttributes.put("state", false);
	}
   
	private static final char[] padChars;
	/**
	 * Labels with no entry here, such as CERTIFICATIONS or TYPE, are never printed;
	 * displayAttribute only traces them at FINEST.
	 */
	private static final Map<Labels, String> labels = new HashMap<Labels, String>();

	static {
		labels.put(Labels.UUID, getMessage("CTGKM0711I", null));
		labels.put(Labels.ALGORITHM, getMessage("CTGKM0712I", null));
		labels.put(Labels.ALIASES, getMessage("CTGKM0733I", null));
		labels.put(Labels.CERTIFICATIONS, getMessage("CTGKM0714I", null));
		labels.put(Labels.DESCRIPTION, getMessage("CTGKM0715I", null));
		labels.put(Labels.KEYSTORE_NAME, getMessage("CTGKM0734I", null));
		labels.put(Labels.KEYSTORE_UUID, getMessage("CTGKM0735I", null));
		labels.put(Labels.KEY_LENGTH, getMessage("CTGKM0718I", null));
		labels.put(Labels.OWNER, getMessage("CTGKM0719I", null));
		labels.put(Labels.KEY_STATE, getMessage("CTGKM0720I", null));
		labels.put(Labels.KEY_TYPE, getMessage("CTGKM0721I", null));
		labels.put(Labels.ACTIVATION_DATE, getMessage("CTGKM0722I", null));
		labels.put(Labels.ARCHIVE_TIME, getMessage("CTGKM0723I", null));
		labels.put(Labels.AUTO_STATE_CHANGE, getMessage("CTGKM0724I", null));
		labels.put(Labels.COMPROMISE_DATE, getMessage("CTGKM0725I", null));
		labels.put(Labels.CREATION_DATE, getMessage("CTGKM0726I", null));
		labels.put(Labels.DESTROY_DATE, getMessage("CTGKM0727I", null));
		labels.put(Labels.EXPIRATION_DATE, getMessage("CTGKM0728I", null));
		labels.put(Labels.RETIREMENT_DATE, getMessage("CTGKM0729I", null));
		labels.put(Labels.KEY_GROUP_IDS, getMessage("CTGKM0730I", null));
		labels.put(Labels.HASH_VALUE, getMessage("CTGKM0731I", null));
      labels.put(Labels.USAGE, getMessage("CTGKM0927I", null));
      // KMIP attributes
      labels.put(Labels.USAGE_MASK, getMessage("CTGKM1625I", null));
      labels.put(Labels.USAGE_LIMITS, getMessage("CTGKM1628I", null));
      labels.put(Labels.OPERATION_POLICY_NAME, getMessage("CTGKM1602I", null));
      labels.put(Labels.PROCESS_START_DATE, getMessage("CTGKM1626I", null));
      labels.put(Labels.PROTECT_STOP_DATE, getMessage("CTGKM1627I", null));
      labels.put(Labels.DEACTIVATION_DATE, getMessage("CTGKM1604I", null));
      labels.put(Labels.CONTACT_INFORMATION, getMessage("CTGKM1605I", null));
      labels.put(Labels.REVOCATION_REASON, getMessage("CTGKM1606I", null));
      labels.put(Labels.NAME, getMessage("CTGKM1607I", null));
      labels.put(Labels.CRYPTOGRAPHIC_PARAMS, getMessage("CTGKM1608I", null));
      labels.put(Labels.OBJECT_GROUP, getMessage("CTGKM1609I", null));
      labels.put(Labels.LINK, getMessage("CTGKM1610I", null));
      labels.put(Labels.DIGEST, getMessage("CTGKM1611I", null));
      labels.put(Labels.APP_SPECIFIC_INFO, getMessage("CTGKM1612I", null));
      labels.put(Labels.CUSTOM_ATTRIBUTES, getMessage("CTGKM1613I", null));
      labels.put(Labels.LAST_CHANGED_DATE, getMessage("CTGKM1617I", null));
      labels.put(Labels.COMPROMISE_OCCURRENCE_DATE, getMessage("CTGKM1619I", null));
      labels.put(Labels.LEASE_TIME, getMessage("CTGKM1621I", null));
      
      
		// Find the longest length string label
		for (String label : labels.values()) {
			if (label != null) {
            // Width is measured with Utils.charWidthLength, not String.length. The same measure is
            // used when padding in displayAttribute, so the two must agree.
            int length = Utils.charWidthLength(label);
				if (length > padLength) {
					padLength = length;
				}
			}
		}
		// Add 2 for the spacing after the longest label
		padLength += 2;
		// padChars holds padLength blanks. displayAttribute copies a prefix of it to line values
		// up in one column.
		padChars = new char[padLength];
		Arrays.fill(padChars, ' ');
	}
	
	// Print writer to use in output generation 
	private PrintWriter wtr = null;
	
	/**
	 * Displays a single key
	 * @param key
	 */
   private void displayKey(KLMKey key, Map<Integer, String> deviceTypeMap) {
		
		// get device type
		String devTypeStr = null;
      int devtypeInt = key.getDeviceType();
		// A device type of -1 skips the lookup, so the usage line is printed with an empty value.
		if (devtypeInt != -1) {
         // Device type names are cached per listing, so each type is looked up at most once per
         // command. A failed lookup is not cached: the exception is handed to the superclass,
         // devTypeStr stays null, and a later key of the same type tries the lookup again.
         if (!deviceTypeMap.containsKey(devtypeInt)) {
            try {
               DeviceService clientDev = DeviceService.getInstance();
               KLMDeviceType devType = clientDev.lookupDeviceType(devtypeInt);
				devTypeStr = devType.getName();
               deviceTypeMap.put(devtypeInt, devTypeStr);
			} catch (KLMException e) {
				// If we cannot obtain the device, we'll let the super class
				// handle it
               super.getSvcException = e;
			}
         } else {
            devTypeStr = deviceTypeMap.get(devtypeInt);
         }
		}

		String aliasesStr = getListAsString(key.getAliases());
		String ksNamesStr = getListAsString(key.getKeyStoreNames());
		
		// Display attributes
		displayAttribute(Labels.UUID, key.getUUID());
		if (verbose) {
			displayAttribute(Labels.DESCRIPTION, key.getDescription());
		}
		displayAttribute(Labels.ALIASES, aliasesStr);
		displayAttribute(Labels.ALGORITHM, key.getAlgorithm());
		if (verbose) {
			displayAttribute(Labels.KEY_LENGTH, Integer.toString(key.getLength()));
			displayAttribute(Labels.KEY_TYPE, key.getType());
			displayAttribute(Labels.OWNER, key.getOwner());
		}
		displayAttribute(Labels.KEYSTORE_NAME, ksNamesStr);
		if (verbose) {
			String ksUuidsStr = getListAsString(key.getKeyStoreUuids());
			displayAttribute(Labels.KEYSTORE_UUID, ksUuidsStr);
		}
		displayAttribute(Labels.KEY_STATE, key.getStateName());
		if (verbose) {
			displayAttribute(Labels.ACTIVATION_DATE, getDateValue(key.getActivationDate()));
			displayAttribute(Labels.ARCHIVE_TIME, getDateValue(key.getArchiveDate()));
			displayAttribute(Labels.COMPROMISE_DATE, getDateValue(key.getCompromiseDate()));
		}
		displayAttribute(Labels.CREATION_DATE, getDateValue(key.getInitialDate()));
		displayAttribute(Labels.EXPIRATION_DATE, getDateValue(key.getDeactivationDate()));
		if (verbose) {
			displayAttribute(Labels.DESTROY_DATE, getDateValue(key.getDestroyDate()));
		}
		if (verbose) {
			String certGrpIds = getListAsString(key.getKeyGroupIDs());
			// An empty group list is shown as the text "null" rather than as a blank value.
			if (certGrpIds.length() == 0) {
				certGrpIds = "null";
			}
			displayAttribute(Labels.KEY_GROUP_IDS, certGrpIds);
			String hashValue = "";
			if (key.getHashValue() != null) {
				hashValue = new HexDumpEncoder().encode(key.getHashValue());
			}
			// The hash line is omitted entirely when the key has no hash value.
			if (hashValue.length() != 0) {
			displayAttribute(Labels.HASH_VALUE, hashValue);
		}
      }
		
		//device type
		if (verbose) {
			displayAttribute(Labels.USAGE, devTypeStr);
		}
		
		// KMIP attributes
		if (verbose) {
			displayAttribute(Labels.USAGE_MASK, key.getUsageMask());
			displayAttribute(Labels.USAGE_LIMITS, key.getUsageLimits());
			displayAttribute(Labels.OPERATION_POLICY_NAME, key.getOperationPolicyName());
			displayAttribute(Labels.PROCESS_START_DATE, key.getProcessStart() == null ? new String("") :
				getDateValue(((AttributeDate.AttributeDateValue) key.getProcessStart().getValue()).getDate()));
			displayAttribute(Labels.PROTECT_STOP_DATE, key.getProtectStop() == null ? new String("") :
				getDateValue(((AttributeDate.AttributeDateValue) key.getProtectStop().getValue()).getDate()));
			displayAttribute(Labels.DEACTIVATION_DATE, key.getDeactivation() == null ? new String("") : 
				getDateValue(key.getDeactivationDate()));
			displayAttribute(Labels.CONTACT_INFORMATION, key.getContactInformation());
			displayAttribute(Labels.REVOCATION_REASON, key.getRevokeReason());
			displayAttribute(Labels.NAME, key.getNames());
			displayAttribute(Labels.CRYPTOGRAPHIC_PARAMS, key.getParameters());
			displayAttribute(Labels.OBJECT_GROUP, key.getObjectGroups());
			displayAttribute(Labels.LINK, key.getLink());
			displayAttribute(Labels.DIGEST, key.getDigest());
			displayAttribute(Labels.APP_SPECIFIC_INFO, key.getApplicationSpecificInformation());
			displayAttribute(Labels.CUSTOM_ATTRIBUTES, key.getCustoms());
		}
		
		if (verbose) {
			displayAttribute(Labels.LAST_CHANGED_DATE, key.getLastChanged() == null ? new String("") :
				getDateValue(((AttributeDate.AttributeDateValue) key.getLastChanged().getValue()).getDate()));
			displayAttribute(Labels.COMPROMISE_OCCURRENCE_DATE, key.getCompromiseOccurrence() == null ? new String("") :
				getDateValue(((AttributeDate.AttributeDateValue) key.getCompromiseOccurrence().getValue()).getDate()));
			displayAttribute(Labels.LEASE_TIME, key.getLeaseTime());
		}
	}
	
	// Joins the strings, each followed by a blank
	private String getListAsString(Collection<String> list) {
      // Each entry is followed by one blank; for example, ["a", "b"] gives "a b ". A null or empty
      // list gives "".
      StringBuffer result = new StringBuffer(80);
      if (list != null) {
         for (String str: list) {
            result.append(str).append(' ');
         }
      }
      return result.toString();
	}
	
	/**
	 * Displays a key attribute
	 * @param label Enumerated label value
	 * @param attr Attribute value
	 */
	private void displayAttribute(Labels label, Object attr) {
		String labelString = labels.get(label);
		String value;
		// A null attribute still prints its label, with an empty value.
		if (attr == null) {
			value = new String("");
		} 
		// If CUSTOM_ATTRIBUTES label and the attr is a HashMap iterate through collection and
		// concatenate the string form of each custom attribute
		else if (attr instanceof HashMap && label == Labels.CUSTOM_ATTRIBUTES) {
			StringBuffer sb = new StringBuffer();
			for (Custom custom : ((HashMap<String,Custom>)attr).values()) {
				sb.append(custom.toString());
			}
			value = sb.toString();
		} 
		else {
			value = attr.toString();
		}
		if (labelString != null) {
		   StringBuilder line = new StringBuilder(padLength + value.length());
			line.append(labelString);
			// Verbose output pads the label to padLength. For example, a label 10 wide with
			// padLength 22 gets 12 blanks. Otherwise the label and value are joined by " = ".
			if (verbose && line.length() < padLength) {
            line.append(padChars, 0, padLength - Utils.charWidthLength(labelString));
			} else {
				line.append(" = ");
			}
			line.append(value);
			wtr.println(line);
		}
		else {
			this.trace(Level.FINEST, "displayAttribute", "Label text not found for " + label);
		}
		
	}
	
	/**
	 * Checks if key matches all the parameter values that were set by user
	 * @param key
	 * @param stateSpecified
	 * @param stateInt
	 * @param isPending
	 * @param isCompromised
	 * @return true if the key matches
	 */
	private boolean matchesAttributes(KLMKey key, boolean stateSpecified, int stateInt, boolean isPending, boolean isCompromised) {
		
		// A missing key never matches.
		if (key == null) {
			return false;
		}
		
		// check state is valid
		if (stateSpecified) {
			// When pending is requested, the key must carry the pending flag 1.
			if (isPending && key.getPending() != 1) {
				return false;
			}
			
			// When compromised is requested, the key may be either COMPROMISED or
			// DESTROYED_COMPROMISED.
			if (isCompromised && key.getState() != KeyState.COMPROMISED && 
					key.getState() != KeyState.DESTROYED_COMPROMISED) {
				return false;
			}
         // When "active" is requested (stateInt is not -1), a key whose state is not UNKNOWN
         // must have a state equal to stateInt.
         if (stateInt != -1 && key.getState() != KeyState.UNKNOWN && key.getState() != stateInt) {
				return false;
			}
		}
		
		return true;
	}
	

}
