/*
 * Manages devices and device types: most public operations resolve their target in the data store,
 * check permission through the authorization service, read or write through DataStoreLocal and
 * record the outcome through APIUtil's audit calls. Device input given as parallel name/value
 * arrays is folded into a lower-cased map and then into a KLMDevice template, which
 * validateUpdateDevicePrerequisites checks and normalizes for both adds and updates. Device writes
 * take KLMLock sets in a fixed order and release them in reverse order in finally blocks. DS5K
 * devices also get a generated key group, unique device text and machine associations. A type
 * change moves the device's keys, key groups or certificates to the new type.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.misc.BASE64Decoder;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.DeviceNotFoundException;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.DuplicateKeyException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.common.vobjects.KLMMachineDevice;
import com.ibm.tklm.common.vobjects.KLMMachineIdentifier;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTKeyGroup;
import com.ibm.tklm.common.vobjects.KeyGroupGenStatus;
import com.ibm.tklm.common.vobjects.KeyState;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.ConfigService;
import com.ibm.tklm.server.api.GroupService;
import com.ibm.tklm.server.api.KLMDeviceTypeObject;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.KLMResource;
import com.ibm.tklm.server.api.KeyGroupService;
import com.ibm.tklm.server.api.KeyOperationService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.lock.KLMLock;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.api.spi.DeviceServiceSpi;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import com.ibm.tklm.server.db.ejb.KMIPDataStoreLocal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The authorization and key-group services are held for the instance's lifetime, while the data
 * store is fetched again from APIUtil inside each method rather than being kept in a field, so no
 * method depends on another having run first.
 */
public class DeviceServiceImpl extends DeviceServiceSpi {

	/**
	 * Message identifiers handed to KLMException when a check fails. Several checks below pass
	 * literal identifiers instead, so a search for one of these constants does not find every
	 * place that raises the same message.
	 */
	private static final String EXCPT_INVALID_PARAMETER = "CTGKM0525E";
	private static final String EXCPT_INVALID_PARAMETER_VALUE = "CTGKM0630E";
	private static final String EXCPT_INVALID_SERIAL_NUMBER = "CTGKM0222E";
	private static final String EXCPT_INVALID_LTO_SERIAL_NUMBER = "CTGKM0253E";
	private static final String EXCPT_INVALID_WWN = "CTGKM0224E";
	private static final String EXCPT_DEVICE_ALREADY_EXISTS = "CTGKM0223E";
	private static final String EXCPT_METHOD_NOT_IMPLEMENTED = "CTGKM0600E";
	private static final String EXCPT_INVALID_DEVICE_KEY = "CTGKM0225E";
	private static final String EXCPT_INVALID_MACHINEAFFINITY_ADD = "CTGKM1416E";
	private static final String EXCPT_INVALID_MACHINEAFFINITY_DELETE= "CTGKM1409E";

	private static final String CLASS_NAME = DeviceServiceImpl.class.getName();
	private static KMSDebug debug = KMSDebug.getDebug();

	/**
	 * Characters a world-wide name may contain once it has been upper-cased: the sixteen
	 * hexadecimal digits. For example 50050763ab01cd23 passes after upper-casing, while a name
	 * containing G or a colon fails the character test.
	 */
	private static final String WWN_SET = "ABCDEF1234567890";
	private AuthorizationService authService = null;
	private KeyGroupService keyGroupService = null;
    /**
     * Configuration key for certificate validity checking. validateUpdateDevicePrerequisites turns
     * the check on for the values true or on in any case, whereas validateProperties turns it on
     * only for true, so the value on affects device aliases but not device type alias defaults.
     */
    private final static String CERTVALIDATE = "cert.valiDATE";

	/**
	 * Both services are obtained once here; a KLMException raised while fetching either one
	 * propagates out of the constructor, so no instance exists without both references set.
	 */
	public DeviceServiceImpl() throws KLMException {
		super();
		authService = ServiceFactory.getAuthorizationService();
		keyGroupService = ServiceFactory.getKeyGroupService();
	}

	/*
	 * Creates a new device.
	 */
	@Override
	public boolean addDevice(KLMUserSession user, String deviceSerialNumber, String deviceType, 
							 String[] attributeTypes, Object[] attributeValues) throws KLMException {
		// Flow: resolve the named type and check Device_Add on it before taking any lock; build
		// the attribute map and template and reject attributes foreign to the family; then, under
		// locks, pad the serial, validate prerequisites, generate a DS5K key group, insert the
		// device, stamp unclaimed alias certificates with the new type and, for DS5K, add the
		// machine association. Returns true on success. Every KLMException is audited as a failure
		// and passed through checkSqlDuplicateKey before being rethrown.
		debug.serviceEntry("klmapi", CLASS_NAME, "addDevice", new Object[] {deviceSerialNumber, deviceType});
	
		// The serial's length is traced before any validation takes place, so deviceSerialNumber
		// must not be null on entry to this method.
		debug.trace("klmapi", CLASS_NAME, "addDevice","get device serial num, length=" + deviceSerialNumber.length() + ", serialnum=" + deviceSerialNumber);
	
		// excpt stays null on the success path; the finally block writes a failure audit only when
		// a KLMException was captured into it.
		KLMException excpt = null;
		KLMDevice device = null;
		KLMDeviceType devType = null;
		DataStoreLocal dataStore = APIUtil.getDataStore();
		   // check the device type, if it is not in the list, throw exception                                          
        if (deviceType!=null) {                                                                                  
                // A type name unknown to the data store ends the call with CTGKM1703E before
                // permission is checked, before attributes are parsed and before any lock is
                // taken.
                devType = dataStore.lookupDeviceType(deviceType);    
                if (devType == null) { 
                	debug.trace("klmapi", CLASS_NAME, "findDeviceType","device type is null");
                	throw new KLMException("CTGKM1703E", new Object[] {deviceType});                                                                              
                }                                                                                                          
        } 
		int devTypeInt = devType.getInstanceId();
		
		KLMResource res=new KLMDeviceTypeObject(devType);
		// Permission is checked against the target device type rather than a global resource, so
		// rights granted on one device group do not allow adding devices to another group.
		authService.checkPermission(user, KLMOperation.Device_Add, res);
		
		// Attribute names are lower-cased in the map, so later lookups by name are
		// case-insensitive. The serial and type that are set on the template inside the try come
		// from the method arguments and overwrite any serialNumber or deviceType attribute the
		// caller also passed.
		Map<String, Object> attributesMap = createAttributesMap(attributeTypes, attributeValues);
		int baseFamilyType = devType.getBaseDeviceFamily();
		KLMKeyGroup ds5kKeyGrp = null;
		device = createDeviceTemplate(attributesMap);
		// special check for attributes. Some attributes are used only with DS5K. 
		checkAttrAndDeviceType(device, baseFamilyType);
		
		// locksacquired tells the finally block whether anything must be released. Any exception
		// from tryLocks is traced and replaced by CTGKM3101E, leaving the flag false so no unlock
		// is attempted for locks that were never obtained.
		boolean locksacquired = false;
		try {
			// Padding happens before validation, so when devTypeInt equals the LTO family ordinal
			// a 10-character serial such as 1234567890 is both validated and stored as
			// 001234567890, and the failure audit also records the padded form.
			deviceSerialNumber = padLTODeviceSerialNumber(deviceSerialNumber, devTypeInt);
			device.setSerialNumber(deviceSerialNumber);
			device.setDeviceType(devTypeInt);
			// A new device starts with its original type equal to its current type; updateDevice
			// later replaces the original type only when the stored type is UNKNOWN.
			device.setOrigDeviceType(devTypeInt);
			debug.trace("KLMLOCKS", CLASS_NAME, "addDevice","acquire locks");
			try {
				// DS5K takes backup/restore read, machine read and device write locks; other
				// families take backup/restore read, device write, group read and key/cert read.
				// The finally block releases exactly the same set in reverse order using the same
				// family test, so both branches must be changed together.
				if(baseFamilyType == KLMDeviceType.BaseDeviceFamily.DS5K.ordinal()) {
					KLMLock.tryLocks(new KLMLock[] {KLMLock.backupRestoreReadLock,  KLMLock.machineReadLock, KLMLock.deviceWriteLock});
				}else {
					KLMLock.tryLocks(new KLMLock[] {KLMLock.backupRestoreReadLock, 	KLMLock.deviceWriteLock, 
					                            KLMLock.groupReadLock, KLMLock.keyCertReadLock});
				}
			} catch (Exception e) {
			    debug.trace("klmapi", CLASS_NAME, "addDevice",e);
				throw new  KLMException("CTGKM3101E");
			}
			locksacquired = true;
	        // Validation runs with the device write lock already held, so another caller that
	        // needs that lock cannot insert a device with the same serial between the uniqueness
	        // check and createDeviceMeta.
	        validateAddDevicePrerequisites(device, devType);
	        if(baseFamilyType == KLMDeviceType.BaseDeviceFamily.DS5K.ordinal()) {
	        	// DS5K order: device text length first, then text uniqueness with a null UUID so
	        	// that any existing holder of the text is a conflict, then key group generation.
	        	// validateUpdateDevicePrerequisites has already refused a caller-supplied symAlias
	        	// for a DS5K add, so the only symAlias a new DS5K device can get is the generated
	        	// group's name.
	        	validateDeviceTextForDS5k(device, devType);
	        	checkDeviceText(null, device, baseFamilyType);
	          	ds5kKeyGrp = createDS5KDeviceKeyGroup(user, device, deviceType, attributesMap);
	          	if( ds5kKeyGrp != null )
	          		device.setSymAlias(ds5kKeyGrp.getGroupName());
	        }else{
	        	// reject the DS5K-only attributes for non-ds5k device types.
	        	if (getStringAttribute("machineID", attributesMap) != null) throw new KLMException("CTGKM1423E", new Object[] {"machineID"});
				// Non-DS5K families reject each DS5K-only attribute, machineID included, with
				// CTGKM1423E naming it. The test is presence, not content, so an empty string
				// value is rejected too, since getStringAttribute returns it as a non-null string.
				if (getStringAttribute("machineText", attributesMap) != null) throw new KLMException("CTGKM1423E", new Object[] {"machineText"});
	        	if (getStringAttribute("keyPrefix", attributesMap) != null) throw new KLMException("CTGKM1423E", new Object[] {"keyPrefix"});
	        	if (getStringAttribute("numberOfKeys", attributesMap) != null) throw new KLMException("CTGKM1423E", new Object[] {"numberOfKeys"});
	        }
	        
			// The store handle is fetched again before the insert; createDeviceMeta returns the
			// UUID assigned to the new row, which is used further down to read the stored device
			// back.
			dataStore = APIUtil.getDataStore();
			debug.trace("klmapi", CLASS_NAME, "addDevice", device.toString());
	        String devUUID = dataStore.createDeviceMeta(device);

	        // associate with the keys specified by alias, update device type in the key certificates
	        ConfigServiceImpl configSvc= new ConfigServiceImpl();
	        // Certificate aliases are resolved only inside the configured keystore, the same
	        // keystore validateUpdateDevicePrerequisites searched when it checked the aliases.
	        String keyStoreName = (String)configSvc.getConfigEntry("config.keystore.name");
	        String key1Alias = device.getKeyAlias1();
	        if(key1Alias != null && key1Alias.length() > 0) {
	            KLMCertificate key1Cert = dataStore.lookupCertificateByAlias(key1Alias, keyStoreName);
	            // Only a certificate still typed UNKNOWN is stamped with the new device's type;
	            // one already bound to a type keeps it. Validation has refused certificates of
	            // other concrete types, so the only other values reaching here are CONFLICTED and
	            // this device's own type.
	            if(key1Cert != null && key1Cert.getDeviceType()==KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) {
	            	String uuid = key1Cert.getUUID();
	            	key1Cert.setDeviceType(device.getDeviceType());
	            	APIUtil.updateCertificate(uuid, key1Cert);
	            }
	        }
	        String key2Alias = device.getKeyAlias2();
	        if(key2Alias != null && key2Alias.length() > 0) {
	            KLMCertificate key2Cert = dataStore.lookupCertificateByAlias(key2Alias, keyStoreName);
        		if(key2Cert != null && key2Cert.getDeviceType()==KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal() ) {
	            	String uuid = key2Cert.getUUID();
	            	key2Cert.setDeviceType(device.getDeviceType());
	            	APIUtil.updateCertificate(uuid, key2Cert);
	            }
	        }
	       // The device is read back with the flag set to true, and the DS5K machine association
	       // uses this stored copy, because the template's UUID was cleared during validation and
	       // never filled in.
	       KLMDevice devReturn=dataStore.lookupDevice(devUUID, true);
	       if( baseFamilyType == KLMDeviceType.BaseDeviceFamily.DS5K.ordinal() ){
	       	createDS5KDeviceMachineAssociation(devReturn, attributesMap);
	       }
	        APIUtil.auditResourceMgmtEventSuccess(this, "create", device.toString());
	        return true;
		} catch (KLMException e) {
			excpt = e;
			throw checkSqlDuplicateKey(e, device, dataStore);
		}finally {
			if(locksacquired) {
				debug.trace("KLMLOCKS", CLASS_NAME, "addDevice","release locks");
				if(baseFamilyType == KLMDeviceType.BaseDeviceFamily.DS5K.ordinal()) {
					KLMLock.unlock(new KLMLock[] {KLMLock.deviceWriteLock, KLMLock.machineReadLock, KLMLock.backupRestoreReadLock});
				}else {
					KLMLock.unlock(new KLMLock[] {KLMLock.keyCertReadLock,KLMLock.groupReadLock, 
							KLMLock.deviceWriteLock, KLMLock.backupRestoreReadLock});
				}
			}
			// The failure audit records the serial after LTO padding, because deviceSerialNumber
			// was reassigned inside the try; serviceExit is traced whether the call succeeded or
			// failed.
			if (excpt != null) {
				debug.trace("klmapi", CLASS_NAME, "addDevice","Exception: " + excpt.getMessage());
				APIUtil.auditResourceMgmtEventFailure(this, "create", deviceSerialNumber, excpt);
			}
			debug.serviceExit("klmapi", CLASS_NAME, "addDevice");
		}
		
	}

	/**
	 * Returns null when neither a machine id nor a machine text is given, null and empty counting
	 * alike, so the caller skips association. Otherwise it looks up machines matching the given
	 * values and raises CTGKM1416E if none match; for example (M1, null) is looked up, while
	 * (null, empty) returns null at once.
	 */
	private Collection<KLMMachineIdentifier> validateExistingMachineIdProvided(String machineIdentifierID, String machineText)
						throws KLMException {

		DataStoreLocal dataStore = APIUtil.getDataStore();
		if( (machineIdentifierID != null && !"".equals(machineIdentifierID)) || (machineText != null && !"".equals(machineText))){
				Collection<KLMMachineIdentifier> machines=dataStore.lookupMachines(machineIdentifierID, machineText,-1);
				if( machines==null || machines.size()==0 ){
					debug.trace("klmapi", CLASS_NAME, "validateMachineID","did not find  a machine to associate with :");
					throw new KLMException("CTGKM1416E");
				}
				return machines;
			}
		return null;
	}
	
	/**
	 * A serial is required: null, or a value that fails validateSerialNumber for the family,
	 * raises EXCPT_INVALID_LTO_SERIAL_NUMBER for LTO and EXCPT_INVALID_SERIAL_NUMBER otherwise.
	 * The UUID is cleared before the shared checks, so their uniqueness test treats any existing
	 * device with this serial, pending or not, as a conflict.
	 */
	private void validateAddDevicePrerequisites(KLMDevice device, KLMDeviceType devType) throws KLMException {
		String deviceSerialNumber = device.getSerialNumber();
		int baseDevType = devType.getBaseDeviceFamily();
		if ((deviceSerialNumber != null) && validateSerialNumber(deviceSerialNumber, baseDevType)){
			device.setDeviceUuid(null);
			validateUpdateDevicePrerequisites(device, true, devType);
		}
		else {
			if (baseDevType == KLMDeviceType.BaseDeviceFamily.LTO.ordinal())
				throw new KLMException(EXCPT_INVALID_LTO_SERIAL_NUMBER, new Object[] {deviceSerialNumber});
			else
				throw new KLMException(EXCPT_INVALID_SERIAL_NUMBER, new Object[] {deviceSerialNumber});
		}

	}

