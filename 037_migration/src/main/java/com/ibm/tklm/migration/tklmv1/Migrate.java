/*
 * Contract for a migration step that can run, report a boolean validation result, and report
 * progress for a context URL.
 */
package com.ibm.tklm.migration.tklmv1;

import com.ibm.tklm.common.exception.KLMException;

public interface Migrate {
   
    public void migrate() throws KLMException;   
    public boolean validate() throws KLMException;
    public void updateProgress (String contextURL) throws KLMException;    
}
