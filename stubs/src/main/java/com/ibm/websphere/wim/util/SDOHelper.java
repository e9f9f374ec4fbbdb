// Stand-in for the user-registry manager's data-object helper (com.ibm.websphere.wim.util.SDOHelper).
// The data objects are EclipseLink SDO ones, typed by the small schema below, which holds the
// types and properties the callers use.
package com.ibm.websphere.wim.util;

import commonj.sdo.DataObject;
import commonj.sdo.helper.HelperContext;

import org.eclipse.persistence.sdo.helper.SDOHelperContext;

public class SDOHelper {

    /** Namespace of the stand-in's types, used when a caller passes none. */
    public static final String NS_URI = "urn:wim";

    /**
     * Far fewer types than the registry manager's schema: there is no Group or OrgContainer, a
     * PersonAccount has only uid, cn, sn and password besides its identifier, and every type is in
     * the urn:wim namespace rather than the registry's own, so a type or property outside this
     * list cannot be built here.
     */
    private static final String SCHEMA =
        "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:wim='" + NS_URI + "'"
        + " targetNamespace='" + NS_URI + "' elementFormDefault='qualified'>"
        + "<xsd:complexType name='Root'><xsd:sequence>"
        + "<xsd:element name='entities' type='wim:Entity' minOccurs='0' maxOccurs='unbounded'/>"
        + "<xsd:element name='controls' type='wim:Control' minOccurs='0' maxOccurs='unbounded'/>"
        + "</xsd:sequence></xsd:complexType>"
        + "<xsd:complexType name='IdentifierType'><xsd:attribute name='uniqueName' type='xsd:string'/></xsd:complexType>"
        + "<xsd:complexType name='Entity'><xsd:sequence>"
        + "<xsd:element name='identifier' type='wim:IdentifierType' minOccurs='0'/>"
        + "</xsd:sequence></xsd:complexType>"
        + "<xsd:complexType name='PersonAccount'><xsd:complexContent><xsd:extension base='wim:Entity'><xsd:sequence>"
        + "<xsd:element name='uid' type='xsd:string' minOccurs='0'/>"
        + "<xsd:element name='cn' type='xsd:string' minOccurs='0'/>"
        + "<xsd:element name='sn' type='xsd:string' minOccurs='0'/>"
        + "<xsd:element name='password' type='xsd:base64Binary' minOccurs='0'/>"
        + "</xsd:sequence></xsd:extension></xsd:complexContent></xsd:complexType>"
        + "<xsd:complexType name='Control'/>"
        + "<xsd:complexType name='PropertyControl'><xsd:complexContent><xsd:extension base='wim:Control'><xsd:sequence>"
        + "<xsd:element name='properties' type='xsd:string' minOccurs='0' maxOccurs='unbounded'/>"
        + "</xsd:sequence></xsd:extension></xsd:complexContent></xsd:complexType>"
        + "</xsd:schema>";

    private static final HelperContext helperContext = new SDOHelperContext();

    static {
        helperContext.getXSDHelper().define(SCHEMA);
    }

    private SDOHelper() {
    }

    public static HelperContext getHelperContext() {
        return helperContext;
    }

    /** An empty request or response root. */
    public static DataObject createRootDataObject() {
        return helperContext.getDataFactory().create(NS_URI, "Root");
    }

    /** A new entity of the given type, added to the root's entities. */
    public static DataObject createEntityDataObject(DataObject root, String nsURI, String entityType) {
        return root.createDataObject("entities", nsURI != null ? nsURI : NS_URI, entityType);
    }

    /** A new control of the given type, added to the root's controls. */
    public static DataObject createControlDataObject(DataObject root, String nsURI, String controlType) {
        return root.createDataObject("controls", nsURI != null ? nsURI : NS_URI, controlType);
    }
}