	/**
	 * Shared by add (addDevice true) and update. It checks and normalizes the template in place:
	 * description trimmed, world-wide name upper-cased, key aliases lower-cased, symAlias
	 * lower-cased when it resolves to a key. KLMdevType supplies the family and name used in rules
	 * and messages, while device.getDeviceType() is compared with certificate, key and group
	 * types.
	 */
	private void validateUpdateDevicePrerequisites(KLMDevice device, boolean addDevice,
										KLMDeviceType KLMdevType) throws KLMException {

		String symAlias = device.getSymAlias();
		String key1Alias = device.getKeyAlias1();
		String key2Alias = device.getKeyAlias2();
		int devType = device.getDeviceType();
		String wwn = device.getWwn();
		String serialNumber = device.getSerialNumber();
		String description=device.getDescription();
		DataStoreLocal dataStore = APIUtil.getDataStore();
		String deviceTypeName = KLMdevType.getName();
		int baseDevType = KLMdevType.getBaseDeviceFamily();

		// verify that the description has a valid value
		 if ( description != null ) {
			 // The trimmed description is stored, but the 255-character limit is tested on the
			 // value as passed in, so surrounding whitespace counts toward the length: 250
			 // characters plus ten trailing spaces is refused.
			 device.setDescription(description.trim());
		 }
		 
		 if ( description != null && description.length() > 255)
			 throw new KLMException("CTGKM1704E");
		 
		// validate the WWN rules
		if ((wwn != null) ){
			// Outside the P2P_TO_MANY_KEYS family a world-wide name must be exactly 16 characters;
			// P2P names may have any length but still go through the character test. For example a
			// 12-character name is refused for an LTO device yet accepted for a P2P device if
			// every character is hexadecimal.
			if ((wwn.length() != 16) && (baseDevType != KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal()))
				throw new KLMException("CTGKM0634E", new Object[] {
						"worldwideName", wwn });
			// Upper-casing before the character test lets lower-case hex digits pass, and the
			// upper-cased form is what the template carries into the store.
			wwn = wwn.toUpperCase();
			device.setWwn(wwn);
			
			for (int i=0; i<wwn.length(); i++){
				char temp[]=new char[1];
				temp[0]=wwn.charAt(i);
				// Each character is looked up in WWN_SET; the first character not found raises
				// EXCPT_INVALID_PARAMETER_VALUE with the whole upper-cased name, so
				// 0123456789ABCDEZ fails on its last character.
				if (WWN_SET.indexOf(new String(temp))<0){
					debug.trace("klmapi", CLASS_NAME, "validateUpdateDevicePrerequites","character is not valid "+new String(temp));
					throw new KLMException(EXCPT_INVALID_PARAMETER_VALUE, new Object[] {
							"worldwideName", wwn });
				}
			}
		
		}

        // The keystore name scopes every alias lookup in this method, and the CERTVALIDATE entry
        // read next decides whether certificate activation and deactivation dates are enforced for
        // both key aliases.
        ConfigServiceImpl configSvc= new ConfigServiceImpl();
        String keyStoreName = (String)configSvc.getConfigEntry("config.keystore.name");
        // if cert validation flag is on (or enabled) we need to ensure no expired certs are added
        String certValid =(String) configSvc.getConfigEntry(CERTVALIDATE);
        
		// Look up aliasOne in certificates
		if ((key1Alias != null) && (key1Alias.length()>0)) {
			// The lower-cased alias is both looked up and written back. Templates from
			// createDeviceTemplate already arrive lower-cased, but a KLMDevice passed straight to
			// updateDevice may carry mixed case.
			key1Alias = key1Alias.toLowerCase();
			KLMCertificate temp = dataStore.lookupCertificateByAlias(key1Alias, keyStoreName);
			if (temp == null) {
				throw new KLMException("CTGKM0587E", new Object[]{key1Alias, keyStoreName });
			}
			
            // Finding the certificate is not enough: the store must also report a matching
            // private-key entry, otherwise the same CTGKM0587E raised for a missing alias is
            // thrown.
            Collection<KLMCertificate> checkPrivCerts = dataStore.searchCertificatesMetaWithPrivateKey(temp);
            if (checkPrivCerts.isEmpty()) {
                throw new KLMException("CTGKM0587E", new Object[]{key1Alias, keyStoreName });                         
            }
			
			debug.trace("klmapi", CLASS_NAME, "validateUpdateDevicePrerequites","devType of cert alias1: "+temp.getDeviceType()+" devType of the Device:"+devType);	
			// The certificate's type must be this device's type, UNKNOWN or CONFLICTED; any other
			// type raises CTGKM0831E naming both device group names. The private lookupDeviceType
			// used here raises CTGKM3088E if the certificate's type id is not in the store.
			if(temp.getDeviceType() != devType && temp.getDeviceType() != KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal() && temp.getDeviceType() != KLMDeviceType.DefaultDeviceType.CONFLICTED.ordinal())
				{	
					KLMDeviceType devTemp = lookupDeviceType(temp.getDeviceType());	
					String devTempStr = devTemp.getName();
					throw new KLMException("CTGKM0831E", new Object[] {devTempStr,deviceTypeName});
				}
			// COMPROMISED and DESTROYED_COMPROMISED certificates are refused with CTGKM0933E
			// naming the alias; other states pass this test.
			if (temp.getState()==KeyState.COMPROMISED || temp.getState()==KeyState.DESTROYED_COMPROMISED ) {
					throw new KLMException("CTGKM0933E", new Object[] {key1Alias});
			}
            // Validity is enforced only when CERTVALIDATE is true or on; validateCert then refuses
            // a certificate whose activation date lies in the future or whose deactivation date
            // has passed, raising CTGKM0930E.
            if (certValid != null && (certValid.equalsIgnoreCase("true") || certValid.equalsIgnoreCase("on"))) {
                if (!validateCert(temp)) { 
                    throw new KLMException("CTGKM0930E");
                }
            }         
			
			// Only a certificate that passed every check gets its lower-cased alias written back
			// into the template.
			device.setKeyAlias1(key1Alias);
		}

		// 	Look up aliasTwo
		if ((key2Alias != null) && (key2Alias.length()>0)) {
			key2Alias = key2Alias.toLowerCase();
			KLMCertificate temp = dataStore.lookupCertificateByAlias(key2Alias, keyStoreName);
			if (temp == null) {
				throw new KLMException("CTGKM0587E", new Object[]{key2Alias, keyStoreName });
			}
			
            Collection<KLMCertificate> checkPrivCerts = dataStore.searchCertificatesMetaWithPrivateKey(temp);
            if (checkPrivCerts.isEmpty()) {
                throw new KLMException("CTGKM0587E", new Object[]{key2Alias, keyStoreName });                         
            }

			// Alias two follows the same rules as alias one; on a type mismatch the certificate's
			// type name is read straight from the data store before CTGKM0831E is raised.
			if(temp.getDeviceType() != devType && temp.getDeviceType() != KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal() && temp.getDeviceType() != KLMDeviceType.DefaultDeviceType.CONFLICTED.ordinal())  
			{
				KLMDeviceType devTemp = dataStore.lookupDeviceType(temp.getDeviceType());			
				String devTempStr = devTemp.getName();
				throw new KLMException("CTGKM0831E", new Object[] {devTempStr,deviceTypeName});
			}	
            if (temp.getState()==KeyState.COMPROMISED ||  temp.getState()==KeyState.DESTROYED_COMPROMISED) {
					throw new KLMException("CTGKM0933E", new Object[] {key2Alias});
			}
            if (certValid != null && (certValid.equalsIgnoreCase("true") || certValid.equalsIgnoreCase("on"))) {
                if (!validateCert(temp)) { 
                    throw new KLMException("CTGKM0930E");
                }
            }                      	
            device.setKeyAlias2(key2Alias);
		}

		
		// symAlias names either a key group or a single key. For a DS5K add any caller-supplied
		// value is refused with CTGKM1153E, since addDevice assigns the generated group's name
		// only after this validation has run.
		if ((symAlias != null) && (symAlias.length()>0)) {

			if (addDevice && (KLMdevType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.DS5K.ordinal()))
				throw new KLMException("CTGKM1153E");	// not valid option for DS5K....

				KLMKeyGroup keyGroup = new KLMKeyGroup();
				keyGroup.setGroupName(symAlias);
				// A null search result means no group of that name exists, so the alias is then
				// resolved as a key. Any non-null result takes the group path, and only its first
				// entry is checked.
				Collection<KLMGroup> tempGrp	= dataStore.searchGroups(keyGroup, false);
				
				if(tempGrp==null){ // do key lookup then
					symAlias=symAlias.toLowerCase();
				
					// Key path: the alias is lower-cased and looked up in the keystore; a missing
					// key raises CTGKM0587E. The first returned key must have exactly the device's
					// type, with no UNKNOWN allowance as for certificates, else CTGKM0848E names
					// both types.
					KLMKey[] key = dataStore.lookupKeyByAlias(symAlias, keyStoreName);
					if (key == null || key.length ==  0) {
                        throw new KLMException("CTGKM0587E", new Object[]{symAlias, keyStoreName}); 
					}
					if(key[0].getDeviceType() != devType) 
			        {
						KLMDeviceType devTemp = dataStore.lookupDeviceType(key[0].getDeviceType());			
						String devTempStr = devTemp.getName();
                        KLMDeviceType devTemp2 = dataStore.lookupDeviceType(devType);			
                        String devTempStr2 = devTemp2.getName();
                        throw new KLMException("CTGKM0848E", new Object[]{devTempStr, devTempStr2});
                    }
					// A compromised or destroyed-compromised key cannot serve as the device's
					// symmetric key; CTGKM0934E names the alias.
					if (key[0].getState()==KeyState.COMPROMISED  || key[0].getState()==KeyState.DESTROYED_COMPROMISED) {
						throw new KLMException("CTGKM0934E", new Object[] {symAlias});
					}  					
				} else { // 1st keyset group
					Iterator tempGrpIter = tempGrp.iterator();
					
					if (tempGrpIter.hasNext()){
						KLMGroup tempGrp1 = (KLMGroup)tempGrpIter.next();
						// Group path: the group's type must equal the device's, else CTGKM0848E;
						// the group must hold at least one key, else CTGKM1154E; and
						// isOneKeyInNonCompromisedState, given the key count, must confirm a
						// usable key, else CTGKM1301E.
						if(tempGrp1.getDeviceType()!=devType) 
				        	{	
							KLMDeviceType devTemp = dataStore.lookupDeviceType(tempGrp1.getDeviceType());		
							String devTempStr = devTemp.getName();
                            KLMDeviceType devTemp2 = dataStore.lookupDeviceType(devType);           
                            String devTempStr2 = devTemp2.getName();
                            throw new KLMException("CTGKM0848E", new Object[]{devTempStr, devTempStr2});
						}
						int keyNumber;
						if ((keyNumber = dataStore.getKeyCountInGroup(tempGrp1.getUuid(), null)) <= 0)
							throw new KLMException("CTGKM1154E");
						Boolean isOneKeyInNonCompromisedSate = dataStore.isOneKeyInNonCompromisedState(tempGrp1.getUuid(), keyNumber);
						if (!isOneKeyInNonCompromisedSate)
						     throw new KLMException("CTGKM1301E", new Object[]{symAlias});
					}
				}
				// Written back in the form that was checked: lower-cased for a key alias,
				// unchanged for a group name.
				device.setSymAlias(symAlias);
		}
		
		 //-- Verify if the serial number is unique
		if(serialNumber != null)
		{
			// On update the serial, if present, is revalidated against the target family; an add
			// has already passed the same test in validateAddDevicePrerequisites.
			if(!validateSerialNumber(serialNumber, baseDevType)) {
				if (baseDevType == KLMDeviceType.BaseDeviceFamily.LTO.ordinal())
					throw new KLMException(EXCPT_INVALID_LTO_SERIAL_NUMBER, new Object[] {serialNumber});
				else
					throw new KLMException(EXCPT_INVALID_SERIAL_NUMBER, new Object[] {serialNumber});
			}

		 	KLMDevice matchingDevice = null;
		 	try {
		 		// Uniqueness lookup in two steps: getDeviceEntry succeeds only on exactly one
		 		// match, and any failure falls through to a search with the pending flag set. An
		 		// empty pending result makes iterator().next() throw, which is caught and leaves
		 		// matchingDevice null, meaning the serial is free.
		 		matchingDevice = getDeviceEntry(serialNumber);
		 	} catch (Exception exc) {
		 		matchingDevice = null;
		 	}
		 	if (matchingDevice == null) {
					Collection<KLMDevice> result = null;
					try {
						dataStore = APIUtil.getDataStore();
						KLMDevice deviceTest = new KLMDevice();
						deviceTest.setPending(true);
						deviceTest.setSerialNumber(serialNumber);
						result = dataStore.searchDevicesMeta(deviceTest, null);
						matchingDevice= result.iterator().next();
			 		} catch (Exception exc) {
			 			matchingDevice = null;
			 		}
			 		
			 	}
				// A match conflicts when the template has no UUID (every add, since it was
				// cleared) or when its UUID differs, ignoring case, from the match's. Example:
				// updating device abc with the serial abc already holds passes, while updating
				// device xyz with that serial raises CTGKM0648I.
				if ((matchingDevice != null) && (device.getDeviceUuid() != null) &&
					(device.getDeviceUuid().equalsIgnoreCase(matchingDevice.getDeviceUuid()) == false)) {
						throw new KLMException("CTGKM0648I", new Object[]{serialNumber});
				} else if ((matchingDevice != null) && (device.getDeviceUuid() == null)) {
						throw new KLMException("CTGKM0648I", new Object[]{serialNumber});
				}

			}

		// on update, only DS5K devices accept a serial number
		if (!addDevice && baseDevType != KLMDeviceType.BaseDeviceFamily.DS5K.ordinal() && serialNumber != null
				&& serialNumber.length() > 0) {
			// Only a DS5K device may carry a serial on update; for any other family a non-empty
			// serial in the template raises CTGKM1422E, even when it equals the stored serial.
			throw new KLMException("CTGKM1422E");
		}
	}

	/* Allow serial numbers of letters, digits, whitespace and the characters . ; _ -
	   with a length that depends on the device family.
	 */
	private boolean validateSerialNumber(String serialNum, int deviceType) {		
		// Leading or trailing whitespace fails at once, because the serial must equal its own
		// trimmed form; whitespace inside the serial is still allowed by the character loop.
		if ( ! serialNum.equals(serialNum.trim()))
			return false;

		// P2P_TO_MANY_KEYS serials need only pass the trim test; no length or character rule
		// applies to them, so a 200-character serial with slashes is accepted.
		if (deviceType == KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal())
			return true;
		
		debug.entry("klmapi", CLASS_NAME, "validateSerialNumber");
		// Length rule by family: any non-DS5K family accepts exactly 12 characters, DS5K accepts 1
		// to 48, and LTO additionally accepts 10 or 24. So a 12-character serial fits every
		// family, a 10-character one fits only LTO and DS5K, and a 49-character one fits none.
		if(  (serialNum.length() == 12 && deviceType != KLMDeviceType.BaseDeviceFamily.DS5K.ordinal()) ||
				(deviceType == KLMDeviceType.BaseDeviceFamily.DS5K.ordinal() && serialNum.length() >= 1 && serialNum.length() <= 48) ||
				(deviceType == KLMDeviceType.BaseDeviceFamily.LTO.ordinal() && validLTOSerialNumLength(serialNum))) 
		{
			debug.trace("klmapi", CLASS_NAME, "validateSerialNumber", "is 12 char long or 1,48 char long");
			for(int i=0; i<serialNum.length(); i++)
			{
				// Each character must be a letter or digit by Character's rules, so non-ASCII
				// letters pass, or whitespace, or one of . ; _ -. For example AB_12-CD.3;4 passes
				// and AB/12/CD/3456 fails on the first slash.
				char c = serialNum.charAt(i);
				if ( ! Character.isLetter(c) && ! Character.isDigit(c) && ! Character.isWhitespace(c) && c != '.' && c != ';' && c != '_' && c != '-') {
						debug.trace("klmapi", CLASS_NAME, "validateSerialNumber", "serial number has invalid char:" + new Character(c).toString());
						return false;
				}
			}
			return true;
		}
		else
		{
			debug.trace("klmapi", CLASS_NAME, "validateSerialNumber", "is 12 char long(non-DS5K) or 1,48 char long(DS5K):[" + serialNum + ", " + deviceType + "]");
			return false;
		}
	}
	
	/**
	 * Returns the exception the caller should throw. For a DuplicateKeyException it searches
	 * devices by the new serial and builds EXCPT_DEVICE_ALREADY_EXISTS from the existing device's
	 * type name and world-wide name. If that search fails in any way, including an empty result,
	 * it falls back to the new device's type name, or its numeric type id when even that lookup
	 * fails. Any other exception is returned unchanged.
	 */
	private KLMException  checkSqlDuplicateKey(KLMException e, KLMDevice device, DataStoreLocal dataStore) {
		if (e instanceof DuplicateKeyException) {
			Collection<KLMDevice> result = null;
			try {
				KLMDevice searchedDevice = new KLMDevice();
				searchedDevice.setSerialNumber(device.getSerialNumber());
				result = dataStore.searchDevicesMeta(searchedDevice);
				KLMDevice dupDevice = result.iterator().next();
				int devTypeInt = dupDevice.getDeviceType();
				KLMDeviceType devType = dataStore.lookupDeviceType(devTypeInt);
				String devTypeString = devType.getName();
				return new KLMException(EXCPT_DEVICE_ALREADY_EXISTS, new Object[] {device.getSerialNumber(), devTypeString, dupDevice.getWwn()});
			} catch (Exception ex) {
				debug.trace("klmapi", CLASS_NAME, "checkSqlDuplicateKey", ex);
				KLMDeviceType devType;
				int devTypeInt = device.getDeviceType();
				String devTypeString = null;
				try {
					devType = dataStore.lookupDeviceType(devTypeInt);
					devTypeString = devType.getName();
				} catch (Exception ex1) {
					devTypeString= Integer.toString(device.getDeviceType()); 
				}
				return new KLMException(EXCPT_DEVICE_ALREADY_EXISTS, new Object[] {device.getSerialNumber(), devTypeString, device.getWwn()});
			}

		}
		return e;
	}
	
	/**
	 * Builds a KLMDevice from the lower-cased attribute map, used as an add or update template and
	 * as a search template. Fields whose attributes are absent stay null or unset; aliasOne and
	 * aliasTwo are lower-cased, while symAlias keeps its case. A null map yields a plain new
	 * device.
	 */
	private KLMDevice createDeviceTemplate(Map<String, Object> attributes) throws KLMException {
		KLMDevice device = new KLMDevice();
		if (attributes != null) {
			device.setIpAddress(getStringAttribute("hostAddress", attributes));
			String symAlias = getStringAttribute("symAlias", attributes);
			if (symAlias != null)
				device.setSymAlias(symAlias);
			String aliasOne = getStringAttribute("aliasOne", attributes);
			if (aliasOne != null){
				aliasOne = aliasOne.toLowerCase();
				device.setKeyAlias1(aliasOne);
			}
			String aliasTwo = getStringAttribute("aliasTwo", attributes);
			if (aliasTwo != null){
				aliasTwo = aliasTwo.toLowerCase();
				device.setKeyAlias2(aliasTwo);
			}
			device.setSerialNumber(getStringAttribute("serialNumber", attributes));
			device.setWwn(getStringAttribute("worldwideName", attributes));
			device.setDescription(getStringAttribute("description", attributes));
			// driveCert may arrive as raw bytes or as a Base64 string; getByteArrayAttribute
			// converts either form and returns null for anything else.
			device.setDeviceCertificate(getByteArrayAttribute("driveCert", attributes));
			device.setDeviceText(getStringAttribute("deviceText", attributes));
			// autoPending true in any case marks the device pending and stamps the current date;
			// false, any other value, or absence leaves it not pending with no pending date set.
			String pendingStr = getStringAttribute("autoPending", attributes);
			if (pendingStr != null && pendingStr.equalsIgnoreCase("false")) {
				device.setPending(false);
			}else if (pendingStr != null && pendingStr.equalsIgnoreCase("true") ){
				device.setPending(true);
				device.setPendingDate(new Date());
			}else{
				device.setPending(false);
			}
			device.setDeviceUuid(getStringAttribute("deviceUuid", attributes));
			// A deviceType name is resolved to its instance id; an empty or unknown name leaves
			// the template's type unset rather than raising an error, unlike the type argument of
			// addDevice.
			String devTypeStr = getStringAttribute("deviceType", attributes);
			if (devTypeStr != null && !devTypeStr.equalsIgnoreCase("")) {
				DataStoreLocal dataStore = APIUtil.getDataStore();
				KLMDeviceType devType = dataStore.lookupDeviceType(devTypeStr);
				if( devType != null ) {
					int devTypeInt = devType.getInstanceId();
					device.setDeviceType(devTypeInt);
				}
			}

		}
		debug.trace("klmapi", CLASS_NAME, "createDeviceTemplate","attributes size=" + (attributes == null ? 0 : attributes.size()) + ":  template:\n" + device.toString());
		return device;
	}

	/**
	 * Pairs attributeTypes[i] with attributeValues[i] under the lower-cased name. Both null gives
	 * an empty map; only one null, or unequal lengths, raises EXCPT_INVALID_PARAMETER. Names
	 * differing only in case collide and the later pair wins: names Serial and SERIAL with values
	 * a and b leave serial mapped to b.
	 */
	private Map<String, Object> createAttributesMap(String[] attributeTypes, Object[] attributeValues) throws KLMException {
		Map<String, Object> attrs = new HashMap<String, Object>();
		if (attributeTypes != null || attributeValues != null) {
			if (attributeTypes == null || attributeValues == null ||
					attributeTypes.length != attributeValues.length) {
				debug.trace("klmapi", CLASS_NAME, "createAttributesMap","Null or differing lengths for attributeTypes and attributeValues parameters");
				throw new KLMException(EXCPT_INVALID_PARAMETER);
			}
			for (int idx=0; idx<attributeTypes.length; idx++) {
				attrs.put(attributeTypes[idx].toLowerCase(), attributeValues[idx]);
			}
		}
		return attrs;
	}

