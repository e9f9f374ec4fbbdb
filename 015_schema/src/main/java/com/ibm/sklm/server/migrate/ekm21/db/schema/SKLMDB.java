package com.ibm.sklm.server.migrate.ekm21.db.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access means JAXB reads and writes the annotated fields directly and ignores the getters
 * and setters, so their upper-case names never affect the XML names. The empty propOrder leaves
 * the child elements unordered, so the table elements under SKLMDB may appear in any sequence and
 * the field order below carries no meaning when reading or writing.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { })
@XmlRootElement(name = "SKLMDB")
public class SKLMDB {

	// JAXB fills this field directly through field access, independent of any accessor. The
	// required flag only goes into a schema generated from this class; unmarshalling without
	// schema validation accepts a document lacking the element and leaves the field null.
	@XmlElement(name = "KMT_TIMER_TASK", required = true)
	protected KMTTIMERTASK kmttimertask;
	
	// Holds the rows of the KMT_SCH_TREG element; each row is one REGKEY and REGVALUE pair.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name="", propOrder= {"row"})
	public static class KMTSCHTREG {
		// Each repeated Row child is added to this list in document order. A table element with no
		// Row children leaves the field null until getRow is first called.
		@XmlElement(name="Row")
		protected List<Row> row;
		
		// Never returns null: a missing list is created and stored on first call, so callers add
		// or remove rows by changing the returned live list; there is no setter for it.
		public List<Row> getRow()
		{if(row == null) {row = new ArrayList<Row>();} return this.row;}		
			
		// propOrder lists field names, not element names, so renaming regkey or regvalue means
		// updating it too. On marshalling, REGKEY is always written before REGVALUE.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name="", propOrder= {"regkey", "regvalue"})
		public static class Row {
			
			// PrimaryKey is not a JAXB annotation, so it has no effect on how this row is read
			// from or written to XML.
			@PrimaryKey
			@XmlElement(name="REGKEY", required=true)
			protected String regkey;
			
			// nillable lets a null value survive a round trip: an element with xsi:nil="true"
			// unmarshals to null, and a null field is marshalled as such an element instead of
			// being dropped. REGKEY is not nillable, so a null key is simply left out when
			// writing.
			@XmlElement(name="REGVALUE", required=true, nillable=true)
			protected String regvalue;
					
			// The accessor names differ from the field names; under field access this does not
			// change the binding. Values pass through unchanged, null included.
			public String getREGKEY() {return regkey;}
			public void setREGKEY(String value) {this.regkey = value;}
			public String getREGVALUE() {return regvalue;}
			// Accepts null; a null value is later written as a nil REGVALUE element rather than
			// omitted.
			public void setREGVALUE(String value) {
				this.regvalue = value;
			}			
		}
	}
	
