package com.ibm.tklm.commands.keycertgroup;

import com.ibm.tklm.commands.Utils;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.kmip.KMIPAttributeKeywords;
import com.ibm.tklm.common.vobjects.kmip.attributes.ApplicationSpecificInformation;
import com.ibm.tklm.common.vobjects.kmip.attributes.ContactInformation;
import com.ibm.tklm.common.vobjects.kmip.attributes.Custom;
import com.ibm.tklm.common.vobjects.kmip.attributes.CustomClient;
import com.ibm.tklm.common.vobjects.kmip.attributes.CustomServer;
import com.ibm.tklm.common.vobjects.kmip.attributes.Link;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectGroup;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageLimits;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.ProcessStart;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.ProtectStop;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.enums.AttributeCmdName;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

/**
* <p> Command to update key attributes for a single key specified by the key's UUID.
*
* <p>
* Bnf format:
*
* <pre>
* 	keyAttributeUpdate 
* 		uuid=<uuid> 
* 		operation=<add|update|delete> 
* 		index=<attribute value index> 
* 		attrName=<attribute command name> 
* 		attrValue=<Properties together with a string value>
* 
* 		(operation=<add|update|delete>)
* 		The operation field supports the following values: "add", "update", "delete".
* 		The operation fields is required.
* 		
*		(uuid=<uuid>)
*		The uuid field holds the uuid value for the specific key. This field is
*		required.
* 		
* 		(index=<attribute value index>)
* 		The index field is the attribute value index of the specified attrName.
* 		The index field is only used for multi values attribution attrName with the
*		update and delete operations. Otherwise the index 0 is used.
*		
*		(attrName=<attribute command name>)
*		The attrName field is attribute command name. The field is required.
*		See AttributeCmdName table for all available attribute command names.
*		
* 		(attrValue=<Properties together with a string value>)
* 		The Value is a Properties String. It is required for the add and update
* 		operations.
* 		
* 		A String of ProcessStartDate object is a date in "yyyy-MM-dd" format
* 		ex: attrValue=value=2020-01-31

* 		A String of ProtectStopDate object is a date in "yyyy-MM-dd" format
* 		ex: attrValue=value=2020-01-31
* 		
* 		A String of ObjectGroup object is "group name"
* 		ex: attrValue=value=GroupName 
*		
*		A String of ContactInformation object is any string
*		ex: attrValue=value=ITAdmin
* 		
* 			
*		A Properties string is composed of name=value pair of a complex attribute object.
*		ex:
*		attrValue=type=OBJECT;total=123;
* 		
*		The supported name and value pairs are:
*		A Name object:
*		  Properties key="value" pairs (string):
*           type= (string) Required Ex: "type=TEXT"
*                          Supported values: URI or TEXT 
*           value= (string) Required  Ex: "value=URI" 
*   		
*		A UsageLimits object:
*      		type= (string) Required Ex: "type=OBJECT"
*            	Supported values: "BYTE" or "OBJECT"
*         	total= (long) Required   Ex: "total=123" 		
* 		
*		A ApplicationSpecificInformation object: 
*			namespace= (string) Required
*			info= (string) Required

*		A Link object:
*			type=  (string) Required 
*           	Ex: type=PUBLIC_KEY
*			linked-object-id=  (string) Required
*
* 		A Parameters object:
*			mode= (string) Optional Ex: mode="CBC"
*           
*           pad= (string) Optional Ex: pad="PKCS5"
*           
*           hash= (string) Optional Ex: hash="SHA256"
*              
*           role= (string) Optional Ex: role="ENCRYPT"
*
* 		A CustomClient or CustomServer object: 
*			name="x-vendorName" or "y-vendorName"* (string)   
*			value= (string)

* <pre>
*		Ex:
* 	Example: 1
* 		a. Add a ContactInformation key attribute:
* 		keyAttributeUpdate uuid=f1926f38-49a3-40a9-8e86-6f9e2c548a4f operation=add attrName=contactInformation attrValue=value=ITAdmin	
* 	Example: 2
* 		b. Update the index 0 value of a UsageLimits attribute:
* 		keyAttributeUpdate uuid=f1926f38-49a3-40a9-8e86-6f9e2c548a4f operation=update index=0 attrName=usageLimits attrValue=type=OBJECT;total=12345678
* 	Example: 3
* 		c. Delete an ApplicationSpecificInformation attribute at index 0:
* 		keyAttributeUpdate uuid=f1926f38-49a3-40a9-8e86-6f9e2c548a4f operation=delete index=0 attrName=applicationSpecificInformation
* </pre>
*
*/
@ReadOnly
@DelModRestricted
public class KeyAttributeUpdate extends AbstractKeyCertCommand {

