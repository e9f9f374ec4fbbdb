/*
 * Registers a KMIP opaque object in this order. First a null application name is rejected and the
 * application's device type is looked up. Next the given templates and attributes are combined and
 * checked against those allowed for Register on opaque objects, and the object is built from them.
 * Owner, creator, device type, data and initial date are then set on it. Last, Register permission
 * is checked on the finished object before it is stored under the backup/restore read lock and the
 * event is audited.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMClientUser;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.OpaqueObject;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType.ObjectTypes;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.Initial;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.enums.OperationType;
import com.ibm.tklm.server.api.kmip.AttributeChecker;
import com.ibm.tklm.server.api.kmip.KmipApiUtil;
import com.ibm.tklm.server.api.lock.KLMLock;
import com.ibm.tklm.server.api.spi.impl.APIUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeSet;

/**
 * Registers KMIP opaque objects: the given attributes and templates are checked and merged into the
 * object, the caller becomes its owner, and the object is stored through the KMIP data store.
 */
public class OpaqueObjectOperationService implements KLMService {

	private static final String className = OpaqueObjectOperationService.class.getName();
	private static final KMSDebug debug = APIUtil.getDebug();
	/**
	 * Shared helper used for combineTemplatesAttrs.
	 */
	private static final APIUtil util = new APIUtil();

	public KMIPObject registerOpaqueObject(KLMUserSession context, byte[] opaqueData, Attribute[] attrs,
			Name[] templateNames, KLMKeyStore keystore, String applicationName, Integer opaqueDataType,
			ArrayList<Attribute> serverSuppliedAttrs) throws KLMException {
		String methodName = "registerOpaqueObject";
		debug.serviceEntry("klmapi", className, methodName);

		// The check happens before any attribute work, so a missing application name fails with no
		// side effects.
		if (applicationName == null) {
			throw new KLMException("CTGKM0514E");
		}
		// The returned device type supplies the instance id set on the object below.
		KLMDeviceType deviceType = APIUtil.validateSecretDataUsage(applicationName);

		int operation = OperationType.REGISTER.ordinal();
		// Merges the attributes named by the templates with the explicit ones. The result gives
		// both the set of names to check and the list to build from.
		APIUtil.SetAndList givenStuff = util.combineTemplatesAttrs(templateNames, attrs);
		TreeSet<String> allowedAttrs = AttributeChecker.getAllowedAttributesList(operation, ObjectTypes.OPAQUE_OBJECT.ordinal());
		// Rejects attributes not allowed for Register on an opaque object before the object is
		// built.
		KmipApiUtil.checkAllowedAttributes(allowedAttrs, givenStuff.getTreeSet(), operation, context);

		// Built only from the combined attribute list; data, owner and dates are added afterwards.
		OpaqueObject opaqueObject = (OpaqueObject) KmipApiUtil.processKmipObject(ObjectTypes.OPAQUE_OBJECT.ordinal(),
				givenStuff.getList().toArray(new Attribute[0]));

		// A string credential becomes both owner and creator. A KLMClientUser makes its client
		// UUID the owner and the session user name the creator. With no context, or any other
		// credential type, neither is set.
		Object creds = context == null ? null : context.getCreds();
		if (creds instanceof String) {
			opaqueObject.setCreatedBy((String) creds);
			opaqueObject.setOwner((String) creds);
		} else if (creds instanceof KLMClientUser) {
			opaqueObject.setOwner(((KLMClientUser) creds).getClientUUID());
			opaqueObject.setCreatedBy(context.getUsername());
		}

		opaqueObject.setDeviceType(deviceType.getInstanceId());
		opaqueObject.setOpaqueDataType(opaqueDataType);
		opaqueObject.setOpaqueData(opaqueData);
		opaqueObject.setInitial(new Initial(new Date()));

		// Runs on the fully populated object, so the authorization check can see the owner and
		// device type.
		ServiceFactory.getAuthorizationService().checkPermission(context, KLMOperation.KMIP_Register,
				new KMIPResourceObject(opaqueObject));

		KMIPObject createdObject = null;
		// Held around the store and the audit, so a backup or restore does not run while the
		// object is being written.
		KLMLock.backupRestoreReadLock.tryLock();
		try {
			createdObject = APIUtil.getKMIPDataStore().registerOpaqueObject(opaqueObject);
			// The audit records the new object's UUID and, when a key store is given, its name.
			APIUtil.auditKeyMgmtEventSuccess(this, methodName, createdObject.getUUID(),
					keystore == null ? null : keystore.getKeyStoreName());
		} finally {
			KLMLock.backupRestoreReadLock.unlock();
		}

		debug.serviceExit("klmapi", className, methodName);
		return createdObject;
	}

	/**
	 * The stored opaque object, looked up by the given identifier of the given lookup type.
	 */
	public OpaqueObject getOpaqueObject(String id, String lookupType) throws KLMException {
		// Reads straight from the KMIP data store, with no permission check here.
		return APIUtil.getKMIPDataStore().getOpaqueObject(id, lookupType);
	}

	public void destroyOpaqueObject(OpaqueObject opaqueObject) throws KLMException {
		// Deletes through the data store with no permission check or lock here.
		APIUtil.getKMIPDataStore().destroyOpaqueObject(opaqueObject);
	}
}