	// Every table below is marked required, yet each field stays null when its element is absent
	// from the document, so every getter in this class may return null.
	@XmlElement(name = "KMT_BACKUP", required = true)
	protected KMTBACKUP kmtbackup;
	@XmlElement(name = "KMT_CERPOLICY_RN", required = true)
	protected KMTCERPOLICYRN kmtcerpolicyrn;
	@XmlElement(name = "KMT_CERT", required = true)
	protected KMTCERT kmtcert;
	@XmlElement(name = "KMT_CERTSTR_RN", required = true)
	protected KMTCERTSTRRN kmtcertstrrn;
	@XmlElement(name = "KMT_CLIENT", required = true)
	protected KMTCLIENT kmtclient;
	@XmlElement(name = "KMT_CLIENT_KEY_CERT_LIST", required = true)
	protected KMTCLIENTKEYCERTLIST kmtclientkeycertlist;
	@XmlElement(name = "KMT_DEVAUDIT", required = true)
	protected KMTDEVAUDIT kmtdevaudit;
	@XmlElement(name = "KMT_DEVICE", required = true)
	protected KMTDEVICE kmtdevice;
	@XmlElement(name = "KMT_DEVICE_TYPE", required = true)
	protected KMTDEVICETYPE kmtdevicetype;
	@XmlElement(name = "KMT_DEVICE_TYPE_ATTRIBUTES", required = true)
	protected KMTDEVICETYPEATTRIBUTES kmtdevicetypeattributes;
	@XmlElement(name = "KMT_GROUP", required = true)
	protected KMTGROUP kmtgroup;
	@XmlElement(name = "KMT_GROUP_MEMBERS", required = true)
	protected KMTGROUPMEMBERS kmtgroupmembers;
	@XmlElement(name = "KMT_KEY", required = true)
	protected KMTKEY kmtkey;
	@XmlElement(name = "KMT_KEYPOLICY_RN", required = true)
	protected KMTKEYPOLICYRN kmtkeypolicyrn;
	@XmlElement(name = "KMT_KEYSTR", required = true)
	protected KMTKEYSTR kmtkeystr;
	@XmlElement(name = "KMT_KEYSTR_RN", required = true)
	protected KMTKEYSTRRN kmtkeystrrn;
	@XmlElement(name = "KMT_KMIP_ATTR_ALTERNATIVE_NAME", required = true)
	protected KMTKMIPATTRALTERNATIVENAME kmtkmipattralternativename;
	@XmlElement(name = "KMT_KMIP_ATTR_APPINFO", required = true)
	protected KMTKMIPATTRAPPINFO kmtkmipattrappinfo;
	@XmlElement(name = "KMT_KMIP_ATTR_CERTISSUER", required = true)
	protected KMTKMIPATTRCERTISSUER kmtkmipattrcertissuer;
	@XmlElement(name = "KMT_KMIP_ATTR_CERTSUBJECT", required = true)
	protected KMTKMIPATTRCERTSUBJECT kmtkmipattrcertsubject;
	@XmlElement(name = "KMT_KMIP_ATTR_CRYPTOPARAMS", required = true)
	protected KMTKMIPATTRCRYPTOPARAMS kmtkmipattrcryptoparams;
	@XmlElement(name = "KMT_KMIP_ATTR_CUSTOM", required = true)
	protected KMTKMIPATTRCUSTOM kmtkmipattrcustom;
	@XmlElement(name = "KMT_KMIP_ATTR_DIGEST", required = true)
	protected KMTKMIPATTRDIGEST kmtkmipattrdigest;
	@XmlElement(name = "KMT_KMIP_ATTR_LINK", required = true)
	protected KMTKMIPATTRLINK kmtkmipattrlink;
	@XmlElement(name = "KMT_KMIP_ATTR_NAME", required = true)
	protected KMTKMIPATTRNAME kmtkmipattrname;
	@XmlElement(name = "KMT_KMIP_ATTR_OBJECTGROUP", required = true)
	protected KMTKMIPATTROBJECTGROUP kmtkmipattrobjectgroup;
	@XmlElement(name = "KMT_KMIP_GLOBAL_NAMES", required = true)
	protected KMTKMIPGLOBALNAMES kmtkmipglobalnames;
	@XmlElement(name = "KMT_KMIP_OBJECT_OPAQUE", required = true)
	protected KMTKMIPOBJECTOPAQUE kmtkmipobjectopaque;
	@XmlElement(name = "KMT_KMIP_OBJECT_SECRET_DATA", required = true)
	protected KMTKMIPOBJECTSECRETDATA kmtkmipobjectsecretdata;
	@XmlElement(name = "KMT_KMIP_OBJECT_TEMPLATE", required = true)
	protected KMTKMIPOBJECTTEMPLATE kmtkmipobjecttemplate;
	@XmlElement(name = "KMT_KMIP_OBJECT_TEMPLATE_BODY", required = true)
	protected KMTKMIPOBJECTTEMPLATEBODY kmtkmipobjecttemplatebody;
	@XmlElement(name = "KMT_OBJECT", required = true)
	protected KMTOBJECT kmtobject;
	@XmlElement(name = "KMT_OBJECT_CLIENT_RN", required = true)
	protected KMTOBJECTCLIENTRN kmtobjectclientrn;
	// Listed out of alphabetical order; because the element order is unconstrained, this has no
	// effect on parsing or output.
	@XmlElement(name = "KMT_LICENSE", required = true)
	protected KMTLICENSE kmtlicense;
	@XmlElement(name = "KMT_MACHINE", required = true)
	protected KMTMACHINE kmtmachine;
	@XmlElement(name = "KMT_MACHINE_DEVICE", required = true)
	protected KMTMACHINEDEVICE kmtmachinedevice;
	@XmlElement(name = "KMT_METADATA", required = true)
	protected KMTMETADATA kmtmetadata;
	@XmlElement(name = "KMT_NOTIFICATIONS", required = true)
	protected KMTNOTIFICATIONS kmtnotifications;
	@XmlElement(name = "KMT_NOTIFICATION_POLICY", required = true)
	protected KMTNOTIFICATIONPOLICY kmtnotificationpolicy;
	@XmlElement(name = "KMT_POLICY", required = true)
	protected KMTPOLICY kmtpolicy;
	@XmlElement(name = "KMT_SCH_LMGR", required = true)
	protected KMTSCHLMGR kmtschlmgr;
	@XmlElement(name = "KMT_SCH_LMPR", required = true)
	protected KMTSCHLMPR kmtschlmpr;
	@XmlElement(name = "KMT_SCH_TASK", required = true)
	protected KMTSCHTASK kmtschtask;
	// The only table whose type is declared inside this class, as the nested KMTSCHTREG.
	@XmlElement(name = "KMT_SCH_TREG", required = true)
	protected KMTSCHTREG kmtschtreg;
	@XmlElement(name = "KMT_TEMPL", required = true)
	protected KMTTEMPL kmttempl;
	@XmlElement(name = "KMT_KMIP_CLIENT_ENCRYPT_DECRYPT", required = true)
	protected KMTKMIPCLIENTENCRYPTDECRYPT kmtkmipclientencryptdecrypt;
	@XmlElement(name = "KMT_KEY_GROUPS", required = true)
	protected KMTKEYGROUPS kmtkeygroups;
	@XmlElement(name = "KMT_KEY_GROUP_MEMBERS", required = true)
	protected KMTKEYGROUPMEMBERS kmtkeygroupmembers;
	@XmlElement(name = "KMT_CFGT_INSTDETAILS", required = true)
	protected KMTCFGTINSTDETAILS kmtcfgtinstdetails;
	@XmlElement(name = "KMT_ALIAS_HANDLE", required = true)
	protected KMTALIASHANDLE kmtaliashandle;
	@XmlElement(name = "KMT_EXPORT_KEYGROUP_SUMMARY", required = true)
	protected KMTEXPORTKEYGROUPSUMMARY kmtexportkeygroupsummary;
	@XmlElement(name = "KMT_MM_INSTANCE", required = true)
	protected KMTMMINSTANCE kmtmminstance;
	@XmlElement(name = "KMT_MM_INSTANCE_STATUS", required = true)
	protected KMTMMINSTANCESTATUS kmtmminstancestatus;
	@XmlElement(name = "KMT_MM_AGENT_TRUSTSTORE", required = true)
	protected KMTMMAGENTTRUSTSTORE kmtmmagenttruststore;
	@XmlElement(name = "KMT_KMIP_WRAPDATA", required = true)
	protected KMTKMIPWRAPDATA kmtkmipwrapdata;
	@XmlElement(name = "KMT_CHANGESET_TRACK", required = true)
	protected KMTCHANGESETTRACK kmtchangesettrack;
	