	/**
	 * Lower-cases the name to match the map's keys and returns the value's toString, so an Integer
	 * 20 comes back as the string 20; an absent key gives null.
	 */
	private String getStringAttribute(String attrName, Map<String, Object> attributes) {
		Object val = attributes.get(attrName.toLowerCase());
		return ((val == null) ? null : (val.toString()));
	}

	/**
	 * Accepts a byte array as it is or decodes a String as Base64; an IOException from decoding
	 * becomes EXCPT_INVALID_PARAMETER_VALUE with the attribute name and raw value. Any other type,
	 * or an absent attribute, yields null.
	 */
	private byte[] getByteArrayAttribute(String attrName, Map<String, Object> attributes)	throws KLMException {
		Object val = attributes.get(attrName.toLowerCase());
		if (val instanceof byte[]) {
			return (byte[])val;
		}
		if (val instanceof String) {
			BASE64Decoder decoder = new BASE64Decoder();
			try {
				return decoder.decodeBuffer((String)val);
			} catch (IOException e) {
				debug.trace("klmapi", CLASS_NAME, "getByteArrayAttribute","Unable to decode value using Base64 decoder: " + e.getMessage());
				throw new KLMException(EXCPT_INVALID_PARAMETER_VALUE, new Object[] {attrName, val});
			}
		}
		return null;
	}

	/**
	 * Generates a new key group for a DS5K device and returns it, so addDevice can record its name
	 * as the device's symAlias. The group is named DS5K- plus the serial, made distinct from
	 * existing names by findKeyGroupName, and generated in the configured keystore for the given
	 * device type name.
	 */
	private KLMKeyGroup createDS5KDeviceKeyGroup(KLMUserSession user, KLMDevice ds5kDevice, String deviceType, Map<String, Object> attributesMap) throws KLMException {
		debug.entry("klmapi", CLASS_NAME, "createDS5KDeviceKeyGroup", new Object[] {ds5kDevice, deviceType});
		
		String keyPrefix = getStringAttribute("keyPrefix", attributesMap);
		String keyNumberStr = getStringAttribute("numberOfKeys", attributesMap);
		
		debug.entry("klmapi", CLASS_NAME, "createDS5KDeviceKeyGroup");

 		ConfigServiceImpl configSvc= new ConfigServiceImpl();

 		int numOfKeys=0;
 		// The key prefix defaults to DSK when the keyPrefix attribute is absent or empty; any
 		// non-empty value is passed to generateKeyGroup as given.
 		if (keyPrefix == null || "".equals(keyPrefix)){
 			keyPrefix = "DSK";
 			debug.trace("klmapi", CLASS_NAME, "createDS5KDeviceKeyGroup", "Use default keyPrefix " + keyPrefix);
 		}


		try {
			// Key count: a positive numberOfKeys configuration entry wins over the request; a
			// non-numeric entry raises CTGKM1431E, while zero or a negative number is ignored.
			// Only when no configured count applies is the numberOfKeys attribute used, and it
			// must parse to a positive integer.
			String configNumKeysValue = (String)configSvc.getConfigEntry("numberOfKeys");
 			if( configNumKeysValue != null ) {
	   			Integer configNumKeys = Integer.parseInt(configNumKeysValue);
	   			if( configNumKeys != null && configNumKeys > 0 ) {
	  	   			numOfKeys = configNumKeys.intValue();
	   			}
  			}
	   	}catch(KLMException ex) {
			throw ex;
	   	}catch(Exception ex) {
	   		throw new KLMException("CTGKM1431E");
	   	}
	   	// a configured number of keys takes precedence over the requested one
		if(numOfKeys==0 && keyNumberStr != null && !"".equals(keyNumberStr)){
			try {
				numOfKeys = Integer.parseInt(keyNumberStr);
				if (numOfKeys <= 0)
					throw new KLMException("CTGKM1431E");
			}catch(KLMException ex) {
				throw ex;
			}catch(Exception ex) {
				throw new KLMException("CTGKM1431E");
			}
 		}

		// Whichever source supplied it, more than 100 keys raises CTGKM1429E, and 0 (nothing
		// configured or requested) becomes 12. Examples: config 5 with request 50 gives 5; no
		// config with request 20 gives 20; neither gives 12; request 150 fails.
		if (numOfKeys > 100)
			throw new KLMException("CTGKM1429E", new Object[] {Integer.valueOf(numOfKeys)});

 		if( numOfKeys == 0) {
 			numOfKeys=12;
 		}

        String keyStoreName = (String)configSvc.getConfigEntry("config.keystore.name");
		StringBuffer grpName = new StringBuffer("DS5K-");
		grpName.append(ds5kDevice.getSerialNumber());
		// For serial SN1 the base name is DS5K-SN1; the suffix search that follows makes the final
		// group name distinct from any existing group name.
		String groupName=findKeyGroupName(grpName.toString());

		KeyOperationService keyOpService = ServiceFactory.getKeyOperationService();
		debug.trace("klmapi", CLASS_NAME, "createDS5KDeviceKeyGroup", "createGroup, name " + groupName);

		// generateKeyGroup receives the user, the type name, the chosen name, prefix, count and
		// keystore; the group object carried in the returned status is the result of this method.
		KeyGroupGenStatus kgStatus = keyOpService.generateKeyGroup(user, deviceType, groupName, keyPrefix, numOfKeys, keyStoreName);
		debug.trace("klmapi", CLASS_NAME, "createDS5KDeviceKeyGroup", "get the generated ds5k device key group: " + kgStatus + "with numberOfKeys: " + numOfKeys);

		return kgStatus.getKeyGroup();
	}

	/**
	 * Returns groupName when no group has that name; otherwise tries groupName_0, groupName_1 and
	 * so on, returning the first unused one. Example: with DS5K-SN1 and DS5K-SN1_0 taken,
	 * DS5K-SN1_1 is returned. The loop ends only when a free name is found.
	 */
	private String findKeyGroupName(String groupName) throws KLMException {
		debug.entry("klmapi", CLASS_NAME, "findKeyGroupName", new Object[]{groupName});
		DataStoreLocal dataStore = APIUtil.getDataStore();
		 KLMKeyGroup keyGroup = new KLMKeyGroup();
		 keyGroup.setGroupName(groupName);
		 Collection<KLMGroup> groups = dataStore.searchGroups(keyGroup, false);
		 if (groups == null || groups.isEmpty()) {
		 	 debug.trace("klmapi", CLASS_NAME, "findKeyGroupName", "key group: " + keyGroup.getGroupName() +  " is unused.");
			return keyGroup.getGroupName();
		 } else {
			 // append _0, _1, ... until an unused group name is found
			 int i = 0;
			 while (true) {
                                StringBuffer strBuf = new StringBuffer(groupName);
                                strBuf.append("_");
                                strBuf.append(i);
				keyGroup = new KLMKeyGroup();
				keyGroup.setGroupName(strBuf.toString());
				groups = dataStore.searchGroups(keyGroup, false);
				if (groups == null || groups.isEmpty())
					break;
				else
					i++;
			 }
		 	 debug.trace("klmapi", CLASS_NAME, "findKeyGroupName", "key group: " + keyGroup.getGroupName() +  " is unused.");
		 	 return keyGroup.getGroupName();
		 }
	}
	
	/**
	 * Links the newly stored DS5K device to a machine when machineID or machineText was supplied,
	 * and does nothing otherwise. The first matching machine's stored id and text, not the raw
	 * attribute values, go to addDevice. The audit lists what was supplied: id M1 and text rack
	 * give Machine ID:M1 Machine Text:rack, and text alone starts with a space.
	 */
	private void createDS5KDeviceMachineAssociation(KLMDevice ds5kDevice, Map<String, Object> attributesMap )
				throws KLMException {

		String machineIdentifierID= getStringAttribute("machineID", attributesMap);
		String machineText= getStringAttribute("machineText", attributesMap);

		Collection<KLMMachineIdentifier> machines=validateExistingMachineIdProvided(machineIdentifierID, machineText);

		if( null == machines )
			return;

		DataStoreLocal dataStore = APIUtil.getDataStore();
		KLMMachineIdentifier mach = machines.iterator().next();
		dataStore.addDevice(ds5kDevice.getDeviceUuid(), mach.getMachineID(), mach.getMachineText(), false);
		String machinedata = "";
		if (machineIdentifierID != null && !machineIdentifierID.isEmpty()){
			machinedata = "Machine ID:" + machineIdentifierID;
		}
		if (machineText != null && !machineText.isEmpty()){ 
			machinedata = machinedata + " Machine Text:" + machineText;
		}
		APIUtil.auditResourceMgmtEventSuccess(this, "create", "Device UUID:"+ ds5kDevice.getDeviceUuid() + " " + machinedata);
		debug.trace("klmapi", CLASS_NAME, "createDS5KDeviceMachineAssociation", "created association with device :"+ds5kDevice.getDeviceUuid()+" machine  identifier/text " + (machineIdentifierID != null? machineIdentifierID :"") + (machineText != null? machineText: ""));
	}

	/**
	 * Removes the key group named by a DS5K device's symAlias after the device row is deleted.
	 * Nothing happens when symAlias is empty or no KEY group of that name and device type exists.
	 * The group is deleted only when the reference count for its name and type is 0 or 1; with two
	 * or more references it is kept and only a trace line is written.
	 */
	private void deleteDS5KDeviceKeysNKeyGroup(KLMUserSession user, KLMDevice device) throws KLMException {
		DataStoreLocal dataStore = APIUtil.getDataStore();
		debug.entry("klmapi", CLASS_NAME, "deleteDS5KDeviceKeysNKeyGroup");
		if (device.getSymAlias() == null || "".equals(device.getSymAlias()))
			return;
		
		GroupService groupService = ServiceFactory.getGroupService();
		KLMGroup search = new KLMGroup();
		search.setType(KLMGroup.GROUP_TYPE.KEY.getGroupType());
		search.setGroupName(device.getSymAlias());
		search.setDeviceType(device.getDeviceType());
		KLMGroup foundGroup = groupService.getGroup(user, search);
		if (foundGroup == null) {
			// deviceSymAlias is not group name or key alias
		 	debug.trace("klmapi", CLASS_NAME, "deleteDS5KDeviceKeysNKeyGroup", "found no key group: " + search.getGroupName() + " group type : " + search.getType() + " device type: " + search.getDeviceType());
			return;
		}

		String groupUUID = foundGroup.getUuid();
		int grpInUse = dataStore.countDevicesReferencingKeyGroup(foundGroup.getGroupName(), device.getDeviceType());
		if (grpInUse <= 1) {
			groupService.deleteGroup(user, foundGroup.getUuid());
			debug.trace("klmapi", CLASS_NAME, "deleteDS5KDeviceKeysNKeyGroup", "deleted the key group UUID :"+groupUUID);
			APIUtil.auditResourceMgmtEventSuccess(this, "delete", "deleted the key group UUID :"+ foundGroup.getUuid());
		}
		else
			debug.trace("klmapi", CLASS_NAME, "deleteDS5KDeviceKeysNKeyGroup", "key group UUID :"+groupUUID+" has number of reference :" + grpInUse + " the key group is not deleted.");
	}

	@Override
	public boolean deleteDevice(KLMUserSession user, String deviceUuid) throws KLMException {
		// Looks up the device, checks Device_Delete on its type and takes locks, enforcing the
		// machine affinity rules first for DS5K. It then removes group memberships, deletes the
		// device row and, for DS5K, its key group, returning true on success.
		debug.serviceEntry("klmapi", CLASS_NAME, "deleteDevice", new Object[] {deviceUuid});

		KLMDevice device = null;
		DataStoreLocal dataStore = null;
		boolean locksacquired=false;
		try {
			dataStore = APIUtil.getDataStore();
			device = dataStore.lookupDevice(deviceUuid, false);
		} catch (KLMException ex) {
			// CTGKM0914W from the lookup is rethrown unchanged; any other lookup failure calls
			// getAccessibleResources for Device_Delete, discards its result, and raises CTGKM0569E
			// with the UUID.
			if(ex.getMessageID().equalsIgnoreCase("CTGKM0914W"))
				throw ex;
			authService.getAccessibleResources(user, KLMOperation.Device_Delete);
			throw new KLMException("CTGKM0569E", new Object[]{ deviceUuid });
		}
		// Permission is checked against a type object carrying only the instance id of the
		// device's current type.
		KLMDeviceType dType = new KLMDeviceType();
		dType.setInstanceId(device.getDeviceType());
	    KLMResource res=new KLMDeviceTypeObject(dType);
        authService.checkPermission(user, KLMOperation.Device_Delete, res);

		int baseFamilyType = checkDeviceBaseType(device.getDeviceType());
		
		// DS5K deletion takes backup/restore read, machine read and device write locks, and only
		// then reads the affinity setting and machine links, so those reads happen under the
		// machine read lock.
		if(baseFamilyType == KLMDeviceType.BaseDeviceFamily.DS5K.ordinal()) {
			debug.trace("KLMLOCKS", CLASS_NAME, "deleteDevice","acquire locks");
			KLMLock.tryLocks(new KLMLock[] {KLMLock.backupRestoreReadLock,  KLMLock.machineReadLock, KLMLock.deviceWriteLock});
			locksacquired=true;
			KLMDeviceType devType = findDeviceType(device.getDeviceType());
			ConfigService  configSvc;
			configSvc= ServiceFactory.getConfigService();
			String machineaffinity = null;
			debug.trace("klmapi", CLASS_NAME, "deleteDevice","Machine Affinity Attrib:device.enableMachineAffinity");
			// The affinity setting is read per device type name and counts as on only for the
			// exact string true; any other value, TRUE included, leaves it off.
			machineaffinity = (String) configSvc
			.getConfigEntry(user, "device.enableMachineAffinity", devType.getName());
			debug.trace("klmapi", CLASS_NAME, "deleteDevice","Machine Affinity:"+machineaffinity);
			boolean machineAffinity=false;
			if(  null != machineaffinity && machineaffinity.equals("true")){
				machineAffinity=true;
			}
			// Both lists are fetched before branching: the machines linked to this device, and
			// every pending machine-device entry, which is later filtered by this device's UUID.
			Collection<KLMMachineIdentifier> attachedMachines=dataStore.listMachinesAffinities(device.getDeviceUuid());
			Collection<KLMMachineDevice> mechDevList=dataStore.listPendingMachineDevices();
			// Affinity on: deletion is refused with CTGKM1409E while any machine is attached, and
			// with CTGKM1430E while a pending machine-device entry still names this device, UUIDs
			// compared ignoring case.
			if( machineAffinity ){
				debug.trace("klmapi", CLASS_NAME, "deleteDevice","Machine Affinity True, Attached Machines:"+attachedMachines.size());
				if( attachedMachines.size()>0)
					throw new KLMException ("CTGKM1409E");
				else if( null!=mechDevList && ! mechDevList.isEmpty() ){
						String deviceUUID = device.getDeviceUuid();
						Iterator mechDevIter = mechDevList.iterator();
						while( mechDevIter.hasNext() ){
								KLMMachineDevice mechDevIn = (KLMMachineDevice)mechDevIter.next();
   								if( mechDevIn.isPending() ){
   										KLMDevice dev=mechDevIn.getDevice();
   										String devUUID=dev.getDeviceUuid();
   										if( deviceUUID.equalsIgnoreCase(devUUID) ){
   												throw new KLMException ("CTGKM1430E", new Object[]{deviceUUID});
   										}
   								}
   						}
				}
			}else{
				// Affinity off: each attached machine is detached and audited individually, then
				// the pending machine-device entries for this device are removed by machine id
				// with a null machine text.
				debug.trace("klmapi", CLASS_NAME, "deleteDevice","Machine Affinity False, Attached Machines:"+attachedMachines.size());
				for( KLMMachineIdentifier machine: attachedMachines ){
					dataStore.removeDevice(device.getDeviceUuid(), machine.getMachineID(), machine.getMachineText());
					APIUtil.auditResourceMgmtEventSuccess(this, "delete", deviceUuid, machine.getMachineID());
				}
				if( null!=mechDevList && ! mechDevList.isEmpty() ){
						String deviceUUID = device.getDeviceUuid();
						Iterator mechDevIter = mechDevList.iterator();
						while( mechDevIter.hasNext() ){
								KLMMachineDevice mechDevIn = (KLMMachineDevice)mechDevIter.next();
   								if( mechDevIn.isPending() ){
   										KLMDevice dev=mechDevIn.getDevice();
   										String devUUID=dev.getDeviceUuid();
   										if( deviceUUID.equalsIgnoreCase(devUUID) ){
   												String machID=mechDevIn.getMachineID().getMachineID();
   												dataStore.removeDevice(deviceUUID, machID, null);
   										}
   								}
   						}
				}
			}
		}else{
	   	debug.trace("KLMLOCKS", CLASS_NAME, "deleteDevice","acquire locks");
	    // Other families take only the backup/restore read and device write locks.
	    KLMLock.tryLocks(new KLMLock[] {KLMLock.backupRestoreReadLock,  KLMLock.deviceWriteLock});
		locksacquired=true;
		}
		
		
		// remove the device from the groups
		Collection<String> groupIds = device.getGroupIDs();
		// Group memberships are removed one group at a time before the device row is deleted, each
		// call passing a single-element list with this UUID and the DEVICE member type.
		if (groupIds != null) {
			Collection<String> deviceUuidList =  Arrays.asList(new String[]{deviceUuid});
			for(String groupId : groupIds) {
				debug.trace("klmapi", CLASS_NAME, "deleteDevice","Removing device " + deviceUuid + " from groupId " + groupId);
				dataStore.removeGroupMembers(deviceUuidList, groupId, KLMGroup.MEMBER_TYPE.DEVICE.getMemberType());
			}
		}
	
			try {
				// The DS5K key group cleanup runs after the device row is deleted, so its
				// reference count is taken without this device's row in the table.
				dataStore.deleteDevice(deviceUuid);
				if(baseFamilyType == KLMDeviceType.BaseDeviceFamily.DS5K.ordinal()) {
					deleteDS5KDeviceKeysNKeyGroup(user, device);
				}
				APIUtil.auditResourceMgmtEventSuccess(this, "delete", device.toString());
				return true;
			} catch (KLMException e) {
				// A failure in deletion or key group cleanup is traced, audited against the UUID
				// and rethrown unchanged.
				debug.serviceExit("klmapi", CLASS_NAME, "deleteDevice",
						"Cannot find deviceUuid \"" + deviceUuid + "\": " + e.getMessage());
				APIUtil.auditResourceMgmtEventFailure(this, "delete", deviceUuid, e);
				throw e;
			} finally {
				// Release uses the same family test as acquisition and reverses its order.
				if( locksacquired && baseFamilyType == KLMDeviceType.BaseDeviceFamily.DS5K.ordinal()) {
					debug.trace("KLMLOCKS", CLASS_NAME, "deleteDevice","release locks");
					KLMLock.unlock(new KLMLock[] {KLMLock.deviceWriteLock, KLMLock.machineReadLock, KLMLock.backupRestoreReadLock});
				}else if(locksacquired) {
					debug.trace("KLMLOCKS", CLASS_NAME, "deleteDevice","release locks");
					KLMLock.unlock(new KLMLock[] {KLMLock.deviceWriteLock, KLMLock.backupRestoreReadLock});
				}
				debug.serviceExit("klmapi", CLASS_NAME, "deleteDevice");
			}
			
	}
				
