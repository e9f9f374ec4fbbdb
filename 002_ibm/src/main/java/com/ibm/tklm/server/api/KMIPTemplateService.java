/*
 * Handles KMIP template operations by passing each call, one for one, to the
 * KMIPTemplateServiceSpi given at construction. Nothing is checked or changed here, so the
 * provider's results and KMIPException reach the caller as they are.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.kmip.KMIPException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate;
import com.ibm.tklm.server.api.spi.KMIPTemplateServiceSpi;

import java.util.ArrayList;

/**
 * Service front over KMIPTemplateServiceSpi; every method hands its arguments to the provider unchanged.
 */
public class KMIPTemplateService implements KLMService {

	private KMIPTemplateServiceSpi spi;

	/**
	 * Package-private: ServiceFactory builds a new instance, with its own provider, on every
	 * request.
	 */
	KMIPTemplateService(KMIPTemplateServiceSpi spi) {
		this.spi = spi;
	}

	public KMIPTemplate create(Name[] templates, Attribute[] inAttrs, KMIPTemplate inboundPayload, ArrayList<Attribute> changedAttrs) throws KMIPException {
		return spi.create(templates, inAttrs, inboundPayload, changedAttrs);
	}

	public KMIPTemplate create(Attribute[] inAttrs, ArrayList<Attribute> changedAttrs) throws KMIPException {
		return spi.create(inAttrs, changedAttrs);
	}

	public void deleteByUuid(String uuidS) throws KMIPException {
		spi.deleteByUuid(uuidS);
	}

	/**
	 * Whatever the provider does with the caller stays with this instance's provider.
	 */
	public void setContextInfo(KLMUserSession user) {
		spi.setContextInfo(user);
	}
}