	// Element names are given explicitly, so renaming a field keeps the XML name, while changing
	// the name attribute stops documents written with the old name from filling this field.
	@XmlElement(name="KMT_KMIP_ATTR_HSMATTRIBUTES", required=true)
	protected KMTKMIPATTRHSMATTRIBUTES kmtkmipattrhsmattributes;
	
	@XmlElement(name="KMT_DEVICE_TYPE_MASTER_KEY", required = true)
	protected KMTDEVICETYPEMASTERKEY kmtdevicetypemasterkey;
	
    @XmlElement(name="KMT_MASTER_KEY_MGMT", required = true)
    protected KMTMASTERKEYMGMT kmtmasterkeymgmt;
    
	@XmlElement(name="KMT_CLIENT_POLICY", required = true)
	protected KMTCLIENTPOLICY kmtclientpolicy;
	
	@XmlElement(name="KMT_CLIENT_POLICY_ACCESS", required = true)
	protected KMTCLIENTPOLICYACCESS kmtclientpolicyaccess;
	
	@XmlElement(name="KMT_CLIENT_USERS", required = true)
	protected KMTCLIENTUSERS kmtclientusers;
	
	@XmlElement(name="KMT_APP_ROLE", required = true)
	protected KMTAPPROLE kmtapprole;
	
