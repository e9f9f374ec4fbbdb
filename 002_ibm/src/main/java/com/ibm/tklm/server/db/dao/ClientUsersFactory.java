/*
 * Writes one client-user row into KMT_CLIENT_USERS from a KLMClientUser. create turns the object
 * into named column parameters through getNamedParametersMap and passes them to an Insert, with
 * entry, exit and error tracing around the call. One shared factory instance is handed out by
 * getInstance.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMClientUser;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;

import java.util.Date;

public class ClientUsersFactory {

	private static ClientUsersFactory factory = null;
	private static final String className = ClientUsersFactory.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();

	/**
	 * Creates the shared factory on the first call and returns that same object on every later
	 * call.
	 */
	public static ClientUsersFactory getInstance() {
		if (factory == null)
			factory = new ClientUsersFactory();
		return factory;
	}

	@SuppressWarnings("unused")
    KLMClientUser create(KLMClientUser appUser) throws TklmDataStoreException {
		String methodName = "create(KLMApplicationUser)";
		// A null user is ignored: nothing is inserted, nothing is traced, and null is returned.
		if (appUser == null)
			return null;
		debug.entry("klmstoreapi", className, methodName,
				new Object[]{appUser.toString()});

		try {
			Insert insert = new Insert();
			NamedParameters params = getNamedParametersMap(appUser);
			insert.execute("KMT_CLIENT_USERS", "", params);

		} catch (TklmDataStoreException tklmDataStoreException) {
			debug.trace("klmstoreapi", className, methodName,
					"tklmDataStoreException", tklmDataStoreException);
			// The data-store error is traced here and rethrown unchanged, so callers see the
			// original exception.
			throw tklmDataStoreException;
		}
		debug.exit("klmstoreapi", className, methodName,
				(appUser == null ? null : appUser.toString()));
		// Returns the argument itself. A UUID generated for the insert exists only in the
		// parameters, so the object keeps whatever UUID it already had.
		return appUser;
	}

	private NamedParameters getNamedParametersMap(KLMClientUser appUser)
			throws TklmDataStoreException {
		String methodName = "getNamedParametersMap(KLMKey)";
		debug.entry("klmstoreapi", className, methodName);

		NamedParameters np = new NamedParameters();

		try {
			// An existing UUID is kept; otherwise a new one is requested from UUIDFactory with the
			// "USER" argument. A KLMException from that request becomes a TklmDataStoreException
			// carrying only its message.
			if (appUser.getUUID() != null) {
				np.addParam("UUID", appUser.getUUID());
			} else {
				np.addParam("UUID", UUIDFactory.getInstance()
						.createUUID("USER"));
			}
			
		} catch (KLMException ex) {
            throw new TklmDataStoreException(ex.getMessage());
		}

		// A null client UUID or user ID leaves that column out of the parameters instead of
		// binding a null.
		if (appUser.getClientUUID() != null) {
			np.addParam("CLIENT_UUID", appUser.getClientUUID());
		}
		
		if (appUser.getUserID() != null) {
			np.addParam("USER_ID", appUser.getUserID());
		}
	
		// The timestamp is set on every call, formatted to UTC at the moment the parameters are
		// built.
		np.addParam("LAST_UPDATE_TIMESTAMP", TKLMUtil.formatDateToUTC(new Date()));
		
		debug.exit("klmstoreapi", className, methodName);
		return np;
	}
}
