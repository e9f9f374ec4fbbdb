package com.ibm.sklm.server.migrate.db.schema;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import javax.inject.Qualifier;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.datatype.XMLGregorianCalendar;
import java.math.BigDecimal;

/**
 * Binding goes through the fields, not the accessors. JAXB fills and reads every annotated field
 * below whether or not it has a getter or setter, and any logic placed in a setter does not run
 * during unmarshalling. The empty propOrder imposes no order on the child elements, so a document
 * may list the tables in any sequence. The empty type name keeps the type anonymous, and the root
 * element must be named SKLMDB.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {})
@XmlRootElement(name = "SKLMDB")
public class SKLMDB {

    // The name attribute, not the Java field name, is what must match the element in existing
    // documents. A field can be renamed freely, but changing a name string means that element is
    // no longer recognised on read and the field stays null. The required flag only shapes a
    // generated schema. Unless a Schema is set on the Unmarshaller, a missing table element is not
    // rejected and simply leaves its field null, so callers of every getter here must allow for
    // null.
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
    // Field position carries no meaning for the document because propOrder is empty. KMT_LICENSE
    // may appear anywhere among the sibling tables when read, so reordering these declarations
    // does not affect which documents can be read.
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
    @XmlElement(name = "KMT_SCH_TREG", required = true)
    protected KMTSCHTREG kmtschtreg;
    @XmlElement(name = "KMT_TEMPL", required = true)
    protected KMTTEMPL kmttempl;
    // These fields follow the same rule as the ones above: the name attribute ties each one to its
    // element. With field access, JAXB reads and writes them directly whether or not any accessor
    // is declared for them.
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
    @XmlElement(name = "KMT_KMIP_ATTR_HSMATTRIBUTES", required = true)
    protected KMTKMIPATTRHSMATTRIBUTES kmtkmipattrhsmattributes;
    @XmlElement(name = "KMT_DEVICE_TYPE_MASTER_KEY", required = true)
    protected KMTDEVICETYPEMASTERKEY kmtdevicetypemasterkey;
    @XmlElement(name = "KMT_MASTER_KEY_MGMT", required = true)
    protected KMTMASTERKEYMGMT kmtmasterkeymgmt;
    @XmlElement(name = "KMT_CLIENT_POLICY", required = true)
    protected KMTCLIENTPOLICY kmtclientpolicy;
    @XmlElement(name = "KMT_CLIENT_POLICY_ACCESS", required = true)
    protected KMTCLIENTPOLICYACCESS kmtclientpolicyaccess;
    @XmlElement(name = "KMT_CLIENT_USERS", required = true)
    protected KMTCLIENTUSERS kmtclientusers;
    @XmlElement(name = "KMT_APP_ROLE", required = true)
    protected KMTAPPROLE kmtapprole;
    @XmlElement(name = "KMT_APP_USER_GROUP", required = true)
    protected KMTAPPUSERGROUP kmtappusergroup;
    @XmlElement(name = "KMT_APP_USERGROUP_MEMBERS", required = true)
    protected KMTAPPUSERGROUPMEMBERS kmtappusergroupmembers;
    @XmlElement(name = "KMT_APP_ROLE_MEMBERS", required = true)
    protected KMTAPPROLEMEMBERS kmtapprolemembers;
    @XmlElement(name = "KMT_TIMER_TASK", required = true)
    protected KMTTIMERTASK kmttimertask;

    /**
     * Gets the value of the kmtbackup property.
     * 
     * @return
     *     possible object is
     *     {@link KMTBACKUP }
     *     
     */
    public KMTBACKUP getKMTBACKUP() {
        // Returns null when KMT_BACKUP was absent from the document that was read, since nothing
        // in this class supplies a default instance. The same holds for every other table getter
        // in this class.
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
        // Passing null clears the table. Because the element is not nillable, a null field is then
        // left out of marshalled output entirely, even though the element is marked required. A
        // document written that way will fail validation against a schema generated from these
        // annotations.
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

    /**
     * Gets the value of the kmtdevicetypeattributes property.
     * 
     * @return
     *     possible object is
     *     {@link KMTDEVICETYPEATTRIBUTES }
     *     
     */
    public KMTDEVICETYPEATTRIBUTES getKMTDEVICETYPEATTRIBUTES() {
        return kmtdevicetypeattributes;
    }

    /**
     * Sets the value of the kmtdevicetypeattributes property.
     * 
     * @param value
     *     allowed object is
     *     {@link KMTDEVICETYPEATTRIBUTES }
     *     
     */
    public void setKMTDEVICETYPEATTRIBUTES(KMTDEVICETYPEATTRIBUTES value) {
        this.kmtdevicetypeattributes = value;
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

    /**
     * Gets the value of the kmtgroupmembers property.
     * 
     * @return
     *     possible object is
     *     {@link KMTGROUPMEMBERS }
     *     
     */
    public KMTGROUPMEMBERS getKMTGROUPMEMBERS() {
        return kmtgroupmembers;
    }

    /**
     * Sets the value of the kmtgroupmembers property.
     * 
     * @param value
     *     allowed object is
     *     {@link KMTGROUPMEMBERS }
     *     
     */
    public void setKMTGROUPMEMBERS(KMTGROUPMEMBERS value) {
        this.kmtgroupmembers = value;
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

    /**
     * Gets the value of the kmtkeystr property.
     * 
     * @return
     *     possible object is
     *     {@link KMTKEYSTR }
     *     
     */
    public KMTKEYSTR getKMTKEYSTR() {
        return kmtkeystr;
    }

    /**
     * Sets the value of the kmtkeystr property.
     * 
     * @param value
     *     allowed object is
     *     {@link KMTKEYSTR }
     *     
     */
    public void setKMTKEYSTR(KMTKEYSTR value) {
        this.kmtkeystr = value;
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
        return kmtmachinedevice;
    }

    /**
     * Sets the value of the kmtmachinedevice property.
     * 
     * @param value
     *     allowed object is
     *     {@link KMTMACHINEDEVICE }
     *     
     */
    public void setKMTMACHINEDEVICE(KMTMACHINEDEVICE value) {
        this.kmtmachinedevice = value;
    }

    /**
     * Gets the value of the kmtmetadata property.
     * 
     * @return
     *     possible object is
     *     {@link KMTMETADATA }
     *     
     */
    public KMTMETADATA getKMTMETADATA() {
        return kmtmetadata;
    }

    /**
     * Sets the value of the kmtmetadata property.
     * 
     * @param value
     *     allowed object is
     *     {@link KMTMETADATA }
     *     
     */
    public void setKMTMETADATA(KMTMETADATA value) {
        this.kmtmetadata = value;
    }

    /**
     * Gets the value of the kmtnotifications property.
     * 
     * @return
     *     possible object is
     *     {@link KMTNOTIFICATIONS }
     *     
     */
    public KMTNOTIFICATIONS getKMTNOTIFICATIONS() {
        return kmtnotifications;
    }

    /**
     * Sets the value of the kmtnotifications property.
     * 
     * @param value
     *     allowed object is
     *     {@link KMTNOTIFICATIONS }
     *     
     */
    public void setKMTNOTIFICATIONS(KMTNOTIFICATIONS value) {
        this.kmtnotifications = value;
    }

    /**
     * Gets the value of the kmtnotificationpolicy property.
     * 
     * @return
     *     possible object is
     *     {@link KMTNOTIFICATIONPOLICY }
     *     
     */
    public KMTNOTIFICATIONPOLICY getKMTNOTIFICATIONPOLICY() {
        return kmtnotificationpolicy;
    }

    /**
     * Sets the value of the kmtnotificationpolicy property.
     * 
     * @param value
     *     allowed object is
     *     {@link KMTNOTIFICATIONPOLICY }
     *     
     */
    public void setKMTNOTIFICATIONPOLICY(KMTNOTIFICATIONPOLICY value) {
        this.kmtnotificationpolicy = value;
    }

    /**
     * Gets the value of the kmtpolicy property.
     * 
     * @return
     *     possible object is
     *     {@link KMTPOLICY }
     *     
     */
    public KMTPOLICY getKMTPOLICY() {
        return kmtpolicy;
    }

    /**
     * Sets the value of the kmtpolicy property.
     * 
     * @param value
     *     allowed object is
     *     {@link KMTPOLICY }
     *     
     */
    public void setKMTPOLICY(KMTPOLICY value) {
        this.kmtpolicy = value;
    }

    /**
     * Gets the value of the kmtschlmgr property.
     * 
     * @return
     *     possible object is
     *     {@link KMTSCHLMGR }
     *     
     */
    public KMTSCHLMGR getKMTSCHLMGR() {
        return kmtschlmgr;
    }

    /**
     * Sets the value of the kmtschlmgr property.
     * 
     * @param value
     *     allowed object is
     *     {@link KMTSCHLMGR }
     *     
     */
    public void setKMTSCHLMGR(KMTSCHLMGR value) {
        this.kmtschlmgr = value;
    }

    /**
     * Gets the value of the kmtschlmpr property.
     * 
     * @return
     *     possible object is
     *     {@link KMTSCHLMPR }
     *     
     */
    public KMTSCHLMPR getKMTSCHLMPR() {
        return kmtschlmpr;
    }

    /**
     * Sets the value of the kmtschlmpr property.
     * 
     * @param value
     *     allowed object is
     *     {@link KMTSCHLMPR }
     *     
     */
    public void setKMTSCHLMPR(KMTSCHLMPR value) {
        this.kmtschlmpr = value;
    }

    /**
     * Gets the value of the kmtschtask property.
     * 
     * @return
     *     possible object is
     *     {@link KMTSCHTASK }
     *     
     */
    public KMTSCHTASK getKMTSCHTASK() {
        return kmtschtask;
    }

    /**
     * Sets the value of the kmtschtask property.
     * 
     * @param value
     *     allowed object is
     *     {@link KMTSCHTASK }
     *     
     */
    public void setKMTSCHTASK(KMTSCHTASK value) {
        this.kmtschtask = value;
    }

    /**
     * Gets the value of the kmtschtreg property.
     * 
     * @return
     *     possible object is
     *     {@link KMTSCHTREG }
     *     
     */
    public KMTSCHTREG getKMTSCHTREG() {
        return kmtschtreg;
    }

    /**
     * Sets the value of the kmtschtreg property.
     * 
     * @param value
     *     allowed object is
     *     {@link KMTSCHTREG }
     *     
     */
    public void setKMTSCHTREG(KMTSCHTREG value) {
        this.kmtschtreg = value;
    }

    /**
     * Gets the value of the kmttempl property.
     * 
     * @return
     *     possible object is
     *     {@link KMTTEMPL }
     *     
     */
    public KMTTEMPL getKMTTEMPL() {
        return kmttempl;
    }

    /**
     * Sets the value of the kmttempl property.
     * 
     * @param value
     *     allowed object is
     *     {@link KMTTEMPL }
     *     
     */
    public void setKMTTEMPL(KMTTEMPL value) {
        this.kmttempl = value;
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
    public static class KMTSCHTREG {

        // Each Row is a direct, repeated child of KMT_SCH_TREG with no wrapper element. The schema
        // fragment allows zero occurrences, which is why this element is not marked required. The
        // propOrder entry "row" names this Java field, not the element, so the two must change
        // together. The enclosing class is static, so JAXB can instantiate it through its implicit
        // no-argument constructor without an SKLMDB instance.
        @XmlElement(name = "Row")
        protected List<Row> row;

        /**
         * Gets the value of the row property.
         * 
         * <p>This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the row property.
         * 
         * <p>For example, to add a new item, do as follows:
         * <pre>
         *    getRow().add(newItem);
         * </pre>
         * 
         * 
         * <p>Objects of the following type(s) are allowed in the list
         * {@link Row }
         * 
         * 
         */
        public List<Row> getRow() {
            // The list is created lazily, so the getter never returns null. A KMT_SCH_TREG element
            // with no Row children and an instance built in code both give an empty list that can
            // be added to without a null check. The list is created only on the first call, and
            // later calls return that same list.
            if (row == null) {
                row = new ArrayList<Row>();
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
         *         &lt;element name="REGKEY" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="REGVALUE" type="{http://www.w3.org/2001/XMLSchema}string"/>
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
            "regkey",
            "regvalue"
        })
        public static class Row {

            // The propOrder on Row lists the Java field names regkey then regvalue, so REGKEY is
            // always written before REGVALUE. Renaming either field without updating propOrder
            // makes JAXBContext creation fail. REGKEY is required but not nillable, so a null
            // regkey is omitted when marshalling rather than written as nil. Without schema
            // validation, a document lacking REGKEY still yields a Row whose key is null. This is
            // the only field in Row that carries @PrimaryKey.
            @XmlElement(name = "REGKEY", required = true)
            @PrimaryKey
            protected String regkey;
            // This element is nillable, so a null regvalue is marshalled as a REGVALUE element
            // with xsi:nil="true" rather than being dropped. An incoming REGVALUE marked xsi:nil
            // reads back as null. Setting null through setREGVALUE is therefore a value the output
            // keeps, not a way to remove the element.
            @XmlElement(name = "REGVALUE", required = true, nillable = true)
            protected String regvalue;

            /**
             * Gets the value of the regkey property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getREGKEY() {
                return regkey;
            }

            /**
             * Sets the value of the regkey property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setREGKEY(String value) {
                this.regkey = value;
            }

            /**
             * Gets the value of the regvalue property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getREGVALUE() {
                return regvalue;
            }

            /**
             * Sets the value of the regvalue property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setREGVALUE(String value) {
                this.regvalue = value;
            }

        }

    }

/**
 * FIELD access binds the fields, not the getters, so the upper-case accessor names have no effect
 * on element names. The empty propOrder removes any required order, so the table elements below
 * may appear in any order.
 */

	// Marks the Row fields that together identify a row. A Row may mark several fields, and then
	// the key is their combination. RUNTIME retention keeps the mark readable by reflection while
	// the program runs. The FIELD target matches the field binding used throughout, so the mark
	// cannot be placed on getters.
	@Target({ ElementType.FIELD })
	@Retention(RetentionPolicy.RUNTIME)
	@Qualifier
	public @interface PrimaryKey {
	}

	/**
	 * Obtiene el valor de la propiedad kmtkmipclientencryptdecrypt.
	 * 
	 * @return possible object is {@link KMTKMIPCLIENTENCRYPTDECRYPT }
	 * 
	 */
	public KMTKMIPCLIENTENCRYPTDECRYPT getKMTKMIPCLIENTENCRYPTDECRYPT() {
		// This returns null when the document had no KMT_KMIP_CLIENT_ENCRYPT_DECRYPT element, as
		// do the other table getters. Unlike the Row lists, table fields are not created on
		// access.
		return kmtkmipclientencryptdecrypt;
	}

	/**
	 * Define el valor de la propiedad kmtkmipclientencryptdecrypt.
	 * 
	 * @param value allowed object is {@link KMTKMIPCLIENTENCRYPTDECRYPT }
	 * 
	 */
	public void setKMTKMIPCLIENTENCRYPTDECRYPT(KMTKMIPCLIENTENCRYPTDECRYPT value) {
		this.kmtkmipclientencryptdecrypt = value;
	}

	/**
	 * Obtiene el valor de la propiedad kmtkeygroups.
	 * 
	 * @return possible object is {@link KMTKEYGROUPS }
	 * 
	 */
	public KMTKEYGROUPS getKMTKEYGROUPS() {
		return kmtkeygroups;
	}

	/**
	 * Define el valor de la propiedad kmtkeygroups.
	 * 
	 * @param value allowed object is {@link KMTKEYGROUPS }
	 * 
	 */
	public void setKMTKEYGROUPS(KMTKEYGROUPS value) {
		this.kmtkeygroups = value;
	}

	/**
	 * Obtiene el valor de la propiedad kmtkeygroupmembers.
	 * 
	 * @return possible object is {@link KMTKEYGROUPMEMBERS }
	 * 
	 */
	public KMTKEYGROUPMEMBERS getKMTKEYGROUPMEMBERS() {
		return kmtkeygroupmembers;
	}

	/**
	 * Define el valor de la propiedad kmtkeygroupmembers.
	 * 
	 * @param value allowed object is {@link KMTKEYGROUPMEMBERS }
	 * 
	 */
	public void setKMTKEYGROUPMEMBERS(KMTKEYGROUPMEMBERS value) {
		this.kmtkeygroupmembers = value;
	}

	/**
	 * Obtiene el valor de la propiedad kmtcfgtinstdetails.
	 * 
	 * @return possible object is {@link KMTCFGTINSTDETAILS }
	 * 
	 */
	public KMTCFGTINSTDETAILS getKMTCFGTINSTDETAILS() {
		return kmtcfgtinstdetails;
	}

	/**
	 * Define el valor de la propiedad kmtcfgtinstdetails.
	 * 
	 * @param value allowed object is {@link KMTCFGTINSTDETAILS }
	 * 
	 */
	public void setKMTCFGTINSTDETAILS(KMTCFGTINSTDETAILS value) {
		this.kmtcfgtinstdetails = value;
	}

	/**
	 * Obtiene el valor de la propiedad kmtaliashandle.
	 * 
	 * @return possible object is {@link KMTALIASHANDLE }
	 * 
	 */
	public KMTALIASHANDLE getKMTALIASHANDLE() {
		return kmtaliashandle;
	}

	/**
	 * Define el valor de la propiedad kmtaliashandle.
	 * 
	 * @param value allowed object is {@link KMTALIASHANDLE }
	 * 
	 */
	public void setKMTALIASHANDLE(KMTALIASHANDLE value) {
		this.kmtaliashandle = value;
	}

	/**
	 * Obtiene el valor de la propiedad kmtexportkeygroupsummary.
	 * 
	 * @return possible object is {@link KMTEXPORTKEYGROUPSUMMARY }
	 * 
	 */
	public KMTEXPORTKEYGROUPSUMMARY getKMTEXPORTKEYGROUPSUMMARY() {
		return kmtexportkeygroupsummary;
	}

	/**
	 * Define el valor de la propiedad kmtexportkeygroupsummary.
	 * 
	 * @param value allowed object is {@link KMTEXPORTKEYGROUPSUMMARY }
	 * 
	 */
	public void setKMTEXPORTKEYGROUPSUMMARY(KMTEXPORTKEYGROUPSUMMARY value) {
		this.kmtexportkeygroupsummary = value;
	}

	/**
	 * Obtiene el valor de la propiedad kmtmminstance.
	 * 
	 * @return possible object is {@link KMTMMINSTANCE }
	 * 
	 */
	public KMTMMINSTANCE getKMTMMINSTANCE() {
		return kmtmminstance;
	}

	/**
	 * Define el valor de la propiedad kmtmminstance.
	 * 
	 * @param value allowed object is {@link KMTMMINSTANCE }
	 * 
	 */
	public void setKMTMMINSTANCE(KMTMMINSTANCE value) {
		this.kmtmminstance = value;
	}

	/**
	 * Obtiene el valor de la propiedad kmtmminstancestatus.
	 * 
	 * @return possible object is {@link KMTMMINSTANCESTATUS }
	 * 
	 */
	public KMTMMINSTANCESTATUS getKMTMMINSTANCESTATUS() {
		return kmtmminstancestatus;
	}

	/**
	 * Define el valor de la propiedad kmtmminstancestatus.
	 * 
	 * @param value allowed object is {@link KMTMMINSTANCESTATUS }
	 * 
	 */
	public void setKMTMMINSTANCESTATUS(KMTMMINSTANCESTATUS value) {
		this.kmtmminstancestatus = value;
	}

	/**
	 * Obtiene el valor de la propiedad kmtmmagenttruststore.
	 * 
	 * @return possible object is {@link KMTMMAGENTTRUSTSTORE }
	 * 
	 */
	public KMTMMAGENTTRUSTSTORE getKMTMMAGENTTRUSTSTORE() {
		return kmtmmagenttruststore;
	}

	/**
	 * Define el valor de la propiedad kmtmmagenttruststore.
	 * 
	 * @param value allowed object is {@link KMTMMAGENTTRUSTSTORE }
	 * 
	 */
	public void setKMTMMAGENTTRUSTSTORE(KMTMMAGENTTRUSTSTORE value) {
		this.kmtmmagenttruststore = value;
	}

	/**
	 * Obtiene el valor de la propiedad kmtkmipwrapdata.
	 * 
	 * @return possible object is {@link KMTKMIPWRAPDATA }
	 * 
	 */
	public KMTKMIPWRAPDATA getKMTKMIPWRAPDATA() {
		return kmtkmipwrapdata;
	}

	/**
	 * Define el valor de la propiedad kmtkmipwrapdata.
	 * 
	 * @param value allowed object is {@link KMTKMIPWRAPDATA }
	 * 
	 */
	public void setKMTKMIPWRAPDATA(KMTKMIPWRAPDATA value) {
		this.kmtkmipwrapdata = value;
	}

	/**
	 * Obtiene el valor de la propiedad kmtchangesettrack.
	 * 
	 * @return possible object is {@link KMTCHANGESETTRACK }
	 * 
	 */
	public KMTCHANGESETTRACK getKMTCHANGESETTRACK() {
		return kmtchangesettrack;
	}

	/**
	 * Define el valor de la propiedad kmtchangesettrack.
	 * 
	 * @param value allowed object is {@link KMTCHANGESETTRACK }
	 * 
	 */
	public void setKMTCHANGESETTRACK(KMTCHANGESETTRACK value) {
		this.kmtchangesettrack = value;
	}

	/**
	 * Obtiene el valor de la propiedad kmtkmipattrhsmattributes.
	 * 
	 * @return possible object is {@link KMTKMIPATTRHSMATTRIBUTES }
	 * 
	 */
	public KMTKMIPATTRHSMATTRIBUTES getKMTKMIPATTRHSMATTRIBUTES() {
		return kmtkmipattrhsmattributes;
	}

	/**
	 * Define el valor de la propiedad kmtkmipattrhsmattributes.
	 * 
	 * @param value allowed object is {@link KMTKMIPATTRHSMATTRIBUTES }
	 * 
	 */
	public void setKMTKMIPATTRHSMATTRIBUTES(KMTKMIPATTRHSMATTRIBUTES value) {
		this.kmtkmipattrhsmattributes = value;
	}

	/**
	 * Obtiene el valor de la propiedad kmtdevicetypemasterkey.
	 * 
	 * @return possible object is {@link KMTDEVICETYPEMASTERKEY }
	 * 
	 */
	public KMTDEVICETYPEMASTERKEY getKMTDEVICETYPEMASTERKEY() {
		return kmtdevicetypemasterkey;
	}

	/**
	 * Define el valor de la propiedad kmtdevicetypemasterkey.
	 * 
	 * @param value allowed object is {@link KMTDEVICETYPEMASTERKEY }
	 * 
	 */
	public void setKMTDEVICETYPEMASTERKEY(KMTDEVICETYPEMASTERKEY value) {
		this.kmtdevicetypemasterkey = value;
	}

	/**
	 * Obtiene el valor de la propiedad kmtmasterkeymgmt.
	 * 
	 * @return possible object is {@link KMTMASTERKEYMGMT }
	 * 
	 */
	public KMTMASTERKEYMGMT getKMTMASTERKEYMGMT() {
		return kmtmasterkeymgmt;
	}

	/**
	 * Define el valor de la propiedad kmtmasterkeymgmt.
	 * 
	 * @param value allowed object is {@link KMTMASTERKEYMGMT }
	 * 
	 */
	public void setKMTMASTERKEYMGMT(KMTMASTERKEYMGMT value) {
		this.kmtmasterkeymgmt = value;
	}

	/**
	 * Obtiene el valor de la propiedad kmtclientpolicy.
	 * 
	 * @return possible object is {@link KMTCLIENTPOLICY }
	 * 
	 */
	public KMTCLIENTPOLICY getKMTCLIENTPOLICY() {
		return kmtclientpolicy;
	}

	/**
	 * Define el valor de la propiedad kmtclientpolicy.
	 * 
	 * @param value allowed object is {@link KMTCLIENTPOLICY }
	 * 
	 */
	public void setKMTCLIENTPOLICY(KMTCLIENTPOLICY value) {
		this.kmtclientpolicy = value;
	}

	/**
	 * Obtiene el valor de la propiedad kmtclientpolicyaccess.
	 * 
	 * @return possible object is {@link KMTCLIENTPOLICYACCESS }
	 * 
	 */
	public KMTCLIENTPOLICYACCESS getKMTCLIENTPOLICYACCESS() {
		return kmtclientpolicyaccess;
	}

	/**
	 * Define el valor de la propiedad kmtclientpolicyaccess.
	 * 
	 * @param value allowed object is {@link KMTCLIENTPOLICYACCESS }
	 * 
	 */
	public void setKMTCLIENTPOLICYACCESS(KMTCLIENTPOLICYACCESS value) {
		this.kmtclientpolicyaccess = value;
	}

	/**
	 * Obtiene el valor de la propiedad kmtclientusers.
	 * 
	 * @return possible object is {@link KMTCLIENTUSERS }
	 * 
	 */
	public KMTCLIENTUSERS getKMTCLIENTUSERS() {
		return kmtclientusers;
	}

	/**
	 * Define el valor de la propiedad kmtclientusers.
	 * 
	 * @param value allowed object is {@link KMTCLIENTUSERS }
	 * 
	 */
	public void setKMTCLIENTUSERS(KMTCLIENTUSERS value) {
		this.kmtclientusers = value;
	}

	/**
	 * Obtiene el valor de la propiedad kmtapprole.
	 * 
	 * @return possible object is {@link KMTAPPROLE }
	 * 
	 */
	public KMTAPPROLE getKMTAPPROLE() {
		return kmtapprole;
	}

	/**
	 * Define el valor de la propiedad kmtapprole.
	 * 
	 * @param value allowed object is {@link KMTAPPROLE }
	 * 
	 */
	public void setKMTAPPROLE(KMTAPPROLE value) {
		this.kmtapprole = value;
	}

	/**
	 * Obtiene el valor de la propiedad kmtappusergroup.
	 * 
	 * @return possible object is {@link KMTAPPUSERGROUP }
	 * 
	 */
	public KMTAPPUSERGROUP getKMTAPPUSERGROUP() {
		return kmtappusergroup;
	}

	/**
	 * Define el valor de la propiedad kmtappusergroup.
	 * 
	 * @param value allowed object is {@link KMTAPPUSERGROUP }
	 * 
	 */
	public void setKMTAPPUSERGROUP(KMTAPPUSERGROUP value) {
		this.kmtappusergroup = value;
	}

	/**
	 * Obtiene el valor de la propiedad kmtappusergroupmembers.
	 * 
	 * @return possible object is {@link KMTAPPUSERGROUPMEMBERS }
	 * 
	 */
	public KMTAPPUSERGROUPMEMBERS getKMTAPPUSERGROUPMEMBERS() {
		return kmtappusergroupmembers;
	}

	/**
	 * Define el valor de la propiedad kmtappusergroupmembers.
	 * 
	 * @param value allowed object is {@link KMTAPPUSERGROUPMEMBERS }
	 * 
	 */
	public void setKMTAPPUSERGROUPMEMBERS(KMTAPPUSERGROUPMEMBERS value) {
		this.kmtappusergroupmembers = value;
	}

	/**
	 * Obtiene el valor de la propiedad kmtapprolemembers.
	 * 
	 * @return possible object is {@link KMTAPPROLEMEMBERS }
	 * 
	 */
	public KMTAPPROLEMEMBERS getKMTAPPROLEMEMBERS() {
		return kmtapprolemembers;
	}

	/**
	 * Define el valor de la propiedad kmtapprolemembers.
	 * 
	 * @param value allowed object is {@link KMTAPPROLEMEMBERS }
	 * 
	 */
	public void setKMTAPPROLEMEMBERS(KMTAPPROLEMEMBERS value) {
		this.kmtapprolemembers = value;
	}

	/**
	 * Obtiene el valor de la propiedad kmttimertask.
	 * 
	 * @return possible object is {@link KMTTIMERTASK }
	 * 
	 */
	public KMTTIMERTASK getKMTTIMERTASK() {
		return kmttimertask;
	}

	/**
	 * Define el valor de la propiedad kmttimertask.
	 * 
	 * @param value allowed object is {@link KMTTIMERTASK }
	 * 
	 */
	public void setKMTTIMERTASK(KMTTIMERTASK value) {
		this.kmttimertask = value;
	}

	/**
	 * <p>
	 * Clase Java para anonymous complex type.
	 * <p>
	 * El siguiente fragmento de esquema especifica el contenido que se espera que haya en esta clase.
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
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTALIASHANDLE {

		// Each list item is written as a sibling Row element with no wrapper element. An empty or
		// null list writes no Row at all.
		@XmlElement(name = "Row")
		protected List<Row> row;

		/**
		 * Gets the value of the row property.
		 * 
		 * 
		 * To make it easier for you to add a new value to the list, we are going to return a direct implementation of
		 * the list, so you can add or remove items directly.
		 * 
		 * @return items of the list {@link KMTALIASHANDLE.Row }
		 */
		public List<Row> getRow() {
			// A missing list is created on first access, so this never returns null. When the XML
			// holds no Row elements, the field stays null until this runs. The list returned is
			// the field itself, not a copy. There is no setter, so rows are added and removed
			// through this list.
			if (row == null) {
				row = new ArrayList<Row>();
			}
			return this.row;
		}

		/**
		 * <p>
		 * Clase Java para anonymous complex type.
		 * <p>
		 * El siguiente fragmento de esquema especifica el contenido que se espera que haya en esta clase.
		 * 
		 * <pre>
		 * <complexType>
		 *   <complexContent>
		 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
		 *       <sequence>
		 *         <element name="HANDLE_ID" type="{http://www.w3.org/2001/XMLSchema}string"/>
		 *         <element name="PREFIX" type="{http://www.w3.org/2001/XMLSchema}string"/>
		 *         <element name="INSTANCE_ID" type="{http://www.w3.org/2001/XMLSchema}string"/>
		 *         <element name="COUNTER_OFFSET" type="{http://www.w3.org/2001/XMLSchema}long"/>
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
		@XmlType(name = "", propOrder = { "handleid", "prefix", "instanceid", "counteroffset", "lastupdatetimestamp" })
		public static class Row {

			// The propOrder on this Row names these fields by their Java names, not their element
			// names. Renaming a field without updating propOrder makes JAXB reject the class when
			// its context is built.
			@XmlElement(name = "HANDLE_ID", required = true)
			protected String handleid;
			// PREFIX and INSTANCE_ID carry PrimaryKey, so this pair is the key of the row.
			// HANDLE_ID carries no mark.
			@XmlElement(name = "PREFIX", required = true)
			@PrimaryKey
			protected String prefix;
			@XmlElement(name = "INSTANCE_ID", required = true)
			@PrimaryKey
			protected String instanceid;
			// This is a primitive long with no required flag, so a missing COUNTER_OFFSET element
			// leaves 0. After reading, a stored 0 and an absent value cannot be told apart.
			@XmlElement(name = "COUNTER_OFFSET")
			protected long counteroffset;
			// The required flag only shapes the schema. Without schema validation, reading a Row
			// that lacks this element leaves null here, and writing a null omits the element. The
			// dateTime schema type keeps the time of day in the written form.
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;

			/**
			 * Obtiene el valor de la propiedad handleid.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getHANDLEID() {
				return handleid;
			}

			/**
			 * Define el valor de la propiedad handleid.
			 * 
			 * @param value allowed object is {@link String }
			 * 
			 */
			public void setHANDLEID(String value) {
				// This stores the given string as is, with no check. A null here is omitted when
				// the row is written, despite the required flag.
				this.handleid = value;
			}

			/**
			 * Obtiene el valor de la propiedad prefix.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getPREFIX() {
				return prefix;
			}

			/**
			 * Define el valor de la propiedad prefix.
			 * 
			 * @param value allowed object is {@link String }
			 * 
			 */
			public void setPREFIX(String value) {
				this.prefix = value;
			}

			/**
			 * Obtiene el valor de la propiedad instanceid.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getINSTANCEID() {
				return instanceid;
			}

			/**
			 * Define el valor de la propiedad instanceid.
			 * 
			 * @param value allowed object is {@link String }
			 * 
			 */
			public void setINSTANCEID(String value) {
				this.instanceid = value;
			}

			/**
			 * Obtiene el valor de la propiedad counteroffset.
			 * 
			 */
			public long getCOUNTEROFFSET() {
				return counteroffset;
			}

			/**
			 * Define el valor de la propiedad counteroffset.
			 * 
			 */
			public void setCOUNTEROFFSET(long value) {
				this.counteroffset = value;
			}

			/**
			 * Obtiene el valor de la propiedad lastupdatetimestamp.
			 * 
			 * @return possible object is {@link XMLGregorianCalendar }
			 * 
			 */
			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return lastupdatetimestamp;
			}

			/**
			 * Define el valor de la propiedad lastupdatetimestamp.
			 * 
			 * @param value allowed object is {@link XMLGregorianCalendar }
			 * 
			 */
			public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
				// This stores the caller's calendar object itself. XMLGregorianCalendar is
				// mutable, so later changes made through the caller's reference show up in this
				// row.
				this.lastupdatetimestamp = value;
			}

		}
	}

	/**
	 * <p>
	 * Clase Java para anonymous complex type.
	 * <p>
	 * El siguiente fragmento de esquema especifica el contenido que se espera que haya en esta clase.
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
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTBACKUP {

		// Each Row item becomes one repeated Row element directly under the table element.
		@XmlElement(name = "Row")
		protected List<Row> row;

		/**
		 * Gets the value of the row property.
		 * 
		 * 
		 * To make it easier for you to add a new value to the list, we are going to return a direct implementation of
		 * the list, so you can add or remove items directly.
		 * 
		 * @return items of the list {@link KMTBACKUP.Row }
		 */
		public List<Row> getRow() {
			// Row here means KMTBACKUP.Row, a different type from the Row classes of the other
			// tables that share the simple name. The same lazy creation applies: a table with no
			// rows returns an empty list, never null.
			if (row == null) {
				row = new ArrayList<Row>();
			}
			return this.row;
		}

		/**
		 * <p>
		 * Clase Java para anonymous complex type.
		 * <p>
		 * El siguiente fragmento de esquema especifica el contenido que se espera que haya en esta clase.
		 * 
		 * <pre>
		 * <complexType>
		 *   <complexContent>
		 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
		 *       <sequence>
		 *         <element name="LASTBACKUPDATE" type="{http://www.w3.org/2001/XMLSchema}dateTime" nillable="true"/>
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
		@XmlType(name = "", propOrder = { "lastbackupdate", "lastupdatetimestamp" })
		public static class Row {

			// Because this field is both nillable and required, a null is written as an empty
			// element marked xsi:nil rather than left out. A row with no backup date therefore
			// still carries a LASTBACKUPDATE element.
			@XmlElement(name = "LASTBACKUPDATE", required = true, nillable = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastbackupdate;
			// This field is required but not nillable, so a null here is dropped on write instead
			// of being marked nil as LASTBACKUPDATE is.
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;

			/**
			 * Obtiene el valor de la propiedad lastbackupdate.
			 * 
			 * @return possible object is {@link XMLGregorianCalendar }
			 * 
			 */
			public XMLGregorianCalendar getLASTBACKUPDATE() {
				return lastbackupdate;
			}

			/**
			 * Define el valor de la propiedad lastbackupdate.
			 * 
			 * @param value allowed object is {@link XMLGregorianCalendar }
			 * 
			 */
			public void setLASTBACKUPDATE(XMLGregorianCalendar value) {
				this.lastbackupdate = value;
			}

			/**
			 * Obtiene el valor de la propiedad lastupdatetimestamp.
			 * 
			 * @return possible object is {@link XMLGregorianCalendar }
			 * 
			 */
			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return lastupdatetimestamp;
			}

			/**
			 * Define el valor de la propiedad lastupdatetimestamp.
			 * 
			 * @param value allowed object is {@link XMLGregorianCalendar }
			 * 
			 */
			public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
				this.lastupdatetimestamp = value;
			}

		}
	}

	/**
	 * <p>
	 * Clase Java para anonymous complex type.
	 * <p>
	 * El siguiente fragmento de esquema especifica el contenido que se espera que haya en esta clase.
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
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTCERPOLICYRN {

		// Each Row item becomes one repeated Row element directly under the table element. A table
		// with no rows is written as an empty element.
		@XmlElement(name = "Row")
		protected List<Row> row;

		/**
		 * Gets the value of the row property.
		 * 
		 * 
		 * To make it easier for you to add a new value to the list, we are going to return a direct implementation of
		 * the list, so you can add or remove items directly.
		 * 
		 * @return items of the list {@link KMTCERPOLICYRN.Row }
		 */
		public List<Row> getRow() {
			// This creates the list on first access and hands back the field itself, so rows are
			// changed in place through the result.
			if (row == null) {
				row = new ArrayList<Row>();
			}
			return this.row;
		}

		/**
		 * <p>
		 * Clase Java para anonymous complex type.
		 * <p>
		 * El siguiente fragmento de esquema especifica el contenido que se espera que haya en esta clase.
		 * 
		 * <pre>
		 * <complexType>
		 *   <complexContent>
		 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
		 *       <sequence>
		 *         <element name="UUID" type="{http://www.w3.org/2001/XMLSchema}string"/>
		 *         <element name="POLICYID" type="{http://www.w3.org/2001/XMLSchema}string"/>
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
		@XmlType(name = "", propOrder = { "uuid", "policyid", "lastupdatetimestamp" })
		public static class Row {

			// UUID and POLICYID both carry PrimaryKey, so the key of a row is the pair. Two rows
			// may share a UUID as long as their POLICYID differs.
			@XmlElement(name = "UUID", required = true)
			@PrimaryKey
			protected String uuid;
			@XmlElement(name = "POLICYID", required = true)
			@PrimaryKey
			protected String policyid;
			// As in the other tables, this is required only in the schema. It reads as null when
			// the element is missing, and is omitted on write when null.
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;

			/**
			 * Obtiene el valor de la propiedad uuid.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getUUID() {
				return uuid;
			}

			/**
			 * Define el valor de la propiedad uuid.
			 * 
			 * @param value allowed object is {@link String }
			 * 
			 */
			public void setUUID(String value) {
				this.uuid = value;
			}

			/**
			 * Obtiene el valor de la propiedad policyid.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getPOLICYID() {
				return policyid;
			}

			/**
			 * Define el valor de la propiedad policyid.
			 * 
			 * @param value allowed object is {@link String }
			 * 
			 */
			public void setPOLICYID(String value) {
				this.policyid = value;
			}

			/**
			 * Obtiene el valor de la propiedad lastupdatetimestamp.
			 * 
			 * @return possible object is {@link XMLGregorianCalendar }
			 * 
			 */
			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return lastupdatetimestamp;
			}

			/**
			 * Define el valor de la propiedad lastupdatetimestamp.
			 * 
			 * @param value allowed object is {@link XMLGregorianCalendar }
			 * 
			 */
			public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
				this.lastupdatetimestamp = value;
			}

		}
	}

