package com.ibm.tklm.kmip.datastructures;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.util.Utilities;

import java.text.MessageFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * <p>
 * Represents an DateTime KMIP DataType
 * </p>
 */

/* A 8 byte long is used to represent the date and time
 * below is an explanation of what the long  represents.
 * 
 * Number of Seconds since January 1, 1970 00:00:00 UTC
 * 
 * */
public class KMIPDataDateTime extends KMIPDataTypeObject {

    // Logger
    private static Logger logger = Logger.getLogger(KMIPDataDateTime.class.getName());

    /**
     * Whole seconds since 1970-01-01 00:00:00 UTC. Both constructors set it.
     */
    private Long value;

    /**
     * @param tag
     *        Tag
     * @param d
     *        Value in seconds
     */
    public KMIPDataDateTime(int tag, long d) {
        super(tag);

        value = Long.valueOf(d);
    }

    /**
     * @param tag
     *        Tag
     * @param d
     *        Value
     * @throws KMIPException
     *         if the date is null
     */
    public KMIPDataDateTime(int tag, Date d) throws KMIPException {
        super(tag);

        // A null date is rejected with code 7. The millisecond offset is then divided by 1000,
        // which truncates toward zero: 1999 ms gives 1 second.
        if (d == null) {
            throw new KMIPException(7,
                    MessageFormat.format(Messages.getString("KMIPInvalidValue.1"), " date value", "null")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }

        // JAVA dates are a millisecond offset from Jan 1, 1970
        value = Long.valueOf(d.getTime() / 1000L);

    }

    /** {@inheritDoc} */
    @Override
    public byte getType() {
        return TYPE_DATE_TIME;
    }

    /**
     * DateTime value as a long 
     *
     * @return value
     */
    public Long getValue() {
        return value;
    }

    /**
     * DateTime value as a date 
     *
     * @return value
     */
    public Date getDate() {
        // Seconds above Long.MAX_VALUE / 1000 would overflow when turned into milliseconds. Those
        // are logged and give null.
        if (Long.MAX_VALUE / 1000L < value) {
            logger.error(MessageFormat.format(Messages.getString("KMIPDataDateTime.1"), Utilities.longToHex(value)));//$NON-NLS-1$
            return null;
        }

        // For example, 86400 seconds becomes 86400000 ms, which is 1970-01-02 00:00:00 UTC.
        return new Date(value * 1000L);
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        int result = 7 * tag;

        // A null value hashes on the tag alone.
        if (null == value)
            return result;

        return result + value.hashCode();
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj))
            return false;

        if (obj == null || !(obj instanceof KMIPDataDateTime)) {
            return false;
        }

        KMIPDataDateTime dataTime = (KMIPDataDateTime) obj;

        return Utilities.equals(this.value, dataTime.getValue());
    }

	@Override
	public String getValueAsString() {
		StringBuilder s = new StringBuilder();
		// The raw seconds are always shown in hex. The readable date is appended only when getDate
		// returns one.
		s.append(Utilities.longToHex(getValue()));
		
		// Show the value interpreted as a date/time if possible
		Date d = getDate();
		if (d != null) {
			s.append(" ("); //$NON-NLS-1$
			s.append(d.toString());
			s.append(")"); //$NON-NLS-1$
		}
		
		return s.toString();
	}

}
