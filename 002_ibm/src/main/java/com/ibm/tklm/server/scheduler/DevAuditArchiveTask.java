/*
 * Timer task whose run method only writes a debug entry record under "klmapi" and does no other
 * work.
 */
package com.ibm.tklm.server.scheduler;

import com.ibm.tklm.common.debug.KMSDebug;

import java.util.TimerTask;

public class DevAuditArchiveTask extends TimerTask{

    private static final String CLASS_NAME = DevAuditArchiveTask.class.getName();

    private static KMSDebug debug = KMSDebug.getDebug();
    
    @Override
    public void run() {
        
        debug.entry("klmapi", CLASS_NAME, "run");
        
                
    }

}
