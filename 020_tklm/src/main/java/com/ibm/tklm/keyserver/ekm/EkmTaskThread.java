/*
 * Runs one start request for the key server on its own thread, choosing among three branches by
 * comparing the operation string with entries of a message table built at class load. Each branch
 * calls EkmClient.runOperation with the alias and secret, then copies the resulting key store
 * task, and its debug, config and audit objects, into the server. The outcome of each step is
 * published through the server's static TCP or SSL started flags, set to 1 on success and -1 on
 * failure. Each outcome is also written as an audit event, and failures are traced as well.
 */
package com.ibm.tklm.keyserver.ekm;

import com.ibm.tklm.keyserver.ekm.transport.TransportStartException;
import com.ibm.tklm.keyserver.ekm.transport.TransportStopException;

class EkmTaskThread extends Thread 
{
  private String[] arguments;

  private String alias;
  
  private String secret;
  
  private String operation;
  
  final EKMServer server;

  public EkmTaskThread(final EKMServer server, final String alias, final String secret, final String operation)
  {
    super();
    this.server = server;
    this.alias = alias;
    this.secret = secret;
    this.operation = operation;
  }

  /**
   * run is synchronized on the thread object itself, so other synchronized calls on this object
   * wait until the operation finishes.
   */
  @Override
  public synchronized void run()
  {
    // The first branch runs two steps in sequence: the msgs[3] operation, then the msgs[8]
    // operation guarded by the SSL key store check.
    if (operation.equals(msgs[2]))
    {
      try {
        EkmClient.runOperation(alias, secret, msgs[3]);
        // The key store task must be stored first, because the next three lines read debug, config
        // and audit back from the server's copy of it.
        EKMServer.setKeyStoreTask(server, EkmClient.getKeyStoreTask());

        EKMServer.setDebug(server, EKMServer.getKeyStoreTask(server).getDebug());
        EKMServer.setConfig(server, EKMServer.getKeyStoreTask(server).getConfig());
        EKMServer.setAudit(server, EKMServer.getKeyStoreTask(server).getAudit());
        EKMServer.setTcpTransportStarted(1);
        server.writeAuditSuccessEvent(EKMServer.getErrorMessages(server).getString(msgs[17]));
      } 
      catch (final TransportStartException e) 
      {
        // Both catch blocks set the flag to -1; this one uses a different message key and appends
        // the exception's message to the error text in the trace.
        EKMServer.setTcpTransportStarted(-1);
        String errorMsg = EKMServer.getErrorMessages(server).getString(msgs[6]);
        server.auditError(errorMsg);   
        EKMServer.getDebug(server).trace(msgs[4], msgs[15], msgs[7], errorMsg + " " + e.getMessage());
      }
      catch (final Exception e)
      {
        EKMServer.setTcpTransportStarted(-1);
        String errorMsg = EKMServer.getErrorMessages(server).getString(msgs[9]);
        server.auditError(errorMsg);   
        EKMServer.getDebug(server).trace(msgs[10], msgs[11], msgs[1], e.getMessage());
      }

      // The second step runs even when the first failed, because every exception from the first
      // step is caught above.
      try
      {
        // The SSL step runs only when readSslKeyStoresLoaded returns 1. Otherwise only an audit
        // error is written, and the SSL flag is left as it was.
        if (EKMServer.readSslKeyStoresLoaded() == 1)
        {
          EkmClient.runOperation(alias, secret, msgs[8]);
          EKMServer.setSslTransportStarted(1);
          server.writeAuditSuccessEvent(EKMServer.getErrorMessages(server).getString(msgs[0]));
        }
        else
          server.auditError(EKMServer.getErrorMessages(server).getString(msgs[5]));
      }
      catch (final TransportStopException e)
      {
        EKMServer.setSslTransportStarted(-1);
        String errorMsg = EKMServer.getErrorMessages(server).getString(msgs[14]);
        server.auditError(errorMsg);   
        EKMServer.getDebug(server).trace(msgs[10], msgs[11], msgs[1], errorMsg + " " + e.getMessage());
      }
      catch (final Exception e)
      {
        EKMServer.setSslTransportStarted(-1);
        String errorMsg = EKMServer.getErrorMessages(server).getString(msgs[14]);
        server.auditError(errorMsg);   
        EKMServer.getDebug(server).trace(msgs[10], msgs[11], msgs[1], e.getMessage());
      }
    }
    else if (operation.equals(msgs[13]))
    {
      try 
      {
        // This branch passes the operation string itself to runOperation and touches only the TCP
        // flag.
        EkmClient.runOperation(alias, secret, msgs[13]);
        EKMServer.setKeyStoreTask(server, EkmClient.getKeyStoreTask());
        EKMServer.setDebug(server, EKMServer.getKeyStoreTask(server).getDebug());
        EKMServer.setConfig(server, EKMServer.getKeyStoreTask(server).getConfig());
        EKMServer.setAudit(server, EKMServer.getKeyStoreTask(server).getAudit());
        EKMServer.setTcpTransportStarted(1); 
        server.writeAuditSuccessEvent(EKMServer.getErrorMessages(server).getString(msgs[16]));
      }
      catch (final TransportStartException e) 
      {
        EKMServer.setTcpTransportStarted(-1);
        String errorMsg = EKMServer.getErrorMessages(server).getString(msgs[9]);
        server.auditError(errorMsg);   
        EKMServer.getDebug(server).trace(msgs[10], msgs[11], msgs[1], errorMsg + " " + e.getMessage());
      } 
      catch (final Exception e)
      {
        EKMServer.setTcpTransportStarted(-1);
        String errorMsg = EKMServer.getErrorMessages(server).getString(msgs[9]);
        server.auditError(errorMsg);   
        EKMServer.getDebug(server).trace(msgs[10], msgs[11], msgs[1], e.getMessage());
      }
    }
    else if (operation.equals(msgs[18]))
    {
      try
      {
        // In this branch the key store check comes before any call, and the server state is
        // refreshed from the SSL operation's task before the flag is set.
        if (EKMServer.readSslKeyStoresLoaded() == 1)
        {   
          EkmClient.runOperation(alias, secret, msgs[18]); 
          EKMServer.setKeyStoreTask(server, EkmClient.getKeyStoreTask()); 
          EKMServer.setDebug(server, EKMServer.getKeyStoreTask(server).getDebug());
          EKMServer.setConfig(server, EKMServer.getKeyStoreTask(server).getConfig());
          EKMServer.setAudit(server, EKMServer.getKeyStoreTask(server).getAudit());
          server.writeAuditSuccessEvent(EKMServer.getErrorMessages(server).getString(msgs[12]));
          EKMServer.setSslTransportStarted(1);
        }
        else
          server.auditError(EKMServer.getErrorMessages(server).getString(msgs[14]));
      }
      catch (final TransportStopException e)
      {
        EKMServer.setSslTransportStarted(-1);
        String errorMsg = EKMServer.getErrorMessages(server).getString(msgs[14]);
        server.auditError(errorMsg);   
        EKMServer.getDebug(server).trace(msgs[10], msgs[11], msgs[1], errorMsg + " " + e.getMessage());  
      }
      catch (final Exception e)
      {
        EKMServer.setSslTransportStarted(-1);
        String errorMsg = EKMServer.getErrorMessages(server).getString(msgs[14]);
        server.auditError(errorMsg);   
        // Unlike the other traces, this one receives the exception object rather than its message.
        EKMServer.getDebug(server).trace(msgs[10], msgs[11], msgs[1], e);
      }
    }
  }
  
  /**
   * Filled once by the static initializer below with 19 entries, which run() reads by index.
   */
  private static final String[] msgs;
  static {
    String[] strings = new String[19];
    int stringCount = 0;
    final int[] masks = {123, 83, 1, 43, 14, 77, 8};
    // the strings are stored as two blocks of length-prefixed chunks, each block with its own key
    String block = "";
    int blockLength = block.length();
    char chunkLength = '\n';
    int position = -1;
    int key = 125;
    boolean secondBlock = false;
    while (true) {
      position++;
      // The first chunk is ten characters long, starting at position 0. After it, the character at
      // the new position gives the next chunk's length, and the loop skips past that character
      // before reading.
      char[] chars = block.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
        index++;
      } while (index < chars.length);
      strings[stringCount++] = new String(chars).intern();
      position += chunkLength;
      if (position < blockLength) {
        chunkLength = block.charAt(position);
      } else if (!secondBlock) {
        secondBlock = true;
        block = "";
        blockLength = block.length();
        chunkLength = '\n';
        position = -1;
        key = 15;
      } else {
        break;
      }
    }
    msgs = strings;
  }
}
