/*
 * Handles keystore entry requests (existence checks, key and certificate reads, inserts, deletes,
 * password changes and persistence) by first confirming through the singleton key server that a
 * keystore of the given name exists and then working on a shadow keystore built for that name.
 * Mutating methods are synchronized: they change the shadow copy, persist it when asked, and on a
 * persistence failure undo the change by deleting the added alias and reloading the keystore from
 * the key server. The static keystoreIsCurrent flag links keystoreChanged to getShadowKeyStore, so
 * a change notice makes the next lookup refresh the shadow from the live keystore. Batch size and
 * timer settings read from the server configuration are handed to the shadow keystore factory on
 * every lookup. Most failures reach callers as a KLMException carrying the cause's message.
 */
package com.ibm.tklm.keyserver.api;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.keystore.ShadowKeyStore;
import com.ibm.tklm.common.keystore.ShadowKeyStoreFactory;
import com.ibm.tklm.common.ksinterface.KSKeyStoreInterface;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.kmip.enums.AlgorithmType;
import com.ibm.tklm.keyserver.ekm.EkmKeyServer;

import java.io.IOException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * This class provides implementation for the KSKeyStoreInterface class.
 *
 */
public class KSKeyStoreInterfaceImpl extends KSKeyStoreInterface {

    // Message and trace strings, stored encoded
    private static final String[] strings = decodeStrings(new String[] {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "" });

    /**
     * Shared by all instances because it is static: keystoreChanged clears it, and
     * getShadowKeyStore sets it back to true after refreshing the shadow copy from the live
     * keystore.
     */
    static boolean keystoreIsCurrent = true;

    static boolean initd = false;

    /**
     * Single tracer used by every method; each call names this class and passes its method and
     * message text as entries of the decoded table.
     */
    static KMSDebug debug = KMSDebug.getInstance();

    /**
     * Built from an entry of the decoded table, so it depends on strings being initialized first;
     * static fields initialize in textual order, which the declaration order here provides.
     * setCertEntry uses it to format the duplicate-alias message.
     */
    private static PropertyResource propertyResource = new PropertyResource(strings[62]);

	// The Class name
	static final String CLASSNAME = KSKeyStoreInterfaceImpl.class.getName();

