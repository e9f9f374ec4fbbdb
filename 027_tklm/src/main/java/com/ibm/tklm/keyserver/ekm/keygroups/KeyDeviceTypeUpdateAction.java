/*
 * Wraps one key update as a PrivilegedExceptionAction. run saves the key under its own UUID,
 * passing null as the first argument, and returns null. Any exception from the key service passes
 * through to the caller.
 */
package com.ibm.tklm.keyserver.ekm.keygroups;

import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.server.api.KeyOperationService;

import java.security.PrivilegedExceptionAction;

class KeyDeviceTypeUpdateAction implements PrivilegedExceptionAction<Object> {
	final KeyGroupManager owner;
	final KeyOperationService keyService;
	final KLMKey key;

	KeyDeviceTypeUpdateAction(KeyGroupManager owner, KeyOperationService keyService, KLMKey key) {
		this.owner = owner;
		this.keyService = keyService;
		this.key = key;
	}

	@Override
	public Object run() throws Exception {
		keyService.updateKey(null, key.getUUID(), key);
		return null;
	}
}