	/**
	 * Identifies this class in every debug entry, exit and trace call.
	 */
	private static final String CLASS_NAME = KeyAttributeUpdate.class.getName();

	public KeyAttributeUpdate(CommandMetadata md) throws CommandNotFoundException {
		super(md);
	}
	public KeyAttributeUpdate(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
		super(cmdData);
	}
	
	/**
	 * Reads the parameters, upper-cases enum-valued properties, validates everything, and only
	 * then calls kmipClient. A KLMException is stored on the result instead of being thrown, so
	 * debug.exit is logged only when the command succeeds.
	 */
	protected void doCmdExecute(CommandResultImpl result) {
		debug.entry("klmcli", CLASS_NAME, "doCmdExecute");
		try {
			String uuid = this.getUuidParameter("uuid", true);
			String operation = this.getParameterStringRequiredNonBlank("operation");
			Integer index = getParameterInteger("index");
			String cmdAttrName= getParameterStringRequiredNonBlank("attrName");
			// attrValue may be absent. In that case props stays null, add and update are rejected
			// later with CTGKM1527E, and delete never looks at it.
			Properties props = this.getParameterProperties("attrValue");
			/* Make sure that enum values are upper case */
			Properties upperCaseProps = null;
			if (props!=null) {
				upperCaseProps = new Properties();
				for (Map.Entry<Object, Object> entry : props.entrySet()) {
					String key=(String)entry.getKey();
					String value=(String)entry.getValue();
					// Only values whose key is in enumKeys are upper-cased, so "type=object"
					// becomes "type=OBJECT" and matches the exact enum-name comparisons below.
					// Keys are never changed, and values under other keys keep their case.
					if (enumKeys.containsKey(key))value=value.toUpperCase();
					upperCaseProps.put(key, value);
				}
			}
			// Validation comes before any kmipClient call, so an invalid request never reaches the
			// client.
			Attribute kmipAttr = this.validateParameters(uuid,operation,index,cmdAttrName,upperCaseProps);
			if (operation.equalsIgnoreCase("add")) {
				this.kmipClient.addAttribute(uuid,kmipAttr);
			}
			else if (operation.equalsIgnoreCase("update")) {
				this.kmipClient.modifyAttribute(uuid,kmipAttr);
			}
			else if (operation.equalsIgnoreCase("delete")) {
				// Delete sends no Attribute. The server-side attribute name is derived from the
				// command name instead.
				String attrName = AttributeCmdName.toAttrName(cmdAttrName);
				// A single-valued attribute is always deleted at index 0, whatever index the user
				// gave.
				this.kmipClient.deleteAttribute(uuid,attrName
						,multiValuedCmdAttrNames.containsKey(cmdAttrName)?index:new Integer(0));
			}
			debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
		} catch (KLMException e) {
			debug.trace("klmcli",this.CLASS_NAME,"doCmdExecute",e);
			result.setException(e);
		}
	}
	
