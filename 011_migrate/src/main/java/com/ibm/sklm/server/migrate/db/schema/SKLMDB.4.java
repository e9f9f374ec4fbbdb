package com.ibm.sklm.server.migrate.db.schema;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Qualifier;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Root element of the database schema binding. Each nested table class holds
 * its list of rows, and each row class has the getters and setters for its
 * columns.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
@XmlRootElement(name = "SKLMDB")
public class SKLMDB {

	/**
	 * Marks the fields of a row that make up the table's primary key.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target({
			// Runtime retention lets the key fields be found by reflection on each Row class while
			// the program runs. The FIELD target means only fields can carry the mark, never
			// getters, so code looking for keys has to scan declared fields.
			ElementType.FIELD
	})
	@Qualifier
	public @interface PrimaryKey {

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

}
