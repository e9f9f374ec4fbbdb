/*
 * Implements the template service for KMIP templates kept in a data store. It creates templates,
 * reads and deletes them by name or UUID, merges several named templates into one, and screens
 * attribute edits before passing them to the KMIP service. Every permission check and audit record
 * uses the user session stored by setContextInfo, so it must be set before any other call. The
 * data store and the authorization service are fetched once, in the constructor. Errors from the
 * store or from authorization are turned into KMIP exceptions; on reads and on deletes by name, an
 * authorization failure is reported as item-not-found.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.DuplicateNameException;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.exception.db.dao.TooManyValuesException;
import com.ibm.tklm.common.exception.kmip.AuthorizationException;
import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.exception.kmip.InvalidFieldException;
import com.ibm.tklm.common.exception.kmip.ItemNotFoundException;
import com.ibm.tklm.common.exception.kmip.KMIPException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.MultiValuedAttribute;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate;
import com.ibm.tklm.common.vobjects.kmip.enums.OperationType;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.KMIPResourceObject;
import com.ibm.tklm.server.api.KMIPUserSession;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.kmip.AttributeChecker;
import com.ibm.tklm.server.api.kmip.AuditHelper;
import com.ibm.tklm.server.api.kmip.KmipApiUtil;
import com.ibm.tklm.server.api.spi.KMIPTemplateServiceSpi;
import com.ibm.tklm.server.db.ejb.KMIPDataStoreLocal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class KMIPTemplateServiceImpl extends KMIPTemplateServiceSpi
{
	private		KMIPDataStoreLocal	store;
	private		AuthorizationService	as;
	/**
	 * Session of the current caller; it stays null until setContextInfo is called. Its type
	 * decides which permission operation the deletes use.
	 */
	private		KLMUserSession		user;

	private static	final String className = KMIPTemplateServiceImpl.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();
	
	/**
	 * Looks up the data store and the authorization service once; if either lookup fails, the
	 * KLMException reaches the caller and no instance is created.
	 */
	public KMIPTemplateServiceImpl() throws KLMException
	{
		store		= APIUtil.getKMIPDataStore();
		as			= ServiceFactory.getAuthorizationService();
	}


	/**
	 * Builds a new template from up to three sources and registers it. Each named template is
	 * fetched, checked for KMIP_Get permission and merged into the first one, in array order. The
	 * result is stripped of identity, state, dates and names. The inbound attribute names are then
	 * checked against the REGISTER list, inAttrs and inboundPayload are merged in, the name and
	 * object group are checked for reserved characters, and the final attributes go to the
	 * two-argument create.
	 */
	@Override
	public KMIPTemplate create(Name[] templates, Attribute[] inAttrs, KMIPTemplate inboundPayload, ArrayList<Attribute> changedAttrs) throws KMIPException 
	{
	       String methodName = "create(Name[], Attribute[], KMIPTemplate, ArrayList<Attribute>)";

	       KMIPTemplate ans = null;

	       KMIPTemplate kmipObject = null;
	       debug.serviceEntry("klmstoreapi", className, "create(Name[], Attribute[], KMIPTemplate, ArrayList<Attribute>)");
	       try {

		   // Accumulate the payloads
		   if (templates != null) {
		       for (int i = 0; i < templates.length; ++i) {
			   try {
			       // A null lookup and ObjectDoesNotExistException both end as the same CTGKM1503E
			       // not-found error for this name.
			       KMIPObject tempKmipObject = store.getTemplate(templates[i]);
			       if(tempKmipObject == null)
				   throw new ItemNotFoundException("CTGKM1503E", new Object[] {templates[i]});
			       // Check permission
			       try {
				   // A permission failure is rethrown as not-found, so a caller cannot tell a
				   // forbidden template from a missing one. The type check follows it and gives
				   // the same error.
				   as.checkPermission(this.user, KLMOperation.KMIP_Get, new KMIPResourceObject(tempKmipObject));
				   if(!(tempKmipObject instanceof KMIPTemplate))
				       throw new ItemNotFoundException("CTGKM1503E", new Object[] {templates[i]});
			       }
			       catch(KLMAuthorizationException kae) {
				   throw new ItemNotFoundException("CTGKM1503E", new Object[] {templates[i]});
			       }
			       // Merge
			       if (kmipObject != null) {
				   kmipObject.merge(tempKmipObject);
			       } else {
				   kmipObject = (KMIPTemplate) tempKmipObject;
			       }
			   } catch (ObjectDoesNotExistException odnee) {
			       throw new ItemNotFoundException("CTGKM1503E", new Object[] {templates[i]});
			   }
		       } // for
		   } // if template list given
		   // Strip the unwanted attributes from the template list template
		   KMIPTemplate kmipTemplate = getTransitiveTemplate(kmipObject);
		   // Check the attributes on the inbound message payload:
		   TreeSet<String> givenAttrs = new TreeSet<String>();
		   // When no templates were named, kmipObject is null and getTransitiveTemplate returns a
		   // template built from no attributes, so the merges below still have a base. Only the
		   // names of inAttrs are put through the allowed-attribute check.
		   if (inAttrs != null) {
		       for(int i = 0; i < inAttrs.length; ++i)
			   givenAttrs.add(inAttrs[i].getAttributeName());
		   }
		   // The allowed list is looked up by the ordinals of the REGISTER operation and the
		   // TEMPLATE object type.
		   TreeSet<String> allowedAttrs = AttributeChecker.getAllowedAttributesList(OperationType.REGISTER.ordinal(), ObjectType.ObjectTypes.TEMPLATE.ordinal());
		   KmipApiUtil.checkAllowedAttributes(allowedAttrs, givenAttrs, OperationType.REGISTER.ordinal(), this.user);
		   // Merge payloads to get the entity to create:
		   if (inAttrs != null) {
		       kmipTemplate.merge(inAttrs);
		   }
		   if (inboundPayload != null) {
		       // The inbound payload is filtered with namesStay true, so its Name survives while
		       // its UUID, type, state and dates are dropped. Names from the source templates were
		       // already removed above.
		       kmipTemplate.merge(getTransitiveTemplate(inboundPayload, true));
		   }

		   // Only the merged Name and Object Group values are checked for reserved characters.
		   Name name = kmipTemplate.getNames();
		   KmipApiUtil.validateReservedChars(name);

		   Attribute objectGroup = kmipTemplate.getObjectGroups();
		   KmipApiUtil.validateReservedChars(objectGroup);

		   // Do the create
		   ans = create(kmipTemplate.getAttributeMap().values().toArray(new Attribute[0]), null);

	       } catch (Exception e) {
		   debug.trace("klmstoreapi", className, "create(Name[], Attribute[], KMIPTemplate, ArrayList<Attribute>)", e);
		   // KMIP exceptions pass through unchanged. Data store errors and other KLM errors become
		   // GeneralFailureException with the same message ID and tokens; anything else is wrapped
		   // in a RuntimeException.
		   if (e instanceof KMIPException) {
		       throw (KMIPException) e;
		   } else if (e instanceof TklmDataStoreException) {
		       throw new GeneralFailureException(((TklmDataStoreException) e).getMessageID(), ((TklmDataStoreException) e).getTokens());
		   } else if (e instanceof KLMException) {
		       throw new GeneralFailureException(((KLMException) e).getMessageID(), ((KLMException) e).getTokens());
		   } else {
		       throw new RuntimeException(e);
		   }

	       }
	       debug.serviceExit("klmstoreapi", className, "create(Name[], Attribute[], KMIPTemplate, ArrayList<Attribute>)");
	       return ans;
    	}

	/**
	 * Registers a template directly from attributes. Each attribute is screened, the store creates
	 * the template, and the creation is audited as "register" under the UUID the store assigned. A
	 * null array is rejected with CTGKM1500E.
	 */
	@Override
	public KMIPTemplate create(Attribute[] inAttrs, ArrayList<Attribute> changedAttrs) throws KMIPException
	{
		String methodName = "create(Attribute[],ArrayList<Attribute>)";

		KMIPTemplate ans = null;
		if(inAttrs == null)
			throw new InvalidFieldException("CTGKM1500E");
			
		// Builds the string forms of the attributes, used only for the entry trace.
		ArrayList<String> list = new ArrayList<String>();
		for(int i = 0; i < inAttrs.length; ++i) {
			list.add(inAttrs == null ? "null" : inAttrs[i].toString());
		}
		debug.serviceEntry("klmstoreapi", className, "create(Attribute[],ArrayList<Attribute>)", list.toArray());	
		// Every attribute is screened before the store is called, so one bad name rejects the
		// whole request with CTGKM1501E and nothing is written.
		for(int i = 0; i < inAttrs.length; ++i) {
			// verify 
			screenAttrName(inAttrs[i]);
		}
		try {
			ans = store.createTemplate(inAttrs);

			String uuidS  = ans.getUUID();
			AuditHelper.auditThisOkObjectChange(this, ans, "register", uuidS, user);
		}
		catch(TklmDataStoreException e) {
			debug.trace("klmstoreapi", className, "create(Attribute[],ArrayList<Attribute>)", e);			
			// Store errors are mapped by kind: a duplicate name becomes InvalidFieldException, too
			// many values becomes the KMIP TooManyValuesException, and anything else becomes a
			// general failure. The message ID and tokens are kept in each case.
			if (e instanceof DuplicateNameException) {
				throw new InvalidFieldException(e.getMessageID(), e.getTokens());
			}
			else if (e instanceof TooManyValuesException) {
				throw new com.ibm.tklm.common.exception.kmip.TooManyValuesException(e.getMessageID(), e.getTokens());
			}
			else
				throw new GeneralFailureException(e.getMessageID(), e.getTokens());
		}
		debug.serviceExit("klmapi", className, "create(Attribute[],ArrayList<Attribute>)");
		return ans;

	}

	/**
	 * Deletes by UUID with a permission check in two stages. A caller without a KMIP session is
	 * checked for KMIPObj_Delete before the lookup; a KMIP caller is checked for KMIP_Destroy
	 * against the stored template. Unlike the read methods, an authorization failure here is
	 * reported as AuthorizationException.
	 */
	@Override
	public void deleteByUuid(String uuidS) throws KMIPException
	{
		String methodName = "delete(String uuidS)";
		debug.serviceEntry("klmstoreapi", className, "delete(String uuidS)", new Object[]{uuidS});		
		KMIPTemplate template = null;
		
		try
		{
			// First check permission
			boolean kmipCaller = this.user != null  ? this.user instanceof KMIPUserSession ? true : false	: false;
			KLMOperation op = KLMOperation.KMIPObj_Delete;

			// The check runs against an empty template because the real object has not been loaded
			// yet, so this permission cannot depend on the template's attributes.
			if(!kmipCaller)
				as.checkPermission(this.user, op, new KMIPResourceObject(new KMIPTemplate()));

			// Now get the entity being deleted for use in the audit and a second permission check, if necessary
			template = store.getTemplate(uuidS, "UUID");
				
			if(template == null)
				throw new ItemNotFoundException("CTGKM3040E", new Object[] {uuidS});

			// Only KMIP callers reach this second, object-specific check. The operation is
			// switched first so that the audit below records KMIP_Destroy rather than
			// KMIPObj_Delete.
			if(kmipCaller) {
				op = KLMOperation.KMIP_Destroy;
				as.checkPermission(this.user, op, new KMIPResourceObject(template));
			}
			// The delete is audited only after the store call returns; a failed delete leaves no
			// audit record.
			store.delete(ObjectType.ObjectTypes.TEMPLATE, uuidS);
			AuditHelper.auditThisOkObjectChange(this, template, op.getName(), uuidS, user);
		} 
		catch (KLMException e) 
		{
			debug.trace("klmstoreapi", className, "delete(String uuidS)", e);
            if(e instanceof KMIPException)
                throw (KMIPException)e;
            else if(e instanceof KLMAuthorizationException) {
                KLMAuthorizationException kae = (KLMAuthorizationException) e;
                throw new AuthorizationException(kae.getMessageID(), kae.getTokens());
            }
            else if(e instanceof ObjectDoesNotExistException)
            	throw new ItemNotFoundException("CTGKM3040E", new Object[] {uuidS});
            else
				throw new GeneralFailureException(e.getMessageID(), e.getTokens());
		}
		debug.serviceExit("klmapi", className, "delete(String uuidS)");
	}

	/**
	 * Deletes by name. The template is looked up first so that one permission check can run
	 * against the real object, and the store delete uses the UUID read from that template.
	 * Authorization failures are reported as not-found (CTGKM1503E), which hides whether the name
	 * exists.
	 */
	@Override
	public void deleteByName(String nameS) throws KMIPException
	{
		String methodName = "delete(String nameS)";
		debug.serviceEntry("klmstoreapi", className, "delete(String nameS)", new Object[]{nameS});		
		KMIPTemplate template = null;
		
			try
			{
				template = store.getTemplate(nameS, "NAME");
				if(template == null)
					throw new ItemNotFoundException("CTGKM1503E", new Object[] {nameS});
				String uuidS = template.getUUID();

				// At this point, the "default" is KMIPObj_Delete.  However, if the caller is a KMIP client
				// then the access control is KMIP_Destroy
				KLMOperation op = KLMOperation.KMIPObj_Delete;
				// Defaults to KMIPObj_Delete. A KMIP session switches to KMIP_Destroy, and the
				// chosen operation is also the name written to the audit.
				if(this.user != null)
					if(this.user instanceof KMIPUserSession)
						op = KLMOperation.KMIP_Destroy;

				as.checkPermission(this.user, op, new KMIPResourceObject(template));

				store.delete(ObjectType.ObjectTypes.TEMPLATE, uuidS);
				AuditHelper.auditThisOkObjectChange(this, template, op.getName(), uuidS, user);
			} 
			catch (Exception e) 
			{
				debug.trace("klmstoreapi", className, "delete(String nameS)", e);
	            if(e instanceof KMIPException)
	                throw (KMIPException)e;
	            else if(e instanceof KLMAuthorizationException)
	            	throw new ItemNotFoundException("CTGKM1503E", new Object[] {nameS});
	            else if(e instanceof ObjectDoesNotExistException)
	            	throw new ItemNotFoundException("CTGKM1503E", new Object[] {nameS});
	            else if(e instanceof KLMException)
	            	throw new GeneralFailureException(((KLMException) e).getMessageID(), ((KLMException) e).getTokens());
	            else
	            	throw new RuntimeException(e);
			}
		debug.serviceExit("klmapi", className, "delete(String nameS)");
	}
	
	/**
	 * Stores the caller's session. Later calls on this instance use it for permission checks and
	 * audit until it is replaced.
	 */
	@Override
	public void setContextInfo(KLMUserSession user)
	{
		this.user = user;
	}
	
	/**
	 * Fetches by name and then checks KMIP_Get on the result. A permission failure and a missing
	 * object both give CTGKM1503E, and other KLM errors become a general failure.
	 */
	@Override
	public KMIPTemplate readByName(String nameS) throws KMIPException
	{
		String methodName = "readByName(String)";

		debug.serviceEntry("klmstoreapi", className, "readByName(String)", new Object[]{nameS});
		KMIPTemplate answer = null;
		try
		{
			answer = store.getTemplate(nameS, "NAME");
			as.checkPermission(this.user, KLMOperation.KMIP_Get, new KMIPResourceObject(answer));

		} 
		catch (Exception e) 
		{
			debug.trace("klmstoreapi", className, "readByName(String)", e);
            if(e instanceof KMIPException)
                throw (KMIPException)e;
            else if(e instanceof KLMAuthorizationException){
            	throw new ItemNotFoundException("CTGKM1503E", new Object[] {nameS});
            }
            else if(e instanceof ObjectDoesNotExistException){
            	throw new ItemNotFoundException("CTGKM1503E", new Object[] {nameS});
            }
            else if(e instanceof KLMException)
            	throw new GeneralFailureException(((KLMException) e).getMessageID(), ((KLMException) e).getTokens());
            else
            	throw new RuntimeException(e);
		}

		debug.serviceExit("klmapi", className, "readByName(String)");
		return answer;
	}
	
	/**
	 * Same flow as readByName, but the lookup key is "UUID" and not-found is reported as
	 * CTGKM3040E with the UUID.
	 */
	@Override
	public KMIPTemplate readByUuid(String uuidS) throws KMIPException
	{
		String methodName = "readByUuid(String)";
		debug.serviceEntry("klmstoreapi", className, "readByUuid(String)", new Object[]{uuidS});
		
		KMIPTemplate answer = null;
		try
		{
			answer = store.getTemplate(uuidS, "UUID");
			as.checkPermission(this.user, KLMOperation.KMIP_Get, new KMIPResourceObject(answer));
		} 
		catch (Exception e) 
		{
			debug.trace("klmstoreapi", className, "readByUuid(String)", e);
            if(e instanceof KMIPException)
                throw (KMIPException)e;
            else if(e instanceof KLMAuthorizationException){
                throw new ItemNotFoundException("CTGKM3040E", new Object[] {uuidS});
            }
            else if(e instanceof ObjectDoesNotExistException){
            	throw new ItemNotFoundException("CTGKM3040E", new Object[] {uuidS});
            }
            else if(e instanceof KLMException)
            	throw new GeneralFailureException(((KLMException) e).getMessageID(), ((KLMException) e).getTokens());
            else
            	throw new RuntimeException(e);
		}

		debug.serviceExit("klmapi", className, "readByUuid(String)");
		return(answer);
	}
	
	
	/**
	 * Merges templates into a fresh KMIPTemplate in array order. Each name goes through
	 * readByName, so each one gets the permission check and its error mapping. An empty array
	 * returns an empty template; a null array is rejected with CTGKM1502E.
	 */
	@Override
	public KMIPTemplate mergeByName(String[] names) throws KMIPException
	{
		String methodName = "mergeByName(String[])";

		if(names == null)
			throw new InvalidFieldException("CTGKM1502E");
			
		debug.serviceEntry("klmstoreapi", className, "mergeByName(String[])", names);
		KMIPTemplate answer = new KMIPTemplate();

		for(int i = 0; i < names.length; ++i) {
			KMIPTemplate thisOne = readByName(names[i]);
			if(thisOne == null)
				throw new ItemNotFoundException("CTGKM1503E", new Object[] {names[i]});
			else 
				answer.merge(thisOne);
		}

		debug.serviceExit("klmapi", className, "mergeByName(String[])");
		return answer;
	}

    /**
     * Checks the attribute name with the name-only screen, then hands the change to the KMIP
     * service under the template's UUID and the current session.
     */
    @Override
    public Attribute addAttribute(KMIPTemplate template, Attribute attr) throws KLMException
    {
         Attribute ans = null;
           screenAttrName(attr.getAttributeName());   
           ServiceFactory.getKMIPService().addAttribute(template.getUUID(), attr, this.user);
    	
           return ans;
    }
    
    /**
     * After the name-only screen, returns whatever the KMIP service returns for the deletion of
     * that attribute instance.
     */
    @Override
    public Attribute deleteAttribute(KMIPTemplate template, String attrName, Integer instance) throws KLMException
    {
           screenAttrName(attrName);   
           return ServiceFactory.getKMIPService().deleteAttribute(template.getUUID(), attrName, instance, this.user);
    }


    /**
     * Same screening and delegation as addAttribute, but for a modification.
     */
    @Override
    public Attribute modifyAttribute(KMIPTemplate template, Attribute attr) throws KLMException
    {
         Attribute ans = null;
           screenAttrName(attr.getAttributeName());   
           ServiceFactory.getKMIPService().modifyAttribute(template.getUUID(), attr, this.user);
    	
           return ans;
    }
    

	/**
	 * Given a template, create a new one that has all the attributes that should
	 * persist when using a object as a template.  This currently:
	 * <ul>
	 * <li/>removes unique-identifier, object-type, state
	 * <li/>removes initial-date, archive-date and last-changed-date
	 * <li/>removes the name
	 * </ul>
	 */
	public KMIPTemplate getTransitiveTemplate(KMIPTemplate inboundTemplate) {
	    // Delegates with namesStay false, so Name attributes are dropped along with the others
	    // listed above.
	    return getTransitiveTemplate(inboundTemplate, false);
	}
	// Same as above, but the name is kept when namesStay is true.
	private KMIPTemplate getTransitiveTemplate(KMIPTemplate inboundTemplate,
						   boolean namesStay) {
	    // A null template gives an empty entry set, so the result is a template built from no
	    // attributes; create relies on this when no source templates are named.
	    Set<Map.Entry<String,Attribute>> set =
		inboundTemplate == null ? new HashSet<Map.Entry<String,Attribute>>()
		: inboundTemplate.getAttributeMap().entrySet();
	    ArrayList<Attribute> templateAttrL = new ArrayList<Attribute>(set.size());
	    for (Map.Entry<String,Attribute> entry : set) {
		Attribute attr = entry.getValue();
		String attrN = attr.getAttributeName();
		// Keeps an attribute unless its name is one of the six excluded ones, or Name when
		// namesStay is false. Example: with Name, Unique Identifier and Cryptographic Algorithm,
		// false keeps only the algorithm, while true keeps Name and the algorithm.
		if(!(attrN.equals(Attribute.Types.UNIQUE_IDENTIFIER.getName()) ||
		     attrN.equals(Attribute.Types.OBJECT_TYPE.getName()) ||
		     attrN.equals(Attribute.Types.STATE.getName()) ||
		     attrN.equals(Attribute.Types.INITIAL_DATE.getName()) ||
		     attrN.equals(Attribute.Types.ARCHIVE_DATE.getName()) ||
		     attrN.equals(Attribute.Types.LAST_CHANGED_DATE.getName()) ||
		     (namesStay ? 
		      false : attrN.equals(Attribute.Types.NAME.getName())) ))
		    templateAttrL.add(attr);
	    }
	    
	    // Rebuilds a template object from the kept attributes through the shared KMIP object
	    // factory, using the TEMPLATE type ordinal.
	    return (KMIPTemplate) KmipApiUtil.processKmipObject(ObjectType.ObjectTypes.TEMPLATE.ordinal(),
								templateAttrL.toArray(new Attribute[0]));

	}


	// Crucial methods to add and remove attributes into a template.
	private KMIPTemplate screenAttrName(Attribute thisOne) throws KMIPException
	{
		// Checks one attribute by setting it on a throwaway template with the setter that matches
		// its name. A name outside the accepted set gives CTGKM1501E. If an attribute's class does
		// not match the class its name implies, the cast throws ClassCastException.
		KMIPTemplate answer = new KMIPTemplate();
		String attrName = thisOne.getAttributeName();
		// The name must match the branch for its kind. A single-valued attribute named Name, for
		// example, falls through to the single-valued list and is rejected.
		if(thisOne instanceof MultiValuedAttribute) {
			if(attrName.equals(Attribute.Types.NAME.getName())) {
				answer.addName((com.ibm.tklm.common.vobjects.kmip.attributes.Name) thisOne);
			}
			else if(attrName.equals(Attribute.Types.OBJECT_GROUP.getName())) {
				answer.addObjectGroup((com.ibm.tklm.common.vobjects.kmip.attributes.ObjectGroup) thisOne);
			}
			else if(attrName.equals(Attribute.Types.APPLICATION_SPECIFIC_INFORMATION.getName())) {
				answer.addApplicationSpecificInformation((com.ibm.tklm.common.vobjects.kmip.attributes.ApplicationSpecificInformation) thisOne);
			}
			else if(attrName.equals(Attribute.Types.CRYPTOGRAPHIC_PARAMETERS.getName())) {
				answer.addParameters((com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters) thisOne);
			}
			else if(attrName.startsWith("x-") || attrName.startsWith("y-")) {
				answer.addCustom((com.ibm.tklm.common.vobjects.kmip.attributes.Custom) thisOne);
			}
			else {
				throw new InvalidFieldException("CTGKM1501E", new Object[] {attrName});
			}
		}
		else {
			if(attrName.equals(Attribute.Types.CRYPTOGRAPHIC_ALGORITHM.getName())) {
				answer.setAlgorithm((com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Algorithm) thisOne);
			}
			else if(attrName.equals(Attribute.Types.CRYPTOGRAPHIC_LENGTH.getName())) {
				answer.setLength((com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Length) thisOne);
			}
			else if(attrName.equals(Attribute.Types.CONTACT_INFORMATION.getName())) {
				answer.setContactInformation((com.ibm.tklm.common.vobjects.kmip.attributes.ContactInformation) thisOne);
			}
			else if(attrName.equals(Attribute.Types.CRYPTOGRAPHIC_USAGE_MASK.getName())) {
				answer.setUsageMask((com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageMask) thisOne);
			}
			else if(attrName.equals(Attribute.Types.USAGE_LIMITS.getName())) {
				answer.setUsageLimits((com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageLimits) thisOne);
			}
			else if(attrName.equals(Attribute.Types.ACTIVATION_DATE.getName())) {
				answer.setActivation((com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.Activation) thisOne);
			}
			else if(attrName.equals(Attribute.Types.PROCESS_START_DATE.getName())) {
				answer.setProcessStart((com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.ProcessStart) thisOne);
			}
			else if(attrName.equals(Attribute.Types.PROTECT_STOP_DATE.getName())) {
				answer.setProtectStop((com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.ProtectStop) thisOne);
			}
			else if(attrName.equals(Attribute.Types.DEACTIVATION_DATE.getName())) {
				answer.setDeactivation((com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.Deactivation) thisOne);
			}
			else if(attrName.equals(Attribute.Types.OBJECT_TYPE.getName())) {
				// Object Type is accepted only when its type string equals the TEMPLATE enum name;
				// any other value gives CTGKM1501E.
				ObjectType ot = (ObjectType) thisOne;
				if(!ObjectType.ObjectTypes.TEMPLATE.name().equals(ot.getTypeAsString()))
					throw new InvalidFieldException("CTGKM1501E", new Object[] {attrName});
				else
					answer.setObjectType(ot);
			}
			else {
				throw new InvalidFieldException("CTGKM1501E", new Object[] {attrName});
			}
		}

		return answer;
	}

	/**
	 * Name-only form of the screen: it accepts the same names as the attribute form, and an empty
	 * branch means the name is allowed. Only the name is seen here, so there is no multi-valued
	 * split and no check of the Object Type value.
	 */
	private void screenAttrName(String attrName) throws KMIPException
	{
		KMIPTemplate answer = new KMIPTemplate();
		if(attrName.equals(Attribute.Types.NAME.getName())) {
		}
		else if(attrName.equals(Attribute.Types.OBJECT_GROUP.getName())) {
		}
		else if(attrName.equals(Attribute.Types.APPLICATION_SPECIFIC_INFORMATION.getName())) {
		}
		else if(attrName.equals(Attribute.Types.CRYPTOGRAPHIC_PARAMETERS.getName())) {
		}
		else if(attrName.startsWith("x-") || attrName.startsWith("y-")) {
		}
		else if(attrName.equals(Attribute.Types.CRYPTOGRAPHIC_ALGORITHM.getName())) {
		}
		else if(attrName.equals(Attribute.Types.CRYPTOGRAPHIC_LENGTH.getName())) {
		}
		else if(attrName.equals(Attribute.Types.CONTACT_INFORMATION.getName())) {
		}
		else if(attrName.equals(Attribute.Types.CRYPTOGRAPHIC_USAGE_MASK.getName())) {
		}
		else if(attrName.equals(Attribute.Types.USAGE_LIMITS.getName())) {
		}
		else if(attrName.equals(Attribute.Types.ACTIVATION_DATE.getName())) {
		}
		else if(attrName.equals(Attribute.Types.PROCESS_START_DATE.getName())) {
		}
		else if(attrName.equals(Attribute.Types.PROTECT_STOP_DATE.getName())) {
		}
		else if(attrName.equals(Attribute.Types.DEACTIVATION_DATE.getName())) {
		}
		else if(attrName.equals(Attribute.Types.OBJECT_TYPE.getName())) {
		}
		else {
			throw new InvalidFieldException("CTGKM1501E", new Object[] {attrName});
		}

		return;
	}

	/**
	 * Clears one single-valued attribute on the given template by setting it to null. Multi-valued
	 * attributes leave the template unchanged. Object Type and any unlisted single-valued name
	 * give CTGKM1501E.
	 */
	private void deleteThisOne(KMIPTemplate answer, Attribute thisOne) throws KLMException
	{
		String attrName = thisOne.getAttributeName();
		if(thisOne instanceof MultiValuedAttribute) {
			// multi-valued attributes are left unchanged
		}
		else {
			if(attrName.equals(Attribute.Types.CRYPTOGRAPHIC_ALGORITHM.getName())) {
				answer.setAlgorithm(null);
			}
			else if(attrName.equals(Attribute.Types.CRYPTOGRAPHIC_LENGTH.getName())) {
				answer.setLength(null);
			}
			else if(attrName.equals(Attribute.Types.CONTACT_INFORMATION.getName())) {
				answer.setContactInformation(null);
			}
			else if(attrName.equals(Attribute.Types.CRYPTOGRAPHIC_USAGE_MASK.getName())) {
				answer.setUsageMask(null);
			}
			else if(attrName.equals(Attribute.Types.USAGE_LIMITS.getName())) {
				answer.setUsageLimits(null);
			}
			else if(attrName.equals(Attribute.Types.ACTIVATION_DATE.getName())) {
				answer.setActivation(null);
			}
			else if(attrName.equals(Attribute.Types.PROCESS_START_DATE.getName())) {
				answer.setProcessStart(null);
			}
			else if(attrName.equals(Attribute.Types.PROTECT_STOP_DATE.getName())) {
				answer.setProtectStop(null);
			}
			else if(attrName.equals(Attribute.Types.DEACTIVATION_DATE.getName())) {
				answer.setDeactivation(null);
			}
			else {
				throw new InvalidFieldException("CTGKM1501E", new Object[] {attrName});
			}
		}

		return;
	}
}
