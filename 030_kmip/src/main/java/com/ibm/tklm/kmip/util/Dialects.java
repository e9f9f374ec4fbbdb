/*
 * Holds one text-format choice for each kind of encoded value (big integer, boolean, date-time,
 * enumeration, integer, integer mask, interval, long integer, name, tag, structure, byte stream),
 * plus a flag for accepting malformed input. Two shared static instances act as presets: the
 * encoder preset picks one concrete format per kind, while the decoder preset uses ALL everywhere.
 * The setters change the instance in place and return it so calls can be chained. Passing true as
 * their second argument rejects ALL, because an encoder needs one concrete format per kind. Two
 * static helpers turn integer bit masks into separator-joined lists of names.
 */
package com.ibm.tklm.kmip.util;

import java.io.Serializable;

public class Dialects implements Serializable {
    
    
	private static final long serialVersionUID = 5222779173354554814L;

    /**
     * Every format enum lists ALL first. The decoder preset uses ALL for every kind, and the
     * encoder-mode setters refuse it; the other constants each name a single text form.
     */
    public enum BigIntegerFormat {
        ALL,
        NUMBER,
        HEXSTRING,
        LOWERHEXSTRING
    };
    
    public enum BooleanFormat {
        ALL,
        TF,
        HEXSTRING,
        LOWERHEXSTRING,
        NUMBER
    };
    
    public enum DateTimeFormat {
        ALL,
        ISO8601,
        HEXSTRING,
        LOWERHEXSTRING
    };
    
    public enum EnumerationFormat {
        ALL,
        NUMBER,
        HEXSTRING,
        CAMELCASE,
        LOWERHEXSTRING
    };
    
    public enum IntegerFormat {
        ALL,
        NUMBER,
        HEXSTRING,
        LOWERHEXSTRING
    };
    
    public enum IntegerMaskFormat {
        ALL,
        HEXSTRING,
        CAMELCASE,
        LOWERHEXSTRING
    };
    
    public enum IntervalFormat {
        ALL,
        NUMBER,
        HEXSTRING,
        LOWERHEXSTRING
    };
    
    public enum LongIntegerFormat {
        ALL,
        NUMBER,
        HEXSTRING,
        LOWERHEXSTRING
    };
    
    /**
     * NameFormat and StructureFormat only choose whether something is included or omitted, not how
     * it is written, so apart from ALL they have just two choices.
     */
    public enum NameFormat {
        ALL,
        INCLUDE,
        OMIT
    };
    
    public enum TagFormat {
        ALL,
        HEXSTRING,
        CAMELCASE,
        LOWERHEXSTRING
    };
    
    public enum StructureFormat {
        ALL,
        INCLUDE,
        OMIT
    };
    
    public enum ByteStreamFormat {
    	ALL,
    	UPPERCASESTRING,
    	LOWERCASESTRING
    }
    
    /**
     * Encoder preset: no field is ALL, so it passes every encoder-mode check. IntervalFormat is
     * NUMBER while the other numeric kinds use HEXSTRING. This single shared instance is also what
     * getDefaults() returns, so calling a setter on it changes it for every later caller.
     */
    private static Dialects encoderDefaults = new Dialects(
            BigIntegerFormat.HEXSTRING,
            BooleanFormat.TF,
            DateTimeFormat.ISO8601,
            EnumerationFormat.HEXSTRING,
            IntegerFormat.HEXSTRING,
            IntegerMaskFormat.HEXSTRING,
            IntervalFormat.NUMBER,
            LongIntegerFormat.HEXSTRING,
            NameFormat.INCLUDE,
            TagFormat.HEXSTRING,
            StructureFormat.INCLUDE,
            ByteStreamFormat.UPPERCASESTRING);
    
    /**
     * Decoder preset: every kind is ALL. It is returned by getDefaults(false) and is shared and
     * mutable in the same way as the encoder preset.
     */
    private static Dialects decoderDefaults = new Dialects(
            BigIntegerFormat.ALL,
            BooleanFormat.ALL,
            DateTimeFormat.ALL,
            EnumerationFormat.ALL,
            IntegerFormat.ALL,
            IntegerMaskFormat.ALL,
            IntervalFormat.ALL,
            LongIntegerFormat.ALL,
            NameFormat.ALL,
            TagFormat.ALL,
            StructureFormat.ALL,
            ByteStreamFormat.ALL);

