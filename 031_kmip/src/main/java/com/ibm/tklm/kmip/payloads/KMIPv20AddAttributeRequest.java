/*
 * Models the Add Attribute request in its version 2.0 form: an optional unique identifier and one
 * attribute. Values come either from the caller or from a parsed object list. When parsing, the
 * attribute struct is handed to an attribute parser obtained from KMIPConfig. checkParsed then
 * requires that an attribute exists and carries no index. getKMIPDataTypeObjects wraps the
 * attribute's version 2.0 encoding in an Attribute structure for sending.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPConfig;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.KMIPAttributeParser;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * The Add Attribute request payload is defined as follows
 * Structure requirements:
 *      Request Payload STRUCTURE
 *          Unique Identifier is OPTIONAL (supported by coder)
 *          Attribute is REQUIRED (supported by coder)
 */
public class KMIPv20AddAttributeRequest extends KMIPRequestPayload {
   private static Logger logger = Logger.getLogger(KMIPv20AddAttributeRequest.class.getName());

   protected KMIPDataTextString uniqueIdentifier;
   /**
    * May be null after construction; checkParsed rejects that case.
    */
   protected KMIPAttribute attribute;

   /**
    * The attribute is stored as given, with no null or index check; those checks happen only in
    * checkParsed.
    */
   public KMIPv20AddAttributeRequest(String aUniqueIdentifier, KMIPAttribute aAttribute) {
      if (aUniqueIdentifier != null) {
         uniqueIdentifier = new KMIPDataTextString(4325524, aUniqueIdentifier);
      }

      attribute = aAttribute;
   }

   public KMIPv20AddAttributeRequest(ParsingContext context, ArrayList<KMIPDataTypeObject> objects, int index,
         int size) throws KMIPException {
      logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));

      int tag;
      KMIPDataTypeObject object;
      // Created on the first Attribute tag and reused for any later one in the same payload.
      KMIPAttributeParser attributeParser = null;

      while (index < size) {
         object = objects.get(index++);

         if (object == null) {
            logger.debug(KMIPText.getParsedObjectIsNullText());
         } else {
            tag = object.getTag();

            switch (tag) {

            case 4325524: // uniqueIdentifier
               if (writeValue(uniqueIdentifier, tag)) {
                  uniqueIdentifier = object.getDataTextString(tag);
               }
               break;

            case 4325692: // Attribute
               if (writeValue(attribute, tag)) {

                  // we only want to create this once
                  if (attributeParser == null) {
                     attributeParser = KMIPConfig.getInstance().getAttributeParser(context);
                  }

                  // A later Attribute tag replaces the earlier one only when writeValue allows it.
                  attribute = attributeParser.parseAttribute(context, object.getDataStruct(tag));
               }
               break;

            default:
               handleUnrecognized(context, object);
            }
         }
      }
   }

   /**
    * Both rejections use error code 7. When an attribute is present and has no index, validation
    * is handed to the attribute's own checkParsed.
    */
   @Override
   public void checkParsed() throws KMIPException {
      if (attribute == null) {
         throw new KMIPException(7, "Attribute is not specified");
      }

      // Attribute index is not accepted in this request
      if (attribute.getIndex() != null) {
         throw new KMIPException(7,
               "Attribute Index may not be specified in an Add Attribute request.");
      }

      attribute.checkParsed();
   }

   public String getUniqueIdentifier() {
      if (uniqueIdentifier == null) {
         return null;
      }
      return uniqueIdentifier.getValue();
   }

   public KMIPAttribute getAttribute() throws KMIPException {
      return attribute;
   }

   @Override
   public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
      ArrayList<KMIPDataTypeObject> objects = new ArrayList<KMIPDataTypeObject>();

      // unique identifier
      if (uniqueIdentifier != null) {
         objects.add(uniqueIdentifier);
      }

      // attribute
      if (attribute != null) {
         // The attribute is nested inside a new struct with the same Attribute tag the parser
         // matches, rather than added directly.
         KMIPDataStruct currentAttribute = new KMIPDataStruct(4325692);
         currentAttribute.add(attribute.getv20Attribute());
         objects.add(currentAttribute);
      }

      return objects;
   }

   @Override
   public int getOperation() {
      return 13;
   }

   @Override
   public String toOnelineString() {
      StringBuilder sb = new StringBuilder();
      sb.append(KMIPv20AddAttributeRequest.class.getSimpleName());
      sb.append(" { ");

      // The identifier is always passed, with an empty-string default. The attribute is skipped
      // when it is null.
      sb.append(Utilities.getVariableValueAsString(4325524, uniqueIdentifier, ""));

      if (attribute != null) {
         // Prints the structure from getAttributeStruct under tag 4325384.
         sb.append(Utilities.getVariableValueAsString(4325384, attribute.getAttributeStruct()));
      }

      sb.append(" } ");
      return sb.toString();
   }
}
