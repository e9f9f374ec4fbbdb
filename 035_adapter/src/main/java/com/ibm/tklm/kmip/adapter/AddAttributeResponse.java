/*
 * Holds the unique identifier of an object together with one KMIPAttribute; both are stored as
 * passed and exposed only through getters, with no setters.
 */
package com.ibm.tklm.kmip.adapter;

import com.ibm.tklm.kmip.attributes.KMIPAttribute;

public class AddAttributeResponse
{
  private String uniqueIdentifier;
  private KMIPAttribute attribute;

  public AddAttributeResponse(String uniqueIdentifier, KMIPAttribute attribute)
  {
    this.uniqueIdentifier = uniqueIdentifier;
    this.attribute = attribute;
  }

  public String getUniqueIdentifier() {
    return this.uniqueIdentifier;
  }

  public KMIPAttribute getAttribute() {
    return this.attribute;
  }
}
