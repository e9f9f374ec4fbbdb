/*
 * Lists certificates from the command line. doCmdExecute reads the alias, uuid, usage, attributes
 * and verbose parameters, then picks one lookup path: uuid first, then alias, then attributes,
 * then all certificates. It filters the results by usage and by the state and trusted attribute
 * values. Each kept certificate is printed by displayCertificate, which sends every field through
 * displayAttribute to the shared PrintWriter wtr. Because wtr is assigned inside doCmdExecute just
 * before printing, the display methods only work after that point. The static initializer resolves
 * the localized label text once and sizes the padding used to align labels in verbose output.
 */
package com.ibm.tklm.commands.keycertgroup;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.tklm.commands.Utils;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KeyState;
import com.ibm.tklm.common.vobjects.kmip.KMIPAttributeSyntax;
import com.ibm.tklm.common.vobjects.kmip.attributes.Custom;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Subject;
import com.ibm.tklm.mbeanclient.ConfigService;
import com.ibm.tklm.mbeanclient.DeviceService;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

public class CertList extends AbstractKeyCertCommand {
	/**
	 * Message id raised for any rejected value in the attributes parameter, with the parameter
	 * name and the offending name=value pair as arguments.
	 */
	private static final String EXCPT_INVALID_PARAMETER_VALUE = "CTGKM0630E";
	/**
	 * Property names accepted in the attributes parameter, handed to validatePropertyNames; state
	 * and trusted are the only keys.
	 */
	private static final Map<String, Boolean> validAttributes = new HashMap<String, Boolean>(4);
	/**
	 * Localized label text for each Labels constant, filled once in the static block; a constant
	 * with no entry here is never printed by displayAttribute.
	 */
	private static final Map<Labels, String> labels;
	/**
	 * Display width of the widest label plus two, computed once in the static block when the class
	 * loads.
	 */
	private static int padLength = 0;
	/**
	 * A run of padLength spaces; displayAttribute copies a prefix of it to pad a label out to the
	 * common value column.
	 */
	private static final char[] padChars;
	/**
	 * Set from the verbose parameter on each run; it selects the searches that include private-key
	 * data, adds fields in displayCertificate and turns on label padding.
	 */
	private boolean verbose = false; 
	/**
	 * Message bundle for the CTGKM0001I header placed before the listing.
	 */
	private PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");
	