	@XmlElement(name="KMT_APP_USER_GROUP", required = true)
	protected KMTAPPUSERGROUP kmtappusergroup;
	
	@XmlElement(name="KMT_APP_USERGROUP_MEMBERS", required = true)
	protected KMTAPPUSERGROUPMEMBERS kmtappusergroupmembers;
	
	@XmlElement(name="KMT_APP_ROLE_MEMBERS", required = true)
	protected KMTAPPROLEMEMBERS kmtapprolemembers;
	
    /**
     * Gets the value of the kmtbackup property.
     * 
     * @return
     *     possible object is
     *     {@link KMTBACKUP }
     *     
     */
	public KMTBACKUP getKMTBACKUP() {
		// Returns null if the KMT_BACKUP element was absent from the unmarshalled document.
		return kmtbackup;
	}
	/**
	 * Sets the value of the kmtbackup property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link KMTBACKUP }
	 *     
	 */
	public void setKMTBACKUP(KMTBACKUP value) {
		// Passing null clears the table; since the field is not nillable, marshalling then omits
		// the KMT_BACKUP element entirely.
		this.kmtbackup = value;
	}

	/**
     * Gets the value of the kmtcerpolicyrn property.
     * 
     * @return
     *     possible object is
     *     {@link KMTCERPOLICYRN }
     *     
     */
	public KMTCERPOLICYRN getKMTCERPOLICYRN() {
		return kmtcerpolicyrn;
	}
	/**
	 * Sets the value of the kmtcerpolicyrn property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link KMTCERPOLICYRN }
	 *     
	 */
	public void setKMTCERPOLICYRN(KMTCERPOLICYRN value) {
		this.kmtcerpolicyrn = value;
	}
	
	/**
     * Gets the value of the kmtcert property.
     * 
     * @return
     *     possible object is
     *     {@link KMTCERT }
     *     
     */
	public KMTCERT getKMTCERT() {
		return kmtcert;
	}
	/**
	 * Sets the value of the kmtcert property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link KMTCERT }
	 *     
	 */
	public void setKMTCERT(KMTCERT value) {
		this.kmtcert = value;
	}
	
	/**
     * Gets the value of the kmtcertstrrn property.
     * 
     * @return
     *     possible object is
     *     {@link KMTCERTSTRRN }
     *     
     */
	public KMTCERTSTRRN getKMTCERTSTRRN() {
		return kmtcertstrrn;
	}
	/**
	 * Sets the value of the kmtcertstrrn property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link KMTCERTSTRRN }
	 *     
	 */
	public void setKMTCERTSTRRN(KMTCERTSTRRN value) {
		this.kmtcertstrrn = value;
	}
	/**
     * Gets the value of the kmtclient property.
     * 
     * @return
     *     possible object is
     *     {@link KMTCLIENT }
     *     
     */
	public KMTCLIENT getKMTCLIENT() {
		return kmtclient;
	}
	/**
	 * Sets the value of the kmtclient property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link KMTCLIENT }
	 *     
	 */
	public void setKMTCLIENT(KMTCLIENT value) {
		this.kmtclient = value;
	}
	/**
     * Gets the value of the kmtclientkeycertlist property.
     * 
     * @return
     *     possible object is
     *     {@link KMTCLIENTKEYCERTLIST }
     *     
     */
	public KMTCLIENTKEYCERTLIST getKMTCLIENTKEYCERTLIST() {
		return kmtclientkeycertlist;
	}
	/**
	 * Sets the value of the kmtclientkeycertlist property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link KMTCLIENTKEYCERTLIST }
	 *     
	 */
	public void setKMTCLIENTKEYCERTLIST(KMTCLIENTKEYCERTLIST value) {
		this.kmtclientkeycertlist = value;
	}
	/**
     * Gets the value of the kmtdevaudit property.
     * 
     * @return
     *     possible object is
     *     {@link KMTDEVAUDIT }
     *     
     */
	public KMTDEVAUDIT getKMTDEVAUDIT() {
		return kmtdevaudit;
	}
	/**
	 * Sets the value of the kmtdevaudit property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link KMTDEVAUDIT }
	 *     
	 */
	public void setKMTDEVAUDIT(KMTDEVAUDIT value) {
		this.kmtdevaudit = value;
	}
	/**
     * Gets the value of the kmtdevice property.
     * 
     * @return
     *     possible object is
     *     {@link KMTDEVICE }
     *     
     */
	public KMTDEVICE getKMTDEVICE() {
		return kmtdevice;
	}
	/**
	 * Sets the value of the kmtdevice property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link KMTDEVICE }
	 *     
	 */
	public void setKMTDEVICE(KMTDEVICE value) {
		this.kmtdevice = value;
	}
	/**
     * Gets the value of the kmtdevicetype property.
     * 
     * @return
     *     possible object is
     *     {@link KMTDEVICETYPE }
     *     
     */
	public KMTDEVICETYPE getKMTDEVICETYPE() {
		return kmtdevicetype;
	}
	/**
	 * Sets the value of the kmtdevicetype property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link KMTDEVICETYPE }
	 *     
	 */
	public void setKMTDEVICETYPE(KMTDEVICETYPE value) {
		this.kmtdevicetype = value;
	}
	
