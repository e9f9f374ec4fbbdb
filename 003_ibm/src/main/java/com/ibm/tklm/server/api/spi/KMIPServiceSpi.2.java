package com.ibm.tklm.server.api.spi;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.AttributeInstanceNotFoundException;
import com.ibm.tklm.common.exception.db.dao.DuplicateNameException;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.exception.kmip.AuthorizationException;
import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.exception.kmip.IllegalOperationException;
import com.ibm.tklm.common.exception.kmip.InvalidFieldException;
import com.ibm.tklm.common.exception.kmip.InvalidMessageException;
import com.ibm.tklm.common.exception.kmip.ItemNotFoundException;
import com.ibm.tklm.common.exception.kmip.KMIPException;
import com.ibm.tklm.common.exception.kmip.MissingDataException;
import com.ibm.tklm.common.exception.kmip.ObjectArchivedException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.attributes.AttributeDate;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Algorithm;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.LeaseTime;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.RevocationReason;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.Activation;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.Compromise;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.CompromiseOccurrence;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.Deactivation;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.enums.AlgorithmType;
import com.ibm.tklm.common.vobjects.kmip.enums.OperationType;
import com.ibm.tklm.common.vobjects.kmip.enums.ReasonCodeType;
import com.ibm.tklm.common.vobjects.kmip.enums.StateType;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.kmip.AttributeChecker;
import com.ibm.tklm.server.api.kmip.AuditHelper;
import com.ibm.tklm.server.api.kmip.KmipApiUtil;
import com.ibm.tklm.server.api.kmip.StateHelper;
import com.ibm.tklm.server.db.ejb.KMIPDataStoreLocal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

/**
 * Every operation here resolves its object through getInternalObject with its own KLMOperation,
 * writes through kmipStore, and audits each change as it succeeds or fails.
 */
public abstract class KMIPServiceSpi {
    
	protected KMIPDataStoreLocal kmipStore = null;

