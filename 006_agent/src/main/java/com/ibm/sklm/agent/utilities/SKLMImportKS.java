/*
 * Copies the private-key entries of a PKCS12 or JCEKS keystore file into the agent keystore,
 * replacing everything the agent keystore held, and then writes the agent keystore to a file. main
 * reads the type, path and password from the command line, gets and decrypts the agent keystore
 * password from the agent configuration, and passes them to importKS. importKS checks the
 * arguments, then calls loadKS, clearKS and copyKs in that order before saving through
 * SKLMAgentUtil. A validation failure returns 1, while a load, clear, copy or save failure
 * surfaces as AgentException, which main turns into exit code 1.
 */
package com.ibm.sklm.agent.utilities;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.tklm.common.agent.exception.AgentException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Enumeration;

public class SKLMImportKS {

    private static final String KS_TYPE_PKCS12 = "PKCS12";
    private static final String KS_TYPE_JCEKS= "JCEKS";

    /**
     * Accepts only the exact, case-sensitive strings PKCS12 and JCEKS, so null, lowercase pkcs12
     * or a value padded with spaces is rejected.
     */
    private boolean validateKSType(String ksType){
        boolean isValid = false ;
        isValid = (ksType != null && ksType.trim().length() >= 5 && (ksType.equals(KS_TYPE_PKCS12) || ksType.equals(KS_TYPE_JCEKS) ));
        return isValid ;
    }

    /**
     * True only when the path names an existing regular file, so a directory or missing file
     * fails; readability is not checked here, and a file that cannot be opened fails later in
     * loadKS.
     */
    private boolean validateKSPath(String ksPath){
        boolean isValid = false ;
        File ksFile = new File(ksPath);
        isValid = ksFile.exists() && ksFile.isFile() ;
        return isValid ;
    }
    
    private boolean validateKSpassword(String ksPassword){
        boolean isValid = false ;
        isValid = ksPassword != null && ksPassword.trim().length() > 0 ;
        return isValid ;
    }

    /**
     * Opens the file, creates a KeyStore of the requested type and loads it with the given
     * password; a wrong password or corrupt file makes load throw, and each exception is printed
     * and wrapped in AgentException. The finally block closes the stream after both success and
     * failure, printing and ignoring any error from close.
     */
    private KeyStore loadKS(String ksPath,String ksType,String ksPassword) throws AgentException{
        KeyStore retKs = null;
        FileInputStream ksInStream = null ;
        File ksFile = null;
        try {
            ksFile = new File(ksPath);
            ksInStream = new FileInputStream(ksFile);
            retKs = KeyStore.getInstance(ksType);
            retKs.load(ksInStream, ksPassword.toCharArray());
        } catch (KeyStoreException e) {
            System.out.println("Unable to create keystore instance for type "+ ksType+ " : " +e.toString());
            throw new AgentException(e);
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Unable to load keystore : " +e.toString());
            throw new AgentException(e);
        } catch (CertificateException e) {
            System.out.println("Unable to load keystore : " +e.toString());
            throw new AgentException(e);
        } catch (IOException e) {
            System.out.println("Unable to access keystore file "+ksFile.getAbsolutePath() +" : " +e.toString());
            throw new AgentException(e);
        }finally{
            if(ksInStream !=null ){
                try {
                    ksInStream.close();
                } catch (Exception e) {
                    // Ignore exception
                    e.printStackTrace(System.out);
                } 
            }
        }
        return retKs ;
    }
    
    private void clearKS(KeyStore ks) throws AgentException{
        String alias = null;
        Enumeration<String> aliases = null ;
        try {
            System.out.println("Removing entries from Keystore.");
            // Re-reads the aliases on every pass and deletes only the first one, so no enumeration
            // is used after the store has changed; the loop ends when size reaches zero, so three
            // entries take three passes.
            while(ks.size() > 0){
                aliases =ks.aliases() ;
                if(aliases.hasMoreElements()){
                    alias = aliases.nextElement();
                    System.out.println("Removing entry for alias :"+alias);
                    ks.deleteEntry(alias);
                }
            }
        } catch (Exception e) {
            System.out.println("Error while removing entries from Keystore : "+e.toString());
            e.printStackTrace();
            throw new AgentException(e);
        }
    }
    
