/*
 * Generates one or more secret keys for a validated usage through the client, then reports how
 * many aliases succeeded, were duplicates or failed. Parameters are checked first: exactly one of
 * alias or aliasRange must be given, numOfKeys cannot accompany aliasRange, and a range replaces
 * the alias before generation. The key store name is fixed. The status returned by the client is
 * then turned into result text, with any per-key exception messages appended.
 */
package com.ibm.tklm.commands.keycertgroup;

import com.ibm.tklm.commands.Utils;
import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KeyOpStatus;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.CommandValidationException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.util.Iterator;
import java.util.List;

@ReadOnly
public class SecretKeyCreate extends AbstractKeyCertCommand {

	private static final String EXCPT_NUMOFKEYS_ALIASRANGE_PARAM_COMBO = "CTGKM0739E";
	private static final String EXCPT_ALIAS_ALIASRANGE_PARAM_REQUIRED = "CTGKM0740E";
	private static final String EXCPT_ALIAS_ALIASRANGE_PARAM_COMBO = "CTGKM0741E";


	public SecretKeyCreate(CommandMetadata metadata) throws CommandNotFoundException {
		super(metadata);
	}

	public SecretKeyCreate(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
		super(cmdData);
	}

	@Override
	public void validate() throws CommandValidationException {
		super.validate();
	}

	@Override
	protected void doCmdExecute(CommandResultImpl result) {
		debug.entry("klmcli", CLASS_NAME, "doCmdExecute");

		try {
			String numOfKeys = getParameterString("numOfKeys");
			String alias = getParameterStringNonBlank("alias");
			String aliasRange = getParameterStringNonBlank("aliasRange");
			String keyStoreName = "defaultKeyStore";
			String keyGroupUuid = getParameterStringNonBlank("keyGroupUuid");
			String appUsage = getParameterStringRequiredNonBlank("usage");
			String usageSet = validateKeyDeviceName(appUsage);
			
			// Worked cases: alias k1 with no range passes, neither given fails with CTGKM0740E,
			// and both given fails with CTGKM0741E.
			if (Utils.isEmptyOrNull(alias)){
				if (Utils.isEmptyOrNull(aliasRange)){
					throw new KLMException(EXCPT_ALIAS_ALIASRANGE_PARAM_REQUIRED);
				} 
			} else {
				if (!Utils.isEmptyOrNull(aliasRange)){
					throw new KLMException(EXCPT_ALIAS_ALIASRANGE_PARAM_COMBO);
				}
			}

			// This test uses plain null checks, unlike the emptiness checks above.
			if (numOfKeys != null && aliasRange != null)
				throw new KLMException(EXCPT_NUMOFKEYS_ALIASRANGE_PARAM_COMBO);
			
			// An alias containing a hyphen is treated as a range and validated the same way. A
			// range itself is then passed to generateKeys in the alias argument.
			if (alias!= null && alias.contains("-"))Utils.validateAliasRange(alias); //this will throw an exception if invalid range is passed
			if (aliasRange != null){
				Utils.validateAliasRange(aliasRange);
				alias = aliasRange;
			}


			KeyOpStatus status = client.generateKeys(usageSet, keyGroupUuid, alias,
					numOfKeys, keyStoreName);
			
			List exceptions = status.getExceptions();
			String exceptionMsg = "";
			// Each exception message is followed by a newline, so two exceptions with messages a
			// and b give the text a, newline, b, newline.
			if (exceptions != null && exceptions.size()>0){
				for (Iterator it = exceptions.iterator(); it.hasNext();){
					exceptionMsg += ((Exception) it.next()).getMessage() + "\n"; // newline as msg separator
				}
			}
			// These lists are used without null checks, so the status must supply them even when
			// they are empty.
			List<String> dup = status.getDuplicatedAliasList();
			List<String> suc = status.getSuccessfulAliasList();
			List<String> fail = status.getFailedAliasList();

			// There are four outcomes. The count message always appears, CTGKM0001I is placed
			// before it only when at least one alias succeeded, and exception text follows it only
			// when some was collected.
			if (exceptionMsg.length() > 0){
				if (suc.isEmpty()){
					result.setResult(
						getMessage("CTGKM0939I",
								new Object[] { 
									suc.size(),
									dup.size(),
									fail.size(),
									suc, dup, fail
								}) + "\n" + exceptionMsg);
				}else{
					result.setResult(
						getMessage("CTGKM0001I",
								null)  + "\n" +
						getMessage("CTGKM0939I",
						new Object[] { 
							suc.size(),
							dup.size(),
							fail.size(),
							suc, dup, fail
						}) + "\n" + exceptionMsg);
				}
			}else{
				if (suc.isEmpty()){
					result.setResult(
						getMessage("CTGKM0939I",
								new Object[] { 
									suc.size(),
									dup.size(),
									fail.size(),
									suc, dup, fail
								}));
				}else{
					result.setResult(
						getMessage("CTGKM0001I",
								null)  + "\n" +
						getMessage("CTGKM0939I",
								new Object[] { 
									suc.size(),
									dup.size(),
									fail.size(),
									suc, dup, fail
								}));
				}
			}

		} catch (KLMException e) {
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
			result.setException(e);
		}

		debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
	}

}
