/*
 * Groups the results of creating a key pair: a unique identifier and a list of changed attributes
 * for each of the private and the public key, stored as passed and read through getters. The
 * constructor takes the private key's identifier first, then the public key's, then the private
 * and public lists in that same order. Passing the arguments in the wrong order swaps the two keys
 * without any error.
 */
package com.ibm.tklm.kmip.adapter;

import com.ibm.tklm.kmip.attributes.KMIPAttribute;

import java.util.ArrayList;

public class CreateKeyPairResponse
{
  private int objectType;
  private String privateKeyUniqueIdentifier;
  private String publicKeyUniqueIdentifier;
  private ArrayList<KMIPAttribute> privateKeyChangedAttributes;
  private ArrayList<KMIPAttribute> publicKeyChangedAttributes;

  public CreateKeyPairResponse(String privateKeyUniqueIdentifier, String publicKeyUniqueIdentifier, ArrayList<KMIPAttribute> privateKeyChangedAttributes, ArrayList<KMIPAttribute> publicKeyChangedAttributes)
  {
    this.privateKeyUniqueIdentifier = privateKeyUniqueIdentifier;
    this.publicKeyUniqueIdentifier = publicKeyUniqueIdentifier;
    this.privateKeyChangedAttributes = privateKeyChangedAttributes;
    this.publicKeyChangedAttributes = publicKeyChangedAttributes;
  }

  public int getObjectType() {
    return this.objectType;
  }

  public String getPrivateKeyUniqueIdentifier() {
    return this.privateKeyUniqueIdentifier;
  }

  public String getPublicKeyUniqueIdentifier() {
    return this.publicKeyUniqueIdentifier;
  }

  public ArrayList<KMIPAttribute> getPrivateKeyChangedAttributes() {
    return this.privateKeyChangedAttributes;
  }

  public ArrayList<KMIPAttribute> getPublicKeyChangedAttributes() {
    return this.publicKeyChangedAttributes;
  }
}
