package com.ibm.tklm.kmip.baseobjects;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Implement the Protocol Version Structure.
 */
public class KMIPProtocolVersion implements Comparable<KMIPProtocolVersion> {

	private static Logger logger = Logger.getLogger(KMIPProtocolVersion.class.getName());

	/**
	 * Both fields are non-null after either constructor. getMajor, getMinor, equals and hashCode
	 * depend on that.
	 */
	private KMIPDataInteger major;
	private KMIPDataInteger minor;

	/**
	 * Create a KMIPProtocolVersion from the major and minor values supplied.
	 *
	 * @param major the major version number of the protocol
	 * @param minor the minor version number of the protocol
	 */
	public KMIPProtocolVersion(int major, int minor) {
		this.major = new KMIPDataInteger(4325482, major);
		this.minor = new KMIPDataInteger(4325483, minor);
	}

	/**
	 * Create a KMIPProtocolVersion using a KMIPDataStruct extracted from an
	 * incoming message. The KMIPDataStruct is expected to contain a Major and a
	 * Minor field. If either is missing an exception is thrown.
	 *
	 * @param incoming the parsed KMIPDataStruct read from an incoming message
	 *
	 * @throws KMIPException if the incoming parsed KMIPDataStruct contains
	 *             invalid elements to construct a KMIPProtocolVersion object.
	 */
	public KMIPProtocolVersion(KMIPDataStruct incoming) throws KMIPException {
		// Only a null struct fails with code 7. A missing major or minor fails later with code 4.
		if (incoming == null) {
			throw new KMIPException(7, KMIPText
					.getErrorStructureIsNull("KMIPText.FIELD_PROTOCOL_VERSION"));
		}

		KMIPDataTypeObject object;
		ArrayList value = incoming.getValue();
		int tag;
		int index = 0;
		int size = value.size();

		// Extract the attribute data. Each incoming buffer must have a major
		// tag and a minor tag.
		while (index < size) {
			object = (KMIPDataTypeObject) value.get(index++);
			if (object == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}

			tag = object.getTag();
			switch (tag) {
			case 4325482: // protocol version major
				// Utilities.writeValue, given the current field, decides whether a repeated major
				// replaces the first.
				if (Utilities.writeValue(this.major, tag)) {
					this.major = object.getDataInteger(tag);
				}
				break;
			case 4325483: // protocol version minor
				if (Utilities.writeValue(this.minor, tag)) {
					this.minor = object.getDataInteger(tag);
				}
				break;
			default:
				Utilities.handleUnrecognized(object, KMIPText.getFieldName("KMIPText.FIELD_PROTOCOL_VERSION"));
				break;
			}
		}

		// This check runs only after the whole struct is read, because major and minor may come in
		// any order.
		if (this.major == null) {
			throw new KMIPException(4, KMIPText
					.getErrorFieldIsNull("KMIPText.FIELD_PROTOCOL_VERSION_MAJOR"));
		}
		if (this.minor == null) {
			throw new KMIPException(4, KMIPText
					.getErrorFieldIsNull("KMIPText.FIELD_PROTOCOL_VERSION_MINOR"));
		}
	}

	public KMIPProtocolVersion(ParsingContext context, KMIPDataStruct incoming) throws KMIPException {
		this(incoming);
	}

	/**
	 * Orders by major, then minor version.
	 */
	public int compareTo(KMIPProtocolVersion other) {
		if (getMajor().intValue() != other.getMajor().intValue())
			return getMajor() < other.getMajor() ? -1 : 1;
		return getMinor().intValue() == other.getMinor().intValue() ? 0 : (getMinor() < other.getMinor() ? -1 : 1);
	}

	/**
	 * Get the protocol version major field.
	 *
	 * @return the protocol version major field.
	 */
	public Integer getMajor() {
		return this.major.getValue();
	}

	/**
	 * Get the protocol version minor field.
	 *
	 * @return the protocol version minor field.
	 */
	public Integer getMinor() {
		return this.minor.getValue();
	}

	/**
	 * Get a KMIPDataTypeObject to be sent with an outgoing message.
	 *
	 * @return a KMIPDataTypeObject representing the current protocol version
	 */
	public KMIPDataTypeObject getKMIPDataTypeObject() {
		// Construct a protocol version structure and add major and minor to it.
		KMIPDataStruct kmip = new KMIPDataStruct(4325481);

		// Major is added before minor, and that is the order written to an outgoing message.
		kmip.add(major);
		kmip.add(minor);

		return kmip;
	}

	/**
	 * Return a one-line text showing the data in the current object.
	 *
	 * @return a one-line text showing the data in the current object.
	 */
	public String toString() {
		StringBuilder buffer = new StringBuilder();

		buffer.append("KMIPProtocolVersion");
		buffer.append(" { ");
		// now add the major
		buffer.append(Utilities.getVariableValueAsString(4325482, this.major, ""));
		// now the minor
		buffer.append(Utilities.getVariableValueAsString(4325483, this.minor));
		buffer.append(" } ");

		return buffer.toString();
	}

	/**
	 * Returns the hashcode for the current class.
	 * @return the hashcode for the current class.
	 */
	public int hashCode() {
		// The seed plus both field hashes. Addition does not depend on order, and equal objects
		// always produce the same sum.
		int hash = 5305643;
		hash += major.hashCode();
		hash += minor.hashCode();
		return hash;
	}

	/**
	 * Check to see if the passed object is equal to the current one.
	 *
	 * @return whether the passed object is equal to the current one.
	 */
	public boolean equals(Object target) {
		// first off, we can't have a null.
		if (target == null) {
			return false;
		}

		// OK now did we get the correct type?
		if (target instanceof KMIPProtocolVersion) {
			KMIPProtocolVersion testObject = (KMIPProtocolVersion) target;
			// first the major
			if (this.major.equals(testObject.major)) {
				// is the same - good so far. Now the minor
				return this.minor.equals(testObject.minor);
			}

		}

		// the instance won't even match
		return false;
	}
}