	static {
		validAttributes.put("state", false);
		validAttributes.put("trusted", false);
		labels = new HashMap<Labels, String>(21);
		labels.put(Labels.UUID, getMessage("CTGKM0662I", null));
		labels.put(Labels.ALIASES, getMessage("CTGKM0733I", null));
		labels.put(Labels.DESCRIPTION, getMessage("CTGKM0665I", null));
		labels.put(Labels.ISSUERNAME, 	getMessage("CTGKM0666I", null));
		labels.put(Labels.KEYSTORE_NAME, getMessage("CTGKM0734I", null));
		labels.put(Labels.KEYSTORE_UUID, getMessage("CTGKM0735I", null));
		labels.put(Labels.OWNER, getMessage("CTGKM0669I", null));
		labels.put(Labels.STATE, getMessage("CTGKM0670I", null));
		labels.put(Labels.SUBJECT_NAME, getMessage("CTGKM0671I", null));
		labels.put(Labels.TARGET_UUID, getMessage("CTGKM0672I", null));
		labels.put(Labels.ACTIVATION_DATE, getMessage("CTGKM0673I", null));
		labels.put(Labels.ARCHIVE_TIME, getMessage("CTGKM0674I", null));
		labels.put(Labels.COMPROMISE_DATE, getMessage("CTGKM0675I", null));
		labels.put(Labels.CREATION_DATE, getMessage("CTGKM0676I", null));
		labels.put(Labels.DESTROY_DATE, getMessage("CTGKM0677I", null));
		labels.put(Labels.EXPIRATION_DATE, getMessage("CTGKM0678I", null));
		labels.put(Labels.SERIAL_NUMBER, getMessage("CTGKM0680I", null));
		labels.put(Labels.KEY_GROUP_IDS, getMessage("CTGKM0681I", null));
		labels.put(Labels.HASH_VALUE, getMessage("CTGKM0682I", null));
		labels.put(Labels.TRUSTED, getMessage("CTGKM0683I", null));
		labels.put(Labels.HASPRIVATEKEY, getMessage("CTGKM0684I", null));
		labels.put(Labels.USAGE, getMessage("CTGKM0927I", null));
		labels.put(Labels.CERTIFICATE_TYPE, getMessage("CTGKM1629I", null));
		labels.put(Labels.CERTIFICATE_ISSUER, getMessage("CTGKM0666I", null));
		labels.put(Labels.CERTIFICATE_SUBJECT, getMessage("CTGKM0671I", null));
		labels.put(Labels.CERTIFICATE_SUBJECT_ALTERNATE_NAME, getMessage("CTGKM1630I", null));
		labels.put(Labels.CRYPTOGRAPHIC_ALGORITHM, getMessage("CTGKM1624I", null));
		labels.put(Labels.CRYPTOGRAPHIC_LENGTH, getMessage("CTGKM1601I", null));
		labels.put(Labels.CRYPTOGRAPHIC_USAGE_MASK, getMessage("CTGKM1625I", null));		
		labels.put(Labels.OPERATION_POLICY_NAME, getMessage("CTGKM1602I", null));
		labels.put(Labels.CONTACT_INFORMATION, getMessage("CTGKM1605I", null));
		labels.put(Labels.REVOCATION_REASON, getMessage("CTGKM1606I", null));
		labels.put(Labels.NAME, getMessage("CTGKM1607I", null));
		labels.put(Labels.CRYPTOGRAPHIC_PARAMS, getMessage("CTGKM1608I", null));
		labels.put(Labels.OBJECT_GROUP, getMessage("CTGKM1609I", null));
		labels.put(Labels.LINK, getMessage("CTGKM1610I", null));
		labels.put(Labels.DIGEST, getMessage("CTGKM1611I", null));
		labels.put(Labels.APP_SPECIFIC_INFO, getMessage("CTGKM1612I", null));
		labels.put(Labels.CUSTOM_ATTRIBUTES, getMessage("CTGKM1613I", null));
		labels.put(Labels.TYPE, getMessage("CTGKM1614I", null));
		labels.put(Labels.LAST_CHANGED_DATE, getMessage("CTGKM1617I", null));
		labels.put(Labels.COMPROMISE_OCCURRENCE_DATE, getMessage("CTGKM1619I", null));
		labels.put(Labels.LEASE_TIME, getMessage("CTGKM1621I", null));
		labels.put(Labels.DIGITAL_SIGNATURE_ALGORITHM, getMessage("CTGKM1152I", null));
		labels.put(Labels.CERTIFICATE_LENGTH, getMessage("CTGKM1153I", null));
		
		// The widest label is measured by display width through Utils.charWidthLength rather than
		// by char count; e.g. if the widest label measures 20, padLength becomes 22 after the
		// addition below.
		for (String label : labels.values()) {
			if (label != null) {
				int length = Utils.charWidthLength(label);
				if (length > padLength)
					padLength = length;
			}
		}
		// Two extra columns keep the widest label from running into its value.
		padLength += 2;
		padChars = new char[padLength];
		Arrays.fill(padChars, ' ');
	}
	
	/**
	 * Constructor that takes CommandMetadata
	 * @param metadata
	 * @throws CommandNotFoundException
	 */
	public CertList(CommandMetadata metadata) 
		throws CommandNotFoundException {
		super(metadata);
	}
	
	/**
	 * Constructor that takes CommandData
	 * @param cmdData
	 * @throws CommandNotFoundException, CommandLoadException
	 */
	public CertList(CommandData cmdData) 
		throws CommandNotFoundException, CommandLoadException {
		super(cmdData);
	}
	
