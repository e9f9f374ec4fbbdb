package com.ibm.tklm.kmip;

import com.ibm.tklm.kmip.baseobjects.KMIPCredential;
import com.ibm.tklm.kmip.baseobjects.KMIPProtocolVersion;
import com.ibm.tklm.kmip.datastructures.KMIPDataBoolean;
import com.ibm.tklm.kmip.datastructures.KMIPDataDateTime;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.KMIPBaseObjectParser;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Holds the fields of one request or response header. isRequest picks the outer tag on output and
 * decides whether a time stamp is required.
 */
public class KMIPHeader implements KMIPProtocolObject {
	
	final public static int DEFAULT_BATCH_ERROR_CONTINUATION = 2;
	final public static boolean DEFAULT_BATCH_ORDER = false;
	final public static boolean DEFAULT_ASYNCHRONOUS_INDICATOR = false;
	protected static int protocolMajorVersion = 1;
	protected static int protocolMinorVersion = 0;
	/**
	 * Built once, when the class loads, from the 1.0 values above. Changing protocolMajorVersion
	 * or protocolMinorVersion later does not change this object.
	 */
	protected static KMIPProtocolVersion protocolVer = new KMIPProtocolVersion(protocolMajorVersion,protocolMinorVersion);
	private static Logger logger = Logger.getLogger(KMIPHeader.class.getName());
	private KMIPProtocolVersion protocolVersion;		/* Required */
	private KMIPDataInteger maxResponseSize;			/* Optional */
	private KMIPDataDateTime timeStamp;					/* Optional or Required */
	private KMIPCredential authentication;				/* Optional */
	private KMIPDataBoolean asynchronousIndicator;		/* Optional */
	private KMIPDataBoolean batchOrderOption;			/* Optional */
	private KMIPDataEnumeration batchErrorContinuationOption;	/* Optional */
	private KMIPDataInteger batchCount;					/* Optional or Required */
	
	/**
	 * Set from the outer tag when a header is parsed, and by the factory methods otherwise. The
	 * no-argument constructor leaves it false, so such a header is written as a response.
	 */
	private boolean isRequest;

	protected KMIPBaseObjectParser baseObjectParser;
	/**
	 * Creates an empty header.
	 */
	public KMIPHeader() {}

	/**
	 * @param protocolVersion A KMIPProtocolVersion object representing the protocol version typically the version set for the batch parsing context.
	 */
	public KMIPHeader(KMIPProtocolVersion protocolVersion) throws KMIPException {
		this.protocolVersion = protocolVersion;
	}

