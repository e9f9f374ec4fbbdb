/*
 * Holds an object type code, a unique identifier and a list of changed attributes, exactly as
 * passed to the constructor. objectType is a raw int such as the codes that
 * AdapterUtilities.getCryptographicObjectType returns.
 */
package com.ibm.tklm.kmip.adapter;

import com.ibm.tklm.kmip.attributes.KMIPAttribute;

import java.util.ArrayList;

public class CreateResponse
{
  private int objectType;
  private String uniqueIdentifier;
  private ArrayList<KMIPAttribute> changedAttributes;

  public CreateResponse(int objectType, String uniqueIdentifier, ArrayList<KMIPAttribute> changedAttributes)
  {
    this.objectType = objectType;
    this.uniqueIdentifier = uniqueIdentifier;
    this.changedAttributes = changedAttributes;
  }

  public int getObjectType() {
    return this.objectType;
  }

  public String getUniqueIdentifier() {
    return this.uniqueIdentifier;
  }

  public ArrayList<KMIPAttribute> getChangedAttributes() {
    return this.changedAttributes;
  }
}
