/*
 * Runs a key search as a PrivilegedExceptionAction, the form AccessController.doPrivileged takes.
 */
package com.ibm.tklm.keyserver.ekm.keygroups;

import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.server.api.KeyOperationService;

import java.security.PrivilegedExceptionAction;

class KeyLookupAction implements PrivilegedExceptionAction<Object> {
	final KeyGroupManager owner;
	final KeyOperationService keyService;
	final KLMKey key;

	KeyLookupAction(KeyGroupManager owner, KeyOperationService keyService, KLMKey key) {
		this.owner = owner;
		this.keyService = keyService;
		this.key = key;
	}

	@Override
	public Object run() throws Exception {
		// Passes null first and the stored key second, and returns the search result as a plain
		// Object.
		return keyService.searchKeys(null, key);
	}
}