	/*
	 * Updates a device from parallel arrays of attribute names and values.
	 */
	@Override
	public boolean updateDevice(KLMUserSession user, String deviceUuid, String[] attributeTypes, 
			Object[] attributeValues) throws KLMException {
		
		// Converts the parallel arrays into a template through createAttributesMap and
		// createDeviceTemplate and delegates to the KLMDevice overload; returns true whenever no
		// exception propagates.
		updateDevice(user, deviceUuid, createDeviceTemplate(createAttributesMap(attributeTypes, attributeValues)));
		return true;
		
	}
	
	
	@Override
	public void updateDevice(KLMUserSession user, String deviceUuid, KLMDevice deviceAttrs) throws KLMException {
		// Flow: look up the stored device, check Device_Update on its current type and on any new
		// type, fill in defaults, validate the template, move associated objects on a type change,
		// then under locks write the template with updateDeviceMeta and stamp unclaimed alias
		// certificates with the device's type.
		debug.serviceEntry("klmapi", CLASS_NAME, "updateDevice");

		KLMException excpt = null;
		boolean locksacquired=false;		
		try {
			// A null UUID fails before any lookup, and because it is raised inside the try it is
			// audited as a failure like every later check.
			if (deviceUuid == null) 
				throw new KLMException("CTGKM0560E", new Object[] {"device uuid"}); 
		
			DataStoreLocal dataStore = APIUtil.getDataStore();
			KLMDevice device =null;
			try {
				device =dataStore.lookupDevice(deviceUuid, false);
			} catch (KLMException ex) {
				if(ex.getMessageID().equalsIgnoreCase("CTGKM0914W"))
					throw ex;
				// As in the other lookups, any lookup failure other than CTGKM0914W calls
				// getAccessibleResources, here for Device_Update, before CTGKM0569E is raised with
				// the UUID.
				authService.getAccessibleResources(user, KLMOperation.Device_Update);
				throw new KLMException("CTGKM0569E", new Object[]{deviceUuid});
			}

			KLMDeviceType dType = new KLMDeviceType();
			dType.setInstanceId(device.getDeviceType());
			KLMResource res=new KLMDeviceTypeObject(dType);
			authService.checkPermission(user, KLMOperation.Device_Update, res);
			
			//if new type given in attributes, make sure user has rights to new type
			if(deviceAttrs != null){
				int newType =deviceAttrs.getDeviceType();
				debug.trace("klmapi", CLASS_NAME, "updateDevice","device type in deviceAttrs is " + newType);
				// A type change needs Device_Update on both the current and the target type; -1 or
				// the unchanged type skips the second check.
				if(newType != -1 && newType != device.getDeviceType()){
					dType = new KLMDeviceType();
					dType.setInstanceId(newType);
					res=new KLMDeviceTypeObject(dType);
					authService.checkPermission(user, KLMOperation.Device_Update, res);
				}
			}

			// -1 means no type change, so the stored type is copied into the template before
			// validation and the later comparisons.
			if(deviceAttrs.getDeviceType() == -1)
			{
				debug.trace("klmapi", CLASS_NAME, "updateDevice","device type is not updated");
				deviceAttrs.setDeviceType(device.getDeviceType());
			}
			else
				debug.trace("klmapi", CLASS_NAME, "updateDevice","device type will be updated " + KLMDevice.getDeviceType(deviceAttrs.getDeviceType()));


			// Setting the UUID lets the serial uniqueness check accept a match on this same
			// device. The private lookupDeviceType raises CTGKM3088E if the target type id is not
			// in the store.
			deviceAttrs.setDeviceUuid(deviceUuid);
			KLMDeviceType KLMdevType=lookupDeviceType(deviceAttrs.getDeviceType());

			validateUpdateDevicePrerequisites(deviceAttrs, false, KLMdevType);
			// verify the original source device type
			int devTypeSrc=device.getDeviceType();
			int devTypeDst=deviceAttrs.getDeviceType();
			KLMDeviceType devType = dataStore.lookupDeviceType(devTypeSrc);
			int baseDevType = devType.getBaseDeviceFamily();
			// check if irrelevant attributes are set
			checkAttrAndDeviceType(deviceAttrs, baseDevType);
    		
    		// DS5K device text may be at most 96 characters
    		validateDeviceTextForDS5k(deviceAttrs, KLMdevType);
    		
    		// ds5000 deviceText uniqueness done after check length
    		checkDeviceText(deviceUuid, deviceAttrs, baseDevType);
		
			// device type changes: validate and move the associated objects
			if (devTypeDst != -1 && devTypeSrc != devTypeDst) {
				// A type change validates the move and retypes the device's keys, key group or
				// certificates through validateDeviceMove; this runs before the locks are taken
				// and before the device row itself is updated.
				validateDeviceMove(user, device, devTypeDst);
			}
			// When the stored type is UNKNOWN, the target type also becomes the device's original
			// type in the template.
			if(devTypeSrc== KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal() && devTypeDst != -1){
				debug.trace("klmapi", CLASS_NAME, "updateDevice","Set the original device type to be the target device type");
				deviceAttrs.setOrigDeviceType(devTypeDst);
			}
				
			//Set the version for the deviceOrig
			deviceAttrs.setVersion(device.getVersion());

			// The template now carries the stored record's version, the UUID and a concrete type
			// id; it is traced and then written as the update.
			debug.trace("klmapi", CLASS_NAME, "updateDevice",deviceAttrs.toString());		
			
	        debug.trace("KLMLOCKS", CLASS_NAME, "updateDevice","acquire locks");
			// The same lock set and order as a non-DS5K add, whatever the family; a locking
			// failure becomes CTGKM3101E and nothing is released.
			try {
		        KLMLock.tryLocks(new KLMLock[] {KLMLock.backupRestoreReadLock, KLMLock.deviceWriteLock, 
		        		KLMLock.groupReadLock, KLMLock.keyCertReadLock});
			} catch (Exception e) {
			    debug.trace("klmapi", CLASS_NAME, "updateDevice",e);
				throw new  KLMException("CTGKM3101E");
			}	
	        locksacquired=true;
			// Only the template is sent to updateDeviceMeta; the stored record read at the start
			// is not merged into it by this method.
			dataStore.updateDeviceMeta(deviceUuid, deviceAttrs);
			
			 // associate with the keys specified by alias, update device type in the key certificates
	        ConfigServiceImpl configSvc= new ConfigServiceImpl();
	        String keyStoreName = (String)configSvc.getConfigEntry("config.keystore.name");
	        String key1Alias = deviceAttrs.getKeyAlias1();
	        if(key1Alias != null && key1Alias.length() > 0) {
	            KLMCertificate key1Cert = dataStore.lookupCertificateByAlias(key1Alias, keyStoreName);
	            // An UNKNOWN certificate is stamped only when the device's type is not itself
	            // UNKNOWN, so an UNKNOWN device leaves its alias certificates unclaimed.
	            if(key1Cert != null && key1Cert.getDeviceType()==KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) {
	            	if( deviceAttrs.getDeviceType()!=KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) {
	    	        	String uuid = key1Cert.getUUID();
	    	        	key1Cert.setDeviceType(deviceAttrs.getDeviceType());
	    	        	APIUtil.updateCertificate(uuid, key1Cert);
	            	}
	            }
	        }
	        String key2Alias = deviceAttrs.getKeyAlias2();
	        if(key2Alias != null && key2Alias.length() > 0) {
	            KLMCertificate key2Cert = dataStore.lookupCertificateByAlias(key2Alias, keyStoreName);
        		if(key2Cert != null && key2Cert.getDeviceType()==KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal() ) {
					
                	if( deviceAttrs.getDeviceType()!=KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) {
	        	    	String uuid = key2Cert.getUUID();
	        	    	key2Cert.setDeviceType(deviceAttrs.getDeviceType());
	        	    	APIUtil.updateCertificate(uuid, key2Cert);
                	}
	            }
	        }

			APIUtil.auditResourceMgmtEventSuccess(this, "modify", deviceUuid);

		} catch (KLMException e) {
			// Failures are kept for the audit in the finally block and rethrown unchanged; locks
			// are released first when they were obtained.
			excpt = e;
			throw e;
		}finally {
			if(locksacquired) {
				debug.trace("KLMLOCKS", CLASS_NAME, "updateDevice","release locks");
				KLMLock.unlock(new KLMLock[] {KLMLock.keyCertReadLock,KLMLock.groupReadLock, 
						KLMLock.deviceWriteLock, KLMLock.backupRestoreReadLock});
			}
			if (excpt != null) {
				debug.trace("klmapi", CLASS_NAME, "updateDevice", excpt);
				APIUtil.auditResourceMgmtEventFailure(this, "modify", deviceUuid, excpt);
			}
			debug.serviceExit("klmapi", CLASS_NAME, "updateDevice");
		}

	}
	
	/**
	 * Keeps device text unique among devices when the given family is DS5K; other families and
	 * empty text are not checked. With deviceUUID null (an add) any device holding the text
	 * conflicts; on update only the first match is compared, and the text passes when that match
	 * is the device being updated.
	 */
	private void checkDeviceText(String deviceUUID, KLMDevice update, int baseType) throws KLMException{
		// for DS5000 devices the deviceText must be unique; other types are not checked here
		if (baseType == KLMDeviceType.BaseDeviceFamily.DS5K.ordinal()) {
			DataStoreLocal dataStore = APIUtil.getDataStore();
			KLMDevice searchDevice = new KLMDevice();
			if (update.getDeviceText() != null && !"".equals(update.getDeviceText())) {
				searchDevice.setDeviceText(update.getDeviceText());
				Collection<KLMDevice> results = dataStore.searchDevicesMeta(searchDevice);
				if (results != null && !results.isEmpty()) {
					if (deviceUUID == null) throw new KLMException("CTGKM1420E"); 
					KLMDevice found = results.iterator().next();
					if (!deviceUUID.equals(found.getDeviceUuid())) throw new KLMException("CTGKM1420E"); 
				}
			}
		}
	}

	/**
	 * Rejects attributes that do not apply to the family: alias1 or alias2 for DS5K and LTO
	 * (CTGKM1141E), symAlias for DS8K and TS3592 (CTGKM1142E), and deviceText for every family
	 * except DS5K (CTGKM1423E). For example an LTO template with aliasOne fails, while one with
	 * symAlias passes.
	 */
	private void checkAttrAndDeviceType(KLMDevice device, int baseDevType) throws KLMException {

		// verify non-applicable attributes for different device type families
		if ((baseDevType == KLMDeviceType.BaseDeviceFamily.DS5K.ordinal() || baseDevType == KLMDeviceType.BaseDeviceFamily.LTO.ordinal())  
				&& (device.getKeyAlias1() != null|| device.getKeyAlias2() != null))
					throw new KLMException("CTGKM1141E");
		if ((baseDevType == KLMDeviceType.BaseDeviceFamily.DS8K.ordinal() || baseDevType == KLMDeviceType.BaseDeviceFamily.TS3592.ordinal()) 
				&& device.getSymAlias() != null)
					throw new KLMException("CTGKM1142E");
		if ( baseDevType != KLMDeviceType.BaseDeviceFamily.DS5K.ordinal() && device.getDeviceText() != null)
				throw new KLMException("CTGKM1423E", new Object[] {"deviceText"});
	}
	
	/**
	 * Checks that a device may change to deviceTypeTarget and, when it may, moves what it uses to
	 * the new type: its key group or keys for LTO and DS5K, its alias certificates for TS3592.
	 * DS8K needs no move. Both type ids must exist, else CTGKM1703E names the missing one.
	 */
	private void validateDeviceMove(KLMUserSession user, KLMDevice device, int deviceTypeTarget) throws KLMException {
		debug.entry("klmapi", CLASS_NAME, "validateDeviceMove");

		int deviceType = device.getDeviceType();
		
		DataStoreLocal dataStore = APIUtil.getDataStore();
		KLMDeviceType devTypeSrc = dataStore.lookupDeviceType(deviceType);
		KLMDeviceType devTypeTarg = dataStore.lookupDeviceType(deviceTypeTarget);
		int baseFamily = -1, devTypeInt = -1;

		if (devTypeSrc == null || devTypeTarg == null) {
			throw new KLMException("CTGKM1703E", new Object[] {Integer.valueOf(devTypeSrc==null? deviceType : deviceTypeTarget)});
		} 

		// The family and instance id of the source type drive the remaining rules, and the source
		// instance id is the type passed to every reference count below.
		baseFamily = devTypeSrc.getBaseDeviceFamily();
		devTypeInt = devTypeSrc.getInstanceId();
		// if the source is UNKNOWN, it can only move to the LTO or TS3592 family
		if (devTypeSrc.getInstanceId() == KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal() &&
			devTypeTarg.getBaseDeviceFamily() != KLMDeviceType.BaseDeviceFamily.LTO.ordinal() && 
			devTypeTarg.getBaseDeviceFamily() != KLMDeviceType.BaseDeviceFamily.TS3592.ordinal())
			throw new KLMException("CTGKM1160E", new Object[] {KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName(), KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName()});

		// A source typed UNKNOWN may only move to an LTO or TS3592 family type (CTGKM1160E).
		// Otherwise, unless the source family value equals the UNKNOWN type ordinal, source and
		// target families must be equal, else CTGKM1129E.
		if ((devTypeSrc.getBaseDeviceFamily() != devTypeTarg.getBaseDeviceFamily())
			&& (devTypeSrc.getBaseDeviceFamily() != KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) ) 
				throw new KLMException("CTGKM1129E");
	
		// A device of a non-DS5K family whose stored text is non-blank cannot be moved and raises
		// CTGKM0630E naming deviceText.
		if ((baseFamily != KLMDeviceType.BaseDeviceFamily.DS5K.ordinal()) && (device.getDeviceText() != null && !"".equals(device.getDeviceText().trim()))) {
			throw new KLMException("CTGKM0630E", new Object[] {"deviceText", device.getDeviceText()});
		}	
		
		if (baseFamily == KLMDeviceType.BaseDeviceFamily.DS8K.ordinal()) {
			debug.trace("klmapi", CLASS_NAME, "validateDeviceMove", "DS8000 device valid");
			return;
		}
	
		// For LTO and DS5K the move concerns symAlias: none means nothing to move. LTO devices
		// with a symAlias are refused with CTGKM1115E, and DS5K devices whose symAlias equals the
		// source type's symmetricKeySet property, ignoring case, with CTGKM1116E.
		if (baseFamily == KLMDeviceType.BaseDeviceFamily.LTO.ordinal() || baseFamily == KLMDeviceType.BaseDeviceFamily.DS5K.ordinal()) {
			Properties devTypeProps = devTypeSrc.getExtendedProperties();
			if (baseFamily == KLMDeviceType.BaseDeviceFamily.DS5K.ordinal()) {
				validateSerialNumber(device.getSerialNumber(), baseFamily);
				debug.trace("klmapi", CLASS_NAME, "validateDeviceMove", "DS5000 device valid");
			}
			String symalias = device.getSymAlias();
			if (symalias == null) {
				debug.trace("klmapi", CLASS_NAME, "validateDeviceMove", "no symalias detected in the device");
				return;
			}
			if (baseFamily == KLMDeviceType.BaseDeviceFamily.LTO.ordinal()) {
				throw new KLMException("CTGKM1115E");
			}
			String devTypeSymAlias = null;
			if (devTypeProps != null)
				devTypeSymAlias = devTypeProps.getProperty("symmetricKeySet");
			if( symalias.equalsIgnoreCase(devTypeSymAlias)){
				debug.trace("klmapi", CLASS_NAME, "validateDeviceMove", "device Symalias is the default symalias");
				throw new KLMException("CTGKM1116E");		// Cannot move a Group because it is the Default Group
			}
			KLMGroup groupTemplate = new KLMGroup();
			groupTemplate.setGroupName(symalias);
			groupTemplate.setType(KLMGroup.GROUP_TYPE.KEY.getGroupType());
			// If symAlias names a KEY group: a group already of the target type needs nothing.
			// Otherwise the move is refused with CTGKM1121E when countDevicesReferencingKeyGroup
			// for the name and source type exceeds 1; if not, each key in the group gets the
			// target type and then the group itself is updated.
			Collection<KLMGroup> temp	= APIUtil.getDataStore().searchGroups(groupTemplate, true);
			
			if(temp!=null && !temp.isEmpty()){ 
				debug.trace("klmapi", CLASS_NAME, "validateDeviceMove", "symalias is a group ID");
				KLMGroup isGroup = temp.iterator().next();
				int srcDevType = isGroup.getDeviceType();
				if( srcDevType == deviceTypeTarget ){
					// same device type, just return
					debug.trace("klmapi", CLASS_NAME, "validateDeviceMove", "source and target group device type are the same");
					return;
				}else{
					debug.trace("klmapi", CLASS_NAME, "validateDeviceMove", "source and target group device type differ");
					String uuid = isGroup.getUuid();
					int grpInUse = dataStore.countDevicesReferencingKeyGroup(isGroup.getGroupName(), devTypeInt);
					if( grpInUse>1 ){
						debug.trace("klmapi", CLASS_NAME, "validateDeviceMove", "Numenumber of Devices used"+grpInUse);
						throw new KLMException("CTGKM1121E");	// Device being moved shares its group
					}
					isGroup.setDeviceType(deviceTypeTarget);
					isGroup.setVersion(isGroup.getVersion());
					Collection<KLMKey> keys = dataStore.searchKeysInGroup(uuid, null, -1);
					try {
						debug.trace("klmapi", CLASS_NAME, "validateDeviceMove", "update these group attributes: "+isGroup);
						for (Iterator keyIter = keys.iterator() ; keyIter.hasNext();) {
							KLMKey srcKey = (KLMKey) keyIter.next();
							String keyUuid = srcKey.getUUID();
							KLMKey keyValue = new KLMKey();
							// Each key is updated through a fresh KLMKey holding only the version
							// and the new type, so no other key field is part of the update.
							keyValue.setVersion(srcKey.getVersion()); 
							keyValue.setDeviceType(deviceTypeTarget);
							dataStore.updateKeyMeta(keyUuid, keyValue);
						}
						dataStore.updateGroup(uuid, isGroup);	
					} catch (TklmDataStoreException ex) {
						debug.trace("klmapi", CLASS_NAME, "validateDeviceMove", ex);
						throw ex;  
					} 
				}
			}else{
				// No matching group: symAlias is treated as a key alias, and only DS5K devices
				// reach here because LTO with a symAlias was refused above. Every matching key is
				// first checked for use by more than one device of the source type (CTGKM1122E);
				// only when none is shared are all of them retyped, so a refusal leaves every key
				// unchanged.
				debug.trace("klmapi", CLASS_NAME, "validateDeviceMove", "symalias is a key ID");
				KLMKey keyMeta = new KLMKey();
				keyMeta.setAlias(symalias);
				Collection<KLMKey> LTOKeys = dataStore.searchKeysMeta(keyMeta);
				if(!LTOKeys.isEmpty()) {
					debug.trace("klmapi", CLASS_NAME, "validateDeviceMove", "LTO Keys found");
					for (Iterator keyIter = LTOKeys.iterator() ; keyIter.hasNext();) {
						KLMKey LTOKey = (KLMKey) keyIter.next();
						String uuid1 = LTOKey.getUUID();
						int aliasOneUse = dataStore.countDevicesReferencingKey(LTOKey.getAlias(), devTypeInt);
						if (aliasOneUse > 1) 
							throw new KLMException("CTGKM1122E"); // Device being moved shares its symmetric key
					}
					for (Iterator keyIter = LTOKeys.iterator() ; keyIter.hasNext();) {
						KLMKey LTOKey = (KLMKey) keyIter.next();
						String uuid1 = LTOKey.getUUID();
						LTOKey.setDeviceType(deviceTypeTarget);
		    			dataStore.updateKeyMeta(uuid1, LTOKey);
					}
				}
			}

		} else if (baseFamily == KLMDeviceType.BaseDeviceFamily.TS3592.ordinal()) {
			// For TS3592 each alias certificate is handled on its own: a certificate referenced by
			// more than one device of the source type raises CTGKM1118E, otherwise it is retyped
			// at once through APIUtil.updateCertificate. Alias one's certificates are processed
			// before alias two's.
			debug.trace("klmapi", CLASS_NAME, "validateDeviceMove", "3592 detected");
			String alias1 = device.getKeyAlias1();
			String alias2 = device.getKeyAlias2();
			if (alias1 != null) {
				KLMCertificate certMeta = new KLMCertificate();
				certMeta.setAlias(alias1);
				Collection<KLMCertificate> ds8kCerts = dataStore.searchCertificatesMeta(certMeta);
				if(!ds8kCerts.isEmpty()) {
					debug.trace("klmapi", CLASS_NAME, "validateDeviceMove", "DS8000 certs found for alias1");
					for (Iterator certIter = ds8kCerts.iterator() ; certIter.hasNext();) {
						KLMCertificate ds8kcert = (KLMCertificate) certIter.next();
						String uuid1 = ds8kcert.getUUID();
						int aliasOneUse = dataStore.countDevicesReferencingCertificate(ds8kcert.getAlias(), devTypeInt);
						debug.trace("klmapi", CLASS_NAME, "validateDeviceMove", "number of certs referencing alias1 cert:"+uuid1+ "is:" + aliasOneUse);
						if (aliasOneUse > 1) 
							throw new KLMException("CTGKM1118E");		// Device being moved shares certificates
						else {
							ds8kcert.setDeviceType(deviceTypeTarget);
							APIUtil.updateCertificate(uuid1, ds8kcert);			   
						}
					}
				}
			}
			if (alias2 != null) {
				KLMCertificate certMeta = new KLMCertificate();
				certMeta.setAlias(alias2);
				Collection<KLMCertificate> ds8kCerts = dataStore.searchCertificatesMeta(certMeta);
				if(!ds8kCerts.isEmpty()) {
					debug.trace("klmapi", CLASS_NAME, "validateDeviceMove", "DS8000 certs found for alias2");
					for (Iterator certIter = ds8kCerts.iterator() ; certIter.hasNext();) {
						KLMCertificate ds8kcert = (KLMCertificate) certIter.next();
						String uuid1 = ds8kcert.getUUID();
						int aliasOneUse = dataStore.countDevicesReferencingCertificate(ds8kcert.getAlias(), devTypeInt);
						debug.trace("klmapi", CLASS_NAME, "validateDeviceMove", "nuber of certs referencing alias2 cert:"+uuid1+ "is:" + aliasOneUse);
						if (aliasOneUse > 1) 
							throw new KLMException("CTGKM1118E");		// Device being moved shares certificates
						else {
							ds8kcert.setDeviceType(deviceTypeTarget);
							APIUtil.updateCertificate(uuid1, ds8kcert);			   
						}
					}
				}
			}
		}
		
	}

