package com.ibm.tklm.common.util;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Properties;

public class SecureAndSmudgePWs {
    private final static String KEYSTORE_PASSWORD_PROMPT = "Keystore password:           ";
    private final static String EKM_TRANSPORT_LISTENER_SSL_PASSWORD_PROMPT = "EKM TransportListener SSL password:           ";
    private final static String EKM_ADMIN_SSL_PASSWORD_PROMPT = "EKM Admin SSL password:           ";

    private static String prop_input = null;
    private static Properties cfg_properties = null;
    private KMSDebug debug = null;
    private FileInputStream cfgfile_in = null;
    private FileOutputStream cfgfile_out = null;
    private String cfgfile_path = null;
    
    public static final int CONF_KS_PW = 0;
    public static final int ADMIN_SSL_PW = 1;
    public static final int TRANSPORT_SSL_PW = 2;
    
    public static String ks_clear_pw = null;
    public static String admin_ssl_pw = null;
    public static String tl_ssl_pw = null;
    public static String tl_clear_pw = null;
    
    static SmudgedBytes config_pw_smudged_bytes = null;
    static SmudgedBytes config_trust_pw_smudged_bytes = null;
    static SmudgedBytes config_ssl_pw_smudged_bytes = null;
    private PropertyResource pr = new PropertyResource("i18n.admin.cli.");
    private BufferedReader br = null;

    private static String config_keystore_password = null;
    public static InputStream in = System.in;
    public static OutputStream out = System.out;

    static private boolean initd = false;
    static private OutputStream outs;
    static private InputStream ins;
    static private SecureAndSmudgePWs theInst = null;
    private boolean initServer;

    /**
     * init runs before theInst is assigned, so a constructor that throws leaves any earlier
     * instance in place; a successful direct call replaces it.
     */
    public SecureAndSmudgePWs(String config_file, boolean initServer) throws KLMException {
        init(config_file, initServer);
        theInst = this;
    }
    
    /**
     * Later calls ignore their arguments and return the first instance.
     */
    public static synchronized SecureAndSmudgePWs getInstance(String config_file, boolean initServer) throws KLMException {
        if (theInst==null) {
            theInst = new SecureAndSmudgePWs(config_file, initServer);
         
        }
        return theInst;
    }
    
    /**
     * Returns null until an instance has been created.
     */
    public static SecureAndSmudgePWs getInstance() throws KLMException {
        return theInst;
    }

    /**
     * cfg_properties is static, so all instances share the last file loaded. Any exception,
     * including the RuntimeException from smudge_cfg_passwords, is rethrown as a KLMException
     * carrying only its message, and initd is set only on success.
     */
    private void init(String config_file, boolean initServer) throws KLMException {
        // Must be set before smudge_cfg_passwords runs, because that method reads it to decide
        // which passwords to handle.
        this.initServer = initServer;
        try {
            cfgfile_in = new FileInputStream(config_file);
            cfg_properties = new Properties();
            cfg_properties.load(cfgfile_in);
            cfgfile_in.close();  
            // The output is opened only just before store, because opening it truncates the file.
            // Until then the file on disk is left as it was.
            cfgfile_path = config_file;
            
            smudge_cfg_passwords();
        }
        catch(Exception e) {
            throw new KLMException(e.getMessage());
        }
        
        initd = true;
    }

    /**
     * Joins each byte as unpadded lowercase hex with colons, so {0x0A, (byte)0xFF} gives "a:ff";
     * the & 0xFF keeps (byte)0xFF from printing as ffffffff. It needs at least one byte.
     */
    private String byteToString(byte[] b){
        StringBuffer sb = new StringBuffer();
        sb.append(Integer.toHexString(b[0] & 0xFF));
        for (int i = 1; i < b.length; i++) {
            sb.append(":" + Integer.toHexString(b[i] & 0xFF));
        }        
        return sb.toString();
    }
    
    /**
     * The mask thread starts before the prompt is printed. br wraps System.in and is created once,
     * then reused on later prompts, and an IOException leaves the result null.
     */
    private String promptPassword(String prompt){
        
        PasswordMask pm = new PasswordMask();
        pm.start();
        pm.setMask(true);
        if (prompt == null)
            System.out.print("password:           ");
        else
            System.out.print(prompt);
        
        String s = null;
        if(br == null){
            br = new BufferedReader(new InputStreamReader(System.in));
        }
        
        try {
        	s = br.readLine();
        }catch (IOException exp)
        {
        }
        
        pm.setMask(false);
        pm.setDone(true);
        // Busy-waits until the mask thread ends, so no stray "\b*" reaches the console after the
        // password is returned.
        while (pm.isAlive()) {
            
        }

        return s;
    }
    
