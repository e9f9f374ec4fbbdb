/*
 * Lists the pending client certificates for the SSLClient default device type. doCmdExecute sets
 * the verbose flag and the writer field, writes an optional count line, then passes each
 * certificate to displayCertificate, which prints its attributes through displayAttribute. Both
 * helpers depend on those instance fields, so they work only after doCmdExecute has assigned them.
 * The result puts the success message, read straight from the PropertyResource, on its own line
 * ahead of the collected text. Label texts and padding are built once at class load and shared by
 * all instances.
 */
package com.ibm.tklm.commands.pendingcertgroup;

import com.ibm.tklm.commands.Utils;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class PendingClientCertList extends AbstractPendingClientCertCommand
{
    public PendingClientCertList(CommandMetadata metadata) throws CommandNotFoundException 
    {
        super(metadata);
    }
    
    public PendingClientCertList(CommandData cmdData) throws CommandNotFoundException, CommandLoadException 
    {
        super(cmdData);
    }

    private boolean verbose = false;
    private PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");

    @Override
    protected void doCmdExecute( CommandResultImpl result ) 
    {
        debug.entry( "klmcli", CLASS_NAME, "doCmdExecute");
        
        try{
            verbose = getVerboseParameter();
            Collection<KLMClientCertificate> resultCerts = new ArrayList<KLMClientCertificate>();
            
            // This replaces the empty ArrayList created above; a null return is treated below as
            // zero certificates.
            resultCerts = client.listPendingClientCertificates( KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName() );
            
            CharArrayWriter chWtr = new CharArrayWriter();
            wtr = new PrintWriter( chWtr );
            
            // The count line is written in verbose mode or when nothing was found. A non-verbose
            // listing with entries starts directly with the first certificate. For example,
            // verbose mode with 3 certificates prints the count message with 3, and a null result
            // prints it with 0.
            if ( verbose || resultCerts == null || resultCerts.size() == 0) 
            {
                if(resultCerts != null){
                    wtr.println(getMessage("CTGKM0661I", new Object[] { resultCerts.size()}));                
                }
                else{
                    wtr.println(getMessage("CTGKM0661I", new Object[] { 0})); 
                }
            }
            
            if ( resultCerts != null) {
                for (KLMClientCertificate cert : resultCerts) {
                    wtr.println(); // empty line between certificates
                    displayCertificate(cert);
                }                
            }
            wtr.close();
            
            StringBuilder result_text = new StringBuilder();            
            // The success text comes first, then a newline, then everything the writer collected;
            // the writer was closed above, so its buffer is complete.
            result_text.append(pr.getString( "CTGKM0001I") );               
            result_text.append("\n");
            result_text.append(chWtr.toString());            
            result.setResult(result_text.toString() );                        
        }
        catch(KLMException e){
            debug.trace( "klmcli", CLASS_NAME, "doCmdExecute", e);
            result.setException(e);
        }        
        debug.exit( "klmcli", CLASS_NAME, "doCmdExecute");
    }
    
    /**
     * KEY_GROUP_IDS has no entry in the labels map, so displayAttribute would only trace it at
     * FINEST and print nothing for it.
     */
    private enum Labels {UUID, SERIAL_NUMBER, KEY_GROUP_IDS, CREATION_DATE, SUBJECT_NAME, EXPIRATION_DATE, 
            STATE, ISSUERNAME, CRYPTOGRAPHIC_ALGORITHM,
            CRYPTOGRAPHIC_LENGTH, PENDING_DATE, X509_OUTPUT };

    private final static Map<Labels, String> labels = new HashMap<Labels, String>(21);
    static {
        labels.put(Labels.UUID,                  getMessage("CTGKM0662I", null));
        labels.put(Labels.SUBJECT_NAME,          getMessage("CTGKM0671I", null));
        labels.put(Labels.SERIAL_NUMBER,         getMessage("CTGKM0680I", null));
        labels.put(Labels.PENDING_DATE,          getMessage("CTGKM2309I", null));
        labels.put(Labels.ISSUERNAME,            getMessage("CTGKM0666I", null));
        labels.put(Labels.X509_OUTPUT,           getMessage("CTGKM2310I", null));
        labels.put(Labels.CREATION_DATE,         getMessage("CTGKM0676I", null));
        labels.put(Labels.EXPIRATION_DATE,       getMessage("CTGKM0678I", null));
        labels.put(Labels.STATE,                 getMessage("CTGKM0670I", null));
        labels.put(Labels.CRYPTOGRAPHIC_ALGORITHM, getMessage("CTGKM1624I", null));
        labels.put(Labels.CRYPTOGRAPHIC_LENGTH,  getMessage("CTGKM1601I", null));
    }

    private static int padLength = 0;  // Length of Label strings
    private static final char[] padChars;
    // Build a padding character array that could be used to blank fill
    // a string of the longest label.  Add a couple more to get a little space
    // between the label and value.
    static {
        // first determine length of longest key
        for ( String label :  labels.values() ) {
            if ( label != null ) {
                // This block reads labels.values(), so it must stay after the block that fills
                // labels, because Java runs static initializers in textual order; width is
                // measured with Utils.charWidthLength.
                int length = Utils.charWidthLength( label );
                if ( length > padLength ) {
                    padLength = length;
                }
            }
        }
        // Example: if the widest label measures 20, padLength becomes 22 and padChars holds 22
        // spaces.
        padLength += 2; // two more spaces

        padChars = new char[padLength];
        Arrays.fill( padChars, ' ');    
    }    
    
    /**
     * Assigned again on each doCmdExecute run, and written to by displayAttribute.
     */
    private PrintWriter wtr = null;
    private void displayCertificate(KLMClientCertificate cert) {
        // A certificate without a serial number shows the literal text Pending instead.
        String serialNumStr = (cert.getSerialNumber() == null ? "Pending" : cert.getSerialNumber().toString());
        displayAttribute(Labels.UUID, cert.getUUID() );
        displayAttribute(Labels.SUBJECT_NAME, cert.getSubjectName() );        
        displayAttribute(Labels.ISSUERNAME, cert.getIssuerName() );
        displayAttribute(Labels.SERIAL_NUMBER, serialNumStr);           
        displayAttribute(Labels.PENDING_DATE, getDateValue( cert.getPendingDate() ));
        
        // Verbose mode adds the state, the creation and expiration dates, the algorithm and the
        // length. It also adds the full X509 text when the certificate object is present.
        if ( verbose ) {
            X509Certificate theCert = cert.getCertificate();
            
            displayAttribute(Labels.STATE, cert.getStateName() );
            displayAttribute(Labels.CREATION_DATE, getDateValue( cert.getInitialDate() ));
            displayAttribute(Labels.EXPIRATION_DATE, getDateValue( cert.getDeactivationDate() ) );
            displayAttribute(Labels.CRYPTOGRAPHIC_ALGORITHM, cert.getAlgorithm2() );
            displayAttribute(Labels.CRYPTOGRAPHIC_LENGTH, cert.getLength2() );
            
            if (theCert != null) {
                displayAttribute(Labels.X509_OUTPUT, theCert.toString() );                
            }
        }
    }
    
    @SuppressWarnings ("unused")
    private void displayAttribute( Labels label, Object attrPassed ) {
        
        String value = null;
        
        // A String is used as it is and any other non-null object through toString. A null stays
        // null, and StringBuilder.append later writes it as the word null.
        if ( attrPassed instanceof String ) {
            value = (String)attrPassed;
        }
        else if ( attrPassed != null ) {
            value = attrPassed.toString();
        }
        
        String nlsLabel = labels.get( label );
        if ( nlsLabel != null ) {
            StringBuilder line = new StringBuilder( padLength + ((value == null) ? 4 : value.length()) );
            line.append( nlsLabel );
            // In verbose mode the label is padded so that values line up at column padLength; with
            // padLength 22, a label 15 wide gets 7 spaces. Otherwise, or when the label already
            // has at least padLength characters, " = " joins label and value.
            if ( verbose && line.length() < padLength ) {
                // pad the remainder
                line.append( padChars, 0, padLength - Utils.charWidthLength( nlsLabel ) );
            }
            else {
                line.append( " = " );
            }

            line.append( value );
            wtr.println( line );
        }
        else{
            trace( Level.FINEST, "displayAttribute", "Label text not found for " + label );
        }
    }    
}