	@Override
	protected void doCmdExecute(CommandResultImpl result) 
	{
		// Any KLMException raised while parsing, searching or printing is caught at the end and
		// stored on the result instead of a result string.
		debug.entry("klmcli", CLASS_NAME, "doCmdExecute");		
		try {		
			String alias = getOrigParameterString("alias");
			String uuid = getParameterString("uuid");
		    String usage = getParameterString("usage");
		    // validateCertDeviceName turns the usage parameter into the device-type name used
		    // below; an empty result means no usage filter.
		    String usageSet = validateCertDeviceName(usage);
		    // The keystore name is fixed here and must equal, ignoring case, the
		    // config.keystore.name entry; otherwise CTGKM0558E is raised with this name.
		    String keyStoreAlias = "defaultKeyStore";  
		    Properties attributes = getParameterProperties("attributes");
		    verbose = getVerboseParameter();
		    
		    // Attribute names outside validAttributes are rejected before any search runs.
		    validatePropertyNames(attributes, validAttributes, "attributes");
		    
		    ConfigService configService = ConfigService.getInstance();
			String defaultKeyStoreAlias = (String)configService.getConfigEntry("config.keystore.name");
			if(keyStoreAlias == null) {
				keyStoreAlias = defaultKeyStoreAlias;
			} else if (!keyStoreAlias.equalsIgnoreCase(defaultKeyStoreAlias)) {
				throw new KLMException("CTGKM0558E", new Object[] { keyStoreAlias });
			}
		
		    int devTypeInt = -1;
		    KLMDeviceType devType = null;
			boolean aliasSpecified = !Utils.isEmptyOrNull(alias);
			boolean usageSpecified = !Utils.isEmptyOrNull(usageSet);
			
            // With a usage given, the device type is resolved to its instance id, which is
            // compared with each certificate's device type or set on search templates.
            if (usageSpecified) {
    			DeviceService clientDev = DeviceService.getInstance();
            	devType = clientDev.lookupDeviceType(usageSet);
            	devTypeInt = devType.getInstanceId();
            }

            // sort out the attributes
			boolean trustedSpecified = false;
            boolean stateSpecified = false;
			int trusted = -1;
			int stateInt = -1;
			boolean isPending = false;
			boolean isCompromised = false;
			boolean isDeactivated = false;

            // Both values are checked here, before any search, so a bad trusted or state value
            // fails the command with CTGKM0630E whatever lookup path is taken later.
            if (attributes != null && attributes.size() != 0)
            {
            	// check for either state= or trusted=
           		String stateVal = attributes.getProperty("state");
            	String trustedVal = attributes.getProperty("trusted");
            	
        		if (!Utils.isEmptyOrNull(trustedVal))              		
              	{
              		trustedSpecified = true;
              		if (trustedVal.equalsIgnoreCase("y"))
        				trusted = 1;
        			else if (trustedVal.equalsIgnoreCase("n"))
      					trusted = 0;
        			else 
              	        throw new KLMException(EXCPT_INVALID_PARAMETER_VALUE,
              	             new Object[]{"attributes", "trusted="+trustedVal});
              		
             	} 
        		
            	if (!Utils.isEmptyOrNull(stateVal)) 
            	{
            		stateSpecified = true;
            		debug.trace("klmcli", CLASS_NAME, "doCmdExecute", "state was specified..."+stateVal);

    				if (stateVal.equalsIgnoreCase("compromised")) 
    					isCompromised = true;
                    else if (stateVal.equalsIgnoreCase("pending"))
    					isPending = true;
                    else if (stateVal.equalsIgnoreCase("deactivated"))
    					isDeactivated = true;
                    else 
                    {
                    	// getState maps any other state name to its number; -1 means the name is
                    	// not recognized.
                    	stateInt = KLMCertificate.getState(stateVal);
             		    if (stateInt == -1)  
      	        	        throw new KLMException(EXCPT_INVALID_PARAMETER_VALUE,
      	        	                    new Object[]{"attributes", "state"+"="+stateVal});
                     }
      	          }
             }
     	
			Collection<KLMCertificate> certs = null;
			// resultCerts starts empty, so a path that runs no search, such as a state that maps
			// to KeyState.UNKNOWN, still prints a count of 0.
			Collection<KLMCertificate> resultCerts = new ArrayList<KLMCertificate> ();
			
			// Lookup by uuid wins over alias and attributes; alias and the attribute filters are
			// then applied only to what the uuid search returns.
			if(!Utils.isEmptyOrNull(uuid))
			{
				KLMCertificate cert = new KLMCertificate();	
				if(usageSpecified)
				{
					// In non-verbose mode one certificate is fetched and the usage check is done
					// here; in verbose mode the device type goes into the template and the search
					// applies it.
					if (!verbose) {
						boolean match = true;
						cert = client.searchCertificate(uuid);
						// The chain rejects a certificate, in order, when none is found; when its
						// device type is set to something other than the requested one; when it is
						// UNKNOWN or CONFLICTED and the usage is not DS8K, not in the TS3592
						// family and not SSL; when the alias differs; or when the state and
						// trusted filters fail. For example an UNKNOWN certificate listed with an
						// SSL usage is kept.
						if(cert == null)
						{
							match = false;
						}
						else if(cert.getDeviceType() !=  KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()
				               && cert.getDeviceType() !=  KLMDeviceType.DefaultDeviceType.CONFLICTED.ordinal()
							   && cert.getDeviceType() != devTypeInt)
						{
							// A certificate with a definite device type matches only that same
							// type.
							match = false;
						}
						else if((cert.getDeviceType() ==  KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()
					               || cert.getDeviceType() == KLMDeviceType.DefaultDeviceType.CONFLICTED.ordinal())    
								    && (KLMDeviceType.DefaultDeviceType.DS8K.ordinal() != devTypeInt) 
								    && !(KLMDeviceType.BaseDeviceFamily.TS3592.getFamilyName().equalsIgnoreCase(devType.getBaseDeviceFamilyName())) 
					                && KLMDeviceType.DefaultDeviceType.SSL.ordinal() != devTypeInt)
						{
							// UNKNOWN or CONFLICTED certificates are shown only for DS8K,
							// TS3592-family or SSL usages.
							match = false;
						}
						else if(aliasSpecified && !cert.getAlias().equalsIgnoreCase(alias))
						{
							match = false;
						}
						else if (!matchesAttributes(cert, stateSpecified, stateInt, isPending, isCompromised, isDeactivated, trustedSpecified, trusted)) 
						{
							match = false;
						}
						
						if(match)
							resultCerts.add(cert);
					}
					else {
						// Verbose path: the search returns matching certificates with private-key
						// data, and alias and attribute filters are then applied one by one.
						cert.setUUID(uuid);
						cert.setDeviceType(devTypeInt);
						certs = client.searchCertificatesWithPrivateKey(cert);
						if(certs != null && certs.size() != 0) {
							for(KLMCertificate ce: certs) {
								if(aliasSpecified && !ce.getAlias().equalsIgnoreCase(alias)) 
									continue;
								
								if (matchesAttributes(ce, stateSpecified, stateInt, isPending, isCompromised, isDeactivated, trustedSpecified, trusted))
								{
									resultCerts.add(ce);
								}
							}
						}
					}
				}
				else {		
					// Without a usage, only existence, alias and the attribute filters decide the
					// match.
					if (!verbose) {
						cert = client.searchCertificate(uuid);
						boolean match = true;
						if(cert == null)
							match = false;
						else if(aliasSpecified && !cert.getAlias().equalsIgnoreCase(alias))
							match = false;
						else if (!matchesAttributes(cert, stateSpecified, stateInt, isPending, isCompromised, isDeactivated, trustedSpecified, trusted)) 
							match = false;
							
						if(match)
							resultCerts.add(cert);
					}
					else {
						KLMCertificate certTemplate = new KLMCertificate();
						certTemplate.setUUID(uuid);
						certs = client.searchCertificatesWithPrivateKey(certTemplate);
						if(certs != null && certs.size() != 0) {
							for(KLMCertificate ce: certs) {
								if(aliasSpecified && !ce.getAlias().equalsIgnoreCase(alias)) 
									continue;
								
							    if (matchesAttributes(ce, stateSpecified, stateInt, isPending, isCompromised, isDeactivated, trustedSpecified, trusted)) {
										resultCerts.add(ce);
								}
							}
						}
					}
				}
			} // if UUID specified
			else if (!Utils.isEmptyOrNull(alias))
			{
				// Alias lookup is scoped to keyStoreAlias; the non-verbose branch repeats the
				// usage rules of the uuid path.
				KLMCertificate cert = null;
				if (! verbose) {
					boolean match = true;
		    		cert = client.searchCertificate(alias, keyStoreAlias);
		    		if(cert == null)
		    			match = false;
					else if(usageSpecified && cert.getDeviceType() != KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()
				         && cert.getDeviceType() !=  KLMDeviceType.DefaultDeviceType.CONFLICTED.ordinal()
                         && cert.getDeviceType() != devTypeInt)
					match = false;
					else if (usageSpecified && (cert.getDeviceType() ==  KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()
				               || cert.getDeviceType() == KLMDeviceType.DefaultDeviceType.CONFLICTED.ordinal())    
					            && (KLMDeviceType.DefaultDeviceType.DS8K.ordinal() != devTypeInt) 
					            && !(KLMDeviceType.BaseDeviceFamily.TS3592.getFamilyName().equalsIgnoreCase(devType.getBaseDeviceFamilyName())) 
	                            && KLMDeviceType.DefaultDeviceType.SSL.ordinal() != devTypeInt)
					match = false;
					else if (!matchesAttributes(cert, stateSpecified, stateInt, isPending, isCompromised, isDeactivated, trustedSpecified, trusted)) 
						match = false;
					
		    		if(match)
		    			resultCerts.add(cert);
				}
				else {
					// In verbose mode alias, keystore and any device type go into the template, so
					// only the state and trusted filters remain to be checked per certificate.
					KLMCertificate certTemplate = new KLMCertificate();
					certTemplate.setAlias(alias);
					certTemplate.setKeyStoreName(keyStoreAlias);
					if(usageSpecified)
						certTemplate.setDeviceType(devTypeInt);
					
					certs = client.searchCertificatesWithPrivateKey(certTemplate);
					if(certs != null && certs.size() != 0) {
						for(KLMCertificate ce: certs) {
							if (matchesAttributes(ce, stateSpecified, stateInt, isPending, isCompromised, isDeactivated, trustedSpecified, trusted))
				    			resultCerts.add(ce);
						}
					}
				}
	    	}
			else if (attributes != null && attributes.size() != 0 )
			{
				// With only attributes given, the filters go into the search template instead of
				// being checked by matchesAttributes afterwards.
				KLMCertificate attrTemplate = new KLMCertificate();
				if(usageSpecified)
					attrTemplate.setDeviceType(devTypeInt);
				
				// Starts at -1, the same value this method uses for an unset trusted filter; it
				// changes below only for y or n.
				attrTemplate.setTrusted(-1);
			    
				String stateVal = attributes.getProperty("state");
	            String trustedVal = attributes.getProperty("trusted");
	            // Attributes present but with both state and trusted blank, for example state=
	            // with no value, are rejected.
	            if ( (stateVal == null || stateVal.trim().length() == 0) 
	            		&& (trustedVal == null || trustedVal.trim().length() == 0)) 
		             throw new KLMException(EXCPT_INVALID_PARAMETER_VALUE,
		                    new Object[]{"attributes", attributes.toString()});
				
	            if (trustedVal != null && trustedVal.trim().length() != 0)
	            {
	            	if (trustedVal.equalsIgnoreCase("y"))
		            	 attrTemplate.setTrusted(1);
		             else if (trustedVal.equalsIgnoreCase("n"))
		            	  attrTemplate.setTrusted(0);
	             	} 
	            
	          	if (stateVal != null && stateVal.trim().length() != 0)
				{
	           		// Compromised covers two stored states, so two searches run and their results
	           		// are merged into one collection.
	           		if (stateVal.equalsIgnoreCase("compromised"))
					{
	           			if (! verbose) {
	           				attrTemplate.setState(KeyState.COMPROMISED);
	           				resultCerts = client.searchCertificates(attrTemplate);
	           				attrTemplate.setState(KeyState.DESTROYED_COMPROMISED);
	           				resultCerts.addAll(client.searchCertificates(attrTemplate));
	           			} else {
	           				attrTemplate.setState(KeyState.COMPROMISED);
	           				resultCerts = client.searchCertificatesWithPrivateKey(attrTemplate);
	           				attrTemplate.setState(KeyState.DESTROYED_COMPROMISED);
	           				resultCerts.addAll(client.searchCertificatesWithPrivateKey(attrTemplate));
	           			}
					}
	           		else if (stateVal.equalsIgnoreCase("pending"))
					{
	           			if (! verbose) {
	           				// Pending is a separate flag on the template, not a KeyState value.
	           				attrTemplate.setPending(true);
	           				resultCerts = client.searchCertificates(attrTemplate);
	           			} else {
	           				attrTemplate.setPending(true);
	           				resultCerts = client.searchCertificatesWithPrivateKey(attrTemplate);
	           			}
					}
	           		else if (stateVal.equalsIgnoreCase("deactivated"))
					{
	           			if (! verbose) {
	           				// Deactivated certificates are searched as KeyState.LIMITED_ACTIVE.
	           				attrTemplate.setState(KeyState.LIMITED_ACTIVE);
	           				resultCerts = client.searchCertificates(attrTemplate);
	           			} else {
	           				attrTemplate.setState(KeyState.LIMITED_ACTIVE);
	           				resultCerts = client.searchCertificatesWithPrivateKey(attrTemplate);
	           			}
					} else 
					{
							int state = KLMCertificate.getState(stateVal);
					         if (state == -1)
					             throw new KLMException(EXCPT_INVALID_PARAMETER_VALUE,
					                    new Object[]{"attributes", "state"+"="+stateVal});
					         
		            		// A state that maps to KeyState.UNKNOWN runs no search, leaving
		            		// resultCerts empty.
		            		if (state != KeyState.UNKNOWN)
							{
								attrTemplate.setState(state);
								if (! verbose) {
									resultCerts = client.searchCertificates(attrTemplate);
								} else {
									resultCerts = client.searchCertificatesWithPrivateKey(attrTemplate);
								}
							}
					}
				} else {
	            	// Only trusted was given, so the template carries just that filter and any
	            	// usage.
	            	if (! verbose) {
						resultCerts = client.searchCertificates(attrTemplate);
	            	} else {
						resultCerts = client.searchCertificatesWithPrivateKey(attrTemplate);
					}	
				}
			}
			else
			{
				// No uuid, alias or attributes: every certificate is listed, narrowed only by
				// usage when given.
				KLMCertificate c = new KLMCertificate();
				if(usageSpecified)
					c.setDeviceType(devTypeInt);
				c.setTrusted(-1);
				if (! verbose) { 
					resultCerts = client.searchCertificates(c);
				} else {
					resultCerts = client.searchCertificatesWithPrivateKey(c);
				}
	        }
			
			// Output is collected in memory through wtr, which the display methods share, and
			// placed after the CTGKM0001I message once all certificates are printed.
			CharArrayWriter chWtr = new CharArrayWriter();
			wtr = new PrintWriter(chWtr);
			// The CTGKM0661I count line is printed in verbose mode or when nothing matched; a
			// non-verbose listing with results starts straight with the certificates.
			if (verbose || (resultCerts == null || resultCerts.size() == 0)) {
				if (resultCerts != null) {
					wtr.println(getMessage("CTGKM0661I", new Object[] {Integer.valueOf(resultCerts.size())}));
				} else {
					wtr.println(getMessage("CTGKM0661I", new Object[] {Integer.valueOf(0)}));
				}
			}
			
			if(resultCerts != null) {
				String stateVal = null;
				if (attributes != null && attributes.size() != 0 )
					stateVal = attributes.getProperty("state");
				if(stateVal == null)
					stateVal = "";
				for(KLMCertificate cert: resultCerts) {
					// With state=pre-active, certificates whose pending flag is 1 are left out of
					// the printed list, while the count printed above still includes them.
					int pending = cert.getPending();
					if (stateVal.equalsIgnoreCase("pre-active") && pending == 1)
						continue;
					
					// A blank line separates each certificate block.
					wtr.println();
					displayCertificate(cert);
				}
			}
			wtr.close();
			
         	StringBuilder sb = new StringBuilder();
    		sb.append(pr.getString("CTGKM0001I"));
    		sb.append("\n");
            sb.append(chWtr.toString());
            result.setResult(sb.toString());
		} catch (KLMException e) {
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
			result.setException(e);
        }

		debug.exit("klmcli", CLASS_NAME, "doCmdExecute");		
	}
	