	private static KMSDebug debug = KMSDebug.getInstance();
   private static String CLASS_NAME = KMIPServiceSpi.class.getName();

    
    // Get Attributes
    /**
     * Retrieve the attributes of the object that matches the UUID.
     * Requested external names of simulated attributes are mapped to their
     * internal names; if no names are given, all attributes are returned.
     * A default lease time is added when the object has none.
     * 
     * @param uuidS
     * @param attrNames
     * @return list of attributes retrieved
     * @throws KLMException for any other error
     */
    public ArrayList<Attribute> getAttributes(String uuidS, ArrayList<String> attrNames,
                                        KLMUserSession context) throws KLMException {
    	
    	String methodName = "getAttributes(String, ArrayList, KLMUserSession)";
    	debug.entry("klmapi", CLASS_NAME, methodName);
    	
        ArrayList<Attribute> attrs = new ArrayList<Attribute>();
        try {
    	    KMIPObject kmipObject = getInternalObject(uuidS, context, KLMOperation.KMIP_GetAttributes);
    	    
		    Map<String, Attribute> attrMap = kmipObject.getAttributeMap();

    	    // for secret data using the one time pad algorithm, report that algorithm
    	    // as the cryptographic algorithm attribute
		    
            if( kmipObject.getObjectType().getObjectType() == ObjectType.ObjectTypes.SECRET_DATA ) {
            	new Algorithm(new Algorithm.AlgorithmValue(AlgorithmType.ONE_TIME_PAD.ordinal())); 
            	String cryptoAlgo = getCryptographicAlgorithmForSecretData(kmipObject);
            
            	// This replaces the map entry before either branch reads the map, so both the
            	// all-attributes path and a named request for "Cryptographic Algorithm" report
            	// OneTimePad.
            	if (cryptoAlgo.equalsIgnoreCase("OneTimePad")) {
            		Algorithm cryptoAlgoAttr = new Algorithm(AlgorithmType.ONE_TIME_PAD.name());
            		attrMap.put("Cryptographic Algorithm", cryptoAlgoAttr);
            	}
            }
    	    
    	    

    	    // A null or empty name list means every attribute of the object is returned.
    	    if (attrNames == null || attrNames.size() == 0) {
                // add all of the object's attributes
                Iterator<Map.Entry<String, Attribute>> iter = attrMap.entrySet().iterator();
                boolean foundLease = false;
                while (iter.hasNext()) {
                    Map.Entry<String, Attribute> entry = iter.next();
                    attrs.add(entry.getValue());
                    debug.trace("klmapi", CLASS_NAME, methodName, "adding " + entry.getValue().getAttributeName());
                    
                    if (entry.getValue().getAttributeName().equals(Attribute.Types.LEASE_TIME.toString())) {
                        foundLease = true;
                    }
                }
                
                // add lease time if it is missing
                if (!foundLease) {
                    // Falls back to 3600 when the "leasetime" property is absent or fails to parse
                    // as an integer; a parse failure is only traced.
                    int defaultLeaseTime = 3600;
                    String leaseTime = TKLMUtil.getStringProperty("leasetime");
                    if (leaseTime != null) {
                        try {
                            defaultLeaseTime = Integer.parseInt(leaseTime);
                        } catch (Exception e) {
                            debug.trace("klmapi", CLASS_NAME, "init", e);
                        }
                    }
                    attrs.add(new LeaseTime(defaultLeaseTime));
                }
            } else {

                // convert names to map, throw exception if duplicate names
                Map<String, String> mapAttrNames = new HashMap<String, String>(attrNames.size());
                
                /*
                 * Return the requested attribute if that attribute is associated
                 * with the object, even if the current state of that attribute
                 * no longer allows its attribute to be operated upon.
                 * 
                 * (e.g. getAttributes() for "Activation Date" of a pre-active object
                  will succeed.)
                 */
                
                for (String entry : attrNames) {
                	if (entry.equals("Fresh")){
                		entry=Attribute.Types.FRESH_SIMULATION.getName();
                	}
                	else if (entry.equals("Key Value Present")){
                		entry=Attribute.Types.KEY_VALUE_PRESENT_SIMULATION.getName();
                	}
                	else if (entry.equals("Key Value Location")){
                		entry=Attribute.Types.KEY_VALUE_LOCATION_SIMULATION.getName();
                	} 
                	else if (entry.equals("Random Number Generator")){
                		entry=Attribute.Types.RNG_SIMULATION.getName();
                	}
                    debug.trace("klmapi", CLASS_NAME, methodName, "asking for " + entry);
                    // Duplicates are checked after the external-to-internal mapping, so asking for
                    // "Fresh" and for its internal name in one request also counts as a duplicate
                    // and fails the whole request.
                    if (mapAttrNames.get(entry) == null) {
                       mapAttrNames.put(entry, entry);
                    }
                    else
                    	throw new InvalidMessageException();
                    // Old certificate names still take part in the duplicate check above but are
                    // never returned, even when the object holds them.
                    if(entry.equals(Attribute.Types.OLD_CERTIFICATE_IDENTIFIER.getName()) ||
                      entry.equals(Attribute.Types.OLD_CERTIFICATE_SUBJECT.getName()) || 
                      entry.equals(Attribute.Types.OLD_CERTIFICATE_ISSUER.getName()))
                        continue; // old certificate attributes are skipped
                    
                    Object attrValue = attrMap.get(entry);
                    
                    // The lease time default applies only when the object has no lease time; a
                    // stored value is always returned as is.
                    if (attrValue == null && entry.equals(Attribute.Types.LEASE_TIME.toString())) {
                        int defaultLeaseTime = 3600;
                        String leaseTime = TKLMUtil.getStringProperty("leasetime");
                        if (leaseTime != null) {
                            try {
                                defaultLeaseTime = Integer.parseInt(leaseTime);
                            } catch (Exception e) {
                                debug.trace("klmapi", CLASS_NAME, "init", e);
                         }
                        }
                        attrValue = new LeaseTime(defaultLeaseTime);
                    }
                    
                    if (attrValue != null) {
                        debug.trace("klmapi", CLASS_NAME, methodName, "adding " + ((Attribute)attrValue).getAttributeName() );
                        attrs.add((Attribute)attrValue);
                    }                    
                }
            }
            
        } catch (KMIPException ke) {
        	debug.exit("klmapi", CLASS_NAME, methodName);
            throw ke;
        }
    	debug.exit("klmapi", CLASS_NAME, methodName);
        return attrs;
    }

