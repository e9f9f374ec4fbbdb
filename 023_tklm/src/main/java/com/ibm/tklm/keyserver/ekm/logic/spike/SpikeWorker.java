package com.ibm.tklm.keyserver.ekm.logic.spike;

import java.security.PrivilegedExceptionAction;
import java.util.NoSuchElementException;

/**
 * This class is responsible for handling the asynchronous message processing
 * required by SPIKE.
 */
class SpikeWorker implements PrivilegedExceptionAction
{
  private static final String[] stringTable;

  // The trace texts are stored masked and decoded at class load.
  static
  {
    String[] table = new String[6];
    table[0] = decode("".toCharArray());
    table[1] = decode("".toCharArray());
    table[2] = decode("".toCharArray());
    table[3] = decode("".toCharArray());
    table[4] = decode("".toCharArray());
    table[5] = decode("".toCharArray());
    stringTable = table;
  }

  final SpikeSession session;

  SpikeWorker(SpikeSession session)
  {
    super();

    this.session = session;
  }

  @Override
  public Object run() throws Exception
  {
    while (session.running)
    {
      byte[] request = null;

      try
      {
        // we only remove the first item in the list
        synchronized (session.requestQueue)
        {
          request = (byte[]) session.requestQueue.removeFirst();
        }

        SpikeSession.getDebug(session).trace(stringTable[4], SpikeSession.getLogTag(), stringTable[2], stringTable[1]);
        SpikeSession.getDebug(session).trace(stringTable[4], SpikeSession.getLogTag(), stringTable[2], request);
      }
      catch (NoSuchElementException nse)
      {
        SpikeSession.getDebug(session).trace(stringTable[4], SpikeSession.getLogTag(), stringTable[2], nse);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        SpikeSession.getDebug(session).trace(stringTable[4], SpikeSession.getLogTag(), stringTable[2], e);
      }
      /**
       * Call our internal service method and this will generate a complete
       * rsp buffer we can pass back out to the client.
       */
      if (request != null && request.length != 0)
      {
        byte[] response = session.processRequest(session.clientId, request);

        SpikeSession.getDebug(session).trace(stringTable[4], SpikeSession.getLogTag(), stringTable[2], stringTable[0] + session.clientId);
        SpikeSession.getDebug(session).trace(stringTable[4], SpikeSession.getLogTag(), stringTable[2], stringTable[5]);

        if (response != null)
        {
          SpikeSession.getDebug(session).trace(stringTable[4], SpikeSession.getLogTag(), stringTable[2], response);
        }

        if (response != null)
        {
          session.connection.sendMsg(response);
        }
      }

      // Check the queue and if there's nothing to do, sleep for a bit
      int qsize = 0;
      synchronized (session.requestQueue)
      {
        qsize = session.requestQueue.size();
      }

      while (qsize == 0 && session.running)
      {
        if (qsize == 0)
        {
          try
          {
            Thread.sleep(500);
          }
          catch (InterruptedException ie)
          {
            SpikeSession.getDebug(session).trace(stringTable[4], SpikeSession.getLogTag(), stringTable[2], stringTable[3] + ie.getMessage());
          }

        }
        synchronized(session.requestQueue)
        {
          qsize = session.requestQueue.size();
        }
      }
    }
    return null;
  }

  // XORs the characters with a repeating five-value key.
  private static String decode(char[] chars)
  {
    int length = chars.length;
    int index = 0;
    do
    {
      int key;
      switch (index % 5)
      {
        case 0:
          key = 117;
          break;
        case 1:
          key = 72;
          break;
        case 2:
          key = 30;
          break;
        case 3:
          key = 29;
          break;
        default:
          key = 27;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
      index++;
    }
    while (index < length);
    return new String(chars).intern();
  }
}
