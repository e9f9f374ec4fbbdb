/*
 * Exports the certificate identified by the uuid parameter to a file. The result is message
 * CTGKM0001I followed by the full path the client reports. The file name must end in ".cer" or
 * ".der", which is checked before the client is called. Format is optional and is passed through
 * as given, possibly null. Failures are stored on the command result rather than thrown.
 */
package com.ibm.tklm.commands.keycertgroup;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.CommandValidationException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.util.logging.Level;

public class CertExport extends AbstractKeyCertCommand {

  public CertExport(CommandMetadata metaData) throws CommandNotFoundException {
    super(metaData);
  }

  public CertExport(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
    super(cmdData);
  }

  /**
   * Adds nothing beyond the superclass checks.
   */
  @Override
  public void validate() throws CommandValidationException {
    super.validate();
  }


  @Override
protected void doCmdExecute(CommandResultImpl cmdResult)
  {
    debug.entry("klmcli", CLASS_NAME, "doCmdExecute");

    try {
      // mandatory parameters:    
      String certUuid = getParameterStringRequiredNonBlank("uuid");    
      String exportFileName = getParameterStringRequiredNonBlank("fileName");
      String exportCertFormat = getParameterString("format");
      //Check for file extension, only .cer or .der are accepted
      if (!(exportFileName.endsWith(".cer") || exportFileName.endsWith(".der"))) {
          // The extension test is case-sensitive, so "cert.CER" is rejected with CTGKM2927E before
          // any export runs.
          debug.trace("server", CLASS_NAME, "doCmdExecute", "Invalid file extension");
          debug.exit("server", CLASS_NAME, "doCmdExecute");
          //CTGKM2927E   The file extension is not valid.
          throw new KLMException("CTGKM2927E");
      }

      trace(Level.FINER, "doCmdExecute", "CertificateExport: " + 
                              "UUID=" + certUuid +
                              ", fileName=" +  exportFileName + 
                              ", format=" + exportCertFormat );
     // The returned path goes on the second line of the result, after the message text.
     String fullPath = this.client.exportCertificate(exportFileName, exportCertFormat, certUuid);
     StringBuilder sb = new StringBuilder();
     sb.append(getMessage("CTGKM0001I", null));
     sb.append("\n");
     sb.append(fullPath);
     cmdResult.setResult(sb.toString());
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
