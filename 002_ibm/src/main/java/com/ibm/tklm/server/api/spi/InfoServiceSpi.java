/*
 * Abstract contract for a provider that returns the product Versions for a user session and fails
 * with KLMException.
 */
package com.ibm.tklm.server.api.spi;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.Versions;
import com.ibm.tklm.server.api.KLMService;

/**
 * Provider side of InfoService: the product versions.
 */
public abstract class InfoServiceSpi implements KLMService {

	public abstract Versions getVersions(KLMUserSession user) throws KLMException;
}