/**
 * Root of the migration document. FIELD access makes JAXB read and write the annotated fields
 * directly, so logic added to any getter or setter here is skipped while marshalling and
 * unmarshalling. The empty propOrder leaves the order of child elements unconstrained, and name =
 * "" makes the type anonymous in a generated schema.
 */

  // Holds the rows of one table. Each Row element in the document becomes one entry in row, in
  // document order.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {
    "row"
    })
  public static class KMTCERT
  {

    // Stays null after unmarshalling when the document holds no Row element, and until getRow is
    // first called. Read it through getRow so callers never see the null.
    @XmlElement(name = "Row")
    protected List<Row> row;

    /**
     * Gets the value of the row property.
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the row property.
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getRow().add(newItem);
     * </pre>
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Row }
     */
    public List<Row> getRow()
    {
      // Lazy creation means getRow never returns null, so callers can add to the result without a
      // check. The same list instance comes back on every later call, and it is the one JAXB
      // marshals.
      if (row == null) {
        row = new ArrayList<Row>();
      }
      return this.row;
    }

    // One row of the table. propOrder lists Java field names, not XML element names, and sets the
    // order in which elements are written. Every bound field must appear in it exactly once.
    // Adding, removing or renaming a field without updating this list makes JAXBContext creation
    // fail.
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
    public static class Row
    {

      // Key field. It is required but not nillable, so a null value is left out of the output
      // entirely rather than written as a nil element. Required by itself is not checked on
      // unmarshalling unless a schema is set for validation.
      @XmlElement(name = "UUID", required = true)
      @PrimaryKey
      protected String uuid;
      // With both required and nillable set, a null field is still written, as an element carrying
      // xsi:nil="true", so the column keeps its place in the output. The same holds for every
      // field below that has both flags.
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
      // A primitive cannot be null, so this element is always written. A missing element on input
      // leaves 0.
      @XmlElement(name = "AUTOSTATECHANGE")
      protected short autostatechange;
      // Boxed so that a missing or nil value stays null instead of turning into 0. The other
      // Integer and Short fields below work the same way.
      @XmlElement(name = "STATE", required = true, type = Integer.class, nillable = true)
      protected Integer state;
      @XmlElement(name = "PREVSTATE", required = true, type = Integer.class, nillable = true)
      protected Integer prevstate;
      @XmlElement(name = "OWNER", required = true, nillable = true)
      protected String owner;
      @XmlElement(name = "ARCHIVETIME", required = true, nillable = true)
      @XmlSchemaType(name = "dateTime")
      protected XMLGregorianCalendar archivetime;
      // byte[] maps to base64 text in the XML. The field is required but not nillable, so a null
      // array is omitted from the output.
      @XmlElement(name = "HASHVALUE", required = true)
      protected byte[] hashvalue;
      // Always written, as 0 when never set.
      @XmlElement(name = "VERSION")
      protected int version;
      // The field has no initializer, so a Row built with new holds 0 here until set, even though
      // the element declares 1 as its default. defaultValue is element metadata and does not set
      // the field. TRUSTED below behaves the same way.
      @XmlElement(name = "NOTIFY", defaultValue = "1")
      protected short notify;
      @XmlElement(name = "TRUSTED", defaultValue = "1")
      protected short trusted;
      @XmlElement(name = "LEASE_TIME", required = true, type = Integer.class, nillable = true)
      protected Integer leasetime;
      @XmlElement(name = "CONTACT_INFO", required = true, nillable = true)
      protected String contactinfo;
      // Unlike the other date fields, this one has no dateTime schema type. Its text form
      // therefore follows whichever calendar fields are set: a value holding only year, month and
      // day is written as a date, not a dateTime.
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
      @XmlElement(name = "USAGE_VALUE", required = true, nillable = true)
      protected BigDecimal usagevalue;
      @XmlElement(name = "USAGE_TOTAL", required = true, nillable = true)
      protected BigDecimal usagetotal;
      // Boxed so the nil marker can be kept as null rather than read as 0.
      @XmlElement(name = "USAGE_LIMIT_TYPE", required = true, type = Short.class, nillable = true)
      protected Short usagelimittype;
      @XmlElement(name = "KEY_DATA", required = true, nillable = true)
      protected byte[] keydata;
      // Boxed, unlike NOTIFY and TRUSTED, so a Row built with new holds null here rather than the
      // declared "0". The null is then written as a nil element.
      @XmlElement(name = "PENDING_TRUST", required = true, type = Short.class, defaultValue = "0", nillable = true)
      protected Short pendingtrust;
      @XmlElement(name = "PENDING_TRUST_DATE", required = true, nillable = true)
      @XmlSchemaType(name = "dateTime")
      protected XMLGregorianCalendar pendingtrustdate;
      // Primitive, so always written, as 0 until set.
      @XmlElement(name = "DIGITAL_SIGNATURE_ALGORITHM")
      protected short digitalsignaturealgorithm;
      // Primitive, so always written, as 0 until set.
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
      // Neither required nor nillable. A null value is omitted from the output, and the element
      // may be absent on input.
      @XmlElement(name = "CREATED_BY")
      protected String createdby;

      /**
       * Gets the value of the uuid property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getUUID()
      {
        return uuid;
      }

      /**
       * Sets the value of the uuid property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setUUID(String value)
      {
        this.uuid = value;
      }

      /**
       * Gets the value of the description property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getDESCRIPTION()
      {
        return description;
      }

      /**
       * Sets the value of the description property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setDESCRIPTION(String value)
      {
        this.description = value;
      }

      /**
       * Gets the value of the issuername property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getISSUERNAME()
      {
        return issuername;
      }

      /**
       * Sets the value of the issuername property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setISSUERNAME(String value)
      {
        this.issuername = value;
      }

      /**
       * Gets the value of the serialnumber property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getSERIALNUMBER()
      {
        return serialnumber;
      }

      /**
       * Sets the value of the serialnumber property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setSERIALNUMBER(String value)
      {
        this.serialnumber = value;
      }

      /**
       * Gets the value of the subjectname property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getSUBJECTNAME()
      {
        return subjectname;
      }

      /**
       * Sets the value of the subjectname property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setSUBJECTNAME(String value)
      {
        this.subjectname = value;
      }

      /**
       * Gets the value of the targetuuid property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getTARGETUUID()
      {
        return targetuuid;
      }

      /**
       * Sets the value of the targetuuid property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setTARGETUUID(String value)
      {
        this.targetuuid = value;
      }

      /**
       * Gets the value of the creationdate property.
       * 
       * @return possible object is {@link XMLGregorianCalendar }
       * 
       */
      public XMLGregorianCalendar getCREATIONDATE()
      {
        // XMLGregorianCalendar is mutable and the same instance is returned, so changing the
        // result changes this row.
        return creationdate;
      }

      /**
       * Sets the value of the creationdate property.
       * 
       * @param value allowed object is {@link XMLGregorianCalendar }
       * 
       */
      public void setCREATIONDATE(XMLGregorianCalendar value)
      {
        // Keeps the caller's calendar instance, so later changes to it by the caller show in this
        // row.
        this.creationdate = value;
      }

      /**
       * Gets the value of the activationdate property.
       * 
       * @return possible object is {@link XMLGregorianCalendar }
       * 
       */
      public XMLGregorianCalendar getACTIVATIONDATE()
      {
        return activationdate;
      }

      /**
       * Sets the value of the activationdate property.
       * 
       * @param value allowed object is {@link XMLGregorianCalendar }
       * 
       */
      public void setACTIVATIONDATE(XMLGregorianCalendar value)
      {
        this.activationdate = value;
      }

      /**
       * Gets the value of the expirationdate property.
       * 
       * @return possible object is {@link XMLGregorianCalendar }
       * 
       */
      public XMLGregorianCalendar getEXPIRATIONDATE()
      {
        return expirationdate;
      }

      /**
       * Sets the value of the expirationdate property.
       * 
       * @param value allowed object is {@link XMLGregorianCalendar }
       * 
       */
      public void setEXPIRATIONDATE(XMLGregorianCalendar value)
      {
        this.expirationdate = value;
      }

      /**
       * Gets the value of the destroydate property.
       * 
       * @return possible object is {@link XMLGregorianCalendar }
       * 
       */
      public XMLGregorianCalendar getDESTROYDATE()
      {
        return destroydate;
      }

      /**
       * Sets the value of the destroydate property.
       * 
       * @param value allowed object is {@link XMLGregorianCalendar }
       * 
       */
      public void setDESTROYDATE(XMLGregorianCalendar value)
      {
        this.destroydate = value;
      }

      /**
       * Gets the value of the compromisedate property.
       * 
       * @return possible object is {@link XMLGregorianCalendar }
       * 
       */
      public XMLGregorianCalendar getCOMPROMISEDATE()
      {
        return compromisedate;
      }

      /**
       * Sets the value of the compromisedate property.
       * 
       * @param value allowed object is {@link XMLGregorianCalendar }
       * 
       */
      public void setCOMPROMISEDATE(XMLGregorianCalendar value)
      {
        this.compromisedate = value;
      }

      /**
       * Gets the value of the retiredate property.
       * 
       * @return possible object is {@link XMLGregorianCalendar }
       * 
       */
      public XMLGregorianCalendar getRETIREDATE()
      {
        return retiredate;
      }

      /**
       * Sets the value of the retiredate property.
       * 
       * @param value allowed object is {@link XMLGregorianCalendar }
       * 
       */
      public void setRETIREDATE(XMLGregorianCalendar value)
      {
        this.retiredate = value;
      }

      /**
       * Gets the value of the autostatechange property.
       * 
       */
      public short getAUTOSTATECHANGE()
      {
        return autostatechange;
      }

      /**
       * Sets the value of the autostatechange property.
       * 
       */
      public void setAUTOSTATECHANGE(short value)
      {
        this.autostatechange = value;
      }

      /**
       * Gets the value of the state property.
       * 
       * @return possible object is {@link Integer }
       * 
       */
      public Integer getSTATE()
      {
        return state;
      }

      /**
       * Sets the value of the state property.
       * 
       * @param value allowed object is {@link Integer }
       * 
       */
      public void setSTATE(Integer value)
      {
        this.state = value;
      }

      /**
       * Gets the value of the prevstate property.
       * 
       * @return possible object is {@link Integer }
       * 
       */
      public Integer getPREVSTATE()
      {
        return prevstate;
      }

      /**
       * Sets the value of the prevstate property.
       * 
       * @param value allowed object is {@link Integer }
       * 
       */
      public void setPREVSTATE(Integer value)
      {
        this.prevstate = value;
      }

      /**
       * Gets the value of the owner property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getOWNER()
      {
        return owner;
      }

      /**
       * Sets the value of the owner property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setOWNER(String value)
      {
        this.owner = value;
      }

      /**
       * Gets the value of the archivetime property.
       * 
       * @return possible object is {@link XMLGregorianCalendar }
       * 
       */
      public XMLGregorianCalendar getARCHIVETIME()
      {
        return archivetime;
      }

      /**
       * Sets the value of the archivetime property.
       * 
       * @param value allowed object is {@link XMLGregorianCalendar }
       * 
       */
      public void setARCHIVETIME(XMLGregorianCalendar value)
      {
        this.archivetime = value;
      }

      /**
       * Gets the value of the hashvalue property.
       * 
       * @return possible object is byte[]
       */
      public byte[] getHASHVALUE()
      {
        // Returns the stored array itself, so writing into the result changes this row.
        return hashvalue;
      }

      /**
       * Sets the value of the hashvalue property.
       * 
       * @param value allowed object is byte[]
       */
      public void setHASHVALUE(byte[] value)
      {
        // Stores the caller's array without copying it, so later changes to that array show in
        // this row.
        this.hashvalue = value;
      }

      /**
       * Gets the value of the version property.
       * 
       */
      public int getVERSION()
      {
        return version;
      }

      /**
       * Sets the value of the version property.
       * 
       */
      public void setVERSION(int value)
      {
        this.version = value;
      }

      /**
       * Gets the value of the notify property.
       * 
       */
      public short getNOTIFY()
      {
        // Returns 0, not 1, for a Row created in code whose value was never set.
        return notify;
      }

      /**
       * Sets the value of the notify property.
       * 
       */
      public void setNOTIFY(short value)
      {
        this.notify = value;
      }

      /**
       * Gets the value of the trusted property.
       * 
       */
      public short getTRUSTED()
      {
        return trusted;
      }

      /**
       * Sets the value of the trusted property.
       * 
       */
      public void setTRUSTED(short value)
      {
        this.trusted = value;
      }

      /**
       * Gets the value of the leasetime property.
       * 
       * @return possible object is {@link Integer }
       * 
       */
      public Integer getLEASETIME()
      {
        return leasetime;
      }

      /**
       * Sets the value of the leasetime property.
       * 
       * @param value allowed object is {@link Integer }
       * 
       */
      public void setLEASETIME(Integer value)
      {
        this.leasetime = value;
      }

      /**
       * Gets the value of the contactinfo property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getCONTACTINFO()
      {
        return contactinfo;
      }

      /**
       * Sets the value of the contactinfo property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setCONTACTINFO(String value)
      {
        this.contactinfo = value;
      }

      /**
       * Gets the value of the lastchangeddate property.
       * 
       * @return possible object is {@link XMLGregorianCalendar }
       * 
       */
      public XMLGregorianCalendar getLASTCHANGEDDATE()
      {
        return lastchangeddate;
      }

      /**
       * Sets the value of the lastchangeddate property.
       * 
       * @param value allowed object is {@link XMLGregorianCalendar }
       * 
       */
      public void setLASTCHANGEDDATE(XMLGregorianCalendar value)
      {
        this.lastchangeddate = value;
      }

      /**
       * Gets the value of the compromiseoccurrencedate property.
       * 
       * @return possible object is {@link XMLGregorianCalendar }
       * 
       */
      public XMLGregorianCalendar getCOMPROMISEOCCURRENCEDATE()
      {
        return compromiseoccurrencedate;
      }

      /**
       * Sets the value of the compromiseoccurrencedate property.
       * 
       * @param value allowed object is {@link XMLGregorianCalendar }
       * 
       */
      public void setCOMPROMISEOCCURRENCEDATE(XMLGregorianCalendar value)
      {
        this.compromiseoccurrencedate = value;
      }

      /**
       * Gets the value of the operationalpolicy property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getOPERATIONALPOLICY()
      {
        return operationalpolicy;
      }

      /**
       * Sets the value of the operationalpolicy property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setOPERATIONALPOLICY(String value)
      {
        this.operationalpolicy = value;
      }

      /**
       * Gets the value of the certificatetype property.
       * 
       * @return possible object is {@link Integer }
       * 
       */
      public Integer getCERTIFICATETYPE()
      {
        return certificatetype;
      }

      /**
       * Sets the value of the certificatetype property.
       * 
       * @param value allowed object is {@link Integer }
       * 
       */
      public void setCERTIFICATETYPE(Integer value)
      {
        this.certificatetype = value;
      }

      /**
       * Gets the value of the processstartdate property.
       * 
       * @return possible object is {@link XMLGregorianCalendar }
       * 
       */
      public XMLGregorianCalendar getPROCESSSTARTDATE()
      {
        return processstartdate;
      }

      /**
       * Sets the value of the processstartdate property.
       * 
       * @param value allowed object is {@link XMLGregorianCalendar }
       * 
       */
      public void setPROCESSSTARTDATE(XMLGregorianCalendar value)
      {
        this.processstartdate = value;
      }

      /**
       * Gets the value of the protectstopdate property.
       * 
       * @return possible object is {@link XMLGregorianCalendar }
       * 
       */
      public XMLGregorianCalendar getPROTECTSTOPDATE()
      {
        return protectstopdate;
      }

      /**
       * Sets the value of the protectstopdate property.
       * 
       * @param value allowed object is {@link XMLGregorianCalendar }
       * 
       */
      public void setPROTECTSTOPDATE(XMLGregorianCalendar value)
      {
        this.protectstopdate = value;
      }

      /**
       * Gets the value of the revokereasoncode property.
       * 
       * @return possible object is {@link Integer }
       * 
       */
      public Integer getREVOKEREASONCODE()
      {
        return revokereasoncode;
      }

      /**
       * Sets the value of the revokereasoncode property.
       * 
       * @param value allowed object is {@link Integer }
       * 
       */
      public void setREVOKEREASONCODE(Integer value)
      {
        this.revokereasoncode = value;
      }

      /**
       * Gets the value of the revokereasonmessage property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getREVOKEREASONMESSAGE()
      {
        return revokereasonmessage;
      }

      /**
       * Sets the value of the revokereasonmessage property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setREVOKEREASONMESSAGE(String value)
      {
        this.revokereasonmessage = value;
      }

      /**
       * Gets the value of the usagevalue property.
       * 
       * @return possible object is {@link BigDecimal }
       * 
       */
      public BigDecimal getUSAGEVALUE()
      {
        return usagevalue;
      }

      /**
       * Sets the value of the usagevalue property.
       * 
       * @param value allowed object is {@link BigDecimal }
       * 
       */
      public void setUSAGEVALUE(BigDecimal value)
      {
        this.usagevalue = value;
      }

      /**
       * Gets the value of the usagetotal property.
       * 
       * @return possible object is {@link BigDecimal }
       * 
       */
      public BigDecimal getUSAGETOTAL()
      {
        return usagetotal;
      }

      /**
       * Sets the value of the usagetotal property.
       * 
       * @param value allowed object is {@link BigDecimal }
       * 
       */
      public void setUSAGETOTAL(BigDecimal value)
      {
        this.usagetotal = value;
      }

      /**
       * Gets the value of the usagelimittype property.
       * 
       * @return possible object is {@link Short }
       * 
       */
      public Short getUSAGELIMITTYPE()
      {
        return usagelimittype;
      }

      /**
       * Sets the value of the usagelimittype property.
       * 
       * @param value allowed object is {@link Short }
       * 
       */
      public void setUSAGELIMITTYPE(Short value)
      {
        this.usagelimittype = value;
      }

      /**
       * Gets the value of the keydata property.
       * 
       * @return possible object is byte[]
       */
      public byte[] getKEYDATA()
      {
        // Returns the stored array itself, not a copy.
        return keydata;
      }

      /**
       * Sets the value of the keydata property.
       * 
       * @param value allowed object is byte[]
       */
      public void setKEYDATA(byte[] value)
      {
        // The array is kept as given, not copied, just as in setHASHVALUE.
        this.keydata = value;
      }

      /**
       * Gets the value of the pendingtrust property.
       * 
       * @return possible object is {@link Short }
       * 
       */
      public Short getPENDINGTRUST()
      {
        return pendingtrust;
      }

      /**
       * Sets the value of the pendingtrust property.
       * 
       * @param value allowed object is {@link Short }
       * 
       */
      public void setPENDINGTRUST(Short value)
      {
        this.pendingtrust = value;
      }

      /**
       * Gets the value of the pendingtrustdate property.
       * 
       * @return possible object is {@link XMLGregorianCalendar }
       * 
       */
      public XMLGregorianCalendar getPENDINGTRUSTDATE()
      {
        return pendingtrustdate;
      }

      /**
       * Sets the value of the pendingtrustdate property.
       * 
       * @param value allowed object is {@link XMLGregorianCalendar }
       * 
       */
      public void setPENDINGTRUSTDATE(XMLGregorianCalendar value)
      {
        this.pendingtrustdate = value;
      }

      /**
       * Gets the value of the digitalsignaturealgorithm property.
       * 
       */
      public short getDIGITALSIGNATUREALGORITHM()
      {
        return digitalsignaturealgorithm;
      }

      /**
       * Sets the value of the digitalsignaturealgorithm property.
       * 
       */
      public void setDIGITALSIGNATUREALGORITHM(short value)
      {
        this.digitalsignaturealgorithm = value;
      }

      /**
       * Gets the value of the certificatelength property.
       * 
       */
      public int getCERTIFICATELENGTH()
      {
        return certificatelength;
      }

      /**
       * Sets the value of the certificatelength property.
       * 
       */
      public void setCERTIFICATELENGTH(int value)
      {
        this.certificatelength = value;
      }

      /**
       * Gets the value of the x509EXTSKI property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getX509EXTSKI()
      {
        return x509EXTSKI;
      }

      /**
       * Sets the value of the x509EXTSKI property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setX509EXTSKI(String value)
      {
        this.x509EXTSKI = value;
      }

      /**
       * Gets the value of the sha1PUBKEYSKI property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getSHA1PUBKEYSKI()
      {
        return sha1PUBKEYSKI;
      }

      /**
       * Sets the value of the sha1PUBKEYSKI property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setSHA1PUBKEYSKI(String value)
      {
        this.sha1PUBKEYSKI = value;
      }

      /**
       * Gets the value of the cryptousage property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getCRYPTOUSAGE()
      {
        return cryptousage;
      }

      /**
       * Sets the value of the cryptousage property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setCRYPTOUSAGE(String value)
      {
        this.cryptousage = value;
      }

      /**
       * Gets the value of the algorithm property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getALGORITHM()
      {
        return algorithm;
      }

      /**
       * Sets the value of the algorithm property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setALGORITHM(String value)
      {
        this.algorithm = value;
      }

      /**
       * Gets the value of the length property.
       * 
       * @return possible object is {@link Integer }
       * 
       */
      public Integer getLENGTH()
      {
        return length;
      }

      /**
       * Sets the value of the length property.
       * 
       * @param value allowed object is {@link Integer }
       * 
       */
      public void setLENGTH(Integer value)
      {
        this.length = value;
      }

      /**
       * Gets the value of the originalcreationdate property.
       * 
       * @return possible object is {@link XMLGregorianCalendar }
       * 
       */
      public XMLGregorianCalendar getORIGINALCREATIONDATE()
      {
        return originalcreationdate;
      }

      /**
       * Sets the value of the originalcreationdate property.
       * 
       * @param value allowed object is {@link XMLGregorianCalendar }
       * 
       */
      public void setORIGINALCREATIONDATE(XMLGregorianCalendar value)
      {
        this.originalcreationdate = value;
      }

      /**
       * Gets the value of the createdby property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getCREATEDBY()
      {
        return createdby;
      }

      /**
       * Sets the value of the createdby property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setCREATEDBY(String value)
      {
        this.createdby = value;
      }

    }

  }

  // Rows of the second table. Its Row shares the simple name Row with the one in KMTCERT but is a
  // separate class, so use KMTCERTSTRRN.Row where both are in scope.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {
    "row"
    })
  public static class KMTCERTSTRRN
  {

    @XmlElement(name = "Row")
    protected List<Row> row;

    /**
     * Gets the value of the row property.
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the row property.
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getRow().add(newItem);
     * </pre>
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Row }
     */
    public List<Row> getRow()
    {
      // Same lazy creation as in KMTCERT: never returns null, and always returns the same list.
      if (row == null) {
        row = new ArrayList<Row>();
      }
      return this.row;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
      "uuid",
      "keystoreid",
      "alias",
      "devicetypeid",
      "lastupdatetimestamp"
      })
    public static class Row
    {

      // First of three fields marked PrimaryKey here, together with keystoreid and alias.
      @XmlElement(name = "UUID", required = true)
      @PrimaryKey
      protected String uuid;
      @XmlElement(name = "KEYSTOREID", required = true)
      @PrimaryKey
      protected String keystoreid;
      @XmlElement(name = "ALIAS", required = true)
      @PrimaryKey
      protected String alias;
      // No initializer, so the Java default 0 equals the declared default. Being primitive, it is
      // always written.
      @XmlElement(name = "DEVICE_TYPE_ID", defaultValue = "0")
      protected short devicetypeid;
      // Required but not nillable, so a null timestamp is left out of the output.
      @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
      @XmlSchemaType(name = "dateTime")
      protected XMLGregorianCalendar lastupdatetimestamp;

      /**
       * Gets the value of the uuid property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getUUID()
      {
        return uuid;
      }

      /**
       * Sets the value of the uuid property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setUUID(String value)
      {
        this.uuid = value;
      }

      /**
       * Gets the value of the keystoreid property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getKEYSTOREID()
      {
        return keystoreid;
      }

      /**
       * Sets the value of the keystoreid property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setKEYSTOREID(String value)
      {
        this.keystoreid = value;
      }

      /**
       * Gets the value of the alias property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getALIAS()
      {
        return alias;
      }

      /**
       * Sets the value of the alias property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setALIAS(String value)
      {
        this.alias = value;
      }

      /**
       * Gets the value of the devicetypeid property.
       * 
       */
      public short getDEVICETYPEID()
      {
        return devicetypeid;
      }

      /**
       * Sets the value of the devicetypeid property.
       * 
       */
      public void setDEVICETYPEID(short value)
      {
        this.devicetypeid = value;
      }

      /**
       * Gets the value of the lastupdatetimestamp property.
       * 
       * @return possible object is {@link XMLGregorianCalendar }
       * 
       */
      public XMLGregorianCalendar getLASTUPDATETIMESTAMP()
      {
        return lastupdatetimestamp;
      }

      /**
       * Sets the value of the lastupdatetimestamp property.
       * 
       * @param value allowed object is {@link XMLGregorianCalendar }
       * 
       */
      public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value)
      {
        this.lastupdatetimestamp = value;
      }

    }

  }

  // Rows of the third table. No field in its Row carries PrimaryKey.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {
    "row"
    })
  public static class KMTCFGTINSTDETAILS
  {

    @XmlElement(name = "Row")
    protected List<Row> row;

    /**
     * Gets the value of the row property.
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the row property.
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getRow().add(newItem);
     * </pre>
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Row }
     */
    public List<Row> getRow()
    {
      // Same lazy creation as in KMTCERT: never returns null, and always returns the same list.
      if (row == null) {
        row = new ArrayList<Row>();
      }
      return this.row;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
      "inputseed",
      "instanceid",
      "generatedtime"
      })
    public static class Row
    {

      // Primitive long, so always written, as 0 when unset.
      @XmlElement(name = "INPUTSEED")
      protected long inputseed;
      @XmlElement(name = "INSTANCEID", required = true)
      protected String instanceid;
      // Required but not nillable, so a null value is omitted rather than written as nil.
      @XmlElement(name = "GENERATEDTIME", required = true)
      @XmlSchemaType(name = "dateTime")
      protected XMLGregorianCalendar generatedtime;

      /**
       * Gets the value of the inputseed property.
       * 
       */
      public long getINPUTSEED()
      {
        return inputseed;
      }

      /**
       * Sets the value of the inputseed property.
       * 
       */
      public void setINPUTSEED(long value)
      {
        this.inputseed = value;
      }

      /**
       * Gets the value of the instanceid property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getINSTANCEID()
      {
        return instanceid;
      }

      /**
       * Sets the value of the instanceid property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setINSTANCEID(String value)
      {
        this.instanceid = value;
      }

      /**
       * Gets the value of the generatedtime property.
       * 
       * @return possible object is {@link XMLGregorianCalendar }
       * 
       */
      public XMLGregorianCalendar getGENERATEDTIME()
      {
        return generatedtime;
      }

      /**
       * Sets the value of the generatedtime property.
       * 
       * @param value allowed object is {@link XMLGregorianCalendar }
       * 
       */
      public void setGENERATEDTIME(XMLGregorianCalendar value)
      {
        this.generatedtime = value;
      }

    }

  }

  // Rows of the fourth table. No field in its Row carries PrimaryKey, so no key fields are marked
  // for it.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {
    "row"
    })
  public static class KMTCHANGESETTRACK
  {

    @XmlElement(name = "Row")
    protected List<Row> row;

    /**
     * Gets the value of the row property.
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the row property.
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getRow().add(newItem);
     * </pre>
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Row }
     */
    public List<Row> getRow()
    {
      // Same lazy creation as in KMTCERT: never returns null, and always returns the same list.
      if (row == null) {
        row = new ArrayList<Row>();
      }
      return this.row;
    }

    // Here the accessor methods below follow a different order from propOrder. With FIELD access
    // only the fields and propOrder shape the XML, so the accessors can be reordered or renamed
    // without changing the output.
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
    public static class Row
    {

      // Required but not nillable. Like every reference field in this row, a null value is omitted
      // from the output.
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
      // Primitive, so always written, as 0 when unset.
      @XmlElement(name = "OPERATION_TYPE")
      protected short operationtype;
      @XmlElement(name = "CREATION_TIMESTAMP", required = true)
      @XmlSchemaType(name = "dateTime")
      protected XMLGregorianCalendar creationtimestamp;
      @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
      @XmlSchemaType(name = "dateTime")
      protected XMLGregorianCalendar lastupdatetimestamp;
      // The Java field name differs both from the element name and from the accessor suffix, and
      // propOrder must use the field name referencedObjectMap. The bytes are written as base64
      // text. The field is not nillable, so a null array is omitted from the output.
      @XmlElement(name = "REF_OBJECT_MAP", required = true)
      protected byte[] referencedObjectMap;

      /**
       * Gets the value of the objecttype property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getOBJECTTYPE()
      {
        return objecttype;
      }

      /**
       * Sets the value of the objecttype property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setOBJECTTYPE(String value)
      {
        this.objecttype = value;
      }

      /**
       * Gets the value of the name property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getNAME()
      {
        return name;
      }

      /**
       * Sets the value of the name property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setNAME(String value)
      {
        this.name = value;
      }

      /**
       * Gets the value of the uuid property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getUUID()
      {
        return uuid;
      }

      /**
       * Sets the value of the uuid property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setUUID(String value)
      {
        this.uuid = value;
      }

      /**
       * Gets the value of the reftablename property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getREFTABLENAME()
      {
        return reftablename;
      }

      /**
       * Sets the value of the reftablename property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setREFTABLENAME(String value)
      {
        this.reftablename = value;
      }

      /**
       * Gets the value of the refuuid property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getREFUUID()
      {
        return refuuid;
      }

      /**
       * Sets the value of the refuuid property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setREFUUID(String value)
      {
        this.refuuid = value;
      }

      /**
       * Gets the value of the referencedObjectMap property.
       * 
       */
      public byte[] getREFOBJECTMAP()
      {
        // Returns the stored array itself, not a copy.
        return referencedObjectMap;
      }

      /**
       * Sets the value of the referencedObjectMap property.
       * 
       */
      public void setREFOBJECTMAP(byte[] value)
      {
        // Stores the caller's array without copying it.
        this.referencedObjectMap = value;
      }

      /**
       * Gets the value of the operationtype property.
       * 
       */
      public short getOPERATIONTYPE()
      {
        return operationtype;
      }

      /**
       * Sets the value of the operationtype property.
       * 
       */
      public void setOPERATIONTYPE(short value)
      {
        this.operationtype = value;
      }

      /**
       * Gets the value of the creationtimestamp property.
       * 
       * @return possible object is {@link XMLGregorianCalendar }
       * 
       */
      public XMLGregorianCalendar getCREATIONTIMESTAMP()
      {
        return creationtimestamp;
      }

      /**
       * Sets the value of the creationtimestamp property.
       * 
       * @param value allowed object is {@link XMLGregorianCalendar }
       * 
       */
      public void setCREATIONTIMESTAMP(XMLGregorianCalendar value)
      {
        this.creationtimestamp = value;
      }

      /**
       * Gets the value of the lastupdatetimestamp property.
       * 
       * @return possible object is {@link XMLGregorianCalendar }
       * 
       */
      public XMLGregorianCalendar getLASTUPDATETIMESTAMP()
      {
        return lastupdatetimestamp;
      }

      /**
       * Sets the value of the lastupdatetimestamp property.
       * 
       * @param value allowed object is {@link XMLGregorianCalendar }
       * 
       */
      public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value)
      {
        this.lastupdatetimestamp = value;
      }

      /**
       * Gets the value of the refnamealias property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getREFNAMEALIAS()
      {
        return refnamealias;
      }

      /**
       * Sets the value of the refnamealias property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setREFNAMEALIAS(String value)
      {
        this.refnamealias = value;
      }

    }

  }

/**
 * Root element of the database schema binding. Each nested table class holds
 * its list of rows, and each row class has the getters and setters for its
 * columns.
 */

	/**
	 * <p
	 * 
	 * <p
	 * The following schema fragment specifies the expected content contained
	 * within this class.
	 * 
	 * <p>
	 * 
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
	public static class KMTCLIENT {

		// Rows are read as repeated Row elements in document order, and the list keeps that order.
		// On marshal, rows are written back in list order.
		@XmlElement(name = "Row")
		protected List<SKLMDB.KMTCLIENT.Row> row;

		/**
		 * Gets the value of the row property.
		 * 
		 * <p
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the row property.
		 * 
		 * <p
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getRow().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p
		 * Objects of the following type(s) are allowed in the list
		 * {@link SKLMDB.KMTCLIENT.Row }
		 * 
		 * 
		 */
		public List<SKLMDB.KMTCLIENT.Row> getRow() {
			// Row has minOccurs 0, so a table element with no Row children leaves this field null
			// after unmarshalling, as does a table built in code. Creating the list on first
			// access means callers always get a list, empty in those cases. Rows added to it are
			// marshalled with the table.
			if (row == null) {
				row = new ArrayList<SKLMDB.KMTCLIENT.Row>();
			}
			return this.row;
		}
		/**
		 * <p>
		 * 
		 * <p>
		 * The following schema fragment specifies the expected content
		 * contained within this class.
		 * 
		 * <p>
		 * 
		 * 
		 * <pre>
		 * &lt;complexType>
		 *   &lt;complexContent>
		 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
		 *       &lt;sequence>
		 *         &lt;element ref="{}IP_HOSTNAME"/>
		 *         &lt;element ref="{}PORT"/>
		 *         &lt;element ref="{}PRI_EMAIL"/>
		 *         &lt;element ref="{}PRI_PHONE"/>
		 *         &lt;element ref="{}BKUP_EMAIL"/>
		 *         &lt;element ref="{}BKUP_PHONE"/>
		 *         &lt;element ref="{}CAPABILITIES"/>
		 *         &lt;element ref="{}MECHANISMS"/>
		 *         &lt;element ref="{}INFO"/>
		 *         &lt;element ref="{}CRYPTO_USAGE"/>
		 *         &lt;element ref="{}UUID"/>
		 *         &lt;element ref="{}NAME"/>
		 *         &lt;element ref="{}TYPE"/>
		 *         &lt;element ref="{}DEV_TYPE_UUID"/>
		 *         &lt;element ref="{}ADD_COL_1"/>
		 *         &lt;element ref="{}ADD_COL_2"/>
		 *         &lt;element ref="{}ADD_COL_3"/>
		 *         &lt;element ref="{}ADD_COL_4"/>
		 *         &lt;element ref="{}ADD_COL_5"/>
		 *         &lt;element ref="{}LAST_UPDATE_TIMESTAMP"/>
		 *         &lt;element ref="{}PUUID"/>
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

			// Access is by field, so JAXB reads and writes these fields directly and ignores the
			// upper-case getters and setters. Required together with nillable means the element is
			// always written. A null value goes out as an empty element marked xsi:nil, and such
			// an element comes back as null.
			@XmlElement(name = "IP_HOSTNAME", required = true, nillable = true)
			protected String iphostname;
			// The Integer wrapper lets a nil PORT map to null, which a primitive int could not
			// hold.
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
			// UUID is required but not nillable, so a null key is left out on marshal instead of
			// being written as nil, and the row is then written without its key. Required is not
			// enforced when reading unless a schema is set on the unmarshaller, so null can still
			// arrive here.
			@XmlElement(name = "UUID", required = true)
			@PrimaryKey
			protected String uuid;
			@XmlElement(name = "NAME", required = true, nillable = true)
			protected String name;
			// TYPE is a primitive int with no required flag. A missing element reads as 0 and 0 is
			// written back, so an absent TYPE and a TYPE of 0 cannot be told apart.
			@XmlElement(name = "TYPE")
			protected int type;
			// A Short, so a nil DEV_TYPE_UUID maps to null rather than to 0.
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
			// Required and not nillable, so a row is expected to carry its timestamp, and a null
			// one is dropped from the output rather than written as nil. The dateTime schema type
			// keeps date, time and any time zone offset.
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;
			// PUUID is last in propOrder, so it is written after LAST_UPDATE_TIMESTAMP. A new
			// field must also be listed in propOrder, or creating the JAXB context for this class
			// fails.
			@XmlElement(name = "PUUID", required = true, nillable = true)
			protected String puuid;


			public String getIPHOSTNAME() {
				return iphostname;
			}


			public void setIPHOSTNAME(String value) {
				this.iphostname = value;
			}


			public Integer getPORT() {
				return port;
			}


			public void setPORT(Integer value) {
				this.port = value;
			}


			public String getPRIEMAIL() {
				return priemail;
			}


			public void setPRIEMAIL(String value) {
				this.priemail = value;
			}


			public String getPRIPHONE() {
				return priphone;
			}


			public void setPRIPHONE(String value) {
				this.priphone = value;
			}


			public String getBKUPEMAIL() {
				return bkupemail;
			}


			public void setBKUPEMAIL(String value) {
				this.bkupemail = value;
			}


			public String getBKUPPHONE() {
				return bkupphone;
			}


			public void setBKUPPHONE(String value) {
				this.bkupphone = value;
			}


			public String getCAPABILITIES() {
				return capabilities;
			}


			public void setCAPABILITIES(String value) {
				this.capabilities = value;
			}


			public String getMECHANISMS() {
				return mechanisms;
			}


			public void setMECHANISMS(String value) {
				this.mechanisms = value;
			}


			public String getINFO() {
				return info;
			}


			public void setINFO(String value) {
				this.info = value;
			}


			public String getCRYPTOUSAGE() {
				return cryptousage;
			}


			public void setCRYPTOUSAGE(String value) {
				this.cryptousage = value;
			}


			public String getUUID() {
				return uuid;
			}


			public void setUUID(String value) {
				this.uuid = value;
			}


			public String getNAME() {
				return name;
			}


			public void setNAME(String value) {
				this.name = value;
			}


			// A primitive, so this returns 0 when the element was absent.
			public int getTYPE() {
				return type;
			}


			public void setTYPE(int value) {
				this.type = value;
			}


			public Short getDEVTYPEUUID() {
				return devtypeuuid;
			}


			public void setDEVTYPEUUID(Short value) {
				this.devtypeuuid = value;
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


			// The stored calendar instance is returned, and XMLGregorianCalendar is mutable, so
			// changing it changes the row's timestamp.
			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return lastupdatetimestamp;
			}


			public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
				this.lastupdatetimestamp = value;
			}


			public String getPUUID() {
				return puuid;
			}


			public void setPUUID(String value) {
				this.puuid = value;
			}

		}

	}
	/**
	 * <p
	 * 
	 * <p
	 * The following schema fragment specifies the expected content contained
	 * within this class.
	 * 
	 * <p>
	 * 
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
	public static class KMTCLIENTKEYCERTLIST {

		@XmlElement(name = "Row")
		protected List<SKLMDB.KMTCLIENTKEYCERTLIST.Row> row;

		/**
		 * Gets the value of the row property.
		 * 
		 * <p
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the row property.
		 * 
		 * <p
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getRow().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p
		 * Objects of the following type(s) are allowed in the list
		 * {@link SKLMDB.KMTCLIENTKEYCERTLIST.Row }
		 * 
		 * 
		 */
		public List<SKLMDB.KMTCLIENTKEYCERTLIST.Row> getRow() {
			// Same lazy creation as the other tables: a null field becomes an empty live list on
			// the first call.
			if (row == null) {
				row = new ArrayList<SKLMDB.KMTCLIENTKEYCERTLIST.Row>();
			}
			return this.row;
		}
		/**
		 * <p>
		 * 
		 * <p>
		 * The following schema fragment specifies the expected content
		 * contained within this class.
		 * 
		 * <p>
		 * 
		 * 
		 * <pre>
		 * &lt;complexType>
		 *   &lt;complexContent>
		 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
		 *       &lt;sequence>
		 *         &lt;element ref="{}CLIENT_UUID"/>
		 *         &lt;element ref="{}KEYCERT_UUID"/>
		 *         &lt;element ref="{}KEYCERT_HASH"/>
		 *         &lt;element ref="{}ADD_COL_1"/>
		 *         &lt;element ref="{}ADD_COL_2"/>
		 *         &lt;element ref="{}LAST_UPDATE_TIMESTAMP"/>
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
				"clientuuid",
				"keycertuuid",
				"keycerthash",
				"addcol1",
				"addcol2",
				"lastupdatetimestamp"
		})
		public static class Row {

			// CLIENT_UUID and KEYCERT_UUID together form the key. The same client may appear in
			// many rows, and only the pair identifies one row.
			@XmlElement(name = "CLIENT_UUID", required = true)
			@PrimaryKey
			protected String clientuuid;
			@XmlElement(name = "KEYCERT_UUID", required = true)
			@PrimaryKey
			protected String keycertuuid;
			// JAXB binds byte[] to base64Binary by default, so the hash travels as base64 text in
			// the XML. A nil element gives null.
			@XmlElement(name = "KEYCERT_HASH", required = true, nillable = true)
			protected byte[] keycerthash;
			@XmlElement(name = "ADD_COL_1", required = true, nillable = true)
			protected String addcol1;
			@XmlElement(name = "ADD_COL_2", required = true, nillable = true)
			protected String addcol2;
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;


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


			// The stored array is returned without a copy, so writing into it alters the row.
			public byte[] getKEYCERTHASH() {
				return keycerthash;
			}


			// The array passed in is kept as given, so later changes by the caller show up in the
			// row.
			public void setKEYCERTHASH(byte[] value) {
				this.keycerthash = value;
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


			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return lastupdatetimestamp;
			}


			public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
				this.lastupdatetimestamp = value;
			}

		}

	}
	/**
	 * <p
	 * 
	 * <p
	 * The following schema fragment specifies the expected content contained
	 * within this class.
	 * 
	 * <p>
	 * 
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
	public static class KMTDEVAUDIT {

		@XmlElement(name = "Row")
		protected List<SKLMDB.KMTDEVAUDIT.Row> row;

		/**
		 * Gets the value of the row property.
		 * 
		 * <p
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the row property.
		 * 
		 * <p
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getRow().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p
		 * Objects of the following type(s) are allowed in the list
		 * {@link SKLMDB.KMTDEVAUDIT.Row }
		 * 
		 * 
		 */
		public List<SKLMDB.KMTDEVAUDIT.Row> getRow() {
			// Same lazy creation as the other tables: a null field becomes an empty live list on
			// the first call.
			if (row == null) {
				row = new ArrayList<SKLMDB.KMTDEVAUDIT.Row>();
			}
			return this.row;
		}
		/**
		 * <p>
		 * 
		 * <p>
		 * The following schema fragment specifies the expected content
		 * contained within this class.
		 * 
		 * <p>
		 * 
		 * 
		 * <pre>
		 * &lt;complexType>
		 *   &lt;complexContent>
		 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
		 *       &lt;sequence>
		 *         &lt;element ref="{}UUID"/>
		 *         &lt;element ref="{}SERIALNO"/>
		 *         &lt;element ref="{}VOLSERIALNO"/>
		 *         &lt;element ref="{}WWN"/>
		 *         &lt;element ref="{}KEYALIAS1"/>
		 *         &lt;element ref="{}KEYALIAS2"/>
		 *         &lt;element ref="{}TIME_STAMP"/>
		 *         &lt;element ref="{}DKI"/>
		 *         &lt;element ref="{}EXTATTR"/>
		 *         &lt;element ref="{}DEVICE_TYPE_NAME"/>
		 *         &lt;element ref="{}LAST_UPDATE_TIMESTAMP"/>
		 *         &lt;element ref="{}KMIP_CLIENT_CERT_UUID"/>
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

			@XmlElement(name = "UUID", required = true)
			@PrimaryKey
			protected String uuid;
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
			// TIME_STAMP may be nil and then reads as null. This differs from
			// LAST_UPDATE_TIMESTAMP below, which is required and not nillable.
			@XmlElement(name = "TIME_STAMP", required = true, nillable = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar timestamp;
			@XmlElement(name = "DKI", required = true, nillable = true)
			protected String dki;
			@XmlElement(name = "EXTATTR", required = true, nillable = true)
			protected String extattr;
			@XmlElement(name = "DEVICE_TYPE_NAME", required = true, nillable = true)
			protected String devicetypename;
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;
			// Nillable, so a row with no client certificate carries an explicit nil element, which
			// reads as null.
			@XmlElement(name = "KMIP_CLIENT_CERT_UUID", required = true, nillable = true)
			protected String kmipclientcertuuid;


			public String getUUID() {
				return uuid;
			}


			public void setUUID(String value) {
				this.uuid = value;
			}


			public String getSERIALNO() {
				return serialno;
			}


			public void setSERIALNO(String value) {
				this.serialno = value;
			}


			public String getVOLSERIALNO() {
				return volserialno;
			}


			public void setVOLSERIALNO(String value) {
				this.volserialno = value;
			}


			public String getWWN() {
				return wwn;
			}


			public void setWWN(String value) {
				this.wwn = value;
			}


			public String getKEYALIAS1() {
				return keyalias1;
			}


			public void setKEYALIAS1(String value) {
				this.keyalias1 = value;
			}


			public String getKEYALIAS2() {
				return keyalias2;
			}


			public void setKEYALIAS2(String value) {
				this.keyalias2 = value;
			}


			public XMLGregorianCalendar getTIMESTAMP() {
				return timestamp;
			}


			public void setTIMESTAMP(XMLGregorianCalendar value) {
				this.timestamp = value;
			}


			public String getDKI() {
				return dki;
			}


			public void setDKI(String value) {
				this.dki = value;
			}


			public String getEXTATTR() {
				return extattr;
			}


			public void setEXTATTR(String value) {
				this.extattr = value;
			}


			public String getDEVICETYPENAME() {
				return devicetypename;
			}


			public void setDEVICETYPENAME(String value) {
				this.devicetypename = value;
			}


			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return lastupdatetimestamp;
			}


			public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
				this.lastupdatetimestamp = value;
			}


			public String getKMIPCLIENTCERTUUID() {
				return kmipclientcertuuid;
			}


			public void setKMIPCLIENTCERTUUID(String value) {
				this.kmipclientcertuuid = value;
			}

		}

	}
	/**
	 * <p
	 * 
	 * <p
	 * The following schema fragment specifies the expected content contained
	 * within this class.
	 * 
	 * <p>
	 * 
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
	public static class KMTDEVICE {

		@XmlElement(name = "Row")
		protected List<SKLMDB.KMTDEVICE.Row> row;

		/**
		 * Gets the value of the row property.
		 * 
		 * <p
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the row property.
		 * 
		 * <p
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getRow().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p
		 * Objects of the following type(s) are allowed in the list
		 * {@link SKLMDB.KMTDEVICE.Row }
		 * 
		 * 
		 */
		public List<SKLMDB.KMTDEVICE.Row> getRow() {
			// Same lazy creation as the other tables: a null field becomes an empty live list on
			// the first call.
			if (row == null) {
				row = new ArrayList<SKLMDB.KMTDEVICE.Row>();
			}
			return this.row;
		}
		/**
		 * <p>
		 * 
		 * <p>
		 * The following schema fragment specifies the expected content
		 * contained within this class.
		 * 
		 * <p>
		 * 
		 * 
		 * <pre>
		 * &lt;complexType>
		 *   &lt;complexContent>
		 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
		 *       &lt;sequence>
		 *         &lt;element ref="{}UUID"/>
		 *         &lt;element ref="{}DEVICETYPE"/>
		 *         &lt;element ref="{}SERIALNO"/>
		 *         &lt;element ref="{}WWN"/>
		 *         &lt;element ref="{}SYMALIAS"/>
		 *         &lt;element ref="{}DEVICECERT"/>
		 *         &lt;element ref="{}KEYALIAS1"/>
		 *         &lt;element ref="{}KEYALIAS2"/>
		 *         &lt;element ref="{}DESCRIPTION"/>
		 *         &lt;element ref="{}VERSION"/>
		 *         &lt;element ref="{}DEVICETEXT"/>
		 *         &lt;element ref="{}DEVICEPENDING"/>
		 *         &lt;element ref="{}DEVICEPENDINGDATE"/>
		 *         &lt;element ref="{}ORIGDEVICETYPE"/>
		 *         &lt;element ref="{}LAST_UPDATE_TIMESTAMP"/>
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
		public static class Row {

			@XmlElement(name = "UUID", required = true)
			@PrimaryKey
			protected String uuid;
			// DEVICETYPE, DEVICEPENDING and ORIGDEVICETYPE use Short so that nil maps to null. The
			// short columns of KMTDEVICETYPE use the primitive type and can never be null.
			@XmlElement(name = "DEVICETYPE", required = true, type = Short.class, nillable = true)
			protected Short devicetype;
			// In this table SERIALNO and WWN are required and not nillable, unlike the nillable
			// columns of the same names in KMTDEVAUDIT. A null here is omitted on marshal rather
			// than written as nil.
			@XmlElement(name = "SERIALNO", required = true)
			protected String serialno;
			@XmlElement(name = "WWN", required = true)
			protected String wwn;
			@XmlElement(name = "SYMALIAS", required = true, nillable = true)
			protected String symalias;
			// Bound as base64 text like the other byte[] columns, with nil mapping to null.
			@XmlElement(name = "DEVICECERT", required = true, nillable = true)
			protected byte[] devicecert;
			@XmlElement(name = "KEYALIAS1", required = true, nillable = true)
			protected String keyalias1;
			@XmlElement(name = "KEYALIAS2", required = true, nillable = true)
			protected String keyalias2;
			@XmlElement(name = "DESCRIPTION", required = true, nillable = true)
			protected String description;
			// VERSION is a primitive int, so an absent element reads as 0, and 0 is always
			// written, even when never set.
			@XmlElement(name = "VERSION")
			protected int version;
			@XmlElement(name = "DEVICETEXT", required = true, nillable = true)
			protected String devicetext;
			@XmlElement(name = "DEVICEPENDING", required = true, type = Short.class, nillable = true)
			protected Short devicepending;
			// A nillable dateTime, so a nil DEVICEPENDINGDATE reads as null.
			@XmlElement(name = "DEVICEPENDINGDATE", required = true, nillable = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar devicependingdate;
			@XmlElement(name = "ORIGDEVICETYPE", required = true, type = Short.class, nillable = true)
			protected Short origdevicetype;
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;


			public String getUUID() {
				return uuid;
			}


			public void setUUID(String value) {
				this.uuid = value;
			}


			public Short getDEVICETYPE() {
				return devicetype;
			}


			public void setDEVICETYPE(Short value) {
				this.devicetype = value;
			}


			public String getSERIALNO() {
				return serialno;
			}


			public void setSERIALNO(String value) {
				this.serialno = value;
			}


			public String getWWN() {
				return wwn;
			}


			public void setWWN(String value) {
				this.wwn = value;
			}


			public String getSYMALIAS() {
				return symalias;
			}


			public void setSYMALIAS(String value) {
				this.symalias = value;
			}


			// The stored certificate array is returned without a copy, so changes to it alter the
			// row.
			public byte[] getDEVICECERT() {
				return devicecert;
			}


			public void setDEVICECERT(byte[] value) {
				this.devicecert = value;
			}


			public String getKEYALIAS1() {
				return keyalias1;
			}


			public void setKEYALIAS1(String value) {
				this.keyalias1 = value;
			}


			public String getKEYALIAS2() {
				return keyalias2;
			}


			public void setKEYALIAS2(String value) {
				this.keyalias2 = value;
			}


			public String getDESCRIPTION() {
				return description;
			}


			public void setDESCRIPTION(String value) {
				this.description = value;
			}


			// A primitive, so this returns 0 when the element was absent.
			public int getVERSION() {
				return version;
			}


			public void setVERSION(int value) {
				this.version = value;
			}


			public String getDEVICETEXT() {
				return devicetext;
			}


			public void setDEVICETEXT(String value) {
				this.devicetext = value;
			}


			public Short getDEVICEPENDING() {
				return devicepending;
			}


			public void setDEVICEPENDING(Short value) {
				this.devicepending = value;
			}


			public XMLGregorianCalendar getDEVICEPENDINGDATE() {
				return devicependingdate;
			}


			public void setDEVICEPENDINGDATE(XMLGregorianCalendar value) {
				this.devicependingdate = value;
			}


			public Short getORIGDEVICETYPE() {
				return origdevicetype;
			}


			public void setORIGDEVICETYPE(Short value) {
				this.origdevicetype = value;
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
	 * <p
	 * 
	 * <p
	 * The following schema fragment specifies the expected content contained
	 * within this class.
	 * 
	 * <p>
	 * 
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
	public static class KMTDEVICETYPE {

		@XmlElement(name = "Row")
		protected List<SKLMDB.KMTDEVICETYPE.Row> row;

		/**
		 * Gets the value of the row property.
		 * 
		 * <p
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the row property.
		 * 
		 * <p
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getRow().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p
		 * Objects of the following type(s) are allowed in the list
		 * {@link SKLMDB.KMTDEVICETYPE.Row }
		 * 
		 * 
		 */
		public List<SKLMDB.KMTDEVICETYPE.Row> getRow() {
			// Same lazy creation as the other tables: a null field becomes an empty live list on
			// the first call.
			if (row == null) {
				row = new ArrayList<SKLMDB.KMTDEVICETYPE.Row>();
			}
			return this.row;
		}

		/**
		 * <p
		 * 
		 * <p
		 * The following schema fragment specifies the expected content
		 * contained within this class.
		 * 
		 * <p
		 * 
		 * 
		 * <pre>
		 * &lt;complexType>
		 *   &lt;complexContent>
		 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
		 *       &lt;sequence>
		 *         &lt;element ref="{}BASE_FAMILY_ID"/>
		 *         &lt;element ref="{}NAME"/>
		 *         &lt;element ref="{}ROLE_NAME"/>
		 *         &lt;element ref="{}VERSION"/>
		 *         &lt;element ref="{}UUID"/>
		 *         &lt;element ref="{}DEVICE_GROUP_TYPE"/>
		 *         &lt;element ref="{}LAST_UPDATE_TIMESTAMP"/>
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
				"basefamilyid",
				"name",
				"rolename",
				"version",
				"uuid",
				"devicegrouptype",
				"lastupdatetimestamp"
		})
		public static class Row {

			// BASE_FAMILY_ID, VERSION and DEVICE_GROUP_TYPE are not required. The primitive ones
			// read as 0 when absent and are always written on marshal, even when never set.
			// DEVICE_GROUP_TYPE reads as null when absent and is left out of the output when null.
			@XmlElement(name = "BASE_FAMILY_ID")
			protected short basefamilyid;
			@XmlElement(name = "NAME", required = true)
			protected String name;
			@XmlElement(name = "ROLE_NAME", required = true, nillable = true)
			protected String rolename;
			@XmlElement(name = "VERSION")
			protected int version;
			// This key is a primitive short, unlike the String keys of the other tables, and it
			// has no required flag. A Row without a UUID element unmarshals with 0, so every such
			// row shares the key 0 and cannot be told apart from a real key of 0.
			@XmlElement(name = "UUID")
			@PrimaryKey
			protected short uuid;
			@XmlElement(name = "DEVICE_GROUP_TYPE")
			protected String devicegrouptype;
			// Required and not nillable, like the other LAST_UPDATE_TIMESTAMP columns. A null
			// value is dropped from the output rather than written as nil.
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;


			public short getBASEFAMILYID() {
				return basefamilyid;
			}


			public void setBASEFAMILYID(short value) {
				this.basefamilyid = value;
			}


			public String getNAME() {
				return name;
			}


			public void setNAME(String value) {
				this.name = value;
			}


			public String getROLENAME() {
				return rolename;
			}


			public void setROLENAME(String value) {
				this.rolename = value;
			}


			public int getVERSION() {
				return version;
			}


			public void setVERSION(int value) {
				this.version = value;
			}


			// Returns the primitive key, so a row read without a UUID element yields 0 here.
			public short getUUID() {
				return uuid;
			}


			public void setUUID(short value) {
				this.uuid = value;
			}


			public String getDEVICEGROUPTYPE() {
				return devicegrouptype;
			}


			public void setDEVICEGROUPTYPE(String value) {
				this.devicegrouptype = value;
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
	 * <p
	 * 
	 * <p
	 * The following schema fragment specifies the expected content contained
	 * within this class.
	 * 
	 * <p>
	 * 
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
	public static class KMTDEVICETYPEATTRIBUTES {

		@XmlElement(name = "Row")
		protected List<SKLMDB.KMTDEVICETYPEATTRIBUTES.Row> row;

		/**
		 * Gets the value of the row property.
		 * 
		 * <p
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the row property.
		 * 
		 * <p
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getRow().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p
		 * Objects of the following type(s) are allowed in the list
		 * {@link SKLMDB.KMTDEVICETYPEATTRIBUTES.Row }
		 * 
		 * 
		 */
		public List<SKLMDB.KMTDEVICETYPEATTRIBUTES.Row> getRow() {
			// Same lazy creation as the other tables: a null field becomes an empty live list on
			// the first call.
			if (row == null) {
				row = new ArrayList<SKLMDB.KMTDEVICETYPEATTRIBUTES.Row>();
			}
			return this.row;
		}
		/**
		 * <p>
		 * 
		 * <p>
		 * The following schema fragment specifies the expected content
		 * contained within this class.
		 * 
		 * <p>
		 * 
		 * 
		 * <pre>
		 * &lt;complexType>
		 *   &lt;complexContent>
		 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
		 *       &lt;sequence>
		 *         &lt;element ref="{}ATTR_NAME"/>
		 *         &lt;element ref="{}ATTR_VALUE"/>
		 *         &lt;element ref="{}DEVICE_TYPE_ID"/>
		 *         &lt;element ref="{}UUID"/>
		 *         &lt;element ref="{}LAST_UPDATE_TIMESTAMP"/>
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
				"attrname",
				"attrvalue",
				"devicetypeid",
				"uuid",
				"lastupdatetimestamp"
		})
		public static class Row {

			// ATTR_NAME and ATTR_VALUE are required and not nillable. The key is the separate
			// UUID, so this binding does not stop two rows having the same name for one
			// DEVICE_TYPE_ID.
			@XmlElement(name = "ATTR_NAME", required = true)
			protected String attrname;
			@XmlElement(name = "ATTR_VALUE", required = true)
			protected String attrvalue;
			// DEVICE_TYPE_ID is a primitive short: an absent element reads as 0, and the value is
			// never null.
			@XmlElement(name = "DEVICE_TYPE_ID")
			protected short devicetypeid;
			@XmlElement(name = "UUID", required = true)
			@PrimaryKey
			protected String uuid;
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;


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


			public short getDEVICETYPEID() {
				return devicetypeid;
			}


			public void setDEVICETYPEID(short value) {
				this.devicetypeid = value;
			}


			public String getUUID() {
				return uuid;
			}


			public void setUUID(String value) {
				this.uuid = value;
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
 * FIELD access makes JAXB bind the annotated fields directly, so the upper-case accessor names
 * below play no part in reading or writing XML. An empty propOrder sets no fixed order for this
 * element's children, unlike the nested Row types, which do fix one.
 */


    // This type holds every Row of this table. The empty type name makes it an anonymous type that
    // exists only inside this document's schema, so other schema types cannot refer to it.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTDEVICETYPEMASTERKEY {

        // Each repeated Row child is added to this list in document order. A table with no Row
        // elements leaves the field null, so read it through getRow rather than directly.
        @XmlElement(name = "Row")
        protected List<KMTDEVICETYPEMASTERKEY.Row> row;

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
         * {@link KMTDEVICETYPEMASTERKEY.Row }
         * 
         * 
         */
        public List<KMTDEVICETYPEMASTERKEY.Row> getRow() {
            // Because the list is created lazily, getRow never returns null. A table with no rows
            // yields an empty list, and anything added to that list is kept and marshalled.
            if (row == null) {
                row = new ArrayList<KMTDEVICETYPEMASTERKEY.Row>();
            }
            return this.row;
        }


        // propOrder names fields, not XML elements. If a field is renamed and this list is not
        // updated to match, JAXBContext creation fails. The list also sets the order in which the
        // elements are written, so UUID is always written first and LAST_UPDATE_TIMESTAMP last.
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
        public static class Row {

            // required=true only shapes the schema. Unmarshalling without a Schema set does not
            // reject a missing UUID element; it just leaves this field null.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            @XmlElement(name = "ALIAS", required = true)
            protected String alias;
            @XmlElement(name = "KEY_ALGO", required = true)
            protected String keyalgo;
            // A primitive cannot be absent. A missing KEY_SIZE element reads as 0, and 0 is always
            // written out, so absent and zero cannot be told apart. ROTATION_PERIOD_DAYS behaves
            // the same way.
            @XmlElement(name = "KEY_SIZE")
            protected int keysize;
            // byte[] is bound as base64Binary, so the XML carries these bytes as Base64 text. The
            // getter and setter pass the array itself, not a copy, so changing its contents
            // afterwards changes this row.
            @XmlElement(name = "KEY_DATA", required = true)
            protected byte[] keydata;
            @XmlElement(name = "ROTATION_PERIOD_DAYS")
            protected int rotationperioddays;
            // The value is written in xs:dateTime form with whatever time zone the calendar holds;
            // a calendar with no zone is written without an offset. XMLGregorianCalendar is
            // mutable and is returned as stored, so editing the returned object edits the row.
            @XmlElement(name = "CREATION_DATE", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar creationdate;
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
             * Gets the value of the keyalgo property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getKEYALGO() {
                return keyalgo;
            }

            /**
             * Sets the value of the keyalgo property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setKEYALGO(String value) {
                this.keyalgo = value;
            }

            /**
             * Gets the value of the keysize property.
             * 
             */
            public int getKEYSIZE() {
                return keysize;
            }

            /**
             * Sets the value of the keysize property.
             * 
             */
            public void setKEYSIZE(int value) {
                this.keysize = value;
            }

            /**
             * Gets the value of the keydata property.
             * 
             * @return
             *     possible object is
             *     byte[]
             */
            public byte[] getKEYDATA() {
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
                this.keydata = value;
            }

            /**
             * Gets the value of the rotationperioddays property.
             * 
             */
            public int getROTATIONPERIODDAYS() {
                return rotationperioddays;
            }

            /**
             * Sets the value of the rotationperioddays property.
             * 
             */
            public void setROTATIONPERIODDAYS(int value) {
                this.rotationperioddays = value;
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


    // This is the export summary table, wrapped the same way as the other tables: a list of Row
    // elements under one anonymous type.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTEXPORTKEYGROUPSUMMARY {

        // A missing Row element leaves this field null until getRow is first called.
        @XmlElement(name = "Row")
        protected List<KMTEXPORTKEYGROUPSUMMARY.Row> row;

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
         * {@link KMTEXPORTKEYGROUPSUMMARY.Row }
         * 
         * 
         */
        public List<KMTEXPORTKEYGROUPSUMMARY.Row> getRow() {
            // getRow never returns null; an export table with no rows yields an empty, modifiable
            // list.
            if (row == null) {
                row = new ArrayList<KMTEXPORTKEYGROUPSUMMARY.Row>();
            }
            return this.row;
        }


        // Twelve elements are always written in this order. Renaming any of these fields requires
        // the matching entry here to be renamed too.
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
        public static class Row {

            // No field of this row type carries @PrimaryKey, so reflection that looks for the
            // marker finds nothing here.
            @XmlElement(name = "EXPORT_UUID", required = true)
            protected String exportuuid;
            // START_TIME and END_TIME are separate calendars. Nothing in this class checks that
            // the end comes after the start, or that both use the same time zone.
            @XmlElement(name = "START_TIME", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar starttime;
            @XmlElement(name = "END_TIME", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar endtime;
            // OPERATION and STATUS are shorts, so they hold only values from -32768 to 32767. As
            // primitives, a missing element reads as 0.
            @XmlElement(name = "OPERATION")
            protected short operation;
            @XmlElement(name = "STATUS")
            protected short status;
            // The setters accept any int, including negatives. Nothing here ties TARGET_COMPLETED
            // to TARGET_EXPECTED, so completed may exceed expected.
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

            /**
             * Gets the value of the exportuuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getEXPORTUUID() {
                return exportuuid;
            }

            /**
             * Sets the value of the exportuuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setEXPORTUUID(String value) {
                this.exportuuid = value;
            }

            /**
             * Gets the value of the starttime property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getSTARTTIME() {
                return starttime;
            }

            /**
             * Sets the value of the starttime property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setSTARTTIME(XMLGregorianCalendar value) {
                this.starttime = value;
            }

            /**
             * Gets the value of the endtime property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getENDTIME() {
                return endtime;
            }

            /**
             * Sets the value of the endtime property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setENDTIME(XMLGregorianCalendar value) {
                this.endtime = value;
            }

            /**
             * Gets the value of the operation property.
             * 
             */
            public short getOPERATION() {
                return operation;
            }

            /**
             * Sets the value of the operation property.
             * 
             */
            public void setOPERATION(short value) {
                this.operation = value;
            }

            /**
             * Gets the value of the status property.
             * 
             */
            public short getSTATUS() {
                return status;
            }

            /**
             * Sets the value of the status property.
             * 
             */
            public void setSTATUS(short value) {
                this.status = value;
            }

            /**
             * Gets the value of the targetexpected property.
             * 
             */
            public int getTARGETEXPECTED() {
                return targetexpected;
            }

            /**
             * Sets the value of the targetexpected property.
             * 
             */
            public void setTARGETEXPECTED(int value) {
                this.targetexpected = value;
            }

            /**
             * Gets the value of the targetcompleted property.
             * 
             */
            public int getTARGETCOMPLETED() {
                return targetcompleted;
            }

            /**
             * Sets the value of the targetcompleted property.
             * 
             */
            public void setTARGETCOMPLETED(int value) {
                this.targetcompleted = value;
            }

            /**
             * Gets the value of the summary property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getSUMMARY() {
                return summary;
            }

            /**
             * Sets the value of the summary property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setSUMMARY(String value) {
                this.summary = value;
            }

            /**
             * Gets the value of the filename property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getFILENAME() {
                return filename;
            }

            /**
             * Sets the value of the filename property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setFILENAME(String value) {
                this.filename = value;
            }

            /**
             * Gets the value of the devicetype property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getDEVICETYPE() {
                return devicetype;
            }

            /**
             * Sets the value of the devicetype property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setDEVICETYPE(String value) {
                this.devicetype = value;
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


    // This is the group table. Its rows mix nillable wrapper fields, which can be null, with
    // primitive fields, which cannot.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTGROUP {

        // A missing Row element leaves this field null until getRow is first called.
        @XmlElement(name = "Row")
        protected List<KMTGROUP.Row> row;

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
         * {@link KMTGROUP.Row }
         * 
         * 
         */
        public List<KMTGROUP.Row> getRow() {
            // getRow never returns null; a group table with no rows yields an empty, modifiable
            // list.
            if (row == null) {
                row = new ArrayList<KMTGROUP.Row>();
            }
            return this.row;
        }


        // Twelve elements are always written in this order. The nillable fields keep their place
        // in the order even when their value is nil.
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
        public static class Row {

            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            @XmlElement(name = "GROUPTYPE")
            protected short grouptype;
            @XmlElement(name = "GROUPNAME", required = true)
            protected String groupname;
            // nillable lets the element be present with xsi:nil="true", which reads as null. On
            // output, a null value is written as a nil element rather than left out, so the
            // element is still there as required=true expects.
            @XmlElement(name = "INITIALIZATIONDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar initializationdate;
            // The type is Integer rather than int so that ACTIVESTATEDURATION can be null, which
            // maps to a nil element. A primitive int could not hold that.
            @XmlElement(name = "ACTIVESTATEDURATION", required = true, type = Integer.class, nillable = true)
            protected Integer activestateduration;
            @XmlElement(name = "ACTIVATIONDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar activationdate;
            @XmlElement(name = "LASTACTIVEMEMBER", required = true, nillable = true)
            protected String lastactivemember;
            // defaultValue does not initialise the field. A Row built in code starts with null
            // here, not 0, and null is written as a nil KEYCOUNT element. KEYUNUSED works the same
            // way.
            @XmlElement(name = "KEYCOUNT", required = true, type = Integer.class, defaultValue = "0", nillable = true)
            protected Integer keycount;
            @XmlElement(name = "KEYUNUSED", required = true, type = Integer.class, defaultValue = "0", nillable = true)
            protected Integer keyunused;
            // VERSION is a plain int with no default value. A missing element reads as 0, and 0 is
            // always written.
            @XmlElement(name = "VERSION")
            protected int version;
            // The field is a primitive short, so it starts at 0 whether or not the declared
            // default is applied. A missing DEVICE_TYPE_ID element also reads as 0.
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
             * Gets the value of the grouptype property.
             * 
             */
            public short getGROUPTYPE() {
                return grouptype;
            }

            /**
             * Sets the value of the grouptype property.
             * 
             */
            public void setGROUPTYPE(short value) {
                this.grouptype = value;
            }

            /**
             * Gets the value of the groupname property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getGROUPNAME() {
                return groupname;
            }

            /**
             * Sets the value of the groupname property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setGROUPNAME(String value) {
                this.groupname = value;
            }

            /**
             * Gets the value of the initializationdate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getINITIALIZATIONDATE() {
                return initializationdate;
            }

            /**
             * Sets the value of the initializationdate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setINITIALIZATIONDATE(XMLGregorianCalendar value) {
                this.initializationdate = value;
            }

            /**
             * Gets the value of the activestateduration property.
             * 
             * @return
             *     possible object is
             *     {@link Integer }
             *     
             */
            public Integer getACTIVESTATEDURATION() {
                return activestateduration;
            }

            /**
             * Sets the value of the activestateduration property.
             * 
             * @param value
             *     allowed object is
             *     {@link Integer }
             *     
             */
            public void setACTIVESTATEDURATION(Integer value) {
                this.activestateduration = value;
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
             * Gets the value of the lastactivemember property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getLASTACTIVEMEMBER() {
                return lastactivemember;
            }

            /**
             * Sets the value of the lastactivemember property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setLASTACTIVEMEMBER(String value) {
                this.lastactivemember = value;
            }

            /**
             * Gets the value of the keycount property.
             * 
             * @return
             *     possible object is
             *     {@link Integer }
             *     
             */
            public Integer getKEYCOUNT() {
                return keycount;
            }

            /**
             * Sets the value of the keycount property.
             * 
             * @param value
             *     allowed object is
             *     {@link Integer }
             *     
             */
            public void setKEYCOUNT(Integer value) {
                this.keycount = value;
            }

            /**
             * Gets the value of the keyunused property.
             * 
             * @return
             *     possible object is
             *     {@link Integer }
             *     
             */
            public Integer getKEYUNUSED() {
                return keyunused;
            }

            /**
             * Sets the value of the keyunused property.
             * 
             * @param value
             *     allowed object is
             *     {@link Integer }
             *     
             */
            public void setKEYUNUSED(Integer value) {
                this.keyunused = value;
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


    // This is the group membership table. Each Row links one group id to one member id.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTGROUPMEMBERS {

        // A missing Row element leaves this field null until getRow is first called.
        @XmlElement(name = "Row")
        protected List<KMTGROUPMEMBERS.Row> row;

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
         * {@link KMTGROUPMEMBERS.Row }
         * 
         * 
         */
        public List<KMTGROUPMEMBERS.Row> getRow() {
            // getRow never returns null; a membership table with no rows yields an empty,
            // modifiable list.
            if (row == null) {
                row = new ArrayList<KMTGROUPMEMBERS.Row>();
            }
            return this.row;
        }


        // Five elements are always written in this order, and GROUPID always comes first.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "groupid",
            "memberid",
            "membertype",
            "memseqno",
            "lastupdatetimestamp"
        })
        public static class Row {

            // Both GROUPID and MEMBERID carry @PrimaryKey, whereas the other marked tables mark
            // only UUID. Any code that collects marked fields must expect two of them here.
            @XmlElement(name = "GROUPID", required = true)
            @PrimaryKey
            protected String groupid;
            @XmlElement(name = "MEMBERID", required = true)
            @PrimaryKey
            protected String memberid;
            // MEMBERTYPE is a short and MEMSEQNO an int. As primitives, a missing element reads as
            // 0.
            @XmlElement(name = "MEMBERTYPE")
            protected short membertype;
            // Nothing here checks that MEMSEQNO is unique within a group, or that its values run
            // in any order.
            @XmlElement(name = "MEMSEQNO")
            protected int memseqno;
            // The value is written in xs:dateTime form with whatever time zone the calendar holds.
            // The calendar is returned as stored, so editing it edits the row.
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
 * Root element SKLMDB. XmlAccessType.FIELD makes JAXB read and write the fields directly, even the
 * protected ones, and ignore the getters and setters. Any mapping annotation must therefore sit on
 * a field; on an accessor it would not take effect. The empty propOrder imposes no fixed order on
 * the root's children, unlike the Row types below, whose element order is fixed.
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
     *         &lt;element name="Row" maxOccurs="unbounded" minOccurs="0"/>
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
    public static class KMTKEY {

        // Each Row element under this table becomes one entry. The schema allows zero or more of
        // them.
        @XmlElement(name = "Row")
        protected List<KMTKEY.Row> row;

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
         * {@link KMTKEY.Row }
         * 
         * 
         * @return
         *     The value of the row property.
         */
        public List<KMTKEY.Row> getRow() {
            // The field stays null when an unmarshalled table had no Row elements and nothing has
            // called this method yet. Creating the list here means callers never get null, and a
            // table with zero rows comes back as an empty list. Code in this class that reads the
            // field directly must allow for null.
            if (row == null) {
                row = new ArrayList<KMTKEY.Row>();
            }
            // This returns the live list itself, and no setter exists. To replace the rows, clear
            // this list and add to it. The list keeps rows in the order they were read or added,
            // and it also keeps duplicates. Nothing here rejects two rows with the same
            // @PrimaryKey value.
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
         *         &lt;element name="TYPE" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="DESCRIPTION" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
         *         &lt;element name="ALGORITHM" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
         *         &lt;element name="LENGTH" type="{http://www.w3.org/2001/XMLSchema}int" nillable="true"/>
         *         &lt;element name="CREATIONDATE" type="{http://www.w3.org/2001/XMLSchema}dateTime" nillable="true"/>
         *         &lt;element name="EXPIRATIONDATE" type="{http://www.w3.org/2001/XMLSchema}dateTime" nillable="true"/>
         *         &lt;element name="RETIREDATE" type="{http://www.w3.org/2001/XMLSchema}dateTime" nillable="true"/>
         *         &lt;element name="DESTROYDATE" type="{http://www.w3.org/2001/XMLSchema}dateTime" nillable="true"/>
         *         &lt;element name="AUTOSTATECHANGE" type="{http://www.w3.org/2001/XMLSchema}short"/>
         *         &lt;element name="ACTIVATIONDATE" type="{http://www.w3.org/2001/XMLSchema}dateTime" nillable="true"/>
         *         &lt;element name="COMPROMISEDATE" type="{http://www.w3.org/2001/XMLSchema}dateTime" nillable="true"/>
         *         &lt;element name="ARCHIVETIME" type="{http://www.w3.org/2001/XMLSchema}dateTime" nillable="true"/>
         *         &lt;element name="STATE" type="{http://www.w3.org/2001/XMLSchema}int" nillable="true"/>
         *         &lt;element name="PREVSTATE" type="{http://www.w3.org/2001/XMLSchema}int" nillable="true"/>
         *         &lt;element name="OWNER" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
         *         &lt;element name="HASHVALUE" type="{http://www.w3.org/2001/XMLSchema}base64Binary"/>
         *         &lt;element name="VERSION" type="{http://www.w3.org/2001/XMLSchema}int"/>
         *         &lt;element name="PENDING" type="{http://www.w3.org/2001/XMLSchema}short" nillable="true"/>
         *         &lt;element name="FORMAT" type="{http://www.w3.org/2001/XMLSchema}short" nillable="true"/>
         *         &lt;element name="LEASE_TIME" type="{http://www.w3.org/2001/XMLSchema}int" nillable="true"/>
         *         &lt;element name="CONTACT_INFO" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
         *         &lt;element name="LAST_CHANGED_DATE" type="{http://www.w3.org/2001/XMLSchema}dateTime" nillable="true"/>
         *         &lt;element name="OPERATIONAL_POLICY" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
         *         &lt;element name="COMPROMISE_OCCURRENCE_DATE" type="{http://www.w3.org/2001/XMLSchema}dateTime" nillable="true"/>
         *         &lt;element name="PROCESS_START_DATE" type="{http://www.w3.org/2001/XMLSchema}dateTime" nillable="true"/>
         *         &lt;element name="PROTECT_STOP_DATE" type="{http://www.w3.org/2001/XMLSchema}dateTime" nillable="true"/>
         *         &lt;element name="REVOKE_REASON_CODE" type="{http://www.w3.org/2001/XMLSchema}int" nillable="true"/>
         *         &lt;element name="REVOKE_REASON_MESSAGE" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
         *         &lt;element name="USAGE_VALUE" type="{http://www.w3.org/2001/XMLSchema}decimal" nillable="true"/>
         *         &lt;element name="USAGE_TOTAL" type="{http://www.w3.org/2001/XMLSchema}decimal" nillable="true"/>
         *         &lt;element name="USAGE_LIMIT_TYPE" type="{http://www.w3.org/2001/XMLSchema}short" nillable="true"/>
         *         &lt;element name="CRYPTO_USAGE" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
         *         &lt;element name="KEY_DATA" type="{http://www.w3.org/2001/XMLSchema}base64Binary" nillable="true"/>
         *         &lt;element name="X509EXT_SKI" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
         *         &lt;element name="SHA1PUBKEY_SKI" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
         *         &lt;element name="ORIGINAL_CREATION_DATE" type="{http://www.w3.org/2001/XMLSchema}dateTime" nillable="true"/>
         *         &lt;element name="CREATED_BY" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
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

            // Every field name in this class must appear exactly once in the propOrder list above,
            // and that list must name nothing else. A rename that skips the list makes JAXBContext
            // creation fail. The list also fixes the order in which the elements are written. UUID
            // is the only @PrimaryKey field in this row.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            // required = true only describes the schema. Without a schema set on the unmarshaller,
            // a missing TYPE element leaves this field null, and a null value is simply left out
            // when marshalling.
            @XmlElement(name = "TYPE", required = true)
            protected String type;
            // nillable = true means a null value is written as an empty element with
            // xsi:nil="true" rather than left out. So null and absent are handled differently on
            // output.
            @XmlElement(name = "DESCRIPTION", required = true, nillable = true)
            protected String description;
            @XmlElement(name = "ALGORITHM", required = true, nillable = true)
            protected String algorithm;
            // The field is a boxed Integer, so LENGTH can be nil. type = Integer.class keeps the
            // binding on the wrapper, not on int.
            @XmlElement(name = "LENGTH", required = true, type = Integer.class, nillable = true)
            protected Integer length;
            // The value is declared as xs:dateTime. XMLGregorianCalendar is mutable, so the getter
            // and setter share one instance with the caller, and a change made through either side
            // shows in this row.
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
            // This is a primitive with no required flag, so it can never be null. It is always
            // written, and it holds 0 when the element was absent or the row was built in code
            // without a call to the setter.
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
            // STATE and PREVSTATE are both nullable Integers. This code does not check or enforce
            // any link between the two values.
            @XmlElement(name = "STATE", required = true, type = Integer.class, nillable = true)
            protected Integer state;
            @XmlElement(name = "PREVSTATE", required = true, type = Integer.class, nillable = true)
            protected Integer prevstate;
            @XmlElement(name = "OWNER", required = true, nillable = true)
            protected String owner;
            // Base64 binary. It is required but not nillable, so a null array is left out on
            // marshal, not written as nil. The getter returns this same array, not a copy.
            @XmlElement(name = "HASHVALUE", required = true)
            protected byte[] hashvalue;
            // This is a primitive int, so VERSION is 0 when the element is missing. Code reading
            // it cannot tell a missing element from a real 0.
            @XmlElement(name = "VERSION")
            protected int version;
            // defaultValue = "0" is recorded only in the binding. The field has no initializer, so
            // a Row created in code holds null here until setPENDING is called.
            @XmlElement(name = "PENDING", required = true, type = Short.class, defaultValue = "0", nillable = true)
            protected Short pending;
            @XmlElement(name = "FORMAT", required = true, type = Short.class, nillable = true)
            protected Short format;
            // The XML name LEASE_TIME maps to the Java name leasetime with the underscore dropped.
            // propOrder uses the Java name, and the XML uses the annotated name.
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
            // BigDecimal keeps the xs:decimal value exactly, with no binary rounding. Compare
            // values with compareTo, not equals: for example, 1.0 and 1.00 are equal under
            // compareTo but unequal under equals.
            @XmlElement(name = "USAGE_VALUE", required = true, nillable = true)
            protected BigDecimal usagevalue;
            @XmlElement(name = "USAGE_TOTAL", required = true, nillable = true)
            protected BigDecimal usagetotal;
            // This is a nullable Short, unlike the primitive AUTOSTATECHANGE, so it can carry nil.
            @XmlElement(name = "USAGE_LIMIT_TYPE", required = true, type = Short.class, nillable = true)
            protected Short usagelimittype;
            @XmlElement(name = "CRYPTO_USAGE", required = true, nillable = true)
            protected String cryptousage;
            // Base64 binary that can be nil. A null array is written as xsi:nil. An array of
            // length 0 is written as an empty element, not as nil.
            @XmlElement(name = "KEY_DATA", required = true, nillable = true)
            protected byte[] keydata;
            // X509EXT_SKI and SHA1PUBKEY_SKI are held as plain strings. This class does not parse
            // or check their content.
            @XmlElement(name = "X509EXT_SKI", required = true, nillable = true)
            protected String x509EXTSKI;
            @XmlElement(name = "SHA1PUBKEY_SKI", required = true, nillable = true)
            protected String sha1PUBKEYSKI;
            @XmlElement(name = "ORIGINAL_CREATION_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar originalcreationdate;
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
                // This can return null even though UUID is required, because nothing here enforces
                // the required flag on unmarshal.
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
                // This returns the shared calendar instance, so mutating it changes this row.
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
                // This never returns null. It returns 0 when the element was missing.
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
                // This returns the stored array itself, so changing its bytes changes this row.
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
                // The array is kept by reference. Later changes to the caller's array show in this
                // row.
                this.hashvalue = value;
            }

            /**
             * Gets the value of the version property.
             *
             */
            public int getVERSION() {
                // This never returns null. It returns 0 when the element was missing.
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
                // This may return null, both for a nil element and for a Row built in code,
                // whatever the "0" default says.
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
                // This returns the stored BigDecimal. BigDecimal is immutable, so sharing the
                // instance cannot change this row.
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
                // This returns the stored array itself, not a copy.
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
                // The cast changes nothing, because the value already has type byte[]. The
                // caller's array is stored by reference, not copied.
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
     *         &lt;element name="Row" maxOccurs="unbounded" minOccurs="0"/>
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
    public static class KMTKEYGROUPMEMBERS {

        // Each Row element becomes one entry. Zero rows give an empty list from getRow.
        @XmlElement(name = "Row")
        protected List<KMTKEYGROUPMEMBERS.Row> row;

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
         * {@link KMTKEYGROUPMEMBERS.Row }
         * 
         * 
         * @return
         *     The value of the row property.
         */
        public List<KMTKEYGROUPMEMBERS.Row> getRow() {
            // The field is null until rows are unmarshalled or this method is first called. After
            // that, getRow never returns null.
            if (row == null) {
                row = new ArrayList<KMTKEYGROUPMEMBERS.Row>();
            }
            // This returns the live list. Nothing here checks for duplicate GROUP_ID and MEMBER_ID
            // pairs.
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
         *         &lt;element name="GROUP_ID" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="MEMBER_TYPE" type="{http://www.w3.org/2001/XMLSchema}int"/>
         *         &lt;element name="MEMBER_ID" type="{http://www.w3.org/2001/XMLSchema}string"/>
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
            "groupid",
            "membertype",
            "memberid",
            "lastupdatetimestamp"
        })
        public static class Row {

            // GROUP_ID and MEMBER_ID together form this row's key, and MEMBER_TYPE is not part of
            // it. The same MEMBER_ID may appear under different GROUP_IDs.
            @XmlElement(name = "GROUP_ID", required = true)
            @PrimaryKey
            protected String groupid;
            // This is a primitive int with no required flag. It is always written, and it is 0
            // when the element is missing.
            @XmlElement(name = "MEMBER_TYPE")
            protected int membertype;
            @XmlElement(name = "MEMBER_ID", required = true)
            @PrimaryKey
            protected String memberid;
            // This timestamp is required and not nillable. A null value is left out on marshal,
            // and a missing element leaves the field null when no schema is applied.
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
                // A single-field lookup on GROUP_ID may match several rows, because the key is the
                // GROUP_ID and MEMBER_ID pair.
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
                // This never returns null. It returns 0 when the element was missing.
                return membertype;
            }

            /**
             * Sets the value of the membertype property.
             * 
             */
            public void setMEMBERTYPE(int value) {
                this.membertype = value;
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
             * Gets the value of the lastupdatetimestamp property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                // This returns the shared calendar instance, not a copy.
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
     *         &lt;element name="Row" maxOccurs="unbounded" minOccurs="0"/>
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
    public static class KMTKEYGROUPS {

        // Each Row element becomes one entry. Zero rows give an empty list from getRow.
        @XmlElement(name = "Row")
        protected List<KMTKEYGROUPS.Row> row;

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
         * {@link KMTKEYGROUPS.Row }
         * 
         * 
         * @return
         *     The value of the row property.
         */
        public List<KMTKEYGROUPS.Row> getRow() {
            // The field is null until rows are unmarshalled or this method is first called. After
            // that, getRow never returns null.
            if (row == null) {
                row = new ArrayList<KMTKEYGROUPS.Row>();
            }
            // This returns the live list. Nothing here checks for duplicate UUIDs.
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
         *         &lt;element name="NAME" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="KEY_GROUP_TYPE" type="{http://www.w3.org/2001/XMLSchema}int"/>
         *         &lt;element name="REF_IDENTIFIER" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
         *         &lt;element name="DESCRIPTION" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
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
            "name",
            "keygrouptype",
            "refidentifier",
            "description",
            "lastupdatetimestamp"
        })
        public static class Row {

            // UUID is this row's only key field. NAME is required but is not part of the key, so
            // two rows may share a NAME.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            @XmlElement(name = "NAME", required = true)
            protected String name;
            // This is a primitive int, so KEY_GROUP_TYPE is always written and defaults to 0.
            @XmlElement(name = "KEY_GROUP_TYPE")
            protected int keygrouptype;
            // REF_IDENTIFIER and DESCRIPTION can be nil. A null value is written as xsi:nil, not
            // left out.
            @XmlElement(name = "REF_IDENTIFIER", required = true, nillable = true)
            protected String refidentifier;
            @XmlElement(name = "DESCRIPTION", required = true, nillable = true)
            protected String description;
            // This timestamp is required and not nillable. A null value is left out on marshal.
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
                // This never returns null. It returns 0 when the element was missing.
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
                // This returns the shared calendar instance, not a copy.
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
     *         &lt;element name="Row" maxOccurs="unbounded" minOccurs="0"/>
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

        // Each Row element becomes one entry. Zero rows give an empty list from getRow.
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
         * @return
         *     The value of the row property.
         */
        public List<KMTKEYPOLICYRN.Row> getRow() {
            // The field is null until rows are unmarshalled or this method is first called. After
            // that, getRow never returns null.
            if (row == null) {
                row = new ArrayList<KMTKEYPOLICYRN.Row>();
            }
            // This returns the live list. Nothing here checks for duplicate UUID and POLICYID
            // pairs.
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

            // UUID and POLICYID together form the key, so one UUID can appear in many rows, each
            // with a different POLICYID.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            // POLICYID is required and not nillable. A null value is left out on marshal.
            @XmlElement(name = "POLICYID", required = true)
            @PrimaryKey
            protected String policyid;
            // This timestamp is required and not nillable. A null value is left out on marshal.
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
                // A lookup by UUID alone may match several rows here, because the key is the UUID
                // and POLICYID pair.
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
                // This returns the shared calendar instance, not a copy.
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
     *         &lt;element name="Row" maxOccurs="unbounded" minOccurs="0"/>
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

        // Each Row element becomes one entry. Zero rows give an empty list from getRow.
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
         * @return
         *     The value of the row property.
         */
        public List<KMTKEYSTR.Row> getRow() {
            // The field is null until rows are unmarshalled or this method is first called. After
            // that, getRow never returns null.
            if (row == null) {
                row = new ArrayList<KMTKEYSTR.Row>();
            }
            // This returns the live list. Nothing here checks for duplicate UUIDs.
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
         *         &lt;element name="KEYSTOREPWD" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
         *         &lt;element name="KEYSTORETYPE" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
         *         &lt;element name="KEYSTORENAME" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="USERID" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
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

            // UUID is this row's only key field. KEYSTORELOCATION and KEYSTORENAME are required
            // but are not part of the key.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            @XmlElement(name = "KEYSTORELOCATION", required = true)
            protected String keystorelocation;
            // The value is held as a String and written as element text with the rest of the row.
            // A null value is written as xsi:nil.
            @XmlElement(name = "KEYSTOREPWD", required = true, nillable = true)
            protected String keystorepwd;
            // KEYSTORETYPE and USERID can be nil. A null value is written as xsi:nil, not left
            // out.
            @XmlElement(name = "KEYSTORETYPE", required = true, nillable = true)
            protected String keystoretype;
            @XmlElement(name = "KEYSTORENAME", required = true)
            protected String keystorename;
            @XmlElement(name = "USERID", required = true, nillable = true)
            protected String userid;
            // This is a primitive int, so VERSION is 0 when the element is missing.
            @XmlElement(name = "VERSION")
            protected int version;
            // This timestamp is required and not nillable. A null value is left out on marshal.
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
                // This returns the value as stored, with no conversion.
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
                // This never returns null. It returns 0 when the element was missing.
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
                // This returns the shared calendar instance, not a copy.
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
 * Root of the exported database document, with one nested type per table. An empty propOrder puts
 * the child elements in an xs:all group, so the table elements may appear in any order. FIELD
 * access means JAXB binds the fields directly, and the upper-case accessor names play no part in
 * the XML.
 */

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTKEYSTRRN {
		// Each table holds zero or more Row elements. A table with no rows leaves this field null
		// until getRow is first called.
		@XmlElement(name = "Row")
		protected List<KMTKEYSTRRN.Row> row;

		// Never returns null. The list is created on first use and handed back live, so rows added
		// through it are marshalled with the table.
		public List<KMTKEYSTRRN.Row> getRow() {
			if (row == null) {
				row = new ArrayList<>();
			}
			return row;
		}

		// Each table's row type is an anonymous type (name ""). Every field must be listed in
		// propOrder, or JAXB rejects the class. A new column needs both a field and a propOrder
		// entry, and the list sets the element order on output.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "uuid", "keystoreid", "alias", "keypassword", "devicetypeid",
				"lastupdatetimestamp" })
		public static class Row {
			// UUID, KEYSTOREID and ALIAS together form this table's key.
			@XmlElement(name = "UUID", required = true)
			@SKLMDB.PrimaryKey
			protected String uuid;
			@XmlElement(name = "KEYSTOREID", required = true)
			@SKLMDB.PrimaryKey
			protected String keystoreid;
			@XmlElement(name = "ALIAS", required = true)
			@SKLMDB.PrimaryKey
			protected String alias;
			// required plus nillable means the element is always written. A null password is
			// written as xsi:nil rather than being left out.
			@XmlElement(name = "KEYPASSWORD", required = true, nillable = true)
			protected String keypassword;
			// A primitive short cannot hold null, so a missing DEVICE_TYPE_ID reads as 0. That
			// matches the declared default.
			@XmlElement(name = "DEVICE_TYPE_ID", defaultValue = "0")
			protected short devicetypeid;
			// Written as xs:dateTime. The XMLGregorianCalendar is marshalled with whatever
			// timezone it already holds.
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;

			public String getUUID() {
				return this.uuid;
			}

			public void setUUID(String value) {
				this.uuid = value;
			}

			public String getKEYSTOREID() {
				return this.keystoreid;
			}

			public void setKEYSTOREID(String value) {
				this.keystoreid = value;
			}

			public String getALIAS() {
				return this.alias;
			}

			public void setALIAS(String value) {
				this.alias = value;
			}

			public String getKEYPASSWORD() {
				return this.keypassword;
			}

			public void setKEYPASSWORD(String value) {
				this.keypassword = value;
			}

			public short getDEVICETYPEID() {
				return this.devicetypeid;
			}

			public void setDEVICETYPEID(short value) {
				this.devicetypeid = value;
			}

			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return this.lastupdatetimestamp;
			}

			public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
				this.lastupdatetimestamp = value;
			}

		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTKMIPATTRALTERNATIVENAME {
		// Unqualified Row here resolves to this class's own nested Row, not to another table's Row
		// type.
		@XmlElement(name = "Row")
		protected List<Row> row;

		public List<Row> getRow() {
			if (row == null) {
				row = new ArrayList<>();
			}
			return row;
		}

		// MANAGED_OBJECT_UUID and INDEX_ID form the key. Several alternative names per object are
		// told apart by INDEX_ID.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "managedobjectuuid", "alternativename", "type", "indexid",
				"lastupdatetimestamp" })
		public static class Row {
			@XmlElement(name = "MANAGED_OBJECT_UUID", required = true)
			@SKLMDB.PrimaryKey
			protected String managedobjectuuid;
			@XmlElement(name = "ALTERNATIVE_NAME", required = true)
			protected String alternativename;
			// TYPE is not part of the key and cannot be null. An absent element reads as 0.
			@XmlElement(name = "TYPE")
			protected short type;
			@XmlElement(name = "INDEX_ID")
			@SKLMDB.PrimaryKey
			protected short indexid;
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;

			public String getMANAGEDOBJECTUUID() {
				return this.managedobjectuuid;
			}

			public void setMANAGEDOBJECTUUID(String value) {
				this.managedobjectuuid = value;
			}

			public String getALTERNATIVENAME() {
				return this.alternativename;
			}

			public void setALTERNATIVENAME(String value) {
				this.alternativename = value;
			}

			public short getTYPE() {
				return this.type;
			}

			public void setTYPE(short value) {
				this.type = value;
			}

			public short getINDEXID() {
				return this.indexid;
			}

			public void setINDEXID(short value) {
				this.indexid = value;
			}

			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return this.lastupdatetimestamp;
			}

			public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
				this.lastupdatetimestamp = value;
			}

		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTKMIPATTRAPPINFO {
		@XmlElement(name = "Row")
		protected List<Row> row;

		public List<Row> getRow() {
			if (row == null) {
				row = new ArrayList<>();
			}
			return row;
		}

		// MANAGED_OBJECT_UUID and INDEX_ID form the key. Namespace and info are required
		// non-nillable strings, so a null value is dropped from the output.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "managedobjectuuid", "appnamespace", "appinfo", "indexid",
				"lastupdatetimestamp" })
		public static class Row {
			@XmlElement(name = "MANAGED_OBJECT_UUID", required = true)
			@SKLMDB.PrimaryKey
			protected String managedobjectuuid;
			@XmlElement(name = "APP_NAMESPACE", required = true)
			protected String appnamespace;
			@XmlElement(name = "APP_INFO", required = true)
			protected String appinfo;
			@XmlElement(name = "INDEX_ID")
			@SKLMDB.PrimaryKey
			protected short indexid;
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;

			public String getMANAGEDOBJECTUUID() {
				return this.managedobjectuuid;
			}

			public void setMANAGEDOBJECTUUID(String value) {
				this.managedobjectuuid = value;
			}

			public String getAPPNAMESPACE() {
				return this.appnamespace;
			}

			public void setAPPNAMESPACE(String value) {
				this.appnamespace = value;
			}

			public String getAPPINFO() {
				return this.appinfo;
			}

			public void setAPPINFO(String value) {
				this.appinfo = value;
			}

			public short getINDEXID() {
				return this.indexid;
			}

			public void setINDEXID(short value) {
				this.indexid = value;
			}

			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return this.lastupdatetimestamp;
			}

			public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
				this.lastupdatetimestamp = value;
			}

		}
	}

	// Same shape as KMTKMIPATTRCERTSUBJECT but a separate type, so the two tables keep distinct
	// element types. A change to one does not reach the other.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTKMIPATTRCERTISSUER {
		@XmlElement(name = "Row")
		protected List<KMTKMIPATTRCERTISSUER.Row> row;

		public List<KMTKMIPATTRCERTISSUER.Row> getRow() {
			if (row == null) {
				row = new ArrayList<>();
			}
			return row;
		}

		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "certuuid", "alternativename", "indexid", "lastupdatetimestamp" })
		public static class Row {
			@XmlElement(name = "CERT_UUID", required = true)
			@SKLMDB.PrimaryKey
			protected String certuuid;
			// Always written, and written as xsi:nil when null.
			@XmlElement(name = "ALTERNATIVE_NAME", required = true, nillable = true)
			protected String alternativename;
			@XmlElement(name = "INDEX_ID")
			@SKLMDB.PrimaryKey
			protected short indexid;
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;

			public String getCERTUUID() {
				return this.certuuid;
			}

			public void setCERTUUID(String value) {
				this.certuuid = value;
			}

			public String getALTERNATIVENAME() {
				return this.alternativename;
			}

			public void setALTERNATIVENAME(String value) {
				this.alternativename = value;
			}

			public short getINDEXID() {
				return this.indexid;
			}

			public void setINDEXID(short value) {
				this.indexid = value;
			}

			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return this.lastupdatetimestamp;
			}

			public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
				this.lastupdatetimestamp = value;
			}

		}

	}

	// Keyed on CERT_UUID and INDEX_ID, like the issuer table.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTKMIPATTRCERTSUBJECT {
		@XmlElement(name = "Row")
		protected List<KMTKMIPATTRCERTSUBJECT.Row> row;

		public List<KMTKMIPATTRCERTSUBJECT.Row> getRow() {
			if (row == null) {
				row = new ArrayList<>();
			}
			return row;
		}

		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "certuuid", "alternativename", "indexid", "lastupdatetimestamp" })
		public static class Row {
			@XmlElement(name = "CERT_UUID", required = true)
			@SKLMDB.PrimaryKey
			protected String certuuid;
			@XmlElement(name = "ALTERNATIVE_NAME", required = true, nillable = true)
			protected String alternativename;
			@XmlElement(name = "INDEX_ID")
			@SKLMDB.PrimaryKey
			protected short indexid;
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;

			public String getCERTUUID() {
				return this.certuuid;
			}

			public void setCERTUUID(String value) {
				this.certuuid = value;
			}

			public String getALTERNATIVENAME() {
				return this.alternativename;
			}

			public void setALTERNATIVENAME(String value) {
				this.alternativename = value;
			}

			public short getINDEXID() {
				return this.indexid;
			}

			public void setINDEXID(short value) {
				this.indexid = value;
			}

			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return this.lastupdatetimestamp;
			}

			public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
				this.lastupdatetimestamp = value;
			}
		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTKMIPATTRCRYPTOPARAMS {
		@XmlElement(name = "Row")
		protected List<KMTKMIPATTRCRYPTOPARAMS.Row> row;

		public List<KMTKMIPATTRCRYPTOPARAMS.Row> getRow() {
			if (row == null) {
				row = new ArrayList<>();
			}
			return row;
		}

		// Nullable columns use Integer with nillable = true, so a null stays distinct from 0. The
		// int and short fields below cannot carry null, and a missing element reads as 0.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "blockciphermode", "paddingmethod", "hashingalgorithm", "roletype",
				"managedobjectuuid", "indexid", "cryptographicalgorithm", "randomiv", "saltlength", "psource",
				"maskgenerator", "maskgeneratorhashingalgo", "taglength", "lastupdatetimestamp" })
		public static class Row {
			// Must be declared as Integer.class so JAXB binds the wrapper type and can write or
			// read xsi:nil.
			@XmlElement(name = "BLOCK_CIPHER_MODE", required = true, type = Integer.class, nillable = true)
			protected Integer blockciphermode;
			@XmlElement(name = "PADDING_METHOD", required = true, type = Integer.class, nillable = true)
			protected Integer paddingmethod;
			@XmlElement(name = "HASHING_ALGORITHM", required = true, type = Integer.class, nillable = true)
			protected Integer hashingalgorithm;
			@XmlElement(name = "ROLE_TYPE", required = true, type = Integer.class, nillable = true)
			protected Integer roletype;
			@XmlElement(name = "MANAGED_OBJECT_UUID", required = true)
			@SKLMDB.PrimaryKey
			protected String managedobjectuuid;
			// INDEX_ID is a primitive short in the key. Rows that omit it all get index 0, so they
			// collide on MANAGED_OBJECT_UUID alone.
			@XmlElement(name = "INDEX_ID")
			@SKLMDB.PrimaryKey
			protected short indexid;
			@XmlElement(name = "CRYPTOGRAPHIC_ALGORITHM")
			protected int cryptographicalgorithm;
			@XmlElement(name = "RANDOM_IV")
			protected short randomiv;
			@XmlElement(name = "SALT_LENGTH")
			protected int saltlength;
			// P_SOURCE is required but not nillable. A null value here is simply left out of the
			// output, not written as nil.
			@XmlElement(name = "P_SOURCE", required = true)
			protected String psource;
			@XmlElement(name = "MASK_GENERATOR")
			protected int maskgenerator;
			@XmlElement(name = "MASK_GENERATOR_HASHING_ALGO")
			protected int maskgeneratorhashingalgo;
			@XmlElement(name = "TAG_LENGTH")
			protected int taglength;
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;

			public Integer getBLOCKCIPHERMODE() {
				return this.blockciphermode;
			}

			public void setBLOCKCIPHERMODE(Integer value) {
				this.blockciphermode = value;
			}

			public Integer getPADDINGMETHOD() {
				return this.paddingmethod;
			}

			public void setPADDINGMETHOD(Integer value) {
				this.paddingmethod = value;
			}

			public Integer getHASHINGALGORITHM() {
				return this.hashingalgorithm;
			}

			public void setHASHINGALGORITHM(Integer value) {
				this.hashingalgorithm = value;
			}

			public Integer getROLETYPE() {
				return this.roletype;
			}

			public void setROLETYPE(Integer value) {
				this.roletype = value;
			}

			public String getMANAGEDOBJECTUUID() {
				return this.managedobjectuuid;
			}

			public void setMANAGEDOBJECTUUID(String value) {
				this.managedobjectuuid = value;
			}

			public short getINDEXID() {
				return this.indexid;
			}

			public void setINDEXID(short value) {
				this.indexid = value;
			}

			public int getCRYPTOGRAPHICALGORITHM() {
				return this.cryptographicalgorithm;
			}

			public void setCRYPTOGRAPHICALGORITHM(int value) {
				this.cryptographicalgorithm = value;
			}

			public short getRANDOMIV() {
				return this.randomiv;
			}

			public void setRANDOMIV(short value) {
				this.randomiv = value;
			}

			public int getSALTLENGTH() {
				return this.saltlength;
			}

			public void setSALTLENGTH(int value) {
				this.saltlength = value;
			}

			public String getPSOURCE() {
				return this.psource;
			}

			public void setPSOURCE(String value) {
				this.psource = value;
			}

			public int getMASKGENERATOR() {
				return this.maskgenerator;
			}

			public void setMASKGENERATOR(int value) {
				this.maskgenerator = value;
			}

			public int getMASKGENERATORHASHINGALGO() {
				return this.maskgeneratorhashingalgo;
			}

			public void setMASKGENERATORHASHINGALGO(int value) {
				this.maskgeneratorhashingalgo = value;
			}

			public int getTAGLENGTH() {
				return this.taglength;
			}

			public void setTAGLENGTH(int value) {
				this.taglength = value;
			}

			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return this.lastupdatetimestamp;
			}

			public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
				this.lastupdatetimestamp = value;
			}
		}
	}

	// Custom attributes are keyed on MANAGED_OBJECT_UUID, ATTR_NAME and INDEX_ID. The same name
	// may therefore repeat for one object under different indexes.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTKMIPATTRCUSTOM {
		@XmlElement(name = "Row")
		protected List<KMTKMIPATTRCUSTOM.Row> row;

		public List<KMTKMIPATTRCUSTOM.Row> getRow() {
			if (row == null) {
				row = new ArrayList<>();
			}
			return row;
		}

		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "managedobjectuuid", "type", "attrname", "attrvalue", "indexid",
				"lastupdatetimestamp" })
		public static class Row {
			@XmlElement(name = "MANAGED_OBJECT_UUID", required = true)
			@SKLMDB.PrimaryKey
			protected String managedobjectuuid;
			// TYPE is nullable here, unlike the primitive TYPE in KMTKMIPATTRALTERNATIVENAME.
			@XmlElement(name = "TYPE", required = true, type = Integer.class, nillable = true)
			protected Integer type;
			@XmlElement(name = "ATTR_NAME", required = true)
			@SKLMDB.PrimaryKey
			protected String attrname;
			@XmlElement(name = "ATTR_VALUE", required = true)
			protected String attrvalue;
			@XmlElement(name = "INDEX_ID")
			@SKLMDB.PrimaryKey
			protected short indexid;
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;

			public String getMANAGEDOBJECTUUID() {
				return this.managedobjectuuid;
			}

			public void setMANAGEDOBJECTUUID(String value) {
				this.managedobjectuuid = value;
			}

			public Integer getTYPE() {
				return this.type;
			}

			public void setTYPE(Integer value) {
				this.type = value;
			}

			public String getATTRNAME() {
				return this.attrname;
			}

			public void setATTRNAME(String value) {
				this.attrname = value;
			}

			public String getATTRVALUE() {
				return this.attrvalue;
			}

			public void setATTRVALUE(String value) {
				this.attrvalue = value;
			}

			public short getINDEXID() {
				return this.indexid;
			}

			public void setINDEXID(short value) {
				this.indexid = value;
			}

			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return this.lastupdatetimestamp;
			}

			public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
				this.lastupdatetimestamp = value;
			}
		}
	}

	// Digest rows are keyed on MANAGED_OBJECT_UUID and INDEX_ID.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTKMIPATTRDIGEST {
		@XmlElement(name = "Row")
		protected List<KMTKMIPATTRDIGEST.Row> row;

		public List<KMTKMIPATTRDIGEST.Row> getRow() {
			if (row == null) {
				row = new ArrayList<>();
			}
			return row;
		}

		// In propOrder the key fields are not listed first. This order is what fixes the element
		// order on output, so reordering it changes the written document.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "hashingalgorithm", "digestvalue", "managedobjectuuid", "indexid", "keyformat",
				"lastupdatetimestamp" })
		public static class Row {
			// HASHING_ALGORITHM is a primitive int here, so it cannot be null, whereas the crypto
			// params table stores it as a nullable Integer.
			@XmlElement(name = "HASHING_ALGORITHM")
			protected int hashingalgorithm;
			@XmlElement(name = "DIGEST_VALUE", required = true)
			protected String digestvalue;
			@XmlElement(name = "MANAGED_OBJECT_UUID", required = true)
			@SKLMDB.PrimaryKey
			protected String managedobjectuuid;
			@XmlElement(name = "INDEX_ID")
			@SKLMDB.PrimaryKey
			protected short indexid;
			@XmlElement(name = "KEY_FORMAT")
			protected short keyformat;
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;

			public int getHASHINGALGORITHM() {
				return this.hashingalgorithm;
			}

			public void setHASHINGALGORITHM(int value) {
				this.hashingalgorithm = value;
			}

			public String getDIGESTVALUE() {
				return this.digestvalue;
			}

			public void setDIGESTVALUE(String value) {
				this.digestvalue = value;
			}

			public String getMANAGEDOBJECTUUID() {
				return this.managedobjectuuid;
			}

			public void setMANAGEDOBJECTUUID(String value) {
				this.managedobjectuuid = value;
			}

			public short getINDEXID() {
				return this.indexid;
			}

			public void setINDEXID(short value) {
				this.indexid = value;
			}

			public short getKEYFORMAT() {
				return this.keyformat;
			}

			public void setKEYFORMAT(short value) {
				this.keyformat = value;
			}

			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return this.lastupdatetimestamp;
			}

			public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
				this.lastupdatetimestamp = value;
			}

		}
	}

