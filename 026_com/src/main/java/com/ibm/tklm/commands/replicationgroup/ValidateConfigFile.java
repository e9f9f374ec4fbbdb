/*
 * Reports whether the replication config file at the path TKLMUtil gives exists on disk.
 */
package com.ibm.tklm.commands.replicationgroup;

import com.ibm.tklm.common.util.TKLMUtil;

import java.io.File;

public class ValidateConfigFile {
    
    public static boolean existsConfigFile(){
        File file = new File(TKLMUtil.getReplicationConfigFile());     
        return file.exists();
    }
}