    /**
     * No constructor assigns this flag, so it starts false, including on both presets. It is
     * changed only through setMalformedAllowed, and equals ignores it.
     */
    protected boolean allowMalformed;
    /**
     * The format fields hold whatever the constructors or setters were given: ALL, a concrete
     * value or null. No constructor checks them.
     */
    protected BigIntegerFormat bif;
    protected BooleanFormat bf;
    protected DateTimeFormat dtf;
    protected EnumerationFormat ef;
    protected IntegerFormat intgrf;
    protected IntegerMaskFormat imf;
    protected IntervalFormat ivlf;
    protected LongIntegerFormat lif;
    protected NameFormat nf;
    protected TagFormat tf;
    protected StructureFormat sf;
    protected ByteStreamFormat bsf;
    
    /**
     * Eleven-argument form for callers that do not pick a byte-stream format; it fills in
     * UPPERCASESTRING, matching the encoder preset.
     */
    public Dialects(
            BigIntegerFormat bif,
            BooleanFormat bf,
            DateTimeFormat dtf,
            EnumerationFormat ef,
            IntegerFormat intgrf,
            IntegerMaskFormat imf,
            IntervalFormat ivlf,
            LongIntegerFormat lif,
            NameFormat nf,
            TagFormat tf,
            StructureFormat sf) {
    	this(bif, bf, dtf, ef, intgrf, imf, ivlf, lif, nf, tf, sf, ByteStreamFormat.UPPERCASESTRING);
    }
    
    /**
     * Stores every argument as given, with no ALL or null check. An encoder built directly from
     * this constructor is validated only if its values later pass through set(value, true).
     */
    public Dialects(
            BigIntegerFormat bif,
            BooleanFormat bf,
            DateTimeFormat dtf,
            EnumerationFormat ef,
            IntegerFormat intgrf,
            IntegerMaskFormat imf,
            IntervalFormat ivlf,
            LongIntegerFormat lif,
            NameFormat nf,
            TagFormat tf,
            StructureFormat sf,
            ByteStreamFormat bsf) {
        this.bif = bif;
        this.bf = bf;
        this.dtf = dtf;
        this.ef = ef;
        this.intgrf = intgrf;
        this.imf = imf;
        this.ivlf = ivlf;
        this.lif = lif;
        this.nf = nf;
        this.tf = tf;
        this.sf = sf;
        this.bsf = bsf;
    }
    
    /**
     * Each single-argument setter forwards with encoder set to false, so ALL is accepted here; use
     * the two-argument form when configuring an encoder.
     */
    public Dialects set(BigIntegerFormat bif) {
        return set(bif, false);
    }
    
    public Dialects set(BooleanFormat bf) {
        return set(bf, false);
    }
    
    public Dialects set(DateTimeFormat dtf) {
        return set(dtf, false);
    }
    
    public Dialects set(EnumerationFormat ef) {
        return set(ef, false);
    }
    
    public Dialects set(IntegerFormat intgrf) {
        return set(intgrf, false);
    }
    
    public Dialects set(IntegerMaskFormat imf) {
        return set(imf, false);
    }
    
    public Dialects set(IntervalFormat ivlf) {
        return set(ivlf, false);
    }
    
    public Dialects set(LongIntegerFormat lif) {
        return set(lif, false);
    }
    
    public Dialects set(NameFormat nf) {
        return set(nf, false);
    }
    
    public Dialects set(TagFormat tf) {
        return set(tf, false);
    }
    
    public Dialects set(StructureFormat sf) {
        return set(sf, false);
    }
    
    public Dialects set(ByteStreamFormat bsf) {
    	return set(bsf, false);
    }
    
