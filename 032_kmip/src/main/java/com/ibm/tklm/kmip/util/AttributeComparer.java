package com.ibm.tklm.kmip.util;

import com.ibm.tklm.kmip.attributes.KMIPAttribute;

/**
 * Wraps an attribute so that equality and hashing depend only on its name and value, for set or
 * map lookups.
 */
public class AttributeComparer {

  private KMIPAttribute attribute;

  /**
   * AttributeComparer a comparer to match the name and value pair must match
   * because it is used to validate the existence of a name and value pair that
   * is part of other object
   * 
   * @param attribute
   */
  public AttributeComparer(KMIPAttribute attribute) {
    this.attribute = attribute;
  }

  public KMIPAttribute getAttribute() {
    return attribute;
  }

  /**
   * hashcode, must be consistent with the equals method
   */
  public int hashCode() {
    // A null attribute hashes to 7. A null name or value is left out of the hash.
    int result = 7; // prime
    if (attribute == null) {
      return result;
    }
    if (attribute.getName() != null) {
      result = 31 * result + attribute.getName().hashCode();
    }
    if (attribute.getValue() != null) {
      result = 31 * result + attribute.getValue().hashCode();
    }
    return result;
  }

  public boolean equals(Object object) {

    if (object == null || !(object instanceof AttributeComparer)) {
      return false;
    }

    AttributeComparer other = (AttributeComparer) object;

    Object name = null;
    Object otherName = null;

    // Unlike hashCode and toString, this needs both wrapped attributes to be non-null.
    if (!Utilities.equals(attribute.getName(), other.attribute.getName())) {
      return false;
    }

    return Utilities.equals(attribute.getValue(), other.attribute.getValue());
  }

  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("Attribute Comparer");
    sb.append(" { ");
    if (attribute != null) {
      sb.append(attribute.toString());
    }
    sb.append(" } ");
    return sb.toString();
  }
}
