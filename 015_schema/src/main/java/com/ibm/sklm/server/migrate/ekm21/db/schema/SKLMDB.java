package com.ibm.sklm.server.migrate.ekm21.db.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.datatype.XMLGregorianCalendar;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.math.BigDecimal;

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

    public void setKMTMACHINEDEVICE(final KMTMACHINEDEVICE value) {
        // Replaces the whole KMT_MACHINE_DEVICE table object; existing rows are not merged with
        // the new ones.
        kmtmachinedevice = value;
    }

    /**
     * Gets the value of the kmtmetadata property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTMETADATA }
     */
    public KMTMETADATA getKMTMETADATA() {
        // Returns the field as unmarshalled or as last set. It is null when the KMT_METADATA
        // element was absent or the setter was given null, and the same holds for every table
        // getter in this class.
        return kmtmetadata;
    }

    /**
     * Sets the value of the kmtmetadata property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTMETADATA }
     */
    public void setKMTMETADATA(final KMTMETADATA value) {
        // Passing null makes the marshaller leave KMT_METADATA out of the output despite
        // required=true, because the element is not nillable. The same applies to every table
        // setter here.
        kmtmetadata = value;
    }

    /**
     * Gets the value of the kmtnotifications property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTNOTIFICATIONS }
     */
    public KMTNOTIFICATIONS getKMTNOTIFICATIONS() {
        return kmtnotifications;
    }

    /**
     * Sets the value of the kmtnotifications property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTNOTIFICATIONS }
     */
    public void setKMTNOTIFICATIONS(final KMTNOTIFICATIONS value) {
        kmtnotifications = value;
    }

    /**
     * Gets the value of the kmtnotificationpolicy property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTNOTIFICATIONPOLICY }
     */
    public KMTNOTIFICATIONPOLICY getKMTNOTIFICATIONPOLICY() {
        return kmtnotificationpolicy;
    }

    /**
     * Sets the value of the kmtnotificationpolicy property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTNOTIFICATIONPOLICY }
     */
    public void setKMTNOTIFICATIONPOLICY(final KMTNOTIFICATIONPOLICY value) {
        kmtnotificationpolicy = value;
    }

    /**
     * Gets the value of the kmtpolicy property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTPOLICY }
     */
    public KMTPOLICY getKMTPOLICY() {
        return kmtpolicy;
    }

    /**
     * Sets the value of the kmtpolicy property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTPOLICY }
     */
    public void setKMTPOLICY(final KMTPOLICY value) {
        kmtpolicy = value;
    }

    /**
     * Gets the value of the kmtschlmgr property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTSCHLMGR }
     */
    public KMTSCHLMGR getKMTSCHLMGR() {
        return kmtschlmgr;
    }

    /**
     * Sets the value of the kmtschlmgr property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTSCHLMGR }
     */
    public void setKMTSCHLMGR(final KMTSCHLMGR value) {
        kmtschlmgr = value;
    }

    /**
     * Gets the value of the kmtschlmpr property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTSCHLMPR }
     */
    public KMTSCHLMPR getKMTSCHLMPR() {
        return kmtschlmpr;
    }

    /**
     * Sets the value of the kmtschlmpr property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTSCHLMPR }
     */
    public void setKMTSCHLMPR(final KMTSCHLMPR value) {
        kmtschlmpr = value;
    }

    /**
     * Gets the value of the kmtschtask property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTSCHTASK }
     */
    public KMTSCHTASK getKMTSCHTASK() {
        return kmtschtask;
    }

    /**
     * Sets the value of the kmtschtask property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTSCHTASK }
     */
    public void setKMTSCHTASK(final KMTSCHTASK value) {
        kmtschtask = value;
    }

    /**
     * Gets the value of the kmtschtreg property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTSCHTREG }
     */
    public KMTSCHTREG getKMTSCHTREG() {
        return kmtschtreg;
    }

    /**
     * Sets the value of the kmtschtreg property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTSCHTREG }
     */
    public void setKMTSCHTREG(final KMTSCHTREG value) {
        kmtschtreg = value;
    }

    /**
     * Gets the value of the kmttempl property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTTEMPL }
     */
    public KMTTEMPL getKMTTEMPL() {
        return kmttempl;
    }

    /**
     * Sets the value of the kmttempl property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTTEMPL }
     */
    public void setKMTTEMPL(final KMTTEMPL value) {
        kmttempl = value;
    }

    /**
     * Gets the value of the kmtkmipclientencryptdecrypt property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTKMIPCLIENTENCRYPTDECRYPT }
     */
    public KMTKMIPCLIENTENCRYPTDECRYPT getKMTKMIPCLIENTENCRYPTDECRYPT() {
        return kmtkmipclientencryptdecrypt;
    }

    /**
     * Sets the value of the kmtkmipclientencryptdecrypt property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTKMIPCLIENTENCRYPTDECRYPT }
     */
    public void setKMTKMIPCLIENTENCRYPTDECRYPT(final KMTKMIPCLIENTENCRYPTDECRYPT value) {
        kmtkmipclientencryptdecrypt = value;
    }

    /**
     * Gets the value of the kmtkeygroups property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTKEYGROUPS }
     */
    public KMTKEYGROUPS getKMTKEYGROUPS() {
        return kmtkeygroups;
    }

    /**
     * Sets the value of the kmtkeygroups property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTKEYGROUPS }
     */
    public void setKMTKEYGROUPS(final KMTKEYGROUPS value) {
        kmtkeygroups = value;
    }

    /**
     * Gets the value of the kmtkeygroupmembers property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTKEYGROUPMEMBERS }
     */
    public KMTKEYGROUPMEMBERS getKMTKEYGROUPMEMBERS() {
        return kmtkeygroupmembers;
    }

    /**
     * Sets the value of the kmtkeygroupmembers property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTKEYGROUPMEMBERS }
     */
    public void setKMTKEYGROUPMEMBERS(final KMTKEYGROUPMEMBERS value) {
        kmtkeygroupmembers = value;
    }

    /**
     * Gets the value of the kmtcfgtinstdetails property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTCFGTINSTDETAILS }
     */
    public KMTCFGTINSTDETAILS getKMTCFGTINSTDETAILS() {
        return kmtcfgtinstdetails;
    }

    /**
     * Sets the value of the kmtcfgtinstdetails property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTCFGTINSTDETAILS }
     */
    public void setKMTCFGTINSTDETAILS(final KMTCFGTINSTDETAILS value) {
        kmtcfgtinstdetails = value;
    }

    /**
     * Gets the value of the kmtaliashandle property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTALIASHANDLE }
     */
    public KMTALIASHANDLE getKMTALIASHANDLE() {
        return kmtaliashandle;
    }

    /**
     * Sets the value of the kmtaliashandle property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTALIASHANDLE }
     */
    public void setKMTALIASHANDLE(final KMTALIASHANDLE value) {
        kmtaliashandle = value;
    }

    /**
     * Gets the value of the kmtexportkeygroupsummary property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTEXPORTKEYGROUPSUMMARY }
     */
    public KMTEXPORTKEYGROUPSUMMARY getKMTEXPORTKEYGROUPSUMMARY() {
        return kmtexportkeygroupsummary;
    }

    /**
     * Sets the value of the kmtexportkeygroupsummary property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTEXPORTKEYGROUPSUMMARY }
     */
    public void setKMTEXPORTKEYGROUPSUMMARY(final KMTEXPORTKEYGROUPSUMMARY value) {
        kmtexportkeygroupsummary = value;
    }

    /**
     * Gets the value of the kmtmminstance property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTMMINSTANCE }
     */
    public KMTMMINSTANCE getKMTMMINSTANCE() {
        return kmtmminstance;
    }

    /**
     * Sets the value of the kmtmminstance property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTMMINSTANCE }
     */
    public void setKMTMMINSTANCE(final KMTMMINSTANCE value) {
        kmtmminstance = value;
    }

    /**
     * Gets the value of the kmtmminstancestatus property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTMMINSTANCESTATUS }
     */
    public KMTMMINSTANCESTATUS getKMTMMINSTANCESTATUS() {
        return kmtmminstancestatus;
    }

    /**
     * Sets the value of the kmtmminstancestatus property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTMMINSTANCESTATUS }
     */
    public void setKMTMMINSTANCESTATUS(final KMTMMINSTANCESTATUS value) {
        kmtmminstancestatus = value;
    }

    /**
     * Gets the value of the kmtmmagenttruststore property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTMMAGENTTRUSTSTORE }
     */
    public KMTMMAGENTTRUSTSTORE getKMTMMAGENTTRUSTSTORE() {
        return kmtmmagenttruststore;
    }

    /**
     * Sets the value of the kmtmmagenttruststore property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTMMAGENTTRUSTSTORE }
     */
    public void setKMTMMAGENTTRUSTSTORE(final KMTMMAGENTTRUSTSTORE value) {
        kmtmmagenttruststore = value;
    }

    /**
     * Gets the value of the kmtkmipwrapdata property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTKMIPWRAPDATA }
     */
    public KMTKMIPWRAPDATA getKMTKMIPWRAPDATA() {
        return kmtkmipwrapdata;
    }

    /**
     * Sets the value of the kmtkmipwrapdata property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTKMIPWRAPDATA }
     */
    public void setKMTKMIPWRAPDATA(final KMTKMIPWRAPDATA value) {
        kmtkmipwrapdata = value;
    }

    /**
     * Gets the value of the kmtchangesettrack property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTCHANGESETTRACK }
     */
    public KMTCHANGESETTRACK getKMTCHANGESETTRACK() {
        return kmtchangesettrack;
    }

    /**
     * Sets the value of the kmtchangesettrack property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTCHANGESETTRACK }
     */
    public void setKMTCHANGESETTRACK(final KMTCHANGESETTRACK value) {
        kmtchangesettrack = value;
    }

    /**
     * Gets the value of the kmtkmipattrhsmattributes property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTKMIPATTRHSMATTRIBUTES }
     */
    public KMTKMIPATTRHSMATTRIBUTES getKMTKMIPATTRHSMATTRIBUTES() {
        return kmtkmipattrhsmattributes;
    }

    /**
     * Sets the value of the kmtkmipattrhsmattributes property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTKMIPATTRHSMATTRIBUTES }
     */
    public void setKMTKMIPATTRHSMATTRIBUTES(final KMTKMIPATTRHSMATTRIBUTES value) {
        kmtkmipattrhsmattributes = value;
    }

    /**
     * Gets the value of the kmtdevicetypemasterkey property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTDEVICETYPEMASTERKEY }
     */
    public KMTDEVICETYPEMASTERKEY getKMTDEVICETYPEMASTERKEY() {
        return kmtdevicetypemasterkey;
    }

    /**
     * Sets the value of the kmtdevicetypemasterkey property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTDEVICETYPEMASTERKEY }
     */
    public void setKMTDEVICETYPEMASTERKEY(final KMTDEVICETYPEMASTERKEY value) {
        kmtdevicetypemasterkey = value;
    }

    /**
     * Gets the value of the kmtmasterkeymgmt property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTMASTERKEYMGMT }
     */
    public KMTMASTERKEYMGMT getKMTMASTERKEYMGMT() {
        return kmtmasterkeymgmt;
    }

    /**
     * Sets the value of the kmtmasterkeymgmt property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTMASTERKEYMGMT }
     */
    public void setKMTMASTERKEYMGMT(final KMTMASTERKEYMGMT value) {
        kmtmasterkeymgmt = value;
    }

    /**
     * Gets the value of the kmtclientpolicy property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTCLIENTPOLICY }
     */
    public KMTCLIENTPOLICY getKMTCLIENTPOLICY() {
        return kmtclientpolicy;
    }

    /**
     * Sets the value of the kmtclientpolicy property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTCLIENTPOLICY }
     */
    public void setKMTCLIENTPOLICY(final KMTCLIENTPOLICY value) {
        kmtclientpolicy = value;
    }

    /**
     * Gets the value of the kmtclientpolicyaccess property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTCLIENTPOLICYACCESS }
     */
    public KMTCLIENTPOLICYACCESS getKMTCLIENTPOLICYACCESS() {
        return kmtclientpolicyaccess;
    }

    /**
     * Sets the value of the kmtclientpolicyaccess property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTCLIENTPOLICYACCESS }
     */
    public void setKMTCLIENTPOLICYACCESS(final KMTCLIENTPOLICYACCESS value) {
        kmtclientpolicyaccess = value;
    }

    /**
     * Gets the value of the kmtclientusers property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTCLIENTUSERS }
     */
    public KMTCLIENTUSERS getKMTCLIENTUSERS() {
        return kmtclientusers;
    }

    /**
     * Sets the value of the kmtclientusers property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTCLIENTUSERS }
     */
    public void setKMTCLIENTUSERS(final KMTCLIENTUSERS value) {
        kmtclientusers = value;
    }

    /**
     * Gets the value of the kmtapprole property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTAPPROLE }
     */
    public KMTAPPROLE getKMTAPPROLE() {
        return kmtapprole;
    }

    /**
     * Sets the value of the kmtapprole property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTAPPROLE }
     */
    public void setKMTAPPROLE(final KMTAPPROLE value) {
        kmtapprole = value;
    }

    /**
     * Gets the value of the kmtappusergroup property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTAPPUSERGROUP }
     */
    public KMTAPPUSERGROUP getKMTAPPUSERGROUP() {
        return kmtappusergroup;
    }

    /**
     * Sets the value of the kmtappusergroup property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTAPPUSERGROUP }
     */
    public void setKMTAPPUSERGROUP(final KMTAPPUSERGROUP value) {
        kmtappusergroup = value;
    }

    /**
     * Gets the value of the kmtappusergroupmembers property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTAPPUSERGROUPMEMBERS }
     */
    public KMTAPPUSERGROUPMEMBERS getKMTAPPUSERGROUPMEMBERS() {
        return kmtappusergroupmembers;
    }

    /**
     * Sets the value of the kmtappusergroupmembers property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTAPPUSERGROUPMEMBERS }
     */
    public void setKMTAPPUSERGROUPMEMBERS(final KMTAPPUSERGROUPMEMBERS value) {
        kmtappusergroupmembers = value;
    }

    /**
     * Gets the value of the kmtapprolemembers property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTAPPROLEMEMBERS }
     */
    public KMTAPPROLEMEMBERS getKMTAPPROLEMEMBERS() {
        return kmtapprolemembers;
    }

    /**
     * Sets the value of the kmtapprolemembers property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTAPPROLEMEMBERS }
     */
    public void setKMTAPPROLEMEMBERS(final KMTAPPROLEMEMBERS value) {
        kmtapprolemembers = value;
    }

    /**
     * Gets the value of the kmttimertask property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTTIMERTASK }
     */
    public KMTTIMERTASK getKMTTIMERTASK() {
        return kmttimertask;
    }

    /**
     * Sets the value of the kmttimertask property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTTIMERTASK }
     */
    public void setKMTTIMERTASK(final KMTTIMERTASK value) {
        kmttimertask = value;
    }

    /**
     * <p>Java class for anonymous complex type.
     *
     * <p>The following schema fragment specifies the expected content contained within this class.
     *
     * <pre>
     * <complexType>
     *   <complexContent>
     *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       <sequence>
     *         <element ref="{}Row" maxOccurs="unbounded" minOccurs="0"/>
     *       </sequence>
     *     </restriction>
     *   </complexContent>
     * </complexType>
     * </pre>
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTTIMERTASK {

        // Follows the same list rules as KMTSCHTREG.row, but holds KMTTIMERTASK.Row objects, whose
        // columns differ.
        @XmlElement(name = "Row")
        protected List<Row> row;

        /**
         * Gets the value of the row property.
         *
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the row property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getRow().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link SKLMDB.KMTTIMERTASK.Row }
         *
         *
         */
        public List<Row> getRow() {
            // Created here because a table with no Row elements leaves the field unassigned after
            // reading; callers never get null.
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return row;
        }

        /**
         * <p>Java class for anonymous complex type.
         *
         * <p>The following schema fragment specifies the expected content contained within this class.
         *
         * <pre>
         * <complexType>
         *   <complexContent>
         *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       <sequence>
         *         <element name="ID" type="{http://www.w3.org/2001/XMLSchema}long"/>
         *         <element name="INAME" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         <element name="LOADER" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         <element name="MBITS" type="{http://www.w3.org/2001/XMLSchema}short" minOccurs="0"/>
         *         <element name="NEXTEXEC" type="{http://www.w3.org/2001/XMLSchema}long"/>
         *         <element name="ORIGSUBMT" type="{http://www.w3.org/2001/XMLSchema}long"/>
         *         <element name="OWNR" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         <element name="PARTN" type="{http://www.w3.org/2001/XMLSchema}long"/>
         *         <element name="PREVSCHED" type="{http://www.w3.org/2001/XMLSchema}long"/>
         *         <element name="PREVSTART" type="{http://www.w3.org/2001/XMLSchema}long"/>
         *         <element name="PREVSTOP" type="{http://www.w3.org/2001/XMLSchema}long"/>
         *         <element name="RESLT" type="{http://www.w3.org/2001/XMLSchema}base64Binary"/>
         *         <element name="RFAILS" type="{http://www.w3.org/2001/XMLSchema}short" minOccurs="0"/>
         *         <element name="STATES" type="{http://www.w3.org/2001/XMLSchema}short" minOccurs="0"/>
         *         <element name="TASKB" type="{http://www.w3.org/2001/XMLSchema}base64Binary"/>
         *         <element name="TASKINFO" type="{http://www.w3.org/2001/XMLSchema}base64Binary"/>
         *         <element name="TRIG" type="{http://www.w3.org/2001/XMLSchema}base64Binary"/>
         *         <element name="TXTIMEOUT" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
         *         <element name="VERSION" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
         *         <element name="LAST_UPDATE_TIMESTAMP" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
         *       </sequence>
         *     </restriction>
         *   </complexContent>
         * </complexType>
         * </pre>
         *
         *
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "id",
            "iname",
            "loader",
            "mbits",
            "nextexec",
            "origsubmt",
            "ownr",
            "partn",
            "prevsched",
            "prevstart",
            "prevstop",
            "reslt",
            "rfails",
            "states",
            "taskb",
            "taskinfo",
            "trig",
            "txtimeout",
            "version",
            "lastupdatetimestamp"
        })
        public static class Row {

            // The marshaller writes elements in propOrder sequence, which follows the schema
            // order. Every name in propOrder must match a field name here, or JAXB rejects the
            // class when the context is created. ID is a primitive long, so a row without ID reads
            // as 0 rather than null.
            @XmlElement(name = "ID", required = true)
            @PrimaryKey
            protected long id;
            // Required strings such as INAME, LOADER and OWNR still read as null when the element
            // is missing, because nothing validates the input against the schema.
            @XmlElement(name = "INAME", required = true)
            protected String iname;
            @XmlElement(name = "LOADER", required = true)
            protected String loader;
            // MBITS is optional in the schema but held in a primitive short. An absent element
            // reads as 0, the same as an explicit 0. Because a primitive has no null, the
            // marshaller always writes it back, so an absent MBITS comes out as <MBITS>0</MBITS>.
            // RFAILS, STATES, TXTIMEOUT and VERSION follow the same rule.
            @XmlElement(name = "MBITS")
            protected short mbits;
            // NEXTEXEC and the other xs:long columns map directly onto Java long, so any value in
            // the signed 64-bit range round-trips unchanged.
            @XmlElement(name = "NEXTEXEC", required = true)
            protected long nextexec;
            @XmlElement(name = "ORIGSUBMT", required = true)
            protected long origsubmt;
            @XmlElement(name = "OWNR", required = true)
            protected String ownr;
            @XmlElement(name = "PARTN", required = true)
            protected long partn;
            @XmlElement(name = "PREVSCHED", required = true)
            protected long prevsched;
            @XmlElement(name = "PREVSTART", required = true)
            protected long prevstart;
            @XmlElement(name = "PREVSTOP", required = true)
            protected long prevstop;
            // byte[] binds to xs:base64Binary. The marshaller encodes the bytes and the
            // unmarshaller decodes them, so the three bytes 1, 2, 3 appear as AQID in the XML. A
            // null array drops the element from the output.
            @XmlElement(name = "RESLT", required = true)
            protected byte[] reslt;
            @XmlElement(name = "RFAILS")
            protected short rfails;
            @XmlElement(name = "STATES")
            protected short states;
            @XmlElement(name = "TASKB", required = true)
            protected byte[] taskb;
            @XmlElement(name = "TASKINFO", required = true)
            protected byte[] taskinfo;
            @XmlElement(name = "TRIG", required = true)
            protected byte[] trig;
            @XmlElement(name = "TXTIMEOUT")
            protected int txtimeout;
            @XmlElement(name = "VERSION")
            protected int version;
            // @XmlSchemaType keeps the value typed as xs:dateTime on output. The calendar keeps
            // whatever time zone the input text carried. With no zone in the text, the timezone
            // field is DatatypeConstants.FIELD_UNDEFINED and no conversion to local time takes
            // place.
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the id property.
             *
             */
            public long getID() {
                return id;
            }

            /**
             * Sets the value of the id property.
             *
             */
            public void setID(final long value) {
                id = value;
            }

            /**
             * Gets the value of the iname property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getINAME() {
                return iname;
            }

            /**
             * Sets the value of the iname property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setINAME(final String value) {
                iname = value;
            }

            /**
             * Gets the value of the loader property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getLOADER() {
                return loader;
            }

            /**
             * Sets the value of the loader property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setLOADER(final String value) {
                loader = value;
            }

            /**
             * Gets the value of the mbits property.
             *
             */
            public short getMBITS() {
                return mbits;
            }

            /**
             * Sets the value of the mbits property.
             *
             */
            public void setMBITS(final short value) {
                mbits = value;
            }

            /**
             * Gets the value of the nextexec property.
             *
             */
            public long getNEXTEXEC() {
                return nextexec;
            }

            /**
             * Sets the value of the nextexec property.
             *
             */
            public void setNEXTEXEC(final long value) {
                nextexec = value;
            }

            /**
             * Gets the value of the origsubmt property.
             *
             */
            public long getORIGSUBMT() {
                return origsubmt;
            }

            /**
             * Sets the value of the origsubmt property.
             *
             */
            public void setORIGSUBMT(final long value) {
                origsubmt = value;
            }

            /**
             * Gets the value of the ownr property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getOWNR() {
                return ownr;
            }

            /**
             * Sets the value of the ownr property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setOWNR(final String value) {
                ownr = value;
            }

            /**
             * Gets the value of the partn property.
             *
             */
            public long getPARTN() {
                return partn;
            }

            /**
             * Sets the value of the partn property.
             *
             */
            public void setPARTN(final long value) {
                partn = value;
            }

            /**
             * Gets the value of the prevsched property.
             *
             */
            public long getPREVSCHED() {
                return prevsched;
            }

            /**
             * Sets the value of the prevsched property.
             *
             */
            public void setPREVSCHED(final long value) {
                prevsched = value;
            }

            /**
             * Gets the value of the prevstart property.
             *
             */
            public long getPREVSTART() {
                return prevstart;
            }

            /**
             * Sets the value of the prevstart property.
             *
             */
            public void setPREVSTART(final long value) {
                prevstart = value;
            }

            /**
             * Gets the value of the prevstop property.
             *
             */
            public long getPREVSTOP() {
                return prevstop;
            }

            /**
             * Sets the value of the prevstop property.
             *
             */
            public void setPREVSTOP(final long value) {
                prevstop = value;
            }

            /**
             * Gets the value of the reslt property.
             *
             * @return
             *     possible object is
             *     byte[]
             *
             */
            public byte[] getRESLT() {
                // Returns the stored array itself, not a copy, so writing into it changes the row.
                // The TASKB, TASKINFO and TRIG getters behave the same way.
                return reslt;
            }

            /**
             * Sets the value of the reslt property.
             *
             * @param value
             *     allowed object is
             *     byte[]
             *
             */
            public void setRESLT(final byte[] value) {
                // Keeps the caller's array by reference, so later changes to that array show up in
                // this row and in the next marshal.
                reslt = value;
            }

            /**
             * Gets the value of the rfails property.
             *
             */
            public short getRFAILS() {
                return rfails;
            }

            /**
             * Sets the value of the rfails property.
             *
             */
            public void setRFAILS(final short value) {
                rfails = value;
            }

            /**
             * Gets the value of the states property.
             *
             */
            public short getSTATES() {
                return states;
            }

            /**
             * Sets the value of the states property.
             *
             */
            public void setSTATES(final short value) {
                states = value;
            }

            /**
             * Gets the value of the taskb property.
             *
             * @return
             *     possible object is
             *     byte[]
             *
             */
            public byte[] getTASKB() {
                return taskb;
            }

            /**
             * Sets the value of the taskb property.
             *
             * @param value
             *     allowed object is
             *     byte[]
             *
             */
            public void setTASKB(final byte[] value) {
                taskb = value;
            }

            /**
             * Gets the value of the taskinfo property.
             *
             * @return
             *     possible object is
             *     byte[]
             *
             */
            public byte[] getTASKINFO() {
                return taskinfo;
            }

            /**
             * Sets the value of the taskinfo property.
             *
             * @param value
             *     allowed object is
             *     byte[]
             *
             */
            public void setTASKINFO(final byte[] value) {
                taskinfo = value;
            }

            /**
             * Gets the value of the trig property.
             *
             * @return
             *     possible object is
             *     byte[]
             *
             */
            public byte[] getTRIG() {
                return trig;
            }

            /**
             * Sets the value of the trig property.
             *
             * @param value
             *     allowed object is
             *     byte[]
             *
             */
            public void setTRIG(final byte[] value) {
                trig = value;
            }

            /**
             * Gets the value of the txtimeout property.
             *
             */
            public int getTXTIMEOUT() {
                return txtimeout;
            }

            /**
             * Sets the value of the txtimeout property.
             *
             */
            public void setTXTIMEOUT(final int value) {
                txtimeout = value;
            }

            /**
             * Gets the value of the version property.
             *
             */
            public int getVERSION() {
                return version;
            }

            /**
             * Sets the value of the version property.
             *
             */
            public void setVERSION(final int value) {
                version = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             *
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                // Returns the stored XMLGregorianCalendar, which is mutable, so changes made
                // through it alter this row.
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             *
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public void setLASTUPDATETIMESTAMP(final XMLGregorianCalendar value) {
                // Stores the calendar without copying it, so later changes by the caller alter
                // this row.
                lastupdatetimestamp = value;
            }

        }

    }