	/**
	 * Returns the attribute to send for add and update, and null for delete. An unknown operation
	 * gives CTGKM1524E and an unknown attrName gives CTGKM1522E. Add always builds the value at
	 * index 0.
	 */
	private Attribute validateParameters(String uuid,String operation,Integer index,String attrName,Properties props) throws KLMException {
		if (!operation.equalsIgnoreCase("add") && 
				!operation.equalsIgnoreCase("update") && 
				!operation.equalsIgnoreCase("delete")) {
				throw new KLMException("CTGKM1524E",new Object[] {operation});
		}
			
		// validate the attrName is valid
		if (!validKeyCmdAttrNames.containsKey(attrName)) {
			throw new KLMException("CTGKM1522E",new Object[] {attrName});
		}
		// Multi-valued attributes need an explicit index for update and delete, because there is
		// more than one value to choose from.
		boolean isMultiValued = multiValuedCmdAttrNames.containsKey(attrName);
		// validate the operation and index
		if (operation.equalsIgnoreCase("delete")) {
			// For a multi-valued delete the index must be given (CTGKM1523E) and non-negative
			// (CTGKM1521E). A single-valued delete ignores it.
			if (isMultiValued) {
				if (index==null) {
					throw new KLMException("CTGKM1523E");
				}
				else if (index.intValue()<0) {
					throw new KLMException("CTGKM1521E");
				}
			}
			// Delete has no value to check, so props is not required here.
			return null;
		}
		else if (operation.equalsIgnoreCase("add")) {
			// validate the attr/value pair and return the KMIPAttribute with the value
			return validateKMIPAttrValue(attrName,0,props);
			
		}
		else if (operation.equalsIgnoreCase("update")) {
			// Same index rules as delete. For a single-valued attribute the index is forced to 0.
			if (isMultiValued) {
				if (index==null) {
					throw new KLMException("CTGKM1523E");
				}
				else if (index.intValue()<0) {
					throw new KLMException("CTGKM1521E");
				}
			}
			else {
				index = new Integer(0);
			}
			return validateKMIPAttrValue(attrName,index, props);
		}
		else 
			throw new KLMException("CTGKM1524E",new Object[] {operation});
	}
	/**
	 * Each branch first rejects any property key not allowed for its attribute (CTGKM1525E), then
	 * checks the values and builds the attribute with its value at index. Keys must match the
	 * KMIPAttributeKeywords names exactly.
	 */
	private Attribute validateKMIPAttrValue(String attrName,int index,Properties props) throws KLMException {
		
		if (props==null) {
			throw new KLMException("CTGKM1527E");
		}
		// Only one branch runs per call, so this single enumeration is consumed at most once.
		Enumeration<Object> keys = props.keys();
		if (attrName.equals(AttributeCmdName.PROCESS_START_DATE.cmdName()) ||
				attrName.equals(AttributeCmdName.PROTECT_STOP_DATE.cmdName())) {
			while (keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				if (!key.equals(KMIPAttributeKeywords.VALUE.name())) {
					throw new KLMException("CTGKM1525E",new Object[]{key,attrName});
				}
			}
			// retrieve date value. Expected format is "yyyy-MM-dd"
			String dateValue = props.getProperty(KMIPAttributeKeywords.VALUE.name());
			Date date=null;
			
			if (dateValue!=null) {
				try {
					// A new formatter is made on each call, so no SimpleDateFormat instance, which
					// is not thread-safe, is shared.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					// Strict parsing rejects out-of-range fields. For example, 2020-02-30 fails
					// instead of rolling over to 2020-03-01.
					sdf.setLenient(false);
					date=sdf.parse(dateValue);
				} catch (ParseException e) {
					throw new KLMException("CTGKM1526E",new Object[]{"yyyy-MM-dd"});
				}
			}
			
			// Only the two date names reach this point, so any name other than process start date
			// means protect stop.
			return attrName.equals(AttributeCmdName.PROCESS_START_DATE.cmdName())?
					new ProcessStart(date):new ProtectStop(date);
		}
		else if (attrName.equals(AttributeCmdName.OBJECT_GROUP.cmdName()) ||
						attrName.equals(AttributeCmdName.CONTACT_INFORMATION.cmdName())) {
			while (keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				if (!key.equals(KMIPAttributeKeywords.VALUE.name())) {
					throw new KLMException("CTGKM1525E",new Object[]{key,attrName});
				}
			}
			String strValue = props.getProperty(KMIPAttributeKeywords.VALUE.name());
			Attribute attr;
			// ObjectGroup places its value at index. ContactInformation is built from the string
			// alone, so index plays no part there.
			if (attrName.equals(AttributeCmdName.OBJECT_GROUP.cmdName())){
				ObjectGroup objGrp = new ObjectGroup();
				objGrp.setValue(index, new ObjectGroup.ObjectGroupValue(strValue));
				attr = objGrp;
			}
			else {
				attr = new ContactInformation(strValue);
			}
			return attr;
		}
		else if (attrName.equals(AttributeCmdName.CRYPTO_PARAMS.cmdName())) {
			while (keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				if (!key.equals(KMIPAttributeKeywords.MODE.name()) &&
					!key.equals(KMIPAttributeKeywords.PAD.name()) &&
					!key.equals(KMIPAttributeKeywords.HASH.name()) &&
					!key.equals(KMIPAttributeKeywords.ROLE.name())) {
					throw new KLMException("CTGKM1525E",new Object[]{key,attrName});
				}
			}
			// All four crypto parameters are optional. Each one that is present must be a key of
			// its table (validModes, validPads, validHashes, validRoles).
			String mode=props.getProperty(KMIPAttributeKeywords.MODE.name());
			String pad=props.getProperty(KMIPAttributeKeywords.PAD.name());
			String hash=props.getProperty(KMIPAttributeKeywords.HASH.name());
			String role=props.getProperty(KMIPAttributeKeywords.ROLE.name());
			if (mode!=null && !validModes.containsKey(mode))
				throw new KLMException("CTGKM1530E",new Object[]{mode,KMIPAttributeKeywords.MODE.name()});
			if (pad!=null && !validPads.containsKey(pad))
				throw new KLMException("CTGKM1530E",new Object[]{pad,KMIPAttributeKeywords.PAD.name()});
			if (hash!=null && !validHashes.containsKey(hash))
				throw new KLMException("CTGKM1530E",new Object[]{hash,KMIPAttributeKeywords.HASH.name()});
			if (role!=null && !validRoles.containsKey(role))
				throw new KLMException("CTGKM1530E",new Object[]{role,KMIPAttributeKeywords.ROLE.name()});
			Parameters attr = new Parameters();
			// The constructor takes the values in the order mode, hash, pad, role. This is not the
			// order in which they are read above.
			attr.setValue(index, new Parameters.ParametersValue(mode,hash,pad,role));
			return attr;
		}
		else if (attrName.equals(AttributeCmdName.NAME.cmdName())) {
			while (keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				if (!key.equals(KMIPAttributeKeywords.TYPE.name()) &&
					!key.equals(KMIPAttributeKeywords.VALUE.name())) {
					throw new KLMException("CTGKM1525E",new Object[]{key,attrName});
				}
			}
			String nameType=props.getProperty(KMIPAttributeKeywords.TYPE.name());
			String nameValue=props.getProperty(KMIPAttributeKeywords.VALUE.name());
			// Both type and value must be non-empty. type must then be exactly TEXT or URI, so
			// valueOf below cannot fail.
			if (Utils.isEmptyOrNull(nameType) || Utils.isEmptyOrNull(nameValue))
				throw new KLMException("CTGKM1528E",
						new Object[]{
							Arrays.toString(new String[] {KMIPAttributeKeywords.TYPE.name(),KMIPAttributeKeywords.VALUE.name()})
							,attrName});
			else if (!nameType.equals(Name.NameType.TEXT.name()) && !nameType.equals(Name.NameType.URI.name())) {
				throw new KLMException("CTGKM1530E",new Object[]{nameType,KMIPAttributeKeywords.TYPE.name()});
			}
			else {
				Name name = new Name();
				name.setValue(index, new Name.NameValue(Name.NameType.valueOf(nameType),nameValue));
				return name;
			}
		}
		else if (attrName.equals(AttributeCmdName.USAGE_LIMITS.cmdName())) {
			while (keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				if (!key.equals(KMIPAttributeKeywords.TYPE.name()) &&
					!key.equals(KMIPAttributeKeywords.TOTAL.name())) {
					throw new KLMException("CTGKM1525E",new Object[]{key,attrName});
				}
			}
			String type=props.getProperty(KMIPAttributeKeywords.TYPE.name());
			String value = props.getProperty(KMIPAttributeKeywords.TOTAL.name());
			if (Utils.isEmptyOrNull(type) || Utils.isEmptyOrNull(value))
				throw new KLMException("CTGKM1528E",
						new Object[]{
							Arrays.toString(new String[] {KMIPAttributeKeywords.TYPE.name(),KMIPAttributeKeywords.TOTAL.name()})
							,attrName});
			else if (!type.equals(UsageLimits.Type.BYTE.name()) && !type.equals(UsageLimits.Type.OBJECT.name())) {
				throw new KLMException("CTGKM1530E",new Object[]{type,KMIPAttributeKeywords.TYPE.name()});
			}
			else {
				// total must parse as a non-negative long. Non-numeric text, or a value beyond the
				// long range such as 9223372036854775808, gives NumberFormatException, which maps
				// to the same CTGKM1530E as a negative value. A total of 0 is accepted.
				Long total=null;
				try {
					total = Long.valueOf(value);
					if (total<0)
						throw new KLMException("CTGKM1530E",new Object[]{value,KMIPAttributeKeywords.TOTAL.name()});
				} catch (NumberFormatException e) {
					throw new KLMException("CTGKM1530E",new Object[]{value,KMIPAttributeKeywords.TOTAL.name()});
				}
				// type was already checked against BYTE and OBJECT, so valueOf cannot fail here.
				return new UsageLimits(UsageLimits.Type.valueOf(type),total);
			}
		}
		else if (attrName.equals(AttributeCmdName.APPLICATION_SPECIFIC_INFORMATION.cmdName())) {
			while (keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				if (!key.equals(KMIPAttributeKeywords.NAMESPACE.name()) &&
					!key.equals(KMIPAttributeKeywords.INFO.name())) {
					throw new KLMException("CTGKM1525E",new Object[]{key,attrName});
				}
			}
			String namespace=props.getProperty(KMIPAttributeKeywords.NAMESPACE.name());
			String info = props.getProperty(KMIPAttributeKeywords.INFO.name());
			if (Utils.isEmptyOrNull(namespace) || Utils.isEmptyOrNull(info))
				throw new KLMException("CTGKM1528E",
						new Object[]{
							Arrays.toString(new String[] {KMIPAttributeKeywords.NAMESPACE.name(),KMIPAttributeKeywords.INFO.name()})
							,attrName});
			else {
				ApplicationSpecificInformation appSpecInfo = new ApplicationSpecificInformation();
				appSpecInfo.setValue(index, 
						new ApplicationSpecificInformation.ApplicationSpecificInformationValue(namespace,info));
				return appSpecInfo;
			}
		}
		else if (attrName.equals(AttributeCmdName.LINK.cmdName())) {
			while (keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				if (!key.equals(KMIPAttributeKeywords.TYPE.name()) &&
					!key.equals(KMIPAttributeKeywords.LINKED_OBJECT_ID.name())) {
					throw new KLMException("CTGKM1525E",new Object[]{key,attrName});
				}
			}
			String type=props.getProperty(KMIPAttributeKeywords.TYPE.name());
			String id = props.getProperty(KMIPAttributeKeywords.LINKED_OBJECT_ID.name());
			// The linked object id only has to be non-empty. The link type must be a key of
			// validLinks.
			if (Utils.isEmptyOrNull(type) || Utils.isEmptyOrNull(id))
				throw new KLMException("CTGKM1528E",
						new Object[]{
							Arrays.toString(new String[] {KMIPAttributeKeywords.TYPE.name(),KMIPAttributeKeywords.LINKED_OBJECT_ID.name()})
							,attrName});
			else if (!validLinks.containsKey(type)) {
				throw new KLMException("CTGKM1530E",new Object[]{type,KMIPAttributeKeywords.TYPE.name()});
			}
			else {
				Link link = new Link();
				link.setValue(index, new Link.LinkValue(type,id));
				return link;
			}
		}
		else if (attrName.equals(AttributeCmdName.CUSTOM_ATTRIBUTES.cmdName())) {
			while (keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				if (!key.equals(KMIPAttributeKeywords.NAME.name()) &&
					!key.equals(KMIPAttributeKeywords.VALUE.name()) ) {
					throw new KLMException("CTGKM1525E",new Object[]{key,attrName});
				}
			}
			String name = props.getProperty(KMIPAttributeKeywords.NAME.name());
			String value=props.getProperty(KMIPAttributeKeywords.VALUE.name());
			if (Utils.isEmptyOrNull(name) || Utils.isEmptyOrNull(value))
				throw new KLMException("CTGKM1528E",
						new Object[]{
							Arrays.toString(new String[] {KMIPAttributeKeywords.NAME.name(),KMIPAttributeKeywords.VALUE.name()})
							,attrName});
			else if (!name.startsWith("x-") && !name.startsWith("y-")) {
				throw new KLMException("CTGKM1529E",new Object[]{"x-","y-"});
			}
			else {
				// An "x-" name becomes a CustomClient attribute and a "y-" name becomes a
				// CustomServer attribute.
				if (name.startsWith("x-")) {
					CustomClient custCli = new CustomClient(name);
					custCli.setValue(index,new Custom.CustomValue(value));
					return custCli;
				}
				else {
					CustomServer custServ = new CustomServer(name);
					custServ.setValue(index,new Custom.CustomValue(value));
					return custServ;
				}
			}
		}
		else {
			// Reached by any name that passed validKeyCmdAttrNames but has no branch above. It
			// reports the same error as an unknown name.
			throw new KLMException("CTGKM1522E",new Object[] {attrName});
		}
	}
}
