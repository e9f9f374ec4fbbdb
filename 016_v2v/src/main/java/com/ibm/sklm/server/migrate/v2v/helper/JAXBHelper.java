/*
 * Writes and reads the SKLMDB database backup as XML through one JAXB context built for SKLMDB,
 * and reaches into the table and row objects by reflection. Writing a backup goes from
 * createBackupFile to toXml, which makes a new Marshaller for each call. Reading goes through
 * readXML, which wraps the input in a stream reader with DTDs and external entities turned off and
 * hands it to a new Unmarshaller. The reflection methods find fields and methods by name, so table
 * classes need a getRow method or a row field, and their fields need XmlElement annotations.
 */
package com.ibm.sklm.server.migrate.v2v.helper;

import com.ibm.sklm.server.migrate.db.backup.TableColumnDetails;
import com.ibm.sklm.server.migrate.db.backup.TableNameDetails;
import com.ibm.sklm.server.migrate.db.schema.SKLMDB;
import com.ibm.tklm.common.exception.KLMException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

public final class JAXBHelper {

    /**
     * Built once when the class loads and shared by every read and write. A JAXBContext may be
     * shared across threads, which is why marshallers and unmarshallers are made from it afresh in
     * each call.
     */
    private static JAXBContext ctx = null;

    static {
        try {
            ctx = JAXBContext.newInstance(SKLMDB.class);
        } catch (JAXBException e) {
            // A failure here stops class initialization, so the first use of JAXBHelper fails with
            // ExceptionInInitializerError and each later use fails with NoClassDefFoundError.
            throw new IllegalStateException(e);
        }
    }

    // Convert java.util.date to XMLGregorianCalendar
    public static XMLGregorianCalendar getGregorianCalendar(
            Date aDateToCovert) throws DatatypeConfigurationException {
        if (aDateToCovert == null) {
            return null;
        }
        // The calendar takes the default time zone, so the returned value carries that zone's
        // offset. A new DatatypeFactory is created on every call.
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(aDateToCovert);
        return DatatypeFactory.newInstance().newXMLGregorianCalendar(cal);
    }

    /**
     * Adds the given row to the given table.
     * 
     * @param table
     * @param row
     */
    public static void addRow(Object table, Object row) throws KLMException {
        try {
            // getMethod finds only public methods, inherited ones included. If getRow returns
            // something other than a List, the row is dropped without any error.
            Method method = table.getClass().getMethod("getRow");
            method.setAccessible(true);
            Object returnObj = method.invoke(table);
            if (returnObj instanceof List) {
                List rows = (List)returnObj;
                rows.add(row);
            }
        } catch (Exception e) {
            throw new KLMException(e);
        }
    }

    /**
     * Retrieve all the rows for the given table.
     * 
     * @param table
     * @return the rows of the table
     */
    public static List getRows(Object table) throws KLMException {
        // Unlike addRow, this reads the field named row directly, and getDeclaredField searches
        // only the runtime class, not its superclasses.
        return (List)getField(table, "row");
    }

    /**
     * Sets the given filed of the class to given value.
     * 
     * @param obj
     * @param javaFieldName
     * @param value
     * @throws KLMException
     */
    public static void setField(Object obj, String javaFieldName, Object value)
            throws KLMException {
        try {
            // Only fields declared on the runtime class itself are found. A missing name, a value
            // of the wrong type or an access failure is rethrown as KLMException.
            Field field = obj.getClass().getDeclaredField(javaFieldName);
            field.setAccessible(true);
            field.set(obj, value);
        } catch (Exception e) {
            throw new KLMException(e);
        }
    }

    /**
     * Retrieves the given Field.
     * 
     * @param obj
     * @param javaFieldName
     * @return the value of the field
     * @throws KLMException
     */
    public static Object getField(Object obj, String javaFieldName)
            throws KLMException {
        try {
            Field field = obj.getClass().getDeclaredField(javaFieldName);
            field.setAccessible(true);
            return field.get(obj);
        } catch (Exception e) {
            throw new KLMException(e);
        }
    }