/**
 * Root of the SKLMDB document. Its nested holder and row classes model the KMT
 * database tables, with their XML bindings and accessors.
 */

    // Runtime retention lets reflection read this marker on a field while the program runs, and
    // the target limits it to fields. Nothing in this class checks that marked values are unique
    // or non-null. The rows of KMTCLIENTPOLICYACCESS carry no field with this marker, and
    // KMTSCHTREG marks REGKEY rather than a UUID.
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface PrimaryKey {
    }

    // This class holds the Row elements of the KMT_APP_USER_GROUP_MEMBERS table. The holder has
    // only one property, so the propOrder just names that list.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTAPPUSERGROUPMEMBERS {

        // With field access, JAXB fills this field directly while unmarshalling and appends one
        // entry per Row element in document order. The list accepts duplicate rows.
        @XmlElement(name = "Row")
        protected List<Row> row;

        /**
         * Gets the rest of the content model.
         *
         */
        public List<Row> getRow() {
            // The list is created on first access, so this getter never returns null. A table with
            // no Row elements, or one built in code, starts empty here.
            if (row == null) {
                row = new ArrayList<Row>();
            }
            // This returns the live list, not a copy. There is no setter, so callers add, remove
            // or reorder rows through this list, and marshalling writes them in list order.
            return this.row;
        }

        // An empty type name makes this an anonymous schema type nested in its table's element.
        // The many Row classes therefore never clash over a global type name. The propOrder
        // entries are Java field names, not XML element names, and set the marshalling order:
        // UUID, USER_ID, GROUP_UUID, CREATION_TIMESTAMP, LAST_UPDATE_TIMESTAMP. Renaming a field
        // without updating this list makes creating the JAXB context fail.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "userid",
            "groupuuid",
            "creationtimestamp",
            "lastupdatetimestamp"
        })
        public static class Row {

            // This is the primary key of the row. USER_ID and GROUP_UUID hold values of other
            // columns and carry no marker.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            @XmlElement(name = "USER_ID", required = true)
            protected String userid;
            @XmlElement(name = "GROUP_UUID", required = true)
            protected String groupuuid;
            // This is bound as xs:dateTime. XMLGregorianCalendar keeps whatever fields and time
            // zone the value holds, and they are written out as given.
            @XmlElement(name = "CREATION_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar creationtimestamp;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the uuid property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getUUID() {
                // Field access means the XML binding uses the field, not this getter. Renaming
                // accessors does not change the document.
                return uuid;
            }

            /**
             * Sets the value of the uuid property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setUUID(String value) {
                // No check is made here, so null is accepted. A null in a required, non-nillable
                // element makes marshalling omit that element. The required flag shapes the schema
                // but does not stop unmarshalling from leaving the field null.
                this.uuid = value;
            }

            /**
             * Gets the value of the userid property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getUSERID() {
                return userid;
            }

            /**
             * Sets the value of the userid property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setUSERID(String value) {
                this.userid = value;
            }

            /**
             * Gets the value of the groupuuid property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getGROUPUUID() {
                return groupuuid;
            }

            /**
             * Sets the value of the groupuuid property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setGROUPUUID(String value) {
                this.groupuuid = value;
            }

            /**
             * Gets the value of the creationtimestamp property.
             *
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getCREATIONTIMESTAMP() {
                // This returns the stored calendar itself. XMLGregorianCalendar is mutable, so
                // changes through the returned object alter this row.
                return creationtimestamp;
            }

            /**
             * Sets the value of the creationtimestamp property.
             *
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public void setCREATIONTIMESTAMP(XMLGregorianCalendar value) {
                this.creationtimestamp = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             *
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             *
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }

    // This class holds the rows of the user group table. Its row has the same columns as the role
    // table's row but is a separate type.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTAPPUSERGROUP {

        @XmlElement(name = "Row")
        protected List<Row> row;

        /**
         * Gets the rest of the content model.
         *
         */
        public List<Row> getRow() {
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }

        // This row uses an anonymous type like the others, ordered UUID, NAME, DESCRIPTION,
        // CREATION_TIMESTAMP, LAST_UPDATE_TIMESTAMP.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "name",
            "description",
            "creationtimestamp",
            "lastupdatetimestamp"
        })
        public static class Row {

            // This is the key of the group row.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            @XmlElement(name = "NAME", required = true)
            protected String name;
            // This is the only non-required string in the row. A missing DESCRIPTION element
            // leaves null, and a null value is left out when marshalling.
            @XmlElement(name = "DESCRIPTION")
            protected String description;
            @XmlElement(name = "CREATION_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar creationtimestamp;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the uuid property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getUUID() {
                return uuid;
            }

            /**
             * Sets the value of the uuid property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setUUID(String value) {
                this.uuid = value;
            }

            /**
             * Gets the value of the name property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getNAME() {
                return name;
            }

            /**
             * Sets the value of the name property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setNAME(String value) {
                this.name = value;
            }

            /**
             * Gets the value of the description property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getDESCRIPTION() {
                return description;
            }

            /**
             * Sets the value of the description property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setDESCRIPTION(String value) {
                this.description = value;
            }

            /**
             * Gets the value of the creationtimestamp property.
             *
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getCREATIONTIMESTAMP() {
                return creationtimestamp;
            }

            /**
             * Sets the value of the creationtimestamp property.
             *
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public void setCREATIONTIMESTAMP(XMLGregorianCalendar value) {
                this.creationtimestamp = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             *
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             *
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }

    // This class holds the rows of the role membership table. MEMBERTYPE is its only non-string,
    // non-timestamp column.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTAPPROLEMEMBERS {

        @XmlElement(name = "Row")
        protected List<Row> row;

        /**
         * Gets the rest of the content model.
         *
         */
        public List<Row> getRow() {
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }

        // The propOrder gives marshalling order by Java field name: uuid, roleid, memberid,
        // membertype, then the two timestamps.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "roleid",
            "memberid",
            "membertype",
            "creationtimestamp",
            "lastupdatetimestamp"
        })
        public static class Row {

            // This is the key of the membership row. ROLEID and MEMBERID carry no PrimaryKey
            // marker.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            @XmlElement(name = "ROLEID", required = true)
            protected String roleid;
            @XmlElement(name = "MEMBERID", required = true)
            protected String memberid;
            // This is a primitive short, so it is never null and is always written on marshalling.
            // An absent MEMBERTYPE element leaves the Java default 0. The default value 0 covers
            // an element that is present but empty. Either way the result cannot be told apart
            // from an explicit 0.
            @XmlElement(name = "MEMBERTYPE", defaultValue = "0")
            protected short membertype;
            @XmlElement(name = "CREATION_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar creationtimestamp;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the uuid property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getUUID() {
                return uuid;
            }

            /**
             * Sets the value of the uuid property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setUUID(String value) {
                this.uuid = value;
            }

            /**
             * Gets the value of the roleid property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getROLEID() {
                return roleid;
            }

            /**
             * Sets the value of the roleid property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setROLEID(String value) {
                this.roleid = value;
            }

            /**
             * Gets the value of the memberid property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getMEMBERID() {
                return memberid;
            }

            /**
             * Sets the value of the memberid property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setMEMBERID(String value) {
                this.memberid = value;
            }

            /**
             * Gets the value of the membertype property.
             *
             */
            public short getMEMBERTYPE() {
                // This returns 0 both when MEMBERTYPE was absent or empty and when it held 0.
                return membertype;
            }

            /**
             * Sets the value of the membertype property.
             *
             */
            public void setMEMBERTYPE(short value) {
                this.membertype = value;
            }

            /**
             * Gets the value of the creationtimestamp property.
             *
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getCREATIONTIMESTAMP() {
                return creationtimestamp;
            }

            /**
             * Sets the value of the creationtimestamp property.
             *
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public void setCREATIONTIMESTAMP(XMLGregorianCalendar value) {
                this.creationtimestamp = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             *
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             *
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }

    // This class holds the rows of the role table.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTAPPROLE {

        @XmlElement(name = "Row")
        protected List<Row> row;

        /**
         * Gets the rest of the content model.
         *
         */
        public List<Row> getRow() {
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }

        // This row is laid out like KMTAPPUSERGROUP.Row. It is kept as its own class so each table
        // maps to its own element content.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "name",
            "description",
            "creationtimestamp",
            "lastupdatetimestamp"
        })
        public static class Row {

            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            @XmlElement(name = "NAME", required = true)
            protected String name;
            // DESCRIPTION is optional here as in the group row. A null value is left out when
            // marshalling.
            @XmlElement(name = "DESCRIPTION")
            protected String description;
            @XmlElement(name = "CREATION_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar creationtimestamp;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the uuid property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getUUID() {
                return uuid;
            }

            /**
             * Sets the value of the uuid property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setUUID(String value) {
                this.uuid = value;
            }

            /**
             * Gets the value of the name property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getNAME() {
                return name;
            }

            /**
             * Sets the value of the name property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setNAME(String value) {
                this.name = value;
            }

            /**
             * Gets the value of the description property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getDESCRIPTION() {
                return description;
            }

            /**
             * Sets the value of the description property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setDESCRIPTION(String value) {
                this.description = value;
            }

            /**
             * Gets the value of the creationtimestamp property.
             *
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getCREATIONTIMESTAMP() {
                return creationtimestamp;
            }

            /**
             * Sets the value of the creationtimestamp property.
             *
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public void setCREATIONTIMESTAMP(XMLGregorianCalendar value) {
                this.creationtimestamp = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             *
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             *
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }

    // This class holds the rows of the client user table. Its row has only a last update
    // timestamp, with no creation timestamp.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTCLIENTUSERS {

        @XmlElement(name = "Row")
        protected List<Row> row;

        /**
         * Gets the rest of the content model.
         *
         */
        public List<Row> getRow() {
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }

        // Marshalling order is uuid, clientuuid, userid, lastupdatetimestamp. USER_ID maps to the
        // field userid, not to a field of the same spelling.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "clientuuid",
            "userid",
            "lastupdatetimestamp"
        })
        public static class Row {

            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            @XmlElement(name = "CLIENT_UUID", required = true)
            protected String clientuuid;
            @XmlElement(name = "USER_ID", required = true)
            protected String userid;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the uuid property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getUUID() {
                return uuid;
            }

            /**
             * Sets the value of the uuid property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setUUID(String value) {
                this.uuid = value;
            }

            /**
             * Gets the value of the clientuuid property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getCLIENTUUID() {
                return clientuuid;
            }

            /**
             * Sets the value of the clientuuid property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setCLIENTUUID(String value) {
                this.clientuuid = value;
            }

            /**
             * Gets the value of the userid property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getUSERID() {
                return userid;
            }

            /**
             * Sets the value of the userid property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setUSERID(String value) {
                this.userid = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             *
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             *
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }

    // This class holds the rows of the client policy access table. The holder works like the
    // others, but its row has no marked key.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTCLIENTPOLICYACCESS {

        @XmlElement(name = "Row")
        protected List<Row> row;

        /**
         * Gets the rest of the content model.
         *
         */
        public List<Row> getRow() {
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }

        // The first two columns are UUID references, but neither is marked as key. Marshalling
        // order is clientuuid, clientpolicyuuid, typeofentity, entityref, lastupdatetimestamp.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "clientuuid",
            "clientpolicyuuid",
            "typeofentity",
            "entityref",
            "lastupdatetimestamp"
        })
        public static class Row {

            // No field in this row carries PrimaryKey. All four string columns are required, and
            // the row has no creation timestamp.
            @XmlElement(name = "CLIENT_UUID", required = true)
            protected String clientuuid;
            @XmlElement(name = "CLIENT_POLICY_UUID", required = true)
            protected String clientpolicyuuid;
            @XmlElement(name = "TYPE_OF_ENTITY", required = true)
            protected String typeofentity;
            @XmlElement(name = "ENTITY_REF", required = true)
            protected String entityref;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the clientuuid property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getCLIENTUUID() {
                return clientuuid;
            }

            /**
             * Sets the value of the clientuuid property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setCLIENTUUID(String value) {
                this.clientuuid = value;
            }

            /**
             * Gets the value of the clientpolicyuuid property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getCLIENTPOLICYUUID() {
                return clientpolicyuuid;
            }

            /**
             * Sets the value of the clientpolicyuuid property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setCLIENTPOLICYUUID(String value) {
                this.clientpolicyuuid = value;
            }

            /**
             * Gets the value of the typeofentity property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getTYPEOFENTITY() {
                return typeofentity;
            }

            /**
             * Sets the value of the typeofentity property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setTYPEOFENTITY(String value) {
                this.typeofentity = value;
            }

            /**
             * Gets the value of the entityref property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getENTITYREF() {
                return entityref;
            }

            /**
             * Sets the value of the entityref property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setENTITYREF(String value) {
                this.entityref = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             *
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             *
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }

    // This class holds the rows of the client policy table.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTCLIENTPOLICY {

        @XmlElement(name = "Row")
        protected List<Row> row;

        /**
         * Gets the rest of the content model.
         *
         */
        public List<Row> getRow() {
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }

        // Marshalling order is uuid, operation, typeofobject, lastupdatetimestamp. Every element
        // is required, and none is nillable.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "operation",
            "typeofobject",
            "lastupdatetimestamp"
        })
        public static class Row {

            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            @XmlElement(name = "OPERATION", required = true)
            protected String operation;
            @XmlElement(name = "TYPE_OF_OBJECT", required = true)
            protected String typeofobject;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the uuid property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getUUID() {
                return uuid;
            }

            /**
             * Sets the value of the uuid property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setUUID(String value) {
                this.uuid = value;
            }

            /**
             * Gets the value of the operation property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getOPERATION() {
                return operation;
            }

            /**
             * Sets the value of the operation property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setOPERATION(String value) {
                this.operation = value;
            }

            /**
             * Gets the value of the typeofobject property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getTYPEOFOBJECT() {
                return typeofobject;
            }

            /**
             * Sets the value of the typeofobject property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setTYPEOFOBJECT(String value) {
                this.typeofobject = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             *
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             *
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }

    // This class holds the rows of the KMTTEMPL table. It is the only table mixing nillable
    // strings with a primitive column.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTTEMPL {

        @XmlElement(name = "Row")
        protected List<Row> row;

        /**
         * Gets the rest of the content model.
         *
         */
        public List<Row> getRow() {
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }

        // Four string columns are required and nillable. VERSION is primitive, so only UUID and
        // the timestamp can be truly absent after unmarshalling.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "templname",
            "type",
            "appname",
            "templ",
            "version",
            "lastupdatetimestamp"
        })
        public static class Row {

            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            // Required and nillable together mean the element is always written. A null value is
            // marshalled as an empty element with xsi:nil="true" rather than left out, and a nil
            // element reads back as null.
            @XmlElement(name = "TEMPLNAME", required = true, nillable = true)
            protected String templname;
            @XmlElement(name = "TYPE", required = true, nillable = true)
            protected String type;
            @XmlElement(name = "APPNAME", required = true, nillable = true)
            protected String appname;
            @XmlElement(name = "TEMPL", required = true, nillable = true)
            protected String templ;
            // This is a primitive int and not required, yet it is always marshalled. A missing
            // VERSION element reads back as 0, the same as an explicit 0.
            @XmlElement(name = "VERSION")
            protected int version;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the uuid property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getUUID() {
                return uuid;
            }

            /**
             * Sets the value of the uuid property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setUUID(String value) {
                this.uuid = value;
            }

            /**
             * Gets the value of the templname property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getTEMPLNAME() {
                return templname;
            }

            /**
             * Sets the value of the templname property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setTEMPLNAME(String value) {
                this.templname = value;
            }

            /**
             * Gets the value of the type property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getTYPE() {
                return type;
            }

            /**
             * Sets the value of the type property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setTYPE(String value) {
                this.type = value;
            }

            /**
             * Gets the value of the appname property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getAPPNAME() {
                return appname;
            }

            /**
             * Sets the value of the appname property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setAPPNAME(String value) {
                this.appname = value;
            }

            /**
             * Gets the value of the templ property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getTEMPL() {
                return templ;
            }

            /**
             * Sets the value of the templ property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setTEMPL(String value) {
                this.templ = value;
            }

            /**
             * Gets the value of the version property.
             *
             */
            public int getVERSION() {
                // This returns 0 both when VERSION was absent and when it held 0.
                return version;
            }

            /**
             * Sets the value of the version property.
             *
             */
            public void setVERSION(int value) {
                this.version = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             *
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             *
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }

/**
 * Root of the database export. Its nested table-holder classes each keep a
 * list of row objects with their getters and setters.
 */
	
	// Holds the rows of the KMTSCHTASK table. Each row is one repeated "Row" element.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTSCHTASK {

		// With field access, JAXB fills this list directly while unmarshalling. There is no
		// setter, so callers change the rows only through the list that getRow returns.
		@XmlElement(name = "Row")
		protected List<Row> row;

		// Never returns null. A holder with no Row elements gets an empty list on first call. The
		// list returned is the live field, so adding to it adds rows to the export.
		public List<Row> getRow() {
			if (row == null) {
				row = new ArrayList<Row>();
			}
			return this.row;
		}

		// propOrder names Java fields, not XML element names. Renaming a field without updating
		// this list makes JAXB reject the class when the context is built. The list also fixes the
		// order in which elements are written.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "taskid", "version", "rowversion",
				"tasktype", "tasksuspended", "cancelled", "nextfiretime",
				"startbyinterval", "startbytime", "validfromtime",
				"validtotime", "repeatinterval", "maxrepeats", "repeatsleft",
				"taskinfo", "name", "autopurge", "failureaction", "maxattempts",
				"qos", "partitionid", "ownertoken", "createtime",
				"lastupdatetimestamp" })
		public static class Row {

			// The BigDecimal keeps the numeric column value exactly as written, with no rounding
			// to a long or double.
			@XmlElement(name = "TASKID", required = true)
			@PrimaryKey
			protected BigDecimal taskid;
			@XmlElement(name = "VERSION", required = true)
			protected String version;
			// A primitive field with required unset reads as 0 when the element is absent. An
			// absent ROW_VERSION cannot be told apart from an explicit 0.
			@XmlElement(name = "ROW_VERSION")
			protected int rowversion;
			@XmlElement(name = "TASKTYPE")
			protected int tasktype;
			@XmlElement(name = "TASKSUSPENDED")
			protected short tasksuspended;
			@XmlElement(name = "CANCELLED")
			protected short cancelled;
			@XmlElement(name = "NEXTFIRETIME", required = true)
			protected BigDecimal nextfiretime;
			// Both required and nillable: the element must be present but may carry xsi:nil, which
			// leaves the field null.
			@XmlElement(name = "STARTBYINTERVAL", required = true, nillable = true)
			protected String startbyinterval;
			@XmlElement(name = "STARTBYTIME", required = true, nillable = true)
			protected BigDecimal startbytime;
			@XmlElement(name = "VALIDFROMTIME", required = true, nillable = true)
			protected BigDecimal validfromtime;
			@XmlElement(name = "VALIDTOTIME", required = true, nillable = true)
			protected BigDecimal validtotime;
			@XmlElement(name = "REPEATINTERVAL", required = true, nillable = true)
			protected String repeatinterval;
			@XmlElement(name = "MAXREPEATS")
			protected int maxrepeats;
			@XmlElement(name = "REPEATSLEFT")
			protected int repeatsleft;
			// JAXB maps byte[] to base64Binary, so this column appears as base64 text in the XML.
			@XmlElement(name = "TASKINFO", required = true, nillable = true)
			protected byte[] taskinfo;
			@XmlElement(name = "NAME", required = true)
			protected String name;
			@XmlElement(name = "AUTOPURGE")
			protected int autopurge;
			// The Integer wrapper lets an xsi:nil element come through as null. The plain int
			// columns above cannot represent null.
			@XmlElement(name = "FAILUREACTION", required = true, type = Integer.class, nillable = true)
			protected Integer failureaction;
			@XmlElement(name = "MAXATTEMPTS", required = true, type = Integer.class, nillable = true)
			protected Integer maxattempts;
			@XmlElement(name = "QOS", required = true, type = Integer.class, nillable = true)
			protected Integer qos;
			@XmlElement(name = "PARTITIONID", required = true, type = Integer.class, nillable = true)
			protected Integer partitionid;
			@XmlElement(name = "OWNERTOKEN", required = true)
			protected String ownertoken;
			@XmlElement(name = "CREATETIME", required = true)
			protected BigDecimal createtime;
			// Read and written as an xs:dateTime value.
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;

			// Getter names are upper case and do not drive the binding. With field access, the XML
			// names come only from the @XmlElement annotations on the fields.
			public BigDecimal getTASKID() {
				return this.taskid;
			}

			public void setTASKID(BigDecimal taskid) {
				this.taskid = taskid;
			}

			public String getVERSION() {
				return this.version;
			}

			public void setVERSION(String version) {
				this.version = version;
			}

			public int getROWVERSION() {
				return this.rowversion;
			}

			public void setROWVERSION(int rowversion) {
				this.rowversion = rowversion;
			}

			public int getTASKTYPE() {
				return this.tasktype;
			}

			public void setTASKTYPE(int tasktype) {
				this.tasktype = tasktype;
			}

			public short getTASKSUSPENDED() {
				return this.tasksuspended;
			}

			public void setTASKSUSPENDED(short tasksuspended) {
				this.tasksuspended = tasksuspended;
			}

			public short getCANCELLED() {
				return this.cancelled;
			}

			public void setCANCELLED(short cancelled) {
				this.cancelled = cancelled;
			}

			public BigDecimal getNEXTFIRETIME() {
				return this.nextfiretime;
			}

			public void setNEXTFIRETIME(BigDecimal nextfiretime) {
				this.nextfiretime = nextfiretime;
			}

			public String getSTARTBYINTERVAL() {
				return this.startbyinterval;
			}

			public void setSTARTBYINTERVAL(String startbyinterval) {
				this.startbyinterval = startbyinterval;
			}

			public BigDecimal getSTARTBYTIME() {
				return this.startbytime;
			}

			public void setSTARTBYTIME(BigDecimal startbytime) {
				this.startbytime = startbytime;
			}

			public BigDecimal getVALIDFROMTIME() {
				return this.validfromtime;
			}

			public void setVALIDFROMTIME(BigDecimal validfromtime) {
				this.validfromtime = validfromtime;
			}

			public BigDecimal getVALIDTOTIME() {
				return this.validtotime;
			}

			public void setVALIDTOTIME(BigDecimal validtotime) {
				this.validtotime = validtotime;
			}

			public String getREPEATINTERVAL() {
				return this.repeatinterval;
			}

			public void setREPEATINTERVAL(String repeatinterval) {
				this.repeatinterval = repeatinterval;
			}

			public int getMAXREPEATS() {
				return this.maxrepeats;
			}

			public void setMAXREPEATS(int maxrepeats) {
				this.maxrepeats = maxrepeats;
			}

			public int getREPEATSLEFT() {
				return this.repeatsleft;
			}

			public void setREPEATSLEFT(int repeatsleft) {
				this.repeatsleft = repeatsleft;
			}

			// Returns the stored array itself, so changes to it change this row.
			public byte[] getTASKINFO() {
				return this.taskinfo;
			}

			// Stores the caller's array without copying it. Later changes the caller makes to that
			// array show up in this row.
			public void setTASKINFO(byte[] taskinfo) {
				this.taskinfo = taskinfo;
			}

			public String getNAME() {
				return this.name;
			}

			public void setNAME(String name) {
				this.name = name;
			}

			public int getAUTOPURGE() {
				return this.autopurge;
			}

			public void setAUTOPURGE(int autopurge) {
				this.autopurge = autopurge;
			}

			public Integer getFAILUREACTION() {
				return this.failureaction;
			}

			public void setFAILUREACTION(Integer failureaction) {
				this.failureaction = failureaction;
			}

			public Integer getMAXATTEMPTS() {
				return this.maxattempts;
			}

			public void setMAXATTEMPTS(Integer maxattempts) {
				this.maxattempts = maxattempts;
			}

			public Integer getQOS() {
				return this.qos;
			}

			public void setQOS(Integer qos) {
				this.qos = qos;
			}

			public Integer getPARTITIONID() {
				return this.partitionid;
			}

			public void setPARTITIONID(Integer partitionid) {
				this.partitionid = partitionid;
			}

			public String getOWNERTOKEN() {
				return this.ownertoken;
			}

			public void setOWNERTOKEN(String ownertoken) {
				this.ownertoken = ownertoken;
			}

			public BigDecimal getCREATETIME() {
				return this.createtime;
			}

			public void setCREATETIME(BigDecimal createtime) {
				this.createtime = createtime;
			}

			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return this.lastupdatetimestamp;
			}

			public void setLASTUPDATETIMESTAMP(
					XMLGregorianCalendar lastupdatetimestamp) {
				this.lastupdatetimestamp = lastupdatetimestamp;
			}
		}
	}

	// Holds the rows of KMTSCHLMPR. Its Row class marks no field with @PrimaryKey, so code keyed
	// on that annotation finds no key columns here.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTSCHLMPR {

		@XmlElement(name = "Row")
		protected List<SKLMDB.KMTSCHLMPR.Row> row;

		public List<SKLMDB.KMTSCHLMPR.Row> getRow() {
			if (row == null) {
				row = new ArrayList<SKLMDB.KMTSCHLMPR.Row>();
			}
			return this.row;
		}

		// Each row is a LEASENAME, NAME, VALUE triple, and all three elements are required.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "leasename", "name", "value" })
		public static class Row {

			@XmlElement(name = "LEASENAME", required = true)
			protected String leasename;
			@XmlElement(name = "NAME", required = true)
			protected String name;
			@XmlElement(name = "VALUE", required = true)
			protected String value;

			public String getLEASENAME() {
				return this.leasename;
			}

			public void setLEASENAME(String leasename) {
				this.leasename = leasename;
			}

			public String getNAME() {
				return this.name;
			}

			public void setNAME(String name) {
				this.name = name;
			}

			public String getVALUE() {
				return this.value;
			}

			public void setVALUE(String value) {
				this.value = value;
			}
		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTSCHLMGR {

		@XmlElement(name = "Row")
		protected List<SKLMDB.KMTSCHLMGR.Row> row;

		public List<SKLMDB.KMTSCHLMGR.Row> getRow() {
			if (row == null) {
				row = new ArrayList<SKLMDB.KMTSCHLMGR.Row>();
			}
			return this.row;
		}

		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "leasename", "leaseowner",
				"leaseexpiretime", "disabled" })
		public static class Row {

			// LEASENAME is the single key column of this table. KMTSCHLMPR rows carry the same
			// LEASENAME element but have no key marked.
			@XmlElement(name = "LEASENAME", required = true)
			@PrimaryKey
			protected String leasename;
			@XmlElement(name = "LEASEOWNER", required = true)
			protected String leaseowner;
			// A nil LEASE_EXPIRE_TIME leaves this field null.
			@XmlElement(name = "LEASE_EXPIRE_TIME", required = true, nillable = true)
			protected BigDecimal leaseexpiretime;
			@XmlElement(name = "DISABLED", required = true, nillable = true)
			protected String disabled;

			public String getLEASENAME() {
				return this.leasename;
			}

			public void setLEASENAME(String leasename) {
				this.leasename = leasename;
			}

			public String getLEASEOWNER() {
				return this.leaseowner;
			}

			public void setLEASEOWNER(String leaseowner) {
				this.leaseowner = leaseowner;
			}

			public BigDecimal getLEASEEXPIRETIME() {
				return this.leaseexpiretime;
			}

			public void setLEASEEXPIRETIME(BigDecimal leaseexpiretime) {
				this.leaseexpiretime = leaseexpiretime;
			}

			public String getDISABLED() {
				return this.disabled;
			}

			public void setDISABLED(String disabled) {
				this.disabled = disabled;
			}
		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTPOLICY {

		@XmlElement(name = "Row")
		protected List<Row> row;

		public List<Row> getRow() {
			if (row == null) {
				row = new ArrayList<KMTPOLICY.Row>();
			}
			return this.row;
		}

		// propOrder spells this field "manadatory" to match the field name below. The two must
		// stay identical.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "uuid", "manadatory", "policytype",
				"policy", "version", "lastupdatetimestamp" })
		public static class Row {

			@XmlElement(name = "UUID", required = true)
			@PrimaryKey
			protected String uuid;
			// A primitive short, so an absent MANADATORY element reads as 0.
			@XmlElement(name = "MANADATORY")
			protected short manadatory;
			@XmlElement(name = "POLICYTYPE")
			protected short policytype;
			@XmlElement(name = "POLICY", required = true)
			protected String policy;
			// Unlike KMTSCHTASK, where VERSION is a required String, VERSION here is a primitive
			// int and reads as 0 when absent.
			@XmlElement(name = "VERSION")
			protected int version;
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;

			public String getUUID() {
				return this.uuid;
			}

			public void setUUID(String uuid) {
				this.uuid = uuid;
			}

			public short getMANADATORY() {
				return this.manadatory;
			}

			public void setMANADATORY(short manadatory) {
				this.manadatory = manadatory;
			}

			public short getPOLICYTYPE() {
				return this.policytype;
			}

			public void setPOLICYTYPE(short policytype) {
				this.policytype = policytype;
			}

			public String getPOLICY() {
				return this.policy;
			}

			public void setPOLICY(String policy) {
				this.policy = policy;
			}

			public int getVERSION() {
				return this.version;
			}

			public void setVERSION(int version) {
				this.version = version;
			}

			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return this.lastupdatetimestamp;
			}

			public void setLASTUPDATETIMESTAMP(
					XMLGregorianCalendar lastupdatetimestamp) {
				this.lastupdatetimestamp = lastupdatetimestamp;
			}
		}
	}

	// Holds the rows of KMTOBJECTCLIENTRN, one per pairing of a client UUID with an object UUID.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTOBJECTCLIENTRN {

		@XmlElement(name = "Row")
		protected List<Row> row;

		public List<Row> getRow() {
			if (row == null) {
				row = new ArrayList<KMTOBJECTCLIENTRN.Row>();
			}
			return this.row;
		}

		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "clientuuid", "objectuuid", "used",
				"lastupdatetimestamp" })
		public static class Row {

			// Together with OBJECT_UUID this forms a two-column key, so a client UUID alone may
			// repeat across rows.
			@XmlElement(name = "CLIENT_UUID", required = true)
			@PrimaryKey
			protected String clientuuid;
			@XmlElement(name = "OBJECT_UUID", required = true)
			@PrimaryKey
			protected String objectuuid;
			// A nil USED element gives null here, not 0.
			@XmlElement(name = "USED", required = true, type = Integer.class, nillable = true)
			protected Integer used;
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;

			public String getCLIENTUUID() {
				return this.clientuuid;
			}

			public void setCLIENTUUID(String clientuuid) {
				this.clientuuid = clientuuid;
			}

			public String getOBJECTUUID() {
				return this.objectuuid;
			}

			public void setOBJECTUUID(String objectuuid) {
				this.objectuuid = objectuuid;
			}

			public Integer getUSED() {
				return this.used;
			}

			public void setUSED(Integer used) {
				this.used = used;
			}

			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return this.lastupdatetimestamp;
			}

			public void setLASTUPDATETIMESTAMP(
					XMLGregorianCalendar lastupdatetimestamp) {
				this.lastupdatetimestamp = lastupdatetimestamp;
			}
		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTOBJECT {

		@XmlElement(name = "Row")
		protected List<Row> row;

		public List<Row> getRow() {
			if (row == null) {
				row = new ArrayList<KMTOBJECT.Row>();
			}
			return this.row;
		}

		// Each row carries five ADD_COL string columns, all required but nillable, so any of them
		// may be null after unmarshalling.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "uuid", "puuid", "name", "type",
				"typetable", "addcol1", "addcol2", "addcol3", "addcol4",
				"addcol5", "lastupdatetimestamp" })
		public static class Row {

			@XmlElement(name = "UUID", required = true)
			@PrimaryKey
			protected String uuid;
			// Required but nillable: a nil PUUID leaves this field null.
			@XmlElement(name = "PUUID", required = true, nillable = true)
			protected String puuid;
			@XmlElement(name = "NAME", required = true, nillable = true)
			protected String name;
			// TYPE is a primitive int, so an absent element reads as 0.
			@XmlElement(name = "TYPE")
			protected int type;
			@XmlElement(name = "TYPE_TABLE", required = true, nillable = true)
			protected String typetable;
			@XmlElement(name = "ADD_COL_1", required = true, nillable = true)
			protected String addcol1;
			@XmlElement(name = "ADD_COL_2", required = true, nillable = true)
			protected String addcol2;
			@XmlElement(name = "ADD_COL_3", required = true, nillable = true)
			protected String addcol3;
			@XmlElement(name = "ADD_COL_4", required = true, nillable = true)
			protected String addcol4;
			@XmlElement(name = "ADD_COL_5", required = true, nillable = true)
			protected String addcol5;
			// Unlike the other tables, this LAST_UPDATE_TIMESTAMP carries no @XmlSchemaType
			// annotation.
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			protected XMLGregorianCalendar lastupdatetimestamp;

			public String getUUID() {
				return this.uuid;
			}

			public void setUUID(String uuid) {
				this.uuid = uuid;
			}

			public String getPUUID() {
				return this.puuid;
			}

			public void setPUUID(String puuid) {
				this.puuid = puuid;
			}

			public String getNAME() {
				return this.name;
			}

			public void setNAME(String name) {
				this.name = name;
			}

			public int getTYPE() {
				return this.type;
			}

			public void setTYPE(int type) {
				this.type = type;
			}

			public String getTYPETABLE() {
				return this.typetable;
			}

			public void setTYPETABLE(String typetable) {
				this.typetable = typetable;
			}

			public String getADDCOL1() {
				return this.addcol1;
			}

			public void setADDCOL1(String addcol1) {
				this.addcol1 = addcol1;
			}

			public String getADDCOL2() {
				return this.addcol2;
			}

			public void setADDCOL2(String addcol2) {
				this.addcol2 = addcol2;
			}

			public String getADDCOL3() {
				return this.addcol3;
			}

			public void setADDCOL3(String addcol3) {
				this.addcol3 = addcol3;
			}

			public String getADDCOL4() {
				return this.addcol4;
			}

			public void setADDCOL4(String addcol4) {
				this.addcol4 = addcol4;
			}

			public String getADDCOL5() {
				return this.addcol5;
			}

			public void setADDCOL5(String addcol5) {
				this.addcol5 = addcol5;
			}

			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return this.lastupdatetimestamp;
			}

			public void setLASTUPDATETIMESTAMP(
					XMLGregorianCalendar lastupdatetimestamp) {
				this.lastupdatetimestamp = lastupdatetimestamp;
			}
		}
	}

/**
 * Field access makes JAXB bind the annotated fields directly, so the upper-case getter and setter
 * names play no part in the XML mapping. The empty propOrder leaves the order of child elements
 * unconstrained.
 */

