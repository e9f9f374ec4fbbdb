/*
 * Provides the KMIP service; construction only runs the KMIPServiceSpi constructor and passes on
 * its KLMException.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.server.api.spi.KMIPServiceSpi;

/**
 * The KMIP service provider; the work is in KMIPServiceSpi.
 */
public class KMIPServiceImpl extends KMIPServiceSpi {

	public KMIPServiceImpl() throws KLMException {
		super();
	}
}
