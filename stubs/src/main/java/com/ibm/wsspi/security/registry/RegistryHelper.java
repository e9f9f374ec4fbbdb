// Stand-in for the application server's registry helper. The user registry is the first
// implementation of UserRegistry that java.util.ServiceLoader finds; the stand-in has one registry,
// so the realm name is not looked at.
package com.ibm.wsspi.security.registry;

import com.ibm.websphere.security.UserRegistry;
import com.ibm.websphere.security.WSSecurityException;

import java.util.Iterator;
import java.util.ServiceLoader;

public class RegistryHelper {

	private RegistryHelper() {
	}

	public static UserRegistry getUserRegistry(String realmName) throws WSSecurityException {
		Iterator<UserRegistry> it = ServiceLoader.load(UserRegistry.class).iterator();
		if (!it.hasNext()) {
			throw new WSSecurityException("no user registry configured");
		}
		return it.next();
	}
}