;

    // This type holds the rows of the KMT_NOTIFICATIONS table as a repeated Row element. An empty
    // table gives an empty list, never null.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTNOTIFICATIONS {

        @XmlElement(name = "Row")
        protected List<SKLMDB.KMTNOTIFICATIONS.Row> row;

        // The list is created on first access, so this never returns null. There is no setter:
        // callers add or remove rows by changing the returned live list.
        public List<SKLMDB.KMTNOTIFICATIONS.Row> getRow() {
            if (row == null) {
                row = new ArrayList<SKLMDB.KMTNOTIFICATIONS.Row>();
            }
            return this.row;
        }

        // propOrder lists Java field names, not XML element names, and fixes the order of the
        // elements when marshalling. Renaming a field without updating this list makes JAXB reject
        // the class when the context is built.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "clientuuid",
            "keycertuuid",
            "state",
            "notifypolicyuuid",
            "numnotifyattempts",
            "numnotifyremaining",
            "timestamplastnotify",
            "addcol1",
            "addcol2",
            "addcol3",
            "addcol4",
            "addcol5",
            "lastupdatetimestamp"
        })
        public static class Row {

            // The UUID is the field marked as the row key; it is required in the schema but not
            // nillable, so a null value is simply omitted on output.
            @XmlElement(name = "UUID", required = true)@PrimaryKey
            protected String uuid;
            @XmlElement(name = "CLIENT_UUID", required = true)
            protected String clientuuid;
            @XmlElement(name = "KEYCERT_UUID", required = true)
            protected String keycertuuid;
            // Because STATE is nillable and boxed, a null value is written as an element with
            // xsi:nil="true", and a nil element reads back as null.
            @XmlElement(name = "STATE", required = true, type = Integer.class, nillable = true)
            protected Integer state;
            @XmlElement(name = "NOTIFY_POLICY_UUID", required = true)
            protected String notifypolicyuuid;
            // This is a primitive int, so it can never be null. An absent element leaves the
            // default 0, which cannot be told apart from an explicit 0.
            @XmlElement(name = "NUM_NOTIFY_ATTEMPTS")
            protected int numnotifyattempts;
            @XmlElement(name = "NUM_NOTIFY_REMAINING")
            protected int numnotifyremaining;
            // A null last-notify time is written as a nil element, unlike LAST_UPDATE_TIMESTAMP
            // below, which is dropped when null.
            @XmlElement(name = "TIMESTAMP_LAST_NOTIFY", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar timestamplastnotify;
            // The five ADD_COL fields are nillable strings. A null value is written as xsi:nil, so
            // the element is present but empty, and it is not omitted.
            @XmlElement(name = "ADD_COL_1", required = true, nillable = true)
            protected String addcol1;
            @XmlElement(name = "ADD_COL_2", required = true, nillable = true)
            protected String addcol2;
            @XmlElement(name = "ADD_COL_3", required = true, nillable = true)
            protected String addcol3;
            @XmlElement(name = "ADD_COL_4", required = true, nillable = true)
            protected String addcol4;
            @XmlElement(name = "ADD_COL_5", required = true, nillable = true)
            protected String addcol5;
            // This element is required but not nillable, so a null value is left out of the output
            // instead of being written as xsi:nil. Unmarshalling does not enforce required=true
            // either.
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            public String getUUID() {
                return uuid;
            }

            public void setUUID(String value) {
                this.uuid = value;
            }

            public String getCLIENTUUID() {
                return clientuuid;
            }

            public void setCLIENTUUID(String value) {
                this.clientuuid = value;
            }

            public String getKEYCERTUUID() {
                return keycertuuid;
            }

            public void setKEYCERTUUID(String value) {
                this.keycertuuid = value;
            }

            // This can return null when STATE was nil or absent in the input; unboxing it without
            // a check throws NullPointerException.
            public Integer getSTATE() {
                return state;
            }

            public void setSTATE(Integer value) {
                this.state = value;
            }

            public String getNOTIFYPOLICYUUID() {
                return notifypolicyuuid;
            }

            public void setNOTIFYPOLICYUUID(String value) {
                this.notifypolicyuuid = value;
            }

            // This returns 0 both for a stored 0 and for a row whose element was missing.
            public int getNUMNOTIFYATTEMPTS() {
                return numnotifyattempts;
            }

            public void setNUMNOTIFYATTEMPTS(int value) {
                this.numnotifyattempts = value;
            }

            public int getNUMNOTIFYREMAINING() {
                return numnotifyremaining;
            }

            public void setNUMNOTIFYREMAINING(int value) {
                this.numnotifyremaining = value;
            }

            public XMLGregorianCalendar getTIMESTAMPLASTNOTIFY() {
                return timestamplastnotify;
            }

            public void setTIMESTAMPLASTNOTIFY(XMLGregorianCalendar value) {
                this.timestamplastnotify = value;
            }

            public String getADDCOL1() {
                return addcol1;
            }

            public void setADDCOL1(String value) {
                this.addcol1 = value;
            }

            public String getADDCOL2() {
                return addcol2;
            }

            public void setADDCOL2(String value) {
                this.addcol2 = value;
            }

            public String getADDCOL3() {
                return addcol3;
            }

            public void setADDCOL3(String value) {
                this.addcol3 = value;
            }

            public String getADDCOL4() {
                return addcol4;
            }

            public void setADDCOL4(String value) {
                this.addcol4 = value;
            }

            public String getADDCOL5() {
                return addcol5;
            }

            public void setADDCOL5(String value) {
                this.addcol5 = value;
            }

            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }


    // This type holds the rows of the notification policy table. It follows the same Row-list
    // pattern and lazy creation as KMTNOTIFICATIONS.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTNOTIFICATIONPOLICY {

        @XmlElement(name = "Row")
        protected List<SKLMDB.KMTNOTIFICATIONPOLICY.Row> row;

        public List<SKLMDB.KMTNOTIFICATIONPOLICY.Row> getRow() {
            if (row == null) {
                row = new ArrayList<SKLMDB.KMTNOTIFICATIONPOLICY.Row>();
            }
            return this.row;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "longnotifyperiod",
            "shortnotifyperiod",
            "prinotifytype",
            "bkupnotifytype",
            "numnotifyfailures",
            "numnotify",
            "addcol1",
            "addcol2",
            "addcol3",
            "addcol4",
            "addcol5",
            "lastupdatetimestamp"
        })
        public static class Row {

            // This is the row key of the policy table, marked the same way as the notification
            // UUID.
            @XmlElement(name = "UUID", required = true)@PrimaryKey
            protected String uuid;
            // All counters and periods in the policy table are boxed and nillable, so each may be
            // null. Callers must check before doing arithmetic on them.
            @XmlElement(name = "LONG_NOTIFY_PERIOD", required = true, type = Integer.class, nillable = true)
            protected Integer longnotifyperiod;
            @XmlElement(name = "SHORT_NOTIFY_PERIOD", required = true, type = Integer.class, nillable = true)
            protected Integer shortnotifyperiod;
            @XmlElement(name = "PRI_NOTIFY_TYPE", required = true, type = Integer.class, nillable = true)
            protected Integer prinotifytype;
            @XmlElement(name = "BKUP_NOTIFY_TYPE", required = true, type = Integer.class, nillable = true)
            protected Integer bkupnotifytype;
            @XmlElement(name = "NUM_NOTIFY_FAILURES", required = true, type = Integer.class, nillable = true)
            protected Integer numnotifyfailures;
            @XmlElement(name = "NUM_NOTIFY", required = true, type = Integer.class, nillable = true)
            protected Integer numnotify;
            @XmlElement(name = "ADD_COL_1", required = true, nillable = true)
            protected String addcol1;
            @XmlElement(name = "ADD_COL_2", required = true, nillable = true)
            protected String addcol2;
            @XmlElement(name = "ADD_COL_3", required = true, nillable = true)
            protected String addcol3;
            @XmlElement(name = "ADD_COL_4", required = true, nillable = true)
            protected String addcol4;
            @XmlElement(name = "ADD_COL_5", required = true, nillable = true)
            protected String addcol5;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            public String getUUID() {
                return uuid;
            }

            public void setUUID(String value) {
                this.uuid = value;
            }

            public Integer getLONGNOTIFYPERIOD() {
                return longnotifyperiod;
            }

            public void setLONGNOTIFYPERIOD(Integer value) {
                this.longnotifyperiod = value;
            }

            public Integer getSHORTNOTIFYPERIOD() {
                return shortnotifyperiod;
            }

            public void setSHORTNOTIFYPERIOD(Integer value) {
                this.shortnotifyperiod = value;
            }

            public Integer getPRINOTIFYTYPE() {
                return prinotifytype;
            }

            public void setPRINOTIFYTYPE(Integer value) {
                this.prinotifytype = value;
            }

            public Integer getBKUPNOTIFYTYPE() {
                return bkupnotifytype;
            }

            public void setBKUPNOTIFYTYPE(Integer value) {
                this.bkupnotifytype = value;
            }

            public Integer getNUMNOTIFYFAILURES() {
                return numnotifyfailures;
            }

            public void setNUMNOTIFYFAILURES(Integer value) {
                this.numnotifyfailures = value;
            }

            public Integer getNUMNOTIFY() {
                return numnotify;
            }

            public void setNUMNOTIFY(Integer value) {
                this.numnotify = value;
            }

            public String getADDCOL1() {
                return addcol1;
            }

            public void setADDCOL1(String value) {
                this.addcol1 = value;
            }

            public String getADDCOL2() {
                return addcol2;
            }

            public void setADDCOL2(String value) {
                this.addcol2 = value;
            }

            public String getADDCOL3() {
                return addcol3;
            }

            public void setADDCOL3(String value) {
                this.addcol3 = value;
            }

            public String getADDCOL4() {
                return addcol4;
            }

            public void setADDCOL4(String value) {
                this.addcol4 = value;
            }

            public String getADDCOL5() {
                return addcol5;
            }

            public void setADDCOL5(String value) {
                this.addcol5 = value;
            }

            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }

    // This type holds the rows of the instance status table. It has no PrimaryKey field, so code
    // that looks for the marker finds none here.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTMMINSTANCESTATUS {

        @XmlElement(name = "Row")
        protected List<SKLMDB.KMTMMINSTANCESTATUS.Row> row;

        public List<SKLMDB.KMTMMINSTANCESTATUS.Row> getRow() {
            if (row == null) {
                row = new ArrayList<SKLMDB.KMTMMINSTANCESTATUS.Row>();
            }
            return this.row;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "instanceid",
            "time",
            "service",
            "tcpportstatus",
            "httpportstatus",
            "adminportstatus",
            "sslportstatus",
            "kmipportstatus",
            "dbportstatus",
            "hadrportstatus",
            "agentportstatus",
            "notificationsenttime",
            "notificationsentt0",
            "agentsreachable",
            "lastupdatetimestamp"
        })
        public static class Row {

            // INSTANCE_ID is required but not marked as a key; several rows may share it.
            @XmlElement(name = "INSTANCE_ID", required = true)
            protected String instanceid;
            // TIME is mapped as an XML dateTime. A null value is omitted from the output instead
            // of being written as nil.
            @XmlElement(name = "TIME", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar time;
            @XmlElement(name = "SERVICE", required = true)
            protected String service;
            // Port status values are primitive shorts. An absent element reads as 0, and they can
            // never be nil.
            @XmlElement(name = "TCP_PORT_STATUS")
            protected short tcpportstatus;
            @XmlElement(name = "HTTP_PORT_STATUS")
            protected short httpportstatus;
            @XmlElement(name = "ADMIN_PORT_STATUS")
            protected short adminportstatus;
            @XmlElement(name = "SSL_PORT_STATUS")
            protected short sslportstatus;
            @XmlElement(name = "KMIP_PORT_STATUS")
            protected short kmipportstatus;
            @XmlElement(name = "DB_PORT_STATUS")
            protected short dbportstatus;
            @XmlElement(name = "HADR_PORT_STATUS")
            protected short hadrportstatus;
            @XmlElement(name = "AGENT_PORT_STATUS")
            protected short agentportstatus;
            // This value is kept as a plain String, not a dateTime, so it is passed through as
            // text without any calendar parsing or checking.
            @XmlElement(name = "NOTIFICATION_SENT_TIME", required = true)
            protected String notificationsenttime;
            // This is the same as NOTIFICATION_SENT_TIME: free text, required in the schema but
            // not nillable, and omitted when null.
            @XmlElement(name = "NOTIFICATION_SENT_T0", required = true)
            protected String notificationsentt0;
            @XmlElement(name = "AGENTS_REACHABLE", required = true)
            protected String agentsreachable;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            // Accessors return the stored reference as it is. XMLGregorianCalendar is mutable, so
            // changing a returned calendar changes the row.
            public String getINSTANCEID() {
                return instanceid;
            }

            public void setINSTANCEID(String value) {
                this.instanceid = value;
            }

            public XMLGregorianCalendar getTIME() {
                return time;
            }

            public void setTIME(XMLGregorianCalendar value) {
                this.time = value;
            }

            public String getSERVICE() {
                return service;
            }

            public void setSERVICE(String value) {
                this.service = value;
            }

            public short getTCPPORTSTATUS() {
                return tcpportstatus;
            }

            public void setTCPPORTSTATUS(short value) {
                this.tcpportstatus = value;
            }

            public short getHTTPPORTSTATUS() {
                return httpportstatus;
            }

            public void setHTTPPORTSTATUS(short value) {
                this.httpportstatus = value;
            }

            public short getADMINPORTSTATUS() {
                return adminportstatus;
            }

            public void setADMINPORTSTATUS(short value) {
                this.adminportstatus = value;
            }

            public short getSSLPORTSTATUS() {
                return sslportstatus;
            }

            public void setSSLPORTSTATUS(short value) {
                this.sslportstatus = value;
            }

            public short getKMIPPORTSTATUS() {
                return kmipportstatus;
            }

            public void setKMIPPORTSTATUS(short value) {
                this.kmipportstatus = value;
            }

            public short getDBPORTSTATUS() {
                return dbportstatus;
            }

            public void setDBPORTSTATUS(short value) {
                this.dbportstatus = value;
            }

            public short getHADRPORTSTATUS() {
                return hadrportstatus;
            }

            public void setHADRPORTSTATUS(short value) {
                this.hadrportstatus = value;
            }

            public short getAGENTPORTSTATUS() {
                return agentportstatus;
            }

            public void setAGENTPORTSTATUS(short value) {
                this.agentportstatus = value;
            }

            public String getNOTIFICATIONSENTTIME() {
                return notificationsenttime;
            }

            public void setNOTIFICATIONSENTTIME(String value) {
                this.notificationsenttime = value;
            }

            public String getNOTIFICATIONSENTT0() {
                return notificationsentt0;
            }

            public void setNOTIFICATIONSENTT0(String value) {
                this.notificationsentt0 = value;
            }

            public String getAGENTSREACHABLE() {
                return agentsreachable;
            }

            public void setAGENTSREACHABLE(String value) {
                this.agentsreachable = value;
            }

            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }

/**
 * Field access means JAXB reads and writes the fields directly, so the getters and setters below
 * are never called during binding. An empty propOrder leaves the order of child elements
 * unconstrained.
 */

    // Holds every row of the KMT_MM_INSTANCE table. The same Row-list shape repeats for each table
    // type below.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
	"row"
    })
    public static class KMTMMINSTANCE {

	// Each table row appears as a repeated "Row" element under the table element.
	@XmlElement(name = "Row")
	protected List<SKLMDB.KMTMMINSTANCE.Row> row;


	// Creates the list on first use, so this never returns null, even when the document had no Row
	// elements. There is no setter. Callers add rows through the returned live list, and the
	// binding fills that same list when unmarshalling.
	public List<SKLMDB.KMTMMINSTANCE.Row> getRow() {
	    if (row == null) {
		row = new ArrayList<SKLMDB.KMTMMINSTANCE.Row>();
	    }
	    return this.row;
	}

	// The propOrder names must match the Java field names exactly, not the XML element names. JAXB
	// rejects the class when the context is built if a field is missing from or extra to this
	// list. The list also fixes the element order on marshalling.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
	    "instanceid",
	    "name",
	    "clustername",
	    "iphostname",
	    "tcpport",
	    "httpport",
	    "adminport",
	    "sslport",
	    "kmipport",
	    "dbport",
	    "hadrport",
	    "agentport",
	    "hadrtype",
	    "instancetype",
	    "status",
	    "dbname",
	    "dbusername",
	    "dbpassword",
	    "sklmusername",
	    "sklmpassword",
	    "wasusername",
	    "waspassword",
	    "agentkeystorepassword",
	    "standbypriorityindex",
	    "actingprimary",
	    "isfaulty",
	    "isserverrestartrequired",
	    "owneremailaddr1",
	    "owneremailaddr2",
	    "lastupdatetimestamp"
	})
	public static class Row {

	    // The required flag shapes a generated schema. Without schema validation an absent element
	    // simply leaves this field null.
	    @XmlElement(name = "INSTANCE_ID", required = true)
	    protected String instanceid;
	    @XmlElement(name = "NAME", required = true)
	    protected String name;
	    @XmlElement(name = "CLUSTER_NAME", required = true)
	    protected String clustername;
	    @XmlElement(name = "IP_HOSTNAME", required = true)
	    protected String iphostname;
	    // Port fields are primitive ints, so an absent element leaves 0. A stored port of 0 cannot
	    // be told apart from a missing one.
	    @XmlElement(name = "TCP_PORT")
	    protected int tcpport;
	    @XmlElement(name = "HTTP_PORT")
	    protected int httpport;
	    @XmlElement(name = "ADMIN_PORT")
	    protected int adminport;
	    @XmlElement(name = "SSL_PORT")
	    protected int sslport;
	    @XmlElement(name = "KMIP_PORT")
	    protected int kmipport;
	    @XmlElement(name = "DB_PORT")
	    protected int dbport;
	    @XmlElement(name = "HADR_PORT")
	    protected int hadrport;
	    @XmlElement(name = "AGENT_PORT")
	    protected int agentport;
	    // The defaultValue takes effect when the element is present but empty. An absent element
	    // leaves the Java default for short, which is also 0.
	    @XmlElement(name = "HADR_TYPE", defaultValue = "0")
	    protected short hadrtype;
	    @XmlElement(name = "INSTANCE_TYPE", defaultValue = "0")
	    protected short instancetype;
	    @XmlElement(name = "STATUS", defaultValue = "0")
	    protected short status;
	    @XmlElement(name = "DB_NAME", required = true)
	    protected String dbname;
	    @XmlElement(name = "DB_USERNAME", required = true)
	    protected String dbusername;
	    @XmlElement(name = "DB_PASSWORD", required = true)
	    protected String dbpassword;
	    @XmlElement(name = "SKLM_USERNAME", required = true)
	    protected String sklmusername;
	    @XmlElement(name = "SKLM_PASSWORD", required = true)
	    protected String sklmpassword;
	    @XmlElement(name = "WAS_USERNAME", required = true)
	    protected String wasusername;
	    @XmlElement(name = "WAS_PASSWORD", required = true)
	    protected String waspassword;
	    @XmlElement(name = "AGENT_KEYSTORE_PASSWORD", required = true)
	    protected String agentkeystorepassword;
	    // Unlike the flag fields around it, this has no defaultValue, but an absent element still
	    // yields 0.
	    @XmlElement(name = "STANDBY_PRIORITY_INDEX")
	    protected short standbypriorityindex;
	    @XmlElement(name = "ACTING_PRIMARY", defaultValue = "0")
	    protected short actingprimary;
	    @XmlElement(name = "IS_FAULTY", defaultValue = "0")
	    protected short isfaulty;
	    @XmlElement(name = "IS_SERVER_RESTART_REQUIRED", defaultValue = "0")
	    protected short isserverrestartrequired;
	    @XmlElement(name = "OWNER_EMAIL_ADDR1", required = true)
	    protected String owneremailaddr1;
	    @XmlElement(name = "OWNER_EMAIL_ADDR2", required = true)
	    protected String owneremailaddr2;
	    // Bound as an xs:dateTime. The getter hands out the same mutable calendar instance that is
	    // stored.
	    @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
	    @XmlSchemaType(name = "dateTime")
	    protected XMLGregorianCalendar lastupdatetimestamp;


	    // Getter and setter names mirror the column names. With field access their spelling has no
	    // effect on the XML binding.
	    public String getINSTANCEID() {
		return instanceid;
	    }


	    public void setINSTANCEID(String value) {
		this.instanceid = value;
	    }


	    public String getNAME() {
		return name;
	    }


	    public void setNAME(String value) {
		this.name = value;
	    }


	    public String getCLUSTERNAME() {
		return clustername;
	    }


	    public void setCLUSTERNAME(String value) {
		this.clustername = value;
	    }


	    public String getIPHOSTNAME() {
		return iphostname;
	    }


	    public void setIPHOSTNAME(String value) {
		this.iphostname = value;
	    }


	    public int getTCPPORT() {
		return tcpport;
	    }


	    public void setTCPPORT(int value) {
		this.tcpport = value;
	    }


	    public int getHTTPPORT() {
		return httpport;
	    }


	    public void setHTTPPORT(int value) {
		this.httpport = value;
	    }


	    public int getADMINPORT() {
		return adminport;
	    }


	    public void setADMINPORT(int value) {
		this.adminport = value;
	    }


	    public int getSSLPORT() {
		return sslport;
	    }


	    public void setSSLPORT(int value) {
		this.sslport = value;
	    }


	    public int getKMIPPORT() {
		return kmipport;
	    }


	    public void setKMIPPORT(int value) {
		this.kmipport = value;
	    }

	    
	    public int getDBPORT() {
		return dbport;
	    }
	    

	    public void setDBPORT(int value) {
		this.dbport = value;
	    }

	    
	    public int getHADRPORT() {
		return hadrport;
	    }


	    public void setHADRPORT(int value) {
		this.hadrport = value;
	    }

	    
	    public int getAGENTPORT() {
		return agentport;
	    }


	    public void setAGENTPORT(int value) {
		this.agentport = value;
	    }
	    

	    public short getHADRTYPE() {
		return hadrtype;
	    }


	    public void setHADRTYPE(short value) {
		this.hadrtype = value;
	    }


	    public short getINSTANCETYPE() {
		return instancetype;
	    }


	    public void setINSTANCETYPE(short value) {
		this.instancetype = value;
	    }


	    public short getSTATUS() {
		return status;
	    }


	    public void setSTATUS(short value) {
		this.status = value;
	    }


	    public String getDBNAME() {
		return dbname;
	    }


	    public void setDBNAME(String value) {
		this.dbname = value;
	    }
	    
	    
	    public String getDBUSERNAME() {
		return dbusername;
	    }
	    

	    public void setDBUSERNAME(String value) {
		this.dbusername = value;
	    }
	    
	    
	    public String getDBPASSWORD() {
		return dbpassword;
	    }
	    

	    public void setDBPASSWORD(String value) {
		this.dbpassword = value;
	    }

	    
	    public String getSKLMUSERNAME() {
		return sklmusername;
	    }


	    public void setSKLMUSERNAME(String value) {
		this.sklmusername = value;
	    }

	    
	    public String getSKLMPASSWORD() {
		return sklmpassword;
	    }
	    

	    public void setSKLMPASSWORD(String value) {
		this.sklmpassword = value;
	    }


	    public String getWASUSERNAME() {
		return wasusername;
	    }


	    public void setWASUSERNAME(String value) {
		this.wasusername = value;
	    }

	    
	    public String getWASPASSWORD() {
		return waspassword;
	    }
	    

	    public void setWASPASSWORD(String value) {
		this.waspassword = value;
	    }

	    
	    public String getAGENTKEYSTOREPASSWORD() {
		return agentkeystorepassword;
	    }
	    

	    public void setAGENTKEYSTOREPASSWORD(String value) {
		this.agentkeystorepassword = value;
	    }
	    

	    public short getSTANDBYPRIORITYINDEX() {
		return standbypriorityindex;
	    }


	    public void setSTANDBYPRIORITYINDEX(short value) {
		this.standbypriorityindex = value;
	    }


	    public short getACTINGPRIMARY() {
		return actingprimary;
	    }


	    public void setACTINGPRIMARY(short value) {
		this.actingprimary = value;
	    }


	    public short getISFAULTY() {
		return isfaulty;
	    }


	    public void setISFAULTY(short value) {
		this.isfaulty = value;
	    }
	    
	    
	    public short getISSERVERRESTARTREQUIRED() {
		return isserverrestartrequired;
	    }

	    
	    public void setISSERVERRESTARTREQUIRED(short value) {
		this.isserverrestartrequired = value;
	    }
	    

	    public String getOWNEREMAILADDR1() {
		return owneremailaddr1;
	    }


	    public void setOWNEREMAILADDR1(String value) {
		this.owneremailaddr1 = value;
	    }
	    

	    public String getOWNEREMAILADDR2() {
		return owneremailaddr2;
	    }


	    public void setOWNEREMAILADDR2(String value) {
		this.owneremailaddr2 = value;
	    }
	    

	    public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
		return lastupdatetimestamp;
	    }


	    public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
		this.lastupdatetimestamp = value;
	    }
	}
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
	"row"
    })
    public static class KMTMMAGENTTRUSTSTORE {

	@XmlElement(name = "Row")
	protected List<SKLMDB.KMTMMAGENTTRUSTSTORE.Row> row;


	public List<SKLMDB.KMTMMAGENTTRUSTSTORE.Row> getRow() {
	    if (row == null) {
		row = new ArrayList<SKLMDB.KMTMMAGENTTRUSTSTORE.Row>();
	    }
	    return this.row;
	}

	// Row identity is the pair INSTANCE_ID and ALIAS_NAME. Two rows may share either value alone,
	// but not both.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
	    "instanceid",
	    "aliasname",
	    "keydata",
	    "trusted",
	    "lastupdatetimestamp"
	})
	public static class Row {

	    @XmlElement(name = "INSTANCE_ID", required = true)
	    @PrimaryKey
	    protected String instanceid;
	    @XmlElement(name = "ALIAS_NAME", required = true)
	    @PrimaryKey
	    protected String aliasname;
	    // Binary key material. By default JAXB carries a byte array as base64 text in the XML.
	    @XmlElement(name = "KEY_DATA", required = true)
	    protected byte[] keydata;
	    // Primitive short, so a missing TRUSTED element reads as 0.
	    @XmlElement(name = "TRUSTED")
	    protected short trusted;
	    @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
	    @XmlSchemaType(name = "dateTime")
	    protected XMLGregorianCalendar lastupdatetimestamp;


	    public String getINSTANCEID() {
		return instanceid;
	    }


	    public void setINSTANCEID(String value) {
		this.instanceid = value;
	    }


	    public String getALIASNAME() {
		return aliasname;
	    }


	    public void setALIASNAME(String value) {
		this.aliasname = value;
	    }


	    // Returns the stored array itself, so changes made by the caller alter this row.
	    public byte[] getKEYDATA() {
		return keydata;
	    }


	    // Keeps a reference to the caller's array rather than a copy.
	    public void setKEYDATA(byte[] value) {
		this.keydata = value;
	    }


	    public short getTRUSTED() {
		return trusted;
	    }


	    public void setTRUSTED(short value) {
		this.trusted = value;
	    }


	    public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
		return lastupdatetimestamp;
	    }


	    public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
		this.lastupdatetimestamp = value;
	    }
	}
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
	"row"
    })
    public static class KMTMETADATA {

	@XmlElement(name = "Row")
	protected List<SKLMDB.KMTMETADATA.Row> row;


	public List<SKLMDB.KMTMETADATA.Row> getRow() {
	    if (row == null) {
		row = new ArrayList<SKLMDB.KMTMETADATA.Row>();
	    }
	    return this.row;
	}

	// Carries no field marked as a primary key.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
	    "propertyname",
	    "propertyvalue",
	    "lastupdatetimestamp"
	})
	public static class Row {

	    @XmlElement(name = "PROPERTY_NAME", required = true)
	    protected String propertyname;
	    @XmlElement(name = "PROPERTY_VALUE", required = true)
	    protected String propertyvalue;
	    @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
	    @XmlSchemaType(name = "dateTime")
	    protected XMLGregorianCalendar lastupdatetimestamp;


	    public String getPROPERTYNAME() {
		return propertyname;
	    }


	    public void setPROPERTYNAME(String value) {
		this.propertyname = value;
	    }


	    public String getPROPERTYVALUE() {
		return propertyvalue;
	    }


	    public void setPROPERTYVALUE(String value) {
		this.propertyvalue = value;
	    }


	    public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
		return lastupdatetimestamp;
	    }


	    public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
		this.lastupdatetimestamp = value;
	    }
	}
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
	"row"
    })
    public static class KMTMASTERKEYMGMT {

	@XmlElement(name = "Row")
	protected List<SKLMDB.KMTMASTERKEYMGMT.Row> row;


	public List<SKLMDB.KMTMASTERKEYMGMT.Row> getRow() {
	    if (row == null) {
		row = new ArrayList<SKLMDB.KMTMASTERKEYMGMT.Row>();
	    }
	    return this.row;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
	    "srno",
	    "operation",
	    "fromstore",
	    "tostore",
	    "status",
	    "startedonhost",
	    "startedbyuser",
	    "masterkeysize",
	    "tablesprocessed",
	    "description",
	    "creationdate",
	    "lastupdatetimestamp"
	})
	public static class Row {

	    // The only key column for this table is a primitive int, so a row whose SRNO element is
	    // absent gets key 0.
	    @XmlElement(name = "SRNO")
	    @PrimaryKey
	    protected int srno;
	    @XmlElement(name = "OPERATION")
	    protected int operation;
	    @XmlElement(name = "FROM_STORE")
	    protected int fromstore;
	    @XmlElement(name = "TO_STORE")
	    protected int tostore;
	    // This STATUS is an int, while the instance table's STATUS is a short. Values are not
	    // interchangeable without a range check.
	    @XmlElement(name = "STATUS")
	    protected int status;
	    @XmlElement(name = "STARTED_ON_HOST", required = true)
	    protected String startedonhost;
	    @XmlElement(name = "STARTED_BY_USER", required = true)
	    protected String startedbyuser;
	    @XmlElement(name = "MASTER_KEY_SIZE")
	    protected int masterkeysize;
	    @XmlElement(name = "TABLES_PROCESSED", required = true)
	    protected String tablesprocessed;
	    @XmlElement(name = "DESCRIPTION", required = true)
	    protected String description;
	    // Two separate dateTime columns. CREATION_DATE and LAST_UPDATE_TIMESTAMP are set
	    // independently.
	    @XmlElement(name = "CREATION_DATE", required = true)
	    @XmlSchemaType(name = "dateTime")
	    protected XMLGregorianCalendar creationdate;
	    @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
	    @XmlSchemaType(name = "dateTime")
	    protected XMLGregorianCalendar lastupdatetimestamp;


	    public int getSRNO() {
		return srno;
	    }


	    public void setSRNO(int value) {
		this.srno = value;
	    }


	    public int getOPERATION() {
		return operation;
	    }


	    public void setOPERATION(int value) {
		this.operation = value;
	    }


	    public int getFROMSTORE() {
		return fromstore;
	    }


	    public void setFROMSTORE(int value) {
		this.fromstore = value;
	    }


	    public int getTOSTORE() {
		return tostore;
	    }


	    public void setTOSTORE(int value) {
		this.tostore = value;
	    }


	    public int getSTATUS() {
		return status;
	    }


	    public void setSTATUS(int value) {
		this.status = value;
	    }


	    public String getSTARTEDONHOST() {
		return startedonhost;
	    }


	    public void setSTARTEDONHOST(String value) {
		this.startedonhost = value;
	    }


	    public String getSTARTEDBYUSER() {
		return startedbyuser;
	    }


	    public void setSTARTEDBYUSER(String value) {
		this.startedbyuser = value;
	    }


	    public int getMASTERKEYSIZE() {
		return masterkeysize;
	    }


	    public void setMASTERKEYSIZE(int value) {
		this.masterkeysize = value;
	    }


	    public String getTABLESPROCESSED() {
		return tablesprocessed;
	    }


	    public void setTABLESPROCESSED(String value) {
		this.tablesprocessed = value;
	    }


	    public String getDESCRIPTION() {
		return description;
	    }


	    public void setDESCRIPTION(String value) {
		this.description = value;
	    }


	    public XMLGregorianCalendar getCREATIONDATE() {
		return creationdate;
	    }


	    public void setCREATIONDATE(XMLGregorianCalendar value) {
		this.creationdate = value;
	    }


	    public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
		return lastupdatetimestamp;
	    }


	    public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
		this.lastupdatetimestamp = value;
	    }
	}
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
	"row"
    })
    public static class KMTMACHINEDEVICE {

	@XmlElement(name = "Row")
	protected List<SKLMDB.KMTMACHINEDEVICE.Row> row;


	public List<SKLMDB.KMTMACHINEDEVICE.Row> getRow() {
	    if (row == null) {
		row = new ArrayList<SKLMDB.KMTMACHINEDEVICE.Row>();
	    }
	    return this.row;
	}

	// Row identity is the pair DEVICEID and MACHINEID.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
	    "deviceid",
	    "machineid",
	    "pendingdate",
	    "pendingauto",
	    "version",
	    "lastupdatetimestamp"
	})
	public static class Row {

	    @XmlElement(name = "DEVICEID", required = true)
	    @PrimaryKey
	    protected String deviceid;
	    @XmlElement(name = "MACHINEID", required = true)
	    @PrimaryKey
	    protected String machineid;
	    // Required plus nillable means the element must appear but may carry xsi:nil, which yields
	    // null here.
	    @XmlElement(name = "PENDING_DATE", required = true, nillable = true)
	    protected XMLGregorianCalendar pendingdate;
	    // Declared as the Short wrapper so that a nil element can map to null. A primitive short
	    // could only hold 0.
	    @XmlElement(name = "PENDINGAUTO", required = true, type = Short.class, nillable = true)
	    protected Short pendingauto;
	    @XmlElement(name = "VERSION")
	    protected int version;
	    @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
	    @XmlSchemaType(name = "dateTime")
	    protected XMLGregorianCalendar lastupdatetimestamp;


	    public String getDEVICEID() {
		return deviceid;
	    }


	    public void setDEVICEID(String value) {
		this.deviceid = value;
	    }


	    public String getMACHINEID() {
		return machineid;
	    }


	    public void setMACHINEID(String value) {
		this.machineid = value;
	    }


	    public XMLGregorianCalendar getPENDINGDATE() {
		return pendingdate;
	    }


	    public void setPENDINGDATE(XMLGregorianCalendar value) {
		this.pendingdate = value;
	    }


	    // May return null when the source element was nil.
	    public Short getPENDINGAUTO() {
		return pendingauto;
	    }


	    public void setPENDINGAUTO(Short value) {
		this.pendingauto = value;
	    }


	    public int getVERSION() {
		return version;
	    }


	    public void setVERSION(int value) {
		this.version = value;
	    }


	    public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
		return lastupdatetimestamp;
	    }


	    public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
		this.lastupdatetimestamp = value;
	    }
	}
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
	"row"
    })
    public static class KMTMACHINE {

	@XmlElement(name = "Row")
	protected List<SKLMDB.KMTMACHINE.Row> row;


	public List<SKLMDB.KMTMACHINE.Row> getRow() {
	    if (row == null) {
		row = new ArrayList<SKLMDB.KMTMACHINE.Row>();
	    }
	    return this.row;
	}

	// UUID alone is the key here. MACHINEID is an ordinary column, so several rows may share it.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
	    "uuid",
	    "machineid",
	    "description",
	    "machinetext",
	    "familytype",
	    "version",
	    "lastupdatetimestamp"
	})
	public static class Row {

	    // Sole primary key of the machine row.
	    @XmlElement(name = "UUID", required = true)
	    @PrimaryKey
	    protected String uuid;
	    @XmlElement(name = "MACHINEID", required = true)
	    protected String machineid;
	    // Nillable, so this may be null even though the element is required.
	    @XmlElement(name = "DESCRIPTION", required = true, nillable = true)
	    protected String description;
	    @XmlElement(name = "MACHINETEXT", required = true, nillable = true)
	    protected String machinetext;
	    // Same as PENDINGAUTO: the Short wrapper keeps a nil FAMILYTYPE distinct from 0.
	    @XmlElement(name = "FAMILYTYPE", required = true, type = Short.class, nillable = true)
	    protected Short familytype;
	    @XmlElement(name = "VERSION")
	    protected int version;
	    @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
	    @XmlSchemaType(name = "dateTime")
	    protected XMLGregorianCalendar lastupdatetimestamp;


	    public String getUUID() {
		return uuid;
	    }


	    public void setUUID(String value) {
		this.uuid = value;
	    }


	    public String getMACHINEID() {
		return machineid;
	    }


	    public void setMACHINEID(String value) {
		this.machineid = value;
	    }


	    public String getDESCRIPTION() {
		return description;
	    }


	    public void setDESCRIPTION(String value) {
		this.description = value;
	    }


	    public String getMACHINETEXT() {
		return machinetext;
	    }


	    public void setMACHINETEXT(String value) {
		this.machinetext = value;
	    }


	    // May return null when the source element was nil.
	    public Short getFAMILYTYPE() {
		return familytype;
	    }


	    public void setFAMILYTYPE(Short value) {
		this.familytype = value;
	    }


	    public int getVERSION() {
		return version;
	    }


	    public void setVERSION(int value) {
		this.version = value;
	    }


	    public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
		return lastupdatetimestamp;
	    }


	    public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
		this.lastupdatetimestamp = value;
	    }
	}
    }

