/*
 * Models a multi-valued cryptographic-parameters attribute whose entries are ParametersValue
 * bundles of up to eleven optional parts: mode, hash, padding, role, IV flag, algorithm, salt
 * length, P source, mask generator, mask-generator hash and tag length. The enum-backed wrappers
 * (Role, Mode, Padding, Hash, Crypto and the two mask-generator classes) can be built from an enum
 * constant, a constant name or a raw ordinal, and each keeps the constant and its ordinal side by
 * side after range and sentinel checks. IVFlag, SaltLength, TagLength and PSource store their
 * inputs with no checks. ParametersValue holds these parts, defines null-safe equality and an
 * additive hash over them, and renders them as plain or labelled text. The outer class's setValue
 * and addEntry overrides reject anything but ParametersValue, which lets toString cast each stored
 * entry and print it as braced keyword groups preceded by its index.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes.crypto;

import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.exception.kmip.InvalidAttributeValueException;
import com.ibm.tklm.common.exception.kmip.InvalidValueException;
import com.ibm.tklm.common.vobjects.kmip.AttributeValueInterface;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.KMIPAttributeKeywords;
import com.ibm.tklm.common.vobjects.kmip.KMIPAttributeSyntax;
import com.ibm.tklm.common.vobjects.kmip.MultiValuedAttribute;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.enums.AlgorithmType;
import com.ibm.tklm.common.vobjects.kmip.enums.ParameterTypes;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Each stored entry must carry a ParametersValue; setValue and addEntry enforce this by throwing
 * an unchecked RuntimeException, and toString relies on it when it casts entries without checking.
 */