	// Reverses the XOR encoding applied to the string table
	private static String[] decodeStrings(String[] encoded) {
		// Each character is XORed with a mask picked by its position modulo 5, so the mask pattern
		// repeats every five characters. Because XOR is its own inverse, the same routine both
		// encodes and decodes. Empty input strings come back empty, and the output array always
		// has the same length as the input.
		String[] decoded = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			char[] chars = encoded[i].toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				// Position selects the mask: for example index 7 gives 7 % 5 = 2 and uses the
				// third case, and index 10 wraps back to case 0.
				switch (j % 5) {
				case 0:
					mask = 62;
					break;
				case 1:
					mask = 33;
					break;
				case 2:
					mask = 78;
					break;
				case 3:
					mask = 13;
					break;
				default:
					mask = 84;
					break;
				}
				// The XOR yields an int, so the cast is needed to store it back into the char
				// array.
				chars[j] = (char) (chars[j] ^ mask);
			}
			// Interning makes equal decoded texts share one String instance in the JVM string
			// pool.
			decoded[i] = new String(chars).intern();
		}
		return decoded;
	}

	/**
	 * Construction only runs init, which does no work, so creating an instance has no side effects
	 * on the key server.
	 */
	public KSKeyStoreInterfaceImpl() throws KLMException {
		init();
	}

	private void init() throws KLMException {
	}

	/**
	 * Both arguments are required. The keystore must be known to the key server before the shadow
	 * keystore is asked about the alias, and any failure inside the try, including the not-found
	 * case, is caught and rethrown as a new KLMException holding only the message.
	 */
	public boolean containsEntry(String kid, String alias) throws KLMException {
		
	    debug.trace(strings[0], CLASSNAME, strings[10], strings[5] + kid + strings[3] + alias);
	    
	    // check if keystore id and alias are not null
    	if ((kid != null) && (alias != null)) {
    		
    		try {

    			// get an instance of the EkmKeyServer
        		EkmKeyServer ks = EkmKeyServer.requireInstance();        		

            	KeyStore ksInstance = ks.getKeyStoreByName(kid);
            	// A null lookup means no keystore has that name; the exception thrown here is
            	// caught below and rewrapped.
            	if (ksInstance == null) {
            		debug.trace(strings[0], CLASSNAME, strings[10], strings[9]);
            		throw new KLMException(strings[8]);
            	}
            	
            	// The lookup may refresh the shadow copy from the live keystore if a change notice
            	// arrived earlier.
            	ShadowKeyStore skeystore = getShadowKeyStore(kid);
            	boolean rc = skeystore.containsAlias(alias);
            	
            	return rc;
            	
        	} catch( Exception e ) {
        		
        		debug.trace(strings[0], CLASSNAME, strings[10], e);
        		throw new KLMException(e.getMessage());
        	}    	
    	}
    	else {
    		debug.trace(strings[0], CLASSNAME, strings[10], strings[2]);
    		throw new KLMException(strings[8]);
    	}
	}

	/**
	 * Removes one alias from the shadow keystore. With notify set it persists the result: when the
	 * shadow store reports false, the full key server store is used instead. If persisting fails,
	 * the keystore is reloaded from the key server with the same password as the undo step,
	 * because the removed entry is not kept anywhere. Every error ends in the outer handler, so
	 * callers see a KLMException rather than an IOException.
	 */
	public synchronized void deleteEntry(String kid, String alias, char[] password, boolean notify) throws KLMException {
		
	    debug.trace(strings[0], CLASSNAME, strings[44], strings[5] + kid + strings[3] + alias);

	    // check if keystore id, alias and password are not null
    	if ((kid != null) && (alias != null) && (password != null)) {
    		
    		ShadowKeyStore skeystore = null;
    		
    		try {

    			// get an instance of the EkmKeyServer
        		EkmKeyServer ks = EkmKeyServer.requireInstance();        		

            	KeyStore ksInstance = ks.getKeyStoreByName(kid);

            	skeystore = getShadowKeyStore(kid);
            	
            	// For the two keystore types named by table entries 35 and 36 the keystore is
            	// reloaded with the caller's password before the deletion, so the shadow works
            	// against freshly loaded content.
            	if(ksInstance.getType().equalsIgnoreCase(strings[36])
            			|| ksInstance.getType().equalsIgnoreCase(strings[35])){
            		debug.trace(strings[0], CLASSNAME, strings[44], strings[38]);
            		ks.reloadKeyStore(kid, password);
            	}

            	if (ksInstance == null) {
            		debug.trace(strings[0], CLASSNAME, strings[44], strings[9]);
            		throw new KLMException(strings[8]);
            	} 

            	skeystore.deleteEntry(alias);
        			    		
            	try
            	{
	            	// When notify is false the short-circuit skips both store calls and the
	            	// deletion stays only in the shadow copy until a later store or flush.
	            	if(notify && skeystore.store(kid, password) != true){
	        			
	            		store(kid, password);
        			}
	            	
            	}catch(IOException e){
            		
            		try{
            			ks.reloadKeyStore(kid, password);
                	}catch(Exception ex){

                		debug.trace(strings[0], CLASSNAME, strings[44], ex);

                		// A failed reload is only traced; the original IOException is rethrown and
                		// then converted by the outer handler.
                		throw e;
                	}
            		throw e;
            		
            	}catch(Exception e){

            		try{
            			ks.reloadKeyStore(kid, password);
                	}catch(Exception ex){

                		debug.trace(strings[0], CLASSNAME, strings[44], e);
                		
                		// In this path a failed reload replaces the original error: the caller
                		// gets the reload's message while the first error is only traced.
                		throw new KLMException(ex.getMessage());
                	}

                	throw new KLMException(e.getMessage());
            	}
            	
        	} catch( Exception e ) {
        		
        		debug.trace(strings[0], CLASSNAME, strings[44], e);

        		throw new KLMException(e.getMessage());
        	}
    	}
    	else {
    		debug.trace(strings[0], CLASSNAME, strings[44], strings[2]);
    		throw new KLMException(strings[8]);
    	}
	}

	/**
	 * Batch form of deleteEntry: every alias in the vector is removed from the shadow copy and the
	 * result is persisted once at the end. An empty vector deletes nothing but still persists when
	 * notify is set. Undo on persistence failure is the same keystore reload used by deleteEntry.
	 */
	public synchronized void deleteEntries(String kid, Vector<String> aliases, char[] password, boolean notify) throws KLMException {
		
	    debug.trace(strings[0], CLASSNAME, strings[37], strings[5] + kid);

	    // check if keystore id, aliases and password are not null
    	if ((kid != null) && (aliases != null) && (password != null)) {
    		
    		try {

    			// get an instance of the EkmKeyServer
        		EkmKeyServer ks = EkmKeyServer.requireInstance();        		

            	KeyStore ksInstance = ks.getKeyStoreByName(kid);
            	ShadowKeyStore skeystore = getShadowKeyStore(kid);

            	if(ksInstance.getType().equalsIgnoreCase(strings[36])
            			|| ksInstance.getType().equalsIgnoreCase(strings[35])){
            		debug.trace(strings[0], CLASSNAME, strings[37], strings[38]);
            		ks.reloadKeyStore(kid, password);
            	}

            	if (ksInstance == null) {
            		debug.trace(strings[0], CLASSNAME, strings[37], strings[9]);
            		throw new KLMException(strings[8]);
            	}

            	// Aliases are removed in vector order; if one removal throws, the store step and
            	// its reload are skipped and the outer handler wraps the error, leaving earlier
            	// removals in the shadow copy.
            	for(int i=0; i<aliases.size();i++){
            		skeystore.deleteEntry(aliases.get(i));
            	}

            	try
            	{
            		// A single store after the loop means N aliases cost one persistence attempt,
            		// not N.
            		if(notify){
            			if(skeystore.store(kid, password) != true){
            				store(kid, password);
            			}
            		}

            	}catch(IOException e){
            		
            		try{
            			ks.reloadKeyStore(kid, password);
                	}catch(Exception ex){

                		debug.trace(strings[0], CLASSNAME, strings[37], ex);

                		throw e;
                	}

            		throw e;        		
            	} catch( Exception e ) {

            		try{
            			ks.reloadKeyStore(kid, password);
                	}catch(Exception ex){

                		debug.trace(strings[0], CLASSNAME, strings[37], e);
                		
                		throw new KLMException(ex.getMessage());
                	}

            		debug.trace(strings[0], CLASSNAME, strings[37], e);
            		
            		throw new KLMException(e.getMessage());
            	}
            	
        	} catch( Exception e ) {
        		
        		debug.trace(strings[0], CLASSNAME, strings[37], e);

        		throw new KLMException(e.getMessage());
        	}
    	}
    	else {
    		debug.trace(strings[0], CLASSNAME, strings[37], strings[2]);
    		throw new KLMException(strings[8]);
    	}    	
	}

	/**
	 * Reads the key for an alias from the shadow keystore using the given password and wraps it in
	 * a KLMKey with the alias, the key material and a normalized algorithm name. A missing key is
	 * reported as an exception, which like all errors here is rewrapped with its message.
	 */
	@Override
	public KLMKey getKeyEntry(String kid, String alias, char[] password) throws KLMException {
		debug.trace(strings[0], CLASSNAME, strings[40], strings[5] + kid + strings[3] + alias);
        
        // check if keystore id, alias and password are not null
    	if ((kid != null) && (alias != null) && (password != null)) {
    		
    		try {
    			
    			// get an instance of the EkmKeyServer
        		EkmKeyServer ks = EkmKeyServer.requireInstance();        		
        		
            	KeyStore ksInstance = ks.getKeyStoreByName(kid);
            	
            	if (ksInstance == null) {
            		debug.trace(strings[0], CLASSNAME, strings[40], strings[9]);
            		throw new KLMException(strings[8]);
            	}
            	
            	KeyStore.PrivateKeyEntry pkEntry = null;
            	ShadowKeyStore skeystore = getShadowKeyStore(kid);
            	Key keyMaterial = skeystore.getKey(alias, password);
            	
            	if(keyMaterial == null){
            		debug.trace(strings[0], CLASSNAME, strings[40], strings[9]);
            		throw new KLMException(strings[8]);
            	}

            	// Create and populate the KLMKey object (the return value)
        		KLMKey key = new KLMKey();
        		key.setAlias(alias);
        		
        		// Two algorithm names reported by the key (table entries 42 and 41) are mapped to
        		// the ECDSA and TRIPLE_DES enum names; any other name is passed through unchanged.
        		String algType = keyMaterial.getAlgorithm();
        		if(strings[42].equals(algType)){
        			algType = AlgorithmType.ECDSA.name();
        			
        		}else if(strings[41].equals(algType)){
        			algType = AlgorithmType.TRIPLE_DES.name();
        		}
        		
        		key.setAlgorithm(algType);
				key.setKeyMaterial(keyMaterial);

        		return key;
            	
        	} catch( Exception e ) {
        		debug.trace(strings[0], CLASSNAME, strings[40], e);
        		throw new KLMException(e.getMessage());
        	}
    	}
    	else {
    		debug.trace(strings[0], CLASSNAME, strings[40], strings[39]);
    		throw new KLMException(strings[8]);
    	}
	}
	
	
	/**
	 * Returns the certificate stored under an alias, wrapped with that alias. Only X.509
	 * certificates are accepted; any other certificate type raises an exception. Unlike most
	 * methods here, the catch wraps the exception object itself, so the cause is kept.
	 */
	public KLMCertificate getCertEntry(String kid, String alias) throws KLMException {
		
		debug.trace(strings[0], CLASSNAME, strings[4], strings[5] + kid + strings[3] + alias);
		
		// check if keystore id and alias are not null
    	if ((kid != null) && (alias != null)) {
    		
    		try {

    			Key keyMaterial = null;
    			
    			// get an instance of the EkmKeyServer
        		EkmKeyServer ks = EkmKeyServer.requireInstance();        		

            	// get the keystore
            	KeyStore ksInstance = ks.getKeyStoreByName(kid);
            	ShadowKeyStore skeystore = getShadowKeyStore(kid);
            	
            	if (ksInstance == null) {
            		debug.trace(strings[0], CLASSNAME, strings[4], strings[1]);
            		throw new KLMException(strings[8]);
            	}
            	
            	// get the cert entry
            	Certificate cert = skeystore.getCertificate(alias);
            	
            	// A missing certificate uses a different message entry than the other not-found
            	// cases.
            	if(cert == null){
            		throw new KLMException(strings[7]);
            	}
            	
            	if(cert instanceof X509Certificate){
            		java.security.cert.X509Certificate certMaterial = (X509Certificate) cert;
            		KLMCertificate certObj = new KLMCertificate();
            		certObj.setAlias(alias);
            		certObj.setCertificateMaterial(certMaterial);
            		return certObj;
            	}else{
                    debug.trace(strings[0], CLASSNAME, strings[4], strings[6]);
                    throw new KLMException(strings[8]);
            	}
        	} catch( Exception e ) {
        			
            	debug.trace(strings[0], CLASSNAME, strings[4], e);
        		throw new KLMException(e);
        	}
    	}
    	else {
            debug.trace(strings[0], CLASSNAME, strings[4], strings[2]);
            throw new KLMException(strings[8]);
    	}
	}
	
	
	/**
	 * Adds a key entry under the key's alias, rejecting aliases already present. The keystore
	 * password also protects the entry itself. The key must not be null, since the trace call
	 * reads its alias before the null checks. If persisting fails, the entry is deleted from the
	 * shadow copy and the keystore is reloaded from the key server; both steps are traced, and all
	 * errors leave through the outer handler as a KLMException.
	 */
	@Override
	public synchronized void setKeyEntry(String kid, KLMKey key, char[] password, KLMCertificate[] chain, boolean notify) throws IOException, KLMException {
		
		debug.trace(strings[0], CLASSNAME, strings[52], strings[5] + kid + strings[3] + key.getAlias());

		// check if keystore id, alias and keystore password are not null
    	if ((kid != null) && (key.getAlias() != null) && (password != null) && (key.getKeyMaterial() != null)) {
    		
    		try {

    			// get an instance of the EkmKeyServer
        		EkmKeyServer ks = EkmKeyServer.requireInstance();        		

            	// get the keystore
            	KeyStore ksInstance = ks.getKeyStoreByName(kid);
            	
            	if (ksInstance == null) {
            		debug.trace(strings[0], CLASSNAME, strings[52], strings[9]);
            		throw new KLMException(strings[8]);
            	}
            	
    			ShadowKeyStore skeystore = getShadowKeyStore(kid);
            	
            	if(skeystore.containsAlias(key.getAlias())){
            		debug.trace(strings[0], CLASSNAME, strings[52], strings[31] + key.getAlias());
                    // This constructor receives the message entry and the alias as arguments,
                    // whereas setCertEntry formats the same message itself through
                    // propertyResource.
                    throw new KLMException(strings[30], new Object[]{key.getAlias()});
            	}
            	
            	java.security.cert.Certificate[] certChain = null;
            	
            	// A null chain is passed on as null; otherwise each KLMCertificate's material is
            	// copied in order, so a chain of three gives a three-element array with the same
            	// ordering.
            	if(chain != null){
            		certChain = new java.security.cert.Certificate[chain.length];

                	for(int i=0;i<chain.length;i++){
                		certChain[i] = ((java.security.cert.Certificate) chain[i].getCertificateMaterial());
                	}
            	}


            	skeystore.setKeyEntry(key.getAlias(), key.getKeyMaterial(), password, certChain);
                
            	try{
            		
            		if(notify && skeystore.store(kid, password) != true){
            			store(kid, password);
            		}
            		
            	} catch(IOException e){
            		
            		debug.trace(strings[0], CLASSNAME, strings[52], e);
            		
            		try{
            			// rollback
            			if(skeystore.containsAlias(key.getAlias())){
            				skeystore.deleteEntry(key.getAlias());
            			}
                	}catch(Exception ex){
                		debug.trace(strings[0], CLASSNAME, strings[52], ex);
                		throw e;
                	}
            		
            		try{
            			// rollback
                		ks.reloadKeyStore(kid, password);
                	}catch(Exception ex){
                		debug.trace(strings[0], CLASSNAME, strings[52], ex);
                		throw e;
                	}
            		
            		// The outer catch converts this IOException as well, so the declared
            		// IOException does not reach the caller from this path.
            		throw e;
            		
            	} catch( Exception e ) {
            		
            		debug.trace(strings[0], CLASSNAME, strings[52], e);
            		
            		try{
            			// Rollback
            			if(skeystore.containsAlias(key.getAlias())){
            				skeystore.deleteEntry(key.getAlias());
            			}
                	}catch(Exception ex){
                		debug.trace(strings[0], CLASSNAME, strings[52], ex);
                		throw e;
                	}
            		
            		try{
            			// rollback
                		ks.reloadKeyStore(kid, password);
                		
                	}catch(Exception ex){
                		
                		debug.trace(strings[0], CLASSNAME, strings[52], e);
                		
                		// As in deleteEntry, a failed reload here replaces the original error with
                		// the reload's message.
                		throw new KLMException(ex.getMessage());
                	}

            		throw new KLMException(e.getMessage());
            	}   	
        	} catch( Exception e ) {
        		debug.trace(strings[0], CLASSNAME, strings[52], e);
        		throw new KLMException(e.getMessage());
        	}
    	}
    	else {
    		debug.trace(strings[0], CLASSNAME, strings[52], strings[2]);
    		throw new KLMException(strings[8]);
    	}
	}

	
	/**
	 * Adds a trusted certificate entry under the certificate's alias, rejecting an alias already
	 * present. It follows the same persist and two-stage undo sequence as setKeyEntry. The
	 * certificate object must not be null, because its alias is read in the trace call before
	 * validation.
	 */
	public synchronized void setCertEntry(String kid, KLMCertificate cert, char[] password, boolean notify) throws IOException, KLMException {
				
		debug.trace(strings[0], CLASSNAME, strings[32], strings[5] + kid + strings[3] + cert.getAlias());

		// check if keystore id, alias and keystore password are not null
    	if ((kid != null) && (cert.getAlias() != null) && (password != null)) {
    		
    		try {

    			// get an instance of the EkmKeyServer
        		EkmKeyServer ks = EkmKeyServer.requireInstance();        		
        		
            	// get the keystore
            	KeyStore ksInstance = ks.getKeyStoreByName(kid);
            	
            	if (ksInstance == null) {
            		debug.trace(strings[0], CLASSNAME, strings[32], strings[9]);
            		throw new KLMException(strings[8]);
            	}
            	
    			ShadowKeyStore skeystore = getShadowKeyStore(kid);
            	
            	if(skeystore.containsAlias(cert.getAlias())){
            		debug.trace(strings[0], CLASSNAME, strings[32], strings[31] + cert.getAlias());
                    // The duplicate-alias text is formatted with the alias before the exception is
                    // built, unlike setKeyEntry.
                    throw new KLMException(propertyResource.getFormattedString(strings[30], new Object[]{cert.getAlias()}));
            	}
            	
            	skeystore.setCertificateEntry(cert.getAlias(), cert.getCertificateMaterial());

        		try{
            			
        			if(notify && skeystore.store(kid, password) != true){
            			store(kid, password);
            		}
            		
        		} catch(IOException e){
            		
            		debug.trace(strings[0], CLASSNAME, strings[32], e);
            		
            		try{
            			// rollback
            			if(skeystore.containsAlias(cert.getAlias())){
            				skeystore.deleteEntry(cert.getAlias());
            			}
                	}catch(Exception ex){
                		debug.trace(strings[0], CLASSNAME, strings[32], ex);
                		throw e;
                	}
            		
            		try{
            			// rollback
                		ks.reloadKeyStore(kid, password);
                		
                	}catch(Exception ex){
                		debug.trace(strings[0], CLASSNAME, strings[32], ex);
                		throw e;
                	}
            		
            		throw e;
            		
            	} catch( Exception e ) {
            		
            		debug.trace(strings[0], CLASSNAME, strings[32], e);
            		
            		try{
            			// Rollback
            			if(skeystore.containsAlias(cert.getAlias())){
            				skeystore.deleteEntry(cert.getAlias());
            			}
            		}catch(Exception ex){
                		debug.trace(strings[0], CLASSNAME, strings[32], ex);
                		throw e;
                	}
            		
            		try{
            			// rollback
                		ks.reloadKeyStore(kid, password);
            			
                	}catch(Exception ex){
                		
                		debug.trace(strings[0], CLASSNAME, strings[32], e);
                		
                		throw new KLMException(ex.getMessage());
                	}

            		throw new KLMException(e.getMessage());
            	}
            	
        	} catch( Exception e ) {
        		
        		debug.trace(strings[0], CLASSNAME, strings[32], e);
        	   
        		throw new KLMException(e.getMessage());
        	}
    	}
    	else {
    		debug.trace(strings[0], CLASSNAME, strings[32], strings[2]);
    		throw new KLMException(strings[8]);
    	}
	}

	
	/**
	 * Persists the named keystore through the key server; the other methods fall back to this when
	 * the shadow store reports false. A KLMException passes through unchanged so its details
	 * survive, and any other exception is rewrapped with its message.
	 */
	public synchronized void store(String kid, char[] password) throws IOException, KLMException {
				
		debug.trace(strings[0], CLASSNAME, strings[45], strings[5] + kid);
		
		// check if keystore id and keystore password are not null
    	if ((kid != null) && (password != null)) {

    		try {

    			// get an instance of the EkmKeyServer
        		EkmKeyServer ks = EkmKeyServer.requireInstance();        		
        		
        		ks.storeKeyStore(kid, password);
        		
        	} catch( KLMException e ) {

        		debug.trace(strings[0], CLASSNAME, strings[45], e);

        		// re-throw the exception
        		throw e;        		        		
        		
        	} catch( Exception e ) {
        		
        		debug.trace(strings[0], CLASSNAME, strings[45], e);
        		
        		throw new KLMException(e.getMessage());
        	}
    	}
    	else {
    		debug.trace(strings[0], CLASSNAME, strings[45], strings[2]);
    		throw new KLMException(strings[8]);
    	}		
	}

	
	/**
	 * Reports whether the alias holds a certificate entry in the shadow keystore. Unlike its
	 * siblings, the entry trace happens only after the null check, so calls with null arguments
	 * trace only the rejection.
	 */
	public boolean isCertificateEntry(String kid, String alias) throws KLMException {
		
		// check if keystore id and alias are not null
    	if ((kid != null) && (alias != null)) {
    		
    		debug.trace(strings[0], CLASSNAME, strings[13], strings[12] + kid + strings[3] + alias);
    		
    		try {

    			// get an instance of the EkmKeyServer
        		EkmKeyServer ks = EkmKeyServer.requireInstance();        		
        		
            	// get the keystore
            	KeyStore ksInstance = ks.getKeyStoreByName(kid);

            	if (ksInstance == null) {
            		debug.trace(strings[0], CLASSNAME, strings[13], strings[1]);
            		throw new KLMException(strings[8]);
            	}
            	
            	ShadowKeyStore skeystore = getShadowKeyStore(kid);
            	boolean rc = skeystore.isCertificateEntry(alias);
            	
            	return rc;
            	
        	} catch( Exception e ) {
        		debug.trace(strings[0], CLASSNAME, strings[13], e);
        		throw new KLMException(e.getMessage());
        	}    	
    	}
    	else {
    		debug.trace(strings[0], CLASSNAME, strings[13], strings[2]);
    		throw new KLMException(strings[8]);
    	}
	}

	/**
	 * Reports whether the alias holds a key entry in the shadow keystore, after confirming the
	 * keystore is known to the key server.
	 */
	public boolean isKeyEntry(String kid, String alias) throws KLMException {
		
		debug.trace(strings[0], CLASSNAME, strings[43], strings[5] + kid + strings[3] + alias);
		
		// check if keystore id and alias are not null
    	if ((kid != null) && (alias != null)) {
    		
    		try {

    			// get an instance of the EkmKeyServer
        		EkmKeyServer ks = EkmKeyServer.requireInstance();        		
        		
        		//  get the keystore
            	KeyStore ksInstance = ks.getKeyStoreByName(kid);

            	if (ksInstance == null) {
            		debug.trace(strings[0], CLASSNAME, strings[43], strings[1]);
            		throw new KLMException(strings[8]);
            	}
            	
        		ShadowKeyStore skeystore = getShadowKeyStore(kid);
            	boolean rc = skeystore.isKeyEntry(alias);
            	
            	return rc;
            	
        	} catch( Exception e ) {
        		debug.trace(strings[0], CLASSNAME, strings[43], e);
        		throw new KLMException(e.getMessage());
        	}    	
    	}
    	else {
    		debug.trace(strings[0], CLASSNAME, strings[43], strings[2]);
    		throw new KLMException(strings[8]);
    	}
	}

	
	/**
	 * Returns the shadow keystore's alias enumeration as received, with no entry trace.
	 */
	public Enumeration<String> getAliases(String kid) throws KLMException {

		if (kid != null) {
			
			try {
				
    			// get an instance of the EkmKeyServer
        		EkmKeyServer ks = EkmKeyServer.requireInstance();        		
        		
            	// get the keystore
            	KeyStore ksInstance = ks.getKeyStoreByName(kid);

            	if (ksInstance == null) {
            		debug.trace(strings[0], CLASSNAME, strings[29], strings[1]);
                    throw new KLMException(strings[8]);
            	}
            	
            	ShadowKeyStore skeystore = getShadowKeyStore(kid);
            	Enumeration<String> aliases = skeystore.aliases();
            	
            	return aliases;

        	} catch( Exception e ) {
        		debug.trace(strings[0], CLASSNAME, strings[29], e);
        		throw new KLMException(e.getMessage());
        	}
		}		
		else {
			debug.trace(strings[0], CLASSNAME, strings[29], strings[2]);
			throw new KLMException(strings[8]);		
		}
	}
	
	
	/**
	 * Converts the alias's certificate chain into KLMCertificate objects in the same order; for
	 * example a chain of three certificates gives an array of three. The alias is not set on the
	 * wrapped elements. A null or empty chain gives null, not an empty array.
	 */
	public KLMCertificate[] getCertificateChain(String kid, String alias) throws KLMException {
		
		debug.trace(strings[0], CLASSNAME, strings[11], strings[5] + kid + strings[3] + alias);

		// check if keystore id and alias are not null
    	if ((kid != null) && (alias != null)) {
    		
    		KLMCertificate certObject[];
    		
    		try {

    			// get an instance of the EkmKeyServer
        		EkmKeyServer ks = EkmKeyServer.requireInstance();        		
        		
            	// get the keystore
            	KeyStore ksInstance = ks.getKeyStoreByName(kid);
            	
            	if (ksInstance == null) {
            		debug.trace(strings[0], CLASSNAME, strings[11], strings[1]);
            		throw new KLMException(strings[8]);
            	}

            	// get the cert entry

            	ShadowKeyStore skeystore = getShadowKeyStore(kid);
            	java.security.cert.Certificate certChain[] = skeystore.getCertificateChain(alias);
            	    		
    			if(certChain != null && certChain.length > 0){
    				certObject = new KLMCertificate[certChain.length];
    				
    				for(int i=0; i<certChain.length; i++){
    					KLMCertificate cert = new KLMCertificate();
    					// Each chain element is cast to X509Certificate; a different certificate
    					// type fails the cast and is reported through the catch below.
    					X509Certificate certificateMaterial = (X509Certificate) certChain[i];
    					cert.setCertificateMaterial(certificateMaterial);
    					
    					certObject[i] = cert;
    				}
    			}else{
    				certObject = null;
    			}
 
        		return certObject;
            	
        	} catch( Exception e ) {
        		debug.trace(strings[0], CLASSNAME, strings[11], e);
        		
        		throw new KLMException(e.getMessage());
        	}
    	}
    	else {
    		debug.trace(strings[0], CLASSNAME, strings[11], strings[2]);
    		throw new KLMException(strings[8]);
    	}
	}

	
	/**
	 * The new password must be non-null and non-empty. For keystore types whose lowercased type
	 * contains table entry 56, the method returns without changing anything. Otherwise the shadow
	 * copy changes the password, is persisted under the new password, falls back to the key server
	 * store when the shadow store reports false, and the keystore is then reloaded with the new
	 * password.
	 */
	@Override
	public synchronized void changePassword(String kid, char[] oldPassword, char[] newPassword) throws KLMException {

		debug.trace(strings[0], CLASSNAME, strings[53], strings[5] + kid);
				
		// check if keystore id, keystore password and new keystore password are not null
    	if (kid != null && oldPassword != null && newPassword != null
    			&& newPassword.length != 0) {
    		
    		// Kept as a String so each later step can get a fresh char array from toCharArray;
    		// clearing any one of those arrays does not affect the next step.
    		String newPwd = new String(newPassword);
    		
    		try {
    			
    			// get an instance of the EkmKeyServer
        		EkmKeyServer ks = EkmKeyServer.requireInstance();        		
        		
        		// get the keystore
            	KeyStore ksInstance = ks.getKeyStoreByName(kid);

            	if (ksInstance == null) {
            		debug.trace(strings[0], CLASSNAME, strings[53], strings[1]);
            		throw new KLMException(strings[8]);
            	}
            	
            	if(ksInstance.getType().toLowerCase().contains(strings[56])){
            		debug.trace(strings[0], CLASSNAME, strings[53], strings[55]);
            		return;
            	}

            	ShadowKeyStore skeystore = getShadowKeyStore(kid);
            	skeystore.changePassword(oldPassword, newPassword);
        		
            	debug.trace(strings[0], CLASSNAME, strings[53], strings[54]);
        		// Storing must use the new password, since the shadow copy has already been
        		// re-protected with it.
        		if(skeystore.store(kid, newPwd.toCharArray()) != true){
        			
        			store(kid, newPwd.toCharArray());
        		}
        		
            	// reload the keystore with the new password
            	ks.reloadKeyStore(kid, newPwd.toCharArray());
            	
        	} catch( Exception e ) {
        		
        		debug.trace(strings[0], CLASSNAME, strings[53], e);
        		
        		throw new KLMException(e.getMessage());
        	}
    	}
    	else {
    		debug.trace(strings[0], CLASSNAME, strings[53], strings[57]);
    		throw new KLMException(strings[8]);
    	}
	}
	
	/**
	 * Delegates directly to the key server with no null check on the name. A KLMException has its
	 * stack trace printed and is then rethrown unchanged.
	 */
	public KLMKeyStore getKLMKeyStore(String kid) throws KLMException {
		
		KLMKeyStore klmKeyStore = null;
		try {
			debug.trace(strings[0], CLASSNAME, strings[50], kid);
        		EkmKeyServer ks = EkmKeyServer.requireInstance();
        		klmKeyStore = ks.getKLMKeyStore(kid);

			return klmKeyStore;
        	} catch( KLMException e ) {
        		e.printStackTrace();
        		throw e;
        	}
	}
	
	// Method used for testing.
	public static void testSetKeyEntry() throws Exception {
	    
		// Generates a fresh secret key and adds it under a fixed alias to a fixed keystore with a
		// fixed password; notify is false, so nothing is persisted and the entry stays in the
		// shadow copy.
		KSKeyStoreInterface keyInt = KSKeyStoreInterface.getInstance();
		SecretKey theSecretKey = generateSecretKey();
		System.out.println(strings[28]);
	    KLMKey theKey = new KLMKey();
	    theKey.setAlias(strings[16]);
	    theKey.setKeyMaterial(theSecretKey);
	    KLMCertificate[] theChain = null;
	    System.out.println(strings[27]);
	    keyInt.setKeyEntry(strings[15], theKey, strings[14].toCharArray(), theChain, false);
	}
	
	/**
	 * Generates a key pair of size 1024 using the algorithm and random source named by table
	 * entries 34 and 33, and returns only the private half.
	 */
	public static PrivateKey generatePrivateKey() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance(strings[34]);
		kpg.initialize(1024, SecureRandom.getInstance(strings[33]));
		KeyPair kp = kpg.generateKeyPair();
		PrivateKey priv = kp.getPrivate();
		kp.getPublic();
		return priv;
	}
	
	/**
	 * The key generator is initialized with a random source only, so the key size is the
	 * provider's default for the algorithm in table entry 51.
	 */
	public static SecretKey generateSecretKey() throws Exception {
		Cipher cipher = Cipher.getInstance(strings[51]);
		SecureRandom sr = SecureRandom.getInstance(strings[33]);
		KeyGenerator kgen = KeyGenerator.getInstance(strings[51]);
		kgen.init(sr);		
		SecretKey secKey = kgen.generateKey();		
		
		return secKey;
	}
	
	/**
	 * Reads the batch size setting from the server configuration. A missing or non-numeric value
	 * makes parsing throw, which is traced and gives 0; for example "50" yields 50 while "abc" or
	 * an absent value yields 0.
	 */
	private static int getConfigBatchUpdateSize() {

		int size = 0;
			
		try {
			EkmKeyServer eks = EkmKeyServer.requireInstance();
			
			String value = (String) eks.getConfig().get(strings[49]);
			
			size = Integer.parseInt( value==null ? "" : value );

		} catch (Exception e) {

			debug.trace(strings[0],CLASSNAME, strings[48], strings[47]);
			
		}
		return size;
	}
	
	/**
	 * Reads the batch timer setting. An absent value falls back to the default in table entry 61,
	 * and any parsing or lookup failure returns 0; the Long is unboxed on return.
	 */
	private static long getConfigBatchUpdateTimer(){
		
		Long timeInTens = Long.valueOf(0);
		
		try {
			EkmKeyServer eks = EkmKeyServer.requireInstance();
			
			String value = (String) eks.getConfig().get(strings[58]);
			
			timeInTens = Long.parseLong(value==null ? strings[61] : value);
			
		} catch (Exception e) {

			debug.trace(strings[0],CLASSNAME, strings[60], strings[59]);
			
		}
		
		return timeInTens;
		
	}
	
	/**
	 * Runs the sequence: obtain the shared interface instance, add a test key entry, read it back,
	 * then change the test keystore's password. Any exception is printed and the run ends.
	 */
	public static void main(String args[]) {

		System.out.println(strings[26]);
		
		try {
			
			System.out.println(strings[25]);
			KSKeyStoreInterface keyInt = KSKeyStoreInterface.getInstance();
		
			System.out.println(strings[24]);
			
			System.out.println(strings[23]);
			testSetKeyEntry();
			System.out.println(strings[22]);
		
			System.out.println(strings[21]);
			keyInt.getKeyEntry(strings[15], strings[16], strings[14].toCharArray());
			
			System.out.println(strings[20]);
        	System.out.println(strings[19]);
			keyInt.changePassword(strings[15], strings[14].toCharArray(), strings[18].toCharArray());
			System.out.println(strings[17]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * The existence check sits outside the try, so the not-found KLMException reaches the caller
	 * directly, while failures in the shadow lookup or flush are wrapped with their cause. This
	 * method is not synchronized.
	 */
	public void flush(String keystoreId) throws KLMException {
		
		EkmKeyServer eks = EkmKeyServer.requireInstance();

    	KeyStore ksInstance = eks.getKeyStoreByName(keystoreId);

    	if (ksInstance == null) {
    		debug.trace(strings[0], CLASSNAME, strings[46], strings[1]);
    		throw new KLMException(strings[8]);
    	}
    	
    	try{
    		ShadowKeyStore skeystore = getShadowKeyStore(keystoreId);
    		skeystore.flush();
    	}catch(Exception e){
    		throw new KLMException(e);
    	}
	}
	
	/**
	 * Marks the shadow keystore as pending an update and flags it stale, so the next
	 * getShadowKeyStore call refreshes it from the live keystore. If the factory has no shadow
	 * keystore yet, nothing changes and the flag stays as it was.
	 */
	public synchronized void keystoreChanged() throws KLMException{
		
    	try{
    		ShadowKeyStore skeystore = ShadowKeyStoreFactory.getInstance();
    		if(skeystore != null){
    			skeystore.updatePending();
    			keystoreIsCurrent = false;
    		}
    		
    	}catch(Exception e){
    		throw new KLMException(e);
    	}
	}
	
	/**
	 * The parameter is the keystore name used by every caller. The method gathers the key server's
	 * configuration record and live keystore for that name and passes them, with the batch size
	 * and timer settings, to the factory. A name without a configuration record fails when its
	 * location is read, and callers rewrap that error.
	 */
	private ShadowKeyStore getShadowKeyStore(String vendor) throws Exception{
		ShadowKeyStore skeystore = null;
		
		EkmKeyServer eks = EkmKeyServer.requireInstance();
		
		KLMKeyStore ksConfig = eks.getKLMKeyStore(vendor);

		KeyStore keyStore = eks.getKeyStoreByName(vendor);
		
		skeystore = ShadowKeyStoreFactory.getInstance(getConfigBatchUpdateSize(),
				getConfigBatchUpdateTimer(), ksConfig.getKeyStoreLocation(),
				keyStore, ksConfig.getKeyStorePwd());
		

		// The flag is not tied to any keystore name, so the first lookup after a change notice,
		// for whichever keystore, performs the refresh and clears the flag.
		if(!keystoreIsCurrent){
			skeystore.update(keyStore);
			keystoreIsCurrent = true;
		}
		
		return skeystore;
	}
	
}