/**
 * <p>
 * Java class for anonymous complex type.
 */

	// Each table wrapper is an anonymous XML type holding only a repeated Row element. With FIELD
	// access JAXB reads and writes the fields directly, so the getter and setter names play no
	// part in the XML names.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
		"row"
	})
	public static class KMTLICENSE {

		@XmlElement(name = "Row")
		protected List<Row> row;

		// Never returns null. The list is created on first call and the same live list is returned
		// each time, so callers add rows by changing it. A document with no Row elements leaves
		// the field null until this is called.
		public List<Row> getRow() {
			if (row == null) {
				row = new ArrayList<Row>();
			}
			return this.row;
		}

		// The propOrder entries are Java field names, not XML element names, and they fix the
		// order in which elements are written. Every bound field must be listed. Renaming or
		// adding a field without updating this list makes JAXB reject the class when the context
		// is built.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {
		    "devicetype",
		    "count",
		    "creationtime",
		    "lastupdatetimestamp"
		})
		public static class Row {
			
			// @PrimaryKey has runtime retention, so reflection can find the field carrying it.
			// Each Row type marks exactly one field.
			@XmlElement(name = "DEVICETYPE")
			@PrimaryKey
			protected short devicetype;
			// Primitive field, so a missing COUNT element reads as 0. An absent value and a real
			// zero cannot be told apart.
			@XmlElement(name = "COUNT")
			protected int count;
			@XmlElement(name = "CREATIONTIME", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar creationtime;
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;
			
			public short getDEVICETYPE() {
				return devicetype;
			}
			public void setDEVICETYPE(short devicetype) {
				this.devicetype = devicetype;
			}
			public int getCOUNT() {
				return count;
			}
			public void setCOUNT(int count) {
				this.count = count;
			}
			// Returns the stored calendar itself, and XMLGregorianCalendar is mutable, so changing
			// the returned value changes this row.
			public XMLGregorianCalendar getCREATIONTIME() {
				return creationtime;
			}
			public void setCREATIONTIME(XMLGregorianCalendar creationtime) {
				this.creationtime = creationtime;
			}
			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return lastupdatetimestamp;
			}
			public void setLASTUPDATETIMESTAMP(
					XMLGregorianCalendar lastupdatetimestamp) {
				this.lastupdatetimestamp = lastupdatetimestamp;
			}
		}
	}
	
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
		"row"
	})
	public static class KMTKMIPWRAPDATA {

	    @XmlElement(name = "Row")
	    protected List<Row> row;

	    // Same lazy creation as the other tables: the result is never null, and it is the live
	    // list.
	    public List<Row> getRow() {
	        if (row == null) {
	            row = new ArrayList<Row>();
	        }
	        return this.row;
	    }

	    // Element order follows this list, and the key comes first.
	    @XmlAccessorType(XmlAccessType.FIELD)
	    @XmlType(name = "", propOrder = {
	    	"managedobjectuuid",
	    	"macsignkeyuuid",
	    	"wrapkeyuuid",
	    	"blockciphermode",
	    	"paddingmethod",
	    	"hashingalgorithm",
	    	"wrappingmethod",
	    	"encodingoptions",
	    	"macsignature",
	    	"randomiv",
	    	"lastupdatetimestamp"
	    })
	    public static class Row {

	    	// The key is a plain string. Nothing here checks its format, and the row list accepts
	    	// duplicate keys.
	    	@XmlElement(name = "MANAGED_OBJECT_UUID", required = true)
	    	@PrimaryKey
	        protected String managedobjectuuid;
	        @XmlElement(name = "MACSIGN_KEY_UUID", required = true)
	        protected String macsignkeyuuid;
	        @XmlElement(name = "WRAP_KEY_UUID", required = true)
	        protected String wrapkeyuuid;
	        // The five int columns below are primitives, so an omitted element reads as 0. This
	        // class does not define what their codes mean.
	        @XmlElement(name = "BLOCK_CIPHER_MODE")
	        protected int blockciphermode;
	        @XmlElement(name = "PADDING_METHOD")
	        protected int paddingmethod;
	        @XmlElement(name = "HASHING_ALGORITHM")
	        protected int hashingalgorithm;
	        @XmlElement(name = "WRAPPING_METHOD")
	        protected int wrappingmethod;
	        @XmlElement(name = "ENCODING_OPTIONS")
	        protected int encodingoptions;
	        // MAC_SIGNATURE and RANDOM_IV are kept as text. Any encoding of their content is up to
	        // the code that fills them.
	        @XmlElement(name = "MAC_SIGNATURE", required = true)
	        protected String macsignature;
	        @XmlElement(name = "RANDOM_IV", required = true)
	        protected String randomiv;
	        // Required but not nillable, so a null timestamp is left out of the output.
	        @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
	        @XmlSchemaType(name = "dateTime")
	        protected XMLGregorianCalendar lastupdatetimestamp;
			
			public String getMANAGEDOBJECTUUID() {
				return managedobjectuuid;
			}
			public void setMANAGEDOBJECTUUID(String managedobjectuuid) {
				this.managedobjectuuid = managedobjectuuid;
			}
			public String getMACSIGNKEYUUID() {
				return macsignkeyuuid;
			}
			public void setMACSIGNKEYUUID(String macsignkeyuuid) {
				this.macsignkeyuuid = macsignkeyuuid;
			}
			public String getWRAPKEYUUID() {
				return wrapkeyuuid;
			}
			public void setWRAPKEYUUID(String wrapkeyuuid) {
				this.wrapkeyuuid = wrapkeyuuid;
			}
			public int getBLOCKCIPHERMODE() {
				return blockciphermode;
			}
			public void setBLOCKCIPHERMODE(int blockciphermode) {
				this.blockciphermode = blockciphermode;
			}
			public int getPADDINGMETHOD() {
				return paddingmethod;
			}
			public void setPADDINGMETHOD(int paddingmethod) {
				this.paddingmethod = paddingmethod;
			}
			public int getHASHINGALGORITHM() {
				return hashingalgorithm;
			}
			public void setHASHINGALGORITHM(int hashingalgorithm) {
				this.hashingalgorithm = hashingalgorithm;
			}
			public int getWRAPPINGMETHOD() {
				return wrappingmethod;
			}
			public void setWRAPPINGMETHOD(int wrappingmethod) {
				this.wrappingmethod = wrappingmethod;
			}
			public int getENCODINGOPTIONS() {
				return encodingoptions;
			}
			public void setENCODINGOPTIONS(int encodingoptions) {
				this.encodingoptions = encodingoptions;
			}
			public String getMACSIGNATURE() {
				return macsignature;
			}
			public void setMACSIGNATURE(String macsignature) {
				this.macsignature = macsignature;
			}
			public String getRANDOMIV() {
				return randomiv;
			}
			public void setRANDOMIV(String randomiv) {
				this.randomiv = randomiv;
			}
			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return lastupdatetimestamp;
			}
			public void setLASTUPDATETIMESTAMP(
					XMLGregorianCalendar lastupdatetimestamp) {
				this.lastupdatetimestamp = lastupdatetimestamp;
			}
	    }
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
		"row"
	})
	public static class KMTKMIPOBJECTTEMPLATEBODY {

		@XmlElement(name = "Row")
		protected List<Row> row;

		public List<Row> getRow() {
			if (row == null) {
				row = new ArrayList<Row>();
			}
			return this.row;
		}

		// Same columns as the Row in KMTKMIPOBJECTTEMPLATE, except that PARENT_UUID is here while
		// BODY_UUID and ORIGINAL_CREATION_DATE are there. Keep the shared columns in step when
		// editing either one.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {
		    "uuid",
		    "parentuuid",
		    "algorithm",
		    "cryptolength",
		    "contactinfo",
		    "initialdate",
		    "activationdate",
		    "destroydate",
		    "archivedate",
		    "lastchangeddate",
		    "cryptousage",
		    "processstartdate",
		    "protectstopdate",
		    "deactivationdate",
		    "version",
		    "usagevalue",
		    "usagetotal",
		    "usagelimittype",
		    "owner",
		    "operationalpolicy"
		})
		public static class Row {

			@XmlElement(name = "UUID", required = true)
			@PrimaryKey
		    protected String uuid;
	        // Required without nillable, so a null PARENT_UUID is left out of the output instead
	        // of being written as nil.
	        @XmlElement(name = "PARENT_UUID", required = true)
	        protected String parentuuid;
	        // Required and nillable, so the element is always written. A null value appears as an
	        // empty element carrying xsi:nil="true", and reading that back gives null again.
	        @XmlElement(name = "ALGORITHM", required = true, nillable = true)
	        protected String algorithm;
	        // Boxed so that a nil CRYPTO_LENGTH comes back as null. The type attribute matches the
	        // field's declared type.
	        @XmlElement(name = "CRYPTO_LENGTH", required = true, type = Integer.class, nillable = true)
	        protected Integer cryptolength;
	        @XmlElement(name = "CONTACT_INFO", required = true, nillable = true)
	        protected String contactinfo;
	        // INITIAL_DATE and LAST_CHANGED_DATE are the only dates in this row that are not
	        // nillable, so a null value drops the element.
	        @XmlElement(name = "INITIAL_DATE", required = true)
	        @XmlSchemaType(name = "dateTime")
	        protected XMLGregorianCalendar initialdate;
	        @XmlElement(name = "ACTIVATIONDATE", required = true, nillable = true)
	        @XmlSchemaType(name = "dateTime")
	        protected XMLGregorianCalendar activationdate;
	        @XmlElement(name = "DESTROYDATE", required = true, nillable = true)
	        @XmlSchemaType(name = "dateTime")
	        protected XMLGregorianCalendar destroydate;
	        @XmlElement(name = "ARCHIVE_DATE", required = true, nillable = true)
	        @XmlSchemaType(name = "dateTime")
	        protected XMLGregorianCalendar archivedate;
	        @XmlElement(name = "LAST_CHANGED_DATE", required = true)
	        @XmlSchemaType(name = "dateTime")
	        protected XMLGregorianCalendar lastchangeddate;
	        @XmlElement(name = "CRYPTO_USAGE", required = true, nillable = true)
	        protected String cryptousage;
	        @XmlElement(name = "PROCESS_START_DATE", required = true, nillable = true)
	        @XmlSchemaType(name = "dateTime")
	        protected XMLGregorianCalendar processstartdate;
	        @XmlElement(name = "PROTECT_STOP_DATE", required = true, nillable = true)
	        @XmlSchemaType(name = "dateTime")
	        protected XMLGregorianCalendar protectstopdate;
	        @XmlElement(name = "DEACTIVATION_DATE", required = true, nillable = true)
	        @XmlSchemaType(name = "dateTime")
	        protected XMLGregorianCalendar deactivationdate;
	        // VERSION is a primitive int and not nillable, unlike the columns around it. A missing
	        // element reads as 0.
	        @XmlElement(name = "VERSION")
	        protected int version;
	        // BigDecimal keeps the decimal text exactly, with none of the rounding a double would
	        // bring.
	        @XmlElement(name = "USAGE_VALUE", required = true, nillable = true)
			protected java.math.BigDecimal usagevalue;
	        @XmlElement(name = "USAGE_TOTAL", required = true, nillable = true)
			protected java.math.BigDecimal usagetotal;
	        // Short rather than short, so that nil maps to null.
	        @XmlElement(name = "USAGE_LIMIT_TYPE", required = true, type = Short.class, nillable = true)
	        protected Short usagelimittype;
	        @XmlElement(name = "OWNER", required = true, nillable = true)
	        protected String owner;
	        @XmlElement(name = "OPERATIONAL_POLICY", required = true, nillable = true)
	        protected String operationalpolicy;
			
			public String getUUID() {
				return uuid;
			}
			public void setUUID(String uuid) {
				this.uuid = uuid;
			}
			public String getPARENTUUID() {
				return parentuuid;
			}
			public void setPARENTUUID(String parentuuid) {
				this.parentuuid = parentuuid;
			}
			public String getALGORITHM() {
				return algorithm;
			}
			public void setALGORITHM(String algorithm) {
				this.algorithm = algorithm;
			}
			public Integer getCRYPTOLENGTH() {
				return cryptolength;
			}
			public void setCRYPTOLENGTH(Integer cryptolength) {
				this.cryptolength = cryptolength;
			}
			public String getCONTACTINFO() {
				return contactinfo;
			}
			public void setCONTACTINFO(String contactinfo) {
				this.contactinfo = contactinfo;
			}
			public XMLGregorianCalendar getINITIALDATE() {
				return initialdate;
			}
			public void setINITIALDATE(XMLGregorianCalendar initialdate) {
				this.initialdate = initialdate;
			}
			public XMLGregorianCalendar getACTIVATIONDATE() {
				return activationdate;
			}
			public void setACTIVATIONDATE(XMLGregorianCalendar activationdate) {
				this.activationdate = activationdate;
			}
			public XMLGregorianCalendar getDESTROYDATE() {
				return destroydate;
			}
			public void setDESTROYDATE(XMLGregorianCalendar destroydate) {
				this.destroydate = destroydate;
			}
			public XMLGregorianCalendar getARCHIVEDATE() {
				return archivedate;
			}
			public void setARCHIVEDATE(XMLGregorianCalendar archivedate) {
				this.archivedate = archivedate;
			}
			public XMLGregorianCalendar getLASTCHANGEDDATE() {
				return lastchangeddate;
			}
			public void setLASTCHANGEDDATE(XMLGregorianCalendar lastchangeddate) {
				this.lastchangeddate = lastchangeddate;
			}
			public String getCRYPTOUSAGE() {
				return cryptousage;
			}
			public void setCRYPTOUSAGE(String cryptousage) {
				this.cryptousage = cryptousage;
			}
			public XMLGregorianCalendar getPROCESSSTARTDATE() {
				return processstartdate;
			}
			public void setPROCESSSTARTDATE(XMLGregorianCalendar processstartdate) {
				this.processstartdate = processstartdate;
			}
			public XMLGregorianCalendar getPROTECTSTOPDATE() {
				return protectstopdate;
			}
			public void setPROTECTSTOPDATE(XMLGregorianCalendar protectstopdate) {
				this.protectstopdate = protectstopdate;
			}
			public XMLGregorianCalendar getDEACTIVATIONDATE() {
				return deactivationdate;
			}
			public void setDEACTIVATIONDATE(XMLGregorianCalendar deactivationdate) {
				this.deactivationdate = deactivationdate;
			}
			public int getVERSION() {
				return version;
			}
			public void setVERSION(int version) {
				this.version = version;
			}
			public java.math.BigDecimal getUSAGEVALUE() {
				return usagevalue;
			}
			public void setUSAGEVALUE(java.math.BigDecimal usagevalue) {
				this.usagevalue = usagevalue;
			}
			public java.math.BigDecimal getUSAGETOTAL() {
				return usagetotal;
			}
			public void setUSAGETOTAL(java.math.BigDecimal usagetotal) {
				this.usagetotal = usagetotal;
			}
			public Short getUSAGELIMITTYPE() {
				return usagelimittype;
			}
			public void setUSAGELIMITTYPE(Short usagelimittype) {
				this.usagelimittype = usagelimittype;
			}
			public String getOWNER() {
				return owner;
			}
			public void setOWNER(String owner) {
				this.owner = owner;
			}
			public String getOPERATIONALPOLICY() {
				return operationalpolicy;
			}
			public void setOPERATIONALPOLICY(String operationalpolicy) {
				this.operationalpolicy = operationalpolicy;
			}
		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
		"row"
	})
	public static class KMTKMIPOBJECTTEMPLATE {

		// Bound straight to the field. Unmarshalling fills it without calling getRow.
		@XmlElement(name = "Row")
		protected List<Row> row;

		public List<Row> getRow() {
			if (row == null) {
				row = new ArrayList<Row>();
			}
			return this.row;
		}

		// Beyond the body row's columns, this adds BODY_UUID and then ORIGINAL_CREATION_DATE as
		// the last element, and it has no PARENT_UUID.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {
		    "uuid",
		    "algorithm",
		    "cryptolength",
		    "contactinfo",
		    "initialdate",
		    "activationdate",
		    "destroydate",
		    "archivedate",
		    "lastchangeddate",
		    "cryptousage",
		    "processstartdate",
		    "protectstopdate",
		    "deactivationdate",
		    "version",
		    "usagevalue",
		    "usagetotal",
		    "usagelimittype",
		    "owner",
		    "operationalpolicy",
		    "bodyuuid",
		    "originalcreationdate"
		})
		public static class Row {

			@XmlElement(name = "UUID", required = true)
			@PrimaryKey
		    protected String uuid;
	        @XmlElement(name = "ALGORITHM", required = true, nillable = true)
	        protected String algorithm;
	        @XmlElement(name = "CRYPTO_LENGTH", required = true, type = Integer.class, nillable = true)
	        protected Integer cryptolength;
	        @XmlElement(name = "CONTACT_INFO", required = true, nillable = true)
	        protected String contactinfo;
	        @XmlElement(name = "INITIAL_DATE", required = true)
	        @XmlSchemaType(name = "dateTime")
	        protected XMLGregorianCalendar initialdate;
	        @XmlElement(name = "ACTIVATIONDATE", required = true, nillable = true)
	        @XmlSchemaType(name = "dateTime")
	        protected XMLGregorianCalendar activationdate;
	        @XmlElement(name = "DESTROYDATE", required = true, nillable = true)
	        @XmlSchemaType(name = "dateTime")
	        protected XMLGregorianCalendar destroydate;
	        @XmlElement(name = "ARCHIVE_DATE", required = true, nillable = true)
	        @XmlSchemaType(name = "dateTime")
	        protected XMLGregorianCalendar archivedate;
	        @XmlElement(name = "LAST_CHANGED_DATE", required = true)
	        @XmlSchemaType(name = "dateTime")
	        protected XMLGregorianCalendar lastchangeddate;
	        @XmlElement(name = "CRYPTO_USAGE", required = true, nillable = true)
	        protected String cryptousage;
	        @XmlElement(name = "PROCESS_START_DATE", required = true, nillable = true)
	        @XmlSchemaType(name = "dateTime")
	        protected XMLGregorianCalendar processstartdate;
	        @XmlElement(name = "PROTECT_STOP_DATE", required = true, nillable = true)
	        @XmlSchemaType(name = "dateTime")
	        protected XMLGregorianCalendar protectstopdate;
	        @XmlElement(name = "DEACTIVATION_DATE", required = true, nillable = true)
	        @XmlSchemaType(name = "dateTime")
	        protected XMLGregorianCalendar deactivationdate;
	        @XmlElement(name = "VERSION")
	        protected int version;
	        @XmlElement(name = "USAGE_VALUE", required = true, nillable = true)
			protected java.math.BigDecimal usagevalue;
	        @XmlElement(name = "USAGE_TOTAL", required = true, nillable = true)
			protected java.math.BigDecimal usagetotal;
	        @XmlElement(name = "USAGE_LIMIT_TYPE", required = true, type = Short.class, nillable = true)
	        protected Short usagelimittype;
	        @XmlElement(name = "OWNER", required = true, nillable = true)
	        protected String owner;
	        @XmlElement(name = "OPERATIONAL_POLICY", required = true, nillable = true)
	        protected String operationalpolicy;
	        @XmlElement(name = "BODY_UUID", required = true, nillable = true)
	        protected String bodyuuid;
	        @XmlElement(name = "ORIGINAL_CREATION_DATE", required = true, nillable = true)
	        protected XMLGregorianCalendar originalcreationdate;
			
			public String getUUID() {
				return uuid;
			}
			public void setUUID(String uuid) {
				this.uuid = uuid;
			}
			public String getALGORITHM() {
				return algorithm;
			}
			public void setALGORITHM(String algorithm) {
				this.algorithm = algorithm;
			}
			public Integer getCRYPTOLENGTH() {
				return cryptolength;
			}
			public void setCRYPTOLENGTH(Integer cryptolength) {
				this.cryptolength = cryptolength;
			}
			public String getCONTACTINFO() {
				return contactinfo;
			}
			public void setCONTACTINFO(String contactinfo) {
				this.contactinfo = contactinfo;
			}
			public XMLGregorianCalendar getINITIALDATE() {
				return initialdate;
			}
			public void setINITIALDATE(XMLGregorianCalendar initialdate) {
				this.initialdate = initialdate;
			}
			public XMLGregorianCalendar getACTIVATIONDATE() {
				return activationdate;
			}
			public void setACTIVATIONDATE(XMLGregorianCalendar activationdate) {
				this.activationdate = activationdate;
			}
			public XMLGregorianCalendar getDESTROYDATE() {
				return destroydate;
			}
			public void setDESTROYDATE(XMLGregorianCalendar destroydate) {
				this.destroydate = destroydate;
			}
			public XMLGregorianCalendar getARCHIVEDATE() {
				return archivedate;
			}
			public void setARCHIVEDATE(XMLGregorianCalendar archivedate) {
				this.archivedate = archivedate;
			}
			public XMLGregorianCalendar getLASTCHANGEDDATE() {
				return lastchangeddate;
			}
			public void setLASTCHANGEDDATE(XMLGregorianCalendar lastchangeddate) {
				this.lastchangeddate = lastchangeddate;
			}
			public String getCRYPTOUSAGE() {
				return cryptousage;
			}
			public void setCRYPTOUSAGE(String cryptousage) {
				this.cryptousage = cryptousage;
			}
			public XMLGregorianCalendar getPROCESSSTARTDATE() {
				return processstartdate;
			}
			public void setPROCESSSTARTDATE(XMLGregorianCalendar processstartdate) {
				this.processstartdate = processstartdate;
			}
			public XMLGregorianCalendar getPROTECTSTOPDATE() {
				return protectstopdate;
			}
			public void setPROTECTSTOPDATE(XMLGregorianCalendar protectstopdate) {
				this.protectstopdate = protectstopdate;
			}
			public XMLGregorianCalendar getDEACTIVATIONDATE() {
				return deactivationdate;
			}
			public void setDEACTIVATIONDATE(XMLGregorianCalendar deactivationdate) {
				this.deactivationdate = deactivationdate;
			}
			public int getVERSION() {
				return version;
			}
			public void setVERSION(int version) {
				this.version = version;
			}
			public java.math.BigDecimal getUSAGEVALUE() {
				return usagevalue;
			}
			public void setUSAGEVALUE(java.math.BigDecimal usagevalue) {
				this.usagevalue = usagevalue;
			}
			public java.math.BigDecimal getUSAGETOTAL() {
				return usagetotal;
			}
			public void setUSAGETOTAL(java.math.BigDecimal usagetotal) {
				this.usagetotal = usagetotal;
			}
			public Short getUSAGELIMITTYPE() {
				return usagelimittype;
			}
			public void setUSAGELIMITTYPE(Short usagelimittype) {
				this.usagelimittype = usagelimittype;
			}
			public String getOWNER() {
				return owner;
			}
			public void setOWNER(String owner) {
				this.owner = owner;
			}
			public String getOPERATIONALPOLICY() {
				return operationalpolicy;
			}
			public void setOPERATIONALPOLICY(String operationalpolicy) {
				this.operationalpolicy = operationalpolicy;
			}
			public String getBODYUUID() {
				return bodyuuid;
			}
			public void setBODYUUID(String bodyuuid) {
				this.bodyuuid = bodyuuid;
			}
			public XMLGregorianCalendar getORIGINALCREATIONDATE() {
				return originalcreationdate;
			}
			public void setORIGINALCREATIONDATE(
					XMLGregorianCalendar originalcreationdate) {
				this.originalcreationdate = originalcreationdate;
			}
		}
	}




    // One table, as a wrapper around its Row elements. It is static nested so JAXB can instantiate
    // it through the implicit no-arg constructor; a non-static inner class would need an enclosing
    // instance. It has no @XmlRootElement, so it cannot be marshalled as a document by itself
    // unless wrapped in a JAXBElement.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
    	    "row"
    	})
    	public static class KMTKMIPOBJECTSECRETDATA
    	    {
    		
    	    // Each list entry is written as one repeated Row element, and an empty or null list
    	    // writes none. When a document has no Row elements, the field can stay null after
    	    // unmarshalling.
    	    @XmlElement(name = "Row")
    	    protected List<SKLMDB.KMTKMIPOBJECTSECRETDATA.Row> row;


    	    // Returns the live list, never a copy and never null. There is no setter, so rows are
    	    // added and removed through the returned list.
    	    public List<SKLMDB.KMTKMIPOBJECTSECRETDATA.Row> getRow() {
    	        // Lazy creation covers both a freshly built object and one unmarshalled from a
    	        // document with no Row elements.
    	        if (row == null) {
    	            row = new ArrayList<SKLMDB.KMTKMIPOBJECTSECRETDATA.Row>();
    	        }
    	        return this.row;
    	    }


    	    
    	    // One table row. propOrder fixes the order of child elements on output and lists Java
    	    // field names, not XML element names. Each entry must match a declared field exactly,
    	    // or creating the JAXBContext fails. A field added to the class must be added to this
    	    // list as well.
    	    @XmlAccessorType(XmlAccessType.FIELD)
    	    @XmlType(name = "", propOrder = {
    	        "uuid",
    	        "type",
    	        "cryptolength",
    	        "activationdate",
    	        "deactivationdate",
    	        "archivedate",
    	        "initialdate",
    	        "lastchangeddate",
    	        "destroydate",
    	        "compromiseoccurrencedate",
    	        "compromisedate",
    	        "revokereasoncode",
    	        "revokereasonmessage",
    	        "contactinfo",
    	        "alias",
    	        "keypassword",
    	        "keystoreuuid",
    	        "version",
    	        "operationalpolicy",
    	        "owner",
    	        "leasetime",
    	        "prevstate",
    	        "format",
    	        "cryptousage",
    	        "originalcreationdate",
    	        "devicetypeid",
    	        "createdby"
    	    })
    	    public static class Row
    	        {

    	        // required=true only sets minOccurs in a generated schema. Unmarshalling without
    	        // schema validation does not reject a document that lacks UUID; the field simply
    	        // stays null.
    	        @XmlElement(name = "UUID", required = true)
    	        @PrimaryKey
    	        protected String uuid;
    	        // A primitive int: an absent TYPE element leaves 0, which cannot be told apart
    	        // from an explicit 0. Output always writes a number.
    	        @XmlElement(name = "TYPE")
    	        protected int type;
    	        // A boxed Integer with nillable=true: null is written as an empty element carrying
    	        // xsi:nil="true" rather than being left out, and such an element reads back as
    	        // null.
    	        @XmlElement(name = "CRYPTO_LENGTH", type = Integer.class, required = true, nillable = true)
    	        protected Integer cryptolength;
    	        // @XmlSchemaType fixes the output to the xs:dateTime lexical form, whatever fields
    	        // the calendar has set.
    	        @XmlElement(name = "ACTIVATIONDATE", required = true, nillable = true)
    	        @XmlSchemaType(name = "dateTime")
    	        protected XMLGregorianCalendar activationdate;
    	        @XmlElement(name = "DEACTIVATION_DATE", required = true, nillable = true)
    	        @XmlSchemaType(name = "dateTime")
    	        protected XMLGregorianCalendar deactivationdate;
    	        @XmlElement(name = "ARCHIVE_DATE", required = true, nillable = true)
    	        @XmlSchemaType(name = "dateTime")
    	        protected XMLGregorianCalendar archivedate;
    	        // Required but not nillable: a null INITIAL_DATE is omitted on output rather than
    	        // written as an empty nil element.
    	        @XmlElement(name = "INITIAL_DATE", required = true)
    	        @XmlSchemaType(name = "dateTime")
    	        protected XMLGregorianCalendar initialdate;
    	        // Not nillable here, unlike the same element in the opaque table. A null value is
    	        // left out of the output entirely instead of being written as xsi:nil.
    	        @XmlElement(name = "LAST_CHANGED_DATE", required = true)
    	        @XmlSchemaType(name = "dateTime")
    	        protected XMLGregorianCalendar lastchangeddate;
    	        @XmlElement(name = "DESTROYDATE", required = true, nillable = true)
    	        @XmlSchemaType(name = "dateTime")
    	        protected XMLGregorianCalendar destroydate;
    	        // Unlike the other dates in this row, this field has no @XmlSchemaType. Its text
    	        // is therefore written in whatever form the calendar's set fields imply, instead
    	        // of being forced to xs:dateTime.
    	        @XmlElement(name = "COMPROMISE_OCCURRENCE_DATE", required = true, nillable = true)
    	        protected XMLGregorianCalendar compromiseoccurrencedate;
    	        // The element name here is COMPROMISEDATE, with no underscore, while the opaque
    	        // table uses COMPROMISE_DATE. Code that maps both tables must not assume one
    	        // spelling.
    	        @XmlElement(name = "COMPROMISEDATE", required = true, nillable = true)
    	        protected XMLGregorianCalendar compromisedate;
    	        // A nillable Integer: null means no reason code and is written as xsi:nil.
    	        @XmlElement(name = "REVOKE_REASON_CODE", type = Integer.class, required = true, nillable = true)
    	        protected Integer revokereasoncode;
    	        @XmlElement(name = "REVOKE_REASON_MESSAGE", required = true, nillable = true)
    	        protected String revokereasonmessage;
    	        @XmlElement(name = "CONTACT_INFO", required = true, nillable = true)
    	        protected String contactinfo;
    	        @XmlElement(name = "ALIAS", required = true)
    	        protected String alias;
    	        // Stored and returned exactly as set; the getter and setter do no transformation.
    	        // Null is written as xsi:nil.
    	        @XmlElement(name = "KEYPASSWORD", required = true, nillable = true)
    	        protected String keypassword;
    	        @XmlElement(name = "KEYSTORE_UUID", required = true)
    	        protected String keystoreuuid;
    	        // A primitive int, like TYPE: a missing VERSION reads as 0, and marshalling always
    	        // writes a number.
    	        @XmlElement(name = "VERSION")
    	        protected int version;
    	        @XmlElement(name = "OPERATIONAL_POLICY", required = true, nillable = true)
    	        protected String operationalpolicy;
    	        @XmlElement(name = "OWNER", required = true, nillable = true)
    	        protected String owner;
    	        @XmlElement(name = "LEASE_TIME", type = Integer.class, required = true, nillable = true)
    	        protected Integer leasetime;
    	        @XmlElement(name = "PREVSTATE", type = Integer.class, required = true, nillable = true)
    	        protected Integer prevstate;
    	        // Parsed and written as xs:short, so only values from -32768 to 32767 fit.
    	        @XmlElement(name = "FORMAT", type = Short.class, required = true, nillable = true)
    	        protected Short format;
    	        @XmlElement(name = "CRYPTO_USAGE", required = true, nillable = true)
    	        protected String cryptousage;
    	        // Declared without @XmlSchemaType, so it is written in the form the calendar's set
    	        // fields imply.
    	        @XmlElement(name = "ORIGINAL_CREATION_DATE", required = true, nillable = true)
    	        protected XMLGregorianCalendar originalcreationdate;
    	        // Being a primitive short, this field can never hold null, so nillable has no
    	        // effect on output: a number, 0 by default, is always written. An xsi:nil
    	        // DEVICE_TYPE_ID in the input cannot set it to null either.
    	        @XmlElement(name = "DEVICE_TYPE_ID", required = true, nillable = true)
    	        protected short devicetypeid;
    	        @XmlElement(name = "CREATED_BY", required = true, nillable = true)
    	        protected String createdby;

    	        /**
    	         * Gets the value of the uuid property.
    	         *
    	         * @return
    	         *     possible object is
    	         *     {@link String }
    	         *
    	         */
    	        public String getUUID() {
    	            // Returns the stored reference; setters likewise keep the caller's object
    	            // without copying it.
    	            return uuid;
    	        }

    	        /**
    	         * Sets the value of the uuid property.
    	         *
    	         * @param value
    	         *     allowed object is
    	         *     {@link String }
    	         *
    	         */
    	        public void setUUID(String value) {
    	            this.uuid = value;
    	        }

    	        /**
    	         * Gets the value of the type property.
    	         *
    	         */
    	        public int getTYPE() {
    	            return type;
    	        }

    	        /**
    	         * Sets the value of the type property.
    	         *
    	         */
    	        public void setTYPE(int value) {
    	            this.type = value;
    	        }

    	        /**
    	         * Gets the value of the cryptolength property.
    	         *
    	         * @return
    	         *     possible object is
    	         *     {@link Integer }
    	         *
    	         */
    	        public Integer getCRYPTOLENGTH() {
    	            return cryptolength;
    	        }

    	        /**
    	         * Sets the value of the cryptolength property.
    	         *
    	         * @param value
    	         *     allowed object is
    	         *     {@link Integer }
    	         *
    	         */
    	        public void setCRYPTOLENGTH(Integer value) {
    	            this.cryptolength = value;
    	        }

    	        /**
    	         * Gets the value of the activationdate property.
    	         *
    	         * @return
    	         *     possible object is
    	         *     {@link XMLGregorianCalendar }
    	         *
    	         */
    	        public XMLGregorianCalendar getACTIVATIONDATE() {
    	            return activationdate;
    	        }

    	        /**
    	         * Sets the value of the activationdate property.
    	         *
    	         * @param value
    	         *     allowed object is
    	         *     {@link XMLGregorianCalendar }
    	         *
    	         */
    	        public void setACTIVATIONDATE(XMLGregorianCalendar value) {
    	            this.activationdate = value;
    	        }

    	        /**
    	         * Gets the value of the deactivationdate property.
    	         *
    	         * @return
    	         *     possible object is
    	         *     {@link XMLGregorianCalendar }
    	         *
    	         */
    	        public XMLGregorianCalendar getDEACTIVATIONDATE() {
    	            return deactivationdate;
    	        }

    	        /**
    	         * Sets the value of the deactivationdate property.
    	         *
    	         * @param value
    	         *     allowed object is
    	         *     {@link XMLGregorianCalendar }
    	         *
    	         */
    	        public void setDEACTIVATIONDATE(XMLGregorianCalendar value) {
    	            this.deactivationdate = value;
    	        }

    	        /**
    	         * Gets the value of the archivedate property.
    	         *
    	         * @return
    	         *     possible object is
    	         *     {@link XMLGregorianCalendar }
    	         *
    	         */
    	        public XMLGregorianCalendar getARCHIVEDATE() {
    	            return archivedate;
    	        }

    	        /**
    	         * Sets the value of the archivedate property.
    	         *
    	         * @param value
    	         *     allowed object is
    	         *     {@link XMLGregorianCalendar }
    	         *
    	         */
    	        public void setARCHIVEDATE(XMLGregorianCalendar value) {
    	            this.archivedate = value;
    	        }

    	        /**
    	         * Gets the value of the initialdate property.
    	         *
    	         * @return
    	         *     possible object is
    	         *     {@link XMLGregorianCalendar }
    	         *
    	         */
    	        public XMLGregorianCalendar getINITIALDATE() {
    	            return initialdate;
    	        }

    	        /**
    	         * Sets the value of the initialdate property.
    	         *
    	         * @param value
    	         *     allowed object is
    	         *     {@link XMLGregorianCalendar }
    	         *
    	         */
    	        public void setINITIALDATE(XMLGregorianCalendar value) {
    	            this.initialdate = value;
    	        }

    	        /**
    	         * Gets the value of the lastchangeddate property.
    	         *
    	         * @return
    	         *     possible object is
    	         *     {@link XMLGregorianCalendar }
    	         *
    	         */
    	        public XMLGregorianCalendar getLASTCHANGEDDATE() {
    	            return lastchangeddate;
    	        }

    	        /**
    	         * Sets the value of the lastchangeddate property.
    	         *
    	         * @param value
    	         *     allowed object is
    	         *     {@link XMLGregorianCalendar }
    	         *
    	         */
    	        public void setLASTCHANGEDDATE(XMLGregorianCalendar value) {
    	            this.lastchangeddate = value;
    	        }

    	        /**
    	         * Gets the value of the destroydate property.
    	         *
    	         * @return
    	         *     possible object is
    	         *     {@link XMLGregorianCalendar }
    	         *
    	         */
    	        public XMLGregorianCalendar getDESTROYDATE() {
    	            return destroydate;
    	        }

    	        /**
    	         * Sets the value of the destroydate property.
    	         *
    	         * @param value
    	         *     allowed object is
    	         *     {@link XMLGregorianCalendar }
    	         *
    	         */
    	        public void setDESTROYDATE(XMLGregorianCalendar value) {
    	            this.destroydate = value;
    	        }

    	        /**
    	         * Gets the value of the compromiseoccurrencedate property.
    	         *
    	         * @return
    	         *     possible object is
    	         *     {@link XMLGregorianCalendar }
    	         *
    	         */
    	        public XMLGregorianCalendar getCOMPROMISEOCCURRENCEDATE() {
    	            return compromiseoccurrencedate;
    	        }

    	        /**
    	         * Sets the value of the compromiseoccurrencedate property.
    	         *
    	         * @param value
    	         *     allowed object is
    	         *     {@link XMLGregorianCalendar }
    	         *
    	         */
    	        public void setCOMPROMISEOCCURRENCEDATE(XMLGregorianCalendar value) {
    	            this.compromiseoccurrencedate = value;
    	        }

    	        /**
    	         * Gets the value of the compromisedate property.
    	         *
    	         * @return
    	         *     possible object is
    	         *     {@link XMLGregorianCalendar }
    	         *
    	         */
    	        public XMLGregorianCalendar getCOMPROMISEDATE() {
    	            return compromisedate;
    	        }

    	        /**
    	         * Sets the value of the compromisedate property.
    	         *
    	         * @param value
    	         *     allowed object is
    	         *     {@link XMLGregorianCalendar }
    	         *
    	         */
    	        public void setCOMPROMISEDATE(XMLGregorianCalendar value) {
    	            this.compromisedate = value;
    	        }

    	        /**
    	         * Gets the value of the revokereasoncode property.
    	         *
    	         * @return
    	         *     possible object is
    	         *     {@link Integer }
    	         *
    	         */
    	        public Integer getREVOKEREASONCODE() {
    	            return revokereasoncode;
    	        }

    	        /**
    	         * Sets the value of the revokereasoncode property.
    	         *
    	         * @param value
    	         *     allowed object is
    	         *     {@link Integer }
    	         *
    	         */
    	        public void setREVOKEREASONCODE(Integer value) {
    	            this.revokereasoncode = value;
    	        }

    	        /**
    	         * Gets the value of the revokereasonmessage property.
    	         *
    	         * @return
    	         *     possible object is
    	         *     {@link String }
    	         *
    	         */
    	        public String getREVOKEREASONMESSAGE() {
    	            return revokereasonmessage;
    	        }

    	        /**
    	         * Sets the value of the revokereasonmessage property.
    	         *
    	         * @param value
    	         *     allowed object is
    	         *     {@link String }
    	         *
    	         */
    	        public void setREVOKEREASONMESSAGE(String value) {
    	            this.revokereasonmessage = value;
    	        }

    	        /**
    	         * Gets the value of the contactinfo property.
    	         *
    	         * @return
    	         *     possible object is
    	         *     {@link String }
    	         *
    	         */
    	        public String getCONTACTINFO() {
    	            return contactinfo;
    	        }

    	        /**
    	         * Sets the value of the contactinfo property.
    	         *
    	         * @param value
    	         *     allowed object is
    	         *     {@link String }
    	         *
    	         */
    	        public void setCONTACTINFO(String value) {
    	            this.contactinfo = value;
    	        }

    	        /**
    	         * Gets the value of the alias property.
    	         *
    	         * @return
    	         *     possible object is
    	         *     {@link String }
    	         *
    	         */
    	        public String getALIAS() {
    	            return alias;
    	        }

    	        /**
    	         * Sets the value of the alias property.
    	         *
    	         * @param value
    	         *     allowed object is
    	         *     {@link String }
    	         *
    	         */
    	        public void setALIAS(String value) {
    	            this.alias = value;
    	        }

    	        /**
    	         * Gets the value of the keypassword property.
    	         *
    	         * @return
    	         *     possible object is
    	         *     {@link String }
    	         *
    	         */
    	        public String getKEYPASSWORD() {
    	            return keypassword;
    	        }

    	        /**
    	         * Sets the value of the keypassword property.
    	         *
    	         * @param value
    	         *     allowed object is
    	         *     {@link String }
    	         *
    	         */
    	        public void setKEYPASSWORD(String value) {
    	            this.keypassword = value;
    	        }

    	        /**
    	         * Gets the value of the keystoreuuid property.
    	         *
    	         * @return
    	         *     possible object is
    	         *     {@link String }
    	         *
    	         */
    	        public String getKEYSTOREUUID() {
    	            return keystoreuuid;
    	        }

    	        /**
    	         * Sets the value of the keystoreuuid property.
    	         *
    	         * @param value
    	         *     allowed object is
    	         *     {@link String }
    	         *
    	         */
    	        public void setKEYSTOREUUID(String value) {
    	            this.keystoreuuid = value;
    	        }

    	        /**
    	         * Gets the value of the version property.
    	         *
    	         */
    	        public int getVERSION() {
    	            return version;
    	        }

    	        /**
    	         * Sets the value of the version property.
    	         *
    	         */
    	        public void setVERSION(int value) {
    	            this.version = value;
    	        }

    	        /**
    	         * Gets the value of the operationalpolicy property.
    	         *
    	         * @return
    	         *     possible object is
    	         *     {@link String }
    	         *
    	         */
    	        public String getOPERATIONALPOLICY() {
    	            return operationalpolicy;
    	        }

    	        /**
    	         * Sets the value of the operationalpolicy property.
    	         *
    	         * @param value
    	         *     allowed object is
    	         *     {@link String }
    	         *
    	         */
    	        public void setOPERATIONALPOLICY(String value) {
    	            this.operationalpolicy = value;
    	        }

    	        /**
    	         * Gets the value of the owner property.
    	         *
    	         * @return
    	         *     possible object is
    	         *     {@link String }
    	         *
    	         */
    	        public String getOWNER() {
    	            return owner;
    	        }

    	        /**
    	         * Sets the value of the owner property.
    	         *
    	         * @param value
    	         *     allowed object is
    	         *     {@link String }
    	         *
    	         */
    	        public void setOWNER(String value) {
    	            this.owner = value;
    	        }

    	        /**
    	         * Gets the value of the leasetime property.
    	         *
    	         * @return
    	         *     possible object is
    	         *     {@link Integer }
    	         *
    	         */
    	        public Integer getLEASETIME() {
    	            return leasetime;
    	        }

    	        /**
    	         * Sets the value of the leasetime property.
    	         *
    	         * @param value
    	         *     allowed object is
    	         *     {@link Integer }
    	         *
    	         */
    	        public void setLEASETIME(Integer value) {
    	            this.leasetime = value;
    	        }

    	        /**
    	         * Gets the value of the prevstate property.
    	         *
    	         * @return
    	         *     possible object is
    	         *     {@link Integer }
    	         *
    	         */
    	        public Integer getPREVSTATE() {
    	            return prevstate;
    	        }

    	        /**
    	         * Sets the value of the prevstate property.
    	         *
    	         * @param value
    	         *     allowed object is
    	         *     {@link Integer }
    	         *
    	         */
    	        public void setPREVSTATE(Integer value) {
    	            this.prevstate = value;
    	        }

    	        /**
    	         * Gets the value of the format property.
    	         *
    	         * @return
    	         *     possible object is
    	         *     {@link Short }
    	         *
    	         */
    	        public Short getFORMAT() {
    	            return format;
    	        }

    	        /**
    	         * Sets the value of the format property.
    	         *
    	         * @param value
    	         *     allowed object is
    	         *     {@link Short }
    	         *
    	         */
    	        public void setFORMAT(Short value) {
    	            this.format = value;
    	        }

    	        /**
    	         * Gets the value of the cryptousage property.
    	         *
    	         * @return
    	         *     possible object is
    	         *     {@link String }
    	         *
    	         */
    	        public String getCRYPTOUSAGE() {
    	            return cryptousage;
    	        }

    	        /**
    	         * Sets the value of the cryptousage property.
    	         *
    	         * @param value
    	         *     allowed object is
    	         *     {@link String }
    	         *
    	         */
    	        public void setCRYPTOUSAGE(String value) {
    	            this.cryptousage = value;
    	        }

    	        /**
    	         * Gets the value of the originalcreationdate property.
    	         *
    	         * @return
    	         *     possible object is
    	         *     {@link XMLGregorianCalendar }
    	         *
    	         */
    	        public XMLGregorianCalendar getORIGINALCREATIONDATE() {
    	            return originalcreationdate;
    	        }

    	        /**
    	         * Sets the value of the originalcreationdate property.
    	         *
    	         * @param value
    	         *     allowed object is
    	         *     {@link XMLGregorianCalendar }
    	         *
    	         */
    	        public void setORIGINALCREATIONDATE(XMLGregorianCalendar value) {
    	            this.originalcreationdate = value;
    	        }

    	        /**
    	         * Gets the value of the devicetypeid property.
    	         *
    	         */
    	        public short getDEVICETYPEID() {
    	            return devicetypeid;
    	        }

    	        /**
    	         * Sets the value of the devicetypeid property.
    	         *
    	         */
    	        public void setDEVICETYPEID(short value) {
    	            this.devicetypeid = value;
    	        }

    	        /**
    	         * Gets the value of the createdby property.
    	         *
    	         * @return
    	         *     possible object is
    	         *     {@link String }
    	         *
    	         */
    	        public String getCREATEDBY() {
    	            return createdby;
    	        }

    	        /**
    	         * Sets the value of the createdby property.
    	         *
    	         * @param value
    	         *     allowed object is
    	         *     {@link String }
    	         *
    	         */
    	        public void setCREATEDBY(String value) {
    	            this.createdby = value;
    	        }

    	    }

    }


    // Same wrapper shape as KMTKMIPOBJECTSECRETDATA: a static nested class holding repeated Row
    // elements, with no @XmlRootElement of its own.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTKMIPOBJECTOPAQUE {

        @XmlElement(name = "Row")
        protected List<KMTKMIPOBJECTOPAQUE.Row> row;


        // Returns the live list and never null; rows are changed through it because no setter
        // exists.
        public List<KMTKMIPOBJECTOPAQUE.Row> getRow() {
            // Creates the list on first access, so an empty table still yields an empty list
            // instead of null.
            if (row == null) {
                row = new ArrayList<KMTKMIPOBJECTOPAQUE.Row>();
            }
            return this.row;
        }

        // This propOrder differs from the secret data table's. Output follows this list, not the
        // order in which the fields are declared, so DEACTIVATION_DATE, for example, is written
        // after LEASE_TIME.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "archivedate",
            "lastchangeddate",
            "initialdate",
            "destroydate",
            "activationdate",
            "data",
            "largedata",
            "contactinfo",
            "version",
            "operationalpolicy",
            "usagevalue",
            "usagetotal",
            "usagelimittype",
            "owner",
            "originalcreationdate",
            "opaquedatatype",
            "leasetime",
            "deactivationdate",
            "compromiseoccurrencedate",
            "compromisedate",
            "revokereasoncode",
            "revokereasonmessage",
            "devicetypeid",
            "createdby"
        })
        public static class Row {

            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            @XmlElement(name = "ARCHIVE_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar archivedate;
            // LAST_CHANGED_DATE is nillable in this table, so null is written as xsi:nil. In the
            // secret data table the same element is not nillable, and there null is omitted.
            @XmlElement(name = "LAST_CHANGED_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastchangeddate;
            @XmlElement(name = "INITIAL_DATE", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar initialdate;
            @XmlElement(name = "DESTROYDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar destroydate;
            @XmlElement(name = "ACTIVATIONDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar activationdate;
            // byte[] maps to xs:base64Binary, so the bytes are written as base64 text. For
            // example, 3 bytes become 4 characters, and 10 bytes become 16 characters including
            // padding. A null array is written as xsi:nil because the element is nillable.
            @XmlElement(name = "DATA", required = true, nillable = true)
            protected byte[] data;
            // Kept as a separate element from DATA with the same base64 encoding. Each element is
            // read and written independently of the other.
            @XmlElement(name = "LARGE_DATA", required = true, nillable = true)
            protected byte[] largedata;
            @XmlElement(name = "CONTACT_INFO", required = true, nillable = true)
            protected String contactinfo;
            // A primitive int: a missing VERSION reads as 0, and a number is always written.
            @XmlElement(name = "VERSION")
            protected int version;
            @XmlElement(name = "OPERATIONAL_POLICY", required = true, nillable = true)
            protected String operationalpolicy;
            // xs:decimal is written with BigDecimal's plain string form, so digits and scale are
            // kept and exponents are expanded. For example, 1.50 is written as 1.50 and 1E+3 as
            // 1000.
            @XmlElement(name = "USAGE_VALUE", required = true, nillable = true)
            protected BigDecimal usagevalue;
            // Same decimal handling as USAGE_VALUE. The two values are stored independently, and
            // nothing here relates one to the other.
            @XmlElement(name = "USAGE_TOTAL", required = true, nillable = true)
            protected BigDecimal usagetotal;
            // A boxed Short, so it can be null, which is written as xsi:nil. Non-null values must
            // lie between -32768 and 32767.
            @XmlElement(name = "USAGE_LIMIT_TYPE", type = Short.class, required = true, nillable = true)
            protected Short usagelimittype;
            @XmlElement(name = "OWNER", required = true, nillable = true)
            protected String owner;
            // Declared without @XmlSchemaType, so the text follows the fields set on the calendar
            // rather than a fixed xs:dateTime form.
            @XmlElement(name = "ORIGINAL_CREATION_DATE", required = true, nillable = true)
            protected XMLGregorianCalendar originalcreationdate;
            // A primitive int: a missing OPAQUE_DATA_TYPE reads as 0, and a value is always
            // written.
            @XmlElement(name = "OPAQUE_DATA_TYPE")
            protected int opaquedatatype;
            @XmlElement(name = "LEASE_TIME", type = Integer.class, required = true, nillable = true)
            protected Integer leasetime;
            @XmlElement(name = "DEACTIVATION_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar deactivationdate;
            // In this table COMPROMISE_OCCURRENCE_DATE carries @XmlSchemaType dateTime. The secret
            // data table declares the same element without it, so the two can be written in
            // different lexical forms.
            @XmlElement(name = "COMPROMISE_OCCURRENCE_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar compromiseoccurrencedate;
            // The element name here is COMPROMISE_DATE, with an underscore. The secret data table
            // spells the same column COMPROMISEDATE.
            @XmlElement(name = "COMPROMISE_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar compromisedate;
            @XmlElement(name = "REVOKE_REASON_CODE", type = Integer.class, required = true, nillable = true)
            protected Integer revokereasoncode;
            @XmlElement(name = "REVOKE_REASON_MESSAGE", required = true, nillable = true)
            protected String revokereasonmessage;
            // Primitive short, as in the secret data table: it cannot hold null, so nillable has
            // no effect on output. A number, 0 by default, is always written, and a nil element
            // cannot make it null.
            @XmlElement(name = "DEVICE_TYPE_ID", required = true, nillable = true)
            protected short devicetypeid;
            @XmlElement(name = "CREATED_BY", required = true, nillable = true)
            protected String createdby;

            /**
             * Gets the value of the uuid property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getUUID() {
                return uuid;
            }

            /**
             * Sets the value of the uuid property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setUUID(String value) {
                this.uuid = value;
            }

            /**
             * Gets the value of the archivedate property.
             *
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getARCHIVEDATE() {
                return archivedate;
            }

            /**
             * Sets the value of the archivedate property.
             *
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public void setARCHIVEDATE(XMLGregorianCalendar value) {
                this.archivedate = value;
            }

            /**
             * Gets the value of the lastchangeddate property.
             *
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getLASTCHANGEDDATE() {
                return lastchangeddate;
            }

            /**
             * Sets the value of the lastchangeddate property.
             *
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public void setLASTCHANGEDDATE(XMLGregorianCalendar value) {
                this.lastchangeddate = value;
            }

            /**
             * Gets the value of the initialdate property.
             *
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getINITIALDATE() {
                return initialdate;
            }

            /**
             * Sets the value of the initialdate property.
             *
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public void setINITIALDATE(XMLGregorianCalendar value) {
                this.initialdate = value;
            }

            /**
             * Gets the value of the destroydate property.
             *
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getDESTROYDATE() {
                return destroydate;
            }

            /**
             * Sets the value of the destroydate property.
             *
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public void setDESTROYDATE(XMLGregorianCalendar value) {
                this.destroydate = value;
            }

            /**
             * Gets the value of the activationdate property.
             *
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getACTIVATIONDATE() {
                return activationdate;
            }

            /**
             * Sets the value of the activationdate property.
             *
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public void setACTIVATIONDATE(XMLGregorianCalendar value) {
                this.activationdate = value;
            }

            /**
             * Gets the value of the data property.
             *
             * @return
             *     possible object is
             *     byte[]
             */
            public byte[] getDATA() {
                // Returns the stored array itself, not a copy. Changing its contents changes the
                // row and what is marshalled later.
                return data;
            }

            /**
             * Sets the value of the data property.
             *
             * @param value
             *     allowed object is
             *     byte[]
             */
            public void setDATA(byte[] value) {
                // Stores the caller's array without copying. Later changes the caller makes to it
                // show up in this row.
                this.data = value;
            }

            /**
             * Gets the value of the largedata property.
             *
             * @return
             *     possible object is
             *     byte[]
             */
            public byte[] getLARGEDATA() {
                return largedata;
            }

            /**
             * Sets the value of the largedata property.
             *
             * @param value
             *     allowed object is
             *     byte[]
             */
            public void setLARGEDATA(byte[] value) {
                // The cast does nothing at run time; the caller's array is stored as is, without
                // copying.
                this.largedata = value;
            }

            /**
             * Gets the value of the contactinfo property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getCONTACTINFO() {
                return contactinfo;
            }

            /**
             * Sets the value of the contactinfo property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setCONTACTINFO(String value) {
                this.contactinfo = value;
            }

            /**
             * Gets the value of the version property.
             *
             */
            public int getVERSION() {
                return version;
            }

            /**
             * Sets the value of the version property.
             *
             */
            public void setVERSION(int value) {
                this.version = value;
            }

            /**
             * Gets the value of the operationalpolicy property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getOPERATIONALPOLICY() {
                return operationalpolicy;
            }

            /**
             * Sets the value of the operationalpolicy property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setOPERATIONALPOLICY(String value) {
                this.operationalpolicy = value;
            }

            /**
             * Gets the value of the usagevalue property.
             *
             * @return
             *     possible object is
             *     {@link BigDecimal }
             *
             */
            public BigDecimal getUSAGEVALUE() {
                return usagevalue;
            }

            /**
             * Sets the value of the usagevalue property.
             *
             * @param value
             *     allowed object is
             *     {@link BigDecimal }
             *
             */
            public void setUSAGEVALUE(BigDecimal value) {
                this.usagevalue = value;
            }

            /**
             * Gets the value of the usagetotal property.
             *
             * @return
             *     possible object is
             *     {@link BigDecimal }
             *
             */
            public BigDecimal getUSAGETOTAL() {
                return usagetotal;
            }

            /**
             * Sets the value of the usagetotal property.
             *
             * @param value
             *     allowed object is
             *     {@link BigDecimal }
             *
             */
            public void setUSAGETOTAL(BigDecimal value) {
                this.usagetotal = value;
            }

            /**
             * Gets the value of the usagelimittype property.
             *
             * @return
             *     possible object is
             *     {@link Short }
             *
             */
            public Short getUSAGELIMITTYPE() {
                return usagelimittype;
            }

            /**
             * Sets the value of the usagelimittype property.
             *
             * @param value
             *     allowed object is
             *     {@link Short }
             *
             */
            public void setUSAGELIMITTYPE(Short value) {
                this.usagelimittype = value;
            }

            /**
             * Gets the value of the owner property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getOWNER() {
                return owner;
            }

            /**
             * Sets the value of the owner property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setOWNER(String value) {
                this.owner = value;
            }

            /**
             * Gets the value of the originalcreationdate property.
             *
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getORIGINALCREATIONDATE() {
                return originalcreationdate;
            }

            /**
             * Sets the value of the originalcreationdate property.
             *
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public void setORIGINALCREATIONDATE(XMLGregorianCalendar value) {
                this.originalcreationdate = value;
            }

            /**
             * Gets the value of the opaquedatatype property.
             *
             */
            public int getOPAQUEDATATYPE() {
                return opaquedatatype;
            }

            /**
             * Sets the value of the opaquedatatype property.
             *
             */
            public void setOPAQUEDATATYPE(int value) {
                this.opaquedatatype = value;
            }

            /**
             * Gets the value of the leasetime property.
             *
             * @return
             *     possible object is
             *     {@link Integer }
             *
             */
            public Integer getLEASETIME() {
                return leasetime;
            }

            /**
             * Sets the value of the leasetime property.
             *
             * @param value
             *     allowed object is
             *     {@link Integer }
             *
             */
            public void setLEASETIME(Integer value) {
                this.leasetime = value;
            }

            /**
             * Gets the value of the deactivationdate property.
             *
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getDEACTIVATIONDATE() {
                return deactivationdate;
            }

            /**
             * Sets the value of the deactivationdate property.
             *
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public void setDEACTIVATIONDATE(XMLGregorianCalendar value) {
                this.deactivationdate = value;
            }

            /**
             * Gets the value of the compromiseoccurrencedate property.
             *
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getCOMPROMISEOCCURRENCEDATE() {
                return compromiseoccurrencedate;
            }

            /**
             * Sets the value of the compromiseoccurrencedate property.
             *
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public void setCOMPROMISEOCCURRENCEDATE(XMLGregorianCalendar value) {
                this.compromiseoccurrencedate = value;
            }

            /**
             * Gets the value of the compromisedate property.
             *
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getCOMPROMISEDATE() {
                return compromisedate;
            }

            /**
             * Sets the value of the compromisedate property.
             *
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public void setCOMPROMISEDATE(XMLGregorianCalendar value) {
                this.compromisedate = value;
            }

            /**
             * Gets the value of the revokereasoncode property.
             *
             * @return
             *     possible object is
             *     {@link Integer }
             *
             */
            public Integer getREVOKEREASONCODE() {
                return revokereasoncode;
            }

            /**
             * Sets the value of the revokereasoncode property.
             *
             * @param value
             *     allowed object is
             *     {@link Integer }
             *
             */
            public void setREVOKEREASONCODE(Integer value) {
                this.revokereasoncode = value;
            }

            /**
             * Gets the value of the revokereasonmessage property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getREVOKEREASONMESSAGE() {
                return revokereasonmessage;
            }

            /**
             * Sets the value of the revokereasonmessage property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setREVOKEREASONMESSAGE(String value) {
                this.revokereasonmessage = value;
            }

            /**
             * Gets the value of the devicetypeid property.
             *
             */
            public short getDEVICETYPEID() {
                return devicetypeid;
            }

            /**
             * Sets the value of the devicetypeid property.
             *
             */
            public void setDEVICETYPEID(short value) {
                this.devicetypeid = value;
            }

            /**
             * Gets the value of the createdby property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getCREATEDBY() {
                return createdby;
            }

            /**
             * Sets the value of the createdby property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setCREATEDBY(String value) {
                this.createdby = value;
            }

        }

    }


    // Table wrapper of the same shape as the others, with repeated Row elements and no root
    // element of its own.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTKMIPGLOBALNAMES {

        @XmlElement(name = "Row")
        protected List<KMTKMIPGLOBALNAMES.Row> row;


        // Returns the live list and never null; there is no setter, so callers modify this list
        // directly.
        public List<KMTKMIPGLOBALNAMES.Row> getRow() {
            // Creates the list on first access for an object with no rows read or added yet.
            if (row == null) {
                row = new ArrayList<KMTKMIPGLOBALNAMES.Row>();
            }
            return this.row;
        }

        // One row. propOrder lists field names, and each entry must match a declared field
        // exactly.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "nametype",
            "namevalue",
            "managedobjectuuid",
            "nameuuid",
            "lastupdatetimestamp"
        })
        public static class Row {

            // A primitive int: a missing NAME_TYPE reads as 0, and marshalling always writes a
            // number.
            @XmlElement(name = "NAME_TYPE")
            protected int nametype;
            @XmlElement(name = "NAME_VALUE", required = true)
            protected String namevalue;
            // Required and not nillable: a null value is omitted on output, not written as
            // xsi:nil.
            @XmlElement(name = "MANAGED_OBJECT_UUID", required = true)
            protected String managedobjectuuid;
            // This is the key field of the row, even though it is declared fourth.
            // MANAGED_OBJECT_UUID is not marked as the key.
            @XmlElement(name = "NAME_UUID", required = true)
            @PrimaryKey
            protected String nameuuid;
            // Required, not nillable, and written as xs:dateTime. A null value is omitted on
            // output.
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the nametype property.
             *
             */
            public int getNAMETYPE() {
                return nametype;
            }

            /**
             * Sets the value of the nametype property.
             *
             */
            public void setNAMETYPE(int value) {
                this.nametype = value;
            }

            /**
             * Gets the value of the namevalue property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getNAMEVALUE() {
                return namevalue;
            }

            /**
             * Sets the value of the namevalue property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setNAMEVALUE(String value) {
                this.namevalue = value;
            }

            /**
             * Gets the value of the managedobjectuuid property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getMANAGEDOBJECTUUID() {
                return managedobjectuuid;
            }

            /**
             * Sets the value of the managedobjectuuid property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setMANAGEDOBJECTUUID(String value) {
                this.managedobjectuuid = value;
            }

            /**
             * Gets the value of the nameuuid property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getNAMEUUID() {
                return nameuuid;
            }

            /**
             * Sets the value of the nameuuid property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setNAMEUUID(String value) {
                this.nameuuid = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             *
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             *
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }

/**
 * Root element of the exported document. FIELD access means JAXB reads and writes the fields
 * directly, so the upper-case getter and setter names never affect the XML names. The empty
 * propOrder leaves the order of child elements unfixed.
 */
	
	
    // Holds the Row elements under one table element. The empty type name makes this an anonymous
    // type nested in its parent element.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTKMIPCLIENTENCRYPTDECRYPT {

        // Each repeated Row element is added to this list in document order. If no Row elements
        // are present, the field stays null until getRow is first called.
        @XmlElement(name = "Row")
        protected List<SKLMDB.KMTKMIPCLIENTENCRYPTDECRYPT.Row> row;

        // Never returns null; a list is created on first call. The same live list is returned each
        // time, and there is no setter, so rows are added or removed through this list.
        public List<SKLMDB.KMTKMIPCLIENTENCRYPTDECRYPT.Row> getRow() {
            if (row == null) {
                row = new ArrayList<SKLMDB.KMTKMIPCLIENTENCRYPTDECRYPT.Row>();
            }
            return this.row;
        }

        // propOrder lists field names, not element names, and fixes the order in which elements
        // are written. Renaming a field requires the same change here, or JAXB rejects the type.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "clientuuid",
            "keyuuid",
            "ivflag",
            "operation",
            "lastupdatetimestamp"
        })
        public static class Row {

            // Marking an element required shapes the schema, but unmarshalling without a schema
            // still leaves the field null when the element is absent.
            @XmlElement(name = "CLIENT_UUID", required = true)
            protected String clientuuid;
            @XmlElement(name = "KEY_UUID", required = true)
            protected String keyuuid;
            // Primitive field: a missing IV_FLAG element reads as 0, which cannot be told apart
            // from an explicit 0.
            @XmlElement(name = "IV_FLAG")
            protected int ivflag;
            // Boxed and nillable, so xsi:nil reads as null. Because the element is also required,
            // a null value is written as an empty nil element instead of being left out.
            @XmlElement(name = "OPERATION", required = true, type = Integer.class, nillable = true)
            protected Integer operation;
            // Written in xs:dateTime lexical form. A time zone offset on the value is kept when
            // present.
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            public String getCLIENTUUID() {
                return clientuuid;
            }

            public void setCLIENTUUID(String value) {
                this.clientuuid = value;
            }

            public String getKEYUUID() {
                return keyuuid;
            }

            public void setKEYUUID(String value) {
                this.keyuuid = value;
            }

            public int getIVFLAG() {
                return ivflag;
            }

            public void setIVFLAG(int value) {
                this.ivflag = value;
            }

            public Integer getOPERATION() {
                return operation;
            }

            public void setOPERATION(Integer value) {
                this.operation = value;
            }

            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }
    
    
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTKMIPATTROBJECTGROUP {

        @XmlElement(name = "Row")
        protected List<SKLMDB.KMTKMIPATTROBJECTGROUP.Row> row;

        public List<SKLMDB.KMTKMIPATTROBJECTGROUP.Row> getRow() {
            if (row == null) {
                row = new ArrayList<SKLMDB.KMTKMIPATTROBJECTGROUP.Row>();
            }
            return this.row;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "groupname",
            "memberobjectuuid",
            "indexid",
            "lastupdatetimestamp"
        })
        public static class Row {

            // GROUP_NAME is not part of the key, so several rows may share a group name.
            @XmlElement(name = "GROUP_NAME", required = true)
            protected String groupname;
            // The composite key is MEMBER_OBJECT_UUID plus INDEX_ID. Two rows with the same pair
            // are duplicates for anything that reads PrimaryKey.
            @XmlElement(name = "MEMBER_OBJECT_UUID", required = true)
            @PrimaryKey
            protected String memberobjectuuid;
            // Java short, so values must fit from -32768 to 32767. A missing element reads as 0.
            @XmlElement(name = "INDEX_ID")
            @PrimaryKey
            protected short indexid;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            public String getGROUPNAME() {
                return groupname;
            }

            public void setGROUPNAME(String value) {
                this.groupname = value;
            }

            public String getMEMBEROBJECTUUID() {
                return memberobjectuuid;
            }

            public void setMEMBEROBJECTUUID(String value) {
                this.memberobjectuuid = value;
            }

            public short getINDEXID() {
                return indexid;
            }

            public void setINDEXID(short value) {
                this.indexid = value;
            }

            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }
    
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTKMIPATTRNAME {

        @XmlElement(name = "Row")
        protected List<SKLMDB.KMTKMIPATTRNAME.Row> row;

        public List<SKLMDB.KMTKMIPATTRNAME.Row> getRow() {
            if (row == null) {
                row = new ArrayList<SKLMDB.KMTKMIPATTRNAME.Row>();
            }
            return this.row;
        }

        // The element order here places INDEX_ID second, after the UUID, unlike the other rows.
        // Output follows this list, not the field order.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "managedobjectuuid",
            "indexid",
            "nameuuid",
            "lastupdatetimestamp"
        })
        public static class Row {

            // The composite key is MANAGED_OBJECT_UUID plus INDEX_ID. INDEX_ID separates multiple
            // names attached to one object.
            @XmlElement(name = "MANAGED_OBJECT_UUID", required = true)
            @PrimaryKey
            protected String managedobjectuuid;
            @XmlElement(name = "INDEX_ID")
            @PrimaryKey
            protected short indexid;
            @XmlElement(name = "NAME_UUID", required = true)
            protected String nameuuid;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            public String getMANAGEDOBJECTUUID() {
                return managedobjectuuid;
            }

            public void setMANAGEDOBJECTUUID(String value) {
                this.managedobjectuuid = value;
            }

            public short getINDEXID() {
                return indexid;
            }

            public void setINDEXID(short value) {
                this.indexid = value;
            }

            public String getNAMEUUID() {
                return nameuuid;
            }

            public void setNAMEUUID(String value) {
                this.nameuuid = value;
            }

            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }

    
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTKMIPATTRLINK {

        @XmlElement(name = "Row")
        protected List<SKLMDB.KMTKMIPATTRLINK.Row> row;

        public List<SKLMDB.KMTKMIPATTRLINK.Row> getRow() {
            if (row == null) {
                row = new ArrayList<SKLMDB.KMTKMIPATTRLINK.Row>();
            }
            return this.row;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "linktargetobjectuuid",
            "linktype",
            "linksourceobjectuuid",
            "indexid",
            "lastupdatetimestamp"
        })
        public static class Row {

            // The target UUID is not part of the key. The same target may appear under many
            // sources.
            @XmlElement(name = "LINK_TARGET_OBJECT_UUID", required = true)
            protected String linktargetobjectuuid;
            // Primitive int: an absent LINK_TYPE reads as 0.
            @XmlElement(name = "LINK_TYPE")
            protected int linktype;
            // The key is LINK_SOURCE_OBJECT_UUID plus INDEX_ID. For example, source object A with
            // links at index 0 and 1 gives two distinct rows.
            @XmlElement(name = "LINK_SOURCE_OBJECT_UUID", required = true)
            @PrimaryKey
            protected String linksourceobjectuuid;
            @XmlElement(name = "INDEX_ID")
            @PrimaryKey
            protected short indexid;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            public String getLINKTARGETOBJECTUUID() {
                return linktargetobjectuuid;
            }

            public void setLINKTARGETOBJECTUUID(String value) {
                this.linktargetobjectuuid = value;
            }

            public int getLINKTYPE() {
                return linktype;
            }

            public void setLINKTYPE(int value) {
                this.linktype = value;
            }

            public String getLINKSOURCEOBJECTUUID() {
                return linksourceobjectuuid;
            }

            public void setLINKSOURCEOBJECTUUID(String value) {
                this.linksourceobjectuuid = value;
            }

            public short getINDEXID() {
                return indexid;
            }

            public void setINDEXID(short value) {
                this.indexid = value;
            }

            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }

    
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTKMIPATTRHSMATTRIBUTES {

        @XmlElement(name = "Row")
        protected List<SKLMDB.KMTKMIPATTRHSMATTRIBUTES.Row> row;

        public List<SKLMDB.KMTKMIPATTRHSMATTRIBUTES.Row> getRow() {
            if (row == null) {
                row = new ArrayList<SKLMDB.KMTKMIPATTRHSMATTRIBUTES.Row>();
            }
            return this.row;
        }

        // This row type carries no PrimaryKey field, so every row stands alone, as in
        // KMTKMIPCLIENTENCRYPTDECRYPT.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "managedobjectuuid",
            "objecttype",
            "sensitive",
            "alwayssensitive",
            "extractable",
            "neverextractable",
            "pkcs12FRIENDLYNAME",
            "shortuniqueidentifier",
            "lastupdatetimestamp"
        })
        public static class Row {

            @XmlElement(name = "MANAGED_OBJECT_UUID", required = true)
            protected String managedobjectuuid;
            @XmlElement(name = "OBJECT_TYPE", required = true)
            protected String objecttype;
            // The four flag columns are primitive shorts. Absent elements read as 0, the same as
            // an explicit 0.
            @XmlElement(name = "SENSITIVE")
            protected short sensitive;
            @XmlElement(name = "ALWAYS_SENSITIVE")
            protected short alwayssensitive;
            @XmlElement(name = "EXTRACTABLE")
            protected short extractable;
            @XmlElement(name = "NEVER_EXTRACTABLE")
            protected short neverextractable;
            // The field name keeps the mixed case pkcs12FRIENDLYNAME. The propOrder entry must
            // match it exactly, including case.
            @XmlElement(name = "PKCS12_FRIENDLY_NAME", required = true)
            protected String pkcs12FRIENDLYNAME;
            @XmlElement(name = "SHORT_UNIQUE_IDENTIFIER", required = true)
            protected String shortuniqueidentifier;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            public String getMANAGEDOBJECTUUID() {
                return managedobjectuuid;
            }

            public void setMANAGEDOBJECTUUID(String value) {
                this.managedobjectuuid = value;
            }

            public String getOBJECTTYPE() {
                return objecttype;
            }

            public void setOBJECTTYPE(String value) {
                this.objecttype = value;
            }

            public short getSENSITIVE() {
                return sensitive;
            }

            public void setSENSITIVE(short value) {
                this.sensitive = value;
            }

            public short getALWAYSSENSITIVE() {
                return alwayssensitive;
            }

            public void setALWAYSSENSITIVE(short value) {
                this.alwayssensitive = value;
            }

            public short getEXTRACTABLE() {
                return extractable;
            }

            public void setEXTRACTABLE(short value) {
                this.extractable = value;
            }

            public short getNEVEREXTRACTABLE() {
                return neverextractable;
            }

            public void setNEVEREXTRACTABLE(short value) {
                this.neverextractable = value;
            }

            public String getPKCS12FRIENDLYNAME() {
                return pkcs12FRIENDLYNAME;
            }

            public void setPKCS12FRIENDLYNAME(String value) {
                this.pkcs12FRIENDLYNAME = value;
            }

            public String getSHORTUNIQUEIDENTIFIER() {
                return shortuniqueidentifier;
            }

            public void setSHORTUNIQUEIDENTIFIER(String value) {
                this.shortuniqueidentifier = value;
            }

            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTKMIPATTRDIGEST {

        @XmlElement(name = "Row")
        protected List<SKLMDB.KMTKMIPATTRDIGEST.Row> row;

        public List<SKLMDB.KMTKMIPATTRDIGEST.Row> getRow() {
            if (row == null) {
                row = new ArrayList<SKLMDB.KMTKMIPATTRDIGEST.Row>();
            }
            return this.row;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "hashingalgorithm",
            "digestvalue",
            "managedobjectuuid",
            "indexid",
            "keyformat",
            "lastupdatetimestamp"
        })
        public static class Row {

            // Primitive int: an absent HASHING_ALGORITHM reads as 0.
            @XmlElement(name = "HASHING_ALGORITHM")
            protected int hashingalgorithm;
            // The digest is kept as text exactly as it appears in the XML. No decoding happens
            // here.
            @XmlElement(name = "DIGEST_VALUE", required = true)
            protected String digestvalue;
            @XmlElement(name = "MANAGED_OBJECT_UUID", required = true)
            @PrimaryKey
            protected String managedobjectuuid;
            @XmlElement(name = "INDEX_ID")
            @PrimaryKey
            protected short indexid;
            // Not part of the key. Two digests of one object differ only by INDEX_ID.
            @XmlElement(name = "KEY_FORMAT")
            protected short keyformat;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            public int getHASHINGALGORITHM() {
                return hashingalgorithm;
            }

            public void setHASHINGALGORITHM(int value) {
                this.hashingalgorithm = value;
            }

            public String getDIGESTVALUE() {
                return digestvalue;
            }

            public void setDIGESTVALUE(String value) {
                this.digestvalue = value;
            }

            public String getMANAGEDOBJECTUUID() {
                return managedobjectuuid;
            }

            public void setMANAGEDOBJECTUUID(String value) {
                this.managedobjectuuid = value;
            }

            public short getINDEXID() {
                return indexid;
            }

            public void setINDEXID(short value) {
                this.indexid = value;
            }

            public short getKEYFORMAT() {
                return keyformat;
            }

            public void setKEYFORMAT(short value) {
                this.keyformat = value;
            }

            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTKMIPATTRCUSTOM {

        @XmlElement(name = "Row")
        protected List<SKLMDB.KMTKMIPATTRCUSTOM.Row> row;

        public List<SKLMDB.KMTKMIPATTRCUSTOM.Row> getRow() {
            if (row == null) {
                row = new ArrayList<SKLMDB.KMTKMIPATTRCUSTOM.Row>();
            }
            return this.row;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "managedobjectuuid",
            "type",
            "attrname",
            "attrvalue",
            "indexid",
            "lastupdatetimestamp"
        })
        public static class Row {

            // Three fields form the key here: MANAGED_OBJECT_UUID, ATTR_NAME and INDEX_ID. One
            // object may hold the same attribute name at several indexes.
            @XmlElement(name = "MANAGED_OBJECT_UUID", required = true)
            @PrimaryKey
            protected String managedobjectuuid;
            // Nillable Integer: xsi:nil maps to null, and null is written back as a nil element.
            @XmlElement(name = "TYPE", required = true, type = Integer.class, nillable = true)
            protected Integer type;
            @XmlElement(name = "ATTR_NAME", required = true)
            @PrimaryKey
            protected String attrname;
            @XmlElement(name = "ATTR_VALUE", required = true)
            protected String attrvalue;
            @XmlElement(name = "INDEX_ID")
            @PrimaryKey
            protected short indexid;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            public String getMANAGEDOBJECTUUID() {
                return managedobjectuuid;
            }

            public void setMANAGEDOBJECTUUID(String value) {
                this.managedobjectuuid = value;
            }

            public Integer getTYPE() {
                return type;
            }

            public void setTYPE(Integer value) {
                this.type = value;
            }

            public String getATTRNAME() {
                return attrname;
            }

            public void setATTRNAME(String value) {
                this.attrname = value;
            }

            public String getATTRVALUE() {
                return attrvalue;
            }

            public void setATTRVALUE(String value) {
                this.attrvalue = value;
            }

            public short getINDEXID() {
                return indexid;
            }

            public void setINDEXID(short value) {
                this.indexid = value;
            }

            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }
	
	

/**
 * Root element SKLMDB. With FIELD access JAXB reads and writes the annotated fields directly and
 * never calls the upper-case getters and setters. Renaming a Java field therefore leaves the XML
 * unchanged, but changing an element name breaks files written before. The empty propOrder lets
 * the child elements of the root appear in any order. Each table is a static nested class so JAXB
 * can create it without an SKLMDB instance.
 */
    
   
    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}Row" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTKMIPATTRCRYPTOPARAMS {

        // This is one table, holding zero or more Row elements. After unmarshalling a table with
        // no Row children, the field stays null until getRow is called. A null list and an empty
        // list both marshal to no Row elements.
        @XmlElement(name = "Row")
        protected List<KMTKMIPATTRCRYPTOPARAMS.Row> row;

        /**
         * Gets the value of the row property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the row property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getRow().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link KMTKMIPATTRCRYPTOPARAMS.Row }
         * 
         * 
         */
        public List<KMTKMIPATTRCRYPTOPARAMS.Row> getRow() {
            // The list is created on first use, so callers never receive null. An empty table
            // yields an empty list.
            if (row == null) {
                row = new ArrayList<KMTKMIPATTRCRYPTOPARAMS.Row>();
            }
            // Every caller shares this one instance. Edits made through it change what the next
            // marshal writes.
            return this.row;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element name="BLOCK_CIPHER_MODE" type="{http://www.w3.org/2001/XMLSchema}int" maxOccurs="1" minOccurs="1"/>
         *         &lt;element name="PADDING_METHOD" type="{http://www.w3.org/2001/XMLSchema}int" maxOccurs="1" minOccurs="1"/>
         *         &lt;element name="HASHING_ALGORITHM" type="{http://www.w3.org/2001/XMLSchema}int" maxOccurs="1" minOccurs="1"/>
         *         &lt;element name="ROLE_TYPE" type="{http://www.w3.org/2001/XMLSchema}int" maxOccurs="1" minOccurs="1"/>
         *         &lt;element name="MANAGED_OBJECT_UUID" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="INDEX_ID" type="{http://www.w3.org/2001/XMLSchema}short"/>
         *         &lt;element name="CRYPTOGRAPHIC_ALGORITHM" type="{http://www.w3.org/2001/XMLSchema}int"/>
         *         &lt;element name="RANDOM_IV" type="{http://www.w3.org/2001/XMLSchema}short"/>
         *         &lt;element name="SALT_LENGTH" type="{http://www.w3.org/2001/XMLSchema}int"/>
         *         &lt;element name="P_SOURCE" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="MASK_GENERATOR" type="{http://www.w3.org/2001/XMLSchema}int"/>
         *         &lt;element name="MASK_GENERATOR_HASHING_ALGO" type="{http://www.w3.org/2001/XMLSchema}int"/>
         *         &lt;element name="TAG_LENGTH" type="{http://www.w3.org/2001/XMLSchema}int"/>
         *         &lt;element name="LAST_UPDATE_TIMESTAMP" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "blockciphermode",
            "paddingmethod",
            "hashingalgorithm",
            "roletype",
            "managedobjectuuid",
            "indexid",
            "cryptographicalgorithm",
            "randomiv",
            "saltlength",
            "psource",
            "maskgenerator",
            "maskgeneratorhashingalgo",
            "taglength",
            "lastupdatetimestamp"
        })
        public static class Row {

            // This element must appear, but it may carry xsi:nil. A null value marshals as an
            // element with xsi:nil="true" instead of being left out, and unmarshals back to null.
            // The Integer wrapper is what makes that null possible. Callers that unbox the getter
            // result to int get a NullPointerException on a nil row.
            @XmlElement(name = "BLOCK_CIPHER_MODE", required = true, type = Integer.class, nillable = true)
            protected Integer blockciphermode;
            // The same nil rules apply as for BLOCK_CIPHER_MODE: the value may be null after
            // unmarshalling.
            @XmlElement(name = "PADDING_METHOD", required = true, type = Integer.class, nillable = true)
            protected Integer paddingmethod;
            // The same nil rules apply as for BLOCK_CIPHER_MODE.
            @XmlElement(name = "HASHING_ALGORITHM", required = true, type = Integer.class, nillable = true)
            protected Integer hashingalgorithm;
            // The same nil rules apply as for BLOCK_CIPHER_MODE.
            @XmlElement(name = "ROLE_TYPE", required = true, type = Integer.class, nillable = true)
            protected Integer roletype;
            // MANAGED_OBJECT_UUID and INDEX_ID are the two fields marked as key for this table.
            // This element is required but not nillable. A null value is left out on marshal
            // rather than written as nil, and the marshaller reports nothing unless a schema is
            // set for validation.
            @XmlElement(name = "MANAGED_OBJECT_UUID", required = true)
            @PrimaryKey
            protected String managedobjectuuid;
            // INDEX_ID is a primitive short, so when the element is missing the field stays 0. A
            // missing key part cannot be told apart from a real 0. The range is -32768 to 32767.
            @XmlElement(name = "INDEX_ID")
            @PrimaryKey
            protected short indexid;
            // The primitive int and short fields from here through TAG_LENGTH are never null and
            // are always marshalled. An absent element reads back as 0, the same as an explicit 0.
            @XmlElement(name = "CRYPTOGRAPHIC_ALGORITHM")
            protected int cryptographicalgorithm;
            // RANDOM_IV is a short. It is 0 when the element is absent and is limited to -32768 to
            // 32767.
            @XmlElement(name = "RANDOM_IV")
            protected short randomiv;
            @XmlElement(name = "SALT_LENGTH")
            protected int saltlength;
            // P_SOURCE is required but not nillable. A null value is left out of the output rather
            // than written as nil.
            @XmlElement(name = "P_SOURCE", required = true)
            protected String psource;
            @XmlElement(name = "MASK_GENERATOR")
            protected int maskgenerator;
            @XmlElement(name = "MASK_GENERATOR_HASHING_ALGO")
            protected int maskgeneratorhashingalgo;
            @XmlElement(name = "TAG_LENGTH")
            protected int taglength;
            // This field is written in xs:dateTime lexical form. It is required but not nillable,
            // so a null value is omitted.
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the blockciphermode property.
             * 
             * @return
             *     possible object is
             *     {@link Integer }
             *     
             */
            public Integer getBLOCKCIPHERMODE() {
                // Returns null when the element was nil in the input or when no value has been
                // set.
                return blockciphermode;
            }

            /**
             * Sets the value of the blockciphermode property.
             * 
             * @param value
             *     allowed object is
             *     {@link Integer }
             *     
             */
            public void setBLOCKCIPHERMODE(Integer value) {
                // Passing null makes the next marshal write this element with xsi:nil="true".
                this.blockciphermode = value;
            }

            /**
             * Gets the value of the paddingmethod property.
             * 
             * @return
             *     possible object is
             *     {@link Integer }
             *     
             */
            public Integer getPADDINGMETHOD() {
                // Returns null when PADDING_METHOD was nil; unboxing that null to int throws a
                // NullPointerException.
                return paddingmethod;
            }

            /**
             * Sets the value of the paddingmethod property.
             * 
             * @param value
             *     allowed object is
             *     {@link Integer }
             *     
             */
            public void setPADDINGMETHOD(Integer value) {
                this.paddingmethod = value;
            }

            /**
             * Gets the value of the hashingalgorithm property.
             * 
             * @return
             *     possible object is
             *     {@link Integer }
             *     
             */
            public Integer getHASHINGALGORITHM() {
                // Returns null when HASHING_ALGORITHM was nil; unboxing that null to int throws a
                // NullPointerException.
                return hashingalgorithm;
            }

            /**
             * Sets the value of the hashingalgorithm property.
             * 
             * @param value
             *     allowed object is
             *     {@link Integer }
             *     
             */
            public void setHASHINGALGORITHM(Integer value) {
                this.hashingalgorithm = value;
            }

            /**
             * Gets the value of the roletype property.
             * 
             * @return
             *     possible object is
             *     {@link Integer }
             *     
             */
            public Integer getROLETYPE() {
                // Returns null when ROLE_TYPE was nil; unboxing that null to int throws a
                // NullPointerException.
                return roletype;
            }

            /**
             * Sets the value of the roletype property.
             * 
             * @param value
             *     allowed object is
             *     {@link Integer }
             *     
             */
            public void setROLETYPE(Integer value) {
                this.roletype = value;
            }

            /**
             * Gets the value of the managedobjectuuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getMANAGEDOBJECTUUID() {
                return managedobjectuuid;
            }

            /**
             * Sets the value of the managedobjectuuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setMANAGEDOBJECTUUID(String value) {
                this.managedobjectuuid = value;
            }

            /**
             * Gets the value of the indexid property.
             * 
             */
            public short getINDEXID() {
                return indexid;
            }

            /**
             * Sets the value of the indexid property.
             * 
             */
            public void setINDEXID(short value) {
                // A caller holding an int must cast. Values outside the short range wrap silently;
                // for example, (short) 40000 becomes -25536.
                this.indexid = value;
            }

            /**
             * Gets the value of the cryptographicalgorithm property.
             * 
             */
            public int getCRYPTOGRAPHICALGORITHM() {
                return cryptographicalgorithm;
            }

            /**
             * Sets the value of the cryptographicalgorithm property.
             * 
             */
            public void setCRYPTOGRAPHICALGORITHM(int value) {
                this.cryptographicalgorithm = value;
            }

            /**
             * Gets the value of the randomiv property.
             * 
             */
            public short getRANDOMIV() {
                return randomiv;
            }

            /**
             * Sets the value of the randomiv property.
             * 
             */
            public void setRANDOMIV(short value) {
                this.randomiv = value;
            }

            /**
             * Gets the value of the saltlength property.
             * 
             */
            public int getSALTLENGTH() {
                return saltlength;
            }

            /**
             * Sets the value of the saltlength property.
             * 
             */
            public void setSALTLENGTH(int value) {
                this.saltlength = value;
            }

            /**
             * Gets the value of the psource property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getPSOURCE() {
                return psource;
            }

            /**
             * Sets the value of the psource property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setPSOURCE(String value) {
                this.psource = value;
            }

            /**
             * Gets the value of the maskgenerator property.
             * 
             */
            public int getMASKGENERATOR() {
                return maskgenerator;
            }

            /**
             * Sets the value of the maskgenerator property.
             * 
             */
            public void setMASKGENERATOR(int value) {
                this.maskgenerator = value;
            }

            /**
             * Gets the value of the maskgeneratorhashingalgo property.
             * 
             */
            public int getMASKGENERATORHASHINGALGO() {
                return maskgeneratorhashingalgo;
            }

            /**
             * Sets the value of the maskgeneratorhashingalgo property.
             * 
             */
            public void setMASKGENERATORHASHINGALGO(int value) {
                this.maskgeneratorhashingalgo = value;
            }

            /**
             * Gets the value of the taglength property.
             * 
             */
            public int getTAGLENGTH() {
                return taglength;
            }

            /**
             * Sets the value of the taglength property.
             * 
             */
            public void setTAGLENGTH(int value) {
                this.taglength = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                // The calendar is stored by reference, not copied. Changing the passed object
                // afterwards changes this row's timestamp as well.
                this.lastupdatetimestamp = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}Row" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTKMIPATTRCERTSUBJECT {

        // This is one table, holding zero or more Row elements. The list stays null until getRow
        // is called or a Row is unmarshalled.
        @XmlElement(name = "Row")
        protected List<KMTKMIPATTRCERTSUBJECT.Row> row;

        /**
         * Gets the value of the row property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the row property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getRow().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link KMTKMIPATTRCERTSUBJECT.Row }
         * 
         * 
         */
        public List<KMTKMIPATTRCERTSUBJECT.Row> getRow() {
            // The list is created on first use so callers never receive null.
            if (row == null) {
                row = new ArrayList<KMTKMIPATTRCERTSUBJECT.Row>();
            }
            return this.row;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element name="CERT_UUID" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="ALTERNATIVE_NAME" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="INDEX_ID" type="{http://www.w3.org/2001/XMLSchema}short"/>
         *         &lt;element name="LAST_UPDATE_TIMESTAMP" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "certuuid",
            "alternativename",
            "indexid",
            "lastupdatetimestamp"
        })
        public static class Row {

            // CERT_UUID and INDEX_ID together are the marked key of this table.
            @XmlElement(name = "CERT_UUID", required = true)
            @PrimaryKey
            protected String certuuid;
            // ALTERNATIVE_NAME is nillable here. In KMTKMIPATTRALTERNATIVENAME.Row the same
            // element name is required and not nillable, so a null there is omitted instead of
            // written as nil.
            @XmlElement(name = "ALTERNATIVE_NAME", required = true, nillable = true)
            protected String alternativename;
            // This is a primitive short, so a missing element reads as 0.
            @XmlElement(name = "INDEX_ID")
            @PrimaryKey
            protected short indexid;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the certuuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getCERTUUID() {
                return certuuid;
            }

            /**
             * Sets the value of the certuuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setCERTUUID(String value) {
                this.certuuid = value;
            }

            /**
             * Gets the value of the alternativename property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getALTERNATIVENAME() {
                // Returns null both for an xsi:nil element and for an element that was absent.
                return alternativename;
            }

            /**
             * Sets the value of the alternativename property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setALTERNATIVENAME(String value) {
                this.alternativename = value;
            }

            /**
             * Gets the value of the indexid property.
             * 
             */
            public short getINDEXID() {
                return indexid;
            }

            /**
             * Sets the value of the indexid property.
             * 
             */
            public void setINDEXID(short value) {
                this.indexid = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}Row" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTKMIPATTRCERTISSUER {

        // This is one table, holding zero or more Row elements. Its layout matches
        // KMTKMIPATTRCERTSUBJECT, but it is bound as a separate type.
        @XmlElement(name = "Row")
        protected List<KMTKMIPATTRCERTISSUER.Row> row;

        /**
         * Gets the value of the row property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the row property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getRow().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link KMTKMIPATTRCERTISSUER.Row }
         * 
         * 
         */
        public List<KMTKMIPATTRCERTISSUER.Row> getRow() {
            // The list is created on first use so callers never receive null.
            if (row == null) {
                row = new ArrayList<KMTKMIPATTRCERTISSUER.Row>();
            }
            return this.row;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element name="CERT_UUID" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="ALTERNATIVE_NAME" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="INDEX_ID" type="{http://www.w3.org/2001/XMLSchema}short"/>
         *         &lt;element name="LAST_UPDATE_TIMESTAMP" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "certuuid",
            "alternativename",
            "indexid",
            "lastupdatetimestamp"
        })
        public static class Row {

            // CERT_UUID and INDEX_ID are the marked key, exactly as in KMTKMIPATTRCERTSUBJECT. The
            // two Row classes are distinct types despite their identical fields. A subject row
            // cannot be added to this table's list without copying it field by field.
            @XmlElement(name = "CERT_UUID", required = true)
            @PrimaryKey
            protected String certuuid;
            // This follows the same rule as the subject table: null is written as an xsi:nil
            // element.
            @XmlElement(name = "ALTERNATIVE_NAME", required = true, nillable = true)
            protected String alternativename;
            @XmlElement(name = "INDEX_ID")
            @PrimaryKey
            protected short indexid;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the certuuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getCERTUUID() {
                return certuuid;
            }

            /**
             * Sets the value of the certuuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setCERTUUID(String value) {
                this.certuuid = value;
            }

            /**
             * Gets the value of the alternativename property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getALTERNATIVENAME() {
                // Returns null both for an xsi:nil element and for an element that was absent.
                return alternativename;
            }

            /**
             * Sets the value of the alternativename property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setALTERNATIVENAME(String value) {
                this.alternativename = value;
            }

            /**
             * Gets the value of the indexid property.
             * 
             */
            public short getINDEXID() {
                return indexid;
            }

            /**
             * Sets the value of the indexid property.
             * 
             */
            public void setINDEXID(short value) {
                this.indexid = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}Row" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTKMIPATTRAPPINFO {

        // This is one table, holding zero or more Row elements. The list stays null until getRow
        // is called or a Row is unmarshalled.
        @XmlElement(name = "Row")
        protected List<KMTKMIPATTRAPPINFO.Row> row;

        /**
         * Gets the value of the row property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the row property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getRow().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link KMTKMIPATTRAPPINFO.Row }
         * 
         * 
         */
        public List<KMTKMIPATTRAPPINFO.Row> getRow() {
            // The list is created on first use so callers never receive null.
            if (row == null) {
                row = new ArrayList<KMTKMIPATTRAPPINFO.Row>();
            }
            return this.row;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element name="MANAGED_OBJECT_UUID" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="APP_NAMESPACE" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="APP_INFO" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="INDEX_ID" type="{http://www.w3.org/2001/XMLSchema}short"/>
         *         &lt;element name="LAST_UPDATE_TIMESTAMP" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "managedobjectuuid",
            "appnamespace",
            "appinfo",
            "indexid",
            "lastupdatetimestamp"
        })
        public static class Row {

            // MANAGED_OBJECT_UUID and INDEX_ID together are the marked key of this table.
            @XmlElement(name = "MANAGED_OBJECT_UUID", required = true)
            @PrimaryKey
            protected String managedobjectuuid;
            // APP_NAMESPACE and APP_INFO are required but not nillable, so a null value is omitted
            // on marshal.
            @XmlElement(name = "APP_NAMESPACE", required = true)
            protected String appnamespace;
            @XmlElement(name = "APP_INFO", required = true)
            protected String appinfo;
            // This is a primitive short, so a missing element reads as 0.
            @XmlElement(name = "INDEX_ID")
            @PrimaryKey
            protected short indexid;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the managedobjectuuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getMANAGEDOBJECTUUID() {
                return managedobjectuuid;
            }

            /**
             * Sets the value of the managedobjectuuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setMANAGEDOBJECTUUID(String value) {
                this.managedobjectuuid = value;
            }

            /**
             * Gets the value of the appnamespace property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getAPPNAMESPACE() {
                return appnamespace;
            }

            /**
             * Sets the value of the appnamespace property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setAPPNAMESPACE(String value) {
                this.appnamespace = value;
            }

            /**
             * Gets the value of the appinfo property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getAPPINFO() {
                return appinfo;
            }

            /**
             * Sets the value of the appinfo property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setAPPINFO(String value) {
                this.appinfo = value;
            }

            /**
             * Gets the value of the indexid property.
             * 
             */
            public short getINDEXID() {
                return indexid;
            }

            /**
             * Sets the value of the indexid property.
             * 
             */
            public void setINDEXID(short value) {
                this.indexid = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}Row" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTKMIPATTRALTERNATIVENAME {

        // This is one table, holding zero or more Row elements. The list stays null until getRow
        // is called or a Row is unmarshalled.
        @XmlElement(name = "Row")
        protected List<KMTKMIPATTRALTERNATIVENAME.Row> row;

        /**
         * Gets the value of the row property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the row property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getRow().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link KMTKMIPATTRALTERNATIVENAME.Row }
         * 
         * 
         */
        public List<KMTKMIPATTRALTERNATIVENAME.Row> getRow() {
            // The list is created on first use so callers never receive null.
            if (row == null) {
                row = new ArrayList<KMTKMIPATTRALTERNATIVENAME.Row>();
            }
            return this.row;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element name="MANAGED_OBJECT_UUID" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="ALTERNATIVE_NAME" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="TYPE" type="{http://www.w3.org/2001/XMLSchema}short"/>
         *         &lt;element name="INDEX_ID" type="{http://www.w3.org/2001/XMLSchema}short"/>
         *         &lt;element name="LAST_UPDATE_TIMESTAMP" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "managedobjectuuid",
            "alternativename",
            "type",
            "indexid",
            "lastupdatetimestamp"
        })
        public static class Row {

            // MANAGED_OBJECT_UUID and INDEX_ID together are the marked key. TYPE is not part of
            // the key.
            @XmlElement(name = "MANAGED_OBJECT_UUID", required = true)
            @PrimaryKey
            protected String managedobjectuuid;
            @XmlElement(name = "ALTERNATIVE_NAME", required = true)
            protected String alternativename;
            // TYPE is a primitive short. It is 0 when the element is absent and is always written
            // on marshal.
            @XmlElement(name = "TYPE")
            protected short type;
            @XmlElement(name = "INDEX_ID")
            @PrimaryKey
            protected short indexid;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the managedobjectuuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getMANAGEDOBJECTUUID() {
                return managedobjectuuid;
            }

            /**
             * Sets the value of the managedobjectuuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setMANAGEDOBJECTUUID(String value) {
                this.managedobjectuuid = value;
            }

            /**
             * Gets the value of the alternativename property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getALTERNATIVENAME() {
                return alternativename;
            }

            /**
             * Sets the value of the alternativename property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setALTERNATIVENAME(String value) {
                this.alternativename = value;
            }

            /**
             * Gets the value of the type property.
             * 
             */
            public short getTYPE() {
                return type;
            }

            /**
             * Sets the value of the type property.
             * 
             */
            public void setTYPE(short value) {
                this.type = value;
            }

            /**
             * Gets the value of the indexid property.
             * 
             */
            public short getINDEXID() {
                return indexid;
            }

            /**
             * Sets the value of the indexid property.
             * 
             */
            public void setINDEXID(short value) {
                this.indexid = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}Row" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTKEYSTRRN {

        // This is one table, holding zero or more Row elements. The list stays null until getRow
        // is called or a Row is unmarshalled.
        @XmlElement(name = "Row")
        protected List<KMTKEYSTRRN.Row> row;

        /**
         * Gets the value of the row property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the row property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getRow().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link KMTKEYSTRRN.Row }
         * 
         * 
         */
        public List<KMTKEYSTRRN.Row> getRow() {
            // The list is created on first use so callers never receive null.
            if (row == null) {
                row = new ArrayList<KMTKEYSTRRN.Row>();
            }
            return this.row;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element name="UUID" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="KEYSTOREID" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="ALIAS" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="KEYPASSWORD" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="DEVICE_TYPE_ID" type="{http://www.w3.org/2001/XMLSchema}short" default="0" />
         *         &lt;element name="LAST_UPDATE_TIMESTAMP" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "keystoreid",
            "alias",
            "keypassword",
            "devicetypeid",
            "lastupdatetimestamp"
        })
        public static class Row {

            // UUID, KEYSTOREID and ALIAS together are the marked key of this table. All three are
            // required and not nillable, so a null in any of them is dropped from the output
            // rather than written as nil.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            @XmlElement(name = "KEYSTOREID", required = true)
            @PrimaryKey
            protected String keystoreid;
            @XmlElement(name = "ALIAS", required = true)
            @PrimaryKey
            protected String alias;
            // KEYPASSWORD is nillable, unlike the three key fields above it. For this field, an
            // xsi:nil element and an absent element both unmarshal to null, and null always
            // marshals back as nil.
            @XmlElement(name = "KEYPASSWORD", required = true, nillable = true)
            protected String keypassword;
            // A missing DEVICE_TYPE_ID and an empty one both end up as 0. The defaultValue covers
            // an element that is present but empty. The primitive's initial value covers an
            // element that is missing. Changing the default to a nonzero number would affect only
            // the empty case, not the missing one.
            @XmlElement(name = "DEVICE_TYPE_ID", defaultValue = "0")
            protected short devicetypeid;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the uuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getUUID() {
                return uuid;
            }

            /**
             * Sets the value of the uuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setUUID(String value) {
                this.uuid = value;
            }

            /**
             * Gets the value of the keystoreid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getKEYSTOREID() {
                return keystoreid;
            }

            /**
             * Sets the value of the keystoreid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setKEYSTOREID(String value) {
                this.keystoreid = value;
            }

            /**
             * Gets the value of the alias property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getALIAS() {
                return alias;
            }

            /**
             * Sets the value of the alias property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setALIAS(String value) {
                this.alias = value;
            }

            /**
             * Gets the value of the keypassword property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getKEYPASSWORD() {
                // Returns null both for an xsi:nil element and for an element that was absent.
                return keypassword;
            }

            /**
             * Sets the value of the keypassword property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setKEYPASSWORD(String value) {
                this.keypassword = value;
            }

            /**
             * Gets the value of the devicetypeid property.
             * 
             */
            public short getDEVICETYPEID() {
                return devicetypeid;
            }

            /**
             * Sets the value of the devicetypeid property.
             * 
             */
            public void setDEVICETYPEID(short value) {
                // A caller holding an int must cast, and values outside -32768 to 32767 wrap on
                // the cast.
                this.devicetypeid = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}Row" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTKEYSTR {

        // This is one table, holding zero or more Row elements. The list stays null until getRow
        // is called or a Row is unmarshalled.
        @XmlElement(name = "Row")
        protected List<KMTKEYSTR.Row> row;

        /**
         * Gets the value of the row property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the row property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getRow().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link KMTKEYSTR.Row }
         * 
         * 
         */
        public List<KMTKEYSTR.Row> getRow() {
            // The list is created on first use so callers never receive null.
            if (row == null) {
                row = new ArrayList<KMTKEYSTR.Row>();
            }
            return this.row;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element name="UUID" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="KEYSTORELOCATION" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="KEYSTOREPWD" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="KEYSTORETYPE" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="KEYSTORENAME" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="USERID" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="VERSION" type="{http://www.w3.org/2001/XMLSchema}int"/>
         *         &lt;element name="LAST_UPDATE_TIMESTAMP" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "keystorelocation",
            "keystorepwd",
            "keystoretype",
            "keystorename",
            "userid",
            "version",
            "lastupdatetimestamp"
        })
        public static class Row {

            // UUID alone is the marked key of this table.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            // KEYSTORELOCATION and KEYSTORENAME are required but not nillable, so a null value is
            // omitted. KEYSTOREPWD, KEYSTORETYPE and USERID are nillable, so a null value is
            // written as xsi:nil.
            @XmlElement(name = "KEYSTORELOCATION", required = true)
            protected String keystorelocation;
            // For this field, an xsi:nil element and an absent element both unmarshal to null.
            @XmlElement(name = "KEYSTOREPWD", required = true, nillable = true)
            protected String keystorepwd;
            @XmlElement(name = "KEYSTORETYPE", required = true, nillable = true)
            protected String keystoretype;
            @XmlElement(name = "KEYSTORENAME", required = true)
            protected String keystorename;
            // This field is nillable like KEYSTOREPWD; null is written as xsi:nil.
            @XmlElement(name = "USERID", required = true, nillable = true)
            protected String userid;
            // VERSION is a primitive int. It is 0 when the element is absent and is always written
            // on marshal.
            @XmlElement(name = "VERSION")
            protected int version;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the uuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getUUID() {
                return uuid;
            }

            /**
             * Sets the value of the uuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setUUID(String value) {
                this.uuid = value;
            }

            /**
             * Gets the value of the keystorelocation property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getKEYSTORELOCATION() {
                return keystorelocation;
            }

            /**
             * Sets the value of the keystorelocation property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setKEYSTORELOCATION(String value) {
                this.keystorelocation = value;
            }

            /**
             * Gets the value of the keystorepwd property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getKEYSTOREPWD() {
                // Returns null both for an xsi:nil element and for an element that was absent.
                return keystorepwd;
            }

            /**
             * Sets the value of the keystorepwd property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setKEYSTOREPWD(String value) {
                this.keystorepwd = value;
            }

            /**
             * Gets the value of the keystoretype property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getKEYSTORETYPE() {
                return keystoretype;
            }

            /**
             * Sets the value of the keystoretype property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setKEYSTORETYPE(String value) {
                this.keystoretype = value;
            }

            /**
             * Gets the value of the keystorename property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getKEYSTORENAME() {
                return keystorename;
            }

            /**
             * Sets the value of the keystorename property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setKEYSTORENAME(String value) {
                this.keystorename = value;
            }

            /**
             * Gets the value of the userid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getUSERID() {
                return userid;
            }

            /**
             * Sets the value of the userid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setUSERID(String value) {
                this.userid = value;
            }

            /**
             * Gets the value of the version property.
             * 
             */
            public int getVERSION() {
                return version;
            }

            /**
             * Sets the value of the version property.
             * 
             */
            public void setVERSION(int value) {
                this.version = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}Row" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTKEYPOLICYRN {

        // This is one table, holding zero or more Row elements. The list stays null until getRow
        // is called or a Row is unmarshalled.
        @XmlElement(name = "Row")
        protected List<KMTKEYPOLICYRN.Row> row;

        /**
         * Gets the value of the row property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the row property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getRow().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link KMTKEYPOLICYRN.Row }
         * 
         * 
         */
        public List<KMTKEYPOLICYRN.Row> getRow() {
            // The list is created on first use so callers never receive null.
            if (row == null) {
                row = new ArrayList<KMTKEYPOLICYRN.Row>();
            }
            return this.row;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element name="UUID" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="POLICYID" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="LAST_UPDATE_TIMESTAMP" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "policyid",
            "lastupdatetimestamp"
        })
        public static class Row {

            // UUID and POLICYID together are the marked key of this table. Both are required but
            // not nillable, so a null in either is omitted on marshal.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            @XmlElement(name = "POLICYID", required = true)
            @PrimaryKey
            protected String policyid;
            // This field is written in xs:dateTime lexical form, and a null value is omitted. The
            // setter stores the passed calendar by reference.
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;
 
            /**
             * Gets the value of the uuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getUUID() {
                return uuid;
            }

            /**
             * Sets the value of the uuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setUUID(String value) {
                this.uuid = value;
            }

            /**
             * Gets the value of the policyid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getPOLICYID() {
                return policyid;
            }

            /**
             * Sets the value of the policyid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setPOLICYID(String value) {
                this.policyid = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }

/**
 * Root element of the document. The empty propOrder leaves the order of its own child elements
 * unconstrained, unlike the nested row types, whose order is fixed.
 */

    // Holds the rows of one table. Row elements may repeat any number of times, including none.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTKEYGROUPS {

        // The element is named "Row" in XML while the field is "row". propOrder refers to the
        // field name, not the element name.
        @XmlElement(name = "Row")
        protected List<SKLMDB.KMTKEYGROUPS.Row> row;

        /**
         * Gets the value of the row property.
         * 
         * <p>This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the row property.</p>
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getRow().add(newItem);
         * </pre>
         * </p>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link KMTKEYGROUPS.Row }
         * </p>
         * 
         * 
         * @return
         *     The value of the row property.
         */
        public List<SKLMDB.KMTKEYGROUPS.Row> getRow() {
            // The field stays null when no Row element was read and nothing has been added yet.
            // Creating the list here means callers never receive null, and items added to the
            // result land in the field that JAXB marshals.
            if (row == null) {
                row = new ArrayList<>();
            }
            return row;

        }


        // Child elements of a key group row are written in this order. The names are Java field
        // names and must track any field rename.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "name",
            "keygrouptype",
            "refidentifier",
            "description",
            "lastupdatetimestamp"
        })
        public static class Row {

            // UUID is this table's only primary-key field. It is required and not nillable, so a
            // null value is dropped from the marshalled output rather than written as nil.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            @XmlElement(name = "NAME", required = true)
            protected String name;
            // Primitive int: a missing KEY_GROUP_TYPE element leaves 0, and the element is always
            // written on marshal.
            @XmlElement(name = "KEY_GROUP_TYPE")
            protected int keygrouptype;
            // required plus nillable means the element must be present but may carry
            // xsi:nil="true", which reads back as null. A null field is written as a nil element,
            // not omitted. DESCRIPTION below behaves the same way.
            @XmlElement(name = "REF_IDENTIFIER", required = true, nillable = true)
            protected String refidentifier;
            @XmlElement(name = "DESCRIPTION", required = true, nillable = true)
            protected String description;
            // Written in xs:dateTime lexical form. A timezone offset appears only if one is set on
            // the calendar. The field is required but not nillable, so a null value is dropped
            // from output rather than written as nil.
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the uuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getUUID() {
                return uuid;
            }

            /**
             * Sets the value of the uuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setUUID(String value) {
                this.uuid = value;
            }

            /**
             * Gets the value of the name property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getNAME() {
                return name;
            }

            /**
             * Sets the value of the name property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setNAME(String value) {
                this.name = value;
            }

            /**
             * Gets the value of the keygrouptype property.
             * 
             */
            public int getKEYGROUPTYPE() {
                return keygrouptype;
            }

            /**
             * Sets the value of the keygrouptype property.
             * 
             */
            public void setKEYGROUPTYPE(int value) {
                this.keygrouptype = value;
            }

            /**
             * Gets the value of the refidentifier property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getREFIDENTIFIER() {
                return refidentifier;
            }

            /**
             * Sets the value of the refidentifier property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setREFIDENTIFIER(String value) {
                this.refidentifier = value;
            }

            /**
             * Gets the value of the description property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getDESCRIPTION() {
                return description;
            }

            /**
             * Sets the value of the description property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setDESCRIPTION(String value) {
                this.description = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }


    // Holds the rows of one table, with Row elements repeated any number of times.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTKEYGROUPMEMBERS {

        // Each Row element maps to one entry, in document order, and zero entries are allowed.
        @XmlElement(name = "Row")
        protected List<SKLMDB.KMTKEYGROUPMEMBERS.Row> row;

        /**
         * Gets the value of the row property.
         * 
         * <p>This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the row property.</p>
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getRow().add(newItem);
         * </pre>
         * </p>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link KMTKEYGROUPMEMBERS.Row }
         * </p>
         * 
         * 
         * @return
         *     The value of the row property.
         */
        public List<SKLMDB.KMTKEYGROUPMEMBERS.Row> getRow() {
            // Created on first use so callers never get null, even when no Row element was
            // present.
            if (row == null) {
                row = new ArrayList<SKLMDB.KMTKEYGROUPMEMBERS.Row>();
            }
            return this.row;
        }


        // Marshalled elements follow this order, with MEMBER_TYPE ahead of MEMBER_ID. The entries
        // must match the field names exactly, so a renamed field must also be renamed here.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "groupid",
            "membertype",
            "memberid",
            "lastupdatetimestamp"
        })
        public static class Row {

            // GROUP_ID and MEMBER_ID together form the composite key. The element names use
            // underscores here, unlike GROUPID and MEMBERID in KMTGROUPMEMBERS.Row.
            @XmlElement(name = "GROUP_ID", required = true)
            @PrimaryKey
            protected String groupid;
            // Primitive int: a missing MEMBER_TYPE element leaves 0, and the element is always
            // written on marshal.
            @XmlElement(name = "MEMBER_TYPE")
            protected int membertype;
            @XmlElement(name = "MEMBER_ID", required = true)
            @PrimaryKey
            protected String memberid;
            // Required but not nillable, so a null timestamp is left out of the marshalled row.
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the groupid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getGROUPID() {
                return groupid;
            }

            /**
             * Sets the value of the groupid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setGROUPID(String value) {
                this.groupid = value;
            }

            /**
             * Gets the value of the membertype property.
             * 
             */
            public int getMEMBERTYPE() {
                return membertype;
            }


            public void setMEMBERTYPE(int value) {
                this.membertype = value;
            }


            public String getMEMBERID() {
                return memberid;
            }


            public void setMEMBERID(String value) {
                this.memberid = value;
            }


            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }


            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }


    // Holds the key rows, with Row elements repeated any number of times.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTKEY {

        // Each Row element maps to one entry, in document order, and zero entries are allowed.
        @XmlElement(name = "Row")
        protected List<SKLMDB.KMTKEY.Row> row;

        /**
         * Gets the value of the row property.
         * 
         * <p>This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the row property.</p>
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getRow().add(newItem);
         * </pre>
         * </p>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link KMTKEY.Row }
         * </p>
         * 
         * 
         * @return
         *     The value of the row property.
         */
        public List<KMTKEY.Row> getRow() {
            // Created on first use so callers never get null, even when no Row element was
            // present.
            if (row == null) {
                row = new ArrayList<KMTKEY.Row>();
            }
            return this.row;
        }        

        // Marshalled elements follow these 38 entries in order, one per field. Each entry must
        // match a field name exactly, including the mixed case of x509EXTSKI and sha1PUBKEYSKI.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "type",
            "description",
            "algorithm",
            "length",
            "creationdate",
            "expirationdate",
            "retiredate",
            "destroydate",
            "autostatechange",
            "activationdate",
            "compromisedate",
            "archivetime",
            "state",
            "prevstate",
            "owner",
            "hashvalue",
            "version",
            "pending",
            "format",
            "leasetime",
            "contactinfo",
            "lastchangeddate",
            "operationalpolicy",
            "compromiseoccurrencedate",
            "processstartdate",
            "protectstopdate",
            "revokereasoncode",
            "revokereasonmessage",
            "usagevalue",
            "usagetotal",
            "usagelimittype",
            "cryptousage",
            "keydata",
            "x509EXTSKI",
            "sha1PUBKEYSKI",
            "originalcreationdate",
            "createdby"
        })
        public static class Row {

            // UUID is the sole primary-key field of a key row. A null value is omitted on marshal
            // because the element is not nillable.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            @XmlElement(name = "TYPE", required = true)
            protected String type;
            @XmlElement(name = "DESCRIPTION", required = true, nillable = true)
            protected String description;
            @XmlElement(name = "ALGORITHM", required = true, nillable = true)
            protected String algorithm;
            // Using Integer with nillable=true lets xsi:nil="true" unmarshal to null, which a
            // primitive int could not hold. This keeps "no length" distinct from a length of 0.
            @XmlElement(name = "LENGTH", required = true, type = Integer.class, nillable = true)
            protected Integer length;
            @XmlElement(name = "CREATIONDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar creationdate;
            @XmlElement(name = "EXPIRATIONDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar expirationdate;
            @XmlElement(name = "RETIREDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar retiredate;
            @XmlElement(name = "DESTROYDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar destroydate;
            // Primitive short: a missing element leaves 0, and the value is limited to -32768 to
            // 32767.
            @XmlElement(name = "AUTOSTATECHANGE")
            protected short autostatechange;
            @XmlElement(name = "ACTIVATIONDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar activationdate;
            @XmlElement(name = "COMPROMISEDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar compromisedate;
            @XmlElement(name = "ARCHIVETIME", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar archivetime;
            // Integer rather than int, so a nil STATE reads back as null instead of collapsing to
            // 0. PREVSTATE below follows the same rule.
            @XmlElement(name = "STATE", required = true, type = Integer.class, nillable = true)
            protected Integer state;
            @XmlElement(name = "PREVSTATE", required = true, type = Integer.class, nillable = true)
            protected Integer prevstate;
            @XmlElement(name = "OWNER", required = true, nillable = true)
            protected String owner;
            // byte[] maps to xs:base64Binary, so the bytes 1, 2, 3 are written as "AQID". The
            // element is required but not nillable, so a null field cannot be carried as xsi:nil
            // and is left out of the output instead.
            @XmlElement(name = "HASHVALUE", required = true)
            protected byte[] hashvalue;
            // Primitive int: a missing VERSION element leaves 0, which cannot be told apart from
            // an explicit 0. On marshal the element is always written.
            @XmlElement(name = "VERSION")
            protected int version;
            // defaultValue only records a schema default. It does not initialize the Java field,
            // so a Row built with new holds null here until it is set or unmarshalled. A nil
            // PENDING element also reads back as null.
            @XmlElement(name = "PENDING", required = true, type = Short.class, nillable = true, defaultValue = "0")
            protected Short pending;
            @XmlElement(name = "FORMAT", required = true, type = Short.class, nillable = true)
            protected Short format;
            @XmlElement(name = "LEASE_TIME", required = true, type = Integer.class, nillable = true)
            protected Integer leasetime;
            @XmlElement(name = "CONTACT_INFO", required = true, nillable = true)
            protected String contactinfo;
            @XmlElement(name = "LAST_CHANGED_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastchangeddate;
            @XmlElement(name = "OPERATIONAL_POLICY", required = true, nillable = true)
            protected String operationalpolicy;
            @XmlElement(name = "COMPROMISE_OCCURRENCE_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar compromiseoccurrencedate;
            @XmlElement(name = "PROCESS_START_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar processstartdate;
            @XmlElement(name = "PROTECT_STOP_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar protectstopdate;
            @XmlElement(name = "REVOKE_REASON_CODE", required = true, type = Integer.class, nillable = true)
            protected Integer revokereasoncode;
            @XmlElement(name = "REVOKE_REASON_MESSAGE", required = true, nillable = true)
            protected String revokereasonmessage;
            // BigDecimal maps to xs:decimal and keeps the exact digits. For example, 0.1 stays 0.1
            // rather than becoming a binary approximation. A nil element reads back as null.
            @XmlElement(name = "USAGE_VALUE", required = true, nillable = true)
            protected BigDecimal usagevalue;
            @XmlElement(name = "USAGE_TOTAL", required = true, nillable = true)
            protected BigDecimal usagetotal;
            @XmlElement(name = "USAGE_LIMIT_TYPE", required = true, type = Short.class, nillable = true)
            protected Short usagelimittype;
            @XmlElement(name = "CRYPTO_USAGE", required = true, nillable = true)
            protected String cryptousage;
            // Also written as base64Binary. Because it is nillable, a null field is written as an
            // element with xsi:nil="true", and such an element reads back as null.
            @XmlElement(name = "KEY_DATA", required = true, nillable = true)
            protected byte[] keydata;
            @XmlElement(name = "X509EXT_SKI", required = true, nillable = true)
            protected String x509EXTSKI;
            @XmlElement(name = "SHA1PUBKEY_SKI", required = true, nillable = true)
            protected String sha1PUBKEYSKI;
            @XmlElement(name = "ORIGINAL_CREATION_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar originalcreationdate;
            @XmlElement(name = "CREATED_BY", required = true, nillable = true)
            protected String createdby;

            public String getUUID() {
                return uuid;
            }

            public void setUUID(String value) {
                this.uuid = value;
            }

            /**
             * Gets the value of the type property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getTYPE() {
                return type;
            }

            /**
             * Sets the value of the type property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setTYPE(String value) {
                this.type = value;
            }

            /**
             * Gets the value of the description property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getDESCRIPTION() {
                return description;
            }

            /**
             * Sets the value of the description property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setDESCRIPTION(String value) {
                this.description = value;
            }

            /**
             * Gets the value of the algorithm property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getALGORITHM() {
                return algorithm;
            }

            /**
             * Sets the value of the algorithm property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setALGORITHM(String value) {
                this.algorithm = value;
            }

            /**
             * Gets the value of the length property.
             * 
             * @return
             *     possible object is
             *     {@link Integer }
             *     
             */
            public Integer getLENGTH() {
                return length;
            }

            /**
             * Sets the value of the length property.
             * 
             * @param value
             *     allowed object is
             *     {@link Integer }
             *     
             */
            public void setLENGTH(Integer value) {
                this.length = value;
            }

            /**
             * Gets the value of the creationdate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getCREATIONDATE() {
                return creationdate;
            }

            /**
             * Sets the value of the creationdate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setCREATIONDATE(XMLGregorianCalendar value) {
                this.creationdate = value;
            }

            /**
             * Gets the value of the expirationdate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getEXPIRATIONDATE() {
                return expirationdate;
            }

            /**
             * Sets the value of the expirationdate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setEXPIRATIONDATE(XMLGregorianCalendar value) {
                this.expirationdate = value;
            }

            /**
             * Gets the value of the retiredate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getRETIREDATE() {
                return retiredate;
            }

            /**
             * Sets the value of the retiredate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setRETIREDATE(XMLGregorianCalendar value) {
                this.retiredate = value;
            }

            /**
             * Gets the value of the destroydate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getDESTROYDATE() {
                return destroydate;
            }

            /**
             * Sets the value of the destroydate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setDESTROYDATE(XMLGregorianCalendar value) {
                this.destroydate = value;
            }

            /**
             * Gets the value of the autostatechange property.
             * 
             */
            public short getAUTOSTATECHANGE() {
                return autostatechange;
            }

            /**
             * Sets the value of the autostatechange property.
             * 
             */
            public void setAUTOSTATECHANGE(short value) {
                this.autostatechange = value;
            }

            /**
             * Gets the value of the activationdate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getACTIVATIONDATE() {
                return activationdate;
            }

            /**
             * Sets the value of the activationdate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setACTIVATIONDATE(XMLGregorianCalendar value) {
                this.activationdate = value;
            }

            /**
             * Gets the value of the compromisedate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getCOMPROMISEDATE() {
                return compromisedate;
            }

            /**
             * Sets the value of the compromisedate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setCOMPROMISEDATE(XMLGregorianCalendar value) {
                this.compromisedate = value;
            }

            /**
             * Gets the value of the archivetime property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getARCHIVETIME() {
                return archivetime;
            }

            /**
             * Sets the value of the archivetime property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setARCHIVETIME(XMLGregorianCalendar value) {
                this.archivetime = value;
            }

            /**
             * Gets the value of the state property.
             * 
             * @return
             *     possible object is
             *     {@link Integer }
             *     
             */
            public Integer getSTATE() {
                return state;
            }

            /**
             * Sets the value of the state property.
             * 
             * @param value
             *     allowed object is
             *     {@link Integer }
             *     
             */
            public void setSTATE(Integer value) {
                this.state = value;
            }

            /**
             * Gets the value of the prevstate property.
             * 
             * @return
             *     possible object is
             *     {@link Integer }
             *     
             */
            public Integer getPREVSTATE() {
                return prevstate;
            }

            /**
             * Sets the value of the prevstate property.
             * 
             * @param value
             *     allowed object is
             *     {@link Integer }
             *     
             */
            public void setPREVSTATE(Integer value) {
                this.prevstate = value;
            }

            /**
             * Gets the value of the owner property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getOWNER() {
                return owner;
            }

            /**
             * Sets the value of the owner property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setOWNER(String value) {
                this.owner = value;
            }

            /**
             * Gets the value of the hashvalue property.
             * 
             * @return
             *     possible object is
             *     byte[]
             */
            public byte[] getHASHVALUE() {
                // Returns the stored array itself, so writing into it changes the row.
                return hashvalue;
            }

            /**
             * Sets the value of the hashvalue property.
             * 
             * @param value
             *     allowed object is
             *     byte[]
             */
            public void setHASHVALUE(byte[] value) {
                // The array is kept by reference, so later changes by the caller alter the stored
                // hash.
                this.hashvalue = value;
            }

            /**
             * Gets the value of the version property.
             * 
             */
            public int getVERSION() {
                return version;
            }

            /**
             * Sets the value of the version property.
             * 
             */
            public void setVERSION(int value) {
                this.version = value;
            }

            /**
             * Gets the value of the pending property.
             * 
             * @return
             *     possible object is
             *     {@link Short }
             *     
             */
            public Short getPENDING() {
                return pending;
            }

            /**
             * Sets the value of the pending property.
             * 
             * @param value
             *     allowed object is
             *     {@link Short }
             *     
             */
            public void setPENDING(Short value) {
                this.pending = value;
            }

            /**
             * Gets the value of the format property.
             * 
             * @return
             *     possible object is
             *     {@link Short }
             *     
             */
            public Short getFORMAT() {
                return format;
            }

            /**
             * Sets the value of the format property.
             * 
             * @param value
             *     allowed object is
             *     {@link Short }
             *     
             */
            public void setFORMAT(Short value) {
                this.format = value;
            }

            /**
             * Gets the value of the leasetime property.
             * 
             * @return
             *     possible object is
             *     {@link Integer }
             *     
             */
            public Integer getLEASETIME() {
                return leasetime;
            }

            /**
             * Sets the value of the leasetime property.
             * 
             * @param value
             *     allowed object is
             *     {@link Integer }
             *     
             */
            public void setLEASETIME(Integer value) {
                this.leasetime = value;
            }

            /**
             * Gets the value of the contactinfo property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getCONTACTINFO() {
                return contactinfo;
            }

            /**
             * Sets the value of the contactinfo property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setCONTACTINFO(String value) {
                this.contactinfo = value;
            }

            /**
             * Gets the value of the lastchangeddate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getLASTCHANGEDDATE() {
                return lastchangeddate;
            }

            /**
             * Sets the value of the lastchangeddate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setLASTCHANGEDDATE(XMLGregorianCalendar value) {
                this.lastchangeddate = value;
            }

            /**
             * Gets the value of the operationalpolicy property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getOPERATIONALPOLICY() {
                return operationalpolicy;
            }

            /**
             * Sets the value of the operationalpolicy property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setOPERATIONALPOLICY(String value) {
                this.operationalpolicy = value;
            }

            /**
             * Gets the value of the compromiseoccurrencedate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getCOMPROMISEOCCURRENCEDATE() {
                return compromiseoccurrencedate;
            }

            /**
             * Sets the value of the compromiseoccurrencedate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setCOMPROMISEOCCURRENCEDATE(XMLGregorianCalendar value) {
                this.compromiseoccurrencedate = value;
            }

            /**
             * Gets the value of the processstartdate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getPROCESSSTARTDATE() {
                return processstartdate;
            }

            /**
             * Sets the value of the processstartdate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setPROCESSSTARTDATE(XMLGregorianCalendar value) {
                this.processstartdate = value;
            }

            /**
             * Gets the value of the protectstopdate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getPROTECTSTOPDATE() {
                return protectstopdate;
            }

            /**
             * Sets the value of the protectstopdate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setPROTECTSTOPDATE(XMLGregorianCalendar value) {
                this.protectstopdate = value;
            }

            /**
             * Gets the value of the revokereasoncode property.
             * 
             * @return
             *     possible object is
             *     {@link Integer }
             *     
             */
            public Integer getREVOKEREASONCODE() {
                return revokereasoncode;
            }

            /**
             * Sets the value of the revokereasoncode property.
             * 
             * @param value
             *     allowed object is
             *     {@link Integer }
             *     
             */
            public void setREVOKEREASONCODE(Integer value) {
                this.revokereasoncode = value;
            }

            /**
             * Gets the value of the revokereasonmessage property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getREVOKEREASONMESSAGE() {
                return revokereasonmessage;
            }

            /**
             * Sets the value of the revokereasonmessage property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setREVOKEREASONMESSAGE(String value) {
                this.revokereasonmessage = value;
            }

            /**
             * Gets the value of the usagevalue property.
             * 
             * @return
             *     possible object is
             *     {@link BigDecimal }
             *     
             */
            public BigDecimal getUSAGEVALUE() {
                return usagevalue;
            }

            /**
             * Sets the value of the usagevalue property.
             * 
             * @param value
             *     allowed object is
             *     {@link BigDecimal }
             *     
             */
            public void setUSAGEVALUE(BigDecimal value) {
                this.usagevalue = value;
            }

            /**
             * Gets the value of the usagetotal property.
             * 
             * @return
             *     possible object is
             *     {@link BigDecimal }
             *     
             */
            public BigDecimal getUSAGETOTAL() {
                return usagetotal;
            }

            /**
             * Sets the value of the usagetotal property.
             * 
             * @param value
             *     allowed object is
             *     {@link BigDecimal }
             *     
             */
            public void setUSAGETOTAL(BigDecimal value) {
                this.usagetotal = value;
            }

            /**
             * Gets the value of the usagelimittype property.
             * 
             * @return
             *     possible object is
             *     {@link Short }
             *     
             */
            public Short getUSAGELIMITTYPE() {
                return usagelimittype;
            }

            /**
             * Sets the value of the usagelimittype property.
             * 
             * @param value
             *     allowed object is
             *     {@link Short }
             *     
             */
            public void setUSAGELIMITTYPE(Short value) {
                this.usagelimittype = value;
            }

            /**
             * Gets the value of the cryptousage property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getCRYPTOUSAGE() {
                return cryptousage;
            }

            /**
             * Sets the value of the cryptousage property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setCRYPTOUSAGE(String value) {
                this.cryptousage = value;
            }

            /**
             * Gets the value of the keydata property.
             * 
             * @return
             *     possible object is
             *     byte[]
             */
            public byte[] getKEYDATA() {
                // Returns the stored array itself, so writing into the result changes the row.
                return keydata;
            }

            /**
             * Sets the value of the keydata property.
             * 
             * @param value
             *     allowed object is
             *     byte[]
             */
            public void setKEYDATA(byte[] value) {
                // The caller's array is stored as given, not copied. Later writes the caller makes
                // into it show up in this row and in any marshalled output.
                this.keydata = value;
            }

            /**
             * Gets the value of the x509EXTSKI property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getX509EXTSKI() {
                return x509EXTSKI;
            }

            /**
             * Sets the value of the x509EXTSKI property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setX509EXTSKI(String value) {
                this.x509EXTSKI = value;
            }

            /**
             * Gets the value of the sha1PUBKEYSKI property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getSHA1PUBKEYSKI() {
                return sha1PUBKEYSKI;
            }

            /**
             * Sets the value of the sha1PUBKEYSKI property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setSHA1PUBKEYSKI(String value) {
                this.sha1PUBKEYSKI = value;
            }

            /**
             * Gets the value of the originalcreationdate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getORIGINALCREATIONDATE() {
                return originalcreationdate;
            }

            /**
             * Sets the value of the originalcreationdate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setORIGINALCREATIONDATE(XMLGregorianCalendar value) {
                this.originalcreationdate = value;
            }

            /**
             * Gets the value of the createdby property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getCREATEDBY() {
                return createdby;
            }

            /**
             * Sets the value of the createdby property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setCREATEDBY(String value) {
                this.createdby = value;
            }

        }

    }


    // Holds the rows of one table, with Row elements repeated any number of times.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTGROUPMEMBERS {

        // The bare Row here is the Row nested in KMTGROUPMEMBERS, because that class is the one in
        // scope. The other wrappers spell out the full path. Moving this field or renaming the
        // nested class would change which Row type the list holds.
        @XmlElement(name = "Row")
        protected List<Row> row;

        public List<Row> getRow() {
            // Created on first use so callers never get null, even when no Row element was
            // present.
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }

        // Marshalled child elements follow this order, with MEMBERID ahead of MEMBERTYPE.
        // KMTKEYGROUPMEMBERS.Row uses the reverse order. The entries are Java field names, not
        // element names, so renaming a field without updating this list makes JAXBContext creation
        // fail.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "groupid",
            "memberid",
            "membertype",
            "memseqno",
            "lastupdatetimestamp"
        })
        public static class Row {

            // GROUPID and MEMBERID together form the composite key. These element names have no
            // underscores, unlike the GROUP_ID and MEMBER_ID elements of KMTKEYGROUPMEMBERS.Row.
            @XmlElement(name = "GROUPID", required = true)
            @PrimaryKey
            protected String groupid;
            @XmlElement(name = "MEMBERID", required = true)
            @PrimaryKey
            protected String memberid;
            // MEMBERTYPE is a short here but an int in KMTKEYGROUPMEMBERS.Row. Copying a value
            // across needs a narrowing cast, so 40000 becomes 40000 - 65536 = -25536. On the XML
            // side the value is limited to the xs:short range of -32768 to 32767.
            @XmlElement(name = "MEMBERTYPE")
            protected short membertype;
            // Primitive int: a missing MEMSEQNO element leaves 0, and the element is always
            // written on marshal.
            @XmlElement(name = "MEMSEQNO")
            protected int memseqno;
            // Required but not nillable, so a null timestamp is left out of the marshalled row.
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the groupid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getGROUPID() {
                return groupid;
            }

            /**
             * Sets the value of the groupid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setGROUPID(String value) {
                this.groupid = value;
            }

            /**
             * Gets the value of the memberid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getMEMBERID() {
                return memberid;
            }

            /**
             * Sets the value of the memberid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setMEMBERID(String value) {
                this.memberid = value;
            }

            /**
             * Gets the value of the membertype property.
             * 
             */
            public short getMEMBERTYPE() {
                return membertype;
            }

            /**
             * Sets the value of the membertype property.
             * 
             */
            public void setMEMBERTYPE(short value) {
                this.membertype = value;
            }

            /**
             * Gets the value of the memseqno property.
             * 
             */
            public int getMEMSEQNO() {
                return memseqno;
            }

            /**
             * Sets the value of the memseqno property.
             * 
             */
            public void setMEMSEQNO(int value) {
                this.memseqno = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }


/**
 * FIELD access makes JAXB read and write the fields directly and skip the getters and setters.
 * Logic added to an accessor therefore does not run during marshalling or unmarshalling. The
 * uppercase accessor names play no part in the element names.
 */

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTGROUP
    {
        // Each table holds its rows as repeated Row elements. If the table has no rows, the field
        // may stay null after unmarshalling.
        @XmlElement(name = "Row")
        protected List<Row> row;

        // Never returns null: the first call installs an empty list. The live list is returned,
        // not a copy, so adding or removing through it changes this table. There is no setter, so
        // callers fill the table this way.
        public List<Row> getRow()
        {
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }

        // Elements are marshalled in this order. Every entry must name an existing field exactly,
        // and every bound field must be listed. If a field is renamed or added without updating
        // this list, creating the JAXBContext fails.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "grouptype",
            "groupname",
            "initializationdate",
            "activestateduration",
            "activationdate",
            "lastactivemember",
            "keycount",
            "keyunused",
            "version",
            "devicetypeid",
            "lastupdatetimestamp"
        })
        public static class Row
        {
            // required marks the element as mandatory in the schema. It does not stop the field
            // from being null in Java. A null here is simply left out on marshal, because the
            // field is not nillable.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            @XmlElement(name = "GROUPTYPE")
            protected short grouptype;
            @XmlElement(name = "GROUPNAME", required = true)
            protected String groupname;
            // required together with nillable means the element is always written. A null value
            // appears as an empty element with xsi:nil="true" instead of being dropped.
            @XmlElement(name = "INITIALIZATIONDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar initializationdate;
            // type = Integer.class and the boxed field let this column hold null, which marshals
            // as xsi:nil. The primitive fields below cannot express that.
            @XmlElement(name = "ACTIVESTATEDURATION", required = true, type = Integer.class, nillable = true)
            protected Integer activestateduration;
            @XmlElement(name = "ACTIVATIONDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar activationdate;
            @XmlElement(name = "LASTACTIVEMEMBER", required = true, nillable = true)
            protected String lastactivemember;
            // defaultValue only describes the schema default. It does not initialise the Java
            // field, which stays null until it is set or unmarshalled.
            @XmlElement(name = "KEYCOUNT", required = true, type = Integer.class, defaultValue = "0", nillable = true)
            protected Integer keycount;
            @XmlElement(name = "KEYUNUSED", required = true, type = Integer.class, defaultValue = "0", nillable = true)
            protected Integer keyunused;
            // A primitive int: when VERSION is absent from the input, the field keeps 0. A null
            // value is not possible here.
            @XmlElement(name = "VERSION")
            protected int version;
            // Primitive short with a default of "0". Both a missing element and an explicit 0
            // leave the field at 0.
            @XmlElement(name = "DEVICE_TYPE_ID", defaultValue = "0")
            protected short devicetypeid;
            // Required but not nillable: a null value here is omitted on marshal, so the output
            // breaks the required rule for this element.
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            public String getUUID()
            {
                return this.uuid;
            }

            public void setUUID(String value)
            {
                this.uuid = value;
            }

            public short getGROUPTYPE()
            {
                return this.grouptype;
            }

            public void setGROUPTYPE(short value)
            {
                this.grouptype = value;
            }

            public String getGROUPNAME()
            {
                return this.groupname;
            }

            public void setGROUPNAME(String value)
            {
                this.groupname = value;
            }

            // Returns the stored calendar itself. XMLGregorianCalendar is mutable, so changes made
            // by a caller show up in this row.
            public XMLGregorianCalendar getINITIALIZATIONDATE()
            {
                return this.initializationdate;
            }

            public void setINITIALIZATIONDATE(XMLGregorianCalendar value)
            {
                this.initializationdate = value;
            }

            public Integer getACTIVESTATEDURATION()
            {
                return this.activestateduration;
            }

            public void setACTIVESTATEDURATION(Integer value)
            {
                this.activestateduration = value;
            }

            public XMLGregorianCalendar getACTIVATIONDATE()
            {
                return this.activationdate;
            }

            public void setACTIVATIONDATE(XMLGregorianCalendar value)
            {
                this.activationdate = value;
            }

            public String getLASTACTIVEMEMBER()
            {
                return this.lastactivemember;
            }

            public void setLASTACTIVEMEMBER(String value)
            {
                this.lastactivemember = value;
            }

            public Integer getKEYCOUNT()
            {
                return this.keycount;
            }

            public void setKEYCOUNT(Integer value)
            {
                this.keycount = value;
            }

            public Integer getKEYUNUSED()
            {
                return this.keyunused;
            }

            public void setKEYUNUSED(Integer value)
            {
                this.keyunused = value;
            }

            public int getVERSION()
            {
                return this.version;
            }

            public void setVERSION(int value)
            {
                this.version = value;
            }

            public short getDEVICETYPEID()
            {
                return this.devicetypeid;
            }

            public void setDEVICETYPEID(short value)
            {
                this.devicetypeid = value;
            }

            public XMLGregorianCalendar getLASTUPDATETIMESTAMP()
            {
                return this.lastupdatetimestamp;
            }

            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value)
            {
                this.lastupdatetimestamp = value;
            }
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTEXPORTKEYGROUPSUMMARY
    {
        @XmlElement(name = "Row")
        protected List<Row> row;

        public List<Row> getRow()
        {
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "exportuuid",
            "starttime",
            "endtime",
            "operation",
            "status",
            "targetexpected",
            "targetcompleted",
            "summary",
            "filename",
            "devicetype",
            "description",
            "lastupdatetimestamp"
        })
        public static class Row
        {
            // This row type has no @PrimaryKey field. Code that looks up the key by reflection
            // will find none here and must handle that case.
            @XmlElement(name = "EXPORT_UUID", required = true)
            protected String exportuuid;
            @XmlElement(name = "START_TIME", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar starttime;
            @XmlElement(name = "END_TIME", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar endtime;
            // OPERATION and STATUS are primitive shorts, so each reads as 0 when absent. No range
            // is checked on them here.
            @XmlElement(name = "OPERATION")
            protected short operation;
            @XmlElement(name = "STATUS")
            protected short status;
            // The expected and completed counts are independent ints. Nothing here keeps
            // TARGET_COMPLETED at or below TARGET_EXPECTED.
            @XmlElement(name = "TARGET_EXPECTED")
            protected int targetexpected;
            @XmlElement(name = "TARGET_COMPLETED")
            protected int targetcompleted;
            @XmlElement(name = "SUMMARY", required = true)
            protected String summary;
            @XmlElement(name = "FILE_NAME", required = true)
            protected String filename;
            @XmlElement(name = "DEVICE_TYPE", required = true)
            protected String devicetype;
            @XmlElement(name = "DESCRIPTION", required = true)
            protected String description;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            public String getEXPORTUUID()
            {
                return this.exportuuid;
            }

            public void setEXPORTUUID(String value)
            {
                this.exportuuid = value;
            }

            public XMLGregorianCalendar getSTARTTIME()
            {
                return this.starttime;
            }

            public void setSTARTTIME(XMLGregorianCalendar value)
            {
                this.starttime = value;
            }

            public XMLGregorianCalendar getENDTIME()
            {
                return this.endtime;
            }

            public void setENDTIME(XMLGregorianCalendar value)
            {
                this.endtime = value;
            }

            public short getOPERATION()
            {
                return this.operation;
            }

            public void setOPERATION(short value)
            {
                this.operation = value;
            }

            public short getSTATUS()
            {
                return this.status;
            }

            public void setSTATUS(short value)
            {
                this.status = value;
            }

            public int getTARGETEXPECTED()
            {
                return this.targetexpected;
            }

            public void setTARGETEXPECTED(int value)
            {
                this.targetexpected = value;
            }

            public int getTARGETCOMPLETED()
            {
                return this.targetcompleted;
            }

            public void setTARGETCOMPLETED(int value)
            {
                this.targetcompleted = value;
            }

            public String getSUMMARY()
            {
                return this.summary;
            }

            public void setSUMMARY(String value)
            {
                this.summary = value;
            }

            public String getFILENAME()
            {
                return this.filename;
            }

            public void setFILENAME(String value)
            {
                this.filename = value;
            }

            public String getDEVICETYPE()
            {
                return this.devicetype;
            }

            public void setDEVICETYPE(String value)
            {
                this.devicetype = value;
            }

            public String getDESCRIPTION()
            {
                return this.description;
            }

            public void setDESCRIPTION(String value)
            {
                this.description = value;
            }

            public XMLGregorianCalendar getLASTUPDATETIMESTAMP()
            {
                return this.lastupdatetimestamp;
            }

            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value)
            {
                this.lastupdatetimestamp = value;
            }
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTDEVICETYPEMASTERKEY
    {
        @XmlElement(name = "Row")
        protected List<Row> row;

        public List<Row> getRow()
        {
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "alias",
            "keyalgo",
            "keysize",
            "keydata",
            "rotationperioddays",
            "creationdate",
            "lastupdatetimestamp"
        })
        public static class Row
        {
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            @XmlElement(name = "ALIAS", required = true)
            protected String alias;
            @XmlElement(name = "KEY_ALGO", required = true)
            protected String keyalgo;
            // KEY_SIZE and ROTATION_PERIOD_DAYS are primitive ints and default to 0 when absent.
            // Nothing here relates KEY_SIZE to the length of KEY_DATA.
            @XmlElement(name = "KEY_SIZE")
            protected int keysize;
            // A byte[] element is bound as xs:base64Binary, so the key bytes appear base64-encoded
            // in the XML. As an example, the three bytes 0x01 0x02 0x03 are written as "AQID".
            @XmlElement(name = "KEY_DATA", required = true)
            protected byte[] keydata;
            @XmlElement(name = "ROTATION_PERIOD_DAYS")
            protected int rotationperioddays;
            @XmlElement(name = "CREATION_DATE", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar creationdate;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            public String getUUID()
            {
                return this.uuid;
            }

            public void setUUID(String value)
            {
                this.uuid = value;
            }

            public String getALIAS()
            {
                return this.alias;
            }

            public void setALIAS(String value)
            {
                this.alias = value;
            }

            public String getKEYALGO()
            {
                return this.keyalgo;
            }

            public void setKEYALGO(String value)
            {
                this.keyalgo = value;
            }

            public int getKEYSIZE()
            {
                return this.keysize;
            }

            public void setKEYSIZE(int value)
            {
                this.keysize = value;
            }

            // Returns the same array that is stored, not a copy. Writing into it changes this
            // row's key data.
            public byte[] getKEYDATA()
            {
                return this.keydata;
            }

            // Stores the caller's array by reference. Later changes the caller makes to that array
            // also change this row.
            public void setKEYDATA(byte[] value)
            {
                this.keydata = value;
            }

            public int getROTATIONPERIODDAYS()
            {
                return this.rotationperioddays;
            }

            public void setROTATIONPERIODDAYS(int value)
            {
                this.rotationperioddays = value;
            }

            public XMLGregorianCalendar getCREATIONDATE()
            {
                return this.creationdate;
            }

            public void setCREATIONDATE(XMLGregorianCalendar value)
            {
                this.creationdate = value;
            }

            public XMLGregorianCalendar getLASTUPDATETIMESTAMP()
            {
                return this.lastupdatetimestamp;
            }

            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value)
            {
                this.lastupdatetimestamp = value;
            }
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTDEVICETYPEATTRIBUTES
    {
        @XmlElement(name = "Row")
        protected List<Row> row;

        public List<Row> getRow()
        {
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "attrname",
            "attrvalue",
            "devicetypeid",
            "uuid",
            "lastupdatetimestamp"
        })
        public static class Row
        {
            @XmlElement(name = "ATTR_NAME", required = true)
            protected String attrname;
            @XmlElement(name = "ATTR_VALUE", required = true)
            protected String attrvalue;
            @XmlElement(name = "DEVICE_TYPE_ID")
            protected short devicetypeid;
            // The key of this table is UUID, not ATTR_NAME, so several rows may share an attribute
            // name.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            public String getATTRNAME()
            {
                return this.attrname;
            }

            public void setATTRNAME(String value)
            {
                this.attrname = value;
            }

            public String getATTRVALUE()
            {
                return this.attrvalue;
            }

            public void setATTRVALUE(String value)
            {
                this.attrvalue = value;
            }

            public short getDEVICETYPEID()
            {
                return this.devicetypeid;
            }

            public void setDEVICETYPEID(short value)
            {
                this.devicetypeid = value;
            }

            public String getUUID()
            {
                return this.uuid;
            }

            public void setUUID(String value)
            {
                this.uuid = value;
            }

            public XMLGregorianCalendar getLASTUPDATETIMESTAMP()
            {
                return this.lastupdatetimestamp;
            }

            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value)
            {
                this.lastupdatetimestamp = value;
            }
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTDEVICETYPE
    {
        @XmlElement(name = "Row")
        protected List<Row> row;

        public List<Row> getRow()
        {
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "basefamilyid",
            "name",
            "rolename",
            "version",
            "uuid",
            "devicegrouptype",
            "lastupdatetimestamp"
        })
        public static class Row
        {
            @XmlElement(name = "BASE_FAMILY_ID")
            protected short basefamilyid;
            @XmlElement(name = "NAME", required = true)
            protected String name;
            // ROLE_NAME must be present but may be xsi:nil, so a null role name still produces an
            // element.
            @XmlElement(name = "ROLE_NAME", required = true, nillable = true)
            protected String rolename;
            @XmlElement(name = "VERSION")
            protected int version;
            // This primary key is a primitive short, unlike the String UUID keys in the other
            // tables. If the element is absent, the field stays 0, so a missing key cannot be told
            // apart from a real key of 0. It is also not marked required.
            @XmlElement(name = "UUID")
            @PrimaryKey
            protected short uuid;
            // Neither required nor nillable: a null value is omitted entirely on marshal.
            @XmlElement(name = "DEVICE_GROUP_TYPE")
            protected String devicegrouptype;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            public short getBASEFAMILYID()
            {
                return this.basefamilyid;
            }

            public void setBASEFAMILYID(short value)
            {
                this.basefamilyid = value;
            }

            public String getNAME()
            {
                return this.name;
            }

            public void setNAME(String value)
            {
                this.name = value;
            }

            public String getROLENAME()
            {
                return this.rolename;
            }

            public void setROLENAME(String value)
            {
                this.rolename = value;
            }

            public int getVERSION()
            {
                return this.version;
            }

            public void setVERSION(int value)
            {
                this.version = value;
            }

            public short getUUID()
            {
                return this.uuid;
            }

            public void setUUID(short value)
            {
                this.uuid = value;
            }

            public String getDEVICEGROUPTYPE()
            {
                return this.devicegrouptype;
            }

            public void setDEVICEGROUPTYPE(String value)
            {
                this.devicegrouptype = value;
            }

            public XMLGregorianCalendar getLASTUPDATETIMESTAMP()
            {
                return this.lastupdatetimestamp;
            }

            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value)
            {
                this.lastupdatetimestamp = value;
            }
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTDEVICE
    {
        @XmlElement(name = "Row")
        protected List<Row> row;

        public List<Row> getRow()
        {
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "devicetype",
            "serialno",
            "wwn",
            "symalias",
            "devicecert",
            "keyalias1",
            "keyalias2",
            "description",
            "version",
            "devicetext",
            "devicepending",
            "devicependingdate",
            "origdevicetype",
            "lastupdatetimestamp"
        })
        public static class Row
        {
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            // A boxed Short so the column can be nil. A null value writes xsi:nil instead of 0.
            @XmlElement(name = "DEVICETYPE", required = true, type = Short.class, nillable = true)
            protected Short devicetype;
            @XmlElement(name = "SERIALNO", required = true)
            protected String serialno;
            @XmlElement(name = "WWN", required = true)
            protected String wwn;
            @XmlElement(name = "SYMALIAS", required = true, nillable = true)
            protected String symalias;
            // The certificate is stored as base64Binary and may be nil. The getter and setter
            // share the array reference with the caller.
            @XmlElement(name = "DEVICECERT", required = true, nillable = true)
            protected byte[] devicecert;
            @XmlElement(name = "KEYALIAS1", required = true, nillable = true)
            protected String keyalias1;
            @XmlElement(name = "KEYALIAS2", required = true, nillable = true)
            protected String keyalias2;
            @XmlElement(name = "DESCRIPTION", required = true, nillable = true)
            protected String description;
            // A primitive int that reads as 0 when the element is absent.
            @XmlElement(name = "VERSION")
            protected int version;
            @XmlElement(name = "DEVICETEXT", required = true, nillable = true)
            protected String devicetext;
            // DEVICEPENDING and ORIGDEVICETYPE are boxed Shorts. Null and 0 remain distinct
            // values, unlike the primitive VERSION field.
            @XmlElement(name = "DEVICEPENDING", required = true, type = Short.class, nillable = true)
            protected Short devicepending;
            // A nillable timestamp. It may be null whether or not DEVICEPENDING is set, because no
            // link between the two is enforced here.
            @XmlElement(name = "DEVICEPENDINGDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar devicependingdate;
            @XmlElement(name = "ORIGDEVICETYPE", required = true, type = Short.class, nillable = true)
            protected Short origdevicetype;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            public String getUUID()
            {
                return this.uuid;
            }

            public void setUUID(String value)
            {
                this.uuid = value;
            }

            public Short getDEVICETYPE()
            {
                return this.devicetype;
            }

            public void setDEVICETYPE(Short value)
            {
                this.devicetype = value;
            }

            public String getSERIALNO()
            {
                return this.serialno;
            }

            public void setSERIALNO(String value)
            {
                this.serialno = value;
            }

            public String getWWN()
            {
                return this.wwn;
            }

            public void setWWN(String value)
            {
                this.wwn = value;
            }

            public String getSYMALIAS()
            {
                return this.symalias;
            }

            public void setSYMALIAS(String value)
            {
                this.symalias = value;
            }

            public byte[] getDEVICECERT()
            {
                return this.devicecert;
            }

            public void setDEVICECERT(byte[] value)
            {
                this.devicecert = value;
            }

            public String getKEYALIAS1()
            {
                return this.keyalias1;
            }

            public void setKEYALIAS1(String value)
            {
                this.keyalias1 = value;
            }

            public String getKEYALIAS2()
            {
                return this.keyalias2;
            }

            public void setKEYALIAS2(String value)
            {
                this.keyalias2 = value;
            }

            public String getDESCRIPTION()
            {
                return this.description;
            }

            public void setDESCRIPTION(String value)
            {
                this.description = value;
            }

            public int getVERSION()
            {
                return this.version;
            }

            public void setVERSION(int value)
            {
                this.version = value;
            }

            public String getDEVICETEXT()
            {
                return this.devicetext;
            }

            public void setDEVICETEXT(String value)
            {
                this.devicetext = value;
            }

            public Short getDEVICEPENDING()
            {
                return this.devicepending;
            }

            public void setDEVICEPENDING(Short value)
            {
                this.devicepending = value;
            }

            public XMLGregorianCalendar getDEVICEPENDINGDATE()
            {
                return this.devicependingdate;
            }

            public void setDEVICEPENDINGDATE(XMLGregorianCalendar value)
            {
                this.devicependingdate = value;
            }

            public Short getORIGDEVICETYPE()
            {
                return this.origdevicetype;
            }

            public void setORIGDEVICETYPE(Short value)
            {
                this.origdevicetype = value;
            }

            public XMLGregorianCalendar getLASTUPDATETIMESTAMP()
            {
                return this.lastupdatetimestamp;
            }

            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value)
            {
                this.lastupdatetimestamp = value;
            }
        }
    }

/**
 * Holds a set of nested XML-bound table classes, each with a row list and row beans
 * that expose getters and setters for their columns.
 */

    /**
     * Holds the rows of the KMTDEVAUDIT element.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTDEVAUDIT {

        // Each table row is one repeated Row element. When the XML holds none, the field can stay
        // null, which is why the getter creates the list itself.
        @XmlElement(name = "Row")
        protected List<Row> row;

        /**
         * Gets the value of the row property.
         * 
         */
        public List<Row> getRow() {
            // The list is created on first use, so callers never get null, even when the table had
            // no Row elements or the object was just constructed. The live list is returned, not a
            // copy. Adding to it adds rows to this table, and because there is no setter, that is
            // the only way to fill it.
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }


        // Each Row is bound through its fields, so JAXB reads and writes the fields directly and
        // never calls these getters or setters. Logic added to a setter will not run for rows that
        // were parsed from XML. The propOrder entries are Java field names, not XML element names.
        // Each entry must match a field in this class exactly, or creating the JAXBContext fails.
        // Child elements are written in the order of this list.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "serialno",
            "volserialno",
            "wwn",
            "keyalias1",
            "keyalias2",
            "timestamp",
            "dki",
            "extattr",
            "devicetypename",
            "lastupdatetimestamp",
            "kmipclientcertuuid"
        })
        public static class Row {
            // UUID is the only key field of this row. It is required but not nillable, so a null
            // value is left out of the marshalled XML instead of being written as nil. The output
            // then lacks an element that the type requires.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            // Because the element is nillable, a null value is written as an empty element with
            // xsi:nil="true", and such an element is read back as null. The element is still
            // always present on the wire.
            @XmlElement(name = "SERIALNO", required = true, nillable = true)
            protected String serialno;
            @XmlElement(name = "VOLSERIALNO", required = true, nillable = true)
            protected String volserialno;
            @XmlElement(name = "WWN", required = true, nillable = true)
            protected String wwn;
            @XmlElement(name = "KEYALIAS1", required = true, nillable = true)
            protected String keyalias1;
            @XmlElement(name = "KEYALIAS2", required = true, nillable = true)
            protected String keyalias2;
            // The XML name TIME_STAMP differs from the field name timestamp. The propOrder list
            // and the accessors follow the field, and the XML follows this annotation. The value
            // is written as xs:dateTime, with no offset when the calendar's timezone is undefined.
            @XmlElement(name = "TIME_STAMP", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar timestamp;
            @XmlElement(name = "DKI", required = true, nillable = true)
            protected String dki;
            @XmlElement(name = "EXTATTR", required = true, nillable = true)
            protected String extattr;
            @XmlElement(name = "DEVICE_TYPE_NAME", required = true, nillable = true)
            protected String devicetypename;
            // Unlike TIME_STAMP, this element is not nillable, so a null value is left out of the
            // output instead of being written as nil.
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;
            @XmlElement(name = "KMIP_CLIENT_CERT_UUID", required = true, nillable = true)
            protected String kmipclientcertuuid;

            /**
             * Gets the value of the uuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getUUID() {
                // This may return null for a row that was built in code and never given a UUID,
                // even though the element is required.
                return uuid;
            }

            /**
             * Sets the value of the uuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setUUID(String value) {
                this.uuid = value;
            }

            /**
             * Gets the value of the serialno property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getSERIALNO() {
                return serialno;
            }

            /**
             * Sets the value of the serialno property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setSERIALNO(String value) {
                this.serialno = value;
            }

            /**
             * Gets the value of the volserialno property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getVOLSERIALNO() {
                return volserialno;
            }

            /**
             * Sets the value of the volserialno property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setVOLSERIALNO(String value) {
                this.volserialno = value;
            }

            /**
             * Gets the value of the wwn property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getWWN() {
                return wwn;
            }

            /**
             * Sets the value of the wwn property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setWWN(String value) {
                this.wwn = value;
            }

            /**
             * Gets the value of the keyalias1 property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getKEYALIAS1() {
                return keyalias1;
            }

            /**
             * Sets the value of the keyalias1 property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setKEYALIAS1(String value) {
                this.keyalias1 = value;
            }

            /**
             * Gets the value of the keyalias2 property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getKEYALIAS2() {
                return keyalias2;
            }

            /**
             * Sets the value of the keyalias2 property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setKEYALIAS2(String value) {
                this.keyalias2 = value;
            }

            /**
             * Gets the value of the timestamp property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getTIMESTAMP() {
                return timestamp;
            }

            /**
             * Sets the value of the timestamp property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setTIMESTAMP(XMLGregorianCalendar value) {
                this.timestamp = value;
            }

            /**
             * Gets the value of the dki property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getDKI() {
                return dki;
            }

            /**
             * Sets the value of the dki property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setDKI(String value) {
                this.dki = value;
            }

            /**
             * Gets the value of the extattr property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getEXTATTR() {
                return extattr;
            }

            /**
             * Sets the value of the extattr property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setEXTATTR(String value) {
                this.extattr = value;
            }

            /**
             * Gets the value of the devicetypename property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getDEVICETYPENAME() {
                return devicetypename;
            }

            /**
             * Sets the value of the devicetypename property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setDEVICETYPENAME(String value) {
                this.devicetypename = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

            /**
             * Gets the value of the kmipclientcertuuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getKMIPCLIENTCERTUUID() {
                return kmipclientcertuuid;
            }

            /**
             * Sets the value of the kmipclientcertuuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setKMIPCLIENTCERTUUID(String value) {
                this.kmipclientcertuuid = value;
            }

        }

    }

    /**
     * Holds the rows of the KMTCLIENTKEYCERTLIST element.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTCLIENTKEYCERTLIST {

        // Each row is one repeated Row element. With none present, the field may stay null until
        // getRow creates the list.
        @XmlElement(name = "Row")
        protected List<Row> row;

        /**
         * Gets the value of the row property.
         * 
         */
        public List<Row> getRow() {
            // The list is created on first use so callers never get null. The live list is
            // returned, so adding to it adds rows to this table.
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }


        // The key of this row is the pair CLIENT_UUID and KEYCERT_UUID. Several rows may share one
        // CLIENT_UUID, so neither column alone picks out a row.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "clientuuid",
            "keycertuuid",
            "keycerthash",
            "addcol1",
            "addcol2",
            "lastupdatetimestamp"
        })
        public static class Row {
            // This is the first half of the two-column key. It is not nillable, so it must be set
            // before marshalling, or the element is left out.
            @XmlElement(name = "CLIENT_UUID", required = true)
            @PrimaryKey
            protected String clientuuid;
            // This is the second half of the two-column key. It is not nillable, so it must be set
            // before marshalling, or the element is left out.
            @XmlElement(name = "KEYCERT_UUID", required = true)
            @PrimaryKey
            protected String keycertuuid;
            // A byte array binds to xs:base64Binary, so the XML holds the bytes as base64 text. A
            // nil element becomes null, which is distinct from an empty array: an empty array is
            // written as an empty element, not as nil.
            @XmlElement(name = "KEYCERT_HASH", required = true, nillable = true)
            protected byte[] keycerthash;
            @XmlElement(name = "ADD_COL_1", required = true, nillable = true)
            protected String addcol1;
            @XmlElement(name = "ADD_COL_2", required = true, nillable = true)
            protected String addcol2;
            // The element is required but not nillable, so a null value is dropped from the output
            // rather than written as nil.
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the clientuuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getCLIENTUUID() {
                return clientuuid;
            }

            /**
             * Sets the value of the clientuuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setCLIENTUUID(String value) {
                this.clientuuid = value;
            }

            /**
             * Gets the value of the keycertuuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getKEYCERTUUID() {
                return keycertuuid;
            }

            /**
             * Sets the value of the keycertuuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setKEYCERTUUID(String value) {
                this.keycertuuid = value;
            }

            /**
             * Gets the value of the keycerthash property.
             * 
             * @return
             *     possible object is
             *     byte[]
             */
            public byte[] getKEYCERTHASH() {
                // The stored array itself is returned, not a copy, so writing into it changes this
                // row's KEYCERT_HASH.
                return keycerthash;
            }

            /**
             * Sets the value of the keycerthash property.
             * 
             * @param value
             *     allowed object is
             *     byte[]
             */
            public void setKEYCERTHASH(byte[] value) {
                // The caller's array is kept as given. Later changes the caller makes to it show
                // up in this row.
                this.keycerthash = value;
            }

            /**
             * Gets the value of the addcol1 property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getADDCOL1() {
                return addcol1;
            }

            /**
             * Sets the value of the addcol1 property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setADDCOL1(String value) {
                this.addcol1 = value;
            }

            /**
             * Gets the value of the addcol2 property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getADDCOL2() {
                return addcol2;
            }

            /**
             * Sets the value of the addcol2 property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setADDCOL2(String value) {
                this.addcol2 = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }

    /**
     * Holds the rows of the KMTCLIENT element.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTCLIENT {

        // Each row is one repeated Row element. With none present, the field may stay null until
        // getRow creates the list.
        @XmlElement(name = "Row")
        protected List<Row> row;

        /**
         * Gets the value of the row property.
         * 
         */
        public List<Row> getRow() {
            // The list is created on first use so callers never get null. The live list is
            // returned, so adding to it adds rows to this table.
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }


        // With field binding, element order comes from this propOrder list, not from the order of
        // fields or accessors. Nineteen of the twenty-one elements are nillable. The exceptions
        // are UUID and LAST_UPDATE_TIMESTAMP, which must be non-null to appear in the output.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "iphostname",
            "port",
            "priemail",
            "priphone",
            "bkupemail",
            "bkupphone",
            "capabilities",
            "mechanisms",
            "info",
            "cryptousage",
            "uuid",
            "name",
            "type",
            "devtypeuuid",
            "addcol1",
            "addcol2",
            "addcol3",
            "addcol4",
            "addcol5",
            "lastupdatetimestamp",
            "puuid"
        })
        public static class Row {
            @XmlElement(name = "IP_HOSTNAME", required = true, nillable = true)
            protected String iphostname;
            // The field is boxed and declared as Integer so that a nil PORT can be held as null.
            // Unboxing the getter's result into an int throws NullPointerException when the
            // element was nil.
            @XmlElement(name = "PORT", required = true, type = Integer.class, nillable = true)
            protected Integer port;
            @XmlElement(name = "PRI_EMAIL", required = true, nillable = true)
            protected String priemail;
            @XmlElement(name = "PRI_PHONE", required = true, nillable = true)
            protected String priphone;
            @XmlElement(name = "BKUP_EMAIL", required = true, nillable = true)
            protected String bkupemail;
            @XmlElement(name = "BKUP_PHONE", required = true, nillable = true)
            protected String bkupphone;
            @XmlElement(name = "CAPABILITIES", required = true, nillable = true)
            protected String capabilities;
            @XmlElement(name = "MECHANISMS", required = true, nillable = true)
            protected String mechanisms;
            @XmlElement(name = "INFO", required = true, nillable = true)
            protected String info;
            @XmlElement(name = "CRYPTO_USAGE", required = true, nillable = true)
            protected String cryptousage;
            // UUID is the only key field of this row, even though it sits eleventh in propOrder.
            // Element order follows the list, not key position. A null value is left out of the
            // output.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            @XmlElement(name = "NAME", required = true, nillable = true)
            protected String name;
            // TYPE is a primitive int that is neither required nor nillable. If the element is
            // missing, the field keeps 0. On output it is always written, so a row with TYPE 0
            // looks the same as one where TYPE was never set.
            @XmlElement(name = "TYPE")
            protected int type;
            // DEV_TYPE_UUID is held as a Short, not a String. A nil element becomes null, and
            // unboxing that null into a short throws NullPointerException.
            @XmlElement(name = "DEV_TYPE_UUID", required = true, type = Short.class, nillable = true)
            protected Short devtypeuuid;
            @XmlElement(name = "ADD_COL_1", required = true, nillable = true)
            protected String addcol1;
            @XmlElement(name = "ADD_COL_2", required = true, nillable = true)
            protected String addcol2;
            @XmlElement(name = "ADD_COL_3", required = true, nillable = true)
            protected String addcol3;
            @XmlElement(name = "ADD_COL_4", required = true, nillable = true)
            protected String addcol4;
            @XmlElement(name = "ADD_COL_5", required = true, nillable = true)
            protected String addcol5;
            // The element is required but not nillable, so a null value is dropped from the output
            // rather than written as nil.
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;
            @XmlElement(name = "PUUID", required = true, nillable = true)
            protected String puuid;

            /**
             * Gets the value of the iphostname property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getIPHOSTNAME() {
                return iphostname;
            }

            /**
             * Sets the value of the iphostname property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setIPHOSTNAME(String value) {
                this.iphostname = value;
            }

            /**
             * Gets the value of the port property.
             * 
             * @return
             *     possible object is
             *     {@link Integer }
             *     
             */
            public Integer getPORT() {
                // This may return null when PORT was nil, so check before unboxing.
                return port;
            }

            /**
             * Sets the value of the port property.
             * 
             * @param value
             *     allowed object is
             *     {@link Integer }
             *     
             */
            public void setPORT(Integer value) {
                this.port = value;
            }

            /**
             * Gets the value of the priemail property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getPRIEMAIL() {
                return priemail;
            }

            /**
             * Sets the value of the priemail property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setPRIEMAIL(String value) {
                this.priemail = value;
            }

            /**
             * Gets the value of the priphone property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getPRIPHONE() {
                return priphone;
            }

            /**
             * Sets the value of the priphone property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setPRIPHONE(String value) {
                this.priphone = value;
            }

            /**
             * Gets the value of the bkupemail property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getBKUPEMAIL() {
                return bkupemail;
            }

            /**
             * Sets the value of the bkupemail property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setBKUPEMAIL(String value) {
                this.bkupemail = value;
            }

            /**
             * Gets the value of the bkupphone property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getBKUPPHONE() {
                return bkupphone;
            }

            /**
             * Sets the value of the bkupphone property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setBKUPPHONE(String value) {
                this.bkupphone = value;
            }

            /**
             * Gets the value of the capabilities property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getCAPABILITIES() {
                return capabilities;
            }

            /**
             * Sets the value of the capabilities property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setCAPABILITIES(String value) {
                this.capabilities = value;
            }

            /**
             * Gets the value of the mechanisms property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getMECHANISMS() {
                return mechanisms;
            }

            /**
             * Sets the value of the mechanisms property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setMECHANISMS(String value) {
                this.mechanisms = value;
            }

            /**
             * Gets the value of the info property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getINFO() {
                return info;
            }

            /**
             * Sets the value of the info property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setINFO(String value) {
                this.info = value;
            }

            /**
             * Gets the value of the cryptousage property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getCRYPTOUSAGE() {
                return cryptousage;
            }

            /**
             * Sets the value of the cryptousage property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setCRYPTOUSAGE(String value) {
                this.cryptousage = value;
            }

            /**
             * Gets the value of the uuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getUUID() {
                return uuid;
            }

            /**
             * Sets the value of the uuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setUUID(String value) {
                this.uuid = value;
            }

            /**
             * Gets the value of the name property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getNAME() {
                return name;
            }

            /**
             * Sets the value of the name property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setNAME(String value) {
                this.name = value;
            }

            /**
             * Gets the value of the type property.
             * 
             */
            public int getTYPE() {
                // This returns 0 both for an explicit 0 and for a missing TYPE element.
                return type;
            }

            /**
             * Sets the value of the type property.
             * 
             */
            public void setTYPE(int value) {
                this.type = value;
            }

            /**
             * Gets the value of the devtypeuuid property.
             * 
             * @return
             *     possible object is
             *     {@link Short }
             *     
             */
            public Short getDEVTYPEUUID() {
                // This may return null when DEV_TYPE_UUID was nil.
                return devtypeuuid;
            }

            /**
             * Sets the value of the devtypeuuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link Short }
             *     
             */
            public void setDEVTYPEUUID(Short value) {
                this.devtypeuuid = value;
            }

            /**
             * Gets the value of the addcol1 property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getADDCOL1() {
                return addcol1;
            }

            /**
             * Sets the value of the addcol1 property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setADDCOL1(String value) {
                this.addcol1 = value;
            }

            /**
             * Gets the value of the addcol2 property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getADDCOL2() {
                return addcol2;
            }

            /**
             * Sets the value of the addcol2 property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setADDCOL2(String value) {
                this.addcol2 = value;
            }

            /**
             * Gets the value of the addcol3 property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getADDCOL3() {
                return addcol3;
            }

            /**
             * Sets the value of the addcol3 property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setADDCOL3(String value) {
                this.addcol3 = value;
            }

            /**
             * Gets the value of the addcol4 property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getADDCOL4() {
                return addcol4;
            }

            /**
             * Sets the value of the addcol4 property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setADDCOL4(String value) {
                this.addcol4 = value;
            }

            /**
             * Gets the value of the addcol5 property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getADDCOL5() {
                return addcol5;
            }

            /**
             * Sets the value of the addcol5 property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setADDCOL5(String value) {
                this.addcol5 = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

            /**
             * Gets the value of the puuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getPUUID() {
                return puuid;
            }

            /**
             * Sets the value of the puuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setPUUID(String value) {
                this.puuid = value;
            }

        }

    }

    /**
     * Holds the rows of the KMTCHANGESETTRACK element.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTCHANGESETTRACK {

        // Each row is one repeated Row element. With none present, the field may stay null until
        // getRow creates the list.
        @XmlElement(name = "Row")
        protected List<Row> row;

        /**
         * Gets the value of the row property.
         * 
         */
        public List<Row> getRow() {
            // The list is created on first use so callers never get null. The live list is
            // returned, so adding to it adds rows to this table.
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }


        // No field in this row carries the PrimaryKey marker, so code that finds keys by
        // reflection sees an empty key set here. The last propOrder entry is the field name
        // referencedObjectMap, not the XML name REF_OBJECT_MAP and not the accessor name
        // REFOBJECTMAP. If the field is renamed, this entry must change with it.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "objecttype",
            "name",
            "uuid",
            "reftablename",
            "refuuid",
            "refnamealias",
            "operationtype",
            "creationtimestamp",
            "lastupdatetimestamp",
            "referencedObjectMap"
        })
        public static class Row {
            // Every reference field in this row is required and none is nillable. A null value in
            // any of them is left out of the marshalled XML.
            @XmlElement(name = "OBJECT_TYPE", required = true)
            protected String objecttype;
            @XmlElement(name = "NAME", required = true)
            protected String name;
            @XmlElement(name = "UUID", required = true)
            protected String uuid;
            @XmlElement(name = "REF_TABLE_NAME", required = true)
            protected String reftablename;
            @XmlElement(name = "REF_UUID", required = true)
            protected String refuuid;
            @XmlElement(name = "REF_NAME_ALIAS", required = true)
            protected String refnamealias;
            // OPERATION_TYPE is a primitive short, so it is always written. An absent element
            // leaves it at 0.
            @XmlElement(name = "OPERATION_TYPE")
            protected short operationtype;
            // The value is written in xs:dateTime lexical form. If the calendar's timezone is
            // undefined, no offset is written.
            @XmlElement(name = "CREATION_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar creationtimestamp;
            // The element is required but not nillable, so a null value is dropped from the output
            // rather than written as nil.
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;
            // The element is required and not nillable, so a null array is left out of the output
            // rather than written as nil.
            @XmlElement(name = "REF_OBJECT_MAP", required = true)
            protected byte[] referencedObjectMap;

            /**
             * Gets the value of the objecttype property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getOBJECTTYPE() {
                return objecttype;
            }

            /**
             * Sets the value of the objecttype property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setOBJECTTYPE(String value) {
                this.objecttype = value;
            }

            /**
             * Gets the value of the name property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getNAME() {
                return name;
            }

            /**
             * Sets the value of the name property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setNAME(String value) {
                this.name = value;
            }

            /**
             * Gets the value of the uuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getUUID() {
                return uuid;
            }

            /**
             * Sets the value of the uuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setUUID(String value) {
                this.uuid = value;
            }

            /**
             * Gets the value of the reftablename property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getREFTABLENAME() {
                return reftablename;
            }

            /**
             * Sets the value of the reftablename property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setREFTABLENAME(String value) {
                this.reftablename = value;
            }

            /**
             * Gets the value of the refuuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getREFUUID() {
                return refuuid;
            }

            /**
             * Sets the value of the refuuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setREFUUID(String value) {
                this.refuuid = value;
            }

            /**
             * Gets the value of the referencedObjectMap property.
             * 
             * @return
             *     possible object is
             *     byte[]
             */
            public byte[] getREFOBJECTMAP() {
                // The stored array itself is returned, not a copy, so writing into it changes this
                // row's REF_OBJECT_MAP.
                return referencedObjectMap;
            }

            /**
             * Sets the value of the referencedObjectMap property.
             * 
             * @param value
             *     allowed object is
             *     byte[]
             */
            public void setREFOBJECTMAP(byte[] value) {
                // The caller's array is kept as given, not copied.
                this.referencedObjectMap = value;
            }

            /**
             * Gets the value of the operationtype property.
             * 
             */
            public short getOPERATIONTYPE() {
                // This returns 0 both for an explicit 0 and for a missing OPERATION_TYPE element.
                return operationtype;
            }

            /**
             * Sets the value of the operationtype property.
             * 
             */
            public void setOPERATIONTYPE(short value) {
                this.operationtype = value;
            }

            /**
             * Gets the value of the creationtimestamp property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getCREATIONTIMESTAMP() {
                return creationtimestamp;
            }

            /**
             * Sets the value of the creationtimestamp property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setCREATIONTIMESTAMP(XMLGregorianCalendar value) {
                this.creationtimestamp = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

            /**
             * Gets the value of the refnamealias property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getREFNAMEALIAS() {
                // The accessors here come in a different order from propOrder, which has no effect
                // on the XML because binding goes through the fields.
                return refnamealias;
            }

            /**
             * Sets the value of the refnamealias property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setREFNAMEALIAS(String value) {
                this.refnamealias = value;
            }

        }

    }

    /**
     * Holds the rows of the KMTCFGTINSTDETAILS element.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTCFGTINSTDETAILS {

        // Each row is one repeated Row element. With none present, the field may stay null until
        // getRow creates the list.
        @XmlElement(name = "Row")
        protected List<Row> row;

        /**
         * Gets the value of the row property.
         *
         */
        public List<Row> getRow() {
            // The list is created on first use so callers never get null. The live list is
            // returned, so adding to it adds rows to this table.
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }


        // No field in this row carries the PrimaryKey marker. INPUTSEED is primitive, so only
        // INSTANCEID and GENERATEDTIME can be null.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "inputseed",
            "instanceid",
            "generatedtime"
        })
        public static class Row {
            // INPUTSEED is a primitive long with no required flag. It is always written, and it
            // stays 0 when the element is missing from the input.
            @XmlElement(name = "INPUTSEED")
            protected long inputseed;
            @XmlElement(name = "INSTANCEID", required = true)
            protected String instanceid;
            // The element is required but not nillable, so a null GENERATEDTIME is left out of the
            // output.
            @XmlElement(name = "GENERATEDTIME", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar generatedtime;

            /**
             * Gets the value of the inputseed property.
             *
             */
            public long getINPUTSEED() {
                // This returns 0 both for an explicit 0 and for a missing INPUTSEED element.
                return inputseed;
            }

            /**
             * Sets the value of the inputseed property.
             *
             */
            public void setINPUTSEED(long value) {
                this.inputseed = value;
            }

            /**
             * Gets the value of the instanceid property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getINSTANCEID() {
                return instanceid;
            }

            /**
             * Sets the value of the instanceid property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setINSTANCEID(String value) {
                this.instanceid = value;
            }

            /**
             * Gets the value of the generatedtime property.
             *
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getGENERATEDTIME() {
                return generatedtime;
            }

            /**
             * Sets the value of the generatedtime property.
             *
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public void setGENERATEDTIME(XMLGregorianCalendar value) {
                this.generatedtime = value;
            }

        }

    }

    /**
     * Holds the rows of the KMTCERTSTRRN element.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTCERTSTRRN {

        // Each row is one repeated Row element. With none present, the field may stay null until
        // getRow creates the list.
        @XmlElement(name = "Row")
        protected List<Row> row;

        /**
         * Gets the value of the row property.
         *
         */
        public List<Row> getRow() {
            // The list is created on first use so callers never get null. The live list is
            // returned, so adding to it adds rows to this table.
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }


        // The key of this row is the triple UUID, KEYSTOREID and ALIAS. Two rows may share any one
        // or two of these values.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "keystoreid",
            "alias",
            "devicetypeid",
            "lastupdatetimestamp"
        })
        public static class Row {
            // This is one part of the three-column key. It is required and not nillable, so it
            // must be set before marshalling.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            // This is one part of the three-column key. It is required and not nillable, so it
            // must be set before marshalling.
            @XmlElement(name = "KEYSTOREID", required = true)
            @PrimaryKey
            protected String keystoreid;
            // This is one part of the three-column key. It is required and not nillable, so it
            // must be set before marshalling.
            @XmlElement(name = "ALIAS", required = true)
            @PrimaryKey
            protected String alias;
            // A primitive short holds -32768 to 32767 only. When the element is absent, the field
            // keeps 0 either way, which matches the declared default. Copying from a KMTCLIENT
            // row's Short DEV_TYPE_UUID into this field throws NullPointerException if that value
            // is null.
            @XmlElement(name = "DEVICE_TYPE_ID", defaultValue = "0")
            protected short devicetypeid;
            // The element is required but not nillable, so a null value is dropped from the output
            // rather than written as nil.
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the uuid property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getUUID() {
                return uuid;
            }

            /**
             * Sets the value of the uuid property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setUUID(String value) {
                this.uuid = value;
            }

            /**
             * Gets the value of the keystoreid property.
             *
             */
            public String getKEYSTOREID() {
                return keystoreid;
            }

            /**
             * Sets the value of the keystoreid property.
             *
             */
            public void setKEYSTOREID(String value) {
                this.keystoreid = value;
            }

            /**
             * Gets the value of the alias property.
             *
             */
            public String getALIAS() {
                return this.alias;
            }

            /**
             * Sets the value of the alias property.
             */
            public void setALIAS(String value) {
                this.alias = value;
            }

            /**
             * Gets the value of the devicetypeid property.
             *
             */
            public short getDEVICETYPEID() {
                // This returns 0 both for an explicit 0 and for a missing DEVICE_TYPE_ID element.
                return devicetypeid;
            }

            /**
             * Sets the value of the devicetypeid property.
             *
             */
            public void setDEVICETYPEID(short value) {
                this.devicetypeid = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             *
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             *
             *
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }

/**
 * Root of the document that JAXB reads and writes. FIELD access binds the annotated fields
 * directly, so getter and setter names never affect the XML. The empty propOrder imposes no fixed
 * order among the table elements under the root.
 */

    // One table's rows. The anonymous type (name "") is bound only through this nesting and cannot
    // be referenced by name from elsewhere in a schema.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTCERT {

        // Each table row is written as a repeated "Row" element. Row here resolves to the nested
        // KMTCERT.Row, not to the same-named classes of the other tables.
        @XmlElement(name = "Row")
        protected List<Row> row;

        // This is the only way to reach the rows, because there is no setter. Callers add, remove
        // or clear rows through the returned list, and JAXB fills the same field while
        // unmarshalling.
        public List<Row> getRow() {
            // If no Row element was read, or the object was built by hand, the field is still null
            // here. It is created on first access, so this method never returns null and an empty
            // table reads as an empty list.
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }

        // propOrder fixes the order in which child elements are written. It lists Java field
        // names, not XML element names (leasetime, not LEASE_TIME). Every bound field must appear
        // exactly once, so renaming, adding or removing a field without updating this list makes
        // JAXBContext creation fail.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "description",
            "issuername",
            "serialnumber",
            "subjectname",
            "targetuuid",
            "creationdate",
            "activationdate",
            "expirationdate",
            "destroydate",
            "compromisedate",
            "retiredate",
            "autostatechange",
            "state",
            "prevstate",
            "owner",
            "archivetime",
            "hashvalue",
            "version",
            "notify",
            "trusted",
            "leasetime",
            "contactinfo",
            "lastchangeddate",
            "compromiseoccurrencedate",
            "operationalpolicy",
            "certificatetype",
            "processstartdate",
            "protectstopdate",
            "revokereasoncode",
            "revokereasonmessage",
            "usagevalue",
            "usagetotal",
            "usagelimittype",
            "keydata",
            "pendingtrust",
            "pendingtrustdate",
            "digitalsignaturealgorithm",
            "certificatelength",
            "x509EXTSKI",
            "sha1PUBKEYSKI",
            "cryptousage",
            "algorithm",
            "length",
            "originalcreationdate",
            "createdby"
        })
        public static class Row {

            // The only key-marked field of this table. PrimaryKey has runtime retention, so code
            // can find it by reflection. JAXB ignores it, so it has no effect on the XML.
            @XmlElement(name = "UUID", required = true)
            @SKLMDB.PrimaryKey
            protected String uuid;
            // required plus nillable: a null value is still written, as an empty element with
            // xsi:nil="true", rather than omitted. A nil element read back gives null. The other
            // required, nillable fields below behave the same way.
            @XmlElement(name = "DESCRIPTION", required = true, nillable = true)
            protected String description;
            @XmlElement(name = "ISSUERNAME", required = true, nillable = true)
            protected String issuername;
            @XmlElement(name = "SERIALNUMBER", required = true, nillable = true)
            protected String serialnumber;
            @XmlElement(name = "SUBJECTNAME", required = true, nillable = true)
            protected String subjectname;
            @XmlElement(name = "TARGETUUID", required = true, nillable = true)
            protected String targetuuid;
            // Written and read in the xs:dateTime lexical form, whatever fields the calendar has
            // set. The other dateTime-typed dates here follow the same rule.
            @XmlElement(name = "CREATIONDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar creationdate;
            @XmlElement(name = "ACTIVATIONDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar activationdate;
            @XmlElement(name = "EXPIRATIONDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar expirationdate;
            @XmlElement(name = "DESTROYDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar destroydate;
            @XmlElement(name = "COMPROMISEDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar compromisedate;
            @XmlElement(name = "RETIREDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar retiredate;
            // A primitive, so it can never be null. A missing element leaves 0, and a stored 0
            // cannot be told apart from an absent value. The same holds for version, notify,
            // trusted, digitalsignaturealgorithm and certificatelength.
            @XmlElement(name = "AUTOSTATECHANGE")
            protected short autostatechange;
            // Boxed on purpose (type = Integer.class) so that a nil element maps to null rather
            // than 0. prevstate, leasetime, certificatetype, revokereasoncode and length follow
            // this pattern.
            @XmlElement(name = "STATE", required = true, type = Integer.class, nillable = true)
            protected Integer state;
            @XmlElement(name = "PREVSTATE", required = true, type = Integer.class, nillable = true)
            protected Integer prevstate;
            @XmlElement(name = "OWNER", required = true, nillable = true)
            protected String owner;
            @XmlElement(name = "ARCHIVETIME", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar archivetime;
            // Bound as base64 binary. It is required but not nillable, so a null array is not
            // written as a nil element.
            @XmlElement(name = "HASHVALUE", required = true)
            protected byte[] hashvalue;
            @XmlElement(name = "VERSION")
            protected int version;
            // The field has no initializer, so a Row built with new holds 0 here, not the declared
            // default of 1, until it is set or read from XML.
            @XmlElement(name = "NOTIFY", defaultValue = "1")
            protected short notify;
            // Same as notify: a freshly constructed Row holds 0 until set.
            @XmlElement(name = "TRUSTED", defaultValue = "1")
            protected short trusted;
            @XmlElement(name = "LEASE_TIME", required = true, type = Integer.class, nillable = true)
            protected Integer leasetime;
            @XmlElement(name = "CONTACT_INFO", required = true, nillable = true)
            protected String contactinfo;
            // Unlike the other dates, no schema type is given. The written lexical form therefore
            // follows whichever fields the XMLGregorianCalendar has set, for example a date-only
            // calendar produces a date string.
            @XmlElement(name = "LAST_CHANGED_DATE", required = true, nillable = true)
            protected XMLGregorianCalendar lastchangeddate;
            @XmlElement(name = "COMPROMISE_OCCURRENCE_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar compromiseoccurrencedate;
            @XmlElement(name = "OPERATIONAL_POLICY", required = true, nillable = true)
            protected String operationalpolicy;
            @XmlElement(name = "CERTIFICATE_TYPE", required = true, type = Integer.class, nillable = true)
            protected Integer certificatetype;
            @XmlElement(name = "PROCESS_START_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar processstartdate;
            @XmlElement(name = "PROTECT_STOP_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar protectstopdate;
            @XmlElement(name = "REVOKE_REASON_CODE", required = true, type = Integer.class, nillable = true)
            protected Integer revokereasoncode;
            @XmlElement(name = "REVOKE_REASON_MESSAGE", required = true, nillable = true)
            protected String revokereasonmessage;
            // BigDecimal maps to xs:decimal, so usage counts keep their exact digits instead of
            // being rounded through a double. The same applies to usagetotal.
            @XmlElement(name = "USAGE_VALUE", required = true, nillable = true)
            protected BigDecimal usagevalue;
            @XmlElement(name = "USAGE_TOTAL", required = true, nillable = true)
            protected BigDecimal usagetotal;
            @XmlElement(name = "USAGE_LIMIT_TYPE", required = true, type = Short.class, nillable = true)
            protected Short usagelimittype;
            // Nillable binary: a null array is written with xsi:nil and read back as null. An
            // empty array is a different value from null.
            @XmlElement(name = "KEY_DATA", required = true, nillable = true)
            protected byte[] keydata;
            // The declared default of "0" does not initialize the field, so a Row built with new
            // holds null here, not 0.
            @XmlElement(name = "PENDING_TRUST", required = true, type = Short.class, nillable = true, defaultValue = "0")
            protected Short pendingtrust;
            @XmlElement(name = "PENDING_TRUST_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar pendingtrustdate;
            @XmlElement(name = "DIGITAL_SIGNATURE_ALGORITHM")
            protected short digitalsignaturealgorithm;
            @XmlElement(name = "CERTIFICATE_LENGTH")
            protected int certificatelength;
            @XmlElement(name = "X509EXT_SKI", required = true, nillable = true)
            protected String x509EXTSKI;
            @XmlElement(name = "SHA1PUBKEY_SKI", required = true, nillable = true)
            protected String sha1PUBKEYSKI;
            @XmlElement(name = "CRYPTO_USAGE", required = true, nillable = true)
            protected String cryptousage;
            @XmlElement(name = "ALGORITHM", required = true, nillable = true)
            protected String algorithm;
            @XmlElement(name = "LENGTH", required = true, type = Integer.class, nillable = true)
            protected Integer length;
            @XmlElement(name = "ORIGINAL_CREATION_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar originalcreationdate;
            // Neither required nor nillable, so a null value omits the element entirely instead of
            // writing xsi:nil.
            @XmlElement(name = "CREATED_BY")
            protected String createdby;
            /**
             * Gets the value of the uuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getUUID() {
                return uuid;
            }

            /**
             * Sets the value of the uuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setUUID(String value) {
                this.uuid = value;
            }

            /**
             * Gets the value of the description property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getDESCRIPTION() {
                return description;
            }

            /**
             * Sets the value of the description property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setDESCRIPTION(String value) {
                this.description = value;
            }

            /**
             * Gets the value of the issuername property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getISSUERNAME() {
                return issuername;
            }

            /**
             * Sets the value of the issuername property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setISSUERNAME(String value) {
                this.issuername = value;
            }

            /**
             * Gets the value of the serialnumber property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getSERIALNUMBER() {
                return serialnumber;
            }

            /**
             * Sets the value of the serialnumber property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setSERIALNUMBER(String value) {
                this.serialnumber = value;
            }

            /**
             * Gets the value of the subjectname property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getSUBJECTNAME() {
                return subjectname;
            }

            /**
             * Sets the value of the subjectname property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setSUBJECTNAME(String value) {
                this.subjectname = value;
            }

            /**
             * Gets the value of the targetuuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getTARGETUUID() {
                return targetuuid;
            }

            /**
             * Sets the value of the targetuuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setTARGETUUID(String value) {
                this.targetuuid = value;
            }

            /**
             * Gets the value of the creationdate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getCREATIONDATE() {
                return creationdate;
            }

            /**
             * Sets the value of the creationdate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setCREATIONDATE(XMLGregorianCalendar value) {
                this.creationdate = value;
            }

            /**
             * Gets the value of the activationdate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getACTIVATIONDATE() {
                return activationdate;
            }

            /**
             * Sets the value of the activationdate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setACTIVATIONDATE(XMLGregorianCalendar value) {
                this.activationdate = value;
            }

            /**
             * Gets the value of the expirationdate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getEXPIRATIONDATE() {
                return expirationdate;
            }

            /**
             * Sets the value of the expirationdate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setEXPIRATIONDATE(XMLGregorianCalendar value) {
                this.expirationdate = value;
            }

            /**
             * Gets the value of the destroydate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getDESTROYDATE() {
                return destroydate;
            }

            /**
             * Sets the value of the destroydate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setDESTROYDATE(XMLGregorianCalendar value) {
                this.destroydate = value;
            }

            /**
             * Gets the value of the compromisedate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getCOMPROMISEDATE() {
                return compromisedate;
            }

            /**
             * Sets the value of the compromisedate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setCOMPROMISEDATE(XMLGregorianCalendar value) {
                this.compromisedate = value;
            }

            /**
             * Gets the value of the retiredate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getRETIREDATE() {
                return retiredate;
            }

            /**
             * Sets the value of the retiredate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setRETIREDATE(XMLGregorianCalendar value) {
                this.retiredate = value;
            }

            /**
             * Gets the value of the autostatechange property.
             * 
             */
            public short getAUTOSTATECHANGE() {
                return autostatechange;
            }

            /**
             * Sets the value of the autostatechange property.
             * 
             */
            public void setAUTOSTATECHANGE(short value) {
                this.autostatechange = value;
            }

            /**
             * Gets the value of the state property.
             * 
             * @return
             *     possible object is
             *     {@link Integer }
             *     
             */
            public Integer getSTATE() {
                return state;
            }

            /**
             * Sets the value of the state property.
             * 
             * @param value
             *     allowed object is
             *     {@link Integer }
             *     
             */
            public void setSTATE(Integer value) {
                this.state = value;
            }

            /**
             * Gets the value of the prevstate property.
             * 
             * @return
             *     possible object is
             *     {@link Integer }
             *     
             */
            public Integer getPREVSTATE() {
                return prevstate;
            }

            /**
             * Sets the value of the prevstate property.
             * 
             * @param value
             *     allowed object is
             *     {@link Integer }
             *     
             */
            public void setPREVSTATE(Integer value) {
                this.prevstate = value;
            }

            /**
             * Gets the value of the owner property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getOWNER() {
                return owner;
            }

            /**
             * Sets the value of the owner property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setOWNER(String value) {
                this.owner = value;
            }

            /**
             * Gets the value of the archivetime property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getARCHIVETIME() {
                return archivetime;
            }

            /**
             * Sets the value of the archivetime property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setARCHIVETIME(XMLGregorianCalendar value) {
                this.archivetime = value;
            }

            /**
             * Gets the value of the hashvalue property.
             * 
             * @return
             *     possible object is
             *     byte[]
             */
            public byte[] getHASHVALUE() {
                // This returns the stored array itself, so changes the caller makes to its
                // contents show up in the row.
                return hashvalue;
            }

            /**
             * Sets the value of the hashvalue property.
             * 
             * @param value
             *     allowed object is
             *     byte[]
             */
            public void setHASHVALUE(byte[] value) {
                // The cast has no effect. The caller's array is stored by reference, so later
                // changes to it alter this row.
                this.hashvalue = value;
            }

            /**
             * Gets the value of the version property.
             * 
             */
            public int getVERSION() {
                return version;
            }

            /**
             * Sets the value of the version property.
             * 
             */
            public void setVERSION(int value) {
                this.version = value;
            }

            /**
             * Gets the value of the notify property.
             * 
             */
            public short getNOTIFY() {
                return notify;
            }

            /**
             * Sets the value of the notify property.
             * 
             */
            public void setNOTIFY(short value) {
                this.notify = value;
            }

            /**
             * Gets the value of the trusted property.
             * 
             */
            public short getTRUSTED() {
                return trusted;
            }

            /**
             * Sets the value of the trusted property.
             * 
             */
            public void setTRUSTED(short value) {
                this.trusted = value;
            }

            /**
             * Gets the value of the leasetime property.
             * 
             * @return
             *     possible object is
             *     {@link Integer }
             *     
             */
            public Integer getLEASETIME() {
                return leasetime;
            }

            /**
             * Sets the value of the leasetime property.
             * 
             * @param value
             *     allowed object is
             *     {@link Integer }
             *     
             */
            public void setLEASETIME(Integer value) {
                this.leasetime = value;
            }

            /**
             * Gets the value of the contactinfo property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getCONTACTINFO() {
                return contactinfo;
            }

            /**
             * Sets the value of the contactinfo property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setCONTACTINFO(String value) {
                this.contactinfo = value;
            }

            /**
             * Gets the value of the lastchangeddate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getLASTCHANGEDDATE() {
                return lastchangeddate;
            }

            /**
             * Sets the value of the lastchangeddate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setLASTCHANGEDDATE(XMLGregorianCalendar value) {
                this.lastchangeddate = value;
            }

            /**
             * Gets the value of the compromiseoccurrencedate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getCOMPROMISEOCCURRENCEDATE() {
                return compromiseoccurrencedate;
            }

            /**
             * Sets the value of the compromiseoccurrencedate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setCOMPROMISEOCCURRENCEDATE(XMLGregorianCalendar value) {
                this.compromiseoccurrencedate = value;
            }

            /**
             * Gets the value of the operationalpolicy property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getOPERATIONALPOLICY() {
                return operationalpolicy;
            }

            /**
             * Sets the value of the operationalpolicy property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setOPERATIONALPOLICY(String value) {
                this.operationalpolicy = value;
            }

            /**
             * Gets the value of the certificatetype property.
             * 
             * @return
             *     possible object is
             *     {@link Integer }
             *     
             */
            public Integer getCERTIFICATETYPE() {
                return certificatetype;
            }

            /**
             * Sets the value of the certificatetype property.
             * 
             * @param value
             *     allowed object is
             *     {@link Integer }
             *     
             */
            public void setCERTIFICATETYPE(Integer value) {
                this.certificatetype = value;
            }

            /**
             * Gets the value of the processstartdate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getPROCESSSTARTDATE() {
                return processstartdate;
            }

            /**
             * Sets the value of the processstartdate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setPROCESSSTARTDATE(XMLGregorianCalendar value) {
                this.processstartdate = value;
            }

            /**
             * Gets the value of the protectstopdate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getPROTECTSTOPDATE() {
                return protectstopdate;
            }

            /**
             * Sets the value of the protectstopdate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setPROTECTSTOPDATE(XMLGregorianCalendar value) {
                this.protectstopdate = value;
            }

            /**
             * Gets the value of the revokereasoncode property.
             * 
             * @return
             *     possible object is
             *     {@link Integer }
             *     
             */
            public Integer getREVOKEREASONCODE() {
                return revokereasoncode;
            }

            /**
             * Sets the value of the revokereasoncode property.
             * 
             * @param value
             *     allowed object is
             *     {@link Integer }
             *     
             */
            public void setREVOKEREASONCODE(Integer value) {
                this.revokereasoncode = value;
            }

            /**
             * Gets the value of the revokereasonmessage property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getREVOKEREASONMESSAGE() {
                return revokereasonmessage;
            }

            /**
             * Sets the value of the revokereasonmessage property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setREVOKEREASONMESSAGE(String value) {
                this.revokereasonmessage = value;
            }

            /**
             * Gets the value of the usagevalue property.
             * 
             * @return
             *     possible object is
             *     {@link BigDecimal }
             *     
             */
            public BigDecimal getUSAGEVALUE() {
                return usagevalue;
            }

            /**
             * Sets the value of the usagevalue property.
             * 
             * @param value
             *     allowed object is
             *     {@link BigDecimal }
             *     
             */
            public void setUSAGEVALUE(BigDecimal value) {
                this.usagevalue = value;
            }

            /**
             * Gets the value of the usagetotal property.
             * 
             * @return
             *     possible object is
             *     {@link BigDecimal }
             *     
             */
            public BigDecimal getUSAGETOTAL() {
                return usagetotal;
            }

            /**
             * Sets the value of the usagetotal property.
             * 
             * @param value
             *     allowed object is
             *     {@link BigDecimal }
             *     
             */
            public void setUSAGETOTAL(BigDecimal value) {
                this.usagetotal = value;
            }

            /**
             * Gets the value of the usagelimittype property.
             * 
             * @return
             *     possible object is
             *     {@link Short }
             *     
             */
            public Short getUSAGELIMITTYPE() {
                return usagelimittype;
            }

            /**
             * Sets the value of the usagelimittype property.
             * 
             * @param value
             *     allowed object is
             *     {@link Short }
             *     
             */
            public void setUSAGELIMITTYPE(Short value) {
                this.usagelimittype = value;
            }

            /**
             * Gets the value of the keydata property.
             * 
             * @return
             *     possible object is
             *     byte[]
             */
            public byte[] getKEYDATA() {
                // This returns the stored array itself, so changes the caller makes to its
                // contents show up in the row.
                return keydata;
            }

            /**
             * Sets the value of the keydata property.
             * 
             * @param value
             *     allowed object is
             *     byte[]
             */
            public void setKEYDATA(byte[] value) {
                // The cast has no effect. The caller's array is stored by reference, so later
                // changes to it alter this row.
                this.keydata = value;
            }

            /**
             * Gets the value of the pendingtrust property.
             * 
             * @return
             *     possible object is
             *     {@link Short }
             *     
             */
            public Short getPENDINGTRUST() {
                return pendingtrust;
            }

            /**
             * Sets the value of the pendingtrust property.
             * 
             * @param value
             *     allowed object is
             *     {@link Short }
             *     
             */
            public void setPENDINGTRUST(Short value) {
                this.pendingtrust = value;
            }

            /**
             * Gets the value of the pendingtrustdate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getPENDINGTRUSTDATE() {
                return pendingtrustdate;
            }

            /**
             * Sets the value of the pendingtrustdate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setPENDINGTRUSTDATE(XMLGregorianCalendar value) {
                this.pendingtrustdate = value;
            }

            /**
             * Gets the value of the digitalsignaturealgorithm property.
             * 
             */
            public short getDIGITALSIGNATUREALGORITHM() {
                return digitalsignaturealgorithm;
            }

            /**
             * Sets the value of the digitalsignaturealgorithm property.
             * 
             */
            public void setDIGITALSIGNATUREALGORITHM(short value) {
                this.digitalsignaturealgorithm = value;
            }

            /**
             * Gets the value of the certificatelength property.
             * 
             */
            public int getCERTIFICATELENGTH() {
                return certificatelength;
            }

            /**
             * Sets the value of the certificatelength property.
             * 
             */
            public void setCERTIFICATELENGTH(int value) {
                this.certificatelength = value;
            }

            /**
             * Gets the value of the x509EXTSKI property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getX509EXTSKI() {
                return x509EXTSKI;
            }

            /**
             * Sets the value of the x509EXTSKI property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setX509EXTSKI(String value) {
                this.x509EXTSKI = value;
            }

            /**
             * Gets the value of the sha1PUBKEYSKI property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getSHA1PUBKEYSKI() {
                return sha1PUBKEYSKI;
            }

            /**
             * Sets the value of the sha1PUBKEYSKI property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setSHA1PUBKEYSKI(String value) {
                this.sha1PUBKEYSKI = value;
            }

            /**
             * Gets the value of the cryptousage property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getCRYPTOUSAGE() {
                return cryptousage;
            }

            /**
             * Sets the value of the cryptousage property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setCRYPTOUSAGE(String value) {
                this.cryptousage = value;
            }

            /**
             * Gets the value of the algorithm property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getALGORITHM() {
                return algorithm;
            }

            /**
             * Sets the value of the algorithm property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setALGORITHM(String value) {
                this.algorithm = value;
            }

            /**
             * Gets the value of the length property.
             * 
             * @return
             *     possible object is
             *     {@link Integer }
             *     
             */
            public Integer getLENGTH() {
                return length;
            }

            /**
             * Sets the value of the length property.
             * 
             * @param value
             *     allowed object is
             *     {@link Integer }
             *     
             */
            public void setLENGTH(Integer value) {
                this.length = value;
            }

            /**
             * Gets the value of the originalcreationdate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getORIGINALCREATIONDATE() {
                return originalcreationdate;
            }

            /**
             * Sets the value of the originalcreationdate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setORIGINALCREATIONDATE(XMLGregorianCalendar value) {
                this.originalcreationdate = value;
            }

            /**
             * Gets the value of the createdby property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getCREATEDBY() {
                return createdby;
            }

            /**
             * Sets the value of the createdby property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setCREATEDBY(String value) {
                this.createdby = value;
            }

        }

    }

    // Table of uuid and policy id pairs, one Row per pair. getRow below follows the same lazy-list
    // rule as KMTCERT.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTCERPOLICYRN {

        @XmlElement(name = "Row")
        protected List<Row> row;

        // Never returns null. It creates the list on first use, and callers change the rows
        // through this live list.
        public List<Row> getRow() {
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "policyid",
            "lastupdatetimestamp"
        })
        public static class Row {

            // Both uuid and policyid carry the key marker, so the two together identify a row.
            // Neither field is nillable.
            @XmlElement(name = "UUID", required = true)
            @SKLMDB.PrimaryKey
            protected String uuid;
            // The second half of the two-field key. A null value here is not written as a nil
            // element.
            @XmlElement(name = "POLICYID", required = true)
            @SKLMDB.PrimaryKey
            protected String policyid;
            // Required and not nillable, unlike most certificate dates, so a null value is not
            // written as xsi:nil.
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the uuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getUUID() {
                return uuid;
            }

            /**
             * Sets the value of the uuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setUUID(String value) {
                this.uuid = value;
            }

            /**
             * Gets the value of the policyid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getPOLICYID() {
                return policyid;
            }

            /**
             * Sets the value of the policyid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setPOLICYID(String value) {
                this.policyid = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }

    // Rows carry no field marked PrimaryKey, so nothing in a Row is flagged as identifying it.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTBACKUP {

        @XmlElement(name = "Row")
        protected List<Row> row;

        // Never returns null. It creates the list on first use and returns the live list, not a
        // copy.
        public List<Row> getRow() {
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "lastbackupdate",
            "lastupdatetimestamp"
        })
        public static class Row {

            // Nillable, so a null here is written with xsi:nil, while the update timestamp below
            // is not nillable.
            @XmlElement(name = "LASTBACKUPDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastbackupdate;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the lastbackupdate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getLASTBACKUPDATE() {
                return lastbackupdate;
            }

            /**
             * Sets the value of the lastbackupdate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setLASTBACKUPDATE(XMLGregorianCalendar value) {
                this.lastbackupdate = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }
    // Table whose rows are keyed by prefix and instance id. getRow follows the same lazy-list rule
    // as the other tables.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTALIASHANDLE {

        @XmlElement(name = "Row")
        protected List<Row> row;

        // Never returns null. It creates the list on first use and returns the live list, not a
        // copy.
        public List<Row> getRow() {
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "handleid",
            "prefix",
            "instanceid",
            "counteroffset",
            "lastupdatetimestamp"
        })
        public static class Row {

            // Required but not marked PrimaryKey. Only prefix and instanceid carry the key marker
            // in this table.
            @XmlElement(name = "HANDLE_ID", required = true)
            protected String handleid;
            // First half of the two-field key, together with instanceid.
            @XmlElement(name = "PREFIX", required = true)
            @SKLMDB.PrimaryKey
            protected String prefix;
            // Second half of the two-field key, together with prefix.
            @XmlElement(name = "INSTANCE_ID", required = true)
            @SKLMDB.PrimaryKey
            protected String instanceid;
            // A primitive long, so a missing element leaves 0, and a stored 0 cannot be told apart
            // from an absent value.
            @XmlElement(name = "COUNTER_OFFSET")
            protected long counteroffset;
            // Required and not nillable, so a null value is not written as a nil element.
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the handleid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getHANDLEID() {
                return handleid;
            }

            /**
             * Sets the value of the handleid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setHANDLEID(String value) {
                this.handleid = value;
            }

            /**
             * Gets the value of the prefix property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getPREFIX() {
                return prefix;
            }

            /**
             * Sets the value of the prefix property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setPREFIX(String value) {
                this.prefix = value;
            }

            /**
             * Gets the value of the instanceid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getINSTANCEID() {
                return instanceid;
            }

            /**
             * Sets the value of the instanceid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setINSTANCEID(String value) {
                this.instanceid = value;
            }

            /**
             * Gets the value of the counteroffset property.
             * 
             */
            public long getCOUNTEROFFSET() {
                return counteroffset;
            }

            /**
             * Sets the value of the counteroffset property.
             * 
             */
            public void setCOUNTEROFFSET(long value) {
                this.counteroffset = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }


}