public class Parameters extends MultiValuedAttribute implements   
    Serializable 
{   
  
  private static final long serialVersionUID = -8412297288737526322L;
  
  /**
   * Starts with no values; the attribute name comes from the CRYPTOGRAPHIC_PARAMETERS type, and
   * the three flags are handed to MultiValuedAttribute as they stand.
   */
  public Parameters()
  {
      super(Attribute.Types.CRYPTOGRAPHIC_PARAMETERS.getName(),false, true, true);
  }
  
  public Parameters(ParametersValue value) 
  {
      this();
      // Goes through the checked setValue, so the value lands at index 0, and a null argument is
      // rejected like any other non-ParametersValue.
      setValue(value);
  }
  
  /** 
   * Overrides the superclass setValue method to verify the appropriate
   * type of indexed attribute value is passed.
   */
  public void setValue(AttributeValueInterface value) 
  {
      // A single value always goes to index 0, and the type check lives in the indexed overload,
      // so both paths share it.
      setValue(0,value);
  }

  /** 
   * Overrides the superclass setValue method to verify the appropriate
   * type of indexed attribute value is passed in and calls the superclass
   * setValue method to set it.
   */
  public void setValue(int index, AttributeValueInterface value) 
  {
      // instanceof is false for null, so a null value also takes this branch; the message then
      // ends with the expected class name followed by the text null.
      if (!(value instanceof ParametersValue)) 
      {
          GeneralFailureException exception = 
              new GeneralFailureException("CTGKM1547E",
                  new Object[] {this.getClass().getSimpleName(), 
                                ParametersValue.class.getSimpleName() + value});
          // Only the localized message of the GeneralFailureException is kept; it is wrapped in a
          // plain RuntimeException, so callers cannot catch the KMIP exception type itself.
          throw new RuntimeException(exception.getLocalizedMessage());
      }
      // Reached only once the value is known to be a ParametersValue.
      super.setValue(index, value);
  }
  
  /** 
   * Overrides the superclass addEntry method to verify the appropriate
   * type of indexed attribute value.
   */
  public void addEntry(IndexedAttributeValue iav) 
  {
      // Both the wrapper and its payload are tested: a null wrapper, or one holding anything other
      // than a ParametersValue, falls through to the failure path.
      if (iav != null && iav.getAVI() instanceof ParametersValue) 
      {
          super.addEntry(iav);
          return;
      }
      
      // Text for the error message; with a null wrapper it stays null, and string concatenation
      // prints it as null.
      String value = iav != null ? iav.getAVI().toString() : null ; 

      GeneralFailureException exception = 
          new GeneralFailureException("CTGKM1547E",
              new Object[] {this.getClass().getSimpleName(), 
                            ParametersValue.class.getSimpleName() + value});
      // The same unchecked failure as setValue, built from the same message code and argument
      // layout.
      throw new RuntimeException(exception.getLocalizedMessage());
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals(Object o) 
  {
      boolean ans = false;
      
      // Only another Parameters instance can match; the result is whatever the inherited values
      // collection's own equals reports.
      if (o != null && o instanceof Parameters) 
      {
          ans = values.equals(((Parameters) o).values);
      }
      
      return ans;
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  public int hashCode() 
  {
      // Adds the collection hash to a fixed seed when the collection exists, so two attributes
      // that are equal under equals produce the same hash.
      int hash = 691935;
      
      if (values != null) 
      {
          hash += values.hashCode();
      }
      
      return hash;
  }
  
  public int compareTo(Attribute o) 
  {
    return 0;
  }
  
  /**
   * Wraps one RoleType constant together with its ordinal. equals and hashCode compare the
   * ordinal, and construction rejects ordinals below 1, EXTENDED and anything past it; the name
   * form also rejects UNUSED.
   */
  public static class Role 
  {
      /**
       * Once a constructor finishes, type and value describe the same constant: value equals
       * type.ordinal().
       */
      private ParameterTypes.RoleType  type;
      /**
       * The -1 default never survives a successful construction, because each constructor either
       * overwrites it or throws.
       */
      private int value = -1;
      
      public Role(ParameterTypes.RoleType roleT) 
      {
          // Routes through the int constructor so an enum constant gets the same range check as a
          // raw number.
          this(roleT.ordinal());
      }
      
      public Role(ParameterTypes.RoleType roleT, int value) 
      {
          // After this call this.value holds roleT's ordinal, so the check below compares the
          // caller's number with it; for example, a constant with ordinal 2 paired with value 3
          // throws.
          this(roleT.ordinal());
          
          /* verify the value is correct */
          if (this.value != value) {
              throw new RuntimeException("incorrect value");
          }
      }
      
      /**
       * Accepts the numeric form of a role and derives the constant from it by indexing values().
       */
      public Role(int kmipValue) 
      {
          // The field is set before validation, but if the check below throws, the object is never
          // returned, so the early assignment is not visible to callers.
          value = kmipValue;
          
          /* valid range between 1 and EXTENDED ordinal */
          if (kmipValue < 1 || kmipValue >= ParameterTypes.RoleType.EXTENDED.ordinal()) 
          {
              // For example, if EXTENDED's ordinal were 6, inputs 1 through 5 pass, while 0, 6, 7
              // or any negative number throw; the upper bound also keeps the values() lookup below
              // within the array.
              throw new RuntimeException(new InvalidAttributeValueException(
                  Attribute.Types.CRYPTOGRAPHIC_PARAMETERS
                  .name(),
                  "ROLE_TYPE_ENUM"));
          }
          
          /* set the type */
          type = ParameterTypes.RoleType.values()[kmipValue];
      }
      
      /**
       * Looks the name up with Enum.valueOf, which matches constant names exactly and
       * case-sensitively.
       */
      public Role(String typeName) throws IllegalArgumentException 
      {
          if (typeName == null) {
              // Checked first so a null name gets this message instead of the NullPointerException
              // that valueOf would raise.
              throw new IllegalArgumentException("need non-null typeName");
          }
          
          // An unknown name makes valueOf throw IllegalArgumentException, which matches the
          // declared throws clause.
          type = ParameterTypes.RoleType.valueOf(typeName);
          
          // The two sentinel constants parse like any other name, so they have to be refused
          // explicitly here.
          if (type == ParameterTypes.RoleType.UNUSED || 
                  type == ParameterTypes.RoleType.EXTENDED) {
              // The failure is an unchecked RuntimeException that carries only the message of an
              // InvalidValueException.
              throw new RuntimeException(new InvalidValueException()
                  .getMessage());
          }
          
          // The ordinal is taken only after the constant has passed both checks.
          value = type.ordinal();
      }

      public String toString() 
      {
          // Gives the constant's own string form; ParametersValue.toString and the outer toString
          // use it as the role text.
          return type.toString();
      }
      
      public String toUiString()
      {
          // Produces {ROLE x}, where x is this object's toString; ParametersValue.toUiString nests
          // such groups inside its own braces.
          StringBuffer sb = new StringBuffer();
          
          sb.append("{");
          sb.append("ROLE ");
          sb.append(this);
          sb.append("}");
          
          return sb.toString();
      }

      public ParameterTypes.RoleType getType() 
      {
          return type;
      }
      
      public int getValue() 
      {
          return value;
      }
      
      /* (non-Javadoc)
       * @see java.lang.Object#equals(java.lang.Object)
       */
      public boolean equals(Object o) 
      {
          boolean ans = false;
          
          if (o != null && o instanceof Role) 
          {
              // Roles are equal when their ordinals match, and since value and type always agree,
              // this is the same as comparing constants.
              ans = value == ((Role) o).value;
          }
          
          return ans;
      }
      
      /* (non-Javadoc)
       * @see java.lang.Object#hashCode()
       */
      public int hashCode() 
      {
          int hash = 904437;
          
         
          // Seed plus 31 times the ordinal: a role with value 2 hashes to 904437 + 62 = 904499,
          // and equal values give equal hashes, as equals requires.
          hash += 31*value;
          
          return hash;
      }
      
  }
  
  /**
   * Follows the same construction rules as Role, applied to BlockCipherModeType; only the enum,
   * the error key and the UI label differ.
   */
  public static class Mode 
  {
      private ParameterTypes.BlockCipherModeType type;
      private int value = -1;
      
      public Mode(ParameterTypes.BlockCipherModeType modeT) 
      {
          // A constant outside the accepted range, EXTENDED included, is rejected by the int
          // constructor this delegates to.
          this(modeT.ordinal());
          
      }
      
      public Mode(ParameterTypes.BlockCipherModeType modeT, int value) 
      {
          // The chained call sets value to modeT's ordinal before the caller's number is compared
          // with it; a mismatch throws with the message incorrect value.
          this(modeT.ordinal());
          
          /* verify the value is correct */
          if (this.value != value) {
              throw new RuntimeException("incorrect value");
          }
      }
      
      public Mode(int kmipValue) 
      {
          value = kmipValue;
          
          /* valid range between 1 and EXTENDED ordinal */
          if (kmipValue < 1 || kmipValue >= ParameterTypes.BlockCipherModeType.EXTENDED.ordinal()) 
          {
              // A bad ordinal surfaces as a RuntimeException wrapping an
              // InvalidAttributeValueException whose arguments are the attribute name and the
              // BLOCK_CIPHER_MODE_ENUM key.
              throw new RuntimeException(new InvalidAttributeValueException(
                  Attribute.Types.CRYPTOGRAPHIC_PARAMETERS
                  .name(),
                  "BLOCK_CIPHER_MODE_ENUM"));
          }
          
          /* set the type */
          type = ParameterTypes.BlockCipherModeType.values()[kmipValue];
      }
      
      public Mode(String typeName) throws IllegalArgumentException 
      {
          if (typeName == null) {
              throw new IllegalArgumentException("need non-null typeName");
          }
          
          // The name lookup is exact; a name that parses but is UNUSED or EXTENDED is refused on
          // the next check.
          type = ParameterTypes.BlockCipherModeType.valueOf(typeName);
          
          if (type == ParameterTypes.BlockCipherModeType.UNUSED || 
                  type == ParameterTypes.BlockCipherModeType.EXTENDED) {
              throw new RuntimeException(new InvalidValueException()
                  .getMessage());
          }
          
          value = type.ordinal();
      }

      public String toString() 
      {
          return type.toString();
      }
      
      public String toUiString()
      {
          StringBuffer sb = new StringBuffer();
          
          sb.append("{");
          sb.append("MODE ");
          // The output has the form {MODE x}, with x taken from toString.
          sb.append(this);
          sb.append("}");
          
          return sb.toString();
      }

      public ParameterTypes.BlockCipherModeType getType() 
      {
          return type;
      }
      
      public int getValue() 
      {
          return value;
      }
      
      /* (non-Javadoc)
       * @see java.lang.Object#equals(java.lang.Object)
       */
      public boolean equals(Object o) 
      {
          boolean ans = false;
          
          if (o != null && o instanceof Mode) 
          {
              // Compared by ordinal only, so any two Mode objects built for the same constant are
              // equal, whichever constructor made them.
              ans = value == ((Mode) o).value;
          }
          
          return ans;
      }
      
      /* (non-Javadoc)
       * @see java.lang.Object#hashCode()
       */
      public int hashCode() 
      {
          int hash = 422595;
          
         
          // For value 3, the hash is 422595 + 93 = 422688.
          hash += 31*value;
          
          return hash;
      }
      
  }
  
  /**
   * Holds the padding method; its constant, name and ordinal constructors work exactly as in Role
   * and Mode, checked against PaddingType.
   */
  public static class Padding 
  {
      private ParameterTypes.PaddingType type;
      private int value = -1;
      
      public Padding(ParameterTypes.PaddingType type) 
      {
          this(type.ordinal());
      }
      
      public Padding(ParameterTypes.PaddingType type, int value) 
      {
          // value must equal the ordinal of the given type, or construction fails with the message
          // incorrect value.
          this(type.ordinal());
          
          /* verify the value is correct */
          if (this.value != value) {
              throw new RuntimeException("incorrect value");
          }
      }
      
      public Padding(int kmipValue) 
      {
          value = kmipValue;
          
          /* valid range between 1 and EXTENDED ordinal */
          if (kmipValue < 1 || kmipValue >= ParameterTypes.PaddingType.EXTENDED.ordinal()) 
          {
              // The PADDING_METHOD_ENUM key tells this range failure apart from those of the other
              // wrappers.
              throw new RuntimeException(new InvalidAttributeValueException(
                  Attribute.Types.CRYPTOGRAPHIC_PARAMETERS
                  .name(),
                  "PADDING_METHOD_ENUM"));
          }
          
          /* set the padding method */
          type = ParameterTypes.PaddingType.values()[kmipValue];
      }
      
      public Padding(String typeName) throws IllegalArgumentException 
      {
          if (typeName == null) {
              throw new IllegalArgumentException("need non-null typeName");
          }
          
          // A null name never gets here, because the guard above rejects it first.
          type = ParameterTypes.PaddingType.valueOf(typeName);
          
          if (type == ParameterTypes.PaddingType.UNUSED || 
                  type == ParameterTypes.PaddingType.EXTENDED) {
              throw new RuntimeException(new InvalidValueException()
                  .getMessage());
          }
          
          value = type.ordinal();
      }

      public String toString() 
      {
          return type.toString();
      }
      
      public String toUiString()
      {
          StringBuffer sb = new StringBuffer();
          
          sb.append("{");
          // The PAD label is the same word as the keyword the outer toString uses for this part.
          sb.append("PAD ");
          sb.append(this);
          sb.append("}");
          
          return sb.toString();
      }

      public ParameterTypes.PaddingType getType() 
      {
          return type;
      }
      
      public int getValue() 
      {
          return value;
      }

      /* (non-Javadoc)
       * @see java.lang.Object#equals(java.lang.Object)
       */
      public boolean equals(Object o) 
      {
          boolean ans = false;
          
          if (o != null && o instanceof Padding) 
          {
              // Equality rests on the ordinal alone, as in the other enum wrappers.
              ans = value == ((Padding) o).value;
          }
          
          return ans;
      }
      
      /* (non-Javadoc)
       * @see java.lang.Object#hashCode()
       */
      public int hashCode() 
      {
          int hash = 860984;
          
         
          // For value 1, the hash is 860984 + 31 = 861015.
          hash += 31*value;
          
          return hash;
      }
  }
  
  /**
   * Holds the hash-algorithm choice, keyed by HashAlgorithmType; MaskGeneratorHashingAlgorithm
   * validates against the same enum.
   */
  public static class Hash 
  {
      private ParameterTypes.HashAlgorithmType type;
      private int value = -1;
      
      public Hash(ParameterTypes.HashAlgorithmType type) 
      {
          this(type.ordinal());
      }
      
      public Hash(ParameterTypes.HashAlgorithmType type, int value) 
      {
          // The caller's number must match the ordinal of the given type.
          this(type.ordinal());
          
          /* verify the value is correct */
          if (this.value != value) {
              throw new RuntimeException("incorrect value");
          }
      }
      
      public Hash(int kmipValue) 
      {
          value = kmipValue;
          
          /* valid range between 1 and EXTENDED ordinal */
          if (kmipValue < 1 || kmipValue >= ParameterTypes.HashAlgorithmType.EXTENDED.ordinal()) 
          {
              // Range failures here carry the HASHING_ALGORITHM_ENUM key.
              throw new RuntimeException(new InvalidAttributeValueException(
                  Attribute.Types.CRYPTOGRAPHIC_PARAMETERS
                  .name(),
                  "HASHING_ALGORITHM_ENUM"));
          }
          
          /* set the type */
          type = ParameterTypes.HashAlgorithmType.values()[kmipValue];
      }
      
      public Hash(String typeName) throws IllegalArgumentException 
      {
          if (typeName == null) {
              throw new IllegalArgumentException("need non-null typeName");
          }
          
          // Unknown names throw IllegalArgumentException from valueOf, and sentinel names are
          // refused just after.
          type = ParameterTypes.HashAlgorithmType.valueOf(typeName);
          
          if (type == ParameterTypes.HashAlgorithmType.UNUSED || 
                  type == ParameterTypes.HashAlgorithmType.EXTENDED) {
              throw new RuntimeException(new InvalidValueException()
                  .getMessage());
          }
          
          value = type.ordinal();
      }

      public String toString() 
      {
          return type.toString();
      }
      
      public String toUiString()
      {
          StringBuffer sb = new StringBuffer();
          
          sb.append("{");
          sb.append("HASH ");
          sb.append(this);
          sb.append("}");
          
          return sb.toString();
      }

      public ParameterTypes.HashAlgorithmType getType() 
      {
          return type;
      }
      
      public int getValue() 
      {
          return value;
      }

      /* (non-Javadoc)
       * @see java.lang.Object#equals(java.lang.Object)
       */
      public boolean equals(Object o) 
      {
          boolean ans = false;
          
          if (o != null && o instanceof Hash) 
          {
              // Two Hash objects are equal exactly when their ordinals match.
              ans = value == ((Hash) o).value;
          }
          
          return ans;
      }
      
      /* (non-Javadoc)
       * @see java.lang.Object#hashCode()
       */
      public int hashCode() 
      {
          int hash = 98343;
          
         
          // For value 4, the hash is 98343 + 124 = 98467.
          hash += 31*value;
          
          return hash;
      }
  }
  
  /**
   * Plain boolean holder: the constructor only stores the flag, and nothing in it throws.
   */
  public static class IVFlag
  {  
      /**
       * Package-private, so ParametersValue reads this field directly for equality and hashing.
       */
      boolean value;
      
      public IVFlag (boolean ivFlag)  throws IllegalArgumentException 
      {
          value = ivFlag;   
      }   

      public boolean getValue()
      {
          return value;
      } 
          
      public String toString() 
      {
          // Renders as true or false.
          return String.valueOf(value);
      }
      
      public String toUiString()
      {
          StringBuffer sb = new StringBuffer();
          
          sb.append("{");
          sb.append("IV FLAG ");
          sb.append(this);
          sb.append("}");
          
          return sb.toString();
      }
  } 
  
  /**
   * Holds the algorithm choice, keyed by AlgorithmType, with the same three construction routes
   * and checks as Role.
   */
  public static class Crypto
  {     
      private AlgorithmType type;
      private int value = -1;
      
      public Crypto(AlgorithmType cryptoAlgoT)
      {
          // Goes through the int constructor, so EXTENDED and anything past it are refused.
          this(cryptoAlgoT.ordinal());
      }
      
      public Crypto(AlgorithmType cryptoAlgoT, int value)
      {
          this(cryptoAlgoT.ordinal());
          
          /* verify the value is correct */
          if (this.value != value) {
              throw new RuntimeException("incorrect value");
          }
      }
      
      public Crypto(int kmipValue) 
      {
          value = kmipValue;
          
          /* valid range between 1 and EXTENDED ordinal */
          if (kmipValue < 1 || kmipValue >= AlgorithmType.EXTENDED.ordinal()) 
          {
              // Range failures here carry the ALGO_TYPE_ENUM key.
              throw new RuntimeException(new InvalidAttributeValueException(
                  Attribute.Types.CRYPTOGRAPHIC_PARAMETERS
                  .name(),
                  "ALGO_TYPE_ENUM"));
          }
          
          /* set the type */
          type = AlgorithmType.values()[kmipValue];
      }
      
      public Crypto(String typeName) throws IllegalArgumentException 
      {
          if (typeName == null) {
              throw new IllegalArgumentException("need non-null typeName");
          }
          
          // A null name is already excluded, so valueOf fails only on unknown names.
          type = AlgorithmType.valueOf(typeName);
          
          if (type == AlgorithmType.UNUSED || 
                  type == AlgorithmType.EXTENDED) {
              throw new RuntimeException(new InvalidValueException()
                  .getMessage());
          }
          
          value = type.ordinal();
      }

      public String toString() 
      {
          return type.toString();
      }
      
      public String toUiString()
      {
          StringBuffer sb = new StringBuffer();
          
          sb.append("{");
          // The CRYPTO_ALGO label keeps its underscore, unlike the spaced labels of the plain
          // holders.
          sb.append("CRYPTO_ALGO ");
          sb.append(this);
          sb.append("}");
          
          return sb.toString();
      }

      public AlgorithmType getType() 
      {
          return type;
      }
      
      public int getValue() 
      {
          return value;
      }

      /* (non-Javadoc)
       * @see java.lang.Object#equals(java.lang.Object)
       */
      public boolean equals(Object o) 
      {
          boolean ans = false;
          
          if (o != null && o instanceof Crypto) 
          {
              // Equality compares ordinals only.
              ans = value == ((Crypto) o).value;
          }
          
          return ans;
      }
      
      /* (non-Javadoc)
       * @see java.lang.Object#hashCode()
       */
      public int hashCode() 
      {
          int hash = 9044371;
          
         
          // For value 1, the hash is 9044371 + 31 = 9044402.
          hash += 31*value;
          
          return hash;
      }
  }
  
  /**
   * Holds an int with no checks: zero, negative and very large lengths are all kept as given.
   */
  public static class SaltLength
  
  {  
      /**
       * Package-private, so ParametersValue compares and hashes this field directly.
       */
      int value;
      
      public SaltLength (int saltLength)  
          throws IllegalArgumentException    
      {
          value = saltLength;   
      }

      public int getValue()	 
      { 
          return value;
      }
      
      public String toString() 
      {
          return String.valueOf(value);
      }
      
      public String toUiString()
      {
          StringBuffer sb = new StringBuffer();
          
          sb.append("{");
          sb.append("SALT LENGTH ");
          sb.append(this);
          sb.append("}");
          
          return sb.toString();
      }
  } 

  /**
   * Holds a byte array by reference: the constructor stores the caller's array and getValue
   * returns that same array, so a change made through either reference shows in the stored value.
   */
  public static class PSource
  
  {  
      /**
       * Can be null, for example when a String-based ParametersValue constructor receives a null
       * array; ParametersValue.equals uses Arrays.equals, which treats two null arrays as equal.
       */
      byte[] value = null;
      
      public PSource (byte[] pSource)  
          throws IllegalArgumentException    
      {
          value = pSource;   
      }

      public byte[] getValue()
      { 
          return value;
      }
      
      public String toString() 
      {
          return String.valueOf(value);
      }
      
      public String toUiString()
      {
          StringBuffer sb = new StringBuffer();
          
          sb.append("{");
          sb.append("P SOURCE ");
          sb.append(this);
          sb.append("}");
          
          return sb.toString();
      }
  }
  
  /**
   * Holds the hash choice for the mask generator, validated against HashAlgorithmType just like
   * Hash. It defines no equals or hashCode, so ParametersValue compares and hashes it through
   * getValue.
   */
  public static class MaskGeneratorHashingAlgorithm
  {  
      private ParameterTypes.HashAlgorithmType type;
      private int value = -1;
      
      public MaskGeneratorHashingAlgorithm(ParameterTypes.HashAlgorithmType maskGenHashingAlgo)
      {
          this(maskGenHashingAlgo.ordinal());
      }
      
      public MaskGeneratorHashingAlgorithm(ParameterTypes.HashAlgorithmType maskGenHashingAlgo, int value)
      {
          // The chained call fixes value to the ordinal, which the caller's number must then
          // match.
          this(maskGenHashingAlgo.ordinal());
          
          /* verify the value is correct */
          if (this.value != value) {
              throw new RuntimeException("incorrect value");
          }
      }
  
      public MaskGeneratorHashingAlgorithm(int kmipValue)  
      {
          value = kmipValue;
          
          /* valid range between 1 and EXTENDED ordinal */
          if (kmipValue < 1 || kmipValue >= ParameterTypes.HashAlgorithmType.EXTENDED.ordinal()) 
          {
              // Range failures here report the ALGO_TYPE_ENUM key.
              throw new RuntimeException(new InvalidAttributeValueException(
                  Attribute.Types.CRYPTOGRAPHIC_PARAMETERS
                  .name(),
                  "ALGO_TYPE_ENUM"));
          }
          
          /* set the type */
          type = ParameterTypes.HashAlgorithmType.values()[kmipValue];
      }
      
      public MaskGeneratorHashingAlgorithm(String typeName) throws IllegalArgumentException 
      {
          if (typeName == null)
          {
              throw new IllegalArgumentException("need non-null typeName");
          }
          
          // Same exact name lookup as Hash, over the same enum.
          type = ParameterTypes.HashAlgorithmType.valueOf(typeName);
          
          if (type == ParameterTypes.HashAlgorithmType.UNUSED || 
              type == ParameterTypes.HashAlgorithmType.EXTENDED) 
          {
              throw new RuntimeException(new InvalidValueException()
                  .getMessage());
          }
          
          value = type.ordinal();
      }
  
      public String toString() 
      {
          return type.toString();
      }
      
      public String toUiString()
      {
          StringBuffer sb = new StringBuffer();
          
          sb.append("{");
          // The label spells out the full part name inside the braces.
          sb.append("MASK GENERATOR HASHING ALGORITHM ");
          sb.append(this);
          sb.append("}");
          
          return sb.toString();
      }
  
      public ParameterTypes.HashAlgorithmType getType() 
      {
          return type;
      }
      
      public int getValue() 
      {
          return value;
      }
  }
  
  /**
   * Holds the mask-generator choice, keyed by MaskGeneratorType, with the same construction rules;
   * like the class above, it has no equals or hashCode of its own.
   */
  public static class MaskGeneratorAlgorithm
  {     
      private ParameterTypes.MaskGeneratorType type;
      private int value = -1;
      
      public MaskGeneratorAlgorithm(ParameterTypes.MaskGeneratorType maskGenHashingAlgo)
      {
          this(maskGenHashingAlgo.ordinal());
      }
      
      public MaskGeneratorAlgorithm(ParameterTypes.MaskGeneratorType maskGenHashingAlgo, int value)
      {
          // Throws with the message incorrect value when the given number is not the ordinal of
          // the given type.
          this(maskGenHashingAlgo.ordinal());
          
          /* verify the value is correct */
          if (this.value != value) {
              throw new RuntimeException("incorrect value");
          }
      }
  
      public MaskGeneratorAlgorithm(int kmipValue) 
      {
          value = kmipValue;
          
          /* valid range between 1 and EXTENDED ordinal */
          if (kmipValue < 1 || kmipValue >= ParameterTypes.MaskGeneratorType.EXTENDED.ordinal()) 
          {
              // Range failures report the ALGO_TYPE_ENUM key.
              throw new RuntimeException(new InvalidAttributeValueException(
                  Attribute.Types.CRYPTOGRAPHIC_PARAMETERS
                  .name(),
                  "ALGO_TYPE_ENUM"));
          }
          
          /* set the type */
          type = ParameterTypes.MaskGeneratorType.values()[kmipValue];
      }
      
      public MaskGeneratorAlgorithm(String typeName) throws IllegalArgumentException 
      {
          if (typeName == null) {
              throw new IllegalArgumentException("need non-null typeName");
          }
          
          // Unknown names throw from valueOf, and UNUSED or EXTENDED are refused just after.
          type = ParameterTypes.MaskGeneratorType.valueOf(typeName);
          
          if (type == ParameterTypes.MaskGeneratorType.UNUSED || 
                  type == ParameterTypes.MaskGeneratorType.EXTENDED) {
              throw new RuntimeException(new InvalidValueException()
                  .getMessage());
          }
          
          value = type.ordinal();
      }
  
  
      public String toString() 
      {
          return type.toString();
      }
      
      public String toUiString()
      {
          StringBuffer sb = new StringBuffer();
          
          sb.append("{");
          sb.append("MASK GENERATOR ALGORITHM ");
          sb.append(this);
          sb.append("}");
          
          return sb.toString();
      }
  
      public ParameterTypes.MaskGeneratorType getType() 
      {
          return type;
      }
      
      public int getValue() 
      {
          return value;
      }
  }
  
  /**
   * Holds an int with no checks; ParametersValue handles it exactly like SaltLength, reading its
   * value field directly.
   */
  public static class TagLength
  {  
      int value;
      
      public TagLength(int taglength)  
          throws IllegalArgumentException    
      {
          value = taglength;   
      }
      
      public int getValue()
      { 
          return value;
      }
      
      public String toString() 
      {
          return String.valueOf(value);
      }
      
      public String toUiString()
      {
          StringBuffer sb = new StringBuffer();
          
          sb.append("{");
          sb.append("TAG LENGTH ");
          sb.append(this);
          sb.append("}");
          
          return sb.toString();
      }
  } 
  
  /**
   * One entry of the attribute, with eleven parts that may each be null. The object constructors
   * take the parts as given; the String constructors parse names into the enum wrappers and wrap
   * primitives, and each longer constructor chains to the next shorter one.
   */
  public static class ParametersValue implements 
      Serializable, AttributeValueInterface 
  {
      private static final long serialVersionUID = -205652669331014682L;
      /**
       * The fields are declared in the same order in which toString and toUiString append them.
       */
      private Mode blockCipherMode;
      private Hash hashingAlgorithm;
      private Padding padding;
      private Role role;
      private IVFlag ivFlag;
      private Crypto cryptoAlgo;
      private SaltLength saltLength;
      private PSource pSource;
      private MaskGeneratorAlgorithm maskGenerator;
      private MaskGeneratorHashingAlgorithm maskGenHashingAlgo;
      private TagLength tagLength;
      
      /**
       * Only the first four parts are set; the other seven stay null and count as absent in
       * toString, toUiString, equals and hashCode.
       */
      public ParametersValue(Mode mode, Hash hash, 
              Padding padding, Role roleValue) 
      {
          this.blockCipherMode     = mode;
          this.hashingAlgorithm    = hash;
          this.padding             = padding;
          this.role                = roleValue;
      }
      
      public ParametersValue(Mode mode, Hash hash, 
              Padding padding, Role roleValue, IVFlag ivFlag)
      {
          // Each longer constructor chains to the next shorter one and then sets only its extra
          // parts.
          this(mode, hash, padding, roleValue);
          this.ivFlag = ivFlag;
      }
      
      public ParametersValue(Mode mode, Hash hash, 
              Padding padding, Role roleValue, IVFlag ivFlag, Crypto cryptoAlgo)
      {
          this(mode, hash, padding, roleValue, ivFlag);
          this.cryptoAlgo = cryptoAlgo;
      }
      
      public ParametersValue(Mode mode, Hash hash, 
              Padding padding, Role roleValue, IVFlag ivFlag, Crypto cryptoAlgo, SaltLength saltLength)
      {
          this(mode, hash, padding, roleValue, ivFlag, cryptoAlgo);
          this.saltLength = saltLength;
      }
      
      public ParametersValue(Mode mode, Hash hash, 
              Padding padding, Role roleValue, IVFlag ivFlag, 
              Crypto cryptoAlgo, SaltLength saltLength, PSource pSource, MaskGeneratorAlgorithm maskGenerator, MaskGeneratorHashingAlgorithm maskGenHashingAlgo)
      {
          // Sets three parts at once on top of the seven-part form.
          this(mode, hash, padding, roleValue, ivFlag, cryptoAlgo, saltLength);
          this.pSource = pSource;
          this.maskGenerator = maskGenerator;
          this.maskGenHashingAlgo = maskGenHashingAlgo;
      }

      public ParametersValue(Mode mode, Hash hash, Padding padding,
              Role roleValue, IVFlag ivFlag, Crypto cryptoAlgo,
              SaltLength saltLength, PSource pSource, MaskGeneratorAlgorithm maskGenerator,
              MaskGeneratorHashingAlgorithm maskGenHashingAlgo, TagLength tagLength)
      {
          this(mode, hash, padding, roleValue, ivFlag, cryptoAlgo, 
                  saltLength, pSource, maskGenerator, maskGenHashingAlgo);
          this.tagLength = tagLength;
      }
      
      /**
       * A null name leaves that part null; a non-null name is parsed, so an unknown or sentinel
       * name throws from the wrapper constructor.
       */
      public ParametersValue(String mode, String hash, 
              String padding, String role)
      {
          this.blockCipherMode     = (mode == null ? null : new Mode(mode)); 
          this.hashingAlgorithm    = (hash == null ? null : new Hash(hash));
          this.padding             = (padding == null ? null : new Padding(padding));
          this.role                = (role == null ? null : new Role(role)); 
      }
      
      public ParametersValue(String mode, String hash, 
              String padding, String role, boolean ivFlag)
      {
          this(mode, hash, padding, role);
          // The boolean is always wrapped, so every String constructor from here on produces a
          // non-null ivFlag.
          this.ivFlag = new IVFlag(ivFlag);
      }
      
      public ParametersValue(String mode, String hash, 
              String padding, String role, boolean ivFlag, String cryptoAlgo)
      {
          this(mode, hash, padding, role, ivFlag);
          // A null cryptoAlgo reaches the Crypto constructor, which throws
          // IllegalArgumentException, so this part is required in this and every longer String
          // constructor.
          this.cryptoAlgo = new Crypto(cryptoAlgo);
      }
      
      public ParametersValue(String mode, String hash, 
              String padding, String role, boolean ivFlag, String cryptoAlgo, int saltLength)
      {
          this(mode, hash, padding, role, ivFlag, cryptoAlgo);
          // saltLength is a primitive, so this part is never null here, and 0 is stored as a real
          // length.
          this.saltLength = new SaltLength(saltLength);
      }
      
      public ParametersValue(String mode, String hash, 
              String padding, String role, boolean ivFlag, 
              String cryptoAlgo, int saltLength, byte[] pSource, String maskGenerator, String maskGenHashingAlgo)
      {
          this(mode, hash, padding, role, ivFlag, cryptoAlgo, saltLength);
          // The array is wrapped even when it is null, which gives a non-null PSource whose value
          // is null.
          this.pSource = new PSource(pSource);
          // Both mask-generator names are required, because a null makes the wrapper constructor
          // throw IllegalArgumentException.
          this.maskGenerator = new MaskGeneratorAlgorithm(maskGenerator);
          this.maskGenHashingAlgo = new MaskGeneratorHashingAlgorithm(maskGenHashingAlgo);
      }

      public ParametersValue(String mode, String hash, String padding,
              String role, boolean ivFlag, String cryptoAlgo,
              int saltLength, byte[] pSource, String maskGenerator,
              String maskGenHashingAlgo, int tagLength)
      {
          this(mode, hash, padding, role, ivFlag, cryptoAlgo, 
                  saltLength, pSource, maskGenerator, maskGenHashingAlgo);
          // The tag length is always wrapped, so this form yields a non-null tagLength.
          this.tagLength = new TagLength(tagLength);
      }
      
      /**
       * These getters return the stored parts directly, or null for a part that was never set.
       */
      public Mode getMode() 
      {
          return blockCipherMode;
      }
      
      public Hash getHash() 
      {
          return hashingAlgorithm;
      }
      
      public Padding getPadding() 
      {
          return padding;
      }
      
      public Role getRole() 
      {
          return role;
      }
      
      public IVFlag getIvFlag()
      {
          return ivFlag;
      }
      
      public Crypto getCrypto()
      {
          return cryptoAlgo;
      }
      
      public SaltLength getSaltLength()
      {
          return saltLength;
      }
      
      public PSource getPSource()
      {
          return pSource;
      }
      
      public MaskGeneratorAlgorithm getMaskGeneratorAlgorithm()
      {
          return maskGenerator;
      }
      
      public MaskGeneratorHashingAlgorithm getMaskGenHashAlgo()
      {
          return maskGenHashingAlgo;
      }
      
      public TagLength getTagLength()
      {
          return tagLength;
      }
             
      public String toString() 
      {
          // Joins each present part's toString with no separator, in field order; an entry with no
          // parts gives an empty string.
          StringBuffer sb = new StringBuffer();
          
          if (blockCipherMode != null) 
          {
              sb.append(blockCipherMode);
          }
          
          if (hashingAlgorithm != null) 
          {
              sb.append(hashingAlgorithm);
          }
          
          if (padding != null) 
          {
              sb.append(padding);
          }
          
          if (role != null) 
          {
              sb.append(role);
          }
          
          if (ivFlag != null)
          {
              sb.append(ivFlag);
          }
          
          if (cryptoAlgo != null)
          {
              sb.append(cryptoAlgo);
          }
          
          if (saltLength != null)
          {
              sb.append(saltLength);
          }
          
          if (pSource != null)
          {
              sb.append(pSource);
          }
          
          if (maskGenerator != null)
          {
              sb.append(maskGenerator);
          }
          
          if (maskGenHashingAlgo != null)
          {
              sb.append(maskGenHashingAlgo);
          }
          
          if (tagLength != null)
          {
              sb.append(tagLength);
          }
          return sb.toString();
      } 
      
      public String toUiString() 
      {
          StringBuffer sb = new StringBuffer();
          
          // The result is an outer pair of braces around the labelled groups; for example, with
          // only hash and role set it reads {{HASH h}{ROLE r}}, where h and r are the constants'
          // toString.
          sb.append("{");
          
          if (blockCipherMode != null) 
          {
              sb.append(blockCipherMode.toUiString());
          }
          
          if (hashingAlgorithm != null) 
          {
              sb.append(hashingAlgorithm.toUiString());
          }
          
          if (padding != null) 
          {
              sb.append(padding.toUiString());
          }
          
          if (role != null) 
          {
              sb.append(role.toUiString());
          }
          
          if (ivFlag != null)
          {
              sb.append(ivFlag.toUiString());
          }
          
          if (cryptoAlgo != null)
          {
              sb.append(cryptoAlgo.toUiString());
          }
          
          if (saltLength != null)
          {
              sb.append(saltLength.toUiString());
          }
          
          if (pSource != null)
          {
              sb.append(pSource.toUiString());
          }
          
          if (maskGenerator != null)
          {
              sb.append(maskGenerator.toUiString());
          }
          
          if (maskGenHashingAlgo != null)
          {
              sb.append(maskGenHashingAlgo.toUiString());
          }
          
          if (tagLength != null)
          {
              sb.append(tagLength.toUiString());
          }
          sb.append("}");
          
          return sb.toString();       
      }
      

      /* (non-Javadoc)
       * @see java.lang.Object#equals(java.lang.Object)
       */
      public boolean equals(Object o) 
      {
          boolean ans = false;
          
          // Only another ParametersValue can match.
          if (o != null && o instanceof ParametersValue) 
          {
              ParametersValue pv = (ParametersValue) o;
              
              // Each part must be null on both sides, or non-null and equal on both. The enum
              // wrappers use their own equals; IVFlag, SaltLength and TagLength compare their raw
              // value fields; PSource compares array contents with Arrays.equals; and the two
              // mask-generator parts compare getValue, since those classes do not override equals.
              if ((blockCipherMode     == null ? 
                      (pv.blockCipherMode == null) : 
                      (pv.blockCipherMode != null && blockCipherMode.equals(pv.blockCipherMode))) && 
                  (hashingAlgorithm == null ? 
                      (pv.hashingAlgorithm == null) : 
                      (pv.hashingAlgorithm != null && hashingAlgorithm.equals(pv.hashingAlgorithm))) &&
                  (padding == null ? 
                      (pv.padding == null) : 
                      (pv.padding != null && padding.equals(pv.padding))) &&
                  (role     == null ? 
                      (pv.role == null) : 
                      (pv.role != null && role.equals(pv.role))) &&
                  (ivFlag   == null ?
                      (pv.ivFlag == null) :
                      (pv.ivFlag != null && ivFlag.value == pv.ivFlag.value)) &&      
                  (cryptoAlgo == null ? 
                      (pv.cryptoAlgo == null) :
                      (pv.cryptoAlgo != null && cryptoAlgo.equals(pv.cryptoAlgo))) &&
                  (saltLength == null ? 
                      (pv.saltLength == null) :
                      (pv.saltLength != null && saltLength.value == pv.saltLength.value)) &&
                  (pSource == null ? 
                      (pv.pSource == null):
                      (pv.pSource != null && Arrays.equals(pSource.value, pv.pSource.value))) &&
                  (maskGenerator == null ?
                      (pv.maskGenerator == null) :
                      (pv.maskGenerator != null && maskGenerator.getValue() == pv.maskGenerator.getValue())) &&
                  (maskGenHashingAlgo == null ?
                      (pv.maskGenHashingAlgo == null) :
                      (pv.maskGenHashingAlgo != null && maskGenHashingAlgo.getValue() == pv.maskGenHashingAlgo.getValue())) &&
                  (tagLength == null ? 
                      (pv.tagLength == null) :
                      (pv.tagLength != null && tagLength.value == pv.tagLength.value)))
              {
                  ans = true;
              }
          }
          
          return ans;
      }
      
      /* (non-Javadoc)
       * @see java.lang.Object#hashCode()
       */
      public int hashCode() {
          // Adds one term per non-null part to a fixed seed, and each term depends only on what
          // equals compares, so equal values hash alike.
          int hash = 803339;
          
          if (blockCipherMode != null) 
          {
              hash += blockCipherMode.hashCode();
          }
          
          if (hashingAlgorithm != null) 
          {
              hash += hashingAlgorithm.hashCode();
          }
          
          if (padding != null) 
          {
              hash += padding.hashCode();
          }
          
          if (role != null) 
          {
              hash += role.hashCode();
          }
          
          if (ivFlag != null)
          {
              // 1231 and 1237 are the numbers Boolean.hashCode uses for true and false.
              hash += ivFlag.value ? 1231 : 1237;
          }
          
          if (cryptoAlgo != null)
          {
              hash += cryptoAlgo.hashCode();
          }
          
          if (saltLength != null)
          {
              hash += saltLength.value;
          }
          
          if (pSource != null)
          {
              // Arrays.hashCode hashes the array's contents, matching the Arrays.equals test in
              // equals.
              hash += Arrays.hashCode(pSource.value);
          }
          
          if (maskGenerator != null)
          {
              // The ordinal is added directly, since this class has no hashCode of its own.
              hash += maskGenerator.getValue();
          }
          
          if (maskGenHashingAlgo != null)
          {
              hash += maskGenHashingAlgo.getValue();
          }
          
          if (tagLength != null)
          {
              hash += tagLength.value;
          }		
          // Overflow in these additions wraps around, as int arithmetic does in Java.
          return hash;
      }
  }
  
  
  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString() 
  {
      // Renders each stored entry in iteration order: BRACE_OPEN, an index group, one group per
      // present part, then BRACE_CLOSE, with COMMA and SPACE between entries. The actual
      // characters come from KMIPAttributeSyntax.
      StringBuffer sb = new StringBuffer();
      IndexedAttributeValue iav;
      ParametersValue value;
      
      Iterator<IndexedAttributeValue> valuesIter = getIterator();
      
      while (valuesIter.hasNext()) 
      {
          sb.append(KMIPAttributeSyntax.BRACE_OPEN.value());
          iav = valuesIter.next();
          // The cast succeeds because setValue and addEntry admit only ParametersValue payloads.
          value = (ParametersValue) iav.getAVI();
          // The index group is BRACE_OPEN, the INDEX keyword name, SPACE, the entry's index and
          // BRACE_CLOSE.
          sb.append(
              (KMIPAttributeSyntax.BRACE_OPEN.value() 
              + KMIPAttributeKeywords.INDEX.name() 
              + KMIPAttributeSyntax.SPACE.value()
              + iav.getIndex() 
              + KMIPAttributeSyntax.BRACE_CLOSE.value() 
              )
              );
          
          // This space follows the index group for every entry, so the later deleteCharAt always
          // removes a space, even when no part is present.
          sb.append(KMIPAttributeSyntax.SPACE.value());
          
          // Part groups come in the order mode, padding, hash, role, IV flag, algorithm, salt
          // length, P source, mask generator, mask-generator hash, tag length, which puts padding
          // before hash, unlike ParametersValue.toString.
          if (value.getMode() != null) 
          {
              sb.append(
                  (KMIPAttributeSyntax.BRACE_OPEN.value() 
                  + KMIPAttributeKeywords.MODE.name() 
                  + KMIPAttributeSyntax.SPACE.value()
                  + value.getMode() 
                  + KMIPAttributeSyntax.BRACE_CLOSE.value() 
                  )
                  );
              
              sb.append(KMIPAttributeSyntax.SPACE.value());
          }
          
          if (value.getPadding() != null) 
          {
              sb.append(
                  (KMIPAttributeSyntax.BRACE_OPEN.value() 
                  + KMIPAttributeKeywords.PAD.name() 
                  + KMIPAttributeSyntax.SPACE.value()
                  + value.getPadding() 
                  + KMIPAttributeSyntax.BRACE_CLOSE.value() 
                  )
                  );
              
              sb.append(KMIPAttributeSyntax.SPACE.value());
          }
          
          if (value.getHash() != null) 
          {
              sb.append(
                  (KMIPAttributeSyntax.BRACE_OPEN.value() 
                  + KMIPAttributeKeywords.HASH.name() 
                  + KMIPAttributeSyntax.SPACE.value()
                  + value.getHash() 
                  + KMIPAttributeSyntax.BRACE_CLOSE.value() 
                  )
                  );
              
              sb.append(KMIPAttributeSyntax.SPACE.value());  
          }
          
          if (value.getRole() != null) 
          {
              sb.append(
                  (KMIPAttributeSyntax.BRACE_OPEN.value() 
                  + KMIPAttributeKeywords.ROLE.name() 
                  + KMIPAttributeSyntax.SPACE.value()
                  + value.getRole() 
                  + KMIPAttributeSyntax.BRACE_CLOSE.value()
                  )
                  );
          
              sb.append(KMIPAttributeSyntax.SPACE.value());
          }
          
          if (value.getIvFlag() != null)
          {
              // The flag prints as true or false.
              sb.append(
                  (KMIPAttributeSyntax.BRACE_OPEN.value() 
                  + KMIPAttributeKeywords.IV_FLAG.name() 
                  + KMIPAttributeSyntax.SPACE.value()
                  + value.getIvFlag() 
                  + KMIPAttributeSyntax.BRACE_CLOSE.value()
                  )
                  );
              
              sb.append(KMIPAttributeSyntax.SPACE.value());
          }
          
          if (value.getCrypto() != null)
          {
              sb.append(
                  (KMIPAttributeSyntax.BRACE_OPEN.value() 
                  + KMIPAttributeKeywords.CRYPTO.name() 
                  + KMIPAttributeSyntax.SPACE.value()
                  + value.getCrypto() 
                  + KMIPAttributeSyntax.BRACE_CLOSE.value()
                  )
                  );
              
              sb.append(KMIPAttributeSyntax.SPACE.value());
          }
          
          if (value.getSaltLength() != null)
          {
              // The salt length prints as its plain int text.
              sb.append(
                  (KMIPAttributeSyntax.BRACE_OPEN.value() 
                  + KMIPAttributeKeywords.SALT_LENGTH.name() 
                  + KMIPAttributeSyntax.SPACE.value()
                  + value.getSaltLength() 
                  + KMIPAttributeSyntax.BRACE_CLOSE.value()
                  )
                  );
              
              sb.append(KMIPAttributeSyntax.SPACE.value());
          }
          
          if (value.getPSource() != null)
          {
              sb.append(
                  (KMIPAttributeSyntax.BRACE_OPEN.value() 
                  + KMIPAttributeKeywords.P_SOURCE.name() 
                  + KMIPAttributeSyntax.SPACE.value()
                  + value.getPSource() 
                  + KMIPAttributeSyntax.BRACE_CLOSE.value()
                  )
                  );
              
              sb.append(KMIPAttributeSyntax.SPACE.value());
          }
          
          if (value.getMaskGeneratorAlgorithm() != null)
          {
              sb.append(
                  (KMIPAttributeSyntax.BRACE_OPEN.value() 
                  + KMIPAttributeKeywords.MASK_GENERATOR.name() 
                  + KMIPAttributeSyntax.SPACE.value()
                  + value.getMaskGeneratorAlgorithm() 
                  + KMIPAttributeSyntax.BRACE_CLOSE.value()
                  )
                  );
              
              sb.append(KMIPAttributeSyntax.SPACE.value());
          }
          
          if (value.getMaskGenHashAlgo() != null)
          {
              sb.append(
                  (KMIPAttributeSyntax.BRACE_OPEN.value() 
                  + KMIPAttributeKeywords.MASK_GENERATOR_HASHING_ALGO.name() 
                  + KMIPAttributeSyntax.SPACE.value()
                  + value.getMaskGenHashAlgo() 
                  + KMIPAttributeSyntax.BRACE_CLOSE.value()
                  )
                  );
              
              sb.append(KMIPAttributeSyntax.SPACE.value());
          }
          
          if (value.getTagLength() != null)
          {
              sb.append(
                  (KMIPAttributeSyntax.BRACE_OPEN.value() 
                  + KMIPAttributeKeywords.TAG_LENGTH.name() 
                  + KMIPAttributeSyntax.SPACE.value()
                  + value.getTagLength() 
                  + KMIPAttributeSyntax.BRACE_CLOSE.value()
                  )
                  );
              
              // Every group, the last included, is followed by SPACE; the trailing one is removed
              // just below.
              sb.append(KMIPAttributeSyntax.SPACE.value());
          }
          
          /* drop the trailing space */
          sb.deleteCharAt(sb.length() - 1);
          
          sb.append(KMIPAttributeSyntax.BRACE_CLOSE.value());
            
          // The separator is added only when another entry follows, so the result never ends with
          // a comma; with no entries the loop is skipped and an empty string is returned.
          if (valuesIter.hasNext())
          {
              sb.append((KMIPAttributeSyntax.COMMA.value() + 
                  KMIPAttributeSyntax.SPACE.value()));
          }
      }
              
      return sb.toString();
  }

}
