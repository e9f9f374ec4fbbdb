/*
 * Applies an add, update or delete of one KMIP attribute on the object named by the uuid
 * parameter, sending the change through kmipClient. doCmdExecute reads the parameters and copies
 * the attrValue properties, uppercasing values whose key appears in enumKeys. It then checks the
 * attribute name against validCertCmdAttrNames and chooses the index and the kmipClient call for
 * the operation. validateKMIPAttrValue turns the attribute name, index and property set into a
 * concrete Attribute, rejecting any key that attribute does not accept and any value missing from
 * its lookup table. A KLMException from validation or from the client is stored on the command
 * result rather than thrown.
 */
package com.ibm.tklm.commands.keycertgroup;

import com.ibm.tklm.commands.Utils;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.DualClusterRestricted;
import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.kmip.KMIPAttributeKeywords;
import com.ibm.tklm.common.vobjects.kmip.attributes.ApplicationSpecificInformation;
import com.ibm.tklm.common.vobjects.kmip.attributes.ContactInformation;
import com.ibm.tklm.common.vobjects.kmip.attributes.Custom;
import com.ibm.tklm.common.vobjects.kmip.attributes.CustomClient;
import com.ibm.tklm.common.vobjects.kmip.attributes.CustomServer;
import com.ibm.tklm.common.vobjects.kmip.attributes.Link;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectGroup;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.enums.AttributeCmdName;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

/**
 * Manage KMIP attributes
 */
