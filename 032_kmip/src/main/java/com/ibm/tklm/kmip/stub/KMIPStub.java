package com.ibm.tklm.kmip.stub;

import com.ibm.tklm.kmip.KMIPClientIdentification;
import com.ibm.tklm.kmip.KMIPDispatcherInterface;
import com.ibm.tklm.kmip.KMIPMessage;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.decoder.Decoder;
import com.ibm.tklm.kmip.decoder.TTLVDecoder;
import com.ibm.tklm.kmip.encoder.Encoder;
import com.ibm.tklm.kmip.encoder.TTLVEncoder;
import com.ibm.tklm.kmip.util.Utilities;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/** This stub is invoked to process the KMIP client's requests. It decodes the request,
 * passes it to the dispatcher and encodes the response. This stub is called by different
 * wrappers. See- {@link Stub} for an overview.
 */
public class KMIPStub implements Stub {
	private static Logger logger = Logger.getLogger(KMIPStub.class.getName());

	protected KMIPDispatcherInterface dispatcher;
	
	/**
	 * These defaults apply unless a wrapper sets other classes. The classes are instantiated once
	 * per request.
	 */
	protected Class<?> encoder = TTLVEncoder.class;
	protected Class<?> decoder = TTLVDecoder.class;

	/** Sets the encoder class used by the stub. The stub instantiates the encoder on a per client request basis.
	 * 
	 * @param encoder
	 *      The encoder class implementation that will be used by the stub.
	 *      If not set, the {@see TTLVEncoder} class is used by default.
	 */
	public void setEncoderClass(Class<?> encoder) {
		this.encoder = encoder;
	}

	/** Returns the encoder class used by the stub.
	 * 
	 * @return
	 *        The encoder class used by the stub.
	 *
	 * @see #setEncoderClass(Class) 
	 */
	public Class<?> getEncoderClass() {
		return encoder;
	}

	/** Sets the decoder class used by the stub. The stub instantiates the decoder on a per client request basis.
	 * 
	 * @param decoder
	 *      The decoder class implementation that will be used by the stub.
	 *      If not set, the {@see TTLVDecoder} class is used by default.
	 */
	public void setDecoderClass(Class<?> decoder) {
		this.decoder = decoder;
	}

	/** Returns the decoder class that is used by the stub. 
	 * 
	 * @return
	 *        Returns the decoder used by stub.
	 * 
	 * @see #setDecoderClass(Class)
	 */
	public Class<?> getDecoder() {
		return decoder;
	}

	/** Sets the corresponding dispatcher so that the Wrapper can access it through the stub.
	 * 
	 * @param dispatcher
	 */
	public void setDispatcher(KMIPDispatcherInterface dispatcher) {
		this.dispatcher = dispatcher;
	}

	/** Returns the associated dispatcher.
	 * 
	 * @return The dispatcher.
	 */
	public KMIPDispatcherInterface getDispatcher() {
		return dispatcher;
	}

	/** Initialises the stub.
	 * 
	 */
	public void init() {
		logger.debug(Messages.getString("KMIPStub.0"));

	}

	/* (non-Javadoc)
	 * @see Stub#process(java.io.InputStream, KMIPClientIdentification)
	 */
	public byte[] process(InputStream in, KMIPClientIdentification kmipClient) throws Exception {
		byte[] responseBytes = null;
		String errorMsg = null;

		KMIPMessage request = null;
		KMIPMessage response = null;

		try {
			logger.info(MessageFormat.format(Messages.getString("KMIPStub.1"), new Date().toString()));

			/*
			 * Decode the KMIP structure according to the configured decoder.
			 */
			Decoder decoder = (Decoder) this.decoder.newInstance();
			KMIPDataTypeObject stru = decoder.decode(in);

			/* Log the decoded structure, falling back to its plain string form if formatting fails. */
			try {
				StringBuilder origKmipStrBuilder = new StringBuilder();
				origKmipStrBuilder.append(KMIPMessage.class.getSimpleName());
				origKmipStrBuilder.append(": "); 
				origKmipStrBuilder.append(Utilities.formatKMIPDataTypeObjectOutput(stru, 0));
				logger.info(MessageFormat.format(Messages.getString("KMIPStub.2"), origKmipStrBuilder.toString()));
			} catch (Exception e) {
				// Formatting is for logging only, so if it fails the plain string form is logged
				// and processing continues.
				logger.info(MessageFormat.format(Messages.getString("KMIPStub.3"), stru.toString()));
			}
			
			/* We create a KMIP message from the decoded KMIP structure. */
			request = new KMIPMessage(stru);

			// Only request messages reach the dispatcher. Anything else decoded is answered with
			// an error response.
			if (request.isRequest()) {
				/* If it is a request message then it is sent to the dispatcher to handle the actual request. */
				response = dispatcher.process(request, kmipClient);
				if (response == null) {
					errorMsg = Messages.getString("KMIPStub.4");
					logger.error(errorMsg);
				}
			} else {
				errorMsg = Messages.getString("KMIPStub.5");
				logger.error(errorMsg);
				logger.error(request.toString());
			}
		} catch (Exception e) {
			logger.error(Messages.getString("KMIPStub.6"), e);
			// This covers decode failures too, in which case request is still null.
			response = new KMIPMessage(e, request);
		}

		/*
		 * Generate a default error response based on the request, if any.
		 */
		if (response == null) {
			// Reached only for a non-request message or a null dispatcher result, and both set
			// errorMsg. Every path therefore encodes some response.
			response = KMIPMessage.errorResponse(request, 4, errorMsg);
		}

        /* Encode the response according to what the encoder is configured for. */
		logger.info(MessageFormat.format(Messages.getString("KMIPStub.7"), KMIPMessage.class.getSimpleName()));
		// Encoding runs outside the try, so an encoder failure propagates to the caller instead of
		// becoming an error response.
		Encoder encoder = (Encoder) this.encoder.newInstance();
		responseBytes = encoder.encode(response.getKMIPStruct());
		logger.info(MessageFormat.format(Messages.getString("KMIPStub.8"), String.valueOf(responseBytes.length)));
		
		return responseBytes;
	}
}
