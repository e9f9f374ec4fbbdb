/*
 * Builds the text report that lists trusted certificates matching an alias. doCmdExecute reads the
 * alias and verbose parameters and asks the shared client for matching certificates. It writes a
 * header, an optional count line and one block per certificate into an in-memory writer, and that
 * text becomes the command result. The instance fields verbose and wtr are set there first and
 * then read by displayCertificate and displayAttribute, so those helpers only work during a run of
 * doCmdExecute. Attribute labels and the column width for verbose alignment are computed once per
 * class in a static initializer.
 */
package com.ibm.tklm.commands.keycertgroup;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.tklm.commands.Utils;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class TrustStoreCertList extends AbstractKeyCertCommand {
	
	/**
	 * Set from the command parameter on each run. It adds extra attributes and switches each line
	 * from "label = value" to column-aligned output.
	 */
	private boolean verbose     = false;
	/**
	 * Writer over the per-run character buffer. The display helpers print to it, so it must be
	 * assigned before they are called.
	 */
	private PrintWriter wtr     = null;
	
	public TrustStoreCertList(CommandMetadata cmd)
			throws CommandNotFoundException 
	{
		super(cmd);
	}

	public TrustStoreCertList(CommandData cmdData)
			throws CommandNotFoundException, CommandLoadException
	{
		super(cmdData);
	}
	
	@Override
	protected void doCmdExecute(CommandResultImpl result) 
	{
		debug.entry("klmcli", CLASS_NAME, "doCmdExecute");
		try 
		{
			// The parameter read and the search both run inside the try, so a KLMException from
			// either is reported through the result instead of as text.
			String certAlias = getParameterStringNonBlank("alias");
		    verbose = getVerboseParameter();
		    
		    trace(Level.FINER, "doCmdExecute", "TrustStoreCertList: , alias=" + certAlias + ", verbose=" + verbose);
        
		    Collection<KLMCertificate> certs = client.searchTrustedCertificates(certAlias);
		    
		    CharArrayWriter chWtr = new CharArrayWriter();
		    wtr = new PrintWriter(chWtr);
		    
		    wtr.println(getMessage("CTGKM0001I", new Object[0]));
		    // The count line appears in verbose mode, and also when nothing matched, so an empty
		    // result still reports 0.
		    if (verbose || certs.size() == 0) {
			    wtr.println(getMessage("CTGKM0661I", new Object[]{Integer.valueOf(certs.size())}));
		    }
		    
		    // A blank line precedes each certificate block, which also separates the first block
		    // from the header.
		    for (KLMCertificate cert : certs) {
		    	wtr.println();
		    	displayCertificate(cert);
		    }
		    
		    // Closing flushes the PrintWriter into chWtr before its text is taken. On a
		    // KLMException this is skipped, and only the exception is set on the result, never
		    // partial text.
		    wtr.close();
			result.setResult(chWtr.toString());
		}
		catch (KLMException e) 
		{
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
			result.setException(e);
		}
		
		debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
	}
	
	private enum Labels {
		ALIASES,
		ISSUERNAME,
		STATE,
		SUBJECT_NAME,
		ACTIVATION_DATE,
		CREATION_DATE,
		EXPIRATION_DATE,
		SERIAL_NUMBER,
		KEY_GROUP_IDS,
		HASH_VALUE,
		TRUSTED,
		;
	}
	
	/**
	 * Localized label text per attribute, filled once at class load. An entry whose message lookup
	 * returned null makes displayAttribute skip that attribute.
	 */
	private static final Map<Labels, String> labels = new HashMap<>(Labels.values().length);
    /**
     * Column where values start in verbose output, equal to the widest label width plus 2. For
     * example, if the widest label has width 15, padLength is 17.
     */
    private static int padLength;
    /**
     * A run of padLength spaces, from which displayAttribute copies just the padding each label
     * needs.
     */
    private static final char[] padChars;

    static { // static initializer
    	padLength = 0;
    	labels.put(Labels.ALIASES,          getMessage("CTGKM0733I", null));
    	labels.put(Labels.ISSUERNAME,       getMessage("CTGKM0666I", null));
    	labels.put(Labels.STATE,            getMessage("CTGKM0670I", null));
    	labels.put(Labels.SUBJECT_NAME,     getMessage("CTGKM0671I", null));
    	labels.put(Labels.ACTIVATION_DATE,  getMessage("CTGKM0673I", null));
    	labels.put(Labels.CREATION_DATE,    getMessage("CTGKM0676I", null));
    	labels.put(Labels.EXPIRATION_DATE,  getMessage("CTGKM0678I", null));
    	labels.put(Labels.SERIAL_NUMBER,    getMessage("CTGKM0680I", null));
    	labels.put(Labels.KEY_GROUP_IDS,    getMessage("CTGKM0681I", null));
    	labels.put(Labels.HASH_VALUE,       getMessage("CTGKM0682I", null));
    	labels.put(Labels.TRUSTED,          getMessage("CTGKM0683I", null));
   
    	//Retrieve the maximum length (from the labels) for formatting purpose
		for (String label : labels.values()) {
			// Null labels are skipped here, so they neither widen the column nor cause an error.
			// If every label were null, padLength would end up as 2.
			if (label != null) {
		        int length = Utils.charWidthLength(label);
				if (length > padLength) {
					padLength = length;
				}
			}
		}
		padLength += 2;
		padChars = new char[padLength];
		Arrays.fill(padChars, ' ');
    }

	private void displayCertificate(KLMCertificate cert) {
    	String aliasesStr = cert.getAlias();
		// A certificate with no serial number shows the literal text Pending.
		String serialNumStr = (cert.getSerialNumber() == null  ?  "Pending" : cert.getSerialNumber().toString());
		
		displayAttribute(Labels.ALIASES, aliasesStr);
		displayAttribute(Labels.STATE, cert.getState2().getName());
		displayAttribute(Labels.ISSUERNAME, cert.getIssuerName());
		displayAttribute(Labels.SUBJECT_NAME, cert.getSubjectName());
		
		// Activation date, trusted flag, key group IDs and hash appear only in verbose mode.
		// Creation date, expiration date and serial number are always shown.
		if (verbose)
			displayAttribute(Labels.ACTIVATION_DATE, getDateValue(cert.getActivationDate()));
		displayAttribute(Labels.CREATION_DATE, getDateValue(cert.getInitialDate()));
		displayAttribute(Labels.EXPIRATION_DATE, getDateValue(cert.getDeactivationDate()));
		if (verbose)
			displayAttribute(Labels.TRUSTED, String.valueOf(cert.getTrusted()));
		displayAttribute(Labels.SERIAL_NUMBER, serialNumStr);

		if (verbose) {
			String certGrpIds = getListAsString(cert.getCertGroupIDs());
			// An absent or empty group list yields an empty string, so the key group line is left
			// out rather than printed blank.
			if (certGrpIds.length() != 0)
				displayAttribute(Labels.KEY_GROUP_IDS, certGrpIds);
			
			String hashValue = "";
			// The hash bytes are rendered as a HexDumpEncoder dump. A missing hash, or one that
			// encodes to nothing, produces no line.
			if(cert.getHashValue() != null)
				hashValue = new HexDumpEncoder().encode(cert.getHashValue());
			if(hashValue.length() != 0)
				displayAttribute(Labels.HASH_VALUE, hashValue);
		}
	}

	/**
	 * Joins the items with a space after each, so ["a","b"] gives "a b " with a trailing space.
	 * Null or empty input gives an empty string.
	 */
	private String getListAsString(Collection<String> list) {
		StringBuffer result = new StringBuffer(80);
		if (list != null) {
			for (String str : list) {
				result.append(str).append(' ');
			}
		}
		
		return result.toString();
	}
	
	private void displayAttribute(Labels label, String value) {
		
		String nlsLabel = labels.get(label);
		if (nlsLabel != null) {

			// This is only a capacity estimate; the 4 covers the text "null" that append produces
			// for a null value.
			StringBuilder line = new StringBuilder(padLength + (value == null ? 4 : value.length() ));
			line.append(nlsLabel);
			// Verbose mode pads the label with spaces up to padLength so values line up. With
			// padLength 17 and a label of width 6, 11 spaces are appended. Non-verbose output, or
			// a label already at least padLength chars long, uses " = " instead.
			if (verbose && line.length() < padLength) {
				line.append(padChars, 0, padLength - Utils.charWidthLength(nlsLabel));
			}
			else {
				line.append(" = ");
			}
			line.append(value);

			wtr.println(line);
		}
		else {
			trace(Level.FINEST, "displayAttribute", "Label text not found for " + label);
		}
	}
	
}