    /**
     * Throws IllegalArgumentException only when encoder is true and the value is ALL. Null passes
     * the check and is stored. On success the field is overwritten and this same object is
     * returned, so a chain such as set(x, true).set(y, true) builds up one instance.
     */
    public Dialects set(BigIntegerFormat bif, boolean encoder) {
        if (encoder && BigIntegerFormat.ALL == bif) {
            throw(new IllegalArgumentException("invalid value for Encoder...Dialects.BigIntegerFormat.ALL"));
        }
        this.bif = bif;
        
        return this;
    }
    
    public Dialects set(BooleanFormat bf, boolean encoder) {
        if (encoder && BooleanFormat.ALL == bf) {
            throw(new IllegalArgumentException("invalid value for Encoder...Dialects.BooleanFormat.ALL"));
        }
        this.bf = bf;
        
        return this;
    }
    
    public Dialects set(DateTimeFormat dtf, boolean encoder) {
        if (encoder && DateTimeFormat.ALL == dtf) {
            throw(new IllegalArgumentException("invalid value for Encoder...Dialects.DateTimeFormat.ALL"));
        }
        this.dtf = dtf;

        return this;
    }
    
    public Dialects set(EnumerationFormat ef, boolean encoder) {
        if (encoder && EnumerationFormat.ALL == ef) {
            throw(new IllegalArgumentException("invalid value for Encoder...Dialects.EnumerationFormat.ALL"));
        }
        this.ef = ef;
        
        return this;
    }
    
    public Dialects set(IntegerFormat intgrf, boolean encoder) {
        if (encoder && IntegerFormat.ALL == intgrf) {
            throw(new IllegalArgumentException("invalid value for Encoder...Dialects.IntegerFormat.ALL"));
        }
        this.intgrf = intgrf;
        
        return this;
    }
    
    public Dialects set(IntegerMaskFormat imf, boolean encoder) {
        if (encoder && IntegerMaskFormat.ALL == imf) {
            throw(new IllegalArgumentException("invalid value for Encoder...Dialects.IntegerMaskFormat.ALL"));
        }
        this.imf = imf;
        
        return this;
    }
    
    public Dialects set(IntervalFormat ivlf, boolean encoder) {
        if (encoder && IntervalFormat.ALL == ivlf) {
            throw(new IllegalArgumentException("invalid value for Encoder...Dialects.IntervalFormat.ALL"));
        }
        this.ivlf = ivlf;
        
        return this;
    }
    
    public Dialects set(LongIntegerFormat lif, boolean encoder) {
        if (encoder && LongIntegerFormat.ALL == lif) {
            throw(new IllegalArgumentException("invalid value for Encoder...Dialects.LongIntegerFormat.ALL"));
        }
        this.lif = lif;
 
        return this;
    }
    
    public Dialects set(NameFormat nf, boolean encoder) {
        if (encoder && NameFormat.ALL == nf) {
            throw(new IllegalArgumentException("invalid value for Encoder...Dialects.NameFormat.ALL"));
        }
        this.nf = nf;
        
        return this;
    }
    
    public Dialects set(TagFormat tf, boolean encoder) {
        if (encoder && TagFormat.ALL == tf) {
            throw(new IllegalArgumentException("invalid value for Encoder...Dialects.TagFormat.ALL"));
        }
        this.tf = tf;
        
        return this;
    }
    
    public Dialects set(StructureFormat sf, boolean encoder) {
        if (encoder && StructureFormat.ALL == sf) {
            throw(new IllegalArgumentException("invalid value for Encoder...Dialects.StructureFormat.ALL"));
        }
        this.sf = sf;
        
        return this;
    }
    
    /**
     * Same rule as the other encoder-mode setters, applied to the byte-stream format: ALL is
     * refused only when encoder is true.
     */
    public Dialects set(ByteStreamFormat bsf, boolean encoder) {
    	if(encoder && ByteStreamFormat.ALL == bsf) {
    		throw (new IllegalArgumentException("invalid value for Encoder...Dialects.ByteStreamFormat.ALL"));
    	}
    	this.bsf = bsf;
    	
    	return  this;
    }
        
    /**
     * Each getter returns the stored field directly. That can be ALL on a decoder configuration,
     * or null on an object made with the protected no-arg constructor.
     */
    public BigIntegerFormat getBigIntegerFormat() {
        return this.bif;
    }
    
