/*
 * Static helpers for the KMIP adapter. Most of them convert between the integer codes carried in
 * KMIP messages and the server's own enums or strings: object types, certificate types,
 * algorithms, states and link types. Others check a set of attribute names against an allowed set,
 * move attribute values to and from hex-encoded TTLV strings, and reconcile requested
 * cryptographic parameters with those stored on a key. One encoder, one decoder and one message
 * resource are shared by every method. Most converters throw KMIPException code 7 on input they do
 * not recognise, but the object-type converters log the problem and return null or 0 instead.
 */
package com.ibm.tklm.kmip.adapter;

import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.DigitalSignatureAlgorithm;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.enums.AlgorithmType;
import com.ibm.tklm.common.vobjects.kmip.enums.LinkType;
import com.ibm.tklm.common.vobjects.kmip.enums.StateType;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPSessionContext;
import com.ibm.tklm.kmip.attributes.ApplicationSpecificID;
import com.ibm.tklm.kmip.attributes.CryptographicParameters;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.attributes.KMIPAttributeValue;
import com.ibm.tklm.kmip.attributes.Name;
import com.ibm.tklm.kmip.attributes.Primitive;
import com.ibm.tklm.kmip.attributes.UsageLimits;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.decoder.TTLVDecoder;
import com.ibm.tklm.kmip.encoder.TTLVEncoder;
import com.ibm.tklm.kmip.util.Utilities;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class AdapterUtilities
{
  private static Logger logger = Logger.getLogger(AdapterUtilities.class.getName());

  /**
   * A single encoder and decoder instance serve every call to getAttributeValueAsTTLVString and
   * getAttributeValueFromTTLVString.
   */
  private static TTLVEncoder ttlvEncoder = new TTLVEncoder();
  private static TTLVDecoder ttlvDecoder = new TTLVDecoder();
  /**
   * The CTGKM1509E text from this resource begins the message of most exceptions thrown below.
   */
  private static com.ibm.tklm.common.nls.PropertyResource tpr = new com.ibm.tklm.common.nls.PropertyResource("com.ibm.tklm.messages.");

  public static final String FORMAT_RAW = "RAW";
  public static final String FORMAT_PKCS1 = "PKCS1";
  public static final String FORMAT_PKCS_1 = "PKCS#1";
  public static final String FORMAT_PKCS8 = "PKCS8";
  public static final String FORMAT_PKCS_8 = "PKCS#8";
  public static final String FORMAT_X509 = "X.509";
  public static final String FORMAT_TRANSPARENT_RSA_PRIVATE_KEY = "Transparent RSA Private Key";
  public static final String FORMAT_TRANSPARENT_SYMMETRIC_KEY = "Transparent Symmetric Key";

  public static boolean isNull(Object x)
  {
    if (x == null) return true; else return false;
  }

  /**
   * Maps object type codes 1 to 8 onto the enum; it is the inverse of getCryptographicObjectType.
   * Any other code is logged in hex and yields null rather than an exception, so callers must
   * check the result.
   */
  public static ObjectType.ObjectTypes getTKLMObjectType(int object_type) {
    switch (object_type) {
      case 1:
        return ObjectType.ObjectTypes.CERTIFICATE;
      case 2:
        return ObjectType.ObjectTypes.SYMMETRIC_KEY;
      case 3:
        return ObjectType.ObjectTypes.PUBLIC_KEY;
      case 4:
        return ObjectType.ObjectTypes.PRIVATE_KEY;
      case 5:
        return ObjectType.ObjectTypes.SPLIT_KEY;
      case 6:
        return ObjectType.ObjectTypes.TEMPLATE;
      case 7:
        return ObjectType.ObjectTypes.SECRET_DATA;
      case 8:
        return ObjectType.ObjectTypes.OPAQUE_OBJECT;
    }

    logger.error("Unknown KMIP Object Type: " + Utilities.intToHex(object_type));

    return null;
  }

  /**
   * Only code 1 ("X.509") and code 2 ("PGP") are known; getCertificateType does the reverse, and
   * any other code throws KMIPException 7.
   */
  public static String getCertificateLCertType(int certificateType)
    throws KMIPException
  {
    if (certificateType == 1)
      return "X.509";
    if (certificateType == 2) {
      return "PGP";
    }
    throw new KMIPException(7, tpr.getString("CTGKM1509E")  + " certificate type : " + Utilities.intToHex(certificateType));
  }

  /**
   * Matching uses equals, so it is case-sensitive: "x.509" throws, as does null.
   */
  public static int getCertificateType(String lCertTypeName)
    throws KMIPException
  {
    if (lCertTypeName == null) {
      throw new KMIPException(7, tpr.getString("CTGKM1509E") + " certificate type : null");
    }
    if ("X.509".equals(lCertTypeName))
      return 1;
    if ("PGP".equals(lCertTypeName)) {
      return 2;
    }
    throw new KMIPException(7, tpr.getString("CTGKM1509E") + " certificate type: " + lCertTypeName);
  }

  /**
   * Only null is rejected here; parsing and the rejection of unknown names are left to
   * DigitalSignatureAlgorithmValue.
   */
  public static int getDigitalSignatureAlgorithm(String algorithm)
    throws KMIPException
  {
    if (algorithm == null) {
      throw new KMIPException(7, "Digital Signature Algorithm string is null");
    }

    return (new DigitalSignatureAlgorithm.DigitalSignatureAlgorithmValue(algorithm)).getIntValue();
  }

  /**
   * t must be non-null. An unknown type is logged and returns 0, which lies outside the valid
   * range 1 to 8.
   */
  public static int getCryptographicObjectType(ObjectType t)
  {
    ObjectType.ObjectTypes ot = t.getObjectType();
    if (ot.equals(ObjectType.ObjectTypes.CERTIFICATE))
      return 1;
    if (ot.equals(ObjectType.ObjectTypes.SYMMETRIC_KEY))
      return 2;
    if (ot.equals(ObjectType.ObjectTypes.PUBLIC_KEY))
      return 3;
    if (ot.equals(ObjectType.ObjectTypes.PRIVATE_KEY))
      return 4;
    if (ot.equals(ObjectType.ObjectTypes.SPLIT_KEY))
      return 5;
    if (ot.equals(ObjectType.ObjectTypes.TEMPLATE))
      return 6;
    if (ot.equals(ObjectType.ObjectTypes.SECRET_DATA))
      return 7;
    if (ot.equals(ObjectType.ObjectTypes.OPAQUE_OBJECT)) {
      return 8;
    }
    logger.error("Unknown object type: " + ot);
    return 0;
  }

  /**
   * Matching ignores case, and several aliases share one code: "DESede", "3DES" and the TRIPLE_DES
   * enum name all give 2, "HmacSHA2" gives 9 and "HmacSHA5" gives 11. Codes 8 and 10 have no name
   * here, and an unrecognised name is logged and then throws.
   */
  public static int getCryptographicAlgorithm(String algorithm)
    throws KMIPException
  {
    if (algorithm == null) {
      throw new KMIPException(7, tpr.getString("CTGKM1509E") + " cryptographic algorithm : null");
    }
    if ("AES".equalsIgnoreCase(algorithm))
      return 3;
    if ("RSA".equalsIgnoreCase(algorithm))
      return 4;
    if (("DESede".equalsIgnoreCase(algorithm)) || ("3DES".equalsIgnoreCase(algorithm)) || (AlgorithmType.TRIPLE_DES.name().equalsIgnoreCase(algorithm)))
      return 2;
    if ("DES".equalsIgnoreCase(algorithm))
      return 1;
    if ("DSA".equalsIgnoreCase(algorithm))
      return 5;
    if ("ECDSA".equalsIgnoreCase(algorithm))
      return 6;
    if (algorithm.equalsIgnoreCase("HmacSHA1"))
      return 7;
    if ((algorithm.equalsIgnoreCase("HmacSHA256")) || (algorithm.equalsIgnoreCase("HmacSHA2")))
      return 9;
    if ((algorithm.equalsIgnoreCase("HmacSHA512")) || (algorithm.equalsIgnoreCase("HmacSHA5")))
      return 11;
    if (algorithm.equalsIgnoreCase("HmacMD5"))
      return 12;
    logger.error("Could not determine key algorithm (" + algorithm + ")");
    throw new KMIPException(7,  tpr.getString("CTGKM1509E") + " cryptographic algorithm : " + algorithm);
  }

  /**
   * Returns enum names that the string overload accepts, so each of the ten codes round-trips; for
   * example 2 gives "TRIPLE_DES", which maps back to 2.
   */
  public static String getCryptographicAlgorithm(int alg)
    throws KMIPException
  {
    switch (alg)
    {
    case 3:
      return AlgorithmType.AES.name();
    case 4:
      return AlgorithmType.RSA.name();
    case 2:
      return AlgorithmType.TRIPLE_DES.name();
    case 5:
      return AlgorithmType.DSA.name();
    case 1:
      return AlgorithmType.DES.name();
    case 6:
      return AlgorithmType.ECDSA.name();
    case 7:
      return AlgorithmType.HmacSHA1.name();
    case 9:
      return AlgorithmType.HmacSHA256.name();
    case 11:
      return AlgorithmType.HmacSHA512.name();
    case 12:
      return AlgorithmType.HmacMD5.name();
    }
    throw new KMIPException(7, tpr.getString("CTGKM1509E") + " cryptographic algorithm: " + Utilities.intToHex(alg));
  }

  /**
   * Index of the first element equal to value, or -1 when none is (a null value matches no element).
   */
  public static int contains(String[] array, String value)
  {
    if (array != null && value != null) {
      for (int i = 0; i < array.length; i++) {
        if (value.equals(array[i])) {
          return i;
        }
      }
    }
    return -1;
  }

  /**
   * Names the bits of a Cryptographic Usage Mask, separated by ", ".
   */
  public static String getUsage(int usage)
  {
    return Utilities.getUsage(usage);
  }

  /**
   * getState and getLObjectState are inverses over codes 1 to 6. A null StateType or a code
   * outside that range throws KMIPException 7.
   */
  public static int getState(StateType s)
    throws KMIPException
  {
    if (s == StateType.PRE_ACTIVE)
      return 1;
    if (s == StateType.ACTIVE)
      return 2;
    if (s == StateType.DEACTIVATED)
      return 3;
    if (s == StateType.COMPROMISED)
      return 4;
    if (s == StateType.DESTROYED)
      return 5;
    if (s == StateType.DESTROYED_COMPROMISED) {
      return 6;
    }
    throw new KMIPException(7, tpr.getString("CTGKM1509E") + " state : " + s);
  }

  public static StateType getLObjectState(int state)
    throws KMIPException
  {
    switch (state) {
    case 1:
      return StateType.PRE_ACTIVE;
    case 2:
      return StateType.ACTIVE;
    case 3:
      return StateType.DEACTIVATED;
    case 4:
      return StateType.COMPROMISED;
    case 5:
      return StateType.DESTROYED;
    case 6:
      return StateType.DESTROYED_COMPROMISED;
    }
    throw new KMIPException(7, tpr.getString("CTGKM1509E") + " state : " + Utilities.intToHex(state));
  }

  /**
   * Gathers the attribute names into a set, so a name repeated in the array is checked only once.
   * A null or empty array passes without any check.
   */
  public static void checkAllowedAttributes(TreeSet<String> allowedAttributeNames, Attribute[] attributes, int op)
    throws KMIPException
  {
    if ((attributes == null) || (attributes.length == 0)) {
      return;
    }

    TreeSet names = new TreeSet();

    for (int i = 0; i < attributes.length; i++) {
      names.add(attributes[i].getAttributeName());
    }

    checkAllowedAttributes(allowedAttributeNames, names, op);
  }

  /**
   * Accepts only link codes 257 to 263. Unlike the other converters it throws with code 256, and
   * it renders the rejected value through getEnumerationAsString.
   */
  public static LinkType getLinkType(int value)
    throws KMIPException
  {
    if (value == 259)
      return LinkType.PRIVATE_KEY;
    if (value == 258)
      return LinkType.PUBLIC_KEY;
    if (value == 260)
      return LinkType.DERIVATION_BASE_OBJECT;
    if (value == 261)
      return LinkType.DERIVED_KEY;
    if (value == 257)
      return LinkType.CERTIFICATE;
    if (value == 262)
      return LinkType.REPLACEMENT_OBJECT;
    if (value == 263)
      return LinkType.REPLACED_OBJECT;
    throw new KMIPException(256, "Linktype does not have internal server representation equivalent: " + Utilities.getEnumerationAsString(4325451, value));
  }

  /**
   * If the name set is null or empty, the check passes. If the allowed set is null or empty,
   * checking is switched off altogether. Names starting with "x-" always pass, and names starting
   * with "y-" pass only when op is 8. Every other name not in the allowed set is collected, and
   * one exception lists them all.
   */
  public static void checkAllowedAttributes(TreeSet<String> allowedAttributeNames, TreeSet<String> attributeNames, int op) throws KMIPException {
    if ((attributeNames == null) || (attributeNames.size() == 0)) {
      return;
    }
    if ((allowedAttributeNames != null) && (allowedAttributeNames.size() > 0)) {
      StringBuilder errorCauses = null;
      for (String attrName : attributeNames)
      {
        // Example: with allowed {"Name"}, names {"Foo", "Name", "y-a"} and op 3, the message ends
        // "Foo, y-a". The TreeSet iterates in sorted order, which puts "Foo" before "y-a".
        if ((!attrName.startsWith("x-")) && (!allowedAttributeNames.contains(attrName)))
        {
          boolean yPrefix = attrName.startsWith("y-");
          if ((8 == op) && (yPrefix)) continue;
          if (errorCauses != null) {
            errorCauses.append(", ");
            errorCauses.append(attrName);
          } else {
            errorCauses = new StringBuilder();
            errorCauses.append(attrName);
          }
        }
      }
      if (errorCauses != null) {
        Utilities.getOperationAsString(op);
        // The collected names are appended straight after the resource text, with no separator
        // between them.
        throw new KMIPException(7, tpr.getString("CTGKM1509E") + errorCauses.toString());
      }
    }
  }

  /**
   * Chooses which candidate attribute is the new one. First it returns the first candidate whose
   * value equals attrValue. Failing that, a lone candidate is returned when nothing exists yet.
   * Otherwise it removes the existing attributes from the candidates and returns the single one
   * left. If none is left it returns null; if several are left it logs them all and returns the
   * first. Null or empty candidates give null.
   */
  public static KMIPAttribute getNewAttribute(boolean excludeArchive, String attrName, KMIPAttributeValue attrValue, ArrayList<KMIPAttribute> existingAttributes, ArrayList<KMIPAttribute> candidateAttributes)
  {
    if ((candidateAttributes == null) || (candidateAttributes.size() == 0)) {
      return null;
    }

    // This sets count to total on the caller's UsageLimits object before matching, so the equality
    // test below compares that adjusted value.
    if (("Usage Limits".equals(attrName)) && ((attrValue instanceof UsageLimits))) {
      UsageLimits usageLimits = (UsageLimits)attrValue;
      usageLimits.setCount(usageLimits.getTotal());
    }

    for (int i = 0; i < candidateAttributes.size(); i++) {
      KMIPAttribute attribute = candidateAttributes.get(i);

      if ((attribute != null) && (attrValue.equals(attribute.getValue())))
        return attribute;
    }
    int existingAttributesSize;
    if (existingAttributes == null)
      existingAttributesSize = 0;
    else {
      existingAttributesSize = existingAttributes.size();
    }

    if ((existingAttributesSize == 0) && (candidateAttributes.size() == 1))
    {
      return candidateAttributes.get(0);
    }
    // remove() matches by equals and changes the caller's candidate list itself.
    for (int i = 0; i < existingAttributesSize; i++) {
      candidateAttributes.remove(existingAttributes.get(i));
    }
    if (candidateAttributes.size() == 1)
    {
      return candidateAttributes.get(0);
    }if (candidateAttributes.size() == 0)
    {
      logger.error("No new attributes");
      return null;
    }

    logger.error("More than one attribute changed, returning the first one");
    for (int i = 0; i < candidateAttributes.size(); i++) {
      logger.error(i + ": " + candidateAttributes.get(i).toString());
    }
    return candidateAttributes.get(0);
  }

  /**
   * value is expected to be attribute_name followed by hex TTLV; for example, "x-foo" followed by
   * hex has its first 5 characters stripped. If value is shorter than the name, substring throws
   * StringIndexOutOfBoundsException.
   */
  public static KMIPDataTypeObject getAttributeValueFromTTLVString(String value, String attribute_name) throws KMIPException
  {
    // the attribute name prefixes the hex-encoded TTLV value
    String ttlvValue = value.substring(attribute_name.length());

    KMIPDataTypeObject decodedValue = null;
    try {
      InputStream is = new ByteArrayInputStream(Utilities.hexStringToByteArray(ttlvValue));
      decodedValue = ttlvDecoder.decode(is);
    } catch (Exception e) {
      logger.debug("Error decoding custom attribute value, maybe it's not TTLV?", e);
    }

    // A decode exception is only logged at debug level. Both that case and a null result fall
    // through to the text fallback below.
    if (decodedValue != null)
    {
      return decodedValue;
    }

    logger.error("Attribute value not encoded TTLV");

    // The fallback text is the whole input, including the attribute-name prefix.
    return new KMIPDataTextString(4325387, value);
  }

  /**
   * This is the counterpart of getAttributeValueFromTTLVString without the name prefix. The value
   * is TTLV-encoded and then hex-encoded, and any encoder exception is rethrown as KMIPException
   * 256.
   */
  public static String getAttributeValueAsTTLVString(KMIPDataTypeObject kmipDataTypeObject) throws KMIPException
  {
    Exception ue = null;

    String ttlvEncodedValue = null;
    try {
      ttlvEncodedValue = Utilities.byteArrayToHexString(ttlvEncoder.encode(kmipDataTypeObject));
    } catch (Exception e) {
      ue = e;
    }

    if (ue != null) {
      throw new KMIPException(256, Messages.getString("TKLMAdapter.1"));
    }

    return ttlvEncodedValue;
  }

  /**
   * Builds a fixed placeholder value for six named attributes and for any custom name starting
   * with "x-" or "y-". Any other name throws KMIPException 7.
   */
  public static KMIPAttributeValue createDummyValue(String attrName)
    throws KMIPException
  {
    if ("Usage Limits".equals(attrName))
    {
      return new UsageLimits(1L, 1L, 2);
    }if ("Name".equals(attrName))
    {
      return new Name("DummyName", 1);
    }if ("Object Group".equals(attrName))
    {
      return new Primitive(new KMIPDataTextString(4325387, "Dummy Object Group"));
    }if ("Application Specific Information".equals(attrName))
    {
      return new ApplicationSpecificID("Dummy App Name", "Dummy App ID");
    }if ("Cryptographic Parameters".equals(attrName))
    {
      return new CryptographicParameters(1, 1, 1, 1);
    }if ("Contact Information".equals(attrName))
    {
      return new Primitive(new KMIPDataTextString(4325387, "Dummy Owner"));
    }if ((attrName.startsWith("x-")) || (attrName.startsWith("y-")))
    {
      return new Primitive(new KMIPDataTextString(4325387, "Dummy Custom String Attribute"));
    }throw new KMIPException(7, tpr.getString("CTGKM1509E") + " attribute name : " + attrName);
  }

  /**
   * Reconciles a common attribute value with the values given separately for the public and
   * private key. With no common value, the public value is returned only if it equals the private
   * one. With a common value, each side must be null or equal to it. For example, avi A with
   * public null and private A returns A, while avi A with public B throws.
   */
  public static Object matchCommonPublicPrivate(Object avi, Object pubAVI, Object priAVI, String attributeName)
    throws KMIPException
  {
    if (isNull(avi)) {
      if (Utilities.equals(pubAVI, priAVI)) {
        return pubAVI;
      }

      throw new KMIPException(7, tpr.getString("CTGKM1509E") + " attributeName: " + attributeName);
    }

    boolean pubNull = isNull(pubAVI);
    boolean priNull = isNull(priAVI);
    if ((pubNull) && (priNull)) {
      return avi;
    }
    if (((pubNull) || (Utilities.equals(avi, pubAVI))) && ((priNull) || (Utilities.equals(avi, priAVI))))
    {
      return avi;
    }

    throw new KMIPException(7, tpr.getString("CTGKM1509E") + "attributeName: " + attributeName);
  }

  /**
   * checkOnline tests bit 0x1 and checkArchive tests bit 0x2. For example, 3 makes both true,
   * while 2 makes only checkArchive true.
   */
  public static boolean checkOnline(int allowedBits)
  {
    return (allowedBits & 0x1) == 1;
  }
  public static boolean checkArchive(int allowedBits) {
    return (allowedBits & 0x2) == 2;
  }

  /**
   * A null stored attribute throws code 10. A null request takes the first stored value; if the
   * attribute holds no values, convert returns an empty array and [0] throws
   * ArrayIndexOutOfBoundsException. Otherwise the request's own object is returned when any stored
   * value matches on all four fields, and code 10 is thrown when none does.
   */
  public static CryptographicParameters checkCryptoParameters(KMIPSessionContext context, CryptographicParameters cParams, Parameters attributeCParams)
    throws KMIPException
  {
    if (attributeCParams == null) {
      throw new KMIPException(10, "No Cryptographic Parameters attribute values specified for the Encryption and/or MAC/Signature Key");
    }

    if (cParams == null) {
      return convert(attributeCParams, 1)[0];
    }
    Iterator i = attributeCParams.getIterator();
    while (i.hasNext()) {
      IndexedAttributeValue iTaken = (IndexedAttributeValue)i.next();
      Parameters.ParametersValue cTaken = (Parameters.ParametersValue)iTaken.getAVI();

      if (compareCryptoParams(cParams, cTaken))
      {
        return cParams;
      }
    }
    throw new KMIPException(10, "Cryptographic Parameters specified in request does not match any Cryptographic Parameter attribute value specified for the Encryption and/or MAC/Signature Key");
  }

  /**
   * A field that is null in the request matches only a field absent from the stored value. For
   * example, request mode 1 with null padding matches stored mode 1 with no padding, but does not
   * match stored padding 2.
   */
  private static boolean compareCryptoParams(CryptographicParameters cParams, Parameters.ParametersValue cTaken)
  {
    NullInteger bcm = new NullInteger(cParams.getBlockCipherMode());
    NullInteger pm = new NullInteger(cParams.getPaddingMethod());
    NullInteger ha = new NullInteger(cParams.getHashingAlgorithm());
    NullInteger krt = new NullInteger(cParams.getKeyRoleType());

    Integer taken_mode = null;
    Integer taken_padding = null;
    Integer taken_hash = null;
    Integer taken_role = null;

    Parameters.Mode existing_mode = cTaken.getMode();

    if (existing_mode != null) {
      taken_mode = existing_mode.getValue();
    }

    Parameters.Padding existing_padding = cTaken.getPadding();

    if (existing_padding != null) {
      taken_padding = existing_padding.getValue();
    }

    Parameters.Hash existing_hash = cTaken.getHash();

    if (existing_hash != null) {
      taken_hash = existing_hash.getValue();
    }

    Parameters.Role existing_role = cTaken.getRole();

    if (existing_role != null) {
      taken_role = existing_role.getValue();
    }

    if (!bcm.equals(taken_mode)) return false;
    if (!pm.equals(taken_padding)) return false;
    if (!ha.equals(taken_hash)) return false;
    return krt.equals(taken_role);
  }

  /**
   * Copies at most maxcpc stored values, in iterator order, into CryptographicParameters, with
   * absent fields left null. A null input or a maxcpc of 0 or less gives an empty array, never
   * null.
   */
  public static CryptographicParameters[] convert(Parameters cParams, int maxcpc)
  {
    ArrayList returnCParmArray = new ArrayList();

    if ((cParams == null) || (maxcpc <= 0)) {
      return (CryptographicParameters[])returnCParmArray.toArray(new CryptographicParameters[0]);
    }
    Iterator i = cParams.getIterator();
    for (int index = 0; (i.hasNext()) && (index < maxcpc); index++) {
      Integer block_cipher_mode = null;
      Integer padding_method = null;
      Integer hash_algorithm = null;
      Integer key_role_type = null;

      IndexedAttributeValue iTaken = (IndexedAttributeValue)i.next();

      Parameters.ParametersValue cTaken = (Parameters.ParametersValue)iTaken.getAVI();

      Parameters.Mode existing_mode = cTaken.getMode();

      if (existing_mode != null) {
        block_cipher_mode = existing_mode.getValue();
      }

      Parameters.Padding existing_padding = cTaken.getPadding();

      if (existing_padding != null) {
        padding_method = existing_padding.getValue();
      }

      Parameters.Hash existing_hash = cTaken.getHash();

      if (existing_hash != null) {
        hash_algorithm = existing_hash.getValue();
      }

      Parameters.Role existing_role = cTaken.getRole();

      if (existing_role != null) {
        key_role_type = existing_role.getValue();
      }

      returnCParmArray.add(new CryptographicParameters(block_cipher_mode, padding_method, hash_algorithm, key_role_type));
    }

    return (CryptographicParameters[])returnCParmArray.toArray(new CryptographicParameters[0]);
  }

  /**
   * Wraps a possibly null Integer so that null equals only null. A non-null value defers to
   * Integer.equals, which requires an Integer of the same value. Only equals is overridden.
   */
  private static class NullInteger
  {
    private Integer value = null;

    NullInteger(Integer value) {
      this.value = value;
    }

    public boolean equals(Object o) {
      boolean result = false;
      if (this.value == null) {
        if (o == null)
          result = true;
      }
      else {
        result = this.value.equals(o);
      }
      return result;
    }
  }
}
