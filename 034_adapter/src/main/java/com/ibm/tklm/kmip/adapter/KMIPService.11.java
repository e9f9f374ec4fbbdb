package com.ibm.tklm.kmip.adapter;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPMessageExtension;
import com.ibm.tklm.kmip.KMIPSessionContext;
import com.ibm.tklm.kmip.attributes.CryptographicParameters;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyWrappingData;
import com.ibm.tklm.kmip.baseobjects.KMIPProtocolVersion;
import com.ibm.tklm.kmip.managedobjects.KMIPKey;
import com.ibm.tklm.kmip.managedobjects.KMIPManagedObject;
import com.ibm.tklm.kmip.util.KMIPCrypto;
import java.util.Iterator;

public class KMIPService implements KMIPv11ServiceInterface {

	protected static String wrongKeyLifecycleState;
	private static KMIPCrypto crypto;
	protected static com.ibm.tklm.server.api.KMIPService service;

	protected KMIPManagedObject getWrapped(KMIPManagedObject kmipManagedObject, KMIPKeyWrappingData keyWrappingData,
			KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException {
		// Both keys are resolved before the fill-in below, which looks them up by their own
		// identifiers.
		KMIPKey encryptionKey = this.getEncryptionKey(keyWrappingData, context, ext);
		KMIPKey macSignatureKey = this.getMACSignatureKey(keyWrappingData, context, ext);

		// Fill in missing crypto parameters from the stored wrapping keys
		if ((keyWrappingData.getEncryptionKeyUniqueIdentifier() != null)
				&& (keyWrappingData.getEncryptionKeyCryptographicParameters() == null)) {
			// The stored parameters are used only when the caller gave none. This writes them into
			// keyWrappingData, which the wrap then reads.
			try {
				KMIPObject encObj = service.get(encryptionKey.getUniqueIdentifier(),
						this.fillInKMIPUserSession(context));
				keyWrappingData.setEncryptionKeyCryptographicParameters(
						this.getCryptographicParameters(encObj.getParameters()));
			} catch (KLMException e) {
				throw new KMIPException(10, "Error wrapping object: " + e.getMessage(),
						e);
			}
		}

		if ((keyWrappingData.getMacSignatureKeyUniqueIdentifier() != null)
				&& (keyWrappingData.getMacSignatureKeyCryptographicParameters() == null)) {
			try {
				KMIPObject macObj = service
						.get(macSignatureKey.getUniqueIdentifier(), this.fillInKMIPUserSession(context));
				keyWrappingData.setMacSignatureKeyCryptographicParameters(
						this.getCryptographicParameters(macObj.getParameters()));
			} catch (KLMException e) {
				throw new KMIPException(10, "Error wrapping object: " + e.getMessage(),
						e);
			}
		}
		try {
			KMIPManagedObject wrappedObject = crypto.wrap(kmipManagedObject, encryptionKey, macSignatureKey,
					keyWrappingData, null);

			return wrappedObject;

		} catch (Exception e) {
			// A KMIPException is rethrown unchanged so its own reason code survives; any other
			// failure is reported as reason 10.
			if (e instanceof KMIPException)
				throw (KMIPException) e;
			e.printStackTrace();
			throw new KMIPException(10, "Error wrapping object: " + e.getMessage(), e);
		}
	}

	/**
	 * Returns null when no parameters are given.
	 */
	protected CryptographicParameters getCryptographicParameters(Parameters parameters) {
		CryptographicParameters cryptparam = null;

		if (parameters != null) {
			Iterator<IndexedAttributeValue> iter = parameters.getIterator();
			// Only the first indexed value is read; any later values are ignored.
			IndexedAttributeValue indexedAV = iter.next();

			Parameters.Mode mode = ((Parameters.ParametersValue) indexedAV.getAVI()).getMode();
			Parameters.Hash hash = ((Parameters.ParametersValue) indexedAV.getAVI()).getHash();
			Parameters.Padding padding = ((Parameters.ParametersValue) indexedAV.getAVI()).getPadding();

			// Mode, padding and hash each stay null when unset.
			cryptparam = new CryptographicParameters((mode != null ? Integer.valueOf(mode.getValue()) : null),
					(padding != null ? Integer.valueOf(padding.getValue()) : null),
					(hash != null ? Integer.valueOf(hash.getValue()) : null), null);
		}
		return cryptparam;
	}
	
	/**
	 * Only a message containing wrongKeyLifecycleState is turned into a DENIED error. Any other
	 * message returns normally and the caller handles it.
	 */
	public void formatKMIPErrorMessage(KMIPSessionContext context, KLMException e) throws KMIPException {
		KMIPProtocolVersion kmipProtocolVersion = context.getHeader().getProtocolVersion();
		// Wrong key lifecycle state
		if ((e.getMessage() != null) && (e.getMessage().contains(wrongKeyLifecycleState))) {
			// Both parts are checked separately, so 2.1 gets reason 67 and 2.0 gets reason 12.
			if ((kmipProtocolVersion.getMajor().intValue() >= 2) && (kmipProtocolVersion.getMinor().intValue() >= 1)) {
				throw new KMIPException(67, "DENIED", e);
			} else {
				throw new KMIPException(12, "DENIED", e);
			}
		}
		return;
	}

}