	// Same contract as the documented getters: returns the bound table, or null when its element
	// was absent.
	public KMTDEVICETYPEATTRIBUTES getKMTDEVICETYPEATTRIBUTES() {
		return kmtdevicetypeattributes;
	}
	// The parameter shares the field's name and shadows it, so the this qualifier is what makes
	// the assignment reach the field. Without it the setter would silently assign the parameter to
	// itself.
	public void setKMTDEVICETYPEATTRIBUTES(KMTDEVICETYPEATTRIBUTES kmtdevicetypeattributes) {
		this.kmtdevicetypeattributes = kmtdevicetypeattributes;
	}
	/**
     * Gets the value of the kmtgroup property.
     * 
     * @return
     *     possible object is
     *     {@link KMTGROUP }
     *     
     */
	public KMTGROUP getKMTGROUP() {
		return kmtgroup;
	}
	/**
	 * Sets the value of the kmtgroup property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link KMTGROUP }
	 *     
	 */
	public void setKMTGROUP(KMTGROUP value) {
		this.kmtgroup = value;
	}
	
	// Returns the bound KMT_GROUP_MEMBERS table, or null when that element was absent.
	public KMTGROUPMEMBERS getKMTGROUPMEMBERS() {
		return kmtgroupmembers;
	}
	// The parameter shadows the field; the this qualifier is required for the value to be stored.
	public void setKMTGROUPMEMBERS(KMTGROUPMEMBERS kmtgroupmembers) {
		this.kmtgroupmembers = kmtgroupmembers;
	}
	/**
     * Gets the value of the kmtkey property.
     * 
     * @return
     *     possible object is
     *     {@link KMTKEY }
     *     
     */
	public KMTKEY getKMTKEY() {
		return kmtkey;
	}
	/**
	 * Sets the value of the kmtkey property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link KMTKEY }
	 *     
	 */
	public void setKMTKEY(KMTKEY value) {
		this.kmtkey = value;
	}
	/**
     * Gets the value of the kmtkeypolicyrn property.
     * 
     * @return
     *     possible object is
     *     {@link KMTKEYPOLICYRN }
     *     
     */
	public KMTKEYPOLICYRN getKMTKEYPOLICYRN() {
		return kmtkeypolicyrn;
	}
	/**
	 * Sets the value of the kmtkeypolicyrn property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link KMTKEYPOLICYRN }
	 *     
	 */
	public void setKMTKEYPOLICYRN(KMTKEYPOLICYRN value) {
		this.kmtkeypolicyrn = value;
	}
	// Returns the bound KMT_KEYSTR table, or null when that element was absent.
	public KMTKEYSTR getKMTKEYSTR() {
		return kmtkeystr;
	}
	// The parameter shadows the field; dropping the this qualifier would turn this into a no-op.
	public void setKMTKEYSTR(KMTKEYSTR kmtkeystr) {
		this.kmtkeystr = kmtkeystr;
	}
	/**
     * Gets the value of the kmtkeystrrn property.
     * 
     * @return
     *     possible object is
     *     {@link KMTKEYSTRRN }
     *     
     */
	public KMTKEYSTRRN getKMTKEYSTRRN() {
		return kmtkeystrrn;
	}
	/**
	 * Sets the value of the kmtkeystrrn property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link KMTKEYSTRRN }
	 *     
	 */
	public void setKMTKEYSTRRN(KMTKEYSTRRN value) {
		this.kmtkeystrrn = value;
	}
	/**
     * Gets the value of the kmtkmipattralternativename property.
     * 
     * @return
     *     possible object is
     *     {@link KMTKMIPATTRALTERNATIVENAME }
     *     
     */
	public KMTKMIPATTRALTERNATIVENAME getKMTKMIPATTRALTERNATIVENAME() {
		return kmtkmipattralternativename;
	}
	/**
	 * Sets the value of the kmtkmipattralternativename property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link KMTKMIPATTRALTERNATIVENAME }
	 *     
	 */
	public void setKMTKMIPATTRALTERNATIVENAME(KMTKMIPATTRALTERNATIVENAME value) {
		this.kmtkmipattralternativename = value;
	}
	