    /**
     * Get all the columns for the given table row.
     * 
     * @param obj
     * @return the column details
     */
    public static List<TableColumnDetails> getAllTableColumnDetails(Object obj) {
        List<TableColumnDetails> tableColumnNameList = new ArrayList<TableColumnDetails>();
        Class rowClass = obj.getClass();
        // Every declared field must carry XmlElement, because element.name() is called without a
        // null check. The value slot of each column detail is left null, and getDeclaredFields
        // promises no particular order.
        Field[] fields = rowClass.getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            XmlElement element = field.getAnnotation(XmlElement.class);
            tableColumnNameList.add(new TableColumnDetails(element.name(),
                field.getName(), null, field.getType()));
        }
        return tableColumnNameList;
    }

    /**
     * Get all the tables for the given databse.
     * 
     * @param sklmdb
     * @return the table details
     */
    public static List<TableNameDetails> getAllTableNameDetails(SKLMDB sklmdb) {
        List<TableNameDetails> tableNameDetailList = new ArrayList<TableNameDetails>();
        Field[] fields = sklmdb.getClass().getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            XmlElement element = field.getAnnotation(XmlElement.class);
            tableNameDetailList.add(new TableNameDetails(element.name(), field
                    .getName(), field.getType(), field.getType().getClasses()[0]));
        }
        return tableNameDetailList;
    }

    public static void toXml(Object obj) throws KLMException {
        // Prints the formatted XML to standard output.
        toXml(obj, System.out);
    }

    // Stream reader with DTDs and external entities turned off
    private static XMLStreamReader createSafeReader(Source source) throws XMLStreamException {
        XMLInputFactory xif = XMLInputFactory.newInstance();
        xif.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        return xif.createXMLStreamReader(source);
    }

    public static SKLMDB readXML(String filePath) throws KLMException {
        try {
            File f = new File(filePath);
            Unmarshaller jaxbUnmarshaller = ctx.createUnmarshaller();
            XMLStreamReader xsr = createSafeReader(new StreamSource(f));
            try {
                // The reader is closed in finally, so it is released even when unmarshalling
                // fails.
                return (SKLMDB)jaxbUnmarshaller.unmarshal(xsr);
            } finally {
                xsr.close();
            }
        } catch (JAXBException | XMLStreamException e) {
            throw new KLMException(e);
        }
    }

    public static SKLMDB readXML(InputStream is) throws KLMException {
        try {
            Unmarshaller jaxbUnmarshaller = ctx.createUnmarshaller();
            // Neither the stream reader nor the passed stream is closed here, so the caller keeps
            // ownership of the stream.
            return (SKLMDB)jaxbUnmarshaller.unmarshal(createSafeReader(new StreamSource(is)));
        } catch (JAXBException | XMLStreamException e) {
            throw new KLMException(e);
        }
    }

    public static void toXml(Object obj, OutputStream os) throws KLMException {
        try {
            Marshaller marshaller = ctx.createMarshaller();
            // Formatted output gives line breaks and indentation in the written XML.
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            marshaller.marshal(obj, os);
        } catch (Exception e) {
            throw new KLMException(e);
        }
    }

    public static void createBackupFile(String outputFilePath, SKLMDB sklmdb)
            throws KLMException {
        FileOutputStream fos = null;
        try {
            // Opening the stream creates the file, or truncates it if it already exists, before
            // any XML is written.
            fos = new FileOutputStream(outputFilePath);
            toXml(sklmdb, fos);
        } catch (Exception e) {
            throw new KLMException(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // A failure to close is thrown from finally, and it would replace any
                    // exception from the write that is already in flight.
                    throw new KLMException(e);
                }
            }
        }
    }

    public static SKLMDB getMasterDataForTable(String tableName) throws KLMException {
        // For table name T this loads the classpath resource /masterData/T.xml.
        // getResourceAsStream gives null when that resource is absent, and the stream is not
        // closed here.
        return JAXBHelper.readXML(JAXBHelper.class
                .getResourceAsStream("/masterData/" + tableName + ".xml"));
    }

}