	/**
	 * Prints one certificate's fields in a fixed order through displayAttribute. Verbose mode adds
	 * description, keystore uuids, owner, extra dates, trust, private-key state, group ids, hash,
	 * usage and the KMIP attributes.
	 */
	private void displayCertificate(KLMCertificate cert) {
		String aliasesStr = null;
		String ksNamesStr = null;
		String serialNumStr = null;
		
        aliasesStr = getListAsString(cert.getAliases());
        ksNamesStr = getListAsString(cert.getKeyStoreNames());

        // check to see if the dev type was set in the cert
        // since it is optional
        int devtypeInt = cert.getDeviceType();
        String devTypeStr = null;
        // -1 means no device type is set; otherwise the name is looked up, and a lookup failure is
        // kept in getSvcException rather than stopping the listing, which leaves the usage field
        // null.
        if (devtypeInt != -1) 
        {
	        try
	        {
	        	DeviceService clientDev = DeviceService.getInstance();
	        	KLMDeviceType devType = clientDev.lookupDeviceType(devtypeInt);
	        	devTypeStr = devType.getName();
	        }catch(KLMException e)
	        {
	        	getSvcException = e;
	        }
        }
        
        // A certificate with no serial number yet is shown with the literal Pending.
        if (cert.getSerialNumber() == null)
        	serialNumStr = "Pending";
        else 
        	serialNumStr = cert.getSerialNumber().toString();
        
        displayAttribute(Labels.UUID, cert.getUUID());
        displayAttribute(Labels.ALIASES, aliasesStr);
        if (verbose) {
            displayAttribute(Labels.DESCRIPTION, cert.getDescription());
        }
        displayAttribute(Labels.KEYSTORE_NAME, ksNamesStr);
        if (verbose) {
            String ksUuidsStr = getListAsString(cert.getKeyStoreUuids());
	        displayAttribute(Labels.KEYSTORE_UUID, ksUuidsStr);
	        displayAttribute(Labels.OWNER, cert.getOwner());
        }
        displayAttribute(Labels.STATE, cert.getStateName());
        displayAttribute(Labels.ISSUERNAME, cert.getIssuerName());
        displayAttribute(Labels.SUBJECT_NAME, cert.getSubjectName());
        
        if (verbose) {
	        displayAttribute(Labels.ACTIVATION_DATE, getDateValue(cert.getActivationDate()));
	        displayAttribute(Labels.ARCHIVE_TIME, getDateValue(cert.getArchiveDate()));
	        displayAttribute(Labels.COMPROMISE_DATE, getDateValue(cert.getCompromiseDate()));
        }
        displayAttribute(Labels.CREATION_DATE, getDateValue(cert.getInitialDate()));
        displayAttribute(Labels.EXPIRATION_DATE, getDateValue(cert.getDeactivationDate()));
        if (verbose) { 
       	    displayAttribute(Labels.DESTROY_DATE, getDateValue(cert.getDestroyDate()));
        }
        if (verbose) {
	        displayAttribute(Labels.TRUSTED, String.valueOf(cert.getTrusted()));
	        
	        // Each private-key entry is rendered by getHasPrivateKeyString and followed by a
	        // space; a null list prints the label with a null value.
	        StringBuffer displayHasPrivKey = new StringBuffer();
	        List<Integer> hasPrivKey = cert.getHasPrivateKey();
	        if (hasPrivKey != null)
	        {
   				for (int i = 0; i < hasPrivKey.size(); i++)
   					displayHasPrivKey.append(cert.getHasPrivateKeyString(hasPrivKey.get(i))).append(" ");
   				displayAttribute(Labels.HASPRIVATEKEY, displayHasPrivKey.toString());
	        }
	        else
	        	displayAttribute(Labels.HASPRIVATEKEY, null);
        }
 
        displayAttribute(Labels.SERIAL_NUMBER, serialNumStr);

        if (verbose) {
        	
    		String certGrpIds = getListAsString(cert.getCertGroupIDs());
    		// Group ids and the hash are printed only when non-empty; the hash is rendered as a
    		// hex dump by HexDumpEncoder.
    		if (certGrpIds.length() != 0)
				displayAttribute(Labels.KEY_GROUP_IDS, certGrpIds);
    		
    		String hashValue = "";
    		if (cert.getHashValue() != null)
    			hashValue = new HexDumpEncoder().encode(cert.getHashValue());
    		if (hashValue.length() != 0)
    			 displayAttribute(Labels.HASH_VALUE, hashValue);
        }
        
        if (verbose)
        	displayAttribute(Labels.USAGE, devTypeStr);
        
        if (verbose) {
        	// KMIP certificate attributes
		    displayAttribute(Labels.CERTIFICATE_TYPE, cert.getCertificateType());
	        displayAttribute(Labels.CERTIFICATE_ISSUER, cert.getIssuerName());
	        displayAttribute(Labels.CERTIFICATE_SUBJECT, cert.getSubjectName());
	        displayAttribute(Labels.CERTIFICATE_SUBJECT_ALTERNATE_NAME, cert.getSubject());
	        displayAttribute(Labels.CRYPTOGRAPHIC_ALGORITHM, cert.getAlgorithm2());
	        displayAttribute(Labels.CRYPTOGRAPHIC_LENGTH, cert.getLength2());
	        displayAttribute(Labels.CRYPTOGRAPHIC_USAGE_MASK, cert.getUsageMask());
	        displayAttribute(Labels.OPERATION_POLICY_NAME, cert.getOperationPolicyName());
	        displayAttribute(Labels.CONTACT_INFORMATION, cert.getContactInformation());
	        displayAttribute(Labels.REVOCATION_REASON, cert.getRevokeReason());
	        displayAttribute(Labels.NAME, cert.getNames());
	        displayAttribute(Labels.CRYPTOGRAPHIC_PARAMS, cert.getParameters());
	        displayAttribute(Labels.OBJECT_GROUP, cert.getObjectGroups());
	        displayAttribute(Labels.LINK, cert.getLink());
	        displayAttribute(Labels.DIGEST, cert.getDigest());
	        displayAttribute(Labels.APP_SPECIFIC_INFO, cert.getApplicationSpecificInformation());
	        displayAttribute(Labels.CUSTOM_ATTRIBUTES, cert.getCustoms());
	        displayAttribute(Labels.TYPE, cert.getObjectType());
	        displayAttribute(Labels.LAST_CHANGED_DATE, cert.getLastChanged());
	        displayAttribute(Labels.COMPROMISE_OCCURRENCE_DATE, cert.getCompromiseOccurrence());
	        displayAttribute(Labels.LEASE_TIME, cert.getLeaseTime());
	        displayAttribute(Labels.DIGITAL_SIGNATURE_ALGORITHM, cert.getDigitalSignatureAlgorithm2());
	        displayAttribute(Labels.CERTIFICATE_LENGTH, cert.getCertificateLength2());
        }
	}
	