@ReadOnly
@DelModRestricted
@DualClusterRestricted
public class CertAttributeUpdate
  extends AbstractKeyCertCommand
{
  /**
   * Source tag passed to every debug entry, exit and trace call in this class.
   */
  private static final String CLASS_NAME = CertAttributeUpdate.class.getName();

  /**
   * Builds the command from metadata; all setup is left to the superclass.
   */
  public CertAttributeUpdate(CommandMetadata cmdMetaData)
    throws CommandNotFoundException
  {
    super(cmdMetaData);
  }

  /**
   * Builds the command from command data; all setup is left to the superclass.
   */
  public CertAttributeUpdate(CommandData cmdData)
    throws CommandNotFoundException, CommandLoadException
  {
    super(cmdData);
  }

  /**
   * Parameter reads, validation and the client call share one try block, so the first failing step
   * stops the rest and its KLMException becomes the command's error; on success no result text is
   * set.
   */
  protected void doCmdExecute(CommandResultImpl cmdResult)
  {
    debug.entry("klmcli", CLASS_NAME, "doCmdExecute");
    try {
      // The second argument marks the uuid as required.
      String uuid = getUuidParameter("uuid", true);
      String operation = getParameterStringRequiredNonBlank("operation");
      // May be null; only update and delete on multi-valued attributes need it, and add never
      // reads it.
      Integer index = getParameterInteger("index");

      // convert "-attrValue" property values to uppercase if it's
      // enumValues, e.g. "mode=cbc" is converted to "mode=CBC".
      Properties attrProp = getParameterProperties("attrValue");
      String attrCmdName = getParameterStringRequiredNonBlank("attrName");
      // Stays null when no attrValue was given, which makes validateKMIPAttrValue fail with
      // CTGKM1527E for add and update; delete never reads it.
      Properties newAttrProp = null;

      if (attrProp != null) {
        newAttrProp = new Properties();

        // Only values are uppercased, and keys are copied as typed, so "mode=cbc" becomes
        // "mode=CBC" only if "mode" itself is a key of enumKeys; the keyword checks later compare
        // keys exactly.
        for (Map.Entry<Object,Object> entry : attrProp.entrySet()) {
          String key = (String) entry.getKey();
          String val = (String) entry.getValue();

          // needs to convert enum type to uppercase, e.g., "MODE=CBC"
          if (enumKeys.containsKey(key)) {
            val = val.toUpperCase();
          }
          newAttrProp.put(key, val);
        }
      }
      // Checked before the operation is looked at, so an unknown attribute name is reported as
      // CTGKM1522E even when the operation is also invalid.
      if (!validCertCmdAttrNames.containsKey(attrCmdName)) {
        throw new KLMException("CTGKM1522E", new Object[] { attrCmdName });
      }
      // Operation names are compared exactly; "Add" or "ADD" falls through to CTGKM1524E.
      if (operation.equals("add")) {
        
        //add attribute
          Attribute attr = validateKMIPAttrValue(attrCmdName, 0, newAttrProp);
          // Add always builds the value at index 0, whatever index was passed.
          kmipClient.addAttribute(uuid, attr);
    } 
      else if (operation.equals("update")) {
        // Multi-valued attributes need an explicit index: null gives CTGKM1523E and a negative
        // value gives CTGKM1521E.
        if(multiValuedCmdAttrNames.containsKey(attrCmdName)) {
          if (index == null) {
            throw new KLMException("CTGKM1523E");
          }
          if (index < 0) {
            throw new KLMException("CTGKM1521E");
          }          
        }
        else {
          // single-valued attributes always use index 0
          index = new Integer(0);
        }
        // Example: updating a multi-valued attribute with index 2 places the new value at position
        // 2 of the built attribute, which modifyAttribute then sends for the uuid.
        Attribute attr = validateKMIPAttrValue(attrCmdName, index, newAttrProp);
        kmipClient.modifyAttribute(uuid, attr);
      } else if (operation.equals("delete")) {
        // Same index rules as update; delete needs only the KMIP attribute name and the index, not
        // a value.
        if(multiValuedCmdAttrNames.containsKey(attrCmdName)) {
          if (index == null) {
            throw new KLMException("CTGKM1523E");
          }
          if (index < 0) {
            throw new KLMException("CTGKM1521E");
          }          
        }
        else {
          // single-valued attributes always use index 0
          index = new Integer(0);
        }
        
        // Maps the command-line name to the KMIP attribute name that deleteAttribute takes.
        String attrName = AttributeCmdName.toAttrName(attrCmdName);
        kmipClient.deleteAttribute(uuid, attrName, index);
      } else {
        // Reached for any operation other than add, update or delete, with the operation named in
        // the message.
        throw new KLMException("CTGKM1524E", new Object[] { operation }); 
      }
      
      // Logged only on success; the failure path traces the exception instead.
      debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
    } catch (KLMException e) {
      debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
      // Stored on the result rather than rethrown, so the framework reports it as the command
      // outcome.
      cmdResult.setException(e);
    }
  }

  /**
   * Validates the KMIP attribute values and properties. 
   * Throws a KLMException if validation fails.
   * 
   * @param attrCmdName the command line KMIP attribute name
   * @param index       the position of the attribute value in the list of attribute values
   * @param props       the properties associated with the attribute value
   * @return            the validated KMIP attribute object
   * @throws KLMException
   */
  private Attribute validateKMIPAttrValue (String attrCmdName, int index, Properties props)
    throws KLMException {
    // Checked first because every branch below reads from props; a missing attrValue parameter
    // ends up here.
    if (props == null) {
      throw new KLMException("CTGKM1527E", new Object[] { });
    }
    // Each branch walks these keys once to reject unexpected ones before reading the values it
    // accepts.
    Enumeration<Object> keys = props.keys();
    // ------------------------------------------------------------------------
    // Check for Contact Information or Object Group attributes
    // ------------------------------------------------------------------------    
    if (attrCmdName.equals(AttributeCmdName.OBJECT_GROUP.cmdName()) ||
        attrCmdName.equals(AttributeCmdName.CONTACT_INFORMATION.cmdName())) {
      // VALUE is the only key accepted for both of these attributes.
      while (keys.hasMoreElements()) {
        String key = (String) keys.nextElement();
        if (!key.equals(KMIPAttributeKeywords.VALUE.name())) {
          throw new KLMException("CTGKM1525E", new Object[] { key, attrCmdName });
        }
      }
      String value = props.getProperty(KMIPAttributeKeywords.VALUE.name());
      Attribute attr = null;
      if (attrCmdName.equals(AttributeCmdName.OBJECT_GROUP.cmdName())) {
        attr = new ObjectGroup();
        ObjectGroup objectGroup = (ObjectGroup)attr;
        // The object group stores its value at the given index.
        objectGroup.setValue(index, new ObjectGroup.ObjectGroupValue(value));
      } else {
        // Contact information is built from the value alone; the index is not used in this branch.
        attr = new ContactInformation(value);
      }
      return attr;
    }
    // ------------------------------------------------------------------------
    // Check for Cryptographic Parameters attribute
    // ------------------------------------------------------------------------    
    if (attrCmdName.equals(AttributeCmdName.CRYPTO_PARAMS.cmdName())) {
      // MODE, PAD, HASH and ROLE are each optional, but any other key fails with CTGKM1525E.
      while (keys.hasMoreElements()) {
        String key = (String) keys.nextElement();
        if (!key.equals(KMIPAttributeKeywords.MODE.name()) && 
            !key.equals(KMIPAttributeKeywords.PAD.name()) && 
            !key.equals(KMIPAttributeKeywords.HASH.name()) && 
            !key.equals(KMIPAttributeKeywords.ROLE.name())) {
          throw new KLMException("CTGKM1525E", new Object[] { key, attrCmdName });
        }
      }
      String mode = props.getProperty(KMIPAttributeKeywords.MODE.name());
      String pad = props.getProperty(KMIPAttributeKeywords.PAD.name());
      String hash = props.getProperty(KMIPAttributeKeywords.HASH.name());
      String role = props.getProperty(KMIPAttributeKeywords.ROLE.name());
      // An absent setting stays null and is passed on as null; a present one must be a key of its
      // lookup table, e.g. MODE=CBC passes only if validModes contains "CBC".
      if (mode != null && !validModes.containsKey(mode)) {
        throw new KLMException("CTGKM1530E", new Object[] { mode, KMIPAttributeKeywords.MODE.name() });
      }
      if (pad != null && !validPads.containsKey(pad)) {
        throw new KLMException("CTGKM1530E", new Object[] { pad, KMIPAttributeKeywords.PAD.name() });
      }
      if (hash != null &&!validHashes.containsKey(hash)) {
        throw new KLMException("CTGKM1530E", new Object[] { hash, KMIPAttributeKeywords.HASH.name() });
      }
      if (role != null &&!validRoles.containsKey(role)) {
        throw new KLMException("CTGKM1530E", new Object[] { role, KMIPAttributeKeywords.ROLE.name() });
      }
      Parameters params = new Parameters();
      // The constructor takes mode, hash, pad, role, an order different from the order the values
      // are read above.
      params.setValue(index,new Parameters.ParametersValue(mode, hash, pad, role));
      return params;
    }
    // ------------------------------------------------------------------------
    // Check for Name attribute 
    // ------------------------------------------------------------------------
    if (attrCmdName.equals(AttributeCmdName.NAME.cmdName())) {
      // Unlike the crypto parameters, both TYPE and VALUE are required here.
      while (keys.hasMoreElements()) {
        String key = (String) keys.nextElement();
        if (!key.equals(KMIPAttributeKeywords.TYPE.name()) && !key.equals(KMIPAttributeKeywords.VALUE.name())) {
          throw new KLMException("CTGKM1525E", new Object[] { key, attrCmdName });
        }
      }
      String type = props.getProperty(KMIPAttributeKeywords.TYPE.name());
      String value = props.getProperty(KMIPAttributeKeywords.VALUE.name());
      // Either value missing or empty produces one message listing both required keyword names.
      if (Utils.isEmptyOrNull(type) || Utils.isEmptyOrNull(value)) {
        String names = Arrays.toString(new String[] {
          KMIPAttributeKeywords.TYPE.name(),
          KMIPAttributeKeywords.VALUE.name()
        });
        throw new KLMException("CTGKM1528E", new Object[] { names, attrCmdName });
      }
      // Type must equal TEXT or URI exactly, which keeps NameType.valueOf below from throwing.
      if (!type.equals(Name.NameType.TEXT.name()) && !type.equals(Name.NameType.URI.name())) {
        throw new KLMException("CTGKM1530E", new Object[] { type, KMIPAttributeKeywords.TYPE.name() });
      }
      Name name = new Name();
      name.setValue(index,new Name.NameValue(Name.NameType.valueOf(type), value));
      return name;
    }
    // ------------------------------------------------------------------------
    // Check for Application Specific Information attribute
    // ------------------------------------------------------------------------
    if (attrCmdName.equals(AttributeCmdName.APPLICATION_SPECIFIC_INFORMATION.cmdName())) {
      // NAMESPACE and INFO are the only accepted keys, and both must be non-empty.
      while (keys.hasMoreElements()) {
        String key = (String) keys.nextElement();
        if (!key.equals(KMIPAttributeKeywords.NAMESPACE.name()) && !key.equals(KMIPAttributeKeywords.INFO.name())) {
          throw new KLMException("CTGKM1525E", new Object[] { key, attrCmdName });
        }
      }
      String namespace = props.getProperty(KMIPAttributeKeywords.NAMESPACE.name());
      String info = props.getProperty(KMIPAttributeKeywords.INFO.name());
      if (Utils.isEmptyOrNull(namespace) || Utils.isEmptyOrNull(info)) {
        String names = Arrays.toString(new String[] {
          KMIPAttributeKeywords.NAMESPACE.name(),
          KMIPAttributeKeywords.INFO.name()
        });
        throw new KLMException("CTGKM1528E", new Object[] { names, attrCmdName });
      }
      ApplicationSpecificInformation appSpecInfo = new ApplicationSpecificInformation();
      appSpecInfo.setValue(index,
          new ApplicationSpecificInformation.ApplicationSpecificInformationValue(namespace, info));
      return appSpecInfo;
    }
    // ------------------------------------------------------------------------
    // Check for Link attribute
    // ------------------------------------------------------------------------
    if (attrCmdName.equals(AttributeCmdName.LINK.cmdName())) {
      while (keys.hasMoreElements()) {
        String key = (String) keys.nextElement();
        if (!key.equals(KMIPAttributeKeywords.TYPE.name()) &&
            !key.equals(KMIPAttributeKeywords.LINKED_OBJECT_ID.name())) {
          throw new KLMException("CTGKM1525E", new Object[] { key, attrCmdName });
        }
      }
      // TYPE and LINKED_OBJECT_ID are both required and non-empty.
      String type = props.getProperty(KMIPAttributeKeywords.TYPE.name());
      String linkedObjId = props.getProperty(KMIPAttributeKeywords.LINKED_OBJECT_ID.name());
      if (Utils.isEmptyOrNull(type) || Utils.isEmptyOrNull(linkedObjId)) {
        String names = Arrays.toString(new String[] {
          KMIPAttributeKeywords.TYPE.name(),
          KMIPAttributeKeywords.LINKED_OBJECT_ID.name()
        });
        throw new KLMException("CTGKM1528E", new Object[] { names, attrCmdName });
      }
      // The link type must be a key of validLinks; the linked object id is passed on as given.
      if (!validLinks.containsKey(type)) {
        throw new KLMException("CTGKM1530E", new Object[] { type, KMIPAttributeKeywords.TYPE.name() });
      }
      Link link = new Link();
      link.setValue(index, new Link.LinkValue(type, linkedObjId));
      return link;
    }
    // ------------------------------------------------------------------------
    // Check for Custom attribute
    // ------------------------------------------------------------------------
    if (attrCmdName.equals(AttributeCmdName.CUSTOM_ATTRIBUTES.cmdName())) {
      // NAME and VALUE are the only accepted keys, and both must be non-empty.
      while (keys.hasMoreElements()) {
        String key = (String) keys.nextElement();
        if (!key.equals(KMIPAttributeKeywords.NAME.name()) && !key.equals(KMIPAttributeKeywords.VALUE.name())) {
          throw new KLMException("CTGKM1525E", new Object[] { key, attrCmdName });
        }
      }
      String _name = props.getProperty(KMIPAttributeKeywords.NAME.name());
      String value = props.getProperty(KMIPAttributeKeywords.VALUE.name());
      if (Utils.isEmptyOrNull(_name) || Utils.isEmptyOrNull(value)) {
        String names = Arrays.toString(new String[] {
          KMIPAttributeKeywords.NAME.name(),
          KMIPAttributeKeywords.VALUE.name()
        });
        throw new KLMException("CTGKM1528E", new Object[] { names, attrCmdName });
      }
      // "x-" names are client custom attributes, "y-" names are server custom attributes
      if (_name.startsWith("x-")) {
        // Example: NAME=x-owner, VALUE=ops yields a client custom attribute named x-owner with
        // value ops at the given index; z-owner or X-owner reaches CTGKM1529E because the prefix
        // test is case-sensitive.
        CustomClient custCli = new CustomClient(_name);
        custCli.setValue(index, new Custom.CustomValue(value));
        return custCli;
      } else if (_name.startsWith("y-")) {
        // Names starting with "y-" become a server custom attribute.
        CustomServer custServ = new CustomServer(_name);
        custServ.setValue(index, new Custom.CustomValue(value));
        return custServ;
      } else {
        // The two accepted prefixes are passed as message arguments.
        throw new KLMException("CTGKM1529E", new Object[] { "x-", "y-" });
      }
    }
    // Reached by any attribute name that none of the branches above matched, with the same message
    // as the name check in doCmdExecute.
    throw new KLMException("CTGKM1522E", new Object[] { attrCmdName });
  }
}