    // Modify Attributes
    /**
     * Change value(s) of an attribute of the object.
     * Check if the object exists and the attribute may be modified.
     * Update the attribute in the data store.
     * 
     * @param uuidS
     * @param attribute
     * @return modified attribute
     * @throws KMIPException for any KMIP error
     */

    public Attribute modifyAttribute(String uuidS, Attribute attribute, KLMUserSession context)
                                        throws KMIPException {
        String shortName = "modifyAttribute";
    	String methodName = "modifyAttribute(String, Attribute, KLMUserSession)";
    	debug.entry("klmapi", CLASS_NAME, methodName);

        KMIPObject kmipObject = null;
        
    	KLMOperation op = KLMOperation.KMIP_Modify;
        Attribute response = null;

        try {
        	KmipApiUtil.validateReservedChars(attribute);
        	
            kmipObject = getInternalObject(uuidS, context, op);
            // State is judged against the current time in UTC.
            Date now = TKLMUtil.formatDateToUTC(new Date());
            StateType stateType = StateHelper.getState(kmipObject, now);
            // The activation date may only change while the object is pre-active, so an active
            // object's activation date cannot be moved.
            if (!StateType.PRE_ACTIVE.equals(stateType) && attribute.getAttributeName().equals("Activation Date")){
                throw new AuthorizationException();
            }
            
            // Verify that the requested attribute is allowed
            
  	       ObjectType.ObjectTypes objectType = kmipObject.getObjectType().getObjectType();
            
            // A one-element set lets the shared allowed-attributes check handle a single modified
            // attribute.
            TreeSet<String> givenAttr = new TreeSet<String>();
            givenAttr.add(attribute.getAttributeName());
            
            TreeSet <String> allowedAttrs =
                  AttributeChecker.getAllowedAttributesList(
                         OperationType.MODIFY_ATTRIBUTE.ordinal (),
                         objectType.ordinal ());
            KmipApiUtil.checkAllowedAttributes(allowedAttrs, givenAttr, OperationType.MODIFY_ATTRIBUTE.ordinal(), context);

            validateLinkedObjects(attribute);
            
            // save the attribute
            response = kmipStore.modifyAttribute(objectType, uuidS, attribute);
            AuditHelper.auditThisOkAttrChange(this, kmipObject, shortName, uuidS, response, context);
       } catch (KLMException e) {
        	debug.trace("klmapi", CLASS_NAME, methodName, e);
        	
            // kmipObject is still null when validation or the lookup failed, so the failure audit
            // may carry no object.
            AuditHelper.auditThisFailedAttrChange(this, kmipObject, shortName, uuidS, attribute, context);
            
            // The specific cases come before the data store case; reordering would change the
            // mapping if one of them is also a TklmDataStoreException.
            if (e instanceof KMIPException) { // rethrow KMIP specific exceptions
                throw (KMIPException)e; 
            } else if (e instanceof DuplicateNameException) {
                throw new IllegalOperationException(e.getMessageID(), e.getTokens());
            } else if(e instanceof AttributeInstanceNotFoundException)
            		throw new ItemNotFoundException(e.getMessageID(), e.getTokens());
            	else if (e instanceof TklmDataStoreException) {
            		// A transaction rollback from a concurrent update becomes a general failure
            		// with a fixed message; any other data store error becomes an invalid field.
            		if(e.getMessage().contains("SqlTransactionRollbackException")) {
            			String errorMessage="Concurrent update operation not allowed.";
            			debug.trace("kmipmessage", CLASS_NAME, "modifyAttribute", "Concurrent update is not allowed!", e);
    		            throw new GeneralFailureException(errorMessage, false);
            		}
            		else
            			throw new InvalidFieldException(e.getMessageID(), e.getTokens());
            }
            else
                throw new GeneralFailureException(e.getMessageID(), e.getTokens());
        }
        
    	debug.exit("klmapi", CLASS_NAME, methodName);
       return response;
    }