	/**
	 * Joins the entries with a space after each, so a and b become "a b " with a trailing space; a
	 * null list gives an empty string, which the group id length check in displayCertificate
	 * relies on.
	 */
	private String getListAsString(Collection<String> list) {
		StringBuffer result = new StringBuffer(80);
		if(list != null)
			for(String str : list) {
				result.append(str).append(' ');
			}
		
		return result.toString();
	}
	
	/**
	 * Strings print as they are. A custom-attribute HashMap prints its Custom values separated by
	 * comma and space. A Subject prints its alternate names separated by comma. Anything else uses
	 * toString.
	 */
	private void displayAttribute(Labels label, Object attr) {
		 String value = null;
		 
		 if (attr instanceof String) { 
				value = (String) attr;
		 } else if (attr instanceof HashMap && label == Labels.CUSTOM_ATTRIBUTES) {
			StringBuffer sb = new StringBuffer();
			Iterator<Custom> iter = ((HashMap) attr).values().iterator();
			while (iter.hasNext()) {
				sb.append(iter.next().toString());
				if (iter.hasNext())
					sb.append(KMIPAttributeSyntax.COMMA.value() + KMIPAttributeSyntax.SPACE.value());
			}
			value = sb.toString();
			} else if (attr instanceof Subject && label == Labels.CERTIFICATE_SUBJECT_ALTERNATE_NAME) {
				// Names are joined with the comma value and no space; a Subject with no value or
				// no names leaves value null.
				Subject.SubjectValue sv = (Subject.SubjectValue) ((Subject) attr).getValue();
				if (sv != null && sv.getSubjectANs() != null) {
					boolean tb = false;
					Iterator<String> iter = sv.getSubjectANs().iterator();
					while (iter.hasNext()) {
						String na = iter.next();
						if (tb) {
							value = value + KMIPAttributeSyntax.COMMA.value() + na;
						} else {
							value = na;
							tb = true;
						}
					}
				}
			}
		 else if (attr != null)
			   value = attr.toString();
	
		 // Constants with no label text, such as USAGE_LIMITS, are traced at FINEST and not
		 // printed.
		 String nlsLabel = labels.get(label);
		 if (nlsLabel != null) {
			 // A null value is appended as the text null, which the 4 in the capacity estimate
			 // covers.
			 StringBuilder line = new StringBuilder(padLength + (value == null ? 4 : value.length()));
			 line.append(nlsLabel);
			 // In verbose mode the label is padded with spaces up to padLength display columns so
			 // values line up; e.g. with padLength 22, a label 5 wide gets 17 spaces. Otherwise,
			 // or when the label already fills the width, label and value are joined by " = ".
			 if (verbose && line.length() < padLength) {
				 line.append(padChars, 0, padLength - Utils.charWidthLength(nlsLabel));
			 } else {
				 line.append(" = ");
			 }
			 line.append(value);
			 wtr.println(line);
		 } else {
			 trace(Level.FINEST, "displayAttribute", "Label text not found for " + label);
		 }
	}
 
