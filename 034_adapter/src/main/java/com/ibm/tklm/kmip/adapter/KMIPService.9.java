package com.ibm.tklm.kmip.adapter;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.kmip.AuthenticationException;
import com.ibm.tklm.common.exception.kmip.AuthorizationException;
import com.ibm.tklm.common.exception.kmip.CryptoFailureException;
import com.ibm.tklm.common.exception.kmip.FeatureNotSupportedException;
import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.exception.kmip.IllegalCharacterException;
import com.ibm.tklm.common.exception.kmip.IllegalOperationException;
import com.ibm.tklm.common.exception.kmip.InvalidFieldException;
import com.ibm.tklm.common.exception.kmip.InvalidKeyGroupNameException;
import com.ibm.tklm.common.exception.kmip.InvalidMessageException;
import com.ibm.tklm.common.exception.kmip.InvalidValueException;
import com.ibm.tklm.common.exception.kmip.ItemNotFoundException;
import com.ibm.tklm.common.exception.kmip.ItemTooLargeException;
import com.ibm.tklm.common.exception.kmip.KeyNotBackedUpException;
import com.ibm.tklm.common.exception.kmip.MissingDataException;
import com.ibm.tklm.common.exception.kmip.ObjectArchivedException;
import com.ibm.tklm.common.exception.kmip.OperationCanceledException;
import com.ibm.tklm.common.exception.kmip.OperationNotSupportedException;
import com.ibm.tklm.common.exception.kmip.ResponseTooLargeException;
import com.ibm.tklm.common.exception.kmip.TooManyValuesException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.attributes.Custom;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPHeader;
import com.ibm.tklm.kmip.KMIPMessageExtension;
import com.ibm.tklm.kmip.KMIPPendingException;
import com.ibm.tklm.kmip.KMIPSessionContext;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.attributes.KMIPAttributeValue;
import com.ibm.tklm.kmip.attributes.Name;
import com.ibm.tklm.kmip.baseobjects.KMIPProtocolVersion;
import com.ibm.tklm.kmip.baseobjects.KMIPv11ExtensionInformation;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.managedobjects.KMIPManagedObject;
import com.ibm.tklm.kmip.payloads.KMIPPutResponse;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

public class KMIPService implements KMIPv11ServiceInterface {

	/*
	 * MODIFY ATTRIBUTE
	 * 
	 * Given an attribute and a specified cryptographic object, modify the
	 * attribute of the object.
	 */
	@Override
	public ModifyAttributeResponse modifyAttribute(byte[] asyncCorrelationValue, KMIPSessionContext context,
			KMIPMessageExtension ext) throws KMIPException {
		// The asynchronous-poll form never completes normally. The critical-extension check runs
		// first, so its error wins over the no-outstanding-operation error.
		rejectCriticalMessageExtension(context, ext);
		throw noOutstandingOperationException();
	}

