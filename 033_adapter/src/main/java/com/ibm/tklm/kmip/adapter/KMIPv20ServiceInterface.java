/*
 * Declares the two operations added at protocol 2.0 on top of the 1.4 interface: deleting and
 * modifying a chosen instance of an object's attribute, given its identifier, session context and
 * message extension.
 */
package com.ibm.tklm.kmip.adapter;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPMessageExtension;
import com.ibm.tklm.kmip.KMIPSessionContext;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;

public interface KMIPv20ServiceInterface extends KMIPv14ServiceInterface{
    public DeleteAttributeResponse deleteAttribute(String uniqueIdentifier, KMIPAttribute currentAttribute, String attrName, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    public ModifyAttributeResponse modifyAttribute(String uniqueIdentifier, KMIPAttribute currentAttribute, KMIPAttribute newAttribute, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
}