    public BooleanFormat getBooleanFormat() {
        return this.bf;
    }
    
    public DateTimeFormat getDateTimeFormat() {
        return this.dtf;
    }
    
    public EnumerationFormat getEnumerationFormat() {
        return this.ef;
    }
    
    public IntegerFormat getIntegerFormat() {
        return this.intgrf;
    }
    
    public IntegerMaskFormat getIntegerMaskFormat() {
        return this.imf;
    }
    
    public IntervalFormat getIntervalFormat() {
        return this.ivlf;
    }
    
    public LongIntegerFormat getLongIntegerFormat() {
        return this.lif;
    }
    
    public NameFormat getNameFormat() {
        return this.nf;
    }
    
    public TagFormat getTagFormat() {
        return this.tf;
    }
    
    public StructureFormat getStructureFormat() {
        return this.sf;
    }
    
    public ByteStreamFormat getByteStreamFormat() {
    	return this.bsf;
    }
    
    public boolean isMalformedAllowed() {
        return this.allowMalformed;
    }
    
    /**
     * Returns the value held before the change, so a caller can restore it afterwards. For
     * example, on a fresh instance setMalformedAllowed(true) returns false, and a second call with
     * false returns true.
     */
    public boolean setMalformedAllowed(boolean allowMalformed) {
        final boolean previous = this.allowMalformed;
        this.allowMalformed = allowMalformed; 
        return previous;
    }
    
    /**
     * Two objects are equal when all twelve format fields are identical enum constants. Subclass
     * instances are accepted through instanceof, and allowMalformed is not compared, so two
     * objects that differ only in that flag are equal.
     */
    public boolean equals(Object o) {
        boolean result = false;
        if (null != o && o instanceof Dialects) {
            Dialects dialects = (Dialects) o;
            // Reference comparison is enough here because enum constants are singletons; two null
            // fields also compare equal.
            if (bif == dialects.getBigIntegerFormat()
                    && bf == dialects.getBooleanFormat()
                    && dtf == dialects.getDateTimeFormat()
                    && ef == dialects.getEnumerationFormat()
                    && intgrf == dialects.getIntegerFormat()
                    && imf == dialects.getIntegerMaskFormat()
                    && ivlf == dialects.getIntervalFormat()
                    && lif == dialects.getLongIntegerFormat()
                    && nf == dialects.getNameFormat()
                    && tf == dialects.getTagFormat()
                    && sf == dialects.getStructureFormat()
                    && bsf == dialects.getByteStreamFormat()) {
                result = true;
            }
        }
        return result;
    }
    
    /**
     * Same result as getDefaults(true): the shared encoder preset, not a copy.
     */
    public static Dialects getDefaults() {
        return encoderDefaults;
    }
    
    /**
     * Picks between the two shared static presets. The caller receives the live object, so any
     * change made through its setters is seen by all other users of that preset.
     */
    public static Dialects getDefaults(boolean encoder) {
        return encoder ? encoderDefaults : decoderDefaults;
    }

    /**
     * Leaves every format field null and allowMalformed false; subclasses are expected to fill the
     * fields in themselves.
     */
    protected Dialects() { /* no op */ };
    