    /**
     * Prints the localized invalid-input message and returns that same text.
     */
    private String invalidInput(){
        System.out.println(pr.getString("invalidinput"));
        return pr.getString("invalidinput");        
    }
    
    /**
     * Overwrites typed characters on the console with '*' while a password is read.
     */
    class PasswordMask extends Thread
    {
        private boolean done = false;
        private boolean mask = false;

        /**
         * While mask is set, this prints a backspace and then '*' about every millisecond,
         * overwriting the last echoed character; when mask is clear it keeps spinning until done
         * is set.
         */
        public void run()
        {
            while (!done)
            {
                if (mask)
                {
                    System.out.print("\b*");
                    try
                    {
                        Thread.currentThread().sleep(1);
                    }
                    catch (InterruptedException ie)
                    {
                    }
                }
            }
        }

        void setDone(boolean d)
        {
            done = d;
        }

        void setMask(boolean m)
        {
            mask = m;
        }
    }

    public void smudge_cfg_passwords() {
        String ks_pw_str = null;
        String ssl_pw_str = null;
        byte[] ssl_trust_bytes = null;
        byte[] pw_bytes = null;

        if(initServer){
            if(cfg_properties.getProperty("config.keystore.password.obfuscated") == null) {         
                ks_pw_str = cfg_properties.getProperty("config.keystore.password");

                if( ks_pw_str == null || ks_pw_str.length() == 0) {
                    //need to prompt user for password                                                    
                    ks_pw_str = promptPassword(KEYSTORE_PASSWORD_PROMPT);
                }

                // getBytes uses the platform default charset, so the stored bytes depend on the
                // JVM's encoding.
                pw_bytes = ks_pw_str.getBytes();
                config_pw_smudged_bytes = new SmudgedBytes(pw_bytes);        
                String s = TKLMUtil.byteArrayToHexString(config_pw_smudged_bytes.contents);

                cfg_properties.setProperty("config.keystore.password.obfuscated", s);
                ks_clear_pw = ks_pw_str;
            }

            if(cfg_properties.getProperty("Admin.ssl.keystore.password.obfuscated")==null){
                ssl_pw_str = cfg_properties.getProperty("Admin.ssl.keystore.password");
                if(ssl_pw_str == null || ssl_pw_str.length() == 0){
                    ssl_pw_str = promptPassword(EKM_ADMIN_SSL_PASSWORD_PROMPT);   
                }
                ssl_trust_bytes = ssl_pw_str.getBytes();
                // config_ssl_pw_smudged_bytes is also assigned in the transport block, so when
                // both blocks run it ends up holding the transport password's bytes.
                config_ssl_pw_smudged_bytes = new SmudgedBytes(ssl_trust_bytes);        
                String s = TKLMUtil.byteArrayToHexString(config_ssl_pw_smudged_bytes.contents);

                cfg_properties.setProperty("Admin.ssl.keystore.password.obfuscated", s);
                admin_ssl_pw = ssl_pw_str;
            }
        }
        
        if(cfg_properties.getProperty("TransportListener.ssl.keystore.password.obfuscated")==null){
           ssl_pw_str = cfg_properties.getProperty("TransportListener.ssl.keystore.password");
                if(ssl_pw_str == null || ssl_pw_str.length() == 0){
                    ssl_pw_str = promptPassword(EKM_TRANSPORT_LISTENER_SSL_PASSWORD_PROMPT);   
                }
                ssl_trust_bytes = ssl_pw_str.getBytes();
                config_ssl_pw_smudged_bytes = new SmudgedBytes(ssl_trust_bytes);        
                String s = TKLMUtil.byteArrayToHexString(config_ssl_pw_smudged_bytes.contents);

                cfg_properties.setProperty("TransportListener.ssl.keystore.password.obfuscated", s);
                tl_ssl_pw = ssl_pw_str;  
        }
        
        
        try
        {
            cfg_properties.remove("config.keystore.password");
            cfg_properties.remove("Admin.ssl.keystore.password");
            cfg_properties.remove("TransportListener.ssl.keystore.password");
            // Opening the stream truncates the file; Properties.store then writes every remaining
            // entry, and comments from the loaded file are not kept.
            cfgfile_out = new FileOutputStream(cfgfile_path);
            cfg_properties.store(cfgfile_out,null);
            cfgfile_out.flush();
            cfgfile_out.close();
        }
        catch(Exception e)
        {
            // Wrapping in RuntimeException lets this public method throw without a checked clause;
            // when called from init, the exception is wrapped again as a KLMException.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }    
}
