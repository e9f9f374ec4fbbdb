package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataBigInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataLongInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.math.BigInteger;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Get Usage Allocation request payload.
 *
 * The request contains a Unique Identifier of the Managed Object that is the
 * source of the quantity being allocated, and either a quantity of bytes or a
 * count of objects to allocate.
 *
 * GET USAGE ALLOCATION - REQUEST PAYLOAD
 *    Unique Identifier - Optional
 *    Usage Limits Byte Count - exactly one of byte count and object count
 *    Usage Limits Object Count - exactly one of byte count and object count
 */
public class KMIPGetUsageAllocationRequest extends KMIPRequestPayload {
	private static Logger logger = Logger.getLogger(KMIPGetUsageAllocationRequest.class.getName());
	
	/**
	 * uniqueIdentifier is optional. <br>
	 * byteCount is the quantity in bytes and objectCount the quantity of
	 * objects to allocate; one or the other must be specified, never both.
	 */
	private KMIPDataTextString uniqueIdentifier = null;
	private KMIPDataBigInteger byteCount = null;
	private KMIPDataBigInteger objectCount = null;
	private KMIPDataLongInteger usageLimitsCount = null;

	/**
	 * A Get Usage Allocation request of KMIP 1.1, where the usage limits are one count.
	 */
	public KMIPGetUsageAllocationRequest(String uniqueIdentifier, Long usageLimitsCount) {
		if (uniqueIdentifier != null) {
			this.uniqueIdentifier = new KMIPDataTextString(4325524, uniqueIdentifier);
		}
		if (usageLimitsCount != null) {
			this.usageLimitsCount = new KMIPDataLongInteger(0x420096, usageLimitsCount);
		}
	}

	/**
	 * Create a get usage allocation request
	 * 
	 * @param uniqueIdentifier
	 * @param byteCount
	 * @param objectCount
	 */
	public KMIPGetUsageAllocationRequest(String uniqueIdentifier, BigInteger byteCount, BigInteger objectCount) {
		super();
		// The identifier is optional and is left out when null.
		if (uniqueIdentifier != null) {
			this.uniqueIdentifier = new KMIPDataTextString(4325524,
					uniqueIdentifier);
		}
		// Exactly one count must be given. For example, byteCount 1024 with objectCount null
		// stores only the byte count, while both null or both set throws. This builder throws an
		// unchecked IllegalArgumentException, whereas the parser throws a KMIPException for the
		// same rule.
		if (byteCount == null) {
			if (objectCount == null) {
				throw new IllegalArgumentException(Messages.getString("KMIPGetUsageAllocationRequest.0"));
			}
			this.objectCount = new KMIPDataBigInteger(4325527, objectCount);
		} else {
			if (objectCount != null) {
				throw new IllegalArgumentException(Messages.getString("KMIPGetUsageAllocationRequest.0"));
			}
			this.byteCount = new KMIPDataBigInteger(4325526, byteCount);
		}
	}

	/**
	 * Parse a Get Usage Allocation Request Payload
	 * 
	 * @param nestedObjects
	 * @param index
	 * @param length
	 * @throws KMIPException
	 */
	public KMIPGetUsageAllocationRequest(ArrayList<KMIPDataTypeObject> nestedObjects, int index, int length)
			throws KMIPException {
		super();
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));
		KMIPDataTypeObject current;
		int currentTag;
		// Reads from index up to, but not including, length. Null entries are logged and skipped,
		// and unknown tags go to handleUnrecognized.
		while (index < length) {
			current = nestedObjects.get(index++);
			if (current == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
			} else {
				currentTag = current.getTag();
				switch (currentTag) {
				case 4325524:
					if (writeValue(this.uniqueIdentifier, currentTag)) {
						this.uniqueIdentifier = current.getDataTextString(currentTag);
					}
					break;
				case 4325526:
					if (current instanceof KMIPDataLongInteger) {
						if (writeValue(this.usageLimitsCount, currentTag)) {
							this.usageLimitsCount = (KMIPDataLongInteger) current;
						}
					} else if (writeValue(this.byteCount, currentTag)) {
						this.byteCount = current.getDataBigInteger(currentTag);
					}
					break;
				case 4325527:
					if (writeValue(this.objectCount, currentTag)) {
						this.objectCount = current.getDataBigInteger(currentTag);
					}
					break;
				default:
					handleUnrecognized(current);
				}
			}
		}

		// The exactly-one rule is checked only after the loop, because the two counts may appear
		// in either order.
		if (this.byteCount == null) {
			if (this.objectCount == null && this.usageLimitsCount == null) {
				throw new KMIPException(7, 
						(Messages.getString("KMIPGetUsageAllocationRequest.0")));
			}
		} else {
			if (this.objectCount != null) {
				throw new KMIPException(7, 
						(Messages.getString("KMIPGetUsageAllocationRequest.0")));
			}
		}
	}

	public String getUniqueIdentifier() {
		if (this.uniqueIdentifier == null) {
			return null;
		} else {
			return this.uniqueIdentifier.getValue();
		}
	}

	/**
	 * Returns null when the request carries an object count instead.
	 */
	public BigInteger getByteCount() {
		if (this.byteCount == null)
			return null;
		else
			return this.byteCount.getBigInteger();
	}

	public BigInteger getObjectCount() {
		if (this.objectCount == null)
			return null;
		else
			return this.objectCount.getBigInteger();
	}

	@Override
	public int getOperation() {
		// Shares operation 17 with KMIPGetUsageAllocationResponse.
		return 17;
	}

	/**
	 * @return the Usage Limits Count of KMIP 1.1, or null
	 */
	public Long getCurrentCount() {
		return usageLimitsCount == null ? null : usageLimitsCount.getValue();
	}

	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() {
		// Because exactly one count is allowed, this holds at most two entries: the optional
		// identifier and one count.
		ArrayList<KMIPDataTypeObject> objects = new ArrayList<KMIPDataTypeObject>(1);
		if (this.uniqueIdentifier != null) {
			objects.add(this.uniqueIdentifier);
		}
		if (this.usageLimitsCount != null) {
			objects.add(this.usageLimitsCount);
		}
		if (this.byteCount != null) {
			objects.add(this.byteCount);
		}
		if (this.objectCount != null) {
			objects.add(this.objectCount);
		}
		return objects;
	}

	@Override
	public String toOnelineString() {
		StringBuilder s = new StringBuilder();
		s.append(KMIPGetUsageAllocationRequest.class.getSimpleName()).append(" { ");
		s.append(Utilities.getVariableValueAsString(4325524, this.uniqueIdentifier,
				""));
		if (this.byteCount != null) {
			s.append(Utilities.getVariableValueAsString(4325526,
					this.byteCount));
		}
		if (this.objectCount != null) {
			s.append(Utilities.getVariableValueAsString(4325527,
					this.objectCount));
		}
		s.append(" } ");
		return s.toString();
	}
}
