package com.ibm.sklm.server.migrate.db.schema;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.ibm.sklm.server.migrate.db.schema package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.ibm.sklm.server.migrate.db.schema
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link SKLMDB }
     * 
     */
    public SKLMDB createSKLMDB() {
        // The factory has no fields and its constructor does nothing, so one instance can be
        // shared freely. Every create method returns a new, independent object, and no call ever
        // returns the same instance twice. The methods fall into two groups. The first group makes
        // the table types nested directly in SKLMDB. The second group makes the Row type nested in
        // each of those tables, and it follows the same table order.
        return new SKLMDB();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKMIPATTRHSMATTRIBUTES }
     * 
     */
    public SKLMDB.KMTKMIPATTRHSMATTRIBUTES createSKLMDBKMTKMIPATTRHSMATTRIBUTES() {
        // Table factory names add only "SKLMDB" and the table name to "create".
        // SKLMDB.KMTKMIPATTRHSMATTRIBUTES therefore becomes createSKLMDBKMTKMIPATTRHSMATTRIBUTES.
        // The returned object is an empty table with no rows added.
        return new SKLMDB.KMTKMIPATTRHSMATTRIBUTES();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTCHANGESETTRACK }
     * 
     */
    public SKLMDB.KMTCHANGESETTRACK createSKLMDBKMTCHANGESETTRACK() {
        return new SKLMDB.KMTCHANGESETTRACK();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKMIPWRAPDATA }
     * 
     */
    public SKLMDB.KMTKMIPWRAPDATA createSKLMDBKMTKMIPWRAPDATA() {
        return new SKLMDB.KMTKMIPWRAPDATA();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTMMAGENTTRUSTSTORE }
     * 
     */
    public SKLMDB.KMTMMAGENTTRUSTSTORE createSKLMDBKMTMMAGENTTRUSTSTORE() {
        return new SKLMDB.KMTMMAGENTTRUSTSTORE();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTMMINSTANCESTATUS }
     * 
     */
    public SKLMDB.KMTMMINSTANCESTATUS createSKLMDBKMTMMINSTANCESTATUS() {
        // KMTMMINSTANCESTATUS is its own table and is not nested in KMTMMINSTANCE.
        return new SKLMDB.KMTMMINSTANCESTATUS();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTMMINSTANCE }
     * 
     */
    public SKLMDB.KMTMMINSTANCE createSKLMDBKMTMMINSTANCE() {
        return new SKLMDB.KMTMMINSTANCE();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTEXPORTKEYGROUPSUMMARY }
     * 
     */
    public SKLMDB.KMTEXPORTKEYGROUPSUMMARY createSKLMDBKMTEXPORTKEYGROUPSUMMARY() {
        return new SKLMDB.KMTEXPORTKEYGROUPSUMMARY();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTALIASHANDLE }
     * 
     */
    public SKLMDB.KMTALIASHANDLE createSKLMDBKMTALIASHANDLE() {
        return new SKLMDB.KMTALIASHANDLE();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTCFGTINSTDETAILS }
     * 
     */
    public SKLMDB.KMTCFGTINSTDETAILS createSKLMDBKMTCFGTINSTDETAILS() {
        return new SKLMDB.KMTCFGTINSTDETAILS();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKEYGROUPMEMBERS }
     * 
     */
    public SKLMDB.KMTKEYGROUPMEMBERS createSKLMDBKMTKEYGROUPMEMBERS() {
        // KMTKEYGROUPMEMBERS and KMTGROUPMEMBERS are separate tables. Each has its own factory and
        // Row type.
        return new SKLMDB.KMTKEYGROUPMEMBERS();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKEYGROUPS }
     * 
     */
    public SKLMDB.KMTKEYGROUPS createSKLMDBKMTKEYGROUPS() {
        // KMTKEYGROUPS is separate from KMTGROUP. The trailing S is part of the name, so the row
        // factory is createSKLMDBKMTKEYGROUPSRow.
        return new SKLMDB.KMTKEYGROUPS();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKMIPCLIENTENCRYPTDECRYPT }
     * 
     */
    public SKLMDB.KMTKMIPCLIENTENCRYPTDECRYPT createSKLMDBKMTKMIPCLIENTENCRYPTDECRYPT() {
        return new SKLMDB.KMTKMIPCLIENTENCRYPTDECRYPT();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTTEMPL }
     * 
     */
    public SKLMDB.KMTTEMPL createSKLMDBKMTTEMPL() {
        return new SKLMDB.KMTTEMPL();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTSCHTREG }
     * 
     */
    public SKLMDB.KMTSCHTREG createSKLMDBKMTSCHTREG() {
        return new SKLMDB.KMTSCHTREG();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTSCHTASK }
     * 
     */
    public SKLMDB.KMTSCHTASK createSKLMDBKMTSCHTASK() {
        return new SKLMDB.KMTSCHTASK();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTSCHLMPR }
     * 
     */
    public SKLMDB.KMTSCHLMPR createSKLMDBKMTSCHLMPR() {
        return new SKLMDB.KMTSCHLMPR();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTSCHLMGR }
     * 
     */
    public SKLMDB.KMTSCHLMGR createSKLMDBKMTSCHLMGR() {
        return new SKLMDB.KMTSCHLMGR();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTPOLICY }
     * 
     */
    public SKLMDB.KMTPOLICY createSKLMDBKMTPOLICY() {
        return new SKLMDB.KMTPOLICY();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTNOTIFICATIONPOLICY }
     * 
     */
    public SKLMDB.KMTNOTIFICATIONPOLICY createSKLMDBKMTNOTIFICATIONPOLICY() {
        return new SKLMDB.KMTNOTIFICATIONPOLICY();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTNOTIFICATIONS }
     * 
     */
    public SKLMDB.KMTNOTIFICATIONS createSKLMDBKMTNOTIFICATIONS() {
        return new SKLMDB.KMTNOTIFICATIONS();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTMETADATA }
     * 
     */
    public SKLMDB.KMTMETADATA createSKLMDBKMTMETADATA() {
        return new SKLMDB.KMTMETADATA();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTMACHINEDEVICE }
     * 
     */
    public SKLMDB.KMTMACHINEDEVICE createSKLMDBKMTMACHINEDEVICE() {
        // KMTMACHINEDEVICE is its own table and is not a Row of KMTMACHINE. Each has its own Row
        // factory.
        return new SKLMDB.KMTMACHINEDEVICE();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTMACHINE }
     * 
     */
    public SKLMDB.KMTMACHINE createSKLMDBKMTMACHINE() {
        return new SKLMDB.KMTMACHINE();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTLICENSE }
     * 
     */
    public SKLMDB.KMTLICENSE createSKLMDBKMTLICENSE() {
        return new SKLMDB.KMTLICENSE();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTOBJECTCLIENTRN }
     * 
     */
    public SKLMDB.KMTOBJECTCLIENTRN createSKLMDBKMTOBJECTCLIENTRN() {
        // KMTOBJECTCLIENTRN is a separate table from KMTOBJECT, and each has its own Row type. A
        // row from one cannot stand in for a row of the other.
        return new SKLMDB.KMTOBJECTCLIENTRN();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTOBJECT }
     * 
     */
    public SKLMDB.KMTOBJECT createSKLMDBKMTOBJECT() {
        return new SKLMDB.KMTOBJECT();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKMIPOBJECTTEMPLATEBODY }
     * 
     */
    public SKLMDB.KMTKMIPOBJECTTEMPLATEBODY createSKLMDBKMTKMIPOBJECTTEMPLATEBODY() {
        // KMTKMIPOBJECTTEMPLATEBODY is a table of its own with its own Row, and it is not nested
        // in KMTKMIPOBJECTTEMPLATE. Its factory name therefore just extends
        // createSKLMDBKMTKMIPOBJECTTEMPLATE.
        return new SKLMDB.KMTKMIPOBJECTTEMPLATEBODY();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKMIPOBJECTTEMPLATE }
     * 
     */
    public SKLMDB.KMTKMIPOBJECTTEMPLATE createSKLMDBKMTKMIPOBJECTTEMPLATE() {
        return new SKLMDB.KMTKMIPOBJECTTEMPLATE();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKMIPOBJECTSECRETDATA }
     * 
     */
    public SKLMDB.KMTKMIPOBJECTSECRETDATA createSKLMDBKMTKMIPOBJECTSECRETDATA() {
        return new SKLMDB.KMTKMIPOBJECTSECRETDATA();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKMIPOBJECTOPAQUE }
     * 
     */
    public SKLMDB.KMTKMIPOBJECTOPAQUE createSKLMDBKMTKMIPOBJECTOPAQUE() {
        return new SKLMDB.KMTKMIPOBJECTOPAQUE();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKMIPGLOBALNAMES }
     * 
     */
    public SKLMDB.KMTKMIPGLOBALNAMES createSKLMDBKMTKMIPGLOBALNAMES() {
        return new SKLMDB.KMTKMIPGLOBALNAMES();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKMIPATTROBJECTGROUP }
     * 
     */
    public SKLMDB.KMTKMIPATTROBJECTGROUP createSKLMDBKMTKMIPATTROBJECTGROUP() {
        return new SKLMDB.KMTKMIPATTROBJECTGROUP();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKMIPATTRNAME }
     * 
     */
    public SKLMDB.KMTKMIPATTRNAME createSKLMDBKMTKMIPATTRNAME() {
        return new SKLMDB.KMTKMIPATTRNAME();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKMIPATTRLINK }
     * 
     */
    public SKLMDB.KMTKMIPATTRLINK createSKLMDBKMTKMIPATTRLINK() {
        return new SKLMDB.KMTKMIPATTRLINK();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKMIPATTRDIGEST }
     * 
     */
    public SKLMDB.KMTKMIPATTRDIGEST createSKLMDBKMTKMIPATTRDIGEST() {
        return new SKLMDB.KMTKMIPATTRDIGEST();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKMIPATTRCUSTOM }
     * 
     */
    public SKLMDB.KMTKMIPATTRCUSTOM createSKLMDBKMTKMIPATTRCUSTOM() {
        return new SKLMDB.KMTKMIPATTRCUSTOM();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKMIPATTRCRYPTOPARAMS }
     * 
     */
    public SKLMDB.KMTKMIPATTRCRYPTOPARAMS createSKLMDBKMTKMIPATTRCRYPTOPARAMS() {
        return new SKLMDB.KMTKMIPATTRCRYPTOPARAMS();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKMIPATTRCERTSUBJECT }
     * 
     */
    public SKLMDB.KMTKMIPATTRCERTSUBJECT createSKLMDBKMTKMIPATTRCERTSUBJECT() {
        return new SKLMDB.KMTKMIPATTRCERTSUBJECT();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKMIPATTRCERTISSUER }
     * 
     */
    public SKLMDB.KMTKMIPATTRCERTISSUER createSKLMDBKMTKMIPATTRCERTISSUER() {
        return new SKLMDB.KMTKMIPATTRCERTISSUER();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKMIPATTRAPPINFO }
     * 
     */
    public SKLMDB.KMTKMIPATTRAPPINFO createSKLMDBKMTKMIPATTRAPPINFO() {
        return new SKLMDB.KMTKMIPATTRAPPINFO();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKMIPATTRALTERNATIVENAME }
     * 
     */
    public SKLMDB.KMTKMIPATTRALTERNATIVENAME createSKLMDBKMTKMIPATTRALTERNATIVENAME() {
        return new SKLMDB.KMTKMIPATTRALTERNATIVENAME();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKEYSTRRN }
     * 
     */
    public SKLMDB.KMTKEYSTRRN createSKLMDBKMTKEYSTRRN() {
        // This method and createSKLMDBKMTKEYSTRRow differ only in their last letters, "RN" versus
        // "Row". They return unrelated types: one is the KMTKEYSTRRN table and the other is a row
        // of KMTKEYSTR. Pick by the return type, not by the prefix.
        return new SKLMDB.KMTKEYSTRRN();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKEYSTR }
     * 
     */
    public SKLMDB.KMTKEYSTR createSKLMDBKMTKEYSTR() {
        return new SKLMDB.KMTKEYSTR();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKEYPOLICYRN }
     * 
     */
    public SKLMDB.KMTKEYPOLICYRN createSKLMDBKMTKEYPOLICYRN() {
        return new SKLMDB.KMTKEYPOLICYRN();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKEY }
     * 
     */
    public SKLMDB.KMTKEY createSKLMDBKMTKEY() {
        return new SKLMDB.KMTKEY();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTGROUPMEMBERS }
     * 
     */
    public SKLMDB.KMTGROUPMEMBERS createSKLMDBKMTGROUPMEMBERS() {
        return new SKLMDB.KMTGROUPMEMBERS();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTGROUP }
     * 
     */
    public SKLMDB.KMTGROUP createSKLMDBKMTGROUP() {
        return new SKLMDB.KMTGROUP();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTDEVICETYPEATTRIBUTES }
     * 
     */
    public SKLMDB.KMTDEVICETYPEATTRIBUTES createSKLMDBKMTDEVICETYPEATTRIBUTES() {
        // KMTDEVICETYPEATTRIBUTES, KMTDEVICETYPE and KMTDEVICE are three separate tables that
        // share a prefix. Each has its own factory and its own Row factory.
        return new SKLMDB.KMTDEVICETYPEATTRIBUTES();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTDEVICETYPE }
     * 
     */
    public SKLMDB.KMTDEVICETYPE createSKLMDBKMTDEVICETYPE() {
        return new SKLMDB.KMTDEVICETYPE();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTDEVICE }
     * 
     */
    public SKLMDB.KMTDEVICE createSKLMDBKMTDEVICE() {
        return new SKLMDB.KMTDEVICE();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTDEVAUDIT }
     * 
     */
    public SKLMDB.KMTDEVAUDIT createSKLMDBKMTDEVAUDIT() {
        return new SKLMDB.KMTDEVAUDIT();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTCLIENTKEYCERTLIST }
     * 
     */
    public SKLMDB.KMTCLIENTKEYCERTLIST createSKLMDBKMTCLIENTKEYCERTLIST() {
        return new SKLMDB.KMTCLIENTKEYCERTLIST();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTCLIENT }
     * 
     */
    public SKLMDB.KMTCLIENT createSKLMDBKMTCLIENT() {
        return new SKLMDB.KMTCLIENT();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTCERTSTRRN }
     * 
     */
    public SKLMDB.KMTCERTSTRRN createSKLMDBKMTCERTSTRRN() {
        // KMTCERTSTRRN is its own table and not a Row of KMTCERT. createSKLMDBKMTCERTRow makes a
        // KMTCERT row.
        return new SKLMDB.KMTCERTSTRRN();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTCERT }
     * 
     */
    public SKLMDB.KMTCERT createSKLMDBKMTCERT() {
        return new SKLMDB.KMTCERT();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTCERPOLICYRN }
     * 
     */
    public SKLMDB.KMTCERPOLICYRN createSKLMDBKMTCERPOLICYRN() {
        // The table name here is spelled KMTCERPOLICYRN, and this method name and
        // createSKLMDBKMTCERPOLICYRNRow use that spelling. A call written with the spelling of
        // KMTKEYPOLICYRN in mind will not compile.
        return new SKLMDB.KMTCERPOLICYRN();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTBACKUP }
     * 
     */
    public SKLMDB.KMTBACKUP createSKLMDBKMTBACKUP() {
        return new SKLMDB.KMTBACKUP();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKMIPATTRHSMATTRIBUTES.Row }
     * 
     */
    public SKLMDB.KMTKMIPATTRHSMATTRIBUTES.Row createSKLMDBKMTKMIPATTRHSMATTRIBUTESRow() {
        // Row factory names join the outer and nested names with the dots removed. For example,
        // SKLMDB.KMTKEY.Row becomes createSKLMDBKMTKEYRow. A new nested type whose flattened name
        // matches an existing one would need a different method name. For example, a table named
        // KMTKEYRow would clash with createSKLMDBKMTKEYRow.
        return new SKLMDB.KMTKMIPATTRHSMATTRIBUTES.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTCHANGESETTRACK.Row }
     * 
     */
    public SKLMDB.KMTCHANGESETTRACK.Row createSKLMDBKMTCHANGESETTRACKRow() {
        return new SKLMDB.KMTCHANGESETTRACK.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKMIPWRAPDATA.Row }
     * 
     */
    public SKLMDB.KMTKMIPWRAPDATA.Row createSKLMDBKMTKMIPWRAPDATARow() {
        return new SKLMDB.KMTKMIPWRAPDATA.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTMMAGENTTRUSTSTORE.Row }
     * 
     */
    public SKLMDB.KMTMMAGENTTRUSTSTORE.Row createSKLMDBKMTMMAGENTTRUSTSTORERow() {
        return new SKLMDB.KMTMMAGENTTRUSTSTORE.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTMMINSTANCESTATUS.Row }
     * 
     */
    public SKLMDB.KMTMMINSTANCESTATUS.Row createSKLMDBKMTMMINSTANCESTATUSRow() {
        return new SKLMDB.KMTMMINSTANCESTATUS.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTMMINSTANCE.Row }
     * 
     */
    public SKLMDB.KMTMMINSTANCE.Row createSKLMDBKMTMMINSTANCERow() {
        return new SKLMDB.KMTMMINSTANCE.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTEXPORTKEYGROUPSUMMARY.Row }
     * 
     */
    public SKLMDB.KMTEXPORTKEYGROUPSUMMARY.Row createSKLMDBKMTEXPORTKEYGROUPSUMMARYRow() {
        return new SKLMDB.KMTEXPORTKEYGROUPSUMMARY.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTALIASHANDLE.Row }
     * 
     */
    public SKLMDB.KMTALIASHANDLE.Row createSKLMDBKMTALIASHANDLERow() {
        return new SKLMDB.KMTALIASHANDLE.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTCFGTINSTDETAILS.Row }
     * 
     */
    public SKLMDB.KMTCFGTINSTDETAILS.Row createSKLMDBKMTCFGTINSTDETAILSRow() {
        return new SKLMDB.KMTCFGTINSTDETAILS.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKEYGROUPMEMBERS.Row }
     * 
     */
    public SKLMDB.KMTKEYGROUPMEMBERS.Row createSKLMDBKMTKEYGROUPMEMBERSRow() {
        return new SKLMDB.KMTKEYGROUPMEMBERS.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKEYGROUPS.Row }
     * 
     */
    public SKLMDB.KMTKEYGROUPS.Row createSKLMDBKMTKEYGROUPSRow() {
        return new SKLMDB.KMTKEYGROUPS.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKMIPCLIENTENCRYPTDECRYPT.Row }
     * 
     */
    public SKLMDB.KMTKMIPCLIENTENCRYPTDECRYPT.Row createSKLMDBKMTKMIPCLIENTENCRYPTDECRYPTRow() {
        return new SKLMDB.KMTKMIPCLIENTENCRYPTDECRYPT.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTTEMPL.Row }
     * 
     */
    public SKLMDB.KMTTEMPL.Row createSKLMDBKMTTEMPLRow() {
        return new SKLMDB.KMTTEMPL.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTSCHTREG.Row }
     * 
     */
    public SKLMDB.KMTSCHTREG.Row createSKLMDBKMTSCHTREGRow() {
        return new SKLMDB.KMTSCHTREG.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTSCHTASK.Row }
     * 
     */
    public SKLMDB.KMTSCHTASK.Row createSKLMDBKMTSCHTASKRow() {
        return new SKLMDB.KMTSCHTASK.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTSCHLMPR.Row }
     * 
     */
    public SKLMDB.KMTSCHLMPR.Row createSKLMDBKMTSCHLMPRRow() {
        return new SKLMDB.KMTSCHLMPR.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTSCHLMGR.Row }
     * 
     */
    public SKLMDB.KMTSCHLMGR.Row createSKLMDBKMTSCHLMGRRow() {
        return new SKLMDB.KMTSCHLMGR.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTPOLICY.Row }
     * 
     */
    public SKLMDB.KMTPOLICY.Row createSKLMDBKMTPOLICYRow() {
        return new SKLMDB.KMTPOLICY.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTNOTIFICATIONPOLICY.Row }
     * 
     */
    public SKLMDB.KMTNOTIFICATIONPOLICY.Row createSKLMDBKMTNOTIFICATIONPOLICYRow() {
        return new SKLMDB.KMTNOTIFICATIONPOLICY.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTNOTIFICATIONS.Row }
     * 
     */
    public SKLMDB.KMTNOTIFICATIONS.Row createSKLMDBKMTNOTIFICATIONSRow() {
        return new SKLMDB.KMTNOTIFICATIONS.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTMETADATA.Row }
     * 
     */
    public SKLMDB.KMTMETADATA.Row createSKLMDBKMTMETADATARow() {
        return new SKLMDB.KMTMETADATA.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTMACHINEDEVICE.Row }
     * 
     */
    public SKLMDB.KMTMACHINEDEVICE.Row createSKLMDBKMTMACHINEDEVICERow() {
        return new SKLMDB.KMTMACHINEDEVICE.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTMACHINE.Row }
     * 
     */
    public SKLMDB.KMTMACHINE.Row createSKLMDBKMTMACHINERow() {
        return new SKLMDB.KMTMACHINE.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTLICENSE.Row }
     * 
     */
    public SKLMDB.KMTLICENSE.Row createSKLMDBKMTLICENSERow() {
        return new SKLMDB.KMTLICENSE.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTOBJECTCLIENTRN.Row }
     * 
     */
    public SKLMDB.KMTOBJECTCLIENTRN.Row createSKLMDBKMTOBJECTCLIENTRNRow() {
        return new SKLMDB.KMTOBJECTCLIENTRN.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTOBJECT.Row }
     * 
     */
    public SKLMDB.KMTOBJECT.Row createSKLMDBKMTOBJECTRow() {
        return new SKLMDB.KMTOBJECT.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKMIPOBJECTTEMPLATEBODY.Row }
     * 
     */
    public SKLMDB.KMTKMIPOBJECTTEMPLATEBODY.Row createSKLMDBKMTKMIPOBJECTTEMPLATEBODYRow() {
        return new SKLMDB.KMTKMIPOBJECTTEMPLATEBODY.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKMIPOBJECTTEMPLATE.Row }
     * 
     */
    public SKLMDB.KMTKMIPOBJECTTEMPLATE.Row createSKLMDBKMTKMIPOBJECTTEMPLATERow() {
        return new SKLMDB.KMTKMIPOBJECTTEMPLATE.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKMIPOBJECTSECRETDATA.Row }
     * 
     */
    public SKLMDB.KMTKMIPOBJECTSECRETDATA.Row createSKLMDBKMTKMIPOBJECTSECRETDATARow() {
        return new SKLMDB.KMTKMIPOBJECTSECRETDATA.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKMIPOBJECTOPAQUE.Row }
     * 
     */
    public SKLMDB.KMTKMIPOBJECTOPAQUE.Row createSKLMDBKMTKMIPOBJECTOPAQUERow() {
        return new SKLMDB.KMTKMIPOBJECTOPAQUE.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKMIPGLOBALNAMES.Row }
     * 
     */
    public SKLMDB.KMTKMIPGLOBALNAMES.Row createSKLMDBKMTKMIPGLOBALNAMESRow() {
        return new SKLMDB.KMTKMIPGLOBALNAMES.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKMIPATTROBJECTGROUP.Row }
     * 
     */
    public SKLMDB.KMTKMIPATTROBJECTGROUP.Row createSKLMDBKMTKMIPATTROBJECTGROUPRow() {
        return new SKLMDB.KMTKMIPATTROBJECTGROUP.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKMIPATTRNAME.Row }
     * 
     */
    public SKLMDB.KMTKMIPATTRNAME.Row createSKLMDBKMTKMIPATTRNAMERow() {
        return new SKLMDB.KMTKMIPATTRNAME.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKMIPATTRLINK.Row }
     * 
     */
    public SKLMDB.KMTKMIPATTRLINK.Row createSKLMDBKMTKMIPATTRLINKRow() {
        return new SKLMDB.KMTKMIPATTRLINK.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKMIPATTRDIGEST.Row }
     * 
     */
    public SKLMDB.KMTKMIPATTRDIGEST.Row createSKLMDBKMTKMIPATTRDIGESTRow() {
        return new SKLMDB.KMTKMIPATTRDIGEST.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKMIPATTRCUSTOM.Row }
     * 
     */
    public SKLMDB.KMTKMIPATTRCUSTOM.Row createSKLMDBKMTKMIPATTRCUSTOMRow() {
        return new SKLMDB.KMTKMIPATTRCUSTOM.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKMIPATTRCRYPTOPARAMS.Row }
     * 
     */
    public SKLMDB.KMTKMIPATTRCRYPTOPARAMS.Row createSKLMDBKMTKMIPATTRCRYPTOPARAMSRow() {
        return new SKLMDB.KMTKMIPATTRCRYPTOPARAMS.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKMIPATTRCERTSUBJECT.Row }
     * 
     */
    public SKLMDB.KMTKMIPATTRCERTSUBJECT.Row createSKLMDBKMTKMIPATTRCERTSUBJECTRow() {
        return new SKLMDB.KMTKMIPATTRCERTSUBJECT.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKMIPATTRCERTISSUER.Row }
     * 
     */
    public SKLMDB.KMTKMIPATTRCERTISSUER.Row createSKLMDBKMTKMIPATTRCERTISSUERRow() {
        return new SKLMDB.KMTKMIPATTRCERTISSUER.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKMIPATTRAPPINFO.Row }
     * 
     */
    public SKLMDB.KMTKMIPATTRAPPINFO.Row createSKLMDBKMTKMIPATTRAPPINFORow() {
        return new SKLMDB.KMTKMIPATTRAPPINFO.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKMIPATTRALTERNATIVENAME.Row }
     * 
     */
    public SKLMDB.KMTKMIPATTRALTERNATIVENAME.Row createSKLMDBKMTKMIPATTRALTERNATIVENAMERow() {
        return new SKLMDB.KMTKMIPATTRALTERNATIVENAME.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKEYSTRRN.Row }
     * 
     */
    public SKLMDB.KMTKEYSTRRN.Row createSKLMDBKMTKEYSTRRNRow() {
        // This makes a row of the KMTKEYSTRRN table, not of KMTKEYSTR. Use
        // createSKLMDBKMTKEYSTRRow for a KMTKEYSTR row.
        return new SKLMDB.KMTKEYSTRRN.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKEYSTR.Row }
     * 
     */
    public SKLMDB.KMTKEYSTR.Row createSKLMDBKMTKEYSTRRow() {
        return new SKLMDB.KMTKEYSTR.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKEYPOLICYRN.Row }
     * 
     */
    public SKLMDB.KMTKEYPOLICYRN.Row createSKLMDBKMTKEYPOLICYRNRow() {
        return new SKLMDB.KMTKEYPOLICYRN.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTKEY.Row }
     * 
     */
    public SKLMDB.KMTKEY.Row createSKLMDBKMTKEYRow() {
        return new SKLMDB.KMTKEY.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTGROUPMEMBERS.Row }
     * 
     */
    public SKLMDB.KMTGROUPMEMBERS.Row createSKLMDBKMTGROUPMEMBERSRow() {
        return new SKLMDB.KMTGROUPMEMBERS.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTGROUP.Row }
     * 
     */
    public SKLMDB.KMTGROUP.Row createSKLMDBKMTGROUPRow() {
        return new SKLMDB.KMTGROUP.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTDEVICETYPEATTRIBUTES.Row }
     * 
     */
    public SKLMDB.KMTDEVICETYPEATTRIBUTES.Row createSKLMDBKMTDEVICETYPEATTRIBUTESRow() {
        return new SKLMDB.KMTDEVICETYPEATTRIBUTES.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTDEVICETYPE.Row }
     * 
     */
    public SKLMDB.KMTDEVICETYPE.Row createSKLMDBKMTDEVICETYPERow() {
        return new SKLMDB.KMTDEVICETYPE.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTDEVICE.Row }
     * 
     */
    public SKLMDB.KMTDEVICE.Row createSKLMDBKMTDEVICERow() {
        return new SKLMDB.KMTDEVICE.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTDEVAUDIT.Row }
     * 
     */
    public SKLMDB.KMTDEVAUDIT.Row createSKLMDBKMTDEVAUDITRow() {
        return new SKLMDB.KMTDEVAUDIT.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTCLIENTKEYCERTLIST.Row }
     * 
     */
    public SKLMDB.KMTCLIENTKEYCERTLIST.Row createSKLMDBKMTCLIENTKEYCERTLISTRow() {
        return new SKLMDB.KMTCLIENTKEYCERTLIST.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTCLIENT.Row }
     * 
     */
    public SKLMDB.KMTCLIENT.Row createSKLMDBKMTCLIENTRow() {
        return new SKLMDB.KMTCLIENT.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTCERTSTRRN.Row }
     * 
     */
    public SKLMDB.KMTCERTSTRRN.Row createSKLMDBKMTCERTSTRRNRow() {
        return new SKLMDB.KMTCERTSTRRN.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTCERT.Row }
     * 
     */
    public SKLMDB.KMTCERT.Row createSKLMDBKMTCERTRow() {
        return new SKLMDB.KMTCERT.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTCERPOLICYRN.Row }
     * 
     */
    public SKLMDB.KMTCERPOLICYRN.Row createSKLMDBKMTCERPOLICYRNRow() {
        return new SKLMDB.KMTCERPOLICYRN.Row();
    }

    /**
     * Create an instance of {@link SKLMDB.KMTBACKUP.Row }
     * 
     */
    public SKLMDB.KMTBACKUP.Row createSKLMDBKMTBACKUPRow() {
        // This is the last method. Adding a table type to SKLMDB takes two methods here: one for
        // the table and one for its Row. Without them, code that builds objects through this
        // factory has no way to create the new type.
        return new SKLMDB.KMTBACKUP.Row();
    }

}
