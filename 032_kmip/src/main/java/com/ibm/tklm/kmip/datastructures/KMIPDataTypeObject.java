package com.ibm.tklm.kmip.datastructures;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.util.Utilities;

import java.text.MessageFormat;

/**
 * <p>Represents a default KMIPDataTypeObject
 * </p>
 */

public abstract class KMIPDataTypeObject {
    /*
     * Data type codes, as returned by getType().
     */
    public static final byte TYPE_STRUCTURE = 0x01;
    /**
     * These are the KMIP item type bytes, 0x01 to 0x0A with no gaps. Each subclass's getType
     * returns exactly one of them.
     */
    public static final byte TYPE_INTEGER = 0x02;
    public static final byte TYPE_LONG_INTEGER = 0x03;
    public static final byte TYPE_BIG_INTEGER = 0x04;
    public static final byte TYPE_ENUMERATION = 0x05;
    public static final byte TYPE_BOOLEAN = 0x06;
    public static final byte TYPE_TEXT_STRING = 0x07;
    public static final byte TYPE_OCTET_STRING = 0x08;
    public static final byte TYPE_DATE_TIME = 0x09;
    public static final byte TYPE_INTERVAL = 0x0A;

    /**
     * Names of the item types, in the order of their type codes 0x01 to 0x0A.
     */
    public enum TYPES { Structure, Integer, LongInteger, BigInteger, Enumeration, Boolean, TextString, ByteString, DateTime, Interval }

    /**
     * hashCode and equals in every subclass use the tag. Changing it through setTag while the
     * object sits in a hash set or map key breaks lookup.
     */
    protected int tag;

    /**
     * Construct the base object.
     */
    public KMIPDataTypeObject(int tag) {
        this.tag = tag;
    }

    /**
     * Set tag value (tag)
     *
     * @param tag
     *        - The tag as an integer.
     */
    public void setTag(int tag) {
        // Changes equality and the hash code, as noted on the field.
        this.tag = tag;
    }


    /**
     * Return the tag value
     *
     * @return Tag
     */
    public int getTag() {
        return tag;
    }

