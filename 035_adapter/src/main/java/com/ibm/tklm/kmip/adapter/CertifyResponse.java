/*
 * Carries a unique identifier and a list of changed attributes. The list reference is kept as
 * passed, so changes the caller makes to it later show through getChangedAttributes.
 */
package com.ibm.tklm.kmip.adapter;

import com.ibm.tklm.kmip.attributes.KMIPAttribute;

import java.util.ArrayList;

public class CertifyResponse {
  private String uniqueIdentifier;
  private ArrayList<KMIPAttribute> changedAttributes;

  public CertifyResponse(String uniqueIdentifier, ArrayList<KMIPAttribute> changedAttributes) {
    this.uniqueIdentifier = uniqueIdentifier;
    this.changedAttributes = changedAttributes;
  }

  public String getUniqueIdentifier() {
    return this.uniqueIdentifier;
  }

  public ArrayList<KMIPAttribute> getChangedAttributes() {
    return this.changedAttributes;
  }
}
