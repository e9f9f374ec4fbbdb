/*
 * Runs one certificate search as a privileged action, for example through
 * AccessController.doPrivileged. The constructor stores the checker and the certificate. run
 * passes that certificate to the static certificate operation service on CertificateTrustChecker
 * and returns whatever it finds. A failed search is printed and traced rather than rethrown, so
 * the caller gets null instead of an exception.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.vobjects.KLMCertificate;

import java.security.PrivilegedExceptionAction;

public class CertificateSearchAction implements PrivilegedExceptionAction {
    /**
     * Used only to get the debug tracer when the search fails; the search itself goes through
     * static state of CertificateTrustChecker.
     */
    final CertificateTrustChecker server;
    KLMCertificate certificate;
    
    public CertificateSearchAction(CertificateTrustChecker cts, KLMCertificate cert) {
        this.server = cts;
        certificate = cert;
    }
    
    @Override
    public Object run() throws Exception {
        Object obj = null;
        try {
            // The first argument is always null; the certificate given to the constructor is the
            // only input this action supplies to the search.
            obj = CertificateTrustChecker.certOperationService.searchCertificates(null, certificate);
        } catch (Exception e) {
            e.printStackTrace();
            KMSDebug debug = CertificateTrustChecker.getDebug(server);
            debug.trace(stringTable[1], CertificateTrustChecker.getClassName(), stringTable[0], e);
        }
        
        return obj;
    }
    
    /**
     * Holds the two text entries used by the trace call in run; the static block below fills it
     * once when the class is initialized.
     */
    static private final String[] stringTable = new String[2];
    // Decode the string table.
    static {
        int stringTableIndex=0;
        int stringTableStringItemStartPosition=-1;
        String stringTableEncodedRawString="";
        int stringTableRawStringLength="".length();
        char stringTableDecode_c=17;
        String stringTableDecode_temp=null;
        int stringTableInCodeValue=5;
        while(true)
        {
            stringTableStringItemStartPosition++;
            char[] chars = stringTableEncodedRawString.substring(stringTableStringItemStartPosition,stringTableStringItemStartPosition+stringTableDecode_c).toCharArray();
            int i=0;
            do
            {
                int mask;
                switch(i%7)
                {
                  case 0:
                    mask= 83;
                    break;
                  case 1:
                    mask= 83;
                    break;
                  case 2:
                    mask= 63;
                    break;
                  case 3:
                    mask= 1;
                    break;
                  case 4:
                    mask= 125;
                    break;
                  case 5:
                    mask= 123;
                    break;
                  default:
                    mask= 100;
                    break;
                }
                chars[i]=(char)(chars[i]^(stringTableInCodeValue^mask));
                i++;
            }
            while(i<chars.length);
            stringTableDecode_temp=new String(chars).intern();
            stringTable[stringTableIndex++]=stringTableDecode_temp;
            stringTableStringItemStartPosition+=stringTableDecode_c;
            if(stringTableStringItemStartPosition<stringTableRawStringLength)
            {
                stringTableDecode_c=stringTableEncodedRawString.charAt(stringTableStringItemStartPosition);
            }
            else
            {
                break;
            }
        }
    }
    
}