    /**
     * Return the Type for this KMIPDataType
     *
     * @return Type
     */
    public abstract byte getType();

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        // Subclasses override this and mix in their value. Each subclass uses its own multiplier
        // or seed.
        return tag * 21487;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj) {
        // At this level only the tag is compared. Subclasses call this first and then check their
        // own type and value.
        if (obj == null || !(obj instanceof KMIPDataTypeObject)) {
            return false;
        }

        KMIPDataTypeObject dataTypeObject = (KMIPDataTypeObject) obj;

        // Two items of different types but the same tag pass this check. The subclass instanceof
        // checks reject them.
        if (tag != dataTypeObject.getTag()) {
            return false;
        }

        return true;
    }

    /**
     * Returns this object as a KMIPDataInteger. Callers should catch
     * KMIPException because this object could be a different type than they
     * expect, e.g. expecting an Integer but it is an enumeration.
     *
     * @param tag
     *        The tag, used in the error message.
     * @return KMIPDataInteger
     *
     * @throws KMIPException
     *         if type mismatch
     */
    public KMIPDataInteger getDataInteger(int tag) throws KMIPException {

        // The tag is turned into a name only for the error message. The cast happens in the String
        // overload.
        String tagName = Utilities.getTagAsString(tag);
        return getDataInteger(tagName);

    }

    /**
     * Returns this object as a KMIPDataInteger. Callers should catch
     * KMIPException because this object could be a different type than they
     * expect, e.g. expecting an Integer but it is an enumeration.
     *
     * @param tagName
     *        The tagName
     * @return KMIPDataInteger
     *
     * @throws KMIPException
     *         if type mismatch
     */
    public KMIPDataInteger getDataInteger(String tagName) throws KMIPException {

        Object type = this;

        // No conversion is done. An Enumeration, Interval or LongInteger is rejected even though
        // it holds a number.
        if (!(type instanceof KMIPDataInteger))
            throw getException(tagName, "Integer"); //$NON-NLS-1$

        return (KMIPDataInteger) type;

    }

    /**
     * Returns this object as a KMIPDataBigInteger.
     *
     * @param tag
     *        The tag, used in the error message.
     * @return KMIPDataBigInteger
     *
     * @throws KMIPException
     *         if type mismatch
     */
    public KMIPDataBigInteger getDataBigInteger(int tag) throws KMIPException {
        String tagName = Utilities.getTagAsString(tag);
        return getDataBigInteger(tagName);
    }

    /**
     * Returns this object as a KMIPDataBigInteger.
     *
     * @param tagName
     *        The tagName
     * @return KMIPDataBigInteger
     *
     * @throws KMIPException
     *         if type mismatch
     */
    public KMIPDataBigInteger getDataBigInteger(String tagName) throws KMIPException {
        Object type = this;

        // No widening: an Integer or LongInteger is rejected rather than turned into a big
        // integer.
        if (!(type instanceof KMIPDataBigInteger)) {
            throw getException(tagName, "Big Integer"); //$NON-NLS-1$
        }

        return (KMIPDataBigInteger) type;
    }

    /**
     * Returns this object as a KMIPDataBoolean.
     *
     * @param tag
     *        The tag.
     * @return KMIPDataBoolean
     *
     * @throws KMIPException
     *         if type mismatch
     */
    public KMIPDataBoolean getDataBoolean(int tag) throws KMIPException {
        String tagName = Utilities.getTagAsString(tag);
        return getDataBoolean(tagName);
    }

    /**
     * Returns this object as a KMIPDataBoolean.
     *
     * @param tagName
     *        The tagName
     * @return KMIPDataBoolean
     *
     * @throws KMIPException
     *         if type mismatch
     */
    public KMIPDataBoolean getDataBoolean(String tagName) throws KMIPException {
        Object type = this;

        // An Integer holding 0 or 1 is not accepted as a Boolean.
        if (!(type instanceof KMIPDataBoolean)) {
            throw getException(tagName, "Boolean"); //$NON-NLS-1$
        }

        return (KMIPDataBoolean) type;
    }

    /**
     * Returns this object as a KMIPDataDateTime.
     *
     * @param tag
     *        The tag.
     * @return KMIPDataDateTime
     *
     * @throws KMIPException
     *         if type mismatch
     */
    public KMIPDataDateTime getDataDateTime(int tag) throws KMIPException {
        String tagName = Utilities.getTagAsString(tag);
        return getDataDateTime(tagName);
    }

    /**
     * Returns this object as a KMIPDataDateTime.
     *
     * @param tagName
     *        The tagName
     * @return KMIPDataDateTime
     *
     * @throws KMIPException
     *         if type mismatch
     */
    public KMIPDataDateTime getDataDateTime(String tagName) throws KMIPException {
        Object typeObj = this;

        // A LongInteger holding seconds is rejected, even though a DateTime stores the same kind
        // of long.
        if (!(typeObj instanceof KMIPDataDateTime)) {
            throw getException(tagName, "Date/Time"); //$NON-NLS-1$
        }



        return (KMIPDataDateTime) typeObj;
    }

    /**
     * Returns this object as a KMIPDataInterval.
     *
     * @param tag
     *        The tag.
     * @return KMIPDataInterval
     *
     * @throws KMIPException
     *         if type mismatch
     */
    public KMIPDataInterval getDataInterval(int tag) throws KMIPException {
        String tagName = Utilities.getTagAsString(tag);
        return getDataInterval(tagName);
    }

    /**
     * Returns this object as a KMIPDataInterval.
     *
     * @param tagName
     *        The tagName
     * @return KMIPDataInterval
     *
     * @throws KMIPException
     *         if type mismatch
     */
    public KMIPDataInterval getDataInterval(String tagName) throws KMIPException {

        Object dataInterval = this;

        // Interval and Integer both hold an int, but neither is accepted in place of the other.
        if (!(dataInterval instanceof KMIPDataInterval)) {
            throw getException(tagName, "Interval"); //$NON-NLS-1$
        }

        return (KMIPDataInterval) dataInterval;

    }

    /**
     * Returns this object as a KMIPDataEnumeration.
     *
     * @param tag
     *        The tag.
     * @return KMIPDataEnumeration
     *
     * @throws KMIPException
     *         if type mismatch
     */
    public KMIPDataEnumeration getDataEnum(int tag) throws KMIPException {
        String tagName = Utilities.getTagAsString(tag);
        return getDataEnum(tagName);
    }

    /**
     * Returns this object as a KMIPDataEnumeration.
     *
     * @param tagName
     *        The tag name.
     * @return KMIPDataEnumeration
     *
     * @throws KMIPException
     *         if type mismatch
     */
    public KMIPDataEnumeration getDataEnum(String tagName) throws KMIPException {
        Object type = this;

        // Enumerations are a separate type, so an Integer with the same code fails here.
        if (!(type instanceof KMIPDataEnumeration)) {
            throw getException(tagName, "Enumeration"); //$NON-NLS-1$
        }

        return (KMIPDataEnumeration) type;
    }

    /**
     * Returns this object as a KMIPDataLongInteger.
     *
     * @param tag
     *        The tag.
     * @return KMIPDataLongInteger
     *
     * @throws KMIPException
     *         if type mismatch
     */
    public KMIPDataLongInteger getDataLongInteger(int tag) throws KMIPException {
        String tagName = Utilities.getTagAsString(tag);
        return getDataLongInteger(tagName);
    }

    /**
     * Returns this object as a KMIPDataLongInteger.
     *
     * @param tagName
     *        The tagName
     * @return KMIPDataLongInteger
     *
     * @throws KMIPException
     *         if type mismatch
     */
    public KMIPDataLongInteger getDataLongInteger(String tagName) throws KMIPException {
        Object type = this;

        // An Integer is not widened to a LongInteger.
        if (!(type instanceof KMIPDataLongInteger)) {
            throw getException(tagName, "Long Integer"); //$NON-NLS-1$
        }

        return (KMIPDataLongInteger) type;
    }

    /**
     * Returns this object as a KMIPDataOctetString.
     *
     * @param tag
     *        The tag.
     * @return KMIPDataOctetString
     *
     * @throws KMIPException
     *         if type mismatch
     */
    public KMIPDataOctetString getDataOctetString(int tag) throws KMIPException {
        String tagName = Utilities.getTagAsString(tag);
        return getDataOctetString(tagName);
    }

    /**
     * Returns this object as a KMIPDataOctetString.
     *
     * @param tagName
     *        The tagName
     * @return KMIPDataOctetString
     *
     * @throws KMIPException
     *         if type mismatch
     */
    public KMIPDataOctetString getDataOctetString(String tagName) throws KMIPException {
        Object type = this;

        // A TextString or BigInteger is not accepted, even though one is text and the other holds
        // bytes.
        if (!(type instanceof KMIPDataOctetString)) {
            throw getException(tagName, "Octet String"); //$NON-NLS-1$
        }

        return (KMIPDataOctetString) type;
    }

    /**
     * Returns this object as a KMIPDataStruct.
     *
     * @param tag
     *        The tag.
     * @return KMIPDataStruct
     *
     * @throws KMIPException
     *         if type mismatch
     */
    public KMIPDataStruct getDataStruct(int tag) throws KMIPException {
        String tagName = Utilities.getTagAsString(tag);

        return getDataStruct(tagName);
    }

    /**
     * Returns this object as a KMIPDataStruct.
     *
     * @param tagName
     *        The tag name.
     * @return KMIPDataStruct
     *
     * @throws KMIPException
     *         if type mismatch
     */
    public KMIPDataStruct getDataStruct(String tagName) throws KMIPException {
        Object type = this;

        // The struct is returned as is, and its child list may be null.
        if (!(type instanceof KMIPDataStruct)) {
            throw getException(tagName, "Structure"); //$NON-NLS-1$
        }

        return (KMIPDataStruct) type;
    }

    /**
     * Returns this object as a KMIPDataTextString.
     *
     * @param tag
     *        The tag.
     * @return KMIPDataTextString
     *
     * @throws KMIPException
     *         if type mismatch
     */
    public KMIPDataTextString getDataTextString(int tag) throws KMIPException {
        String tagName = Utilities.getTagAsString(tag);
        return getDataTextString(tagName);
    }

    /**
     * Returns this object as a KMIPDataTextString.
     *
     * @param tagName
     *        The tag name.
     * @return KMIPDataTextString
     *
     * @throws KMIPException
     *         if type mismatch
     */
    public KMIPDataTextString getDataTextString(String tagName) throws KMIPException {
        Object type = this;

        // An OctetString is not decoded as text.
        if (!(type instanceof KMIPDataTextString)) {
            throw getException(tagName, "Text String"); //$NON-NLS-1$
        }

        return (KMIPDataTextString) type;
    }

    /**
     * Create an exception with an appropriate error message based on the input.
     *
     * @param tagName
     *        Tag name, may be null.
     * @param expectedType
     *        Expected type name, may be null.
     */
    private KMIPException getException(String tagName, String expectedType) throws KMIPException {

        // The message key is chosen by which inputs are null, and every case uses error code 7.
        // The exception is returned for the caller to throw, not thrown here.
        if (tagName == null) {
            if (expectedType != null)
                return new KMIPException(7,
                        MessageFormat.format(Messages.getString("KMIPDataTypeObject.10"), expectedType)); //$NON-NLS-1$
            else
                return new KMIPException(7,
                        Messages.getString("KMIPDataTypeObject.11")); //$NON-NLS-1$

        }

        // Both the tag name and the expected type are known, so the message names both.
        if (expectedType != null)
            return new KMIPException(7,
                    MessageFormat.format(Messages.getString("KMIPDataTypeObject.12"), tagName, expectedType)); //$NON-NLS-1$

        // Only the tag name is known, so the message leaves out the type.
        return new KMIPException(7,
                MessageFormat.format(Messages.getString("KMIPDataTypeObject.14"), tagName)); //$NON-NLS-1$


    }

    @Override
	public String toString() {
    	// Builds "label: tag, label: type, label: value". The labels come from the bundles, so the
    	// output can change with locale.
    	StringBuilder s = new StringBuilder();
    	
    	s.append(Messages.getString("KMIPDataTypeObject.15")); //$NON-NLS-1$
    	s.append(": "); //$NON-NLS-1$
    	s.append(Utilities.getTagAsStringAndHex(tag));
    	s.append(", "); //$NON-NLS-1$
    	s.append(Messages.getString("KMIPDataTypeObject.18")); //$NON-NLS-1$
    	s.append(": "); //$NON-NLS-1$
    	s.append(Utilities.getTypeAsString(getType()));
    	s.append(", "); //$NON-NLS-1$
    	s.append(Messages.getString("KMIPDataTypeObject.21")); //$NON-NLS-1$
    	s.append(": "); //$NON-NLS-1$
    	
    	// The value text goes through Utilities.getFormattedValue rather than calling
    	// getValueAsString directly.
    	s.append(Utilities.getFormattedValue(this));
    	
    	return s.toString();
	}

	/**
	 * Display text for the value only. Tag and type are added by toString.
	 */
	public abstract String getValueAsString();



}