	 /**
	  * Applies the state and trusted filters parsed in doCmdExecute to one certificate; a null
	  * certificate never matches. Each flag that is set must hold, so isCompromised, for example,
	  * accepts only COMPROMISED or DESTROYED_COMPROMISED.
	  */
	 private boolean matchesAttributes(KLMCertificate cert,  boolean stateSpecified, int stateInt, boolean isPending, 
			 boolean isCompromised, boolean isDeactivated,  boolean trustedSpecified, int trusted)
	 {
		if (cert == null)
			return false;
		
	    if (stateSpecified)
	      {
	            if (isPending && cert.getPending() != 1)
	            	return false;
	            if (isCompromised && (cert.getState() != KeyState.COMPROMISED && cert.getState() != KeyState.DESTROYED_COMPROMISED))
	                return false;
	            if (isDeactivated && cert.getState() != KeyState.LIMITED_ACTIVE)
	                return false;
	            // stateInt stays -1 for the pending, compromised and deactivated filters
	            if (stateInt != -1 && cert.getState() != KeyState.UNKNOWN) {
		            // Only reached when the certificate's own state is known; a certificate in
		            // KeyState.UNKNOWN passes the numeric state filter.
		            if (cert.getState() != stateInt)
		                return false;
	            }
	     }

	    // When set, trusted is 0 or 1 and is compared directly with the certificate's trusted
	    // value.
	    if (trustedSpecified && (cert.getTrusted() != trusted)) {
            return false;
        }
	    
	    return true;
	   
	  }
	 
	
	/**
	 * Keys into labels; output order follows the calls in displayCertificate, not the order
	 * declared here.
	 */
	private enum Labels {
		UUID,
		ALIASES,
		KEYSTORE_NAME,
		KEYSTORE_UUID,
		TARGET_UUID,
		SERIAL_NUMBER,
		DESCRIPTION,
		KEY_GROUP_IDS,
		HASH_VALUE,
		TRUSTED,
		HASPRIVATEKEY,
		USAGE,
		CERTIFICATE_ISSUER,
		CERTIFICATE_SUBJECT,
		CREATION_DATE,
		SUBJECT_NAME,
		EXPIRATION_DATE,
		OWNER,
		STATE,
		COMPROMISE_DATE,
		DESTROY_DATE,
		ARCHIVE_TIME,
		ACTIVATION_DATE,
		ISSUERNAME,
		CRYPTOGRAPHIC_ALGORITHM,
		CRYPTOGRAPHIC_LENGTH,
		OPERATION_POLICY_NAME,
		CRYPTOGRAPHIC_USAGE_MASK,
		USAGE_LIMITS,
		PROCESS_START_DATE,
		PROTECT_STOP_DATE,
		CONTACT_INFORMATION,
		NAME,
		CRYPTOGRAPHIC_PARAMS,
		OBJECT_GROUP,
		APP_SPECIFIC_INFO,
		CUSTOM_ATTRIBUTES ,
		LAST_CHANGED_DATE,
		CERTIFICATE_TYPE,
		CERTIFICATE_SUBJECT_ALTERNATE_NAME,
		REVOCATION_REASON,
		LINK,
		DIGEST,
		TYPE,
		COMPROMISE_OCCURRENCE_DATE,
		LEASE_TIME,
		CERTIFICATE_LENGTH,
		DIGITAL_SIGNATURE_ALGORITHM
	}

	/**
	 * Replaced with a new writer on each doCmdExecute run and closed once the listing is built;
	 * displayAttribute writes every line to it.
	 */
	private PrintWriter wtr = null;
}