    /**
     * Copies only key entries, so trusted-certificate entries in the source are skipped. Each
     * private key is recovered with the source password and stored under the same alias with the
     * destination password and its certificate chain, replacing any entry already under that
     * alias. A key that cannot be recovered, or that is not a PrivateKey so the cast fails, stops
     * the copy with AgentException, and aliases copied before it stay in destKs.
     */
    private void copyKs(KeyStore srcKs, String srcKsPass, KeyStore destKs,String destKsPass) throws AgentException{
        String alias = null;
        Enumeration<String> aliases = null;
        Certificate[] chain = null;
        PrivateKey prKey = null;
    
        try {
            aliases = srcKs.aliases();
            while (aliases.hasMoreElements()) {
                alias = aliases.nextElement();
                if (srcKs.isKeyEntry(alias)) {
                    System.out.println("Copying key entry to agent keystore with alias : " + alias);
                    chain = srcKs.getCertificateChain(alias);
                    prKey = (PrivateKey) srcKs.getKey(alias, srcKsPass.toCharArray());
                    destKs.setKeyEntry(alias, prKey, destKsPass.toCharArray(), chain);
                    System.out.println("Copy complete for alias : "+alias);
                }
            }
        } catch (Exception e) {
            System.out.println("Error while copy Key entry");
            throw new AgentException(e);
        } 
    }
    
    public  int importKS(String ksPath,String ksType,String ksPassword,String agentKsPath,String agentKSPasswd) throws AgentException{
        int retVal = 0 ;
        KeyStore srcKs = null ;
        KeyStore agentKs = null;
        
        // All three checks run before returning so that every invalid argument gets its own
        // message, not just the first one.
        if(!validateKSType(ksType)){
            System.out.println("Invalid Keystore type value supplied, valid values are PKCS12 , JCEKS");
            retVal = 1;
        }
        if(!validateKSPath(ksPath)){
            System.out.println("Invalid Keystore file path.");
            retVal = 1;
        }
        if(!validateKSpassword(ksPassword)){
            System.out.println("Invalid Keystore password.");
            retVal = 1;
        }
        
        if(retVal != 0 ){
            return retVal;
        }
        
        try{
            System.out.println("Loading source keystore.");
            // The source is loaded before the agent keystore is touched, so a bad source file or
            // password fails before any agent entry is removed.
            srcKs = loadKS(ksPath, ksType, ksPassword);
            System.out.println("Source keystore loaded.");
            System.out.println("Loading agent keystore.");
            agentKs= SKLMAgentUtil.loadKeyStore();
            System.out.println("Agent keystore loaded.");
            System.out.println("Removing entries from Agent keystore.");
            // Clearing before copying leaves the agent keystore holding only the source's key
            // entries, and none of this reaches a file until storeKeyStore runs.
            clearKS(agentKs);
            System.out.println("Agent keystore is clear.");
            System.out.println("Copy new entries to Agent keystore.");
            copyKs(srcKs, ksPassword, agentKs, agentKSPasswd);
            System.out.println("Copy new keys/certificates to agent keystore.");
            System.out.println("Save updated Agent keystore.");
            File agentKsFile = new File(agentKsPath);
            SKLMAgentUtil.storeKeyStore(agentKs, agentKsFile, agentKSPasswd);    
            System.out.println("Agent Keystore saved.");
            retVal = 0 ;
        }catch(AgentException ae){
            retVal = 1;
            throw ae ;
        }
        return retVal ;
    }

    public static void printUsage(){
        System.out.println("USAGE : SKLMInportKS.bat/sh <KS_TYPE> <KS_FILE_PATH> <KS_PASSWORD>");
        System.out.println("\t\t KS_TYPE: Keystore Type of keystore to import (PKCS12, JCEKS).");
        System.out.println("\t\t KS_FILE_PATH: Keystore file path (File must have read permission).");
        System.out.println("\t\t KS_PASSWORD: Keystore password");
    }
    
    /**
     * Exit code is 1 for a wrong argument count, a failed validation or any AgentException, and 0
     * only when importKS completes the save.
     */
    public static void main(String[] args) {
        
        String ksType = null;
        String ksPath = null;
        String ksPassword = null;
        int retCode = 1;
        
        SKLMImportKS ksImp = new SKLMImportKS();
        AgentConfigHelper helper = null;
        if(args.length != 3){
            printUsage();
            retCode = 1;
        }else{
            ksType = args[0];
            ksPath = args[1];
            ksPassword = args[2];
            
            try {
                helper = AgentConfigHelper.getInstance();
                String agentKSPasswd = helper.getKeyStorePassword() ;
                agentKSPasswd = SKLMAgentUtil.decryptPassword(agentKSPasswd, "SKLMImportKS.main");
                // agentks.jks is a relative path, so the saved agent keystore is written to the
                // current working directory.
                retCode = ksImp.importKS(ksPath, ksType, ksPassword, "agentks.jks", agentKSPasswd);
            } catch (AgentException ae) {
                System.out.println("Error while inporting keystore entry.");
                ae.printStackTrace(System.out);
                retCode = 1;
            }
        }
        
        System.exit(retCode);
    }
}
