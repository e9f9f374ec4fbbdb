/*
 * Defines a custom server attribute under one fixed name, built either empty or from a base64
 * string handed to the parent. The nested value tags its string with the TTLV_TO_HEX_STRING custom
 * type and also keeps its own reference to the string for getValue.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes.crypto;

import com.ibm.tklm.common.vobjects.kmip.attributes.Custom;
import com.ibm.tklm.common.vobjects.kmip.attributes.CustomServer;

import java.io.Serializable;

public class RNGSimulation extends CustomServer implements Serializable {
    private static final long serialVersionUID = -3064828355610891658L;
    private static final String NAME="y-RNGSimulation";

    public RNGSimulation() {
	super(NAME);
    }
    public RNGSimulation(String bytes_b64) {
	super(NAME,bytes_b64);
	validateValue(bytes_b64);
    }
    
    // no validation is performed on the value
    private void validateValue(String b64TTLVValue) {
    }
    
    public static class RNGSimulationValue extends Custom.CustomValue {
      private static final long serialVersionUID = 3808089812904734167L;
      /**
       * Holds the constructor's string unchanged; getValue returns it directly rather than asking
       * the parent.
       */
      final String value_S;
      
      public RNGSimulationValue(String value) {
          super(Custom.Type.TTLV_TO_HEX_STRING, value);
	  value_S = value;
      }
      public String getValue() {
          return value_S;
      }
    }
}