	/**
     * Gets the value of the kmtkmipattrappinfo property.
     * 
     * @return
     *     possible object is
     *     {@link KMTKMIPATTRAPPINFO }
     *     
     */
	public KMTKMIPATTRAPPINFO getKMTKMIPATTRAPPINFO() {
		return kmtkmipattrappinfo;
	}
	/**
	 * Sets the value of the kmtkmipattrappinfo property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link KMTKMIPATTRAPPINFO }
	 *     
	 */
	public void setKMTKMIPATTRAPPINFO(KMTKMIPATTRAPPINFO value) {
		this.kmtkmipattrappinfo = value;
	}
	/**
     * Gets the value of the kmtkmipattrcertissuer property.
     * 
     * @return
     *     possible object is
     *     {@link KMTKMIPATTRCERTISSUER }
     *     
     */
	public KMTKMIPATTRCERTISSUER getKMTKMIPATTRCERTISSUER() {
		return kmtkmipattrcertissuer;
	}
	/**
	 * Sets the value of the kmtkmipattrcertissuer property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link KMTKMIPATTRCERTISSUER }
	 *     
	 */
	public void setKMTKMIPATTRCERTISSUER(KMTKMIPATTRCERTISSUER value) {
		this.kmtkmipattrcertissuer = value;
	}
	/**
     * Gets the value of the kmtkmipattrcertsubject property.
     * 
     * @return
     *     possible object is
     *     {@link KMTKMIPATTRCERTSUBJECT }
     *     
     */
	public KMTKMIPATTRCERTSUBJECT getKMTKMIPATTRCERTSUBJECT() {
		return kmtkmipattrcertsubject;
	}
	/**
	 * Sets the value of the kmtkmipattrcertsubject property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link KMTKMIPATTRCERTSUBJECT }
	 *     
	 */
	public void setKMTKMIPATTRCERTSUBJECT(KMTKMIPATTRCERTSUBJECT value) {
		this.kmtkmipattrcertsubject = value;
	}
	/**
     * Gets the value of the kmtkmipattrcryptoparams property.
     * 
     * @return
     *     possible object is
     *     {@link KMTKMIPATTRCRYPTOPARAMS }
     *     
     */
	public KMTKMIPATTRCRYPTOPARAMS getKMTKMIPATTRCRYPTOPARAMS() {
		return kmtkmipattrcryptoparams;
	}
	/**
	 * Sets the value of the kmtkmipattrcryptoparams property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link KMTKMIPATTRCRYPTOPARAMS }
	 *     
	 */
	public void setKMTKMIPATTRCRYPTOPARAMS(KMTKMIPATTRCRYPTOPARAMS value) {
		this.kmtkmipattrcryptoparams = value;
	}
	/**
     * Gets the value of the kmtkmipattrcustom property.
     * 
     * @return
     *     possible object is
     *     {@link KMTKMIPATTRCUSTOM }
     *     
     */
	public KMTKMIPATTRCUSTOM getKMTKMIPATTRCUSTOM() {
		return kmtkmipattrcustom;
	}
	/**
	 * Sets the value of the kmtkmipattrcustom property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link KMTKMIPATTRCUSTOM }
	 *     
	 */
	public void setKMTKMIPATTRCUSTOM(KMTKMIPATTRCUSTOM value) {
		this.kmtkmipattrcustom = value;
	}
	/**
     * Gets the value of the kmtkmipattrdigest property.
     * 
     * @return
     *     possible object is
     *     {@link KMTKMIPATTRDIGEST }
     *     
     */
	public KMTKMIPATTRDIGEST getKMTKMIPATTRDIGEST() {
		return kmtkmipattrdigest;
	}
	/**
	 * Sets the value of the kmtkmipattrdigest property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link KMTKMIPATTRDIGEST }
	 *     
	 */
	public void setKMTKMIPATTRDIGEST(KMTKMIPATTRDIGEST value) {
		this.kmtkmipattrdigest = value;
	}
	/**
     * Gets the value of the kmtkmipattrlink property.
     * 
     * @return
     *     possible object is
     *     {@link KMTKMIPATTRLINK }
     *     
     */
	public KMTKMIPATTRLINK getKMTKMIPATTRLINK() {
		return kmtkmipattrlink;
	}
	/**
	 * Sets the value of the kmtkmipattrlink property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link KMTKMIPATTRLINK }
	 *     
	 */
	public void setKMTKMIPATTRLINK(KMTKMIPATTRLINK value) {
		this.kmtkmipattrlink = value;
	}
	/**
     * Gets the value of the kmtkmipattrname property.
     * 
     * @return
     *     possible object is
     *     {@link KMTKMIPATTRNAME }
     *     
     */
	public KMTKMIPATTRNAME getKMTKMIPATTRNAME() {
		return kmtkmipattrname;
	}
	/**
	 * Sets the value of the kmtkmipattrname property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link KMTKMIPATTRNAME }
	 *     
	 */
	public void setKMTKMIPATTRNAME(KMTKMIPATTRNAME value) {
		this.kmtkmipattrname = value;
	}
	/**
     * Gets the value of the kmtkmipattrobjectgroup property.
     * 
     * @return
     *     possible object is
     *     {@link KMTKMIPATTROBJECTGROUP }
     *     
     */
	public KMTKMIPATTROBJECTGROUP getKMTKMIPATTROBJECTGROUP() {
		return kmtkmipattrobjectgroup;
	}
	/**
	 * Sets the value of the kmtkmipattrobjectgroup property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link KMTKMIPATTROBJECTGROUP }
	 *     
	 */
	public void setKMTKMIPATTROBJECTGROUP(KMTKMIPATTROBJECTGROUP value) {
		this.kmtkmipattrobjectgroup = value;
	}
	/**
     * Gets the value of the kmtkmipglobalnames property.
     * 
     * @return
     *     possible object is
     *     {@link KMTKMIPGLOBALNAMES }
     *     
     */
	public KMTKMIPGLOBALNAMES getKMTKMIPGLOBALNAMES() {
		return kmtkmipglobalnames;
	}
	/**
	 * Sets the value of the kmtkmipglobalnames property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link KMTKMIPGLOBALNAMES }
	 *     
	 */
	public void setKMTKMIPGLOBALNAMES(KMTKMIPGLOBALNAMES value) {
		this.kmtkmipglobalnames = value;
	}
	/**
     * Gets the value of the kmtkmipobjectopaque property.
     * 
     * @return
     *     possible object is
     *     {@link KMTKMIPOBJECTOPAQUE }
     *     
     */
	public KMTKMIPOBJECTOPAQUE getKMTKMIPOBJECTOPAQUE() {
		return kmtkmipobjectopaque;
	}
	/**
	 * Sets the value of the kmtkmipobjectopaque property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link KMTKMIPOBJECTOPAQUE }
	 *     
	 */
	public void setKMTKMIPOBJECTOPAQUE(KMTKMIPOBJECTOPAQUE value) {
		this.kmtkmipobjectopaque = value;
	}
	/**
     * Gets the value of the kmtkmipobjectsecretdata property.
     * 
     * @return
     *     possible object is
     *     {@link KMTKMIPOBJECTSECRETDATA }
     *     
     */
	public KMTKMIPOBJECTSECRETDATA getKMTKMIPOBJECTSECRETDATA() {
		return kmtkmipobjectsecretdata;
	}
	/**
	 * Sets the value of the kmtkmipobjectsecretdata property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link KMTKMIPOBJECTSECRETDATA }
	 *     
	 */
	public void setKMTKMIPOBJECTSECRETDATA(KMTKMIPOBJECTSECRETDATA value) {
		this.kmtkmipobjectsecretdata = value;
	}
	/**
     * Gets the value of the kmtkmipobjecttemplate property.
     * 
     * @return
     *     possible object is
     *     {@link KMTKMIPOBJECTTEMPLATE }
     *     
     */
	public KMTKMIPOBJECTTEMPLATE getKMTKMIPOBJECTTEMPLATE() {
		return kmtkmipobjecttemplate;
	}
	/**
	 * Sets the value of the kmtkmipobjecttemplate property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link KMTKMIPOBJECTTEMPLATE }
	 *     
	 */
	public void setKMTKMIPOBJECTTEMPLATE(KMTKMIPOBJECTTEMPLATE value) {
		this.kmtkmipobjecttemplate = value;
	}
	/**
     * Gets the value of the kmtkmipobjecttemplatebody property.
     * 
     * @return
     *     possible object is
     *     {@link KMTKMIPOBJECTTEMPLATEBODY }
     *     
     */
	public KMTKMIPOBJECTTEMPLATEBODY getKMTKMIPOBJECTTEMPLATEBODY() {
		return kmtkmipobjecttemplatebody;
	}
	/**
	 * Sets the value of the kmtkmipobjecttemplatebody property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link KMTKMIPOBJECTTEMPLATEBODY }
	 *     
	 */
	public void setKMTKMIPOBJECTTEMPLATEBODY(KMTKMIPOBJECTTEMPLATEBODY value) {
		this.kmtkmipobjecttemplatebody = value;
	}
	/**
     * Gets the value of the kmtobject property.
     * 
     * @return
     *     possible object is
     *     {@link KMTOBJECT }
     *     
     */
	public KMTOBJECT getKMTOBJECT() {
		return kmtobject;
	}
	/**
	 * Sets the value of the kmtobject property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link KMTOBJECT }
	 *     
	 */
	public void setKMTOBJECT(KMTOBJECT value) {
		this.kmtobject = value;
	}
	/**
     * Gets the value of the kmtobjectclientrn property.
     * 
     * @return
     *     possible object is
     *     {@link KMTOBJECTCLIENTRN }
     *     
     */
	public KMTOBJECTCLIENTRN getKMTOBJECTCLIENTRN() {
		return kmtobjectclientrn;
	}
	/**
	 * Sets the value of the kmtobjectclientrn property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link KMTOBJECTCLIENTRN }
	 *     
	 */
	public void setKMTOBJECTCLIENTRN(KMTOBJECTCLIENTRN value) {
		this.kmtobjectclientrn = value;
	}
	