	/*
	 * Renames a device type.
	 */
	@Override
	public boolean renameDevice(KLMUserSession user, String oldName, String newName) throws KLMException {
		// Renames a device type from oldName to newName after checking Device_Update on the stored
		// type and taking the same lock set as updateDevice. A null name fails with CTGKM0560E;
		// after the rename DeviceType_List is checked on an empty type object, and the audit
		// records the type's instance id.
		String METHOD_NAME = "renameDevice";
		debug.serviceEntry("klmapi", CLASS_NAME, METHOD_NAME);

		KLMException excpt = null;
		boolean locksacquired=false;	
		KLMDeviceType device = null;
		try {
			if ((oldName == null) || (newName == null))
				throw new KLMException("CTGKM0560E", new Object[] {"device name"}); 
		
			DataStoreLocal dataStore = APIUtil.getDataStore();
			try {
				// A lookup failure other than CTGKM0914W is reported as CTGKM0569E with the old
				// name after getAccessibleResources is called for Device_Update.
				device =dataStore.lookupDeviceType(oldName);
			} catch (KLMException ex) {
				if(ex.getMessageID().equalsIgnoreCase("CTGKM0914W"))
					throw ex;
				authService.getAccessibleResources(user, KLMOperation.Device_Update);
				throw new KLMException("CTGKM0569E", new Object[]{oldName});
			}
		    KLMResource res=new KLMDeviceTypeObject(device);
	        authService.checkPermission(user, KLMOperation.Device_Update, res);

	        debug.trace("KLMLOCKS", CLASS_NAME, METHOD_NAME,"acquire locks");
			try {
		        KLMLock.tryLocks(new KLMLock[] {KLMLock.backupRestoreReadLock, KLMLock.deviceWriteLock, 
		        		KLMLock.groupReadLock, KLMLock.keyCertReadLock});
			} catch (Exception e) {
			    debug.trace("klmapi", CLASS_NAME, METHOD_NAME,e);
				throw new  KLMException("CTGKM3101E");
			}	
	        locksacquired=true;

			dataStore.renameDeviceType(oldName, newName);
			authService.checkPermission(user, KLMOperation.DeviceType_List, new KLMDeviceTypeObject(new KLMDeviceType()));
			
	        ConfigServiceImpl configSvc= new ConfigServiceImpl();
	        String keyStoreName = (String)configSvc.getConfigEntry("config.keystore.name");

			APIUtil.auditResourceMgmtEventSuccess(this, "modify", String.valueOf(device.getInstanceId()));

		} catch (KLMException e) {
			excpt = e;
			throw e;
		}finally {
			if(locksacquired) {
				debug.trace("KLMLOCKS", CLASS_NAME, METHOD_NAME,"release locks");
				KLMLock.unlock(new KLMLock[] {KLMLock.keyCertReadLock,KLMLock.groupReadLock, 
						KLMLock.deviceWriteLock, KLMLock.backupRestoreReadLock});
			}
			if (excpt != null) {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, excpt);
				APIUtil.auditResourceMgmtEventFailure(this, "modify", oldName, excpt);
			}
			debug.serviceExit("klmapi", CLASS_NAME, METHOD_NAME);
		}
		
