/*
 * Handles the protocol 2.0 modify-attribute and delete-attribute requests. Each one works out
 * which stored instance of a named attribute the client means, then calls the inherited service
 * with that instance's index. Both operations build a user session from the context, fetch the
 * attribute's stored instances and pass them to getIndex along with the client's current value.
 * AttributeUtilities converts between KMIP attributes and value objects, using the protocol
 * version read from the context. Failures inside the main work are traced and handed to
 * handleException; if that returns, a KMIPException with code 256 and a localized message is
 * thrown.
 */
package com.ibm.tklm.kmip.adapter;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPMessageExtension;
import com.ibm.tklm.kmip.KMIPSessionContext;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.baseobjects.KMIPProtocolVersion;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class KMIPv20Service  extends KMIPv14Service implements KMIPv20ServiceInterface{
	
	private static Logger logger = Logger.getLogger(KMIPv20Service.class.getName()); 

	private final static String CLASS_NAME = "KMIPv20Service";
	
    /**
     * Holds protocol version 2.0.
     */
    public static final KMIPProtocolVersion kmipv14 = new KMIPProtocolVersion(2, 0);
    
    /**
     * Bundle prefix used to look up the localized CTGKM1520E failure text.
     */
    private static PropertyResource tpr = new PropertyResource("com.ibm.tklm.messages.");

public KMIPv20Service() throws KLMException {
    	
    }
    /**
     * Returns the backend's converted result in the response, or a null attribute when the backend
     * returns null. The index chosen by getIndex is stored on newAttribute before conversion, so
     * the backend changes only that instance.
     */
    public ModifyAttributeResponse modifyAttribute(String uniqueIdentifier, KMIPAttribute currentAttribute, KMIPAttribute newAttribute, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException {

        // These checks run before the try block, so their KMIPExceptions reach the caller directly
        // instead of being replaced by code 256.
        rejectDisallowedTransactions(context, ext);
        rejectCriticalMessageExtension(context, ext);

        KMIPAttribute clientResponse = null;
        int index=0;
        try {
        	KLMUserSession usrSession = fillInKMIPUserSession(context);
            // The lookup list holds exactly one name, taken from currentAttribute when present and
            // otherwise from newAttribute.
            ArrayList<String> attr = new ArrayList();
            if(currentAttribute != null)
            	attr.add(currentAttribute.getName());
            else
            	attr.add(newAttribute.getName());
            // Get the stored values of the attribute
            ArrayList<Attribute> attrVal = service.getAttributes(uniqueIdentifier, attr, usrSession);
            if (currentAttribute != null) {
            	// Locate the instance matching the given current value
            	AttributeUtilities.TKLMVObjsArray tklmattr1 = AttributeUtilities.convertToVobjects(new KMIPAttribute[]{currentAttribute}, true, getVersion(context));
            	// A current value that matches no stored instance is reported as item not found.
            	index = getIndex(tklmattr1.getTKLMAttrsArray()[0], attrVal);
            } else {
            	// No current value given: only valid when a single instance exists
            	index = getIndex(null, attrVal);
            }
            // Set the index of the attribute instance to modify
            newAttribute.setIndex(index);
        	
            // Wrapping the single attribute in an array lets the array-based converter be reused;
            // only element 0 is sent on.
            KMIPAttribute[] attributes = new KMIPAttribute[] { newAttribute };
            AttributeUtilities.TKLMVObjsArray tklmattr = AttributeUtilities.convertToVobjects(attributes, true, getVersion(context));
            // Call the server to modify the attribute.
            Attribute response = service.modifyAttribute(uniqueIdentifier, tklmattr.getTKLMAttrsArray()[0], usrSession);
            if (response != null) {
                clientResponse =AttributeUtilities.convertToKMIPAttributes(new Attribute[] { response }, true, getVersion(context))[0];
            }
        }catch (Exception ex) {
            debug.trace("kmipserver", CLASS_NAME, "modifyAttribute", ex);
			// A transaction rollback caused by a concurrent writer is recognised only by this text
			// in the message. It gets its own message and skips handleException.
			if(ex.getMessage() != null && ex.getMessage().contains("SqlTransactionRollbackException"))
			{
				debug.trace("kmipmessage", CLASS_NAME, "modifyAttribute", "Concurrent update is not allowed!");
				throw new KMIPException(256, "Concurrent update operation not allowed.");
			}
			// KMIPExceptions raised inside the try, such as Item Not Found from getIndex, also
			// arrive here. The code the client finally sees therefore depends on handleException.
			handleException(ex);
            throw new KMIPException(256,tpr.getString("CTGKM1520E"));
        }


        return new ModifyAttributeResponse(uniqueIdentifier, clientResponse);
    }
    
	/**
	 * With currentAttribute, only the matching instance is deleted; otherwise every instance of
	 * attrName is deleted. The response carries the attribute returned by the last backend delete.
	 */
	public DeleteAttributeResponse deleteAttribute(String uniqueIdentifier, KMIPAttribute currentAttribute, String attrName,KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException{

		// This inherited flag is checked before any other validation and refuses the operation
		// with code 5.
		if (isDeleteModifyRestricted) {
			throw new KMIPException(
					5,"Requested operation not supported on this System");
		}

		rejectDisallowedTransactions(context, ext);
		rejectCriticalMessageExtension(context, ext);

		String attribName = null;
		Attribute deletedAttribute = null;
		if (currentAttribute != null)
			attribName = currentAttribute.getName();
		else
			attribName = attrName;
		try {
			KLMUserSession usrSession = fillInKMIPUserSession(context);
			int index = 0;
			ArrayList<String> attr = new ArrayList<String>();
			attr.add(attribName);
			ArrayList<Attribute> attrVal = service.getAttributes(
					uniqueIdentifier, attr, usrSession);
			// An attribute with no stored instances is reported as Item Not Found. That exception
			// is raised inside the try, so it still passes through the catch below.
			if (attrVal.size() == 0) {
				throw new KMIPException(7, "Item Not Found");
			}
			if (currentAttribute != null) {
				// Delete only the instance matching the given value
				AttributeUtilities.TKLMVObjsArray tklmattr1 = AttributeUtilities.convertToVobjects(new KMIPAttribute[] { currentAttribute },
				                    true, getVersion(context));
				index = getIndex(tklmattr1.getTKLMAttrsArray()[0],
						attrVal);
				deletedAttribute = service.deleteAttribute(uniqueIdentifier, attribName,
						index, usrSession);
			} else {
				// Delete every instance of the attribute
				Attribute attrV = attrVal.get(0);
				// Only the first returned Attribute is used; each of its stored indexes is deleted
				// in iteration order.
				Iterator<IndexedAttributeValue> itr = attrV.getIterator();
				while (itr.hasNext()) {
					deletedAttribute = service.deleteAttribute(uniqueIdentifier, attribName,
							itr.next().getIndex(),
							usrSession);
				}
			}

			// Only the last deleted attribute is converted. Earlier deletions in the loop are not
			// reflected in the response.
			Attribute[] attrs = { deletedAttribute };
			KMIPAttribute[] kmipAttrs = AttributeUtilities.convertToKMIPAttributes(attrs, true, getVersion(context));
			return new DeleteAttributeResponse(uniqueIdentifier, kmipAttrs[0]);

		}
		catch (Exception ex) {
			debug.exit("kmipserver", CLASS_NAME, "deleteAttribute", ex);
			handleException(ex);
			throw new KMIPException(256,
					tpr.getString("CTGKM1520E"));
		}

	}
	

	/**
	 * Finds the stored index of the instance whose value equals the first value of attribute, or
	 * reports item not found (7) when none does. With a null attribute, it counts every stored
	 * instance instead. Example: two stored instances and a null attribute give count 2 and error
	 * 256. One instance gives 0, not that instance's stored index.
	 */
	public static int getIndex(Attribute attribute , ArrayList<Attribute> attrVal) throws KMIPException{
		// Receives the last value seen in the counting loop, or the value under comparison in the
		// matching loop.
		IndexedAttributeValue objVal = null;
		Attribute attr;
		int count = 0;

		// The counting branch walks every Attribute in the list and counts all of their instances,
		// not only those of the first.
		if (attrVal == null || attribute == null) {
			for (int i = 0; i < attrVal.size(); i++) {
				 attr = attrVal.get(i);
				 Iterator <IndexedAttributeValue> itr = attr.getIterator();
				 while (itr.hasNext()) {
					 count++;
					 objVal = itr.next();
				 }
			}
		}
		else{
			// Only the first value of the client attribute is compared; any further values it
			// holds are ignored.
			IndexedAttributeValue clientVal = attribute.getIterator().next();
			for (int i = 0; i < attrVal.size(); i++) {
				 attr = attrVal.get(i);
				 Iterator <IndexedAttributeValue> itr = attr.getIterator();
				 while (itr.hasNext()) {
					objVal = itr.next();
					// Values are compared with equals on their AVI, and the first match in list
					// order wins. A duplicate stored value therefore always resolves to the
					// earlier index.
					if(clientVal.getAVI().equals(objVal.getAVI())){
						 //return index
						return objVal.getIndex();
					}
				 }
			}
			// a value that matches no stored instance
			throw new KMIPException(7, "Item Not Found");
		}
		// With no stored instances the count stays 0, so this check passes and 0 is returned as
		// well.
		if (count > 1 && attribute == null ) {
			 throw new KMIPException(256,
					 "the specific instance of the attribute is unable to be determined");
		}
		return 0;
			 
	}

}