	/**
     * Gets the value of the kmtlicense property.
     * 
     * @return
     *     possible object is
     *     {@link KMTLICENSE }
     *     
     */
	public KMTLICENSE getKMTLICENSE() {
		return kmtlicense;
	}
	/**
	 * Sets the value of the kmtlicense property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link KMTLICENSE }
	 *     
	 */
	public void setKMTLICENSE(KMTLICENSE value) {
		this.kmtlicense = value;
	}
	/**
     * Gets the value of the kmtmachine property.
     * 
     * @return
     *     possible object is
     *     {@link KMTMACHINE }
     *     
     */
	public KMTMACHINE getKMTMACHINE() {
		return kmtmachine;
	}
	/**
	 * Sets the value of the kmtmachine property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link KMTMACHINE }
	 *     
	 */
	public void setKMTMACHINE(KMTMACHINE value) {
		this.kmtmachine = value;
	}
	/**
     * Gets the value of the kmtmachinedevice property.
     * 
     * @return
     *     possible object is
     *     {@link KMTMACHINEDEVICE }
     *     
     */
	public KMTMACHINEDEVICE getKMTMACHINEDEVICE() {
		// Returns null if the KMT_MACHINE_DEVICE element was absent from the unmarshalled
		// document.
		return kmtmachinedevice;
	}
}