	/**
	 * Construct a KMIPHeader object from a KMIPDataTypeObject which must have its
	 * tag set to 0x420077 (RequestHeader) or 0x42007A (ResponseHeader).
	 * 
	 * @param kmipdto A KMIPDataTypeObject containing the header fields.
	 * @throws KMIPException
	 */
	public KMIPHeader(KMIPDataTypeObject kmipdto) throws KMIPException {
		if (kmipdto == null) {
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_HEADER"));
		}
		// The outer tag alone decides request or response. Any other tag is rejected before any
		// field is read.
		int dtoTag = kmipdto.getTag();
		if (dtoTag == 0x420077) {
			isRequest = true;
		} else if (dtoTag == 0x42007A) {
			isRequest = false;
		} else {
			throw new KMIPException(7, MessageFormat.format(Messages.getString("KMIPHeader.0"), Utilities.intToHex(dtoTag)));
		}
			
		KMIPDataStruct headerData = kmipdto.getDataStruct(dtoTag);
		
		ArrayList<KMIPDataTypeObject> headerValues = headerData.getValue();
		if (headerValues == null) {
			throw new KMIPException(7, KMIPText.getErrorStructureIsEmpty("KMIPText.FIELD_HEADER"));
		}
		
		// Stays null until Protocol Version has been read. Authentication or unknown fields that
		// come before it are handled with a null context, which makes KMIPv11Config fall back to
		// its base parsers.
		ParsingContext tempContext = null;
		int headerValSize = headerValues.size();
		for (int i = 0; i < headerValSize; i++) {
			KMIPDataTypeObject kmipTypeObj = headerValues.get(i);
			int tag = kmipTypeObj.getTag();
			switch (tag) {
			case 0x420069: /* Protocol Version */
				if (Utilities.writeValue(protocolVersion, tag)) {
					// The version structure itself is parsed with the context that exists at this
					// point. For the first Protocol Version, that context is null.
					protocolVersion = new KMIPProtocolVersion(tempContext,kmipTypeObj.getDataStruct(tag));
					tempContext = new ParsingContext();
					tempContext.setVersion(protocolVersion);
				}
				break;
			case 0x420050: /* Maximum Response Size */
				if (Utilities.writeValue(maxResponseSize, tag)) {
					maxResponseSize = kmipTypeObj.getDataInteger(tag);
				}
				break;
			case 0x420092: /* Time Stamp */
				if (Utilities.writeValue(timeStamp, tag)) {
					timeStamp = kmipTypeObj.getDataDateTime(tag);
				}
				break;
			case 0x42000C: /* Authentication */
				if (Utilities.writeValue(authentication, tag)) {
					// The parser is chosen once, from the context in force at the first
					// Authentication field, and kept in this instance.
					if (baseObjectParser == null) {
						baseObjectParser = KMIPConfig.getInstance().getBaseObjectParser(tempContext);
					}
					authentication = baseObjectParser.parseAuthentication(tempContext, kmipTypeObj.getDataStruct(tag));
				}
				break;
			case 0x420007: /* Asynchronous Indicator */
				if (Utilities.writeValue(asynchronousIndicator, tag)) {
					asynchronousIndicator = kmipTypeObj.getDataBoolean(tag);
				}
				break;
			case 0x420010: /* Batch Order Option */
				if (Utilities.writeValue(batchOrderOption, tag)) {
					batchOrderOption = kmipTypeObj.getDataBoolean(tag);
				}
				break;
			case 0x42000E: /* Batch Error Continuation Option */
				if (Utilities.writeValue(batchErrorContinuationOption, tag)) {
					batchErrorContinuationOption = kmipTypeObj.getDataEnum(tag);
				}
				break;
			case 0x42000D: /* Batch Count */
				if (Utilities.writeValue(batchCount, tag)) {
					batchCount = kmipTypeObj.getDataInteger(tag);
				}
				break;
			default:
				// Unknown tags are passed to the configuration with the current context; that call
				// may throw.
				handleUnrecognized(tempContext, kmipTypeObj, KMIPText.getFieldName("KMIPText.FIELD_HEADER"));
			}
		}
	}

	/**
	 * Creates a new request header
	 */
	public static KMIPHeader createRequestHeader() {
		KMIPHeader kmipRequestHeader = new KMIPHeader();
		kmipRequestHeader.protocolVersion = protocolVer;
		// Starts at 0 so that getBatchCount and getKMIPDataTypeObject, which read batchCount
		// without a null check, work before items are counted.
		kmipRequestHeader.setBatchCount(0);
		kmipRequestHeader.isRequest = true;
		return kmipRequestHeader;
	}

	/**
	 * The version is stored as given; null is not rejected here.
	 */
	public static KMIPHeader createRequestHeader(KMIPProtocolVersion protocolVersion) throws KMIPException {
		KMIPHeader kmipRequestHeader = new KMIPHeader(protocolVersion);
		kmipRequestHeader.setBatchCount(0);
		kmipRequestHeader.isRequest = true;
		return kmipRequestHeader;
	}
	
	/**
	 * Creates a new response header with the protocol version
	 * the KMIP parser supports. Namely 1.0.
	 */
	public static KMIPHeader createResponseHeader() {
		KMIPHeader kmipResponseHeader = new KMIPHeader();
		kmipResponseHeader.protocolVersion = protocolVer;
		kmipResponseHeader.isRequest = false;
		// Responses default to a batch count of 1 and a time stamp of now. checkParsed requires
		// the time stamp on responses. If creating it fails, the error is only logged, and
		// checkParsed later rejects the header.
		kmipResponseHeader.batchCount = new KMIPDataInteger(0x42000D,1);
		try {
			kmipResponseHeader.timeStamp = new KMIPDataDateTime(0x420092, new Date());
		} catch (Exception e) {
			logger.error(Messages.getString("KMIPHeader.1"), e);
		}
		return kmipResponseHeader;
	}

	/**
	 * Creates a new response header based on the request header supplied, specifically,
	 * the protocol version.
	 * @param requestHeader The request header whose protocol version is copied.
	 */
	public static KMIPHeader createResponseHeader(KMIPHeader requestHeader) {
		KMIPHeader kmipResponseHeader = KMIPHeader.createResponseHeader();
		if (null != requestHeader) {
			// The response takes the request's version object itself, not the 1.0 default. A null
			// request keeps 1.0.
			kmipResponseHeader.protocolVersion = requestHeader.protocolVersion;
			logger.debug(MessageFormat.format("Setting response protocol version to v{0}.{1}", kmipResponseHeader.protocolVersion.getMajor(), kmipResponseHeader.protocolVersion.getMinor()));
		}
		return kmipResponseHeader;
	}
	