    // ACTIVATE
    /**
     * Activate a pre-active object by adding an activation date of now.
     * Templates cannot be activated.
     * 
     * @param uuidS
     * @throws KMIPException on error
     */
    public void activate(String uuidS, KLMUserSession context)
                                        throws KMIPException {
        String shortName = "activate";
    	String methodName = "activate(String, KLMUserSession)";
    	debug.entry("klmapi", CLASS_NAME, methodName);
    	

            KMIPObject kobj = null;
            Date now = TKLMUtil.formatDateToUTC(new Date());
            // The activation is built before the try so the failure audit has an attribute to
            // report, even when the lookup fails.
            Activation activation = new Activation(now);
            
            try {
            	// Templates are rejected by their UUID prefix before any lookup, and this path
            	// still writes a failure audit.
            	if(uuidS.startsWith("K_TEMPLATE")) {
            		throw new IllegalOperationException("CTGKM1551E",  new Object[] {OperationType.ACTIVATE.name(), ObjectType.ObjectTypes.TEMPLATE.name()});
            	}
            	else {
            		kobj = getInternalObject(uuidS, context, KLMOperation.KMIP_Activate);
            		ObjectType.ObjectTypes objectType = kobj.getObjectType().getObjectType();
            		
            		// The archive check comes before the state check, so an archived object
            		// reports as archived rather than as an authorization failure.
            		if (StateHelper.isArchived(kobj)) {
                		throw new ObjectArchivedException();
            		}
            		StateType stateType = StateHelper.getState(kobj, now);
            		// Only a pre-active object can be activated; activating twice fails here.
            		if (!StateType.PRE_ACTIVE.equals(stateType)){
            			throw new AuthorizationException();
            		}                	 
            		
                        // save the attribute
            		kmipStore.addAttribute(objectType, uuidS, activation);
            		AuditHelper.auditThisOkAttrChange(this, kobj, shortName, uuidS, activation, context);
            	}
            } catch (KLMException e) {
            	debug.trace("klmapi", CLASS_NAME, methodName, e);
            	AuditHelper.auditThisFailedAttrChange(this, kobj, shortName, uuidS, activation, context);
            	if (e instanceof ObjectDoesNotExistException) {
            		throw new ItemNotFoundException("CTGKM3040E", new Object[] {uuidS});
            	}
            	else if (e instanceof KMIPException) { // rethrow KMIP specific exceptions
            		throw (KMIPException)e; 
            	}
            	else {
            		throw new GeneralFailureException(e.getMessageID(), e.getTokens());
            	}
            } 
    	debug.exit("klmapi", CLASS_NAME, methodName);
    }

