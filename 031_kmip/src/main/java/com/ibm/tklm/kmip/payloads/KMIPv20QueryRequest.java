/*
 * Extends the KMIPv14QueryRequest payload with no new fields. The flag-based constructor
 * additionally rejects a request in which every query flag is false, and the parsing constructor
 * delegates to the superclass unchanged.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;

import java.util.ArrayList;

public class KMIPv20QueryRequest extends KMIPv14QueryRequest {

    public KMIPv20QueryRequest(boolean aQueryOperations, boolean aQueryObjects, boolean aQueryServerInformation, 
            boolean aQueryApplicationNamespaces, boolean aExtensionList, boolean aExtensionMap,
            boolean aAttestationType, boolean aRngs, boolean aValidations, boolean aQueryProfiles, boolean aCapabilities,
            boolean aClientRegistrationMethods) {
        
        super( aQueryOperations,  aQueryObjects,  aQueryServerInformation, 
             aQueryApplicationNamespaces,  aExtensionList,  aExtensionMap,
             aAttestationType,  aRngs,  aValidations,  aQueryProfiles,  aCapabilities,
             aClientRegistrationMethods) ;
        
        // Runs only after the superclass constructor has finished, because the super call must
        // come first. With all twelve flags false, construction throws IllegalArgumentException.
        if (!aQueryOperations && !aQueryObjects && !aQueryServerInformation && 
            !aQueryApplicationNamespaces && !aExtensionList && !aExtensionMap && 
            !aAttestationType && !aRngs && !aValidations && !aQueryProfiles && !aCapabilities && 
            !aClientRegistrationMethods)
            throw new IllegalArgumentException("At least one Query function must be specified");

    }

    public KMIPv20QueryRequest(ParsingContext context, ArrayList<KMIPDataTypeObject> dataObjects, int position, int endPos) throws KMIPException {
        
        super(context, dataObjects, position, endPos);
    }
  
}