	public void setIsRequest(boolean isRequest) {
		this.isRequest = isRequest;
	}

	private Integer resultStatus;
	private Integer resultReason;
	private String resultMessage;

	/**
	 * Result of the request this response header answers.
	 */
	public void setResultStatus(int resultStatus) {
		this.resultStatus = resultStatus;
	}

	public void setResultReason(int resultReason) {
		this.resultReason = resultReason;
	}

	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}

	/**
	 * @return True, if the header was originally part of a request, False
	 *         otherwise
	 */
	public boolean isRequest() {
		return this.isRequest;
	}

	/**
	 * @return False for a response header, the asynchronous indicator
	 *         (false if unset) for a request header.
	 */
	public boolean isAsynchronous() {
		if (isRequest()) {
			// An unset indicator counts as false.
			return (asynchronousIndicator != null && asynchronousIndicator.getValue());
		} else {
			return false;
		}
	}
	
	/**
	 * @return KMIPProtocolVersion protocolVersion
	 */
	public KMIPProtocolVersion getProtocolVersion() {
		return protocolVersion;
	}

	/**
	 * @param kmipProtocolVersion
	 */
	public void setProtocolVersion(KMIPProtocolVersion kmipProtocolVersion) {
		protocolVersion = kmipProtocolVersion;
	}
	
	/**
	 * @param major A integer representing the major protocol version.
	 * @param minor A integer representing the minor protocol version.
	 */
	public void setProtocolVersion(int major, int minor) {
		setProtocolVersion(new KMIPProtocolVersion(major, minor));
	}
	
	/**
	 * @return Integer maxResponseSize or null if not set
	 */
	public Integer getMaxResponseSize() {
		if (maxResponseSize == null) {
			return null;
		} else {
			return maxResponseSize.getValue();
		}
	}

	/**
	 * Set the maximum number of bytes expected in response to this request.
	 * 
	 * @param maxResponseSize Integer representing the maximum amount of bytes the client is willing to accept in the response, or null to clear it.
	 */
	public void setMaxResponseSize(Integer maxResponseSize) {
		if (maxResponseSize != null) {
			this.maxResponseSize = new KMIPDataInteger(0x420050, maxResponseSize.intValue());
		} else {
			this.maxResponseSize = null;
		}
	}
	
	/**
	 * @return a Date object representing the timestamp or null if the timestamp was not set. 
	 */
	public Date getTimeStampDate() {
		if (timeStamp == null) {
			return null;
		} else {
			return timeStamp.getDate();
		}
	}
	
	/**
	 * @return a Long object representing the natural timestamp saved on the header field or null if the timestamp is not set. 
	 */
	public Long getTimeStampLong() {
		if (timeStamp == null) {
			return null;
		} else {
			return timeStamp.getValue();
		}
	}
	/**
	 * @param timestampDate A Date object containing the timestamp to be set.
	 */
	public void setTimeStamp(Date timestampDate) {
		if (timestampDate != null) {
			try {
				this.timeStamp = new KMIPDataDateTime(0x420092, timestampDate);
			} catch (KMIPException e) {}
		} else {
			this.timeStamp = null;
		}
	}

	/**
	 * @param timestampLong A long natural timestamp value representing a date object.
	 */
	public void setTimeStamp(long timestampLong) {
		this.timeStamp = new KMIPDataDateTime(0x420092, timestampLong);
	}
	/**
	 * @return the authentication credential of the header, or null if not set
	 */
	public KMIPCredential getAuthenticationCredential() {
		return authentication;
	}

	/**
	 * Sets the authentication credential of the client submitting the request.
	 * 
	 * @param credential
	 */
	public void setAuthenticationCredential(KMIPCredential credential) {
		this.authentication = credential;
	}

	/**
	 * The asynchronous indicator field in the request header indicates to the server 
	 * whether the client can accept an asynchronous operation response.
	 * 
	 * @return Boolean asynchronous indicator, or null if not set.
	 */
	public Boolean getAsynchronousIndicator() {
		if (asynchronousIndicator != null) {
			return asynchronousIndicator.getValue();
		} else {
			return null;
		}
	}
	
	/**
	 * The asynchronous indicator field in the request header indicates to the server 
	 * whether the client can accept an asynchronous operation response.
	 * 
	 * @param asynchronous A Boolean object indicating true or false, or null to clear it.
	 */
	public void setAsynchronousIndicator(Boolean asynchronous) {
		if (asynchronous != null) {
			asynchronousIndicator = new KMIPDataBoolean(0x420007, asynchronous);
		} else {
			asynchronousIndicator = null;
		}
	}

	/**
	 * The batch order option field in the request header indicates whether
	 * the processing order of batch items is significant.
	 * 
	 * @return Boolean indicating the batch order option, or null if not set
	 */
	public Boolean getBatchOrderOption() {
		if (batchOrderOption == null) {
			return null;
		} else {
			return batchOrderOption.getValue();
		}
	}
	/**
	 * The batch order option field in the request header indicates whether
	 * the processing order of batch items is significant.
	 * 
	 * @param batchOrder A Boolean object indicating true or false, or null to clear it.
	 */
	public void setBatchOrderOption(Boolean batchOrder) {
		if (batchOrder != null) {
			batchOrderOption = new KMIPDataBoolean(0x420010, batchOrder);
		} else {
			batchOrderOption = null;
		}
	}

	/**
	 * The batch error continuation option field in the request header defines how 
	 * the server handles any errors occurring during the processing of a batch. 
	 * 
	 * @return Integer representing the batch error continuation option, or null if not set
	 */
	public Integer getBatchErrorContinuationOption() {
		if (batchErrorContinuationOption == null) {
			return null;
		} else {
			return batchErrorContinuationOption.getValue();
		}
	}
	
	/**
	 * The batch error continuation option field in the request header defines how 
	 * the server handles any errors occurring during the processing of a batch. 
	 * 
	 * @param option Integer representing the batch error continuation option, or null to clear it
	 */
	public void setBatchErrorContinuationOption(Integer option) {
		if (option != null) {
			batchErrorContinuationOption = new KMIPDataEnumeration(0x42000E, option);
		} else {
			batchErrorContinuationOption = null;
		}
	}

	/**
	 * @return Integer representing the number of batch items in the message.
	 */
	public int getBatchCount() {
		// batchCount must be set. A header built with the no-argument constructor, or parsed
		// without a Batch Count field, has none.
		return batchCount.getValue();
	}

	/**
	 * @param count Integer representing the number of batch items in the message.
	 */
	public void setBatchCount(int count) {
		batchCount = new KMIPDataInteger(0x42000D, count);
	}
	
	
	/**
	 * Default batch error continuation option; it is not serialized when the header carries it.
	 */
	public int getDefaultBatchErrorContinuationOption() {
		return DEFAULT_BATCH_ERROR_CONTINUATION;
	}
	
	/**
	 * Default batch order option; it is not serialized when the header carries it.
	 */
	public boolean getDefaultBatchOrderOption() {
		return DEFAULT_BATCH_ORDER;
	}
	
	/**
	 * @return KMIPDataTypeObject containing this header
	 * @throws KMIPException if a contained object cannot be converted.
	 */
	public KMIPDataTypeObject getKMIPDataTypeObject() throws KMIPException {
		// Fields are written in this order: version, maximum response size, time stamp,
		// authentication, asynchronous indicator, batch options, batch count.
		KMIPDataStruct kmip = null;
		
		if (isRequest) {
			kmip = new KMIPDataStruct(0x420077);
		} else {
			kmip = new KMIPDataStruct(0x42007A);
		}
		
		if (protocolVersion != null) {
			kmip.add(protocolVersion.getKMIPDataTypeObject());
		}
		
		kmip.add(maxResponseSize);
		
		kmip.add(timeStamp);
		
		if (authentication != null) {
			kmip.add(authentication.getKMIPDataTypeObject());
		}

		// The indicator is written only when it is true. False and unset both produce no field,
		// and isAsynchronous reads both as false.
		if ((asynchronousIndicator != null) && asynchronousIndicator.getValue()) {
			kmip.add(asynchronousIndicator);
		}
		
		// The batch options are written only for more than one batch item, and only when they
		// differ from the defaults. For example, with a count of 1 neither is written; with a
		// count of 3 and a continuation option of 2, that option is left out. batchCount must be
		// non-null here.
		if (batchCount.getValue() > 1) {
			if (batchErrorContinuationOption != null && batchErrorContinuationOption.getValue() != getDefaultBatchErrorContinuationOption()) {
				kmip.add(batchErrorContinuationOption);
			}
			
			if (batchOrderOption != null && batchOrderOption.getValue() != getDefaultBatchOrderOption()) {
				kmip.add(batchOrderOption);
			}
		}

		kmip.add(batchCount);
		
		return kmip;
	}

	/**
	 * This reads protocolVersion without a null check, unlike the other fields. toString uses this
	 * form when serialization fails.
	 */
	public String toOnelineString() {
		StringBuilder result = new StringBuilder();

		if (isRequest) {
			result.append(KMIPText.getFieldName("KMIPText.FIELD_REQUEST_HEADER") + " { ");
		} else {
			result.append(KMIPText.getFieldName("KMIPText.FIELD_RESPONSE_HEADER") + " { ");
		}
		result.append(Utilities.getVariableValueAsString(0x420069, protocolVersion.getKMIPDataTypeObject(), ""));
		if (maxResponseSize != null) {
			result.append(Utilities.getVariableValueAsString(0x420050, maxResponseSize));
		}
		if (asynchronousIndicator != null) {
			result.append(Utilities.getVariableValueAsString(0x420007, asynchronousIndicator));
		}
		
		if (authentication != null) {
			result.append(Utilities.getVariableValueAsString(0x42000C, authentication.getKMIPDataTypeObject()));
		}
		
		if (batchErrorContinuationOption != null) {
			result.append(Utilities.getVariableValueAsString(0x42000E, batchErrorContinuationOption));
		}
		
		if (batchOrderOption != null) {
			result.append(Utilities.getVariableValueAsString(0x420010, batchOrderOption));
		}
		if (timeStamp != null) {
			result.append(Utilities.getVariableValueAsString(0x420092, timeStamp));
		}
				
		if (batchCount != null) {
			result.append(Utilities.getVariableValueAsString(0x42000D, batchCount));
		}
			
		result.append(" } ");
		
		return result.toString();
	}

	@Override
	public String toString() {
		return toString(0);
	}
	
	public String toString(int level) {
		try {
			// Any exception from serialization, such as a missing batch count, is logged. The
			// one-line form is returned instead.
			return Utilities.formatKMIPDataTypeObjectOutput(getKMIPDataTypeObject(), level);
		} catch (Exception e) {
			logger.error(Messages.getString("KMIPHeader.3"), e);
		}
		return toOnelineString();
	}

	/**
	 * Unlike the public overload, this uses the configuration's shared parsing context, sets this
	 * header's version on it, and names the field after the header's own tag.
	 */
	protected void handleUnrecognized(KMIPDataTypeObject kmipTypeObj) throws KMIPException {
		KMIPConfig kmipconfig = KMIPConfig.getInstance();
		ParsingContext context = kmipconfig.getParsingContext();
		context.setVersion(this.protocolVersion);

		String tempValue = null;
		if (isRequest()) {
			tempValue = Utilities.getTagAsString(0x420077);
		} else {
			tempValue = Utilities.getTagAsString(0x42007A);
		} 
		
		kmipconfig.ignoreUnknownFields(context, kmipTypeObj, tempValue);
	}

	@Override
	public void checkInput() throws IllegalArgumentException {
		try {
			// The KMIPException message is kept, but its code is dropped.
			checkParsed();
		} catch (KMIPException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	@Override
	public void checkParsed() throws KMIPException {
		logger.debug("Checking message header...");

		if (protocolVersion == null) {
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_PROTOCOL_VERSION"));
		}

		// The version comparison runs only when the received major version is above the local
		// major version. With local 1.0, received 2.0 is compared; received 1.5 is not. A result
		// of -1 rejects the header.
		if (protocolVer.getMajor() < protocolVersion.getMajor()) {
			int result  = Utilities.compareVersion(protocolVer.getMajor(), protocolVer.getMinor(),
					protocolVersion.getMajor(), protocolVersion.getMinor());
			
			if (-1 == result) {
				throw new KMIPException(4, MessageFormat.format("Protocol Version received not supported: v{0}.{1}", protocolVersion.getMajor(), protocolVersion.getMinor()));
			} else if (result == 1) {
				logger.debug(MessageFormat.format("Received protocol version is lower than local version (received: v{0}.{1})", protocolVersion.getMajor(), protocolVersion.getMinor()));
			}
		}
		
		// Batch count is required for both kinds of header. A time stamp is required only for
		// responses.
		if (batchCount == null) {
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_BATCH_COUNT"));
		}

		if (!isRequest() && timeStamp == null) {
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_TIME_STAMP"));
		}
	}

	@Override
	public void handleUnrecognized(ParsingContext context, KMIPDataTypeObject kmipTypeObj, String fieldName) throws KMIPException {
		KMIPConfig.getInstance().ignoreUnknownFields(context, kmipTypeObj, fieldName);
	}
}