	@Override
	public ModifyAttributeResponse modifyAttribute(String uniqueIdentifier, String attribName, Integer index,
			KMIPAttributeValue value, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException {
		// Both restriction flags are checked before the transaction and extension checks, so a
		// restricted system always answers reason 5 first.
		if (isDeleteModifyRestricted || isDualClusterRestricted)
			throw new KMIPException(5, "Requested operation not supported on this System");
		rejectDisallowedTransactions(context, ext);
		rejectCriticalMessageExtension(context, ext);
		KMIPAttribute clientResponse = null;
		try {
			KLMUserSession usrSession = fillInKMIPUserSession(context);
			KMIPAttribute attribute = new KMIPAttribute(attribName, index, value);
			KMIPAttribute attributes[] = { attribute };

			// Only one attribute is converted, so element 0 of the converted array is the one to
			// modify.
			AttributeUtilities.TKLMVObjsArray tklmattr = AttributeUtilities.convertToVobjects(attributes, true, getVersion(context));
			Attribute response = service.modifyAttribute(uniqueIdentifier, tklmattr.getTKLMAttrsArray()[0], usrSession);

			// When the service returns null, the response carries the identifier with a null
			// attribute.
			if (response != null) {
				// get the attribute with the index it was given
				clientResponse = AttributeUtilities
						.convertToKMIPAttributes(new Attribute[] { response }, true, getVersion(context))[0];
			}
			return new ModifyAttributeResponse(uniqueIdentifier, clientResponse);
		} catch (Exception ex) {
			debug.trace("kmipserver", CLASS_NAME, "modifyAttribute", ex);
			// A rollback is detected only by this text in the message and is checked before
			// handleException. A concurrent update therefore gets its own message rather than
			// whatever mapping the wrapper type would get. A null message skips the check.
			if(ex.getMessage() != null && ex.getMessage().contains("SqlTransactionRollbackException")){
				debug.trace("kmipmessage", CLASS_NAME, "modifyAttribute", "Concurrent update is not allowed!");
				
				throw new KMIPException(256, "Concurrent update operation not allowed.");
			}
			handleException(ex);
		}
		// handleException returns normally for exceptions it does not map, so this throw gives
		// every unmapped failure reason 256 with the generic message. The method cannot end
		// without a response.
		throw new KMIPException(256, tpr.getString("CTGKM1520E"));
	}

	/* ACTIVATE */
	/*
	 * Given a uniqueIdentifier, activate the object
	 */
	@Override
	public String activate(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException {
		rejectCriticalMessageExtension(context, ext);
		throw noOutstandingOperationException();
	}

	@Override
	public String activate(String uniqueIdentifier, KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException {
		rejectDisallowedTransactions(context, ext);
		rejectCriticalMessageExtension(context, ext);
		try{
			KLMUserSession usrSession = fillInKMIPUserSession(context);
			service.activate(uniqueIdentifier, usrSession);
			return uniqueIdentifier;
		} catch (Exception e) {
	           debug.trace("kmipserver", CLASS_NAME, "activate", e);
	           handleException(e);
	           
		}
		// Reached only when handleException returned without throwing.
		throw new KMIPException(256, tpr.getString("CTGKM1520E"));

	}

	@Override
	public ObtainLeaseResponse obtainLease(byte[] asyncCorrelationValue, KMIPSessionContext context,
			KMIPMessageExtension ext) throws KMIPException {
		rejectCriticalMessageExtension(context, ext);
		throw noOutstandingOperationException();
	}

	@Override
	public ObtainLeaseResponse obtainLease(String uniqueIdentifier, KMIPSessionContext context,
			KMIPMessageExtension ext) throws KMIPException {
		if (isDeleteModifyRestricted)
			throw new KMIPException(5, "Requested operation not supported on this System");
		rejectCriticalMessageExtension(context, ext);
		// An empty identifier is rejected the same as null, with reason 7, before the service is
		// called.
		if (uniqueIdentifier == null || (uniqueIdentifier.length() == 0))
			throw new KMIPException(7,
					MessageFormat.format(Messages.getString("KMIPInvalidValue.1"), "UniqueIdentifier", "null"));

		// This is outside the try, so a failure while building the session is not passed through
		// handleException.
		KLMUserSession usrSession = fillInKMIPUserSession(context);
		ObtainLeaseResponse olr = null;

		try {
			com.ibm.tklm.common.vobjects.kmip.ObtainLeaseResponse tOLR = service.obtainLease(uniqueIdentifier,
					usrSession);
			// The lease length and last-changed time both come from the service's own lease
			// response.
			olr = new ObtainLeaseResponse(uniqueIdentifier, tOLR.getLeaseSeconds(), tOLR.getLastChangedLong());
			return olr;
		} catch (Exception e) {
			debug.trace("kmipserver", CLASS_NAME, "obtainLease", e);
			handleException(e);
		}
		// Reached only when handleException returned without throwing.
		throw new KMIPException(256, tpr.getString("CTGKM1520E"));
	}

	@Override
	public GetUsageAllocationResponse getUsageAllocation(byte[] asyncCorrelationValue, KMIPSessionContext context,
			KMIPMessageExtension ext) throws KMIPException {
		rejectCriticalMessageExtension(context, ext);
		throw noOutstandingOperationException();
	}

	@Override
	public GetUsageAllocationResponse getUsageAllocation(String uniqueIdentifier, Long currentCount,
			KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException {
		rejectCriticalMessageExtension(context, ext);
		debug.trace("kmipserver", CLASS_NAME, "getUsageAllocation:", "currentCount=" + currentCount);
		try {
			KLMUserSession usrSession = fillInKMIPUserSession(context);
			service.getUsageAllocation(uniqueIdentifier, currentCount, usrSession);

			return new GetUsageAllocationResponse(uniqueIdentifier);
		} catch (Exception e) {
			debug.trace("kmipserver", CLASS_NAME, "getUsageAllocation", e);
			handleException(e);
		}
		// Reached only when handleException returned without throwing.
		throw new KMIPException(256, tpr.getString("CTGKM1520E"));
	}

	/* QUERY */
	/*
	 * Fills the given response with the requested server capabilities:
	 * operations, object types, server information, application namespaces
	 * and extension information.
	 */
	public void query(QueryResponsev11 res, boolean operations, boolean objectTypes, boolean serverInfo,
			boolean applicationNamespaces, boolean extensionList, boolean extensionMap, KMIPSessionContext context,
			KMIPMessageExtension ext) throws KMIPException, KMIPPendingException {

		rejectCriticalMessageExtension(context, ext);

		int[] objs = null;
		int[] ops = null;
		String vendorID = null;
		String[] ans = null;

		if (operations) {
			// A read-only system advertises READONLY_OPERATIONS in place of the full operation
			// list.
			if (isSystemReadOnly)
				ops = READONLY_OPERATIONS;
			else {
				ops = res instanceof QueryResponsev11 ? SUPPORTED_OPERATIONS_v11 : SUPPORTED_OPERATIONS;
			}
			res.setOperation(ops);
		}

		if (objectTypes) {
			objs = res instanceof QueryResponsev11 ? SUPPORTED_OBJECTS_v11 : SUPPORTED_OBJECTS;
			res.setObjectType(objs);
		}
		if (serverInfo) {
			vendorID = getVendorId();
			res.setVendorIdentification(vendorID);
			// This overload also sets the server information structure, unlike the QueryResponse
			// overload below.
			res.setServerInformation(getServerInfoDataStruct());
		}
		if (applicationNamespaces) {
			ans = SUPPORTED_APPLICATION_NAMESPACES;
			res.setApplicationNamespaces(ans);
		}
		// Extension information is set only when at least one extension flag is true. Otherwise
		// the field on the response is left as it was.
		if (res instanceof QueryResponsev11) {
			if (extensionList || extensionMap) {
				ArrayList<KMIPv11ExtensionInformation> extensionInformation = queryExtensionInformation(extensionList,
						extensionMap);
				res.setExtensionInformation(extensionInformation);
			}
		}
	}

	/*
	 * Builds a new query response with the requested server capabilities.
	 */
	@Override
	public QueryResponse query(boolean operations, boolean objectTypes, boolean serverInfo,
			boolean applicationNamespaces, boolean extensionList, boolean extensionMap, KMIPSessionContext context,
			KMIPMessageExtension ext) throws KMIPException, KMIPPendingException {

		rejectCriticalMessageExtension(context, ext);

		int[] objs = null;
		int[] ops = null;
		String vendorID = null;
		String[] ans = null;

		if (operations) {
			if (isSystemReadOnly)
				ops = READONLY_OPERATIONS;
			else
				ops = SUPPORTED_OPERATIONS;
		}
		if (objectTypes)
			objs = SUPPORTED_OBJECTS;
		if (serverInfo)
			vendorID = getVendorId();
		if (applicationNamespaces)
			ans = SUPPORTED_APPLICATION_NAMESPACES;

		// Both flags are passed on even when false. What comes back for false flags is decided by
		// queryExtensionInformation.
		ArrayList<KMIPv11ExtensionInformation> extensionInformation = queryExtensionInformation(extensionList,
				extensionMap);

		// The static serverInformation is passed whatever the serverInfo flag says.
		return new QueryResponsev11(ops, objs, vendorID, serverInformation, ans, extensionInformation);

	}

	/*
	 * Query overload without the extension flags; passes false for both.
	 */
	@Override
	public QueryResponse query(boolean operations, boolean objectTypes, boolean serverInfo,
			boolean applicationNamespaces, KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException, KMIPPendingException {
		// Clients using this overload never receive extension information requests, since both
		// extension flags are false.
		return query(operations, objectTypes, serverInfo, applicationNamespaces, false, false, context, ext);
	}

	public void query(QueryResponse res, boolean operations, boolean objectTypes, boolean serverInfo,
			boolean applicationNamespaces, boolean extensionList, boolean extensionMap, KMIPSessionContext context,
			KMIPMessageExtension ext) throws KMIPException, KMIPPendingException {
		rejectCriticalMessageExtension(context, ext);

		int[] objs = null;
		int[] ops = null;
		String vendorID = null;
		String[] ans = null;

		if (operations) {
			if (isSystemReadOnly)
				ops = READONLY_OPERATIONS;
			else {
				ops = res instanceof QueryResponsev11 ? SUPPORTED_OPERATIONS_v11 : SUPPORTED_OPERATIONS;
			}
			res.setOperation(ops);
		}
		if (objectTypes) {
			objs = res instanceof QueryResponsev11 ? SUPPORTED_OBJECTS_v11 : SUPPORTED_OBJECTS;
			res.setObjectType(objs);
		}
		// Only the vendor identification is set here. The server information structure is not.
		if (serverInfo) {
			vendorID = getVendorId();
			res.setVendorIdentification(vendorID);
		}
		if (applicationNamespaces) {
			ans = SUPPORTED_APPLICATION_NAMESPACES;
			res.setApplicationNamespaces(ans);
		}
		// Extension information exists only on v11 responses, hence the cast. A plain
		// QueryResponse gets none even when the flags are set.
		if (res instanceof QueryResponsev11) {
			if (extensionList || extensionMap) {
				ArrayList<KMIPv11ExtensionInformation> extensionInformation = queryExtensionInformation(extensionList,
						extensionMap);
				((QueryResponsev11) res).setExtensionInformation(extensionInformation);
			}
		}
	}

	@Override
	public QueryResponse query(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException {
		rejectCriticalMessageExtension(context, ext);
		throw noOutstandingOperationException();
	}

	@Override
	public void notify(String uniqueIdentifier, KMIPAttribute[] attributes, KMIPSessionContext context,
			KMIPMessageExtension ext) throws KMIPException {
		rejectCriticalMessageExtension(context, ext);
		// Notify is always refused with reason 5 after the extension check.
		throw new KMIPException(5, tpr.getString("CTGKM1515E"));
	}

	@Override
	public KMIPPutResponse put(String uniqueIdentifier, int putFunction, String replacedUniqueIdentifier,
			KMIPManagedObject co, KMIPAttribute[] attributes, KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException {
		// Nothing from the request but the identifier is used. The response echoes it.
		return new KMIPPutResponse(uniqueIdentifier);
	}

	private static final String[] SUPPORTED_APPLICATION_NAMESPACES;
	private static final int[] SUPPORTED_OBJECTS;

	protected static final int[] READONLY_OPERATIONS;
	private static final int[] SUPPORTED_OBJECTS_v11;
	private static final int[] SUPPORTED_OPERATIONS;
	private static final int[] SUPPORTED_OPERATIONS_v11;

	protected static com.ibm.tklm.server.api.KMIPService service;
	private static KMIPDataStruct serverInformation;
	protected static boolean isSystemReadOnly;
	protected static boolean isDeleteModifyRestricted;
	protected static boolean isDualClusterRestricted;
	private static PropertyResource tpr;
	private static String CLASS_NAME = KMIPService.class.getName();
	protected static KMSDebug debug = KMSDebug.getInstance();
	protected static SecureRandom kmipRandom;

	/**
	 * Each call returns a new 8-byte array filled from the shared kmipRandom.
	 */
	private synchronized byte[] getRandomID() {
		byte[] randomBytes = new byte[8];
		kmipRandom.nextBytes(randomBytes);
		return randomBytes;
	}

	/**
	 * Returns null when the context or its header is missing. Callers pass that null on as the
	 * version.
	 */
	protected static KMIPProtocolVersion getVersion(KMIPSessionContext session) {
		KMIPProtocolVersion answer = null;
		if (session != null) {
			KMIPHeader hdr = session.getHeader();
			if (hdr != null) {
				answer = hdr.getProtocolVersion();
			}
		}
		return answer;
	}

	/**
	 * Collects the attribute names of every template with the given name. A null name gives reason
	 * 256, and no match gives reason 1.
	 */
	private TreeSet<String> getTemplateAttributes(String templateName, KMIPSessionContext context,
			KMIPMessageExtension ext) throws KMIPException {
		if (templateName == null) {
			throw new KMIPException(256, "Template name is null");
		}
		KMIPAttribute[] attributes = { new KMIPAttribute("Name", null, new Name(templateName, 1)) };
		String[] uuids = locateSynchronous(null, null, null, attributes, context, ext);
		TreeSet<String> attributeNames;
		if (uuids != null && uuids.length != 0) {
			// Several templates may share a name. This is only traced, and the attribute names of
			// all of them are merged.
			if (uuids.length > 1) {
				debug.trace("kmipserver", CLASS_NAME, "getTemplateAttributes",
						"Multiple Templates found with name '" + templateName + "'");
			}
			// A TreeSet keeps the merged names sorted and free of duplicates.
			attributeNames = new TreeSet<String>();
			for (int i = 0; i < uuids.length; i++) {
				attributeNames.addAll(getAttributeList(uuids[i], context, ext).getAttributeNames());
			}
		} else
			throw new KMIPException(1,
					"No template with the given name could be found: " + templateName);
		return attributeNames;
	}

	private ArrayList<Attribute> getObjectAttributes(KMIPObject kobject) {
		int objectType = AdapterUtilities.getCryptographicObjectType(kobject.getObjectType());
		ArrayList<Attribute> attrlist = new ArrayList<Attribute>();
		// object type 6 is a template
		if (objectType == 6) {
			// Algorithm and length are added only for template objects, and ahead of the common
			// attributes.
			if (kobject instanceof com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate) {
				com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate temp = (com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate) kobject;
				if (temp.getAlgorithm2() != null)
					attrlist.add(temp.getAlgorithm2());
				if (temp.getLength2() != null)
					attrlist.add(temp.getLength2());
			}
		}
		// Only attributes that are present are listed, so a missing attribute adds no null entry.
		if (kobject.getInitial() != null)
			attrlist.add(kobject.getInitial());
		if (kobject.getProcessStart() != null)
			attrlist.add(kobject.getProcessStart());
		if (kobject.getDeactivation() != null)
			attrlist.add(kobject.getDeactivation());
		if (kobject.getDestroy() != null)
			attrlist.add(kobject.getDestroy());
		if (kobject.getProtectStop() != null)
			attrlist.add(kobject.getProtectStop());
		if (kobject.getRevokeReason() != null)
			attrlist.add(kobject.getRevokeReason());
		if (kobject.getNames() != null)
			attrlist.add(kobject.getNames());
		if (kobject.getAlternativeNames() != null)
			attrlist.add(kobject.getAlternativeNames());
		if (kobject.getObjectGroups() != null)
			attrlist.add(kobject.getObjectGroups());
		if (kobject.getApplicationSpecificInformation() != null)
			attrlist.add(kobject.getApplicationSpecificInformation());
		if (kobject.getUsageMask() != null)
			attrlist.add(kobject.getUsageMask());
		if (kobject.getContactInformation() != null)
			attrlist.add(kobject.getContactInformation());
		// Custom attributes follow HashMap iteration order, which is not the order they were
		// added.
		HashMap<String, Custom> customs = kobject.getCustoms();
		if (customs != null) {
			Iterator<String> iter = customs.keySet().iterator();
			while (iter.hasNext())
				attrlist.add(customs.get(iter.next()));
		}
		return attrlist;
	}

	/*
	 * Maps exceptions from the server layer to KMIPExceptions with the
	 * matching result reason. Exceptions that are not mapped return normally.
	 */
	protected void handleException( Exception e) throws KMIPException
	    {
	        // Each branch throws, so only the first matching type counts. InvalidFieldException
	        // and InvalidValueException both give reason 7.
	        if (e instanceof KMIPException)
	        {
	           throw (KMIPException)e;
	        }
	        else if (e instanceof AuthenticationException)
	        {
	            throw new KMIPException(3, e.getMessage());
	        }  	        
	        else if (e instanceof AuthorizationException)
	        {
	            throw new KMIPException(12, e.getMessage());
	        }  	        
	        else if (e instanceof InvalidKeyGroupNameException)
	        {
	        	throw new KMIPException(-2147483642, e.getMessage());
	        }
	        else if (e instanceof CryptoFailureException)
	        {
	            throw new KMIPException(10, e.getMessage());
	        } 
	        else if (e instanceof FeatureNotSupportedException)
	        {
	            throw new KMIPException(8, e.getMessage());
	        }
	        else if (e instanceof GeneralFailureException)
	        {
	            throw new KMIPException(256, e.getMessage());
	        } 
	        else if (e instanceof IllegalCharacterException)
	        {
	            throw new KMIPException(-2147483644, e.getMessage());
	        } 
	        else if (e instanceof IllegalOperationException)
	        {
	            throw new KMIPException(11, e.getMessage());
		        } 
	        else if (e instanceof com.ibm.tklm.common.exception.kmip.IndexOutOfBoundsException)
	        {
	            throw new KMIPException(14, e.getMessage());
	        } 
	        else if (e instanceof InvalidFieldException)
	        {
	            throw new KMIPException(7, e.getMessage());
	        } 
	        else if (e instanceof InvalidMessageException)
	        {
	            throw new KMIPException(4, e.getMessage());
	        } 
	        else if (e instanceof InvalidValueException)
	        {
	            throw new KMIPException(7, e.getMessage());
	        } 
	        else if (e instanceof ItemNotFoundException)
	        {
	            throw new KMIPException(1, e.getMessage());
	        } 
	        else if (e instanceof ItemTooLargeException)
	        {
	            throw new KMIPException(-2147483645, e.getMessage());
	        } 
	        else if (e instanceof MissingDataException)
	        {
	            throw new KMIPException(6, e.getMessage());
	        } 
	        else if (e instanceof ObjectArchivedException)
	        {
	            throw new KMIPException(13, e.getMessage());
	        } 
	        else if (e instanceof OperationCanceledException)
	        {
	            throw new KMIPException(9, e.getMessage());
	        } 
	        else if (e instanceof OperationNotSupportedException)
	        {
	            throw new KMIPException(5, e.getMessage());
	        } 
	        else if (e instanceof TooManyValuesException)
	        {
	            throw new KMIPException(-2147483641, e.getMessage());
	        } 
	        else if (e instanceof ResponseTooLargeException)
	        {
	            throw new KMIPException(2, e.getMessage());
	        }
	        else if (e instanceof KeyNotBackedUpException)
	        {
	            throw new KMIPException(-2147483640, e.getMessage());
	        }

	        // a KMIP exception from the common layer may arrive wrapped in a RuntimeException
	        else if( (e instanceof RuntimeException)  ) 
	        {
	            Throwable wrappedT = e.getCause();
	            // A common-layer KMIP exception wrapped in a RuntimeException always becomes
	            // reason 7, whatever its own kind. Any other RuntimeException, and any exception
	            // not listed above, returns normally to the caller.
	            if(wrappedT!=null && (wrappedT instanceof com.ibm.tklm.common.exception.kmip.KMIPException)){
	            com.ibm.tklm.common.exception.kmip.KMIPException wrappedKE=(com.ibm.tklm.common.exception.kmip.KMIPException)wrappedT;
	            String thatMsg=wrappedKE.getLocalizedMessage();
               throw new KMIPException(7, thatMsg);
	            }
	            
	        }
	    }

	
	}