		return true;
	}
	
	
	@Override
	public KLMDevice getDeviceByUuid(KLMUserSession user, String deviceUuid) throws KLMException {
		// Fetches the device with the flag false, then checks Device_List on its type; a lookup
		// failure other than CTGKM0914W becomes CTGKM0569E after getAccessibleResources is called.
		debug.serviceEntry("klmapi", CLASS_NAME, "getDeviceByUuid", new Object[] {deviceUuid});
		KLMDevice device = null;
		try {
			DataStoreLocal dataStore = APIUtil.getDataStore();
			device = dataStore.lookupDevice(deviceUuid, false);
		} catch (KLMException ex) {
			if(ex.getMessageID().equalsIgnoreCase("CTGKM0914W"))
				throw ex;
			authService.getAccessibleResources(user, KLMOperation.Device_List);
			throw new KLMException("CTGKM0569E", new Object[]{deviceUuid});
		}

		KLMDeviceType dType = new KLMDeviceType();
		dType.setInstanceId(device.getDeviceType());
	    KLMResource res=new KLMDeviceTypeObject(dType);
        authService.checkPermission(user, KLMOperation.Device_List, res);

		
		debug.serviceExit("klmapi", CLASS_NAME, "getDeviceByUuid");
		return device;
	}
	
	@Override
	public KLMDevice getDeviceByAlias1(KLMUserSession user, String aliasOne) throws KLMException {
		// Looks the device up by its first key alias with the flag true. A found device is
		// returned without a checkPermission call; only the failure path consults the
		// authorization service.
		debug.serviceEntry("klmapi", CLASS_NAME, "getDeviceByAlias1", new Object[] {aliasOne});
		KLMDevice device = null;
		try {
			DataStoreLocal dataStore = APIUtil.getDataStore();
			device = dataStore.lookupDeviceByAlias1(aliasOne, true);
		} catch (KLMException ex) {
			if(ex.getMessageID().equalsIgnoreCase("CTGKM0914W"))
				throw ex;
			authService.getAccessibleResources(user, KLMOperation.Device_List);
			throw new KLMException("CTGKM0569E", new Object[]{aliasOne});
		}
	
		debug.serviceExit("klmapi", CLASS_NAME, "getDeviceByAlias1");
		return device;
	}

	/**
	 * Internal lookup by serial with no permission check: succeeds only when exactly one device
	 * matches, and throws DeviceNotFoundException for zero or several matches, so two devices
	 * sharing a serial are reported as not found.
	 */
	private KLMDevice getDeviceEntry(String deviceSerialNumber) throws KLMException {
		debug.entry("klmapi", CLASS_NAME, "getDeviceEntry", new Object[] {deviceSerialNumber});
	
		try {
			KLMDevice searchTemplate = new KLMDevice();
			searchTemplate.setSerialNumber(deviceSerialNumber); 
			DataStoreLocal dataStore = APIUtil.getDataStore();
			Collection<KLMDevice> result = dataStore.searchDevicesMeta(searchTemplate);
			if (result == null || result.size() != 1) {
				debug.trace("klmapi", CLASS_NAME, "getDeviceEntry",
					"Found " + (result == null ? 0 : result.size()) +
					" matches for deviceSerialNumber=" + deviceSerialNumber);
				throw new DeviceNotFoundException(new Object[] {deviceSerialNumber});
			}
			return result.iterator().next();
		} catch (KLMException e) {
				debug.exit("klmapi", CLASS_NAME, "getDeviceEntry",
					"Cannot find deviceSerialNumber \"" + deviceSerialNumber + "\"");
			throw e;
		} finally {
			debug.exit("klmapi", CLASS_NAME, "getDeviceEntry");
		}
	}
	
	@Override
	public KLMDevice getDeviceEntry(KLMUserSession user,String deviceSerialNumber) throws KLMException {
		// Same exactly-one-match rule as the private overload, plus Device_List permission on the
		// found device's type. On a search failure or a match count other than one,
		// getAccessibleResources is called before the exception is raised.
		debug.serviceEntry("klmapi", CLASS_NAME, "getDeviceEntry", new Object[] {deviceSerialNumber});
		Collection<KLMDevice> result = null;
		try {
			KLMDevice searchTemplate = new KLMDevice();
			searchTemplate.setSerialNumber(deviceSerialNumber); 
			DataStoreLocal dataStore = APIUtil.getDataStore();
			result = dataStore.searchDevicesMeta(searchTemplate);
		}catch (KLMException e) {
			authService.getAccessibleResources(user, KLMOperation.Device_List);
			debug.serviceExit("klmapi", CLASS_NAME, "getDeviceEntry",
					"Cannot find deviceSerialNumber \"" + deviceSerialNumber + "\"");
			throw e;
		}
		try {
			if (result == null || result.size() != 1) {
				debug.trace("klmapi", CLASS_NAME, "getDeviceEntry",
						"Found " + (result == null ? 0 : result.size()) +
						" matches for deviceSerialNumber=" + deviceSerialNumber);
				authService.getAccessibleResources(user, KLMOperation.Device_List);
				throw new DeviceNotFoundException(new Object[] {deviceSerialNumber});
			}
			KLMDevice resDevice = result.iterator().next();
			KLMDeviceType dType = new KLMDeviceType();
			dType.setInstanceId(resDevice.getDeviceType());
			KLMResource res=new KLMDeviceTypeObject(dType);
			authService.checkPermission(user, KLMOperation.Device_List, res);
			return resDevice;
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "getDeviceEntry",
				"Cannot find deviceSerialNumber \"" + deviceSerialNumber + "\"");
			throw e;
		} finally {
			debug.serviceExit("klmapi", CLASS_NAME, "getDeviceEntry");
		}
	}
	
	/**
	 * Raises EXCPT_METHOD_NOT_IMPLEMENTED with its own name on every call; overrideTable behaves
	 * the same way.
	 */
	public boolean mergeTable(byte[] tableData) throws KLMException {
		throw new KLMException(EXCPT_METHOD_NOT_IMPLEMENTED,
				new Object[] {"mergeTable"});
	}

	public boolean overrideTable(byte[] tableData) throws KLMException {
		throw new KLMException(EXCPT_METHOD_NOT_IMPLEMENTED,
				new Object[] {"overrideTable"});
	}

	/**
	 * Session-less audit search capped at 2000 entries that makes no permission check; a null
	 * store result becomes an empty list.
	 */
	public Collection<KLMDeviceAudit> searchDeviceAudit(
			KLMDeviceAudit searchTemplate) throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "searchDeviceAudit", new Object[] {searchTemplate});

		try {
			try {
				DataStoreLocal dataStore = APIUtil.getDataStore();
				Collection<KLMDeviceAudit> result = dataStore.searchDeviceAuditMeta(searchTemplate,Integer.valueOf(2000));
				if (result == null) {
					result = new ArrayList<KLMDeviceAudit>(0);
				}
				return result;
			} catch (KLMException e) {
				debug.serviceExit("klmapi", CLASS_NAME, "searchDeviceAudit",
						"Cannot find matching device audit entry for search template:\n " + searchTemplate.toString());
				throw e;
			}
		} finally {
			debug.serviceExit("klmapi", CLASS_NAME, "searchDeviceAudit");
		}
	}

	@Override
	public Collection<KLMDeviceAudit> searchDeviceAudit(KLMUserSession user,KLMDeviceAudit searchTemplate, Integer outputCount) throws KLMException {
		// Checks DeviceAudit_Query with no resource before searching; outputCount is passed to the
		// store as the limit, and a null result becomes an empty list.
		debug.serviceEntry("klmapi", CLASS_NAME, "searchDeviceAudit", new Object[] {searchTemplate});
		authService.checkPermission(user, KLMOperation.DeviceAudit_Query, null);

		try {
			try {
				DataStoreLocal dataStore = APIUtil.getDataStore();
				Collection<KLMDeviceAudit> result = dataStore.searchDeviceAuditMeta(searchTemplate,outputCount);
				if (result == null) {
					result = new ArrayList<KLMDeviceAudit>(0);
				}
				return result;
			} catch (KLMException e) {
				debug.serviceExit("klmapi", CLASS_NAME, "searchDeviceAudit",
						"Cannot find matching device audit entry for search template:\n " + searchTemplate.toString());
				throw e;
			}
		} finally {
			debug.serviceExit("klmapi", CLASS_NAME, "searchDeviceAudit");
		}
	}
	
	@Override
	public Collection<KLMDeviceAudit> searchDeviceAudit(
			KLMUserSession user,KLMDeviceAudit searchTemplate) throws KLMException {
		// Defaults the limit to 2000, matching the session-less overload.
		return searchDeviceAudit(user, searchTemplate, Integer.valueOf(2000));
	}
	
	@Override	
	public Collection<KLMDeviceAudit> searchDeviceAudit(
			KLMUserSession user,KLMDeviceAudit searchTemplate,int offset, int count) throws KLMException {
	 	return searchDeviceAuditList(user,searchTemplate,offset,count);
	}
	 
	public Collection<KLMDeviceAudit> searchDeviceAuditList(
			KLMUserSession user,KLMDeviceAudit searchTemplate,int offset, int count) throws KLMException {
		// Paged variant: offset and count go straight to the store after the same
		// DeviceAudit_Query check, and a null result becomes an empty list.
		debug.serviceEntry("klmapi", CLASS_NAME, "searchDeviceAudit", new Object[] {searchTemplate});
		authService.checkPermission(user, KLMOperation.DeviceAudit_Query, null);

		try {
			try {
				DataStoreLocal dataStore = APIUtil.getDataStore();
				Collection<KLMDeviceAudit> result = dataStore.searchDeviceAuditMeta(searchTemplate,offset,count);
				if (result == null) {
					result = new ArrayList<KLMDeviceAudit>(0);
				}
				return result;
			} catch (KLMException e) {
				debug.serviceExit("klmapi", CLASS_NAME, "searchDeviceAudit",
						"Cannot find matching device audit entry for search template:\n " + searchTemplate.toString());
				throw e;
			}
		} finally {
			debug.serviceExit("klmapi", CLASS_NAME, "searchDeviceAudit");
		}
	}

	@Override
	public Collection<KLMDeviceAudit> searchLatestDeviceAuditMetaForDevice(KLMUserSession user,
			String deviceSerialNumber) throws KLMException {
		// No permission check is made here; a null result becomes an empty list, and failures are
		// traced and rethrown unchanged.
		debug.serviceEntry("klmapi", CLASS_NAME, "searchLatestDeviceAuditMetaForDevice", new Object[] {deviceSerialNumber});
		try {
			try {
				DataStoreLocal dataStore = APIUtil.getDataStore();
				Collection<KLMDeviceAudit> result = dataStore.searchLatestDeviceAuditMetaForDevice(deviceSerialNumber);
				if (result == null) {
					result = new ArrayList<KLMDeviceAudit>(0);
				}
				return result;
			} catch (KLMException e) {
				debug.serviceExit("klmapi", CLASS_NAME, "searchLatestDeviceAuditMetaForDevice",
						"Cannot find matching device audit entry for search template:\n " + deviceSerialNumber);
				throw e;
			}
		} finally {
			debug.serviceExit("klmapi", CLASS_NAME, "searchLatestDeviceAuditMetaForDevice");
		}
	}
	
	/**
	 * These helpers return the instance id or base family of a type found by name or id; all go
	 * through findDeviceType, which raises CTGKM1703E for an unknown or null type.
	 */
	private int checkDeviceType(String type)
		throws KLMException {
		KLMDeviceType kDeviceType = findDeviceType(type);
		return kDeviceType.getInstanceId();
	}
	
	private int checkDeviceBaseType(String type)
		throws KLMException {
		KLMDeviceType kDeviceType = findDeviceType(type);
		return kDeviceType.getBaseDeviceFamily();
	}
	
	private int checkDeviceBaseType(int type)
		throws KLMException {
		KLMDeviceType kDeviceType = findDeviceType(type);
		return kDeviceType.getBaseDeviceFamily();
	}
	
	/**
	 * Null and unknown names both raise CTGKM1703E with the given name; a found type is returned
	 * as stored.
	 */
	private KLMDeviceType findDeviceType(String type)
		throws KLMException {
		if (type != null) {
			DataStoreLocal dataStore = APIUtil.getDataStore();
			KLMDeviceType devType = dataStore.lookupDeviceType(type); 
			if (devType == null) {
				debug.trace("klmapi", CLASS_NAME, "findDeviceType","device type is null");
				throw new KLMException("CTGKM1703E", new Object[] {type});
			}
			return devType;                                                                                    
		} 
		throw new KLMException("CTGKM1703E", new Object[] {type});	
	}
	
	private KLMDeviceType findDeviceType(int typeInt)
		throws KLMException {
		DataStoreLocal dataStore = APIUtil.getDataStore();
		KLMDeviceType devType = dataStore.lookupDeviceType(typeInt); 
		if (devType == null) {
			debug.trace("klmapi", CLASS_NAME, "findDeviceType","device type is null");
			throw new KLMException("CTGKM1703E", new Object[] {Integer.valueOf(typeInt)});
		}
		return devType;                                                                                    
	}


	@Override
	public Collection<KLMDevice> listDevices(KLMUserSession user,String[] attributeTypes, Object[] attributeValues, String deviceType)
	throws KLMException {
		return listDevices(user,createAttributesMap(attributeTypes, attributeValues), deviceType);
	}
	
	
	@Override
	public Collection<KLMDevice> listDevices(KLMUserSession user,Map<String, Object> attributes, String deviceType) throws KLMException {
		// Builds the list of device type names to search: the given type after a Device_List check
		// on it, or every type the user may list. With no accessible types this overload returns
		// null, where the other listDevices overloads raise KLMAuthorizationException.
		debug.serviceEntry("klmapi", CLASS_NAME, "listDevices(KLMUserSession, Map, String)");
		String deviceTypes[] = null;
		if(deviceType!=null) {
			KLMDeviceType dType = new KLMDeviceType();
			dType.setName(deviceType);
	        KLMResource res=new KLMDeviceTypeObject(dType);
	        authService.checkPermission(user, KLMOperation.Device_List, res);
	        deviceTypes = new String[1];
	        deviceTypes[0]= deviceType;
		}else {
			Collection<KLMResource>  resources = authService.getAccessibleResources(user, KLMOperation.Device_List);
			if(resources == null || resources.isEmpty()){
				return null;
			}else{
				deviceTypes = new String[resources.size()];
                String deviceTypeStr ;
                int i=0;
                for (Iterator it = resources.iterator();it.hasNext();) { 
                	KLMDeviceTypeObject dTypeObj = (KLMDeviceTypeObject) it.next();
                	deviceTypeStr = dTypeObj.getDeviceType().getName();
                	debug.trace("klmapi", CLASS_NAME, "listDevices(KLMUserSession, Map, String)", "accessible device type name is "+deviceTypeStr);
                	deviceTypes[i]= deviceTypeStr;
                	i++;
            	}
			}
		}
		try {
			DataStoreLocal dataStore = APIUtil.getDataStore();
			// A deviceUuid key, matched in exact case, leads straight to a lookup with
			// devicePending as the flag (false by default); the result is a one-element list or an
			// empty one, and no type filtering is applied.
			if (attributes.containsKey("deviceUuid")) {
				String deviceUuid = (String)attributes.get("deviceUuid");
				
				Boolean pending=Boolean.valueOf(false);
				if( attributes.containsKey("devicePending") ){
					pending =(Boolean)attributes.get("devicePending");
				}
				//return a list with just this one UUID.
				KLMDevice device  = dataStore.lookupDevice(deviceUuid, pending);
				return ((device == null) ? new ArrayList<KLMDevice>(0) : Arrays.asList(new KLMDevice[]{device}));
			}

			// Otherwise the attributes become a search template; a named type is also set on it as
			// its instance id, and the store search is limited to the collected type names.
			KLMDevice searchTemplate = createDeviceTemplate(attributes);
            if(deviceType!=null) {
                KLMDeviceType devType = dataStore.lookupDeviceType(deviceType);
                int devIntType = devType.getInstanceId();
                searchTemplate.setDeviceType(devIntType);
            }
			Collection<KLMDevice> result = dataStore.searchDevicesMeta(searchTemplate, deviceTypes);
			if (result == null) {
				result = new ArrayList<KLMDevice>(0);
			}
			debug.trace("klmapi", CLASS_NAME, "listDevices(KLMUserSession, Map, String)", "Found " + result.size() + " matches for " +
							"searchTemplate:\n" + searchTemplate);
			return result;
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "listDevices(KLMUserSession, Map, String)", "Error listing devices: " + e.getMessage());
			throw e;
		} finally {
			debug.serviceExit("klmapi", CLASS_NAME, "listDevices(KLMUserSession, Map, String)");
		}
	}
	
	
	@Override
	public Collection<KLMDevice> listDevices(KLMUserSession user,String deviceType) throws KLMException {
		// Lists non-pending devices across the named type or all accessible types; no accessible
		// types raises KLMAuthorizationException CTGKM3033E.
		debug.serviceEntry("klmapi", CLASS_NAME, "listDevices(KLMUserSession, String)");
		String deviceTypes[] = null;
		if(deviceType!=null) {
			KLMDeviceType dType = new KLMDeviceType();
			dType.setName(deviceType);
	        KLMResource res=new KLMDeviceTypeObject(dType);
	        authService.checkPermission(user, KLMOperation.Device_List, res);
	        deviceTypes = new String[1];
	        deviceTypes[0]= deviceType;
		}else {
			Collection<KLMResource>  resources = authService.getAccessibleResources(user, KLMOperation.Device_List);
			if(resources == null || resources.isEmpty()){
				throw new KLMAuthorizationException("CTGKM3033E"); //INSUFFICIENT_PRIVILEGES
			}else{
				deviceTypes = new String[resources.size()];
                String deviceTypeStr ;
                int i=0;
                for (Iterator it = resources.iterator();it.hasNext();) { 
                	KLMDeviceTypeObject dTypeObj = (KLMDeviceTypeObject) it.next();
                	deviceTypeStr = dTypeObj.getDeviceType().getName();
                	debug.trace("klmapi", CLASS_NAME, "listDevices(KLMUserSession, String)", "accessible device type name is "+deviceTypeStr);
                	deviceTypes[i]= deviceTypeStr;
                	i++;
            	}
			}
		}
		try {
			DataStoreLocal dataStore = APIUtil.getDataStore();
			KLMDevice device = new KLMDevice();
			device.setPending(false);
			Collection<KLMDevice> result = dataStore.searchDevicesMeta(device, deviceTypes);
			if (result == null) {
				result = new ArrayList<KLMDevice>(0);
			}
			debug.trace("klmapi", CLASS_NAME, "listDevices(KLMUserSession, String)",
							"searchAllDevices found " + result.size() + " devices");
			return result;
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "listDevices(KLMUserSession, String)", "Error listing all devices: " + e.getMessage());
			throw e;
		} finally {
			debug.serviceExit("klmapi", CLASS_NAME, "listDevices(KLMUserSession, String)");
		}
	}
    
	private int getIntVal(String intStr, int defVal) {
		int val = defVal;
		try {
			val = Integer.parseInt(intStr);
		} catch(NumberFormatException e) {
			//Can ignore it since the default value is being set.
		}
		return val;
	}
	
	private String getWildCardPattern(String value) {
		if(value==null || value.trim().length()==0){
			return "";
		}
		if (value.indexOf('*') != -1) {
			value = value.replace('*', '%');
		}
		return value;
	}
	
	@Override
	public Collection<KLMDevice> listDevices(KLMUserSession user,String deviceType, 
	                                         int offset, int count, String sortCol,
	                                         Map<String, String> filters, boolean needCount, CountHolder cntHolder) 
	                        throws KLMException {
		// Paged, sorted and filtered variant of the non-pending listing; offset, count, sortCol,
		// filters, needCount and cntHolder are handed to the store unchanged.
		debug.serviceEntry("klmapi", CLASS_NAME, "listDevices(KLMUserSession, String)");
		String deviceTypes[] = null;
		if(deviceType!=null) {
			KLMDeviceType dType = new KLMDeviceType();
			dType.setName(deviceType);
	        KLMResource res=new KLMDeviceTypeObject(dType);
	        authService.checkPermission(user, KLMOperation.Device_List, res);
	        deviceTypes = new String[1];
	        deviceTypes[0]= deviceType;
		}else {
			Collection<KLMResource>  resources = authService.getAccessibleResources(user, KLMOperation.Device_List);
			if(resources == null || resources.isEmpty()){
				throw new KLMAuthorizationException("CTGKM3033E"); //INSUFFICIENT_PRIVILEGES
			}else{
				deviceTypes = new String[resources.size()];
                String deviceTypeStr ;
                int i=0;
                for (Iterator it = resources.iterator();it.hasNext();) { 
                	KLMDeviceTypeObject dTypeObj = (KLMDeviceTypeObject) it.next();
                	deviceTypeStr = dTypeObj.getDeviceType().getName();
                	debug.trace("klmapi", CLASS_NAME, "listDevices(KLMUserSession, String)", "accessible device type name is "+deviceTypeStr);
                	deviceTypes[i]= deviceTypeStr;
                	i++;
            	}
			}
		}
		try {
			DataStoreLocal dataStore = APIUtil.getDataStore();
			KLMDevice device = new KLMDevice();
			device.setPending(false);
			Collection<KLMDevice> result = dataStore.searchDevicesMeta(device, deviceTypes, offset, count, sortCol, filters, needCount, cntHolder);
			if (result == null) {
				result = new ArrayList<KLMDevice>(0);
			}
			debug.trace("klmapi", CLASS_NAME, "listDevices(KLMUserSession, String)",
							"searchAllDevices found " + result.size() + " devices");
			return result;
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "listDevices(KLMUserSession, String)", "Error listing all devices: " + e.getMessage());
			throw e;
		} finally {
			debug.serviceExit("klmapi", CLASS_NAME, "listDevices(KLMUserSession, String)");
		}
	}	


    @Override
	public Collection<KLMDevice> listDevices(KLMUserSession user, String deviceType,
			int offset, int count) throws KLMException {
        // Paged variant without sorting or filters; type resolution and the empty-access rule
        // match the other non-pending listings.
        debug.serviceEntry("klmapi", CLASS_NAME, "listDevices(KLMUserSession, String)");
        String deviceTypes[] = null;
        if(deviceType!=null) {
            KLMDeviceType dType = new KLMDeviceType();
            dType.setName(deviceType);
            KLMResource res=new KLMDeviceTypeObject(dType);
            authService.checkPermission(user, KLMOperation.Device_List, res);
            deviceTypes = new String[1];
            deviceTypes[0]= deviceType;
        }else {
            Collection<KLMResource>  resources = authService.getAccessibleResources(user, KLMOperation.Device_List);
            if(resources == null || resources.isEmpty()){
                throw new KLMAuthorizationException("CTGKM3033E"); //INSUFFICIENT_PRIVILEGES
            }else{
                deviceTypes = new String[resources.size()];
                String deviceTypeStr ;
                int i=0;
                for (Iterator it = resources.iterator();it.hasNext();) { 
                    KLMDeviceTypeObject dTypeObj = (KLMDeviceTypeObject) it.next();
                    deviceTypeStr = dTypeObj.getDeviceType().getName();
                    debug.trace("klmapi", CLASS_NAME, "listDevices(KLMUserSession, String)", "accessible device type name is "+deviceTypeStr);
                    deviceTypes[i]= deviceTypeStr;
                    i++;
                }
            }
        }
        try {
            DataStoreLocal dataStore = APIUtil.getDataStore();
            KLMDevice device = new KLMDevice();
            device.setPending(false);
            Collection<KLMDevice> result = dataStore.searchDevicesMeta(device, deviceTypes, offset, count);
            if (result == null) {
                result = new ArrayList<KLMDevice>(0);
            }
            debug.trace("klmapi", CLASS_NAME, "listDevices(KLMUserSession, String)",
                            "searchAllDevices found " + result.size() + " devices");
            return result;
        } catch (KLMException e) {
            debug.serviceExit("klmapi", CLASS_NAME, "listDevices(KLMUserSession, String)", "Error listing all devices: " + e.getMessage());
            throw e;
        } finally {
            debug.serviceExit("klmapi", CLASS_NAME, "listDevices(KLMUserSession, String)");
        }
    }	
    @Override
    public KLMDeviceType createDeviceType(KLMUserSession user,KLMDeviceType deviceType, boolean authorizationRequire)
	throws KLMException {
		// Creates a device type; DeviceType_Admin is checked only when authorizationRequire is
		// set. The name is normalized by validateDeviceGroupName and used as both name and role
		// name, and an existing type of that name raises CTGKM1134E. Missing properties get
		// defaults, the type is stored, and a GROUP_TYPE_DEVICE key group is added for it.
		debug.serviceEntry("klmapi", CLASS_NAME, "createDeviceType() deviceType is "+deviceType);
    	if(authorizationRequire){
        	authService.checkPermission(user, KLMOperation.DeviceType_Admin, null);
	    }
		try {
			String devTypeName = deviceType.getName();
			String formattedName = validateDeviceGroupName(devTypeName);
			deviceType.setName(formattedName);
			deviceType.setRoleName(formattedName);
			KLMDeviceType devType = null; 
			debug.trace("klmapi", "DeviceServiceImpl", "createDeviceType","after validating, deviceType is "+deviceType);
			// Any exception from this lookup is treated as not found, so creation continues; only
			// a found type stops it.
			try {
				DataStoreLocal dataStore = APIUtil.getDataStore();
				devType = dataStore.lookupDeviceType(formattedName);
			} catch (Exception exc) {
				// the device type name is not found, let us continue and create the device type
				debug.trace("klmapi", "DeviceServiceImpl", "createDeviceType","Error from device lookup: " + exc.getMessage() );
			}
			if (devType != null) {
				throw new KLMException("CTGKM1134E");
			}

			DataStoreLocal    dataStore = APIUtil.getDataStore();
			Properties attributes = deviceType.getExtendedProperties();
				
			// Defaults when properties are given: enableKMIPDelete, if absent, ends up true for
			// P2P_TO_MANY_KEYS types and false for others. DS5K types get
			// device.enableMachineAffinity false and P2P types AddNewCertsToPending false when
			// absent. device.AutoPendingAutoDiscovery, if absent, copies the family's configured
			// value when there is one.
			if(attributes != null){
				Object kmipDelete=attributes.get("enableKMIPDelete");
				if(kmipDelete == null){
					if(deviceType.getBaseDeviceFamilyName().equals(KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS.getFamilyName()) ){
						KLMDeviceType baseDevType = new KLMDeviceType();
						baseDevType = dataStore.lookupDeviceType(KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS.getFamilyName());
						Properties baseAttr = baseDevType.getExtendedProperties();
						String baseValue = baseAttr.getProperty("enableKMIPDelete");
						if(baseValue != null && !baseValue.isEmpty()){
							attributes.setProperty("enableKMIPDelete", baseValue);
						}else{
							attributes.setProperty("enableKMIPDelete", "true");
						}
						attributes.setProperty("enableKMIPDelete", "true");
						deviceType.setExtendedProperties(attributes);
						debug.trace("klmapi", "DeviceServiceImpl", "createDeviceType","P2P Device group, kmipDelete is not set, set to true");
					}else{
						attributes.setProperty("enableKMIPDelete", "false");
						deviceType.setExtendedProperties(attributes);
						debug.trace("klmapi", "DeviceServiceImpl", "createDeviceType","kmipDelete is not set, set to false");
					}
				}else{
					debug.trace("klmapi", "DeviceServiceImpl", "createDeviceType","attributes kmipDelete is set");
				}
                if(deviceType.getBaseDeviceFamilyName().equals(KLMDeviceType.BaseDeviceFamily.DS5K.getFamilyName()) ){
                	Object machineAffinity=attributes.get("device.enableMachineAffinity");
                	if(machineAffinity == null){
                		attributes.setProperty("device.enableMachineAffinity", "false");
                		deviceType.setExtendedProperties(attributes);
                		debug.trace("klmapi", "DeviceServiceImpl", "createDeviceType","machineAffinity is not set, set to false");
                	}else{
                		debug.trace("klmapi", "DeviceServiceImpl", "createDeviceType","attributes machineAffinity is set");
                	}
                }
                if(deviceType.getBaseDeviceFamilyName().equals(KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS.getFamilyName()) ){
                        Object acnp=attributes.get("AddNewCertsToPending");
                        if(acnp == null){
                                attributes.setProperty("AddNewCertsToPending", "false");
                                deviceType.setExtendedProperties(attributes);
                                debug.trace("klmapi", "DeviceServiceImpl", "createDeviceType","addNewCertsToPending is not set, set to false");
                        }
                }	
				if(attributes.getProperty("device.AutoPendingAutoDiscovery") == null){
					ConfigServiceImpl config = new ConfigServiceImpl();
					 Object value= config.getAttributeValue(user, "device.AutoPendingAutoDiscovery", deviceType.getBaseDeviceFamilyName());
					 if(value!=null) {
						 attributes.setProperty("device.AutoPendingAutoDiscovery", value+"");
						 debug.trace("klmapi", "DeviceServiceImpl", "createDeviceType","device.AutoPendingAutoDiscovery is not set, set it to same as Device Family");
					 }
                }else{
                	debug.trace("klmapi", "DeviceServiceImpl", "createDeviceType","device.AutoPendingAutoDiscovery is set");
                }

			}else{
				// With no properties at all a new set is built: enableKMIPDelete false for every
				// family, P2P included, machine affinity false for DS5K, and the family's
				// AutoPendingAutoDiscovery value when one is configured.
				debug.trace("klmapi", "DeviceServiceImpl", "createDeviceType","attributes is null, set kmipDelete to be false");
				attributes = new Properties();
				attributes.setProperty("enableKMIPDelete", "false");
				if(deviceType.getBaseDeviceFamilyName().equals(KLMDeviceType.BaseDeviceFamily.DS5K.getFamilyName()) ){
					debug.trace("klmapi", "DeviceServiceImpl", "createDeviceType","set machineAffinity to be false");
                	attributes.setProperty("device.enableMachineAffinity", "false");
                }
				ConfigServiceImpl config = new ConfigServiceImpl();
				 Object value= config.getAttributeValue(user, "device.AutoPendingAutoDiscovery", deviceType.getBaseDeviceFamilyName());
				 if(value!=null) {
					 attributes.setProperty("device.AutoPendingAutoDiscovery", value+"");
					 debug.trace("klmapi", "DeviceServiceImpl", "createDeviceType","device.AutoPendingAutoDiscovery is not set, set it to same as Device Family");
				 }
				deviceType.setExtendedProperties(attributes);
			}
			// The stored type's instance id, as a string, becomes both the key group's uuid and
			// its reference identifier; deleteDeviceType deletes the key group by that same
			// string.
			KLMDeviceType result = dataStore.createDeviceType(deviceType);
			debug.trace("server", CLASS_NAME, "DeviceServiceImpl", "result = " + result);
			APIUtil.auditResourceMgmtEventSuccess(this, "create", result.toString());
			KMTKeyGroup kmtKeyGroup = new KMTKeyGroup();
			kmtKeyGroup.setUuid(String.valueOf(result.getInstanceId()));
			kmtKeyGroup.setKeyGroupType(KMTKeyGroup.GROUP_TYPE_DEVICE);
			kmtKeyGroup.setName(result.getName()); 
			kmtKeyGroup.setReferenceIdentifier(String.valueOf(result.getInstanceId()));
			kmtKeyGroup=keyGroupService.addKeyGroup(user, kmtKeyGroup);
			debug.trace("server", CLASS_NAME, "addDevice(user, deviceSerialNumber, deviceType, attributeTypes, attributeValues)", "kmtKeyGroup = " + kmtKeyGroup.toString());
			return result;

    	} catch (KLMException e) {
    		debug.serviceExit("klmapi", CLASS_NAME, "createDeviceType", "Error creating new device type: " + e.getMessage());
    		APIUtil.auditResourceMgmtEventFailure(this, "create", deviceType.toString(), e);
    		throw e;
    	} finally {
    		debug.serviceExit("klmapi", CLASS_NAME, "createDeviceType()");
    	}
    }
    

    /**
     * Maps a default device type name, in any case, to its base family name and returns other
     * names unchanged; null returns null. When the default DS8K type name is DS8000, both DS8K and
     * DS8000 map to the DS8K family name.
     */
    protected String validateDeviceGroupName(String deviceTypeName) throws KLMException {
		if(deviceTypeName==null) return null;
		if (deviceTypeName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName())) {
			return KLMDeviceType.BaseDeviceFamily.DS5K.getFamilyName();
		} else if (deviceTypeName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName())) {
			return KLMDeviceType.BaseDeviceFamily.DS8K.getFamilyName();
		} else if ( (deviceTypeName.equalsIgnoreCase("DS8K") || deviceTypeName.equalsIgnoreCase("DS8000")) && KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName().equals("DS8000")) {
			return KLMDeviceType.BaseDeviceFamily.DS8K.getFamilyName();
		} else if (deviceTypeName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName())) {
			return KLMDeviceType.BaseDeviceFamily.TS3592.getFamilyName();
		} else if (deviceTypeName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.GENERIC.getDeviceTypeName())) {
			return KLMDeviceType.BaseDeviceFamily.GENERIC.getFamilyName();
		} else if (deviceTypeName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName())) {
			return KLMDeviceType.BaseDeviceFamily.LTO.getFamilyName();
		}
		return deviceTypeName;
	}
       
    /**
     * Like validateDeviceGroupName, but returns the family's ordinal, or -1 for a name that is not
     * a default type name.
     */
    private int validateFamily(String deviceTypeFamily) {
    	if (deviceTypeFamily.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName())) {
    		return  KLMDeviceType.BaseDeviceFamily.DS5K.ordinal();
    	} else if (deviceTypeFamily.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName())) {
    		return KLMDeviceType.BaseDeviceFamily.DS8K.ordinal();
    	} else if ( (deviceTypeFamily.equalsIgnoreCase("DS8K") || deviceTypeFamily.equalsIgnoreCase("DS8000")) && KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName().equals("DS8000")) {
    		return KLMDeviceType.BaseDeviceFamily.DS8K.ordinal();
    	} else if (deviceTypeFamily.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName())) {
    		return KLMDeviceType.BaseDeviceFamily.TS3592.ordinal();
    	} else if (deviceTypeFamily.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.GENERIC.getDeviceTypeName())) {
    		return KLMDeviceType.BaseDeviceFamily.GENERIC.ordinal();
    	} else if (deviceTypeFamily.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName())) {
    		return KLMDeviceType.BaseDeviceFamily.LTO.ordinal();
    	}
    	return -1;
    } 
    
    @Override
    public void deleteDeviceType(KLMUserSession user,int deviceTypeId, boolean force)
	throws KLMException {
		// Deletes a device type only when nothing refers to it: devices, keys, certificates,
		// groups, KMIP secret data or opaque objects of that type id. Any non-empty result raises
		// CTGKM1130E. DeviceType_Admin is checked before the searches, and DeviceType_List after
		// the deletion.
		debug.serviceEntry("klmapi", CLASS_NAME, "deleteDeviceType()");
        authService.checkPermission(user, KLMOperation.DeviceType_Admin, null);
		try {
			DataStoreLocal dataStore = APIUtil.getDataStore();
            KMIPDataStoreLocal kmipDataStoreLocal = APIUtil.getKMIPDataStore();
			KLMDevice device = new KLMDevice();
			device.setDeviceType(deviceTypeId);
			Collection<KLMDevice> result = dataStore.searchDevicesMeta(device);

			KLMKey key = new KLMKey();
			key.setDeviceType(deviceTypeId);
			Collection<KLMKey> keyResult =dataStore.searchKeysMeta(key);

			KLMCertificate cert = new KLMCertificate();
			cert.setDeviceType(deviceTypeId);
			Collection<KLMCertificate> certResult = dataStore.searchCertificatesMeta(cert);
			KLMGroup group = new KLMGroup();
			group.setDeviceType(deviceTypeId);
			Collection<KLMGroup> grpResult = dataStore.searchGroups(group, true);

            Map<String, String> secrets = kmipDataStoreLocal.getAllSecretDataWithSecret(deviceTypeId);
            Map<String, byte[]> opaqueObjects = kmipDataStoreLocal.getAllOpaque(deviceTypeId);
            // the device type can only be deleted when nothing references it
            if ((result != null && (! result.isEmpty())) || (keyResult!=null && (! keyResult.isEmpty())) 
            		|| (certResult!=null && !certResult.isEmpty() || (grpResult!=null && !grpResult.isEmpty())) 
                    || (secrets!= null && !secrets.isEmpty()) || (opaqueObjects!= null && !opaqueObjects.isEmpty())) {
				throw new KLMException("CTGKM1130E");
			}

			// The matching key group created by createDeviceType is deleted by the type id as a
			// string right after the type itself.
			dataStore.deleteDeviceType(deviceTypeId);
			// Also delete the matching key group
			dataStore.deleteKeyGroup(String.valueOf(deviceTypeId)) ;
			
			authService.checkPermission(user, KLMOperation.DeviceType_List, new KLMDeviceTypeObject(new KLMDeviceType()));
			APIUtil.auditResourceMgmtEventSuccess(this, "delete", String.valueOf(deviceTypeId));
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "deleteDeviceType", "Error deleting device type: " + e.getMessage());
			APIUtil.auditResourceMgmtEventFailure(this, "delete", String.valueOf(deviceTypeId), e);
			throw e;
		} finally {
			debug.serviceExit("klmapi", CLASS_NAME, "deleteDeviceType()");
		}
    }
    
    @Override
    public KLMDeviceType lookupDeviceType(KLMUserSession user,int deviceTypeId) throws KLMException {
		// Checks DeviceType__InternalLookup on the id, then returns the stored type or null; only
		// a found type is audited as a success.
		debug.serviceEntry("klmapi", CLASS_NAME, "lookupDeviceType()");
		KLMDeviceType dtype = new KLMDeviceType();
		dtype.setInstanceId(deviceTypeId);
		KLMResource res=new KLMDeviceTypeObject(dtype);
        authService.checkPermission(user, KLMOperation.DeviceType__InternalLookup, res);
		try {
			DataStoreLocal dataStore = APIUtil.getDataStore();
			KLMDeviceType result = dataStore.lookupDeviceType(deviceTypeId);
			if (result != null)
				APIUtil.auditResourceMgmtEventSuccess(this, "retrieve", result.toString());
			return result;
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "lookupDeviceType", "Error looking up new device type: " + e.getMessage());
			APIUtil.auditResourceMgmtEventFailure(this, "retrieve", String.valueOf(deviceTypeId), e);
			throw e;
		} finally {
			debug.serviceExit("klmapi", CLASS_NAME, "lookupDeviceType()");
		}
	}    
    
    @Override
    public KLMDeviceType lookupDeviceType(KLMUserSession user,String deviceType)
	throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "lookupDeviceType()");
		// A null name raises CTGKM3027E before any permission check; otherwise this behaves like
		// the id overload.
		if(deviceType==null){
			throw new KLMException("CTGKM3027E"); //DEVICE_TYPE_NULL
		}
		KLMDeviceType dtype = new KLMDeviceType();
		dtype.setName(deviceType);
		KLMResource res=new KLMDeviceTypeObject(dtype);
	    authService.checkPermission(user, KLMOperation.DeviceType__InternalLookup, res);
		try {
			DataStoreLocal dataStore = APIUtil.getDataStore();
			KLMDeviceType result = dataStore.lookupDeviceType(deviceType);
			if (result != null)
				APIUtil.auditResourceMgmtEventSuccess(this, "retrieve", result.toString());
			return result;
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "lookupDeviceType", "Error looking up new device type: " + e.getMessage());
			APIUtil.auditResourceMgmtEventFailure(this, "retrieve", deviceType, e);
			throw e;
		} finally {
			debug.serviceExit("klmapi", CLASS_NAME, "lookupDeviceType()");
		}
	}
    
    @Override
	public Collection<KLMDeviceType> searchDeviceTypeByTemplate(KLMUserSession user,KLMDeviceType searchTemplate)
		throws KLMException {
		// Searches types matching the template, an empty template when null, then keeps those the
		// user may list. Types failing DeviceType_List are dropped; if every type fails, the last
		// authorization exception is thrown, while an empty store result returns an empty list.
		debug.serviceEntry("klmapi", CLASS_NAME, "searchDeviceTypeByTemplate()");
		Collection<KLMDeviceType> temp  = null;
		try {
			if(searchTemplate==null){
				searchTemplate = new KLMDeviceType();
			}
			DataStoreLocal dataStore = APIUtil.getDataStore();
			temp = dataStore.searchDeviceTypeByTemplate(searchTemplate);
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "searchDeviceTypeByTemplate", "Error looking up new device type: " + e.getMessage());
			authService.getAccessibleResources(user, KLMOperation.DeviceType_List);
			throw e;
		}
		try {
			Collection<KLMDeviceType> result = new ArrayList<KLMDeviceType>();
			KLMAuthorizationException aex = null;
			for(Iterator it = temp.iterator(); it.hasNext();){
				try {
					KLMDeviceType dType = (KLMDeviceType)it.next();
					authService.checkPermission(user, KLMOperation.DeviceType_List, new KLMDeviceTypeObject(dType));
					result.add(dType);
				} catch (KLMAuthorizationException ex) {
					debug.trace("klmapi", "DeviceServiceImpl", "searchDeviceTypeByTemplate", ex);
					aex = ex;
				}
			}
			if(result.isEmpty()&& (aex!= null)){
				throw aex;
			}
			APIUtil.auditResourceMgmtEventSuccess(this, "retrieve", result.toString());
			return result;
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "searchDeviceTypeByTemplate", "Error looking up new device type: " + e.getMessage());
			APIUtil.auditResourceMgmtEventFailure(this, "retrieve", searchTemplate.toString(), e);
			throw e;
		} finally {
			debug.serviceExit("klmapi", CLASS_NAME, "searchDeviceTypeByTemplate()");
		}
	}

    @Override
	public Collection<KLMDeviceType> searchModifiableDeviceTypes(KLMUserSession user,KLMDeviceType searchTemplate)
		throws KLMException {
		// Same filtering as searchDeviceTypeByTemplate but keeps the types the user may update
		// (DeviceType_Update); a store failure consults Device_List access before rethrowing.
		debug.serviceEntry("klmapi", CLASS_NAME, "searchModifiableDeviceTypes()");
		Collection<KLMDeviceType> temp  = null;
		try {
			if(searchTemplate==null){
				searchTemplate = new KLMDeviceType();
			}
			DataStoreLocal dataStore = APIUtil.getDataStore();
			temp = dataStore.searchDeviceTypeByTemplate(searchTemplate);
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "searchDeviceTypeByTemplate", "Error looking up new device type: " + e.getMessage());
			authService.getAccessibleResources(user, KLMOperation.Device_List);
			throw e;
		}
		try {
			Collection<KLMDeviceType> result = new ArrayList<KLMDeviceType>();
			KLMAuthorizationException aex = null;
			for(Iterator it = temp.iterator(); it.hasNext();){
				try {
					KLMDeviceType dType = (KLMDeviceType)it.next();
					authService.checkPermission(user, KLMOperation.DeviceType_Update, new KLMDeviceTypeObject(dType));
					result.add(dType);
				} catch (KLMAuthorizationException ex) {
					debug.trace("klmapi", "DeviceServiceImpl", "searchDeviceTypeByTemplate", ex);
					aex = ex;
				}
			}
			if(result.isEmpty()&& (aex!= null)){
				throw aex;
			}
			APIUtil.auditResourceMgmtEventSuccess(this, "retrieve", result.toString());
			return result;
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "searchDeviceTypeByTemplate", "Error looking up new device type: " + e.getMessage());
			APIUtil.auditResourceMgmtEventFailure(this, "retrieve", searchTemplate.toString(), e);
			throw e;
		} finally {
			debug.serviceExit("klmapi", CLASS_NAME, "searchDeviceTypeByTemplate()");
		}
	}
    
	@Override
	public int addDeviceTypeAttribute(KLMUserSession user,int deviceTypeId, String attributeName, String attributeValue)
	throws KLMException {
		// Checks DeviceType_AttributeUpdate on the type, takes backup/restore, device, group and
		// key/cert read locks, validates the value through validateProperties, then stores it and
		// returns the store's result; the finally block releases the locks in reverse order.
		debug.serviceEntry("klmapi", CLASS_NAME, "addDeviceTypeAttribute()");
		KLMDeviceType dType = new KLMDeviceType();
		dType.setInstanceId(deviceTypeId);
		KLMResource res=new KLMDeviceTypeObject(dType);
        authService.checkPermission(user, KLMOperation.DeviceType_AttributeUpdate, res);
		debug.trace("KLMLOCKS", CLASS_NAME, "addDeviceTypeAttribute", "acquire locks");

        KLMLock.tryLocks(new KLMLock[] {KLMLock.backupRestoreReadLock, 
        		KLMLock.deviceReadLock, KLMLock.groupReadLock, KLMLock.keyCertReadLock});
		try {

			// verify that the properties are set correctly, if they are incorrect, throw an exception

			validateProperties(deviceTypeId, attributeName, attributeValue);

			DataStoreLocal dataStore = APIUtil.getDataStore();    		
			int result = dataStore.addDeviceTypeAttribute(deviceTypeId, attributeName, attributeValue);
			APIUtil.auditResourceMgmtEventSuccess(this, "modify", "[DeviceType: " + deviceTypeId + " Attribute: " + attributeName + "]");
			return result;
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "addDeviceTypeAttribute", "Error adding a device type attribute: " + e.getMessage());
			APIUtil.auditResourceMgmtEventFailure(this, "modify", "[DeviceType: " + deviceTypeId + " Attribute: " + attributeName + "]", e);
			throw e;
		} finally {
	        debug.trace("KLMLOCKS", CLASS_NAME, "addDeviceTypeAttribute","release locks");
		KLMLock.unlock(new KLMLock[] {KLMLock.keyCertReadLock,KLMLock.groupReadLock,
					 KLMLock.deviceReadLock, KLMLock.backupRestoreReadLock});
			debug.serviceExit("klmapi", CLASS_NAME, "addDeviceTypeAttribute()");
		}
	}
	
    @Override
	public int removeDeviceTypeAttribute(KLMUserSession user,int deviceTypeId, String attributeName)
	throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "removeDeviceTypeAttribute()");
		KLMDeviceType dType = new KLMDeviceType();
		dType.setInstanceId(deviceTypeId);
		KLMResource res=new KLMDeviceTypeObject(dType);
        authService.checkPermission(user, KLMOperation.DeviceType_AttributeDelete, res);
		try {
			DataStoreLocal dataStore = APIUtil.getDataStore();
			// No value validation or locking happens here, unlike addDeviceTypeAttribute; the
			// store's result is returned and audited.
			int result = dataStore.removeDeviceTypeAttribute(deviceTypeId, attributeName);
			APIUtil.auditResourceMgmtEventSuccess(this, "modify", "[DeviceType: " + deviceTypeId + " Attribute: " + attributeName + "]");
			return result;
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "removeDeviceTypeAttribute", "Error deleting a device type attribute: " + e.getMessage());
			APIUtil.auditResourceMgmtEventFailure(this, "modify", "[DeviceType: " + deviceTypeId + " Attribute: " + attributeName + "]", e);
			throw e;
		} finally {
			debug.serviceExit("klmapi", CLASS_NAME, "removeDeviceTypeAttribute()");
		}
	}
   
    @Override
	public Properties getDeviceTypeAttributes(KLMUserSession user,int deviceTypeId) throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "getDeviceTypeAttributes()");
		KLMDeviceType dType = new KLMDeviceType();
		dType.setInstanceId(deviceTypeId);
		KLMResource res=new KLMDeviceTypeObject(dType);
        authService.checkPermission(user, KLMOperation.DeviceType_AttributeList, res);
		try {
			DataStoreLocal dataStore = APIUtil.getDataStore();
			// Only a non-null attribute set is audited as retrieved; null is still returned to the
			// caller.
			Properties result = dataStore.getDeviceTypeAttributes(deviceTypeId);
			if (result != null)
				APIUtil.auditResourceMgmtEventSuccess(this, "retrieve", "[DeviceTypeAttributes: " + deviceTypeId + "]");
			return result;
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "getDeviceTypeAttributes", "Error getting device type attributes: " + e.getMessage());
			APIUtil.auditResourceMgmtEventFailure(this, "retrieve", "[DeviceTypeAttributes: " + deviceTypeId + "]", e);
			throw e;
		} finally {
			debug.serviceExit("klmapi", CLASS_NAME, "getDeviceTypeAttributes()");
		}
	}
    
    /**
     * Validates a device type attribute value. symmetricKeySet is refused for DS5K types and must
     * name a group of the same type or a key of that type; a group must hold a key that is not
     * compromised. The alias1/alias2 defaults must name a certificate of this, UNKNOWN or
     * CONFLICTED type, not compromised and, when checking is on, currently valid. Other names pass
     * unchecked.
     */
    private void validateProperties(int devType, String attrName,
			String attrValue) throws KLMException {

		// check if the item name is correct, if not throw an exception
		if (attrName.equalsIgnoreCase("symmetricKeySet")) {
			KLMDeviceType devTypeCheck  = APIUtil.getDataStore().lookupDeviceType(devType);
			if(devTypeCheck!=null && devTypeCheck.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.DS5K.ordinal() ) {
				throw new KLMException("CTGKM1432E", new Object[] {"symmetricKeySet"});
			}
			KLMGroup testGroup = new KLMGroup();
			testGroup.setGroupName(attrValue);
			KLMGroup outGroup = null;
			Collection<KLMGroup> tempGroup = APIUtil.getDataStore().searchGroups(testGroup, true);
            if( tempGroup!=null && !tempGroup.isEmpty() ){
					Iterator devIter=tempGroup.iterator();
					outGroup= (KLMGroup)devIter.next();
			}
			KLMKey testKey = new KLMKey();
			testKey.setAlias(attrValue);
			testKey.setDeviceType(devType);
			Collection<KLMKey> testOutKey
				= APIUtil.getDataStore().searchKeysMeta(testKey);
			// Neither a group nor a key of this type named attrValue raises CTGKM1107E; a group of
			// another type raises CTGKM1108E.
			if (outGroup == null && testOutKey.isEmpty()) {
				throw new KLMException("CTGKM1107E", new Object[]{attrName, attrValue});
			}

			if ( (outGroup != null) && (outGroup.getDeviceType() != devType)) {
				throw new KLMException("CTGKM1108E", new Object[]{attrName,attrValue});
			}

			if (outGroup != null){
				String grpUUID = outGroup.getUuid();
				debug.trace("klmapi", "DeviceServiceImpl", "validateProperties","group uuid is "+ grpUUID);
				// The key count sizes the fetch, so every key in the group is examined; an empty
				// group raises CTGKM1137E.
				int keyNumber = APIUtil.getDataStore().getKeyCountInGroup(grpUUID, null);
				if (keyNumber < 1) {
	    			debug.trace("klmapi", "DeviceServiceImpl", "validateProperties","no keys in key group, error:CTGKM1137E");
					throw new KLMException("CTGKM1137E");
				}
				Collection<KLMKey> klmKeys = APIUtil.getDataStore().searchKeysInGroup(grpUUID, null, keyNumber);

				// at least one group member must not be compromised
				boolean allKeysCompromised = true;

				// Stops at the first key that is neither COMPROMISED nor DESTROYED_COMPROMISED; if
				// none is found CTGKM1301E names the group.
				for (KLMKey key: klmKeys) {
					if ((key.getState() != KeyState.COMPROMISED ) && ( key.getState() != KeyState.DESTROYED_COMPROMISED)) {
						allKeysCompromised = false;
						break;
					}
				}
				if (allKeysCompromised == true) {
					throw new KLMException("CTGKM1301E", new Object[]{attrValue});
				}
				
			} // if outGroup != null
		} // if (attrName.equalsIgnoreCase("symmetricKeySet"))
		else if ((attrName.equalsIgnoreCase("drive.default.alias1"))
						|| (attrName.equalsIgnoreCase("drive.default.alias2"))) {

		
			KLMCertificate testCert = new KLMCertificate();
			debug.trace("klmapi", CLASS_NAME,"validateProperties", "Alias name: " + attrValue);
			testCert.setAlias(attrValue);
            debug.trace("klmapi", CLASS_NAME,"validateProperties", "Device Type name: " + devType);
			testCert.setDeviceType(devType);
            // A device type list already on the search template is converted by
            // APIUtil.getDeviceTypeIntList before the search.
            List<Integer> deviceInputTypeList = testCert.getDeviceTypes();
            if(deviceInputTypeList != null) {
                deviceInputTypeList = APIUtil.getDeviceTypeIntList(deviceInputTypeList);
                testCert.setDeviceTypes(deviceInputTypeList);
            }
            Collection<KLMCertificate> testOutCert = APIUtil.getDataStore().searchCertificatesMeta(testCert);
            if (testOutCert.isEmpty()){
                	throw new KLMException("CTGKM1110E", new Object[] {attrValue});
            }
            if (!testOutCert.isEmpty()) {
				Iterator keyIter =	testOutCert.iterator();
				KLMCertificate firstCert= (KLMCertificate) keyIter.next();
                // Only the first matching certificate is judged; a concrete type other than this
                // one raises CTGKM1111E.
                if (  firstCert.getDeviceType() != KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal() && 
                	     firstCert.getDeviceType() != KLMDeviceType.DefaultDeviceType.CONFLICTED.ordinal() && 
                		 firstCert.getDeviceType() != devType) 
                {
                		throw new KLMException("CTGKM1111E", new Object[] {attrName,attrValue});
                }
    			if (firstCert.getState() == KeyState.COMPROMISED ||  firstCert.getState() == KeyState.DESTROYED_COMPROMISED ) {
					throw new KLMException("CTGKM0933E", new Object[] {attrValue});
				}
    			// check if cert is expired or not yet valid before device type properties are updated
                ConfigServiceImpl configSvc= new ConfigServiceImpl();
                // Here only the value true, in any case, enables the validity check, and the dates
                // are compared directly: deactivation before now or activation after now raises
                // CTGKM1145E.
                String certValidateStr = (String)configSvc.getConfigEntry(CERTVALIDATE);
                boolean validate = "true".equalsIgnoreCase(certValidateStr);
                if(  ((new Date()).after(firstCert.getDeactivationDate()) || (new Date()).before(firstCert.getActivationDate())) && validate) {
                    throw new KLMException("CTGKM1145E");
                }
                // A certificate still typed UNKNOWN is claimed for this device type by writing the
                // looked-up type's instance id.
                if ( firstCert.getDeviceType() == KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) {
		           KLMDeviceType klmDeviceType = APIUtil.getDataStore().lookupDeviceType(devType);
                   firstCert.setDeviceType(klmDeviceType.getInstanceId());
                   APIUtil.updateCertificate(firstCert.getUUID(),firstCert);
                }
           	}
        }
    }
    
    // LTO serial numbers of 10 characters are padded to 12 with leading zeros
	private String padLTODeviceSerialNumber(String deviceSerialNumber, int devTypeInt) {
		// Pads only when devTypeInt equals the LTO family ordinal and the serial has exactly 10
		// characters, prefixing 00: 1234567890 becomes 001234567890. Null or any other length is
		// returned unchanged.
		debug.entry("klmapi", CLASS_NAME, "padLTODeviceSerialNumber", new Object[] {deviceSerialNumber, Integer.valueOf(devTypeInt)});
		String modifiedSerialNumber = null;
		if(devTypeInt == KLMDeviceType.BaseDeviceFamily.LTO.ordinal() && deviceSerialNumber != null && deviceSerialNumber.length() == 10) {
			modifiedSerialNumber = "00" + deviceSerialNumber;
		}else {
			modifiedSerialNumber = deviceSerialNumber;
		}
		debug.exit("klmapi", CLASS_NAME, "Modified Device Serial Number=" + modifiedSerialNumber);
		return modifiedSerialNumber;
	}
	
	/**
	 * LTO serials may be 10, 12 or 24 characters; for example 11 or 16 characters fail.
	 */
	private boolean validLTOSerialNumLength(String serialNum) {
		int length = serialNum.length();
		if ( length != 10 && length != 12 && length != 24 )
			return false;
		return true;
	}
 
	@Override
	public List<KLMDeviceType> getDeviceFamilyList(KLMUserSession user,Integer deviceFamilyType) throws KLMException {
		// Checks DeviceType_ListDeviceFamily and returns the store's family list for
		// deviceFamilyType; each entry is traced, and a null list is audited as a success with a
		// null detail.
		debug.serviceEntry("klmapi", CLASS_NAME, "getDeviceFamilyList");
		List<KLMDeviceType> result = null;
        authService.checkPermission(user, KLMOperation.DeviceType_ListDeviceFamily, null);
		try {
			DataStoreLocal dataStore = APIUtil.getDataStore();	
			result = dataStore.getDeviceFamilyList(deviceFamilyType);
			if(result != null) {
				for(Iterator it = result.iterator(); it.hasNext();) {
                    KLMDeviceType devType = (KLMDeviceType)it.next();
					debug.trace("klmapi", CLASS_NAME, "getDeviceFamilyList", devType.toString());
				}
				APIUtil.auditResourceMgmtEventSuccess(this, "retrieve", result.toString());
			}else
				APIUtil.auditResourceMgmtEventSuccess(this, "retrieve", (String)null);
			return result;
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "getDeviceFamilyList", "Error getting the list of base device families: " + e.getMessage());
			APIUtil.auditResourceMgmtEventFailure(this, "retrieve", "",  e);
			throw e;
		} 
	}
	
	@Override
	public List<KLMDeviceType> getDeviceFamilyList(KLMUserSession user,Integer deviceFamilyType, int offset, int count, String sortCol, Map<String,String> filters, boolean needCount, CountHolder cntHolder, String type, Collection excludedFamilies, Collection permissions) throws KLMException {
		// Paged, filtered variant; every parameter, including type, excludedFamilies and
		// permissions, goes to the store unchanged.
		debug.serviceEntry("klmapi", CLASS_NAME, "getDeviceFamilyList");
		List<KLMDeviceType> result = null;
        authService.checkPermission(user, KLMOperation.DeviceType_ListDeviceFamily, null);
		try {
			DataStoreLocal dataStore = APIUtil.getDataStore();	
			result = dataStore.getDeviceFamilyList(deviceFamilyType, offset, count, sortCol, filters, needCount, cntHolder, type, excludedFamilies, permissions);
			if(result != null) {
				for(Iterator it = result.iterator(); it.hasNext();) {
                    KLMDeviceType devType = (KLMDeviceType)it.next();
					debug.trace("klmapi", CLASS_NAME, "getDeviceFamilyList", devType.toString());
				}
				APIUtil.auditResourceMgmtEventSuccess(this, "retrieve", result.toString());
			}else
				APIUtil.auditResourceMgmtEventSuccess(this, "retrieve", (String)null);
			return result;
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "getDeviceFamilyList", "Error getting the list of base device families: " + e.getMessage());
			APIUtil.auditResourceMgmtEventFailure(this, "retrieve", "",  e);
			throw e;
		} 
	}
	
    /**
     * Unlike findDeviceType(int), an unknown id raises CTGKM3088E with the numeric id.
     */
    private KLMDeviceType lookupDeviceType(int deviceType) throws KLMException {
        DataStoreLocal dataStore = APIUtil.getDataStore();          
        KLMDeviceType klmDeviceType = dataStore.lookupDeviceType(deviceType);
        if(klmDeviceType == null) {
            throw new KLMException("CTGKM3088E", new Object[]{Integer.valueOf(deviceType)});
        }
        return klmDeviceType;
    }
    
	/**
	 * Applies only to the DS5K family: device text longer than 96 characters raises CTGKM1701E, so
	 * 96 passes and 97 fails; a null device, type or text skips the check.
	 */
	private void validateDeviceTextForDS5k(KLMDevice device, KLMDeviceType oDevType) throws KLMException {
		if (device != null && oDevType != null) {
			if (oDevType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.DS5K.ordinal()) {
				String deviceText = device.getDeviceText();
				if ( deviceText != null && deviceText.length() > 96)
					throw new KLMException("CTGKM1701E");
			}
		}
	}
    
    /**
     * Returns false for a null certificate, an activation date after now, or a deactivation date
     * before now; a null date leaves that side open. Example: activated yesterday with no
     * deactivation date is valid, activated tomorrow is not.
     */
    private boolean validateCert(KLMCertificate cert_to_valiDATE) {
        final String METHOD = "validateCert";

        if (cert_to_valiDATE == null) {
            debug.trace("all", CLASS_NAME, METHOD, "Null cert");
            return false;
        }
        Date now_date = new Date();
        Date getNotBeforeDate = cert_to_valiDATE.getActivationDate();
        Date getNotAfterDate = cert_to_valiDATE.getDeactivationDate();
        debug.trace("all", CLASS_NAME, METHOD, "getNotAfterDate=" + getNotAfterDate + "getNotBeforeDate=" + getNotBeforeDate);

        if (getNotBeforeDate != null) {
            if (getNotBeforeDate.compareTo(now_date) > 0) {
                return false;
            }
        }

        if (getNotAfterDate != null) {
            if (getNotAfterDate.compareTo(now_date) < 0) {
                return false;
            }
        }

        return true;
    }
    
    @Override
    public Collection<KLMDeviceType> searchDeviceTypeByTemplate(KLMUserSession user,
            KLMDeviceType searchTemplate,int offset, int count) throws KLMException {
        // Paged variant of searchDeviceTypeByTemplate with the same per-type DeviceType_List
        // filtering and empty-result rules.
        debug.serviceEntry("klmapi", CLASS_NAME, "searchDeviceTypeByTemplate()");
        Collection<KLMDeviceType> temp  = null;
        try {
            if(searchTemplate==null){
                searchTemplate = new KLMDeviceType();
            }
            DataStoreLocal dataStore = APIUtil.getDataStore();
            temp = dataStore.searchDeviceTypeByTemplate(searchTemplate,offset, count);
        } catch (KLMException e) {
            debug.serviceExit("klmapi", CLASS_NAME, "searchDeviceTypeByTemplate", "Error looking up new device type: " + e.getMessage());
            authService.getAccessibleResources(user, KLMOperation.DeviceType_List);
            throw e;
        }
        try {
            Collection<KLMDeviceType> result = new ArrayList<KLMDeviceType>();
            KLMAuthorizationException aex = null;
            for(Iterator it = temp.iterator(); it.hasNext();){
                try {
                    KLMDeviceType dType = (KLMDeviceType)it.next();
                    authService.checkPermission(user, KLMOperation.DeviceType_List, new KLMDeviceTypeObject(dType));
                    result.add(dType);
                } catch (KLMAuthorizationException ex) {
                    debug.trace("klmapi", "DeviceServiceImpl", "searchDeviceTypeByTemplate", ex);
                    aex = ex;
                }
            }
            if(result.isEmpty()&& (aex!= null)){
                throw aex;
            }
            APIUtil.auditResourceMgmtEventSuccess(this, "retrieve", result.toString());
            return result;
        } catch (KLMException e) {
            debug.serviceExit("klmapi", CLASS_NAME, "searchDeviceTypeByTemplate", "Error looking up new device type: " + e.getMessage());
            APIUtil.auditResourceMgmtEventFailure(this, "retrieve", searchTemplate.toString(), e);
            throw e;
        } finally {
            debug.serviceExit("klmapi", CLASS_NAME, "searchDeviceTypeByTemplate()");
        }
    }
    
    @Override
    public Collection<KLMDeviceType> searchDeviceTypeByTemplate(KLMUserSession user,
            KLMDeviceType searchTemplate,int offset, int count, String sortCol, Map<String,String> filters, boolean needCount, CountHolder cntHolder) throws KLMException {
        // Paged, sorted and filtered variant with the same per-type filtering; sortCol, filters,
        // needCount and cntHolder go to the store unchanged.
        debug.serviceEntry("klmapi", CLASS_NAME, "searchDeviceTypeByTemplate()");
        Collection<KLMDeviceType> temp  = null;
        try {
            if(searchTemplate==null){
                searchTemplate = new KLMDeviceType();
            }
            DataStoreLocal dataStore = APIUtil.getDataStore();
            temp = dataStore.searchDeviceTypeByTemplate(searchTemplate,offset, count, sortCol, filters, needCount, cntHolder);
        } catch (KLMException e) {
            debug.serviceExit("klmapi", CLASS_NAME, "searchDeviceTypeByTemplate", "Error looking up new device type: " + e.getMessage());
            authService.getAccessibleResources(user, KLMOperation.DeviceType_List);
            throw e;
        }
        try {
            Collection<KLMDeviceType> result = new ArrayList<KLMDeviceType>();
            KLMAuthorizationException aex = null;
            for(Iterator it = temp.iterator(); it.hasNext();){
                try {
                    KLMDeviceType dType = (KLMDeviceType)it.next();
                    authService.checkPermission(user, KLMOperation.DeviceType_List, new KLMDeviceTypeObject(dType));
                    result.add(dType);
                } catch (KLMAuthorizationException ex) {
                    debug.trace("klmapi", "DeviceServiceImpl", "searchDeviceTypeByTemplate", ex);
                    aex = ex;
                }
            }
            if(result.isEmpty()&& (aex!= null)){
                throw aex;
            }
            APIUtil.auditResourceMgmtEventSuccess(this, "retrieve", result.toString());
            return result;
        } catch (KLMException e) {
            debug.serviceExit("klmapi", CLASS_NAME, "searchDeviceTypeByTemplate", "Error looking up new device type: " + e.getMessage());
            APIUtil.auditResourceMgmtEventFailure(this, "retrieve", searchTemplate.toString(), e);
            throw e;
        } finally {
            debug.serviceExit("klmapi", CLASS_NAME, "searchDeviceTypeByTemplate()");
        }
    }
    
    @Override
    public boolean deleteP2PDeviceByAliasOne(KLMUserSession userSession, String certAlias) throws KLMException{
        // Deletes the device whose first key alias is certAlias, but only when its type belongs to
        // the P2P_TO_MANY_KEYS family. A lookup failure is treated as no device, and no device or
        // another family returns false. Errors while resolving the type or deleting become
        // CTGKM3261E; otherwise deleteDevice's result is returned.
        String METHOD_NAME = "deleteP2PDeviceByAliasOne";

        debug.serviceEntry("server", CLASS_NAME, METHOD_NAME);
		boolean isDeviceDeleted = false;
	    KLMDevice deviceToDelete = null;
	    // check whether a device's alias1 matches to the certAlias
	    try {
    		deviceToDelete = getDeviceByAlias1(userSession, certAlias);
    	} catch (Exception ex) {
    		debug.trace("console", CLASS_NAME, METHOD_NAME,"Didn't find any associated device");
    	}
  		try {
   			if (deviceToDelete != null) {
    			int deviceTypeId = deviceToDelete.getDeviceType();
    			KLMDeviceType deviceType = lookupDeviceType(deviceTypeId);
   	            debug.trace("console", CLASS_NAME, METHOD_NAME,"Device belongs to device group "+deviceType);         	   
   	            debug.trace("console", CLASS_NAME, METHOD_NAME,"base family is "+deviceType.getBaseDeviceFamily());
   	            if (deviceType.getBaseDeviceFamily() != KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal()) {
   	            	return false;
   	            }            
   			} else if (deviceToDelete == null) {
   				return false;
   		    }
      		String deviceUUID = deviceToDelete.getDeviceUuid();
       		debug.trace("console", CLASS_NAME, METHOD_NAME,"Device to delete found " + deviceUUID );
        	isDeviceDeleted = this.deleteDevice(userSession, deviceUUID);
        	debug.trace("console", CLASS_NAME, METHOD_NAME,"isDeviceDeleted " + isDeviceDeleted );
	    } catch (Exception ex) {
	    	debug.trace("server", CLASS_NAME, METHOD_NAME, ex.getMessage());
	    	throw new KLMException("CTGKM3261E");
	    } 
        debug.serviceExit("server", CLASS_NAME, METHOD_NAME);
        return isDeviceDeleted;
    }
    
    @Override
	public List<KLMDevice> getDeviceByWWN(KLMUserSession user, String wwn) throws KLMException {
		// Returns the store's list of devices with this world-wide name without a permission check
		// on success; failures follow the same CTGKM0914W and CTGKM0569E pattern as the other
		// lookups.
		debug.serviceEntry("klmapi", CLASS_NAME, "getDeviceByWWN", new Object[] {wwn});
		List<KLMDevice> devices = null;
		try {
			DataStoreLocal dataStore = APIUtil.getDataStore();
			devices = dataStore.lookupDeviceByWWN(wwn);
		} catch (KLMException ex) {
			if(ex.getMessageID().equalsIgnoreCase("CTGKM0914W"))
				throw ex;
			authService.getAccessibleResources(user, KLMOperation.Device_List);
			throw new KLMException("CTGKM0569E", new Object[]{wwn});
		}
		debug.serviceExit("klmapi", CLASS_NAME, "getDeviceByWWN");
		return devices;
	}
}
