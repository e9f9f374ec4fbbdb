/*
 * Holds a single date for an attribute, wrapped in the nested AttributeDateValue and stored as the
 * only entry of the inherited values list. Each setValue call replaces entry 0 instead of
 * appending. Building an AttributeDateValue reads the configured maximum key/certificate
 * expiration period and logs a warning when the date lies more than that many years before or
 * after now, but keeps the date either way. Equality and hashing compare the dates as Timestamps,
 * ordering compares their millisecond times, and toString formats the date with one shared
 * DateFormat.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.vobjects.kmip.AttributeValueInterface;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A date attribute.  Extended by object type specific subclasses.
 * Overrides the Attribute class behaviour so that only one
 * AttributeValueInterface is allowed, not multiple.
 */
public abstract class AttributeDate 
    extends Attribute
    implements Comparable<Object>
{
    private static final long serialVersionUID = 4512115395730161555L;
    private static String className = "com.ibm.tklm.common.vobjects.kmip.attributes.AttributeDate";
    /**
     * Short date style with full time style in the default locale; DateFormat keeps internal state
     * while formatting, so toString locks on this shared instance.
     */
    private static DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.FULL);

    protected AttributeDate(String name, boolean isServerModifiable, boolean isClientModifiable, boolean isClientDeletable)   {
        super(name, false, isServerModifiable, isClientModifiable, isClientDeletable);
    }
    /**
     * Validation happens inside the AttributeDateValue constructor, so an out-of-range date is
     * logged here but still stored.
     */
    protected AttributeDate(String name, Date dateValue, boolean isServerModifiable, boolean isClientModifiable, boolean isClientDeletable)   {
        this(name, isServerModifiable, isClientModifiable, isClientDeletable);
        setValue(new AttributeDateValue(dateValue));
    }
    protected AttributeDate(String name, Date dateValue) {
        this(name, dateValue, false, false, false);
    }
    protected AttributeDate(String name) {
        this(name, false, false, false);
    }

    /**
     * Accepts only AttributeDateValue; any other value, including null, becomes a RuntimeException
     * carrying the localized GeneralFailureException message, with the expected class name and the
     * offending value joined in the message.
     */
    public void setValue(AttributeValueInterface value)
    {
        if(!(value instanceof AttributeDateValue))
        {
            GeneralFailureException exception = new GeneralFailureException(
                    "CTGKM1547E",
                    new Object[] { this.getClass().getSimpleName(),
                    AttributeDateValue.class.getSimpleName() + value });
            throw new RuntimeException(exception.getLocalizedMessage());
        }

        // set(0, ...) needs an existing entry, so the first value is added and later ones
        // overwrite it; the list therefore keeps exactly one date.
        if(values.size() == 0)  {
            values.add(new IndexedAttributeValue(null, value));
        } else {
            values.set(0, new IndexedAttributeValue(null, value));
        }

    }

    /**
     * Compares the whole values lists, so two different AttributeDate subclasses holding equal
     * dates are equal; anything that is not an AttributeDate gives false.
     */
    public boolean equals(Object o)
    {
        boolean ans = false;
        if(o != null && o instanceof AttributeDate)
        {
            ans = this.values.equals(((AttributeDate)o).values);
        }

        return ans;
    }

    /**
     * One date plus the allowed distance from now, computed per instance by init() before the date
     * is checked.
     */
    public static class AttributeDateValue implements AttributeValueInterface
    {
        private Date date;
        private static final long DEFAULT_ALLOWABLE_OFF = 50L;
        /**
         * Allowed distance in milliseconds, both into the future and into the past; set only by
         * init().
         */
        private long MAX_ALLOWABLE_OFFSET;
        private KMSDebug kmsDebug= KMSDebug.getInstance();

        /**
         * Reads the expiration period in years and converts it to milliseconds. A missing or
         * non-numeric setting (Long.parseLong throws NumberFormatException for both null and bad
         * text) and a KLMException from Config both fall back to the default of 50 years.
         */
        private void init(){
        	final String METHOD_NAME = "init";
        	kmsDebug.entry("server", className, METHOD_NAME);
            long maxExp=DEFAULT_ALLOWABLE_OFF;
            Config config=null;
			try {
				config = Config.getInstance();
	            String maximum_Keycert_Expiration_Period_In_Years=(String)config.get("maximum.keycert.expiration.period.in.years");
	            try {
					maxExp = Long.parseLong(maximum_Keycert_Expiration_Period_In_Years);
				} catch (NumberFormatException e) {
	    	    	kmsDebug.trace("server", "AttributeDateValue", "init", e);
	    	    	kmsDebug.trace("server", "AttributeDateValue", "init", "Continuing - maximum.keycert.expiration.period.in.years defaulting to 50");
	    	  	 	maxExp=DEFAULT_ALLOWABLE_OFF;
				}
				// configured number of years, in milliseconds
				MAX_ALLOWABLE_OFFSET = maxExp * 365L * 24L * 60L * 60L * 1000L;
			} catch (KLMException e) {
				e.printStackTrace();
				kmsDebug.trace("server", "AttributeDateValue", "init", e);
                kmsDebug.trace("server", "AttributeDateValue", "init", "Continuing - maximum.keycert.expiration.period.in.years defaulting to 50");

				// With the default, 50 * 365 * 24 * 60 * 60 * 1000 = 1,576,800,000,000 ms.
				MAX_ALLOWABLE_OFFSET = DEFAULT_ALLOWABLE_OFF * 365L * 24L * 60L * 60L * 1000L;
			}
            kmsDebug.exit("server", "AttributeDateValue", "init");
        }
        public AttributeDateValue(Date dt)
        {
        	final String METHOD_NAME = "AttributeDateValue";
        	kmsDebug.entry("server", "classname", "AttributeDateValue");
        	init();
        	this.date = dt;
            Calendar max = Calendar.getInstance();
        	max.setTime(new Date());
        	Calendar min = Calendar.getInstance();
        	min.setTime(new Date());
        	Calendar exp = Calendar.getInstance();
        	exp.setTime(this.date);
        	// The milliseconds are divided back into whole 365-day years: 1,576,800,000,000 /
        	// 31,536,000,000 = 50, so max becomes now plus 50 calendar years and min now minus 50.
        	max.add(Calendar.YEAR, (int) ((MAX_ALLOWABLE_OFFSET) / (365L*24L*60L*60L*1000L)));
        	min.add(Calendar.YEAR, (int)((-MAX_ALLOWABLE_OFFSET) / (365L*24L*60L*60L*1000L)));
        	if(max.before(exp)) {
        		// out-of-range dates only produce a warning
                kmsDebug.warning("server", className, "AttributeDateValue", "Check value of maximum.keycert.expiration.period.in.years in SKLMConfig.properties", null);
        	} else if(min.after(exp)) {
                kmsDebug.warning("server", className, "AttributeDateValue", "Check value of maximum.keycert.expiration.period.in.years in SKLMConfig.properties", null);
        	}
        }

        public Date getDate()
        {
            return date;
        }

        /**
         * Both dates are turned into Timestamps before comparing because Timestamp.equals(Object)
         * only matches another Timestamp; a plain Date is wrapped from its getTime(), while an
         * existing Timestamp is used as is.
         */
        public boolean equals(Object o)
        {
            boolean ans = false;

            if(o != null && o instanceof AttributeDateValue)
            {
                Date dateTS = null;
                if(!(this.date instanceof Timestamp)) {
                    dateTS = new Timestamp(this.date.getTime());
                } else {
                    dateTS = this.date;
                }
                Date odateTS = null;
                if(!(((AttributeDateValue)o).date instanceof Timestamp)) {
                    odateTS = new Timestamp(((AttributeDateValue)o).date.getTime());
                } else {
                    odateTS = ((AttributeDateValue)o).date;
                }
                ans = dateTS.equals(odateTS);
            }

            return ans;
        }

        /**
         * Hashes through a Timestamp built from getTime() so the result does not depend on whether
         * a Date or a Timestamp was stored; a null date leaves the base value.
         */
        public int hashCode()
        {
            // initialize to something... anything...
            int hash = 802187;

            if(this.date != null)
            {
                hash += (31 * (new Timestamp(this.date.getTime())).hashCode());
            }

            return hash;
        }

    }

    /**
     * Casts the stored value to AttributeDateValue and formats it while holding the lock on the
     * shared formatter.
     */
    public String toString()
    {
        synchronized (dateFormat) {
            return dateFormat.format(((AttributeDateValue)this.getValue()).getDate());
        }
    }

    /**
     * Accepts a Date, another AttributeDate or an AttributeDateValue and compares millisecond
     * times; any other type returns 2 instead of a sign value.
     */
    @Override
    public int compareTo(Object o) {
        long oDate = 0;
        long thisDate = 0;
        // A null argument skips both lookups, leaves both times at 0 and so returns 0; a missing
        // value or date on either side also counts as time 0.
        if(o != null) {
            if(o instanceof Date) {
                oDate = ((Date)o).getTime();
            } else if (o instanceof AttributeDate) {
                AttributeDate ad = (AttributeDate)o;
                AttributeDateValue adv = (AttributeDateValue)ad.getValue();
                if(adv != null) {
                    Date advd = adv.getDate();
                    if(advd != null) {
                        oDate = advd.getTime();
                    }
                }
            } else if (o instanceof AttributeDateValue) {
                AttributeDateValue adv =(AttributeDateValue)o;
                Date advd = adv.getDate();
                if(advd != null) {
                    oDate = advd.getTime();
                }
            } else {
                // unsupported type
                return 2;
            }
            
            AttributeDateValue adv = (AttributeDateValue)getValue();
            if(adv != null) {
                Date advd = adv.getDate();
                if(advd != null) {
                    thisDate = advd.getTime();
                }
            }
        }
        
        // For example this = 2,000 ms and argument = 1,500 ms gives 1; equal times give 0.
        if(thisDate > oDate) {
            return 1;
        } else if(thisDate < oDate) {
            return -1;
        } else {
            return 0;
        }
    }
}
