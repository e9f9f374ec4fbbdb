package com.ibm.sklm.server.migrate.db.schema;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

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

}