    // REVOKE
    /**
     * Revoke an object by adding a revocation reason and a date based attribute.
     * For a key compromise, a compromise date and the compromise occurrence date are
     * added; otherwise a deactivation date of now is added, unless an existing
     * deactivation date is already in the past.
     * 
     * @param uuidS
     * @param reason
     * @param message
     * @param compromiseOcc
     * @throws KMIPException
     * 
     */
    public void revoke(String uuidS, Integer reason, String message,
                               Date compromiseOcc, KLMUserSession context)
                               		throws KMIPException {
    	String shortName = "revoke";
    	String methodName = "revoke(String, Integer, String, Date, KLMUserSession)";

    	debug.entry("klmapi", CLASS_NAME, methodName);

    	// This template check and the lookup below sit outside the try, so their exceptions are
    	// neither audited nor mapped.
    	if(uuidS.startsWith("K_TEMPLATE")) {
        	throw new IllegalOperationException("CTGKM1551E",  new Object[] {OperationType.REVOKE.name(), ObjectType.ObjectTypes.TEMPLATE.name()});
    	}
    	else {
    		KMIPObject kmipObject = getInternalObject(uuidS, context, KLMOperation.KMIP_Revoke);
    		if (StateHelper.isArchived(kmipObject)) {
    			throw new ObjectArchivedException();
    		}
    		// Check if Revocation reason is still null.  If not, throw exception.
    		RevocationReason prevRevocation = kmipObject.getRevokeReason();
    		// An object can be revoked only once; any earlier revocation reason blocks a second
    		// one.
    		if (prevRevocation != null) {
    			throw new IllegalOperationException();
    		}
    		ObjectType.ObjectTypes objectType = kmipObject.getObjectType().getObjectType();
    		Attribute revocationReason = new RevocationReason(reason, message );
    		ReasonCodeType reasonCodeType = ((RevocationReason.RevocationReasonValue)revocationReason.getValue()).getReasonCodeType();

    		Date now = Calendar.getInstance().getTime();
    		Attribute auditThisOnFail = null;
    		Attribute fDate;
    		// The date attribute is chosen before the try so the failure audit always has one to
    		// report; a compromise with no occurrence date falls back to a deactivation here.
    		if(ReasonCodeType.KEY_COMPROMISE.equals(reasonCodeType) && compromiseOcc != null) {
    			fDate = new CompromiseOccurrence(compromiseOcc);
    		} 
    		else
    			fDate = new Deactivation(now);

    		try {
    			if(ReasonCodeType.KEY_COMPROMISE.equals(reasonCodeType)) {
    				// a key compromise requires a compromise occurrence date
    				if (compromiseOcc == null)
    					throw new MissingDataException();
    				// save Revocation Reason Attribute
    				kmipStore.addAttribute(objectType, uuidS, revocationReason);
    				// Each write is audited as soon as it succeeds, so a failure partway through
    				// leaves earlier success audits plus one failure audit.
    				AuditHelper.auditThisOkAttrChange(this, kmipObject, shortName, uuidS, revocationReason, context);

    				// add an Compromise Date Attribute
    				Attribute fCompromiseDate = new Compromise(now);
    				kmipStore.addAttribute(objectType, uuidS, fCompromiseDate);
    				AuditHelper.auditThisOkAttrChange(this, kmipObject, shortName, uuidS, fCompromiseDate, context);

    				// add a Date based attribute
    				kmipStore.addAttribute(objectType, uuidS, fDate);
    				AuditHelper.auditThisOkAttrChange(this, kmipObject, shortName, uuidS, fDate, context);
    			}
    			else {			
    				// see if the date based revocation attribute already exists
    				Deactivation prevDeactivation = kmipObject.getDeactivation();
    				// Without a deactivation date, the revocation reason and a deactivation of now
    				// are both added.
    				if (prevDeactivation == null) {

    					// save Revocation Reason Attribute
    					kmipStore.addAttribute(objectType, uuidS, revocationReason);
    					AuditHelper.auditThisOkAttrChange(this, kmipObject, shortName, uuidS, revocationReason, context);

    					// add a Date based attribute
    					kmipStore.addAttribute(objectType, uuidS, fDate);
    					AuditHelper.auditThisOkAttrChange(this, kmipObject, shortName, uuidS, fDate, context);
    				}
    				else {
    					// it does exist, so only replace it if it is still in the future
    					if ( ((AttributeDate.AttributeDateValue)prevDeactivation.getValue()).getDate().getTime()
    							> now.getTime() ) {

    						// save Revocation Reason attribute
    						kmipStore.addAttribute(objectType, uuidS, revocationReason);
    						AuditHelper.auditThisOkAttrChange(this, kmipObject, shortName, uuidS, revocationReason, context);

    						// The future deactivation is replaced by now, so the object stops
    						// being active at the time of revocation.
    						kmipStore.modifyAttribute(objectType, uuidS, fDate);
    						AuditHelper.auditThisOkAttrChange(this, kmipObject, shortName, uuidS, fDate, context);

    					}
    					// else it is in the past, so nothing is changed

    				}   
    			}
    			// When an existing deactivation is already past, this returns without recording a
    			// revocation reason and without an error or audit.
    			return;

    		} catch (KLMException e) {
    			debug.trace("klmapi", CLASS_NAME, methodName, e);
    			AuditHelper.auditThisFailedAttrChange(this, kmipObject, shortName, uuidS, fDate, context);
    			if (e instanceof ObjectDoesNotExistException) {
    				throw new ItemNotFoundException("CTGKM3040E", new Object[] {uuidS});
    			}
    			else if (e instanceof KMIPException) { // rethrow KMIP specific exceptions
    				throw (KMIPException)e;
    			}
    			else {
    				throw new GeneralFailureException(e.getMessageID(), e.getTokens());
    			}
    		}
    	}
    }

}
