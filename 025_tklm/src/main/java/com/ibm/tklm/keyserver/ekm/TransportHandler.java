/*
 * Runs one client connection on its own thread: the constructor checks and keeps the transport and
 * key server, and run drives a SpikeLogic over that transport. When that work ends or fails, run
 * tells the owning session the handler has finished.
 */
package com.ibm.tklm.keyserver.ekm;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.spike.SpikeLogic;
import com.ibm.tklm.keyserver.ekm.transport.Transport;

public class TransportHandler
  implements Runnable
{
  public KeyServerManager keyServer;
  public Transport transport;
  private SpikeLogic spikeLogic;
  /**
   * Session that is told when run ends; the constructor accepts null here without checking.
   */
  EkmSession owner = null;
  private KMSDebug debug = KMSDebug.getInstance();
  private static String className;
  private static final String[] STRINGS;
  
  static
  {
    // strings are kept XOR-encoded in two blocks of length-prefixed chunks
    String[] decoded = new String[8];
    int count = 0;
    String encoded = "";
    int chunkLength = 24;
    int keyBase = 119;
    boolean lastBlock = false;
    int position = 0;
    while (true)
    {
      char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        switch (index % 7)
        {
        case 0:
          mask = 1;
          break;
        case 1:
          mask = 45;
          break;
        case 2:
          mask = 85;
          break;
        case 3:
          mask = 12;
          break;
        case 4:
          mask = 96;
          break;
        case 5:
          mask = 70;
          break;
        default:
          mask = 67;
          break;
        }
        chars[index] = (char)(chars[index] ^ (keyBase ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < encoded.length())
      {
        chunkLength = encoded.charAt(position);
        position++;
      }
      else if (lastBlock)
      {
        break;
      }
      else
      {
        encoded = "";
        chunkLength = 5;
        keyBase = 104;
        lastBlock = true;
        position = 0;
      }
    }
    STRINGS = decoded;
    className = STRINGS[7];
  }
  
  /**
   * A null transport or key server is rejected before any state is kept; the peer address and port
   * are traced.
   */
  TransportHandler(EkmSession owner, Transport transport, KeyServerManager keyServer)
    throws KLMException
  {
    if ((transport == null) || (keyServer == null)) {
      throw new KLMException(STRINGS[1]);
    }
    this.keyServer = keyServer;
    this.transport = transport;
    
    this.debug.trace(STRINGS[2], this.className, STRINGS[4], STRINGS[0] + transport.getInetAddress());
    this.debug.trace(STRINGS[6], this.className, STRINGS[3], STRINGS[5] + transport.getPort());
    this.owner = owner;
  }
  
  /**
   * Exceptions from building or starting the logic are swallowed, so the code after them runs
   * either way.
   */
  public void run()
  {
    try
    {
      spikeLogic = new SpikeLogic(transport, keyServer);
      spikeLogic.start();
    }
    catch (Exception e) {}
    // Reached on both success and failure, so the session always learns the handler has finished.
    owner.handlerFinished();
  }
  
  /**
   * spikeLogic is assigned only inside run, so this should be called only after run has created
   * it.
   */
  void disposeSpike()
  {
    spikeLogic.dispose();
  }
}
