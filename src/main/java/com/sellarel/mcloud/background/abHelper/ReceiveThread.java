/*
 * Checks the worker's input stream every 20 ms while running. Each read is first reported as a raw
 * reply: command -1, status the running byte count, and a dump of the bytes as detail. The data is
 * then unpacked against the last sent command, and each decoded reply goes to onReply.
 */
package com.sellarel.mcloud.background.abHelper;

import android.util.Log;

import com.sellarel.mcloud.background.util.ByteDump;

class ReceiveThread extends Thread
{
  ReceiveThread(final ClientWorker worker)
  {
    this.worker = worker;
  }

  @Override
  public void run()
  {
    Log.i("ClientWoker", "receive thread +");
    // Reads at most 2560 bytes per pass, so a larger burst arrives over several passes.
    byte[] tmpBuffer = new byte[2560];
    readLoop:
    while (worker.running) {
      int bufLen = 0;
      try {
        do {
          if (bufLen != 0) {
            Log.i("ClientWoker", "available len = " + bufLen);
            int realLen = worker.input.read(tmpBuffer);
            Log.i("ClientWoker", "read len = " + realLen);
            byte[] data = new byte[realLen];
            System.arraycopy(tmpBuffer, 0, data, 0, realLen);
            worker.receivedLength = realLen + worker.receivedLength;
            Reply tmpReply = new Reply();
            tmpReply.command = -1;
            tmpReply.status = worker.receivedLength;
            tmpReply.detail = ByteDump.dump(data).getBytes();
            // After a timeout, incoming data is dropped until the next write succeeds.
            if (!worker.skipSend) {
              worker.onReply(tmpReply);
              Reply[] arrayOfReply = worker.unpack(worker.lastCommand, data);            
              if (arrayOfReply != null) {
                worker.lastReceiveTime = System.currentTimeMillis();

                Log.i("ClientWoker", "justtest+ ");
                int j = arrayOfReply.length;
                for (int k = 0; k < j; k++) {
                  Reply reply = arrayOfReply[k];
                  Log.i("ClientWoker", "justtest reply: " + reply.command);
                  Log.i("ClientWoker", "justtest- ");
                  worker.onReply(reply);
                }
              }
            }
            // start over with a fresh availability check
            continue readLoop;
          }
          bufLen = worker.input.available();
          Thread.sleep(20L);
        }
        while (worker.running);
        Log.i("ClientWoker", "receive thread -");
      }
      catch (Exception e) {
        e.printStackTrace();
        Log.e("ClientWoker", "recv exception occured " + e);
        try {
          Thread.sleep(20L);
        }
        catch (InterruptedException ie) {
          // keep polling while running is set
        }
        continue;
      }
      return;
    }
    Log.i("ClientWoker", "receive thread -");
  }

  final ClientWorker worker;
}
