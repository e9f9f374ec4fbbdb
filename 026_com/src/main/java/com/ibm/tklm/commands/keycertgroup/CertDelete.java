/*
 * Deletes the certificate whose alias is given on the command line from the keystore named
 * "defaultKeyStore". It fills a KLMCertificate template with that alias and keystore name and
 * passes it to the client's destroyCertificate. A KLMException is stored on the command result,
 * and no success message is set.
 */
package com.ibm.tklm.commands.keycertgroup;

import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.CommandValidationException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

@ReadOnly
@DelModRestricted
public class CertDelete
  extends AbstractKeyCertCommand
{
  public CertDelete(CommandMetadata cmdMetaData)
    throws CommandNotFoundException
  {
    super(cmdMetaData);
  }

  public CertDelete(CommandData cmdData)
    throws CommandNotFoundException, CommandLoadException
  {
    super(cmdData);
  }

  /**
   * Adds nothing beyond the superclass checks.
   */
  @Override
  public void validate()
		  throws CommandValidationException {
	  super.validate();
  }

  @Override
protected void doCmdExecute(CommandResultImpl cmdResult)
  {
    debug.entry("klmcli", CLASS_NAME, "doCmdExecute");

    try {
      // mandatory parameters:    
      String certAlias = getOrigParameterStringRequiredNonBlank("alias");
      // The keystore is fixed; no keystore parameter is read.
      String keystoreAlias = "defaultKeyStore";
      //Use a cert template for delete operation.
      //setup the cert template. 
      KLMCertificate certTemplate = new KLMCertificate();
      certTemplate.setAlias(certAlias); // Take the alias from user input
      certTemplate.setKeyStoreName(keystoreAlias);
      this.client.destroyCertificate(certTemplate);
    }
    catch (KLMException klme)
    {
      debug.trace("klmcli", CLASS_NAME, "doCmdExecute", klme);
      cmdResult.setException(klme);
    }
    // Runs on both the success and failure paths, since the catch does not return.
    debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
  }
  
}