/**
 * JAXB root element of the SKLMDB document. Nested types describe database
 * tables, such as the KMIP attribute, link, name, group, client encrypt/decrypt
 * and opaque object tables. Each one has a list of row entries with XML-bound
 * fields and their accessors.
 */

    /**
     * <p>
     * Java class for anonymous complex type.
     *
     * <p>
     * The following schema fragment specifies the expected content contained within this class.
     *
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
    public static class KMTKMIPATTRHSMATTRIBUTES {

        // With field access, JAXB binds this field itself, and the getter is not used. The field
        // name is listed as "row" in this class's propOrder. A rename has to change both, or JAXB
        // rejects the class when the context is built.
        @XmlElement(name = "Row")
        protected List<KMTKMIPATTRHSMATTRIBUTES.Row> row;

        /**
         * Gets the value of the row property.
         *
         * <p>
         * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is
         * not a <CODE>set</CODE> method for the row property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         *
         * <pre>
         * getRow().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list {@link KMTKMIPATTRHSMATTRIBUTES.Row }
         *
         *
         *
         */
        public List<KMTKMIPATTRHSMATTRIBUTES.Row> getRow() {
            // JAXB fills this field directly under field access and leaves it null when a table
            // element has no Row children, since Row may occur zero times. Creating the list on
            // first call means callers always get a non-null list, empty for an empty table. Items
            // added to it go into the object that gets marshalled.
            if (row == null) {
                row = new ArrayList<KMTKMIPATTRHSMATTRIBUTES.Row>();
            }
            return this.row;
        }

        /**
         * <p>
         * Java class for anonymous complex type.
         *
         * <p>
         * The following schema fragment specifies the expected content contained within this class.
         *
         *
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="{}MANAGED_OBJECT_UUID"/>
         *         &lt;element ref="{}OBJECT_TYPE"/>
         *         &lt;element ref="{}SENSITIVE"/>
         *         &lt;element ref="{}ALWAYS_SENSITIVE"/>
         *         &lt;element ref="{}EXTRACTABLE"/>
         *         &lt;element ref="{}NEVER_EXTRACTABLE"/>
         *         &lt;element ref="{}PKCS12_FRIENDLY_NAME"/>
         *         &lt;element ref="{}SHORT_UNIQUE_IDENTIFIER"/>
         *         &lt;element ref="{}LAST_UPDATE_TIMESTAMP"/>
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

            // No field in this row carries PrimaryKey, so reflection over it finds no key columns.
            // Field names here are tied to the propOrder list above, and a rename must be made in
            // both places. The upper-case accessors are not bound, because access is by field.
            @XmlElement(name = "MANAGED_OBJECT_UUID", required = true)
            protected String managedobjectuuid;
            @XmlElement(name = "OBJECT_TYPE", required = true)
            protected String objecttype;
            // A primitive short: when SENSITIVE is absent the field keeps 0, so a missing element
            // and a stored 0 cannot be told apart after unmarshalling. The same holds for the
            // other short flags in this row.
            @XmlElement(name = "SENSITIVE")
            protected short sensitive;
            @XmlElement(name = "ALWAYS_SENSITIVE")
            protected short alwayssensitive;
            @XmlElement(name = "EXTRACTABLE")
            protected short extractable;
            @XmlElement(name = "NEVER_EXTRACTABLE")
            protected short neverextractable;
            @XmlElement(name = "PKCS12_FRIENDLY_NAME", required = true)
            protected String pkcs12FRIENDLYNAME;
            @XmlElement(name = "SHORT_UNIQUE_IDENTIFIER", required = true)
            protected String shortuniqueidentifier;
            // The dateTime schema type makes the calendar be written in xs:dateTime form: date,
            // time and any zone offset it holds.
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the managedobjectuuid property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getMANAGEDOBJECTUUID() {
                // Accessors are not used by JAXB under field access. Values set here are read
                // straight from the field when marshalling.
                return managedobjectuuid;
            }

            /**
             * Sets the value of the managedobjectuuid property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setMANAGEDOBJECTUUID(String value) {
                // The setter accepts null. required in the annotation only shapes the schema, and
                // nothing here checks it.
                this.managedobjectuuid = value;
            }

            /**
             * Gets the value of the objecttype property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getOBJECTTYPE() {
                return objecttype;
            }

            /**
             * Sets the value of the objecttype property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setOBJECTTYPE(String value) {
                this.objecttype = value;
            }

            /**
             * Gets the value of the sensitive property.
             *
             */
            public short getSENSITIVE() {
                return sensitive;
            }

            /**
             * Sets the value of the sensitive property.
             *
             */
            public void setSENSITIVE(short value) {
                this.sensitive = value;
            }

            /**
             * Gets the value of the alwayssensitive property.
             *
             */
            public short getALWAYSSENSITIVE() {
                return alwayssensitive;
            }

            /**
             * Sets the value of the alwayssensitive property.
             *
             */
            public void setALWAYSSENSITIVE(short value) {
                this.alwayssensitive = value;
            }

            /**
             * Gets the value of the extractable property.
             *
             */
            public short getEXTRACTABLE() {
                return extractable;
            }

            /**
             * Sets the value of the extractable property.
             *
             */
            public void setEXTRACTABLE(short value) {
                this.extractable = value;
            }

            /**
             * Gets the value of the neverextractable property.
             *
             */
            public short getNEVEREXTRACTABLE() {
                return neverextractable;
            }

            /**
             * Sets the value of the neverextractable property.
             *
             */
            public void setNEVEREXTRACTABLE(short value) {
                this.neverextractable = value;
            }

            /**
             * Gets the value of the pkcs12FRIENDLYNAME property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getPKCS12FRIENDLYNAME() {
                return pkcs12FRIENDLYNAME;
            }

            /**
             * Sets the value of the pkcs12FRIENDLYNAME property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setPKCS12FRIENDLYNAME(String value) {
                this.pkcs12FRIENDLYNAME = value;
            }

            /**
             * Gets the value of the shortuniqueidentifier property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getSHORTUNIQUEIDENTIFIER() {
                return shortuniqueidentifier;
            }

            /**
             * Sets the value of the shortuniqueidentifier property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setSHORTUNIQUEIDENTIFIER(String value) {
                this.shortuniqueidentifier = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             *
             * @return possible object is {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                // The getter returns the stored calendar object, which is mutable. Changing it
                // changes this row.
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             *
             * @param value
             *            allowed object is {@link XMLGregorianCalendar }
             *
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }

    /**
     * <p>
     * Java class for anonymous complex type.
     *
     * <p>
     * The following schema fragment specifies the expected content contained within this class.
     *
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
    public static class KMTKMIPATTRLINK {

        @XmlElement(name = "Row")
        protected List<KMTKMIPATTRLINK.Row> row;

        /**
         * Gets the value of the row property.
         *
         * <p>
         * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is
         * not a <CODE>set</CODE> method for the row property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         *
         * <pre>
         * getRow().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list {@link KMTKMIPATTRLINK.Row }
         *
         *
         *
         */
        public List<KMTKMIPATTRLINK.Row> getRow() {
            // The list is created on first call, as in the other table types, so an empty link
            // table yields an empty list, never null. The returned list is the field itself, not a
            // copy.
            if (row == null) {
                row = new ArrayList<KMTKMIPATTRLINK.Row>();
            }
            return this.row;
        }

        /**
         * <p>
         * Java class for anonymous complex type.
         *
         * <p>
         * The following schema fragment specifies the expected content contained within this class.
         *
         *
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="{}LINK_TARGET_OBJECT_UUID"/>
         *         &lt;element ref="{}LINK_TYPE"/>
         *         &lt;element ref="{}LINK_SOURCE_OBJECT_UUID"/>
         *         &lt;element ref="{}INDEX_ID"/>
         *         &lt;element ref="{}LAST_UPDATE_TIMESTAMP"/>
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
                "linktargetobjectuuid",
                "linktype",
                "linksourceobjectuuid",
                "indexid",
                "lastupdatetimestamp"
        })
        public static class Row {

            // The target UUID is not part of the key. Two rows may point at the same target.
            @XmlElement(name = "LINK_TARGET_OBJECT_UUID", required = true)
            protected String linktargetobjectuuid;
            // A primitive int: an absent LINK_TYPE element leaves 0.
            @XmlElement(name = "LINK_TYPE")
            protected int linktype;
            // This field and INDEX_ID together form the key. One source UUID can have several
            // links as long as INDEX_ID differs, e.g. INDEX_ID 0 and 1 give two links from one
            // source.
            @XmlElement(name = "LINK_SOURCE_OBJECT_UUID", required = true)
            @PrimaryKey
            protected String linksourceobjectuuid;
            // INDEX_ID is the second half of the composite key. Two rows with the same source UUID
            // and the same index collide.
            @PrimaryKey
            @XmlElement(name = "INDEX_ID")
            protected short indexid;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the linktargetobjectuuid property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getLINKTARGETOBJECTUUID() {
                return linktargetobjectuuid;
            }

            /**
             * Sets the value of the linktargetobjectuuid property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setLINKTARGETOBJECTUUID(String value) {
                this.linktargetobjectuuid = value;
            }

            /**
             * Gets the value of the linktype property.
             *
             */
            public int getLINKTYPE() {
                return linktype;
            }

            /**
             * Sets the value of the linktype property.
             *
             */
            public void setLINKTYPE(int value) {
                this.linktype = value;
            }

            /**
             * Gets the value of the linksourceobjectuuid property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getLINKSOURCEOBJECTUUID() {
                return linksourceobjectuuid;
            }

            /**
             * Sets the value of the linksourceobjectuuid property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setLINKSOURCEOBJECTUUID(String value) {
                this.linksourceobjectuuid = value;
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
             * @return possible object is {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             *
             * @param value
             *            allowed object is {@link XMLGregorianCalendar }
             *
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }

    /**
     * <p>
     * Java class for anonymous complex type.
     *
     * <p>
     * The following schema fragment specifies the expected content contained within this class.
     *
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
    public static class KMTKMIPATTRNAME {

        @XmlElement(name = "Row")
        protected List<KMTKMIPATTRNAME.Row> row;

        /**
         * Gets the value of the row property.
         *
         * <p>
         * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is
         * not a <CODE>set</CODE> method for the row property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         *
         * <pre>
         * getRow().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list {@link KMTKMIPATTRNAME.Row }
         *
         *
         *
         */
        public List<KMTKMIPATTRNAME.Row> getRow() {
            // The list is created on first call, so a name table with no Row elements yields an
            // empty list. Additions to the returned list change this object.
            if (row == null) {
                row = new ArrayList<KMTKMIPATTRNAME.Row>();
            }
            return this.row;
        }

        /**
         * <p>
         * Java class for anonymous complex type.
         *
         * <p>
         * The following schema fragment specifies the expected content contained within this class.
         *
         *
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="{}MANAGED_OBJECT_UUID"/>
         *         &lt;element ref="{}INDEX_ID"/>
         *         &lt;element ref="{}NAME_UUID"/>
         *         &lt;element ref="{}LAST_UPDATE_TIMESTAMP"/>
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
                "indexid",
                "nameuuid",
                "lastupdatetimestamp"
        })
        public static class Row {

            // This field and INDEX_ID form the key, so one managed object can own several names,
            // one per index.
            @XmlElement(name = "MANAGED_OBJECT_UUID", required = true)
            @PrimaryKey
            protected String managedobjectuuid;
            // A primitive short: an absent INDEX_ID reads as 0, which is a valid key half. A
            // missing element can therefore clash with a real row at index 0.
            @PrimaryKey
            @XmlElement(name = "INDEX_ID")
            protected short indexid;
            // NAME_UUID is not part of the key here. In KMTKMIPGLOBALNAMES the same column is the
            // whole key.
            @XmlElement(name = "NAME_UUID", required = true)
            protected String nameuuid;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the managedobjectuuid property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getMANAGEDOBJECTUUID() {
                return managedobjectuuid;
            }

            /**
             * Sets the value of the managedobjectuuid property.
             *
             * @param value
             *            allowed object is {@link String }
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
                this.indexid = value;
            }

            /**
             * Gets the value of the nameuuid property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getNAMEUUID() {
                return nameuuid;
            }

            /**
             * Sets the value of the nameuuid property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setNAMEUUID(String value) {
                this.nameuuid = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             *
             * @return possible object is {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             *
             * @param value
             *            allowed object is {@link XMLGregorianCalendar }
             *
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }

    /**
     * <p>
     * Java class for anonymous complex type.
     *
     * <p>
     * The following schema fragment specifies the expected content contained within this class.
     *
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
    public static class KMTKMIPATTROBJECTGROUP {

        @XmlElement(name = "Row")
        protected List<KMTKMIPATTROBJECTGROUP.Row> row;

        /**
         * Gets the value of the row property.
         *
         * <p>
         * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is
         * not a <CODE>set</CODE> method for the row property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         *
         * <pre>
         * getRow().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list {@link KMTKMIPATTROBJECTGROUP.Row }
         *
         *
         *
         */
        public List<KMTKMIPATTROBJECTGROUP.Row> getRow() {
            // The list is created on first call, so a group table with no Row elements yields an
            // empty list. The returned list is the field itself.
            if (row == null) {
                row = new ArrayList<KMTKMIPATTROBJECTGROUP.Row>();
            }
            return this.row;
        }

        /**
         * <p>
         * Java class for anonymous complex type.
         *
         * <p>
         * The following schema fragment specifies the expected content contained within this class.
         *
         *
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="{}GROUP_NAME"/>
         *         &lt;element ref="{}MEMBER_OBJECT_UUID"/>
         *         &lt;element ref="{}INDEX_ID"/>
         *         &lt;element ref="{}LAST_UPDATE_TIMESTAMP"/>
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
                "groupname",
                "memberobjectuuid",
                "indexid",
                "lastupdatetimestamp"
        })
        public static class Row {

            // GROUP_NAME is not part of the key. The key is the member UUID plus INDEX_ID, so one
            // member may appear in several groups under different indexes.
            @XmlElement(name = "GROUP_NAME", required = true)
            protected String groupname;
            @XmlElement(name = "MEMBER_OBJECT_UUID", required = true)
            @PrimaryKey
            protected String memberobjectuuid;
            // A primitive short: an absent INDEX_ID reads as 0.
            @XmlElement(name = "INDEX_ID")
            @PrimaryKey
            protected short indexid;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the groupname property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getGROUPNAME() {
                return groupname;
            }

            /**
             * Sets the value of the groupname property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setGROUPNAME(String value) {
                this.groupname = value;
            }

            /**
             * Gets the value of the memberobjectuuid property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getMEMBEROBJECTUUID() {
                return memberobjectuuid;
            }

            /**
             * Sets the value of the memberobjectuuid property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setMEMBEROBJECTUUID(String value) {
                this.memberobjectuuid = value;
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
             * @return possible object is {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             *
             * @param value
             *            allowed object is {@link XMLGregorianCalendar }
             *
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }

    /**
     * <p>
     * Java class for anonymous complex type.
     *
     * <p>
     * The following schema fragment specifies the expected content contained within this class.
     *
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
    public static class KMTKMIPCLIENTENCRYPTDECRYPT {

        @XmlElement(name = "Row")
        protected List<KMTKMIPCLIENTENCRYPTDECRYPT.Row> row;

        /**
         * Gets the value of the row property.
         *
         * <p>
         * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is
         * not a <CODE>set</CODE> method for the row property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         *
         * <pre>
         * getRow().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list {@link KMTKMIPCLIENTENCRYPTDECRYPT.Row }
         *
         *
         *
         */
        public List<KMTKMIPCLIENTENCRYPTDECRYPT.Row> getRow() {
            // The list is created on first call, so an empty table yields an empty list, never
            // null. Additions to it change this object.
            if (row == null) {
                row = new ArrayList<KMTKMIPCLIENTENCRYPTDECRYPT.Row>();
            }
            return this.row;
        }

        /**
         * <p>
         * Java class for anonymous complex type.
         *
         * <p>
         * The following schema fragment specifies the expected content contained within this class.
         *
         *
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="{}CLIENT_UUID"/>
         *         &lt;element ref="{}KEY_UUID"/>
         *         &lt;element ref="{}IV_FLAG"/>
         *         &lt;element ref="{}OPERATION"/>
         *         &lt;element ref="{}LAST_UPDATE_TIMESTAMP"/>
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
                "clientuuid",
                "keyuuid",
                "ivflag",
                "operation",
                "lastupdatetimestamp"
        })
        public static class Row {

            @XmlElement(name = "CLIENT_UUID", required = true)
            protected String clientuuid;
            @XmlElement(name = "KEY_UUID", required = true)
            protected String keyuuid;
            // A primitive int: an absent IV_FLAG leaves 0.
            @XmlElement(name = "IV_FLAG")
            protected int ivflag;
            // A wrapper type with nillable lets the element carry xsi:nil, which unmarshals to
            // null. A null value is written back as a nil element, not left out. Callers of
            // getOPERATION must handle null before unboxing.
            @XmlElement(name = "OPERATION", required = true, type = Integer.class, nillable = true)
            protected Integer operation;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the clientuuid property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getCLIENTUUID() {
                return clientuuid;
            }

            /**
             * Sets the value of the clientuuid property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setCLIENTUUID(String value) {
                this.clientuuid = value;
            }

            /**
             * Gets the value of the keyuuid property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getKEYUUID() {
                return keyuuid;
            }

            /**
             * Sets the value of the keyuuid property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setKEYUUID(String value) {
                this.keyuuid = value;
            }

            /**
             * Gets the value of the ivflag property.
             *
             */
            public int getIVFLAG() {
                return ivflag;
            }

            /**
             * Sets the value of the ivflag property.
             *
             */
            public void setIVFLAG(int value) {
                this.ivflag = value;
            }

            /**
             * Gets the value of the operation property.
             *
             * @return possible object is {@link Integer }
             *
             */
            public Integer getOPERATION() {
                // May return null when the element was nil.
                return operation;
            }

            /**
             * Sets the value of the operation property.
             *
             * @param value
             *            allowed object is {@link Integer }
             *
             */
            public void setOPERATION(Integer value) {
                this.operation = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             *
             * @return possible object is {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             *
             * @param value
             *            allowed object is {@link XMLGregorianCalendar }
             *
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }

    /**
     * <p>
     * Java class for anonymous complex type.
     *
     * <p>
     * The following schema fragment specifies the expected content contained within this class.
     *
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
    public static class KMTKMIPGLOBALNAMES {

        @XmlElement(name = "Row")
        protected List<KMTKMIPGLOBALNAMES.Row> row;

        /**
         * Gets the value of the row property.
         *
         * <p>
         * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is
         * not a <CODE>set</CODE> method for the row property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         *
         * <pre>
         * getRow().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list {@link KMTKMIPGLOBALNAMES.Row }
         *
         *
         *
         */
        public List<KMTKMIPGLOBALNAMES.Row> getRow() {
            // The list is created on first call, so an empty table yields an empty list. The
            // returned list is the live field.
            if (row == null) {
                row = new ArrayList<KMTKMIPGLOBALNAMES.Row>();
            }
            return this.row;
        }

        /**
         * <p>
         * Java class for anonymous complex type.
         *
         * <p>
         * The following schema fragment specifies the expected content contained within this class.
         *
         *
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="{}NAME_TYPE"/>
         *         &lt;element ref="{}NAME_VALUE"/>
         *         &lt;element ref="{}MANAGED_OBJECT_UUID"/>
         *         &lt;element ref="{}NAME_UUID"/>
         *         &lt;element ref="{}LAST_UPDATE_TIMESTAMP"/>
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
                "nametype",
                "namevalue",
                "managedobjectuuid",
                "nameuuid",
                "lastupdatetimestamp"
        })
        public static class Row {

            // A primitive int: an absent NAME_TYPE leaves 0.
            @XmlElement(name = "NAME_TYPE")
            protected int nametype;
            @XmlElement(name = "NAME_VALUE", required = true)
            protected String namevalue;
            @XmlElement(name = "MANAGED_OBJECT_UUID", required = true)
            protected String managedobjectuuid;
            // NAME_UUID alone is the key, so each name UUID appears in one row.
            // MANAGED_OBJECT_UUID may repeat across rows.
            @XmlElement(name = "NAME_UUID", required = true)
            @PrimaryKey
            protected String nameuuid;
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
             * @return possible object is {@link String }
             *
             */
            public String getNAMEVALUE() {
                return namevalue;
            }

            /**
             * Sets the value of the namevalue property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setNAMEVALUE(String value) {
                this.namevalue = value;
            }

            /**
             * Gets the value of the managedobjectuuid property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getMANAGEDOBJECTUUID() {
                return managedobjectuuid;
            }

            /**
             * Sets the value of the managedobjectuuid property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setMANAGEDOBJECTUUID(String value) {
                this.managedobjectuuid = value;
            }

            /**
             * Gets the value of the nameuuid property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getNAMEUUID() {
                return nameuuid;
            }

            /**
             * Sets the value of the nameuuid property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setNAMEUUID(String value) {
                this.nameuuid = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             *
             * @return possible object is {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             *
             * @param value
             *            allowed object is {@link XMLGregorianCalendar }
             *
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }

    /**
     * <p>
     * Java class for anonymous complex type.
     *
     * <p>
     * The following schema fragment specifies the expected content contained within this class.
     *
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
    public static class KMTKMIPOBJECTOPAQUE {

        @XmlElement(name = "Row")
        protected List<KMTKMIPOBJECTOPAQUE.Row> row;

        /**
         * Gets the value of the row property.
         *
         * <p>
         * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is
         * not a <CODE>set</CODE> method for the row property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         *
         * <pre>
         * getRow().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list {@link KMTKMIPOBJECTOPAQUE.Row }
         *
         *
         *
         */
        public List<KMTKMIPOBJECTOPAQUE.Row> getRow() {
            // The list is created on first call, so an empty table yields an empty list. Additions
            // to the returned list are marshalled with this object.
            if (row == null) {
                row = new ArrayList<KMTKMIPOBJECTOPAQUE.Row>();
            }
            return this.row;
        }

        /**
         * <p>
         * Java class for anonymous complex type.
         *
         * <p>
         * The following schema fragment specifies the expected content contained within this class.
         *
         *
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="{}UUID"/>
         *         &lt;element ref="{}ARCHIVE_DATE"/>
         *         &lt;element ref="{}LAST_CHANGED_DATE"/>
         *         &lt;element ref="{}INITIAL_DATE"/>
         *         &lt;element ref="{}DESTROYDATE"/>
         *         &lt;element ref="{}ACTIVATIONDATE"/>
         *         &lt;element ref="{}DATA"/>
         *         &lt;element ref="{}LARGE_DATA"/>
         *         &lt;element ref="{}CONTACT_INFO"/>
         *         &lt;element ref="{}VERSION"/>
         *         &lt;element ref="{}OPERATIONAL_POLICY"/>
         *         &lt;element ref="{}USAGE_VALUE"/>
         *         &lt;element ref="{}USAGE_TOTAL"/>
         *         &lt;element ref="{}USAGE_LIMIT_TYPE"/>
         *         &lt;element ref="{}OWNER"/>
         *         &lt;element ref="{}ORIGINAL_CREATION_DATE"/>
         *         &lt;element ref="{}OPAQUE_DATA_TYPE"/>
         *         &lt;element ref="{}LEASE_TIME"/>
         *         &lt;element ref="{}DEACTIVATION_DATE"/>
         *         &lt;element ref="{}COMPROMISE_OCCURRENCE_DATE"/>
         *         &lt;element ref="{}COMPROMISE_DATE"/>
         *         &lt;element ref="{}REVOKE_REASON_CODE"/>
         *         &lt;element ref="{}REVOKE_REASON_MESSAGE"/>
         *         &lt;element ref="{}DEVICE_TYPE_ID"/>
         *         &lt;element ref="{}CREATED_BY"/>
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

            // UUID alone is the key of this table.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            // Nillable: a null date is written as an element with xsi:nil. The element stays
            // present in the order propOrder lists.
            @XmlElement(name = "ARCHIVE_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar archivedate;
            @XmlElement(name = "LAST_CHANGED_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastchangeddate;
            // Not nillable, unlike the dates around it. A null INITIAL_DATE is left out when the
            // row is written.
            @XmlElement(name = "INITIAL_DATE", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar initialdate;
            @XmlElement(name = "DESTROYDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar destroydate;
            @XmlElement(name = "ACTIVATIONDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar activationdate;
            // JAXB maps byte[] to base64Binary, so the bytes appear as base64 text in the
            // document. Null is written as a nil element.
            @XmlElement(name = "DATA", required = true, nillable = true)
            protected byte[] data;
            // Also base64Binary. A large array is held whole in memory on both read and write.
            @XmlElement(name = "LARGE_DATA", required = true, nillable = true)
            protected byte[] largedata;
            @XmlElement(name = "CONTACT_INFO", required = true, nillable = true)
            protected String contactinfo;
            // A primitive int: an absent VERSION leaves 0.
            @XmlElement(name = "VERSION")
            protected int version;
            @XmlElement(name = "OPERATIONAL_POLICY", required = true, nillable = true)
            protected String operationalpolicy;
            // BigDecimal maps to xs:decimal and keeps exact digits and scale. For example, 1.50
            // stays 1.50, with no floating-point rounding. Null is allowed through nillable.
            @XmlElement(name = "USAGE_VALUE", required = true, nillable = true)
            protected BigDecimal usagevalue;
            @XmlElement(name = "USAGE_TOTAL", required = true, nillable = true)
            protected BigDecimal usagetotal;
            // A wrapper Short so that xsi:nil can map to null. Unboxing a null from
            // getUSAGELIMITTYPE throws.
            @XmlElement(name = "USAGE_LIMIT_TYPE", required = true, type = Short.class, nillable = true)
            protected Short usagelimittype;
            @XmlElement(name = "OWNER", required = true, nillable = true)
            protected String owner;
            @XmlElement(name = "ORIGINAL_CREATION_DATE", required = true, nillable = true)
            protected XMLGregorianCalendar originalcreationdate;
            // A primitive int: an absent OPAQUE_DATA_TYPE leaves 0.
            @XmlElement(name = "OPAQUE_DATA_TYPE")
            protected int opaquedatatype;
            // A wrapper Integer so a nil LEASE_TIME reads as null rather than 0.
            @XmlElement(name = "LEASE_TIME", required = true, type = Integer.class, nillable = true)
            protected Integer leasetime;
            @XmlElement(name = "DEACTIVATION_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar deactivationdate;
            @XmlElement(name = "COMPROMISE_OCCURRENCE_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar compromiseoccurrencedate;
            @XmlElement(name = "COMPROMISE_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar compromisedate;
            // A wrapper Integer so a nil revoke reason code reads as null. It is distinct from a
            // code of 0.
            @XmlElement(name = "REVOKE_REASON_CODE", required = true, type = Integer.class, nillable = true)
            protected Integer revokereasoncode;
            @XmlElement(name = "REVOKE_REASON_MESSAGE", required = true, nillable = true)
            protected String revokereasonmessage;
            @XmlElement(name = "DEVICE_TYPE_ID", required = true, nillable = true)
            protected short devicetypeid;
            @XmlElement(name = "CREATED_BY", required = true, nillable = true)
            protected String createdby;

            /**
             * Gets the value of the uuid property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getUUID() {
                return uuid;
            }

            /**
             * Sets the value of the uuid property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setUUID(String value) {
                this.uuid = value;
            }

            /**
             * Gets the value of the archivedate property.
             *
             * @return possible object is {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getARCHIVEDATE() {
                return archivedate;
            }

            /**
             * Sets the value of the archivedate property.
             *
             * @param value
             *            allowed object is {@link XMLGregorianCalendar }
             *
             */
            public void setARCHIVEDATE(XMLGregorianCalendar value) {
                this.archivedate = value;
            }

            /**
             * Gets the value of the lastchangeddate property.
             *
             * @return possible object is {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getLASTCHANGEDDATE() {
                return lastchangeddate;
            }

            /**
             * Sets the value of the lastchangeddate property.
             *
             * @param value
             *            allowed object is {@link XMLGregorianCalendar }
             *
             */
            public void setLASTCHANGEDDATE(XMLGregorianCalendar value) {
                this.lastchangeddate = value;
            }

            /**
             * Gets the value of the initialdate property.
             *
             * @return possible object is {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getINITIALDATE() {
                return initialdate;
            }

            /**
             * Sets the value of the initialdate property.
             *
             * @param value
             *            allowed object is {@link XMLGregorianCalendar }
             *
             */
            public void setINITIALDATE(XMLGregorianCalendar value) {
                this.initialdate = value;
            }

            /**
             * Gets the value of the destroydate property.
             *
             * @return possible object is {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getDESTROYDATE() {
                return destroydate;
            }

            /**
             * Sets the value of the destroydate property.
             *
             * @param value
             *            allowed object is {@link XMLGregorianCalendar }
             *
             */
            public void setDESTROYDATE(XMLGregorianCalendar value) {
                this.destroydate = value;
            }

            /**
             * Gets the value of the activationdate property.
             *
             * @return possible object is {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getACTIVATIONDATE() {
                return activationdate;
            }

            /**
             * Sets the value of the activationdate property.
             *
             * @param value
             *            allowed object is {@link XMLGregorianCalendar }
             *
             */
            public void setACTIVATIONDATE(XMLGregorianCalendar value) {
                this.activationdate = value;
            }

            /**
             * Gets the value of the data property.
             *
             * @return possible object is byte[]
             */
            public byte[] getDATA() {
                // The getter returns the array held in the row, not a copy. Changes to it change
                // what is marshalled.
                return data;
            }

            /**
             * Sets the value of the data property.
             *
             *
             */
            public void setDATA(byte[] value) {
                // The array is stored as given, not copied. Later changes by the caller show up in
                // this row.
                this.data = value;
            }

            /**
             * Gets the value of the largedata property.
             *
             * @return possible object is byte[]
             */
            public byte[] getLARGEDATA() {
                // The getter returns the stored array itself, not a copy.
                return largedata;
            }

            /**
             * Sets the value of the largedata property.
             *
             *
             */
            public void setLARGEDATA(byte[] value) {
                // The array is stored as given, without copying.
                this.largedata = value;
            }

            /**
             * Gets the value of the contactinfo property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getCONTACTINFO() {
                return contactinfo;
            }

            /**
             * Sets the value of the contactinfo property.
             *
             * @param value
             *            allowed object is {@link String }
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
             * @return possible object is {@link String }
             *
             */
            public String getOPERATIONALPOLICY() {
                return operationalpolicy;
            }

            /**
             * Sets the value of the operationalpolicy property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setOPERATIONALPOLICY(String value) {
                this.operationalpolicy = value;
            }

            /**
             * Gets the value of the usagevalue property.
             *
             * @return possible object is {@link BigDecimal }
             *
             */
            public BigDecimal getUSAGEVALUE() {
                return usagevalue;
            }

            /**
             * Sets the value of the usagevalue property.
             *
             * @param value
             *            allowed object is {@link BigDecimal }
             *
             */
            public void setUSAGEVALUE(BigDecimal value) {
                this.usagevalue = value;
            }

            /**
             * Gets the value of the usagetotal property.
             *
             * @return possible object is {@link BigDecimal }
             *
             */
            public BigDecimal getUSAGETOTAL() {
                return usagetotal;
            }

            /**
             * Sets the value of the usagetotal property.
             *
             * @param value
             *            allowed object is {@link BigDecimal }
             *
             */
            public void setUSAGETOTAL(BigDecimal value) {
                this.usagetotal = value;
            }

            /**
             * Gets the value of the usagelimittype property.
             *
             * @return possible object is {@link Short }
             *
             */
            public Short getUSAGELIMITTYPE() {
                // May return null when the element was nil.
                return usagelimittype;
            }

            /**
             * Sets the value of the usagelimittype property.
             *
             * @param value
             *            allowed object is {@link Short }
             *
             */
            public void setUSAGELIMITTYPE(Short value) {
                this.usagelimittype = value;
            }

            /**
             * Gets the value of the owner property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getOWNER() {
                return owner;
            }

            /**
             * Sets the value of the owner property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setOWNER(String value) {
                this.owner = value;
            }

            /**
             * Gets the value of the originalcreationdate property.
             *
             * @return possible object is {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getORIGINALCREATIONDATE() {
                return originalcreationdate;
            }

            /**
             * Sets the value of the originalcreationdate property.
             *
             * @param value
             *            allowed object is {@link XMLGregorianCalendar }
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
             * @return possible object is {@link Integer }
             *
             */
            public Integer getLEASETIME() {
                // May return null when LEASE_TIME was nil.
                return leasetime;
            }

            /**
             * Sets the value of the leasetime property.
             *
             * @param value
             *            allowed object is {@link Integer }
             *
             */
            public void setLEASETIME(Integer value) {
                this.leasetime = value;
            }

            /**
             * Gets the value of the deactivationdate property.
             *
             * @return possible object is {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getDEACTIVATIONDATE() {
                return deactivationdate;
            }

            /**
             * Sets the value of the deactivationdate property.
             *
             * @param value
             *            allowed object is {@link XMLGregorianCalendar }
             *
             */
            public void setDEACTIVATIONDATE(XMLGregorianCalendar value) {
                this.deactivationdate = value;
            }

            /**
             * Gets the value of the compromiseoccurrencedate property.
             *
             * @return possible object is {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getCOMPROMISEOCCURRENCEDATE() {
                return compromiseoccurrencedate;
            }

            /**
             * Sets the value of the compromiseoccurrencedate property.
             *
             * @param value
             *            allowed object is {@link XMLGregorianCalendar }
             *
             */
            public void setCOMPROMISEOCCURRENCEDATE(XMLGregorianCalendar value) {
                this.compromiseoccurrencedate = value;
            }

            /**
             * Gets the value of the compromisedate property.
             *
             * @return possible object is {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getCOMPROMISEDATE() {
                return compromisedate;
            }

            /**
             * Sets the value of the compromisedate property.
             *
             * @param value
             *            allowed object is {@link XMLGregorianCalendar }
             *
             */
            public void setCOMPROMISEDATE(XMLGregorianCalendar value) {
                this.compromisedate = value;
            }

            /**
             * Gets the value of the revokereasoncode property.
             *
             * @return possible object is {@link Integer }
             *
             */
            public Integer getREVOKEREASONCODE() {
                // May return null when the element was nil.
                return revokereasoncode;
            }

            /**
             * Sets the value of the revokereasoncode property.
             *
             * @param value
             *            allowed object is {@link Integer }
             *
             */
            public void setREVOKEREASONCODE(Integer value) {
                this.revokereasoncode = value;
            }

            /**
             * Gets the value of the revokereasonmessage property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getREVOKEREASONMESSAGE() {
                return revokereasonmessage;
            }

            /**
             * Sets the value of the revokereasonmessage property.
             *
             * @param value
             *            allowed object is {@link String }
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
             * @return possible object is {@link String }
             *
             */
            public String getCREATEDBY() {
                return createdby;
            }

            /**
             * Sets the value of the createdby property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setCREATEDBY(String value) {
                this.createdby = value;
            }

        }

    }

/**
 * Field access means JAXB reads and writes the fields directly, so the upper-case getters and
 * setters play no part in the XML mapping. Renaming a field also means changing its entry in the
 * matching propOrder. The empty propOrder leaves element order unspecified at this level, and the
 * empty type name makes this an anonymous type in a generated schema.
 */

    // Holds the rows of one table as repeated Row elements. The "row" entry in propOrder is the
    // Java field name; "Row" is the XML element name.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTKMIPOBJECTSECRETDATA {

        // Null on a new object, and it can stay null after unmarshalling input that has no Row
        // elements. Read it through getRow so callers always get a list.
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
         * {@link KMTKMIPOBJECTSECRETDATA.Row }
         * 
         * 
         */
        public List<Row> getRow() {
            // Creating the list on first access means callers never see null and can add rows at
            // once. An empty list marshals to no Row elements, the same output as a null field.
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         */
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
        public static class Row {
            // The propOrder list above must name every field of this Row by its Java field name,
            // and that list fixes the element order when a Row is marshalled. Adding a field
            // without listing it makes JAXB context creation fail. required=true only shapes a
            // generated schema. Unless the unmarshaller has schema validation, a missing UUID
            // element simply leaves this field null. Only this field carries @PrimaryKey.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            // A primitive with no required flag. A missing TYPE element unmarshals as 0, which
            // cannot be told apart from a stored 0. The element is always written, because an int
            // cannot be null.
            @XmlElement(name = "TYPE")
            protected int type;
            // Boxed through type=Integer.class so that null can stand for nil. A null value is
            // written as an empty element with xsi:nil="true" instead of being left out, and
            // xsi:nil on input gives null.
            @XmlElement(name = "CRYPTO_LENGTH", required = true, type = Integer.class, nillable = true)
            protected Integer cryptolength;
            // The dateTime schema type declares this element as xs:dateTime in a generated schema.
            // Because it is nillable, null is written as xsi:nil.
            @XmlElement(name = "ACTIVATIONDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar activationdate;
            @XmlElement(name = "DEACTIVATION_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar deactivationdate;
            @XmlElement(name = "ARCHIVE_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar archivedate;
            // Required but not nillable. A null value makes the marshaller leave INITIAL_DATE out
            // entirely rather than write it as nil, and a missing element reads back as null.
            @XmlElement(name = "INITIAL_DATE", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar initialdate;
            // Same rule as INITIAL_DATE: there is no nil form, so null omits the element.
            @XmlElement(name = "LAST_CHANGED_DATE", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastchangeddate;
            @XmlElement(name = "DESTROYDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar destroydate;
            // Unlike the dates above, this one has no @XmlSchemaType, so a generated schema gives
            // it no dateTime type. The text written is the calendar's own XML form, covering only
            // the fields that value has set.
            @XmlElement(name = "COMPROMISE_OCCURRENCE_DATE", required = true, nillable = true)
            protected XMLGregorianCalendar compromiseoccurrencedate;
            // Like COMPROMISE_OCCURRENCE_DATE, no dateTime schema type is declared here.
            @XmlElement(name = "COMPROMISEDATE", required = true, nillable = true)
            protected XMLGregorianCalendar compromisedate;
            // Boxed and nillable, so null and xsi:nil map onto each other, as with CRYPTO_LENGTH.
            @XmlElement(name = "REVOKE_REASON_CODE", required = true, type = Integer.class, nillable = true)
            protected Integer revokereasoncode;
            @XmlElement(name = "REVOKE_REASON_MESSAGE", required = true, nillable = true)
            protected String revokereasonmessage;
            @XmlElement(name = "CONTACT_INFO", required = true, nillable = true)
            protected String contactinfo;
            // Required but not nillable, so a null alias is omitted on output rather than written
            // as nil.
            @XmlElement(name = "ALIAS", required = true)
            protected String alias;
            @XmlElement(name = "KEYPASSWORD", required = true, nillable = true)
            protected String keypassword;
            // Also required and not nillable, so null leaves the element out.
            @XmlElement(name = "KEYSTORE_UUID", required = true)
            protected String keystoreuuid;
            // A primitive int: a new Row or a missing VERSION element gives 0.
            @XmlElement(name = "VERSION")
            protected int version;
            @XmlElement(name = "OPERATIONAL_POLICY", required = true, nillable = true)
            protected String operationalpolicy;
            @XmlElement(name = "OWNER", required = true, nillable = true)
            protected String owner;
            @XmlElement(name = "LEASE_TIME", required = true, type = Integer.class, nillable = true)
            protected Integer leasetime;
            @XmlElement(name = "PREVSTATE", required = true, type = Integer.class, nillable = true)
            protected Integer prevstate;
            // Boxed Short via type=Short.class, so null is written as nil. Values are limited to
            // -32768 through 32767.
            @XmlElement(name = "FORMAT", required = true, type = Short.class, nillable = true)
            protected Short format;
            @XmlElement(name = "CRYPTO_USAGE", required = true, nillable = true)
            protected String cryptousage;
            // No dateTime schema type is declared for this date, unlike most dates in this Row.
            @XmlElement(name = "ORIGINAL_CREATION_DATE", required = true, nillable = true)
            protected XMLGregorianCalendar originalcreationdate;
            // Unlike FORMAT, this is a primitive short, so it starts at 0 on a new Row and is
            // never null.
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
                // JAXB binds the field, not this method, so the upper-case name has no effect on
                // the XML. Renaming it only affects Java callers.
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
                // Stores whatever it is given, including null or a value another row already uses.
                // Nothing here checks that UUIDs are unique.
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
                // Returns the stored calendar itself, not a copy, so changing the returned object
                // changes this Row.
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
                // Keeps the caller's calendar object itself, so later changes made through that
                // reference show up in this Row.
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
                // Returns the stored calendar, not a copy. Edits to it alter this Row's
                // INITIAL_DATE.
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
                // Returns the stored calendar itself; mutating it changes this Row.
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

    // Same layout as KMTKMIPOBJECTSECRETDATA but with its own nested Row class. The two Row types
    // share a simple name and several column names, yet they are unrelated types, so a row from
    // one list cannot be added to the other.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTKMIPOBJECTTEMPLATE {

        // May be null until getRow is first called, as in the secret-data table.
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
         * {@link KMTKMIPOBJECTTEMPLATE.Row }
         * 
         * 
         */
        public List<Row> getRow() {
            // Lazy creation gives callers an empty, live list instead of null. Adding to it is the
            // only way to add rows, since there is no setter.
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         */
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
            // As in the secret-data Row, propOrder must list every field of this Row by its Java
            // name and sets the output element order. required=true does not stop a missing UUID
            // from unmarshalling as null.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            // Nillable String: null is written as xsi:nil instead of being omitted.
            @XmlElement(name = "ALGORITHM", required = true, nillable = true)
            protected String algorithm;
            @XmlElement(name = "CRYPTO_LENGTH", required = true, type = Integer.class, nillable = true)
            protected Integer cryptolength;
            @XmlElement(name = "CONTACT_INFO", required = true, nillable = true)
            protected String contactinfo;
            // Required and not nillable, as in the secret-data Row, so null omits INITIAL_DATE on
            // output.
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
            // Declared as xs:dateTime in a generated schema. Null is written as nil.
            @XmlElement(name = "PROCESS_START_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar processstartdate;
            @XmlElement(name = "PROTECT_STOP_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar protectstopdate;
            @XmlElement(name = "DEACTIVATION_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar deactivationdate;
            // A primitive int that defaults to 0 when VERSION is absent.
            @XmlElement(name = "VERSION")
            protected int version;
            // BigDecimal gives this count no fixed size, so it cannot overflow in this field. Null
            // is written as xsi:nil.
            @XmlElement(name = "USAGE_VALUE", required = true, nillable = true)
            protected BigDecimal usagevalue;
            // Same as USAGE_VALUE: arbitrary precision, and null is written as nil.
            @XmlElement(name = "USAGE_TOTAL", required = true, nillable = true)
            protected BigDecimal usagetotal;
            // Boxed Short via type=Short.class, so null maps to nil. Values range from -32768
            // through 32767.
            @XmlElement(name = "USAGE_LIMIT_TYPE", required = true, type = Short.class, nillable = true)
            protected Short usagelimittype;
            @XmlElement(name = "OWNER", required = true, nillable = true)
            protected String owner;
            @XmlElement(name = "OPERATIONAL_POLICY", required = true, nillable = true)
            protected String operationalpolicy;
            // Nillable String. Nothing here checks that it names an existing row.
            @XmlElement(name = "BODY_UUID", required = true, nillable = true)
            protected String bodyuuid;
            // No @XmlSchemaType here, so a generated schema declares no dateTime type for this
            // element.
            @XmlElement(name = "ORIGINAL_CREATION_DATE", required = true, nillable = true)
            protected XMLGregorianCalendar originalcreationdate;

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
             * Gets the value of the initialdate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getINITIALDATE() {
                // Returns the stored calendar, not a copy, so changes to it alter this Row.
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
             * Gets the value of the usagevalue property.
             * 
             * @return
             *     possible object is
             *     {@link BigDecimal }
             *     
             */
            public BigDecimal getUSAGEVALUE() {
                // BigDecimal is immutable, so handing out the stored reference cannot change this
                // Row.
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
                // Accepts null, which marshals as xsi:nil. No range or sign check is made.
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
             * Gets the value of the bodyuuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getBODYUUID() {
                return bodyuuid;
            }

            /**
             * Sets the value of the bodyuuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setBODYUUID(String value) {
                this.bodyuuid = value;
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

        }

    }

/**
 * JAXB root of the SKLM database. Its nested classes hold the rows of the
 * key-management tables, with their XML binding annotations, list accessors
 * and field getters and setters.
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
     *       &lt;sequence maxOccurs="unbounded" minOccurs="0">
     *         &lt;element ref="{}Row"/>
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
    public static class KMTKMIPOBJECTTEMPLATEBODY {

        @XmlElement(name = "Row")
        protected List<SKLMDB.KMTKMIPOBJECTTEMPLATEBODY.Row> row;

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
         * {@link SKLMDB.KMTKMIPOBJECTTEMPLATEBODY.Row }
         * 
         * 
         */
        public List<SKLMDB.KMTKMIPOBJECTTEMPLATEBODY.Row> getRow() {
            // Null here means either a new object or a table element that held no Row children,
            // because unmarshalling then never assigns the field. Both cases end up as an empty
            // list, so this method never returns null.
            if (row == null) {
                // The new list is assigned to the field and not only returned. Rows a caller adds
                // to it therefore belong to this table when it is written out.
                row = new ArrayList<SKLMDB.KMTKMIPOBJECTTEMPLATEBODY.Row>();
            }
            // Marshalling writes one Row element per list entry in list order. Sorting or
            // reordering this list changes the order of rows in the output.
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
         *         &lt;element ref="{}UUID"/>
         *         &lt;element ref="{}PARENT_UUID"/>
         *         &lt;element ref="{}ALGORITHM"/>
         *         &lt;element ref="{}CRYPTO_LENGTH"/>
         *         &lt;element ref="{}CONTACT_INFO"/>
         *         &lt;element ref="{}INITIAL_DATE"/>
         *         &lt;element ref="{}ACTIVATIONDATE"/>
         *         &lt;element ref="{}DESTROYDATE"/>
         *         &lt;element ref="{}ARCHIVE_DATE"/>
         *         &lt;element ref="{}LAST_CHANGED_DATE"/>
         *         &lt;element ref="{}CRYPTO_USAGE"/>
         *         &lt;element ref="{}PROCESS_START_DATE"/>
         *         &lt;element ref="{}PROTECT_STOP_DATE"/>
         *         &lt;element ref="{}DEACTIVATION_DATE"/>
         *         &lt;element ref="{}VERSION"/>
         *         &lt;element ref="{}USAGE_VALUE"/>
         *         &lt;element ref="{}USAGE_TOTAL"/>
         *         &lt;element ref="{}USAGE_LIMIT_TYPE"/>
         *         &lt;element ref="{}OWNER"/>
         *         &lt;element ref="{}OPERATIONAL_POLICY"/>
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

            // The binding reads and writes these fields directly because of FIELD access, so the
            // getters and setters below are not called during marshal or unmarshal. Every mapped
            // field must appear by its Java name in the row's propOrder, and that list also fixes
            // element order on output. A renamed field that is left out of it stops the JAXB
            // context from being built. UUID is the key and is required but not nillable, so a
            // null here is left out of the output instead of being written as nil.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            // PARENT_UUID is required but, unlike the fields after it, not nillable. A null here
            // makes the element drop out of the output entirely, and that output then no longer
            // matches the sequence the schema fragment lists.
            @XmlElement(name = "PARENT_UUID", required = true)
            protected String parentuuid;
            // Required and nillable together mean the element must be present but may carry
            // xsi:nil="true". That nil form is read back as null, so a null algorithm is a legal
            // value that survives a round trip.
            @XmlElement(name = "ALGORITHM", required = true, nillable = true)
            protected String algorithm;
            // The boxed Integer type lets the nil form map to null. A primitive int could only
            // hold 0 for a nil or missing value.
            @XmlElement(name = "CRYPTO_LENGTH", required = true, type = Integer.class, nillable = true)
            protected Integer cryptolength;
            @XmlElement(name = "CONTACT_INFO", required = true, nillable = true)
            protected String contactinfo;
            // INITIAL_DATE is required and not nillable, unlike the dates that follow, so it has
            // no nil form. The schema type fixes its output as an xs:dateTime.
            @XmlElement(name = "INITIAL_DATE", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar initialdate;
            // The nillable dates round-trip null as xsi:nil. The stored XMLGregorianCalendar keeps
            // the time-zone and fractional-second fields it was read with; nothing here converts
            // them.
            @XmlElement(name = "ACTIVATIONDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar activationdate;
            @XmlElement(name = "DESTROYDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar destroydate;
            @XmlElement(name = "ARCHIVE_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar archivedate;
            // LAST_CHANGED_DATE, like INITIAL_DATE, is required and not nillable. A null value is
            // omitted from the output rather than written as nil.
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
            // VERSION is a primitive int with no required or nillable setting. An absent element
            // leaves 0, so a missing value cannot be told apart from a stored zero.
            @XmlElement(name = "VERSION")
            protected int version;
            // USAGE_VALUE and USAGE_TOTAL keep the scale of the digits they were read with. An
            // input of "5.0" gives scale 1 and "5" gives scale 0. These two are not equal under
            // BigDecimal.equals, although compareTo returns 0 for them.
            @XmlElement(name = "USAGE_VALUE", required = true, nillable = true)
            protected BigDecimal usagevalue;
            @XmlElement(name = "USAGE_TOTAL", required = true, nillable = true)
            protected BigDecimal usagetotal;
            // The boxed Short type keeps the nil case, so a null usage limit type is written as
            // xsi:nil and read back as null.
            @XmlElement(name = "USAGE_LIMIT_TYPE", required = true, type = Short.class, nillable = true)
            protected Short usagelimittype;
            @XmlElement(name = "OWNER", required = true, nillable = true)
            protected String owner;
            @XmlElement(name = "OPERATIONAL_POLICY", required = true, nillable = true)
            protected String operationalpolicy;

            /**
             * Gets the value of the uuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getUUID() {
                // May return null if the element was absent, since unmarshalling does not enforce
                // the required flag by itself.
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
                // Any string, null included, is accepted here. Uniqueness of the primary key
                // across the rows of the list is not enforced by this class.
                this.uuid = value;
            }

            /**
             * Gets the value of the parentuuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getPARENTUUID() {
                return parentuuid;
            }

            /**
             * Sets the value of the parentuuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setPARENTUUID(String value) {
                this.parentuuid = value;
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
             * Gets the value of the initialdate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getINITIALDATE() {
                // Callers receive the stored calendar, not a copy, so changing its fields changes
                // this row.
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
                // The setter stores the caller's calendar object itself, and XMLGregorianCalendar
                // is mutable. Later changes the caller makes to that object show up in this row.
                this.initialdate = value;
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
                // Any int is accepted, including negative values. Nothing in this class increments
                // or compares versions.
                this.version = value;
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
                // BigDecimal is immutable, so keeping the caller's reference cannot let the caller
                // change the stored value later.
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
                // A null argument is accepted. Because the element is nillable, it is written as
                // xsi:nil.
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
                // A null policy is written as xsi:nil, which is a distinct value from an empty
                // string.
                this.operationalpolicy = value;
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
     *       &lt;sequence maxOccurs="unbounded" minOccurs="0">
     *         &lt;element ref="{}Row"/>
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
    public static class KMTKMIPWRAPDATA {

        // Each table class has its own Row type even though all of them use the element name
        // "Row". JAXB picks the type from this list's declared element type, so rows from
        // different tables cannot be placed in each other's lists.
        @XmlElement(name = "Row")
        protected List<SKLMDB.KMTKMIPWRAPDATA.Row> row;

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
         * {@link SKLMDB.KMTKMIPWRAPDATA.Row }
         * 
         * 
         */
        public List<SKLMDB.KMTKMIPWRAPDATA.Row> getRow() {
            // A wrap-data table with no Row elements leaves the field null, and this check gives
            // callers an empty list instead.
            if (row == null) {
                row = new ArrayList<SKLMDB.KMTKMIPWRAPDATA.Row>();
            }
            // The same list object is returned on every later call, so additions made through any
            // earlier reference are kept.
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
         *         &lt;element ref="{}MANAGED_OBJECT_UUID"/>
         *         &lt;element ref="{}MACSIGN_KEY_UUID"/>
         *         &lt;element ref="{}WRAP_KEY_UUID"/>
         *         &lt;element ref="{}BLOCK_CIPHER_MODE"/>
         *         &lt;element ref="{}PADDING_METHOD"/>
         *         &lt;element ref="{}HASHING_ALGORITHM"/>
         *         &lt;element ref="{}WRAPPING_METHOD"/>
         *         &lt;element ref="{}ENCODING_OPTIONS"/>
         *         &lt;element ref="{}MAC_SIGNATURE"/>
         *         &lt;element ref="{}RANDOM_IV"/>
         *         &lt;element ref="{}LAST_UPDATE_TIMESTAMP"/>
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

            // Only this field is marked as the key, so the table is keyed by the managed object
            // UUID alone. The MAC-sign and wrap key UUIDs below are plain required columns.
            @XmlElement(name = "MANAGED_OBJECT_UUID", required = true)
            @PrimaryKey
            protected String managedobjectuuid;
            @XmlElement(name = "MACSIGN_KEY_UUID", required = true)
            protected String macsignkeyuuid;
            @XmlElement(name = "WRAP_KEY_UUID", required = true)
            protected String wrapkeyuuid;
            // BLOCK_CIPHER_MODE through ENCODING_OPTIONS are primitive ints. They are never nil,
            // and an absent element reads as 0. The numeric codes are carried as stored, with no
            // mapping to names in this class.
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
            // MAC_SIGNATURE and RANDOM_IV are held as text, not bytes. This class does no encoding
            // or decoding, so the textual form read in is the form written out.
            @XmlElement(name = "MAC_SIGNATURE", required = true)
            protected String macsignature;
            @XmlElement(name = "RANDOM_IV", required = true)
            protected String randomiv;
            // Required, not nillable, and always written in xs:dateTime form.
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
             * Gets the value of the macsignkeyuuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getMACSIGNKEYUUID() {
                return macsignkeyuuid;
            }

            /**
             * Sets the value of the macsignkeyuuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setMACSIGNKEYUUID(String value) {
                this.macsignkeyuuid = value;
            }

            /**
             * Gets the value of the wrapkeyuuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getWRAPKEYUUID() {
                return wrapkeyuuid;
            }

            /**
             * Sets the value of the wrapkeyuuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setWRAPKEYUUID(String value) {
                this.wrapkeyuuid = value;
            }

            /**
             * Gets the value of the blockciphermode property.
             * 
             */
            public int getBLOCKCIPHERMODE() {
                return blockciphermode;
            }

            /**
             * Sets the value of the blockciphermode property.
             * 
             */
            public void setBLOCKCIPHERMODE(int value) {
                this.blockciphermode = value;
            }

            /**
             * Gets the value of the paddingmethod property.
             * 
             */
            public int getPADDINGMETHOD() {
                return paddingmethod;
            }

            /**
             * Sets the value of the paddingmethod property.
             * 
             */
            public void setPADDINGMETHOD(int value) {
                this.paddingmethod = value;
            }

            /**
             * Gets the value of the hashingalgorithm property.
             * 
             */
            public int getHASHINGALGORITHM() {
                return hashingalgorithm;
            }

            /**
             * Sets the value of the hashingalgorithm property.
             * 
             */
            public void setHASHINGALGORITHM(int value) {
                this.hashingalgorithm = value;
            }

            /**
             * Gets the value of the wrappingmethod property.
             * 
             */
            public int getWRAPPINGMETHOD() {
                return wrappingmethod;
            }

            /**
             * Sets the value of the wrappingmethod property.
             * 
             */
            public void setWRAPPINGMETHOD(int value) {
                this.wrappingmethod = value;
            }

            /**
             * Gets the value of the encodingoptions property.
             * 
             */
            public int getENCODINGOPTIONS() {
                return encodingoptions;
            }

            /**
             * Sets the value of the encodingoptions property.
             * 
             */
            public void setENCODINGOPTIONS(int value) {
                this.encodingoptions = value;
            }

            /**
             * Gets the value of the macsignature property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getMACSIGNATURE() {
                return macsignature;
            }

            /**
             * Sets the value of the macsignature property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setMACSIGNATURE(String value) {
                this.macsignature = value;
            }

            /**
             * Gets the value of the randomiv property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getRANDOMIV() {
                return randomiv;
            }

            /**
             * Sets the value of the randomiv property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setRANDOMIV(String value) {
                this.randomiv = value;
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
                // Stores the given calendar object itself, so later changes the caller makes to it
                // change this row's timestamp.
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
     *       &lt;sequence maxOccurs="unbounded" minOccurs="0">
     *         &lt;element ref="{}Row"/>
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
    public static class KMTLICENSE {

        // Left null for a license table with no rows until getRow is called.
        @XmlElement(name = "Row")
        protected List<SKLMDB.KMTLICENSE.Row> row;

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
         * {@link SKLMDB.KMTLICENSE.Row }
         * 
         * 
         */
        public List<SKLMDB.KMTLICENSE.Row> getRow() {
            // Replaces a null field with an empty list so callers can always iterate without a
            // null check.
            if (row == null) {
                row = new ArrayList<SKLMDB.KMTLICENSE.Row>();
            }
            // The returned list is the one marshalled, in its current order.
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
         *         &lt;element ref="{}DEVICETYPE"/>
         *         &lt;element ref="{}COUNT"/>
         *         &lt;element ref="{}CREATIONTIME"/>
         *         &lt;element ref="{}LAST_UPDATE_TIMESTAMP"/>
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
            "devicetype",
            "count",
            "creationtime",
            "lastupdatetimestamp"
        })
        public static class Row {

            // The key column is a primitive short with no required flag, so it can never be nil.
            // An absent DEVICETYPE element reads as 0. Two rows both missing it would share the
            // key 0, and nothing here rejects that.
            @XmlElement(name = "DEVICETYPE")
            @PrimaryKey
            protected short devicetype;
            // COUNT is a primitive int. An absent element reads as 0, and a negative count is not
            // rejected.
            @XmlElement(name = "COUNT")
            protected int count;
            // CREATIONTIME is required, not nillable, and written as xs:dateTime. A null value is
            // omitted on output.
            @XmlElement(name = "CREATIONTIME", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar creationtime;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the devicetype property.
             * 
             */
            public short getDEVICETYPE() {
                return devicetype;
            }

            /**
             * Sets the value of the devicetype property.
             * 
             */
            public void setDEVICETYPE(short value) {
                // The parameter is a primitive short, so a caller holding an int has to cast it. A
                // cast wraps out-of-range values: 40000 becomes 40000 - 65536 = -25536. Such a
                // value would then be stored and written as the key.
                this.devicetype = value;
            }

            /**
             * Gets the value of the count property.
             * 
             */
            public int getCOUNT() {
                return count;
            }

            /**
             * Sets the value of the count property.
             * 
             */
            public void setCOUNT(int value) {
                // Any int is stored as given; no range check is made on the count.
                this.count = value;
            }

            /**
             * Gets the value of the creationtime property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getCREATIONTIME() {
                return creationtime;
            }

            /**
             * Sets the value of the creationtime property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setCREATIONTIME(XMLGregorianCalendar value) {
                this.creationtime = value;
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
     *       &lt;sequence maxOccurs="unbounded" minOccurs="0">
     *         &lt;element ref="{}Row"/>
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
    public static class KMTMACHINE {

        // Left null for a machine table with no rows until getRow creates the list.
        @XmlElement(name = "Row")
        protected List<SKLMDB.KMTMACHINE.Row> row;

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
         * {@link SKLMDB.KMTMACHINE.Row }
         * 
         * 
         */
        public List<SKLMDB.KMTMACHINE.Row> getRow() {
            // An empty machine table and a new object both end up with an empty list here.
            if (row == null) {
                row = new ArrayList<SKLMDB.KMTMACHINE.Row>();
            }
            // Later calls return this same list, so rows added earlier stay in place.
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
         *         &lt;element ref="{}UUID"/>
         *         &lt;element ref="{}MACHINEID"/>
         *         &lt;element ref="{}DESCRIPTION"/>
         *         &lt;element ref="{}MACHINETEXT"/>
         *         &lt;element ref="{}FAMILYTYPE"/>
         *         &lt;element ref="{}VERSION"/>
         *         &lt;element ref="{}LAST_UPDATE_TIMESTAMP"/>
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
            "machineid",
            "description",
            "machinetext",
            "familytype",
            "version",
            "lastupdatetimestamp"
        })
        public static class Row {

            // UUID alone is the key for machines. MACHINEID is required but is not part of the
            // key, so two rows may share a machine id.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            @XmlElement(name = "MACHINEID", required = true)
            protected String machineid;
            // DESCRIPTION and MACHINETEXT are nillable here, so null is written as xsi:nil rather
            // than omitted.
            @XmlElement(name = "DESCRIPTION", required = true, nillable = true)
            protected String description;
            @XmlElement(name = "MACHINETEXT", required = true, nillable = true)
            protected String machinetext;
            // The boxed Short type lets a nil FAMILYTYPE read as null instead of 0.
            @XmlElement(name = "FAMILYTYPE", required = true, type = Short.class, nillable = true)
            protected Short familytype;
            // A primitive version: never nil, and 0 when the element is absent.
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
             * Gets the value of the machineid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getMACHINEID() {
                return machineid;
            }

            /**
             * Sets the value of the machineid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setMACHINEID(String value) {
                this.machineid = value;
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
             * Gets the value of the machinetext property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getMACHINETEXT() {
                return machinetext;
            }

            /**
             * Sets the value of the machinetext property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setMACHINETEXT(String value) {
                this.machinetext = value;
            }

            /**
             * Gets the value of the familytype property.
             * 
             * @return
             *     possible object is
             *     {@link Short }
             *     
             */
            public Short getFAMILYTYPE() {
                return familytype;
            }

            /**
             * Sets the value of the familytype property.
             * 
             * @param value
             *     allowed object is
             *     {@link Short }
             *     
             */
            public void setFAMILYTYPE(Short value) {
                // A null argument is accepted and written as xsi:nil.
                this.familytype = value;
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
     *       &lt;sequence maxOccurs="unbounded" minOccurs="0">
     *         &lt;element ref="{}Row"/>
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
    public static class KMTMACHINEDEVICE {

        // Left null for a machine-device table with no rows until getRow creates the list.
        @XmlElement(name = "Row")
        protected List<SKLMDB.KMTMACHINEDEVICE.Row> row;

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
         * {@link SKLMDB.KMTMACHINEDEVICE.Row }
         * 
         * 
         */
        public List<SKLMDB.KMTMACHINEDEVICE.Row> getRow() {
            // Null here becomes an empty list, so the composite-key rows can always be iterated.
            if (row == null) {
                row = new ArrayList<SKLMDB.KMTMACHINEDEVICE.Row>();
            }
            // The same list object is returned each time, and its order is the output order.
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
         *         &lt;element ref="{}DEVICEID"/>
         *         &lt;element ref="{}MACHINEID"/>
         *         &lt;element ref="{}PENDING_DATE"/>
         *         &lt;element ref="{}PENDINGAUTO"/>
         *         &lt;element ref="{}VERSION"/>
         *         &lt;element ref="{}LAST_UPDATE_TIMESTAMP"/>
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
            "deviceid",
            "machineid",
            "pendingdate",
            "pendingauto",
            "version",
            "lastupdatetimestamp"
        })
        public static class Row {

            // Two fields carry @PrimaryKey in this row, so the key is the pair (DEVICEID,
            // MACHINEID) rather than one column. The same device may appear once per machine. Code
            // that finds the key by reflection on this annotation must collect every marked field
            // here, in declaration order, not stop at the first one.
            @XmlElement(name = "DEVICEID", required = true)
            @PrimaryKey
            protected String deviceid;
            // MACHINEID is the second half of the composite key. Changing it on an existing row
            // gives that row a different key. Nothing in this class checks that the pair stays
            // unique within the list.
            @XmlElement(name = "MACHINEID", required = true)
            @PrimaryKey
            protected String machineid;
            // PENDING_DATE is the only date in this file without @XmlSchemaType(name =
            // "dateTime"). Its output form follows whichever fields are set on the calendar. A
            // value holding only year, month and day is written as a plain date, while the other
            // dates are always given the dateTime form.
            @XmlElement(name = "PENDING_DATE", required = true, nillable = true)
            protected XMLGregorianCalendar pendingdate;
            // The boxed Short type lets a nil PENDINGAUTO map to null.
            @XmlElement(name = "PENDINGAUTO", required = true, type = Short.class, nillable = true)
            protected Short pendingauto;
            // A primitive version: an absent element reads as 0, and it can never be nil.
            @XmlElement(name = "VERSION")
            protected int version;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the deviceid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getDEVICEID() {
                return deviceid;
            }

            /**
             * Sets the value of the deviceid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setDEVICEID(String value) {
                this.deviceid = value;
            }

            /**
             * Gets the value of the machineid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getMACHINEID() {
                return machineid;
            }

            /**
             * Sets the value of the machineid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setMACHINEID(String value) {
                this.machineid = value;
            }

            /**
             * Gets the value of the pendingdate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getPENDINGDATE() {
                return pendingdate;
            }

            /**
             * Sets the value of the pendingdate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setPENDINGDATE(XMLGregorianCalendar value) {
                // Stores the given calendar object itself, and null is written as xsi:nil.
                this.pendingdate = value;
            }

            /**
             * Gets the value of the pendingauto property.
             * 
             * @return
             *     possible object is
             *     {@link Short }
             *     
             */
            public Short getPENDINGAUTO() {
                return pendingauto;
            }

            /**
             * Sets the value of the pendingauto property.
             * 
             * @param value
             *     allowed object is
             *     {@link Short }
             *     
             */
            public void setPENDINGAUTO(Short value) {
                this.pendingauto = value;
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
     *       &lt;sequence maxOccurs="unbounded" minOccurs="0">
     *         &lt;element ref="{}Row"/>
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
    public static class KMTMASTERKEYMGMT {

        // Left null for a master-key table with no rows until getRow creates the list.
        @XmlElement(name = "Row")
        protected List<SKLMDB.KMTMASTERKEYMGMT.Row> row;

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
         * {@link SKLMDB.KMTMASTERKEYMGMT.Row }
         * 
         * 
         */
        public List<SKLMDB.KMTMASTERKEYMGMT.Row> getRow() {
            // Null here becomes an empty list, so this method never returns null.
            if (row == null) {
                row = new ArrayList<SKLMDB.KMTMASTERKEYMGMT.Row>();
            }
            // Entries are written in list order, which is not sorted by SRNO.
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
         *         &lt;element ref="{}SRNO"/>
         *         &lt;element ref="{}OPERATION"/>
         *         &lt;element ref="{}FROM_STORE"/>
         *         &lt;element ref="{}TO_STORE"/>
         *         &lt;element ref="{}STATUS"/>
         *         &lt;element ref="{}STARTED_ON_HOST"/>
         *         &lt;element ref="{}STARTED_BY_USER"/>
         *         &lt;element ref="{}MASTER_KEY_SIZE"/>
         *         &lt;element ref="{}TABLES_PROCESSED"/>
         *         &lt;element ref="{}DESCRIPTION"/>
         *         &lt;element ref="{}CREATION_DATE"/>
         *         &lt;element ref="{}LAST_UPDATE_TIMESTAMP"/>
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

            // SRNO is the key and a primitive int. An absent element reads as 0, and it can never
            // be nil.
            @XmlElement(name = "SRNO")
            @PrimaryKey
            protected int srno;
            // OPERATION, FROM_STORE, TO_STORE and STATUS are primitive int codes. They are never
            // nil, and each reads as 0 when absent.
            @XmlElement(name = "OPERATION")
            protected int operation;
            @XmlElement(name = "FROM_STORE")
            protected int fromstore;
            @XmlElement(name = "TO_STORE")
            protected int tostore;
            @XmlElement(name = "STATUS")
            protected int status;
            // STARTED_ON_HOST and STARTED_BY_USER are required but not nillable. A null value
            // drops the element from the output.
            @XmlElement(name = "STARTED_ON_HOST", required = true)
            protected String startedonhost;
            @XmlElement(name = "STARTED_BY_USER", required = true)
            protected String startedbyuser;
            // MASTER_KEY_SIZE is a primitive int, so it is 0 when the element is absent.
            @XmlElement(name = "MASTER_KEY_SIZE")
            protected int masterkeysize;
            // TABLES_PROCESSED is held as a single string. This class does not split it or
            // interpret its contents.
            @XmlElement(name = "TABLES_PROCESSED", required = true)
            protected String tablesprocessed;
            // Unlike DESCRIPTION in the machine table, this one is not nillable. A null here is
            // omitted from the output rather than written as nil.
            @XmlElement(name = "DESCRIPTION", required = true)
            protected String description;
            // CREATION_DATE is required, not nillable, and always written as xs:dateTime.
            @XmlElement(name = "CREATION_DATE", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar creationdate;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the srno property.
             * 
             */
            public int getSRNO() {
                return srno;
            }

            /**
             * Sets the value of the srno property.
             * 
             */
            public void setSRNO(int value) {
                // Accepts any int. Uniqueness of SRNO across rows is not checked here.
                this.srno = value;
            }

            /**
             * Gets the value of the operation property.
             * 
             */
            public int getOPERATION() {
                return operation;
            }

            /**
             * Sets the value of the operation property.
             * 
             */
            public void setOPERATION(int value) {
                this.operation = value;
            }

            /**
             * Gets the value of the fromstore property.
             * 
             */
            public int getFROMSTORE() {
                return fromstore;
            }

            /**
             * Sets the value of the fromstore property.
             * 
             */
            public void setFROMSTORE(int value) {
                this.fromstore = value;
            }

            /**
             * Gets the value of the tostore property.
             * 
             */
            public int getTOSTORE() {
                return tostore;
            }

            /**
             * Sets the value of the tostore property.
             * 
             */
            public void setTOSTORE(int value) {
                this.tostore = value;
            }

            /**
             * Gets the value of the status property.
             * 
             */
            public int getSTATUS() {
                return status;
            }

            /**
             * Sets the value of the status property.
             * 
             */
            public void setSTATUS(int value) {
                this.status = value;
            }

            /**
             * Gets the value of the startedonhost property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getSTARTEDONHOST() {
                return startedonhost;
            }

            /**
             * Sets the value of the startedonhost property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setSTARTEDONHOST(String value) {
                this.startedonhost = value;
            }

            /**
             * Gets the value of the startedbyuser property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getSTARTEDBYUSER() {
                return startedbyuser;
            }

            /**
             * Sets the value of the startedbyuser property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setSTARTEDBYUSER(String value) {
                this.startedbyuser = value;
            }

            /**
             * Gets the value of the masterkeysize property.
             * 
             */
            public int getMASTERKEYSIZE() {
                return masterkeysize;
            }

            /**
             * Sets the value of the masterkeysize property.
             * 
             */
            public void setMASTERKEYSIZE(int value) {
                this.masterkeysize = value;
            }

            /**
             * Gets the value of the tablesprocessed property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getTABLESPROCESSED() {
                return tablesprocessed;
            }

            /**
             * Sets the value of the tablesprocessed property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setTABLESPROCESSED(String value) {
                this.tablesprocessed = value;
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
                // Stores the caller's calendar object itself, so later changes the caller makes to
                // it change this row's timestamp.
                this.lastupdatetimestamp = value;
            }

        }

    }

/**
 * Binding is by field, so JAXB reads and writes the fields directly, and the upper-case accessor
 * names have no effect on element names. An empty propOrder leaves the order of child elements
 * unconstrained.
 */

    // Wraps the rows of one table as a sequence of Row elements, which may be empty. name="" makes
    // this an anonymous type local to its enclosing element.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTMETADATA {

        // Every table uses the element name Row, and the match is case sensitive. The enclosing
        // table class decides which Row type an element unmarshals into.
        @XmlElement(name = "Row")
        protected List<KMTMETADATA.Row> row;

        // Creates the list lazily so callers never get null, even after unmarshalling a table with
        // no Row elements. The returned list is the live field: rows are added by mutating it,
        // since there is no setter.
        public List<KMTMETADATA.Row> getRow() {
            if (row == null) {
                row = new ArrayList<KMTMETADATA.Row>();
            }
            return this.row;
        }

        // Each propOrder lists Java field names, not XML element names, and must name every bound
        // field exactly once. A field added or renamed without updating its list makes JAXBContext
        // creation fail for the whole class.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "propertyname",
            "propertyvalue",
            "lastupdatetimestamp"
        })
        public static class Row {

            // required=true shapes the generated schema only. Unmarshalling without schema
            // validation still accepts a row that lacks the element and leaves the field null.
            @XmlElement(name = "PROPERTY_NAME", required = true)
            protected String propertyname;
            @XmlElement(name = "PROPERTY_VALUE", required = true)
            protected String propertyvalue;
            // The dateTime schema type fixes the lexical form used for this value. The fields set
            // on the calendar, including any timezone, are what get written.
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

    // Rows here are keyed by the pair INSTANCE_ID and ALIAS_NAME.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTMMAGENTTRUSTSTORE {

        @XmlElement(name = "Row")
        protected List<KMTMMAGENTTRUSTSTORE.Row> row;

        public List<KMTMMAGENTTRUSTSTORE.Row> getRow() {
            if (row == null) {
                row = new ArrayList<KMTMMAGENTTRUSTSTORE.Row>();
            }
            return this.row;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "instanceid",
            "aliasname",
            "keydata",
            "trusted",
            "lastupdatetimestamp"
        })
        public static class Row {

            // INSTANCE_ID and ALIAS_NAME together form the key of this row. Neither is marked on
            // its own, so duplicates of either alone are allowed.
            @XmlElement(name = "INSTANCE_ID", required = true)
            @PrimaryKey
            protected String instanceid;
            @XmlElement(name = "ALIAS_NAME", required = true)
            @PrimaryKey
            protected String aliasname;
            // byte[] binds to base64Binary text in the XML, so KEY_DATA appears encoded, not as
            // raw bytes.
            @XmlElement(name = "KEY_DATA", required = true)
            protected byte[] keydata;
            // A primitive short cannot be null. A row without TRUSTED and a row with TRUSTED set
            // to 0 look the same after unmarshalling.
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
            // Returns the array held by the field itself. Changes a caller makes to it alter this
            // row and what is marshalled next.
            public byte[] getKEYDATA() {
                return keydata;
            }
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

    // No field in this table carries PrimaryKey, so nothing here marks which columns identify a
    // row.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTMMINSTANCE {

        @XmlElement(name = "Row")
        protected List<KMTMMINSTANCE.Row> row;

        public List<KMTMMINSTANCE.Row> getRow() {
            if (row == null) {
                row = new ArrayList<KMTMMINSTANCE.Row>();
            }
            return this.row;
        }

        // Every port and flag column is primitive, so only the strings and the timestamp can come
        // back null.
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

            @XmlElement(name = "INSTANCE_ID", required = true)
            protected String instanceid;
            @XmlElement(name = "NAME", required = true)
            protected String name;
            @XmlElement(name = "CLUSTER_NAME", required = true)
            protected String clustername;
            @XmlElement(name = "IP_HOSTNAME", required = true)
            protected String iphostname;
            // The port columns are primitive ints without required, so an absent port element
            // reads as 0. A zero port cannot be told apart from a missing one.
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
            // defaultValue applies when the element is present with empty content. An absent
            // element leaves the primitive at its Java default, which is also 0, so both cases
            // read back as 0.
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
            // Unlike the neighbouring flag columns, STANDBY_PRIORITY_INDEX has no defaultValue. An
            // absent element still reads as 0 through the Java default.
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
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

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
    public static class KMTMMINSTANCESTATUS {

        @XmlElement(name = "Row")
        protected List<KMTMMINSTANCESTATUS.Row> row;

        public List<KMTMMINSTANCESTATUS.Row> getRow() {
            if (row == null) {
                row = new ArrayList<KMTMMINSTANCESTATUS.Row>();
            }
            return this.row;
        }


        // The XML order of these elements follows this list, not the order of the fields or the
        // accessors. HADR_STATUS is therefore marshalled last, after LAST_UPDATE_TIMESTAMP, even
        // though its accessors sit among the port statuses. Moving a name within this list changes
        // the element order of the output.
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
            "lastupdatetimestamp",
            "hadrstatus"
        })
        public static class Row {

            @XmlElement(name = "INSTANCE_ID", required = true)
            protected String instanceid;
            @XmlElement(name = "TIME", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar time;
            @XmlElement(name = "SERVICE", required = true)
            protected String service;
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
            // Held as a plain String, so the element text is kept as is, with no date parsing or
            // formatting. This differs from TIME and LAST_UPDATE_TIMESTAMP, which are bound as
            // dateTime.
            @XmlElement(name = "NOTIFICATION_SENT_TIME", required = true)
            protected String notificationsenttime;
            @XmlElement(name = "NOTIFICATION_SENT_T0", required = true)
            protected String notificationsentt0;
            @XmlElement(name = "AGENTS_REACHABLE", required = true)
            protected String agentsreachable;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;
            // Unlike every other field of this row, HADR_STATUS is neither required nor primitive.
            // A row without it keeps null here.
            @XmlElement(name = "HADR_STATUS")
            protected String hadrstatus;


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
            public String getHADRSTATUS() {
                return hadrstatus;
            }
            public void setHADRSTATUS(String value) {
                this.hadrstatus = value;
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

    // Rows are keyed by UUID alone. Most other columns are nillable and may hold null.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTNOTIFICATIONPOLICY {

        @XmlElement(name = "Row")
        protected List<KMTNOTIFICATIONPOLICY.Row> row;

        public List<KMTNOTIFICATIONPOLICY.Row> getRow() {
            if (row == null) {
                row = new ArrayList<KMTNOTIFICATIONPOLICY.Row>();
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

            // UUID is the only key column. It is not nillable, so unlike the other columns of this
            // row it is never written as xsi:nil.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            // nillable lets the element carry xsi:nil="true", which unmarshals to null. A null
            // field marshals as an element marked xsi:nil rather than being left out. The boxed
            // Integer is what makes null representable here; a primitive int could not hold it.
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
            // The five ADD_COL strings use the same nil handling. Null is written as an xsi:nil
            // element, and an explicit nil is read back as null, which stays distinct from an
            // empty string.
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
            // Returns null when the element was nil, so callers that unbox to int must check for
            // null first.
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

;

	// Each nested table class wraps a list of Row elements. Every table names its row type Row, so
	// code outside must qualify it, as in KMTNOTIFICATIONS.Row.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTNOTIFICATIONS {

		@XmlElement(name = "Row")
		protected List<KMTNOTIFICATIONS.Row> row;

		// The row list is never returned as null. An element with no Row children leaves the field
		// null, and the first call then creates an empty list. The live list is returned, so
		// callers add or remove rows through it, and there is no setter.
		public List<KMTNOTIFICATIONS.Row> getRow() {
			if (row == null) {
				row = new ArrayList<KMTNOTIFICATIONS.Row>();
			}
			return this.row;
		}

		// propOrder lists Java field names, not XML element names. Renaming a field without
		// updating this list makes JAXB fail when it builds its context. Each entry must match
		// exactly one bound field.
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
				"lastupdatetimestamp" })
		public static class Row {
			// With required = true and no nillable, the UUID element must appear with a value.
			// JAXB writes this into a generated schema. Plain unmarshalling without schema
			// validation still leaves the field null if the element is missing.
			@XmlElement(name = "UUID", required = true)
			@PrimaryKey
			protected String uuid;
			@XmlElement(name = "CLIENT_UUID", required = true)
			protected String clientuuid;
			@XmlElement(name = "KEYCERT_UUID", required = true)
			protected String keycertuuid;
			// Boxed Integer with nillable = true: an element marked xsi:nil="true" unmarshals to
			// null, and null is written back as a nil element. That keeps a column NULL apart from
			// 0.
			@XmlElement(name = "STATE", required = true, type = Integer.class, nillable = true)
			protected Integer state;
			@XmlElement(name = "NOTIFY_POLICY_UUID", required = true)
			protected String notifypolicyuuid;
			// A primitive int cannot hold null. A missing NUM_NOTIFY_ATTEMPTS element leaves 0,
			// which reads the same as a stored 0.
			@XmlElement(name = "NUM_NOTIFY_ATTEMPTS")
			protected int numnotifyattempts;
			@XmlElement(name = "NUM_NOTIFY_REMAINING")
			protected int numnotifyremaining;
			// required together with nillable means the element is always written, but it may
			// carry xsi:nil to stand for a NULL timestamp. @XmlSchemaType makes it serialise as
			// xs:dateTime.
			@XmlElement(name = "TIMESTAMP_LAST_NOTIFY", required = true, nillable = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar timestamplastnotify;
			// The ADD_COL fields follow the same rule: each element is always present, and a nil
			// marks a NULL value.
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
			// Not nillable, so a null value is simply left out when written, not written as nil.
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;
			
	
			// The upper-case accessor names play no part in XML binding under FIELD access.
			// Renaming them affects only Java callers.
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
	
	
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTOBJECT {

		@XmlElement(name = "Row")
		protected List<KMTOBJECT.Row> row;

		public List<KMTOBJECT.Row> getRow() {
			if (row == null) {
				row = new ArrayList<KMTOBJECT.Row>();
			}
			return this.row;
		}

		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { 
				"uuid",
				"puuid",
				"name",
				"type",
				"typetable",
				"addcol1", 
				"addcol2", 
				"addcol3",
				"addcol4", 
				"addcol5", 
				"lastupdatetimestamp" })
		public static class Row {
			@XmlElement(name = "UUID", required = true)
			@PrimaryKey
			protected String uuid;
			@XmlElement(name = "PUUID", required = true, nillable = true)
			protected String puuid;
			@XmlElement(name = "NAME", required = true, nillable = true)
			protected String name;
			// Primitive int, so a missing TYPE element yields 0 and cannot be told apart from a
			// real 0.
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
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			protected XMLGregorianCalendar lastupdatetimestamp;
			
	
			public String getUUID() {
				return uuid;
			}

			public void setUUID(String value) {
				this.uuid = value;
			}
			
			public String getPUUID() {
				return puuid;
			}
			
			public void setPUUID(String value) {
				this.puuid = value;
			}
			
			public String getNAME() {
				return name;
			}

			public void setNAME(String value) {
				this.name = value;
			}
			
			public int getTYPE() {
				return type;
			}

			public void setTYPE(int value) {
				this.type = value;
			}	
			
			public String getTYPETABLE() {
				return typetable;
			}

			public void setTYPETABLE(String value) {
				this.typetable = value;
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

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTOBJECTCLIENTRN {

		@XmlElement(name = "Row")
		protected List<KMTOBJECTCLIENTRN.Row> row;

		public List<KMTOBJECTCLIENTRN.Row> getRow() {
			if (row == null) {
				row = new ArrayList<KMTOBJECTCLIENTRN.Row>();
			}
			return this.row;
		}

		// Element order on output is CLIENT_UUID, OBJECT_UUID, USED, then LAST_UPDATE_TIMESTAMP.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { 
				"clientuuid",
				"objectuuid",
				"used",
				"lastupdatetimestamp" })
		public static class Row {
			@XmlElement(name = "CLIENT_UUID", required = true)
			@PrimaryKey
			protected String clientuuid;
			// Second key field. Only the pair of CLIENT_UUID and OBJECT_UUID identifies a row, so
			// one client UUID may appear with many object UUIDs.
			@XmlElement(name = "OBJECT_UUID", required = true)
			@PrimaryKey
			protected String objectuuid;
			@XmlElement(name = "USED", required = true, type = Integer.class, nillable = true)
			protected Integer used;
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;
			
			
	
			public String getCLIENTUUID() {
				return clientuuid;
			}

			public void setCLIENTUUID(String value) {
				this.clientuuid = value;
			}
			
			public String getOBJECTUUID() {
				return objectuuid;
			}
			
			public void setOBJECTUUID(String value) {
				this.objectuuid = value;
			}
			
			public Integer getUSED() {
				return used;
			}

			public void setUSED(Integer value) {
				this.used = value;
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
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTPOLICY {

		@XmlElement(name = "Row")
		protected List<KMTPOLICY.Row> row;

		public List<KMTPOLICY.Row> getRow() {
			if (row == null) {
				row = new ArrayList<KMTPOLICY.Row>();
			}
			return this.row;
		}

		// The entry "manadatory" must keep the same spelling as the field below. Changing only one
		// of them breaks the JAXB context.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { 
				"uuid",
				"manadatory",
				"policytype",
				"policy",
				"version",
				"lastupdatetimestamp" })
		public static class Row {
			@XmlElement(name = "UUID", required = true)
			@PrimaryKey
			protected String uuid;
			// Primitive short, so a missing element reads as 0. Values must fit the short range,
			// -32768 to 32767.
			@XmlElement(name = "MANADATORY")
			protected short manadatory;
			@XmlElement(name = "POLICYTYPE")
			protected short policytype;
			@XmlElement(name = "POLICY", required = true)
			protected String policy;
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
			
			public short getMANADATORY() {
				return manadatory;
			}

			public void setMANADATORY(short value) {
				this.manadatory = value;
			}
			
			public short getPOLICYTYPE() {
				return policytype;
			}

			public void setPOLICYTYPE(short value) {
				this.policytype = value;
			}			
			
			public String getPOLICY() {
				return policy;
			}

			public void setPOLICY(String value) {
				this.policy = value;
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
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTSCHLMGR {

		@XmlElement(name = "Row")
		protected List<KMTSCHLMGR.Row> row;
	
		public List<KMTSCHLMGR.Row> getRow() {
			if (row == null) {
				row = new ArrayList<KMTSCHLMGR.Row>();
			}
			return this.row;
		}
	
		// A lease row is keyed by LEASENAME alone.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { 
				"leasename", 
				"leaseowner", 
				"leaseexpiretime", 
				"disabled" })
		public static class Row {
			@XmlElement(name = "LEASENAME", required = true)
			@PrimaryKey
			protected String leasename;
			@XmlElement(name = "LEASEOWNER", required = true)
			protected String leaseowner;
			// BigDecimal maps to xs:decimal and keeps every digit of the stored number. A double
			// could round large values.
			@XmlElement(name = "LEASE_EXPIRE_TIME", required = true, nillable = true)
			protected BigDecimal leaseexpiretime;
			@XmlElement(name = "DISABLED", required = true, nillable = true)
			protected String disabled;
			
	
			public String getLEASENAME() {
				return leasename;
			}
	
			public void setLEASENAME(String value) {
				this.leasename = value;
			}
				
			public String getLEASEOWNER() {
				return leaseowner;
			}
	
			public void setLEASEOWNER(String value) {
				this.leaseowner = value;
			}
			
			public BigDecimal getLEASEEXPIRETIME() {
				return leaseexpiretime;
			}
	
			public void setLEASEEXPIRETIME(BigDecimal value) {
				this.leaseexpiretime = value;
			}				
			
			public String getDISABLED() {
				return disabled;
			}
	
			public void setDISABLED(String value) {
				this.disabled = value;
			}				
			
		}		
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTSCHLMPR {

		@XmlElement(name = "Row")
		protected List<KMTSCHLMPR.Row> row;

		public List<KMTSCHLMPR.Row> getRow() {
			if (row == null) {
				row = new ArrayList<KMTSCHLMPR.Row>();
			}
			return this.row;
		}

		// No field here carries PrimaryKey, so reflection looking for a key column finds none in
		// this Row type.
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
				return leasename;
			}

			public void setLEASENAME(String value) {
				this.leasename = value;
			}

			public String getNAME() {
				return name;
			}

			public void setNAME(String value) {
				this.name = value;
			}

			public String getVALUE() {
				return value;
			}

			public void setVALUE(String value) {
				this.value = value;
			}

		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTSCHTASK {

		@XmlElement(name = "Row")
		protected List<KMTSCHTASK.Row> row;

		public List<KMTSCHTASK.Row> getRow() {
			if (row == null) {
				row = new ArrayList<KMTSCHTASK.Row>();
			}
			return this.row;
		}

		// The element order written out follows this list, not the order the fields are declared
		// in. All 24 fields are listed, and each must match a field name.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "taskid", "version", "rowversion", "tasktype", "tasksuspended", "cancelled",
				"nextfiretime", "startbyinterval", "startbytime", "validfromtime", "validtotime", "repeatinterval",
				"maxrepeats", "repeatsleft", "taskinfo", "name", "autopurge",
				"failureaction", "maxattempts", "qos", "partitionid", "ownertoken", "createtime", "lastupdatetimestamp" })
		public static class Row {
			// The key is a BigDecimal, so compare keys with compareTo. With equals, 5 and 5.0
			// differ because their scales differ.
			@XmlElement(name = "TASKID", required = true)
			@PrimaryKey
			protected BigDecimal taskid;
			@XmlElement(name = "VERSION", required = true)
			protected String version;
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
			// JAXB encodes byte[] as base64Binary text. A nil element gives a null array, and an
			// empty element gives a zero-length array.
			@XmlElement(name = "TASKINFO", required = true, nillable = true)
			protected byte[] taskinfo;
			@XmlElement(name = "NAME", required = true)
			protected String name;
			@XmlElement(name = "AUTOPURGE")
			protected int autopurge;
			// These four boxed Integer fields are nillable, so null stays distinct from 0. The int
			// fields above them (ROW_VERSION, TASKTYPE, MAXREPEATS, REPEATSLEFT, AUTOPURGE)
			// default to 0 when their element is missing.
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
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;
			
	
			public BigDecimal getTASKID() {
				return taskid;
			}

			public void setTASKID(BigDecimal value) {
				this.taskid = value;
			}
			
			public String getVERSION() {
				return version;
			}

			public void setVERSION(String value) {
				this.version = value;
			}
						
			public int getROWVERSION() {
				return rowversion;
			}

			public void setROWVERSION(int value) {
				this.rowversion = value;
			}
			
			public int getTASKTYPE() {
				return tasktype;
			}
			
			public void setTASKTYPE(int value) {
				this.tasktype = value;
			}
			
			public short getTASKSUSPENDED() {
				return tasksuspended;
			}

			public void setTASKSUSPENDED(short value) {
				this.tasksuspended = value;
			}
			
			public short getCANCELLED() {
				return cancelled;
			}

			public void setCANCELLED(short value) {
				this.cancelled = value;
			}
			
			public BigDecimal getNEXTFIRETIME() {
				return nextfiretime;
			}
			
			public void setNEXTFIRETIME(BigDecimal value) {
				this.nextfiretime = value;
			}			
			
			public String getSTARTBYINTERVAL() {
				return startbyinterval;
			}

			public void setSTARTBYINTERVAL(String value) {
				this.startbyinterval = value;
			}
			
			public BigDecimal getSTARTBYTIME() {
				return startbytime;
			}
			
			public void setSTARTBYTIME(BigDecimal value) {
				this.startbytime = value;
			}	
			
			public BigDecimal getVALIDFROMTIME() {
				return validfromtime;
			}
			
			public void setVALIDFROMTIME(BigDecimal value) {
				this.validfromtime = value;
			}	
			
			public BigDecimal getVALIDTOTIME() {
				return validtotime;
			}
			
			public void setVALIDTOTIME(BigDecimal value) {
				this.validtotime = value;
			}	
			
			
			public String getREPEATINTERVAL() {
				return repeatinterval;
			}

			public void setREPEATINTERVAL(String value) {
				this.repeatinterval = value;
			}	
			
			public int getMAXREPEATS() {
				return maxrepeats;
			}
			
			public void setMAXREPEATS(int value) {
				this.maxrepeats = value;
			}		
			
			public int getREPEATSLEFT() {
				return repeatsleft;
			}
			
			public void setREPEATSLEFT(int value) {
				this.repeatsleft = value;
			}				
			
			// Returns the held array itself. Changes the caller makes to it change this row's
			// TASKINFO.
			public byte[] getTASKINFO() {
				return taskinfo;
			}
			
			// Stores the given array reference without copying it, so later changes by the caller
			// show up in this row.
			public void setTASKINFO(byte[] value) {
				this.taskinfo = value;
			}	
			
			public String getNAME() {
				return name;
			}

			public void setNAME(String value) {
				this.name = value;
			}
			
			public int getAUTOPURGE() {
				return autopurge;
			}
			
			public void setAUTOPURGE(int value) {
				this.autopurge = value;
			}
			
			
			public Integer getFAILUREACTION() {
				return failureaction;
			}

			public void setFAILUREACTION(Integer value) {
				this.failureaction = value;
			}
			
			public Integer getMAXATTEMPTS() {
				return maxattempts;
			}

			public void setMAXATTEMPTS(Integer value) {
				this.maxattempts = value;
			}	
			
			public Integer getQOS() {
				return qos;
			}

			public void setQOS(Integer value) {
				this.qos = value;
			}	
			
			public Integer getPARTITIONID() {
				return partitionid;
			}

			public void setPARTITIONID(Integer value) {
				this.partitionid = value;
			}	
			
			public String getOWNERTOKEN() {
				return ownertoken;
			}

			public void setOWNERTOKEN(String value) {
				this.ownertoken = value;
			}						
			
			public BigDecimal getCREATETIME() {
				return createtime;
			}
			
			public void setCREATETIME(BigDecimal value) {
				this.createtime = value;
			}
			
			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return lastupdatetimestamp;
			}

			public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
				this.lastupdatetimestamp = value;
			}	

		}
	}


	// Template table. Its rows use the same wrapper pattern as the other tables.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTTEMPL {

		@XmlElement(name = "Row")
		protected List<SKLMDB.KMTTEMPL.Row> row;

		/**
		 * Gets the value of the row property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the row property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getRow().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link SKLMDB.KMTTEMPL.Row }
		 * 
		 * 
		 */
		public List<SKLMDB.KMTTEMPL.Row> getRow() {
			if (row == null) {
				row = new ArrayList<SKLMDB.KMTTEMPL.Row>();
			}
			return this.row;
		}

		// Element order on output follows this list: UUID first, LAST_UPDATE_TIMESTAMP last.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "uuid", "templname", "type",
				"appname", "templ", "version", "lastupdatetimestamp" })
		public static class Row {

			// Row key. Element names are case-sensitive and must match the export exactly,
			// underscores included.
			@XmlElement(name = "UUID", required = true)
			@PrimaryKey
			protected String uuid;

			@XmlElement(name = "TEMPLNAME", required = true, nillable = true)
			protected String templname;

			@XmlElement(name = "TYPE", required = true, nillable = true)
			protected String type;

			@XmlElement(name = "APPNAME", required = true, nillable = true)
			protected String appname;

			@XmlElement(name = "TEMPL", required = true, nillable = true)
			protected String templ;

			// The primitive int holds 0 when the VERSION element is absent, so an absent element
			// cannot be told apart from an explicit 0. Being primitive, the value is always
			// written on output.
			@XmlElement(name = "VERSION")
			protected int version;

			// Mapped to xs:dateTime. The calendar keeps whatever time zone it was given, including
			// none, and the getter returns the same mutable object that is stored here.
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;

			/**
			 * Gets the value of the uuid property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getUUID() {
				return uuid;
			}

			/**
			 * Sets the value of the uuid property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setUUID(String value) {
				this.uuid = value;
			}

			/**
			 * Gets the value of the templname property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getTEMPLNAME() {
				return templname;
			}

			/**
			 * Sets the value of the templname property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setTEMPLNAME(String value) {
				this.templname = value;
			}

			/**
			 * Gets the value of the type property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getTYPE() {
				return type;
			}

			/**
			 * Sets the value of the type property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setTYPE(String value) {
				this.type = value;
			}

			/**
			 * Gets the value of the appname property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getAPPNAME() {
				return appname;
			}

			/**
			 * Sets the value of the appname property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setAPPNAME(String value) {
				this.appname = value;
			}

			/**
			 * Gets the value of the templ property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getTEMPL() {
				return templ;
			}

			/**
			 * Sets the value of the templ property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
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
			 * @return possible object is {@link XMLGregorianCalendar }
			 * 
			 */
			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return lastupdatetimestamp;
			}

			/**
			 * Sets the value of the lastupdatetimestamp property.
			 * 
			 * @param value
			 *            allowed object is {@link XMLGregorianCalendar }
			 * 
			 */
			public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
				this.lastupdatetimestamp = value;
			}

		}

	}

	// Client policy table. Its rows are keyed by UUID.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTCLIENTPOLICY {

		@XmlElement(name = "Row")
		protected List<SKLMDB.KMTCLIENTPOLICY.Row> row;

		/**
		 * Gets the value of the row property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the row property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getRow().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link SKLMDB.KMTCLIENTPOLICY.Row }
		 * 
		 * 
		 */
		public List<SKLMDB.KMTCLIENTPOLICY.Row> getRow() {
			if (row == null) {
				row = new ArrayList<SKLMDB.KMTCLIENTPOLICY.Row>();
			}
			return this.row;
		}

		// Every String field in this row is required but not nillable, so a null field is simply
		// left out when written.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "uuid", "operation", "typeofobject",
				"lastupdatetimestamp" })
		public static class Row {

			@XmlElement(name = "UUID", required = true)
			@PrimaryKey
			protected String uuid;

			// A null value here produces no OPERATION element on output, even though the element
			// is marked required.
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
			 * @return possible object is {@link String }
			 * 
			 */
			public String getUUID() {
				return uuid;
			}

			/**
			 * Sets the value of the uuid property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setUUID(String value) {
				this.uuid = value;
			}

			/**
			 * Gets the value of the operation property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getOPERATION() {
				return operation;
			}

			/**
			 * Sets the value of the operation property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setOPERATION(String value) {
				this.operation = value;
			}

			/**
			 * Gets the value of the typeofobject property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getTYPEOFOBJECT() {
				return typeofobject;
			}

			/**
			 * Sets the value of the typeofobject property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setTYPEOFOBJECT(String value) {
				this.typeofobject = value;
			}

			/**
			 * Gets the value of the lastupdatetimestamp property.
			 * 
			 * @return possible object is {@link XMLGregorianCalendar }
			 * 
			 */
			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return lastupdatetimestamp;
			}

			/**
			 * Sets the value of the lastupdatetimestamp property.
			 * 
			 * @param value
			 *            allowed object is {@link XMLGregorianCalendar }
			 * 
			 */
			public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
				this.lastupdatetimestamp = value;
			}

		}

	}

	// Access table that links client policies to entities through the UUID and reference columns.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTCLIENTPOLICYACCESS {

		@XmlElement(name = "Row")
		protected List<SKLMDB.KMTCLIENTPOLICYACCESS.Row> row;

		/**
		 * Gets the value of the row property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the row property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getRow().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link SKLMDB.KMTCLIENTPOLICYACCESS.Row }
		 * 
		 * 
		 */
		public List<SKLMDB.KMTCLIENTPOLICYACCESS.Row> getRow() {
			if (row == null) {
				row = new ArrayList<SKLMDB.KMTCLIENTPOLICYACCESS.Row>();
			}
			return this.row;
		}

		// No field in this row carries @PrimaryKey. A row is identified only by the combination of
		// its columns, if it is identified at all.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "clientuuid", "clientpolicyuuid",
				"typeofentity", "entityref", "lastupdatetimestamp" })
		public static class Row {

			// Both UUID columns are plain strings. Nothing here checks that they match a row in
			// another table.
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
			 * @return possible object is {@link String }
			 * 
			 */
			public String getCLIENTUUID() {
				return clientuuid;
			}

			/**
			 * Sets the value of the clientuuid property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setCLIENTUUID(String value) {
				this.clientuuid = value;
			}

			/**
			 * Gets the value of the clientpolicyuuid property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getCLIENTPOLICYUUID() {
				return clientpolicyuuid;
			}

			/**
			 * Sets the value of the clientpolicyuuid property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setCLIENTPOLICYUUID(String value) {
				this.clientpolicyuuid = value;
			}

			/**
			 * Gets the value of the typeofentity property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getTYPEOFENTITY() {
				return typeofentity;
			}

			/**
			 * Sets the value of the typeofentity property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setTYPEOFENTITY(String value) {
				this.typeofentity = value;
			}

			/**
			 * Gets the value of the entityref property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getENTITYREF() {
				return entityref;
			}

			/**
			 * Sets the value of the entityref property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setENTITYREF(String value) {
				this.entityref = value;
			}

			/**
			 * Gets the value of the lastupdatetimestamp property.
			 * 
			 * @return possible object is {@link XMLGregorianCalendar }
			 * 
			 */
			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return lastupdatetimestamp;
			}

			/**
			 * Sets the value of the lastupdatetimestamp property.
			 * 
			 * @param value
			 *            allowed object is {@link XMLGregorianCalendar }
			 * 
			 */
			public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
				this.lastupdatetimestamp = value;
			}

		}

	}

	// Client users table. Its rows are keyed by UUID.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTCLIENTUSERS {

		@XmlElement(name = "Row")
		protected List<SKLMDB.KMTCLIENTUSERS.Row> row;

		/**
		 * Gets the value of the row property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the row property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getRow().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link SKLMDB.KMTCLIENTUSERS.Row }
		 * 
		 * 
		 */
		public List<SKLMDB.KMTCLIENTUSERS.Row> getRow() {
			if (row == null) {
				row = new ArrayList<SKLMDB.KMTCLIENTUSERS.Row>();
			}
			return this.row;
		}

		// CLIENT_UUID and USER_ID are stored as given. Nothing here checks that the client or user
		// exists.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "uuid", "clientuuid", "userid",
				"lastupdatetimestamp" })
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
			 * @return possible object is {@link String }
			 * 
			 */
			public String getUUID() {
				return uuid;
			}

			/**
			 * Sets the value of the uuid property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setUUID(String value) {
				this.uuid = value;
			}

			/**
			 * Gets the value of the clientuuid property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getCLIENTUUID() {
				return clientuuid;
			}

			/**
			 * Sets the value of the clientuuid property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setCLIENTUUID(String value) {
				this.clientuuid = value;
			}

			/**
			 * Gets the value of the userid property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getUSERID() {
				return userid;
			}

			/**
			 * Sets the value of the userid property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setUSERID(String value) {
				this.userid = value;
			}

			/**
			 * Gets the value of the lastupdatetimestamp property.
			 * 
			 * @return possible object is {@link XMLGregorianCalendar }
			 * 
			 */
			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return lastupdatetimestamp;
			}

			/**
			 * Sets the value of the lastupdatetimestamp property.
			 * 
			 * @param value
			 *            allowed object is {@link XMLGregorianCalendar }
			 * 
			 */
			public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
				this.lastupdatetimestamp = value;
			}

		}

	}

	// Application role table. Its rows are keyed by UUID.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTAPPROLE {

		@XmlElement(name = "Row")
		protected List<SKLMDB.KMTAPPROLE.Row> row;

		/**
		 * Gets the value of the row property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the row property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getRow().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link SKLMDB.KMTAPPROLE.Row }
		 * 
		 * 
		 */
		public List<SKLMDB.KMTAPPROLE.Row> getRow() {
			if (row == null) {
				row = new ArrayList<SKLMDB.KMTAPPROLE.Row>();
			}
			return this.row;
		}

		// The row carries both creation and last-update timestamps. Nothing here orders one before
		// the other.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "uuid", "name", "creationtimestamp",
				"lastupdatetimestamp" })
		public static class Row {

			@XmlElement(name = "UUID", required = true)
			@PrimaryKey
			protected String uuid;

			@XmlElement(name = "NAME", required = true)
			protected String name;

			// Mapped to xs:dateTime. A null value leaves the element out on output, because it is
			// not nillable.
			@XmlElement(name = "CREATION_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar creationtimestamp;

			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;

			/**
			 * Gets the value of the uuid property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getUUID() {
				return uuid;
			}

			/**
			 * Sets the value of the uuid property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setUUID(String value) {
				this.uuid = value;
			}

			/**
			 * Gets the value of the name property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getNAME() {
				return name;
			}

			/**
			 * Sets the value of the name property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setNAME(String value) {
				this.name = value;
			}

			/**
			 * Gets the value of the creationtimestamp property.
			 * 
			 * @return possible object is {@link XMLGregorianCalendar }
			 * 
			 */
			public XMLGregorianCalendar getCREATIONTIMESTAMP() {
				return creationtimestamp;
			}

			/**
			 * Sets the value of the creationtimestamp property.
			 * 
			 * @param value
			 *            allowed object is {@link XMLGregorianCalendar }
			 * 
			 */
			public void setCREATIONTIMESTAMP(XMLGregorianCalendar value) {
				this.creationtimestamp = value;
			}

			/**
			 * Gets the value of the lastupdatetimestamp property.
			 * 
			 * @return possible object is {@link XMLGregorianCalendar }
			 * 
			 */
			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return lastupdatetimestamp;
			}

			/**
			 * Sets the value of the lastupdatetimestamp property.
			 * 
			 * @param value
			 *            allowed object is {@link XMLGregorianCalendar }
			 * 
			 */
			public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
				this.lastupdatetimestamp = value;
			}

		}

	}

	// Role membership table. Its rows are keyed by UUID.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTAPPROLEMEMBERS {

		@XmlElement(name = "Row")
		protected List<SKLMDB.KMTAPPROLEMEMBERS.Row> row;

		/**
		 * Gets the value of the row property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the row property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getRow().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link SKLMDB.KMTAPPROLEMEMBERS.Row }
		 * 
		 * 
		 */
		public List<SKLMDB.KMTAPPROLEMEMBERS.Row> getRow() {
			if (row == null) {
				row = new ArrayList<SKLMDB.KMTAPPROLEMEMBERS.Row>();
			}
			return this.row;
		}

		// ROLEID and MEMBERID are free strings. Nothing here links them to other tables.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "uuid", "roleid", "memberid",
				"membertype", "creationtimestamp", "lastupdatetimestamp" })
		public static class Row {

			@XmlElement(name = "UUID", required = true)
			@PrimaryKey
			protected String uuid;

			@XmlElement(name = "ROLEID", required = true)
			protected String roleid;

			@XmlElement(name = "MEMBERID", required = true)
			protected String memberid;

			// The primitive short already holds 0 when the element is absent, which matches this
			// default. The default value therefore changes nothing on read and mainly appears in a
			// generated schema.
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
			 * @return possible object is {@link String }
			 * 
			 */
			public String getUUID() {
				return uuid;
			}

			/**
			 * Sets the value of the uuid property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setUUID(String value) {
				this.uuid = value;
			}

			/**
			 * Gets the value of the roleid property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getROLEID() {
				return roleid;
			}

			/**
			 * Sets the value of the roleid property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setROLEID(String value) {
				this.roleid = value;
			}

			/**
			 * Gets the value of the memberid property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getMEMBERID() {
				return memberid;
			}

			/**
			 * Sets the value of the memberid property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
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
			 * Gets the value of the creationtimestamp property.
			 * 
			 * @return possible object is {@link XMLGregorianCalendar }
			 * 
			 */
			public XMLGregorianCalendar getCREATIONTIMESTAMP() {
				return creationtimestamp;
			}

			/**
			 * Sets the value of the creationtimestamp property.
			 * 
			 * @param value
			 *            allowed object is {@link XMLGregorianCalendar }
			 * 
			 */
			public void setCREATIONTIMESTAMP(XMLGregorianCalendar value) {
				this.creationtimestamp = value;
			}

			/**
			 * Gets the value of the lastupdatetimestamp property.
			 * 
			 * @return possible object is {@link XMLGregorianCalendar }
			 * 
			 */
			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return lastupdatetimestamp;
			}

			/**
			 * Sets the value of the lastupdatetimestamp property.
			 * 
			 * @param value
			 *            allowed object is {@link XMLGregorianCalendar }
			 * 
			 */
			public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
				this.lastupdatetimestamp = value;
			}

		}

	}

	// Application user group table. Its rows are keyed by UUID.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTAPPUSERGROUP {

		@XmlElement(name = "Row")
		protected List<SKLMDB.KMTAPPUSERGROUP.Row> row;

		/**
		 * Gets the value of the row property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the row property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getRow().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link SKLMDB.KMTAPPUSERGROUP.Row }
		 * 
		 * 
		 */
		public List<SKLMDB.KMTAPPUSERGROUP.Row> getRow() {
			if (row == null) {
				row = new ArrayList<SKLMDB.KMTAPPUSERGROUP.Row>();
			}
			return this.row;
		}

		// DESCRIPTION is the only column in this row that is neither required nor nillable.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "uuid", "name", "description",
				"creationtimestamp", "lastupdatetimestamp" })
		public static class Row {

			@XmlElement(name = "UUID", required = true)
			@PrimaryKey
			protected String uuid;

			@XmlElement(name = "NAME", required = true)
			protected String name;

			// Optional column. A null value writes no element at all, and an absent element reads
			// back as null, so the round trip is stable.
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
			 * @return possible object is {@link String }
			 * 
			 */
			public String getUUID() {
				return uuid;
			}

			/**
			 * Sets the value of the uuid property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setUUID(String value) {
				this.uuid = value;
			}

			/**
			 * Gets the value of the name property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getNAME() {
				return name;
			}

			/**
			 * Sets the value of the name property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setNAME(String value) {
				this.name = value;
			}

			/**
			 * Gets the value of the description property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getDESCRIPTION() {
				return description;
			}

			/**
			 * Sets the value of the description property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setDESCRIPTION(String value) {
				this.description = value;
			}

			/**
			 * Gets the value of the creationtimestamp property.
			 * 
			 * @return possible object is {@link XMLGregorianCalendar }
			 * 
			 */
			public XMLGregorianCalendar getCREATIONTIMESTAMP() {
				return creationtimestamp;
			}

			/**
			 * Sets the value of the creationtimestamp property.
			 * 
			 * @param value
			 *            allowed object is {@link XMLGregorianCalendar }
			 * 
			 */
			public void setCREATIONTIMESTAMP(XMLGregorianCalendar value) {
				this.creationtimestamp = value;
			}

			/**
			 * Gets the value of the lastupdatetimestamp property.
			 * 
			 * @return possible object is {@link XMLGregorianCalendar }
			 * 
			 */
			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return lastupdatetimestamp;
			}

			/**
			 * Sets the value of the lastupdatetimestamp property.
			 * 
			 * @param value
			 *            allowed object is {@link XMLGregorianCalendar }
			 * 
			 */
			public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
				this.lastupdatetimestamp = value;
			}

		}

	}

	// User group membership table. Its rows are keyed by UUID.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTAPPUSERGROUPMEMBERS {

		@XmlElement(name = "Row")
		protected List<SKLMDB.KMTAPPUSERGROUPMEMBERS.Row> row;

		/**
		 * Gets the value of the row property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the row property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getRow().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link SKLMDB.KMTAPPUSERGROUPMEMBERS.Row }
		 * 
		 * 
		 */
		public List<SKLMDB.KMTAPPUSERGROUPMEMBERS.Row> getRow() {
			if (row == null) {
				row = new ArrayList<SKLMDB.KMTAPPUSERGROUPMEMBERS.Row>();
			}
			return this.row;
		}

		// USER_ID and GROUP_UUID are stored as given. Nothing here checks them against the group
		// or user tables.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "uuid", "userid", "groupuuid",
				"creationtimestamp", "lastupdatetimestamp" })
		public static class Row {

			@XmlElement(name = "UUID", required = true)
			@PrimaryKey
			protected String uuid;

			@XmlElement(name = "USER_ID", required = true)
			protected String userid;

			@XmlElement(name = "GROUP_UUID", required = true)
			protected String groupuuid;

			@XmlElement(name = "CREATION_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar creationtimestamp;

			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;

			/**
			 * Gets the value of the uuid property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getUUID() {
				return uuid;
			}

			/**
			 * Sets the value of the uuid property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setUUID(String value) {
				this.uuid = value;
			}

			/**
			 * Gets the value of the userid property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getUSERID() {
				return userid;
			}

			/**
			 * Sets the value of the userid property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setUSERID(String value) {
				this.userid = value;
			}

			/**
			 * Gets the value of the groupuuid property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getGROUPUUID() {
				return groupuuid;
			}

			/**
			 * Sets the value of the groupuuid property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setGROUPUUID(String value) {
				this.groupuuid = value;
			}

			/**
			 * Gets the value of the creationtimestamp property.
			 * 
			 * @return possible object is {@link XMLGregorianCalendar }
			 * 
			 */
			public XMLGregorianCalendar getCREATIONTIMESTAMP() {
				return creationtimestamp;
			}

			/**
			 * Sets the value of the creationtimestamp property.
			 * 
			 * @param value
			 *            allowed object is {@link XMLGregorianCalendar }
			 * 
			 */
			public void setCREATIONTIMESTAMP(XMLGregorianCalendar value) {
				this.creationtimestamp = value;
			}

			/**
			 * Gets the value of the lastupdatetimestamp property.
			 * 
			 * @return possible object is {@link XMLGregorianCalendar }
			 * 
			 */
			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return lastupdatetimestamp;
			}

			/**
			 * Sets the value of the lastupdatetimestamp property.
			 * 
			 * @param value
			 *            allowed object is {@link XMLGregorianCalendar }
			 * 
			 */
			public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
				this.lastupdatetimestamp = value;
			}

		}

	}

	// Timer task table. Unlike the other tables it is keyed by a numeric ID, and it stores several
	// columns as binary data.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTTIMERTASK {

		@XmlElement(name = "Row")
		protected List<SKLMDB.KMTTIMERTASK.Row> row;

		/**
		 * Gets the value of the row property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the row property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getRow().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link SKLMDB.KMTTIMERTASK.Row }
		 * 
		 * 
		 */
		public List<SKLMDB.KMTTIMERTASK.Row> getRow() {
			if (row == null) {
				row = new ArrayList<SKLMDB.KMTTIMERTASK.Row>();
			}
			return this.row;
		}

		// propOrder must list all twenty fields. A field left out of the list, or a name listed
		// without a matching field, makes JAXB context creation fail.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "id", "iname", "loader", "mbits",
				"nextexec", "origsubmt", "ownr", "partn", "prevsched",
				"prevstart", "prevstop", "reslt", "rfails", "states", "taskb",
				"taskinfo", "trig", "txtimeout", "version",
				"lastupdatetimestamp" })
		public static class Row {

			// A primitive key. An absent ID element leaves it at 0, so several rows missing the
			// element would share the key value 0.
			@XmlElement(name = "ID", required = true)
			@PrimaryKey
			protected long id;

			@XmlElement(name = "INAME", required = true)
			protected String iname;

			@XmlElement(name = "LOADER", required = true)
			protected String loader;

			// MBITS, RFAILS and STATES are primitive shorts. Each is 0 when its element is absent
			// and is always written on output.
			@XmlElement(name = "MBITS")
			protected short mbits;

			// required = true adds no check on a primitive. An absent element still yields 0, and
			// the value is always written.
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

			// JAXB maps byte[] to xs:base64Binary by default, so RESLT, TASKB, TASKINFO and TRIG
			// travel as base64 text. A null array leaves the element out on output.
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

			// TXTIMEOUT and VERSION are primitive ints that read as 0 when absent.
			@XmlElement(name = "TXTIMEOUT")
			protected int txtimeout;

			@XmlElement(name = "VERSION")
			protected int version;

			// Mapped to xs:dateTime, as in the other tables.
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
			public void setID(long value) {
				this.id = value;
			}

			/**
			 * Gets the value of the iname property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getINAME() {
				return iname;
			}

			/**
			 * Sets the value of the iname property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setINAME(String value) {
				this.iname = value;
			}

			/**
			 * Gets the value of the loader property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getLOADER() {
				return loader;
			}

			/**
			 * Sets the value of the loader property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setLOADER(String value) {
				this.loader = value;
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
			public void setMBITS(short value) {
				this.mbits = value;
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
			public void setNEXTEXEC(long value) {
				this.nextexec = value;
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
			public void setORIGSUBMT(long value) {
				this.origsubmt = value;
			}

			/**
			 * Gets the value of the ownr property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getOWNR() {
				return ownr;
			}

			/**
			 * Sets the value of the ownr property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setOWNR(String value) {
				this.ownr = value;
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
			public void setPARTN(long value) {
				this.partn = value;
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
			public void setPREVSCHED(long value) {
				this.prevsched = value;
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
			public void setPREVSTART(long value) {
				this.prevstart = value;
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
			public void setPREVSTOP(long value) {
				this.prevstop = value;
			}

			/**
			 * Gets the value of the reslt property.
			 * 
			 * @return possible object is byte[]
			 */
			public byte[] getRESLT() {
				// Returns the stored array itself, so writing into the returned array changes this
				// row.
				return reslt;
			}

			/**
			 * Sets the value of the reslt property.
			 * 
			 * @param value
			 *            allowed object is byte[]
			 */
			public void setRESLT(byte[] value) {
				// The cast has no effect. The caller's array is stored as it is, not copied, so
				// later changes made by the caller show up in this row.
				this.reslt = value;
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
			public void setRFAILS(short value) {
				this.rfails = value;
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
			public void setSTATES(short value) {
				this.states = value;
			}

			/**
			 * Gets the value of the taskb property.
			 * 
			 * @return possible object is byte[]
			 */
			public byte[] getTASKB() {
				return taskb;
			}

			/**
			 * Sets the value of the taskb property.
			 * 
			 * @param value
			 *            allowed object is byte[]
			 */
			public void setTASKB(byte[] value) {
				// The array is stored as given, not copied, in the same way as RESLT.
				this.taskb = value;
			}

			/**
			 * Gets the value of the taskinfo property.
			 * 
			 * @return possible object is byte[]
			 */
			public byte[] getTASKINFO() {
				return taskinfo;
			}

			/**
			 * Sets the value of the taskinfo property.
			 * 
			 * @param value
			 *            allowed object is byte[]
			 */
			public void setTASKINFO(byte[] value) {
				// The array is stored as given, not copied, in the same way as RESLT.
				this.taskinfo = value;
			}

			/**
			 * Gets the value of the trig property.
			 * 
			 * @return possible object is byte[]
			 */
			public byte[] getTRIG() {
				return trig;
			}

			/**
			 * Sets the value of the trig property.
			 * 
			 * @param value
			 *            allowed object is byte[]
			 */
			public void setTRIG(byte[] value) {
				// The array is stored as given, not copied, in the same way as RESLT.
				this.trig = value;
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
			public void setTXTIMEOUT(int value) {
				this.txtimeout = value;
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
			 * @return possible object is {@link XMLGregorianCalendar }
			 * 
			 */
			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return lastupdatetimestamp;
			}

			/**
			 * Sets the value of the lastupdatetimestamp property.
			 * 
			 * @param value
			 *            allowed object is {@link XMLGregorianCalendar }
			 * 
			 */
			public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
				this.lastupdatetimestamp = value;
			}

		}

	}
}