    /**
     * Tests twenty fixed bits from 0x80000 down to 0x0001 and appends one name for each set bit,
     * so names come out from the highest bit to the lowest. Bits outside those twenty are ignored,
     * and a mask of 0 gives an empty string. Example: mask 0x000C with '|' first matches 0x0008
     * and then 0x0004, giving "Decrypt|Encrypt".
     */
    protected static String computeCUMask(int mask, char separator) {
        StringBuffer buffer = new StringBuffer();
        if ((mask & 0x80000) != 0) {
            // The separator goes in only when something was already appended, so the result never
            // starts or ends with one. The same check precedes every later name.
            if (0 != buffer.length()) {
                buffer.append(separator);
            }
            buffer.append("TranslateUnwrap");
        }
        if ((mask & 0x40000) != 0) {
            if (0 != buffer.length()) {
                buffer.append(separator);
            }
            buffer.append("TranslateWrap");
        }
        if ((mask & 0x20000) != 0) {
            if (0 != buffer.length()) {
                buffer.append(separator);
            }
            buffer.append("TranslateDecrypt");
        }
        if ((mask & 0x10000) != 0) {
            if (0 != buffer.length()) {
                buffer.append(separator);
            }
            buffer.append("TranslateEncrypt");
        }
        if ((mask & 0x8000) != 0) {
            if (0 != buffer.length()) {
                buffer.append(separator);
            }
            buffer.append("ValidateCryptogram");
        }
        if ((mask & 0x4000) != 0) {
            if (0 != buffer.length()) {
                buffer.append(separator);
            }
            buffer.append("GenerateCryptogram");
        }
        if ((mask & 0x2000) != 0) {
            if (0 != buffer.length()) {
                buffer.append(separator);
            }
            buffer.append("CrlSign");
        }
        if ((mask & 0x1000) != 0) {
            if (0 != buffer.length()) {
                buffer.append(separator);
            }
            buffer.append("CertificateSign");
        }
        if ((mask & 0x0800) != 0) {
            if (0 != buffer.length()) {
                buffer.append(separator);
            }
            buffer.append("KeyAgreement");
        }
        if ((mask & 0x0400) != 0) {
            if (0 != buffer.length()) {
                buffer.append(separator);
            }
            buffer.append("ContentCommitment");
        }
        if ((mask & 0x0200) != 0) {
            if (0 != buffer.length()) {
                buffer.append(separator);
            }
            buffer.append("DeriveKey");
        }
        if ((mask & 0x0100) != 0) {
            if (0 != buffer.length()) {
                buffer.append(separator);
            }
            buffer.append("MacVerify");
        }
        if ((mask & 0x0080) != 0) {
            if (0 != buffer.length()) {
                buffer.append(separator);
            }
            buffer.append("MacGenerate");
        }
        if ((mask & 0x0040) != 0) {
            if (0 != buffer.length()) {
                buffer.append(separator);
            }
            buffer.append("Export");
        }
        if ((mask & 0x0020) != 0) {
            if (0 != buffer.length()) {
                buffer.append(separator);
            }
            buffer.append("UnwrapKey");
        }
        if ((mask & 0x0010) != 0) {
            if (0 != buffer.length()) {
                buffer.append(separator);
            }
            buffer.append("WrapKey");
        }
        if ((mask & 0x0008) != 0) {
            if (0 != buffer.length()) {
                buffer.append(separator);
            }
            buffer.append("Decrypt");
        }
        if ((mask & 0x0004) != 0) {
            if (0 != buffer.length()) {
                buffer.append(separator);
            }
            buffer.append("Encrypt");
        }
        if ((mask & 0x0002) != 0) {
            if (0 != buffer.length()) {
                buffer.append(separator);
            }
            buffer.append("Verify");
        }
        // 0x0001 is tested last, so "Sign" is always the final name when that bit is set.
        if ((mask & 0x0001) != 0) {
            if (0 != buffer.length()) {
                buffer.append(separator);
            }
            buffer.append("Sign");
        }

        // The string holds only names; any unknown bits in the mask leave no trace in it.
        return buffer.toString();
    }
    
    /**
     * Unlike computeCUMask, this checks the low bit first and knows only two bits; every other bit
     * is ignored. Example: mask 0x03 with ',' gives "On-lineStorage,ArchivalStorage", and mask
     * 0x04 gives an empty string.
     */
    protected static String computeStorageMask(int mask, char separator) {
        StringBuffer buffer = new StringBuffer();
        if ((mask & 0x01) != 0) {
            if (0 != buffer.length()) {
                buffer.append(separator);
            }
            buffer.append("On-lineStorage");
        }
        // The separator is added only if On-lineStorage was written first; with mask 0x02 alone
        // the result is just "ArchivalStorage".
        if ((mask & 0x02) != 0) {
            if (0 != buffer.length()) {
                buffer.append(separator);
            }
            buffer.append("ArchivalStorage");
        }

        return buffer.toString();
    }

}
