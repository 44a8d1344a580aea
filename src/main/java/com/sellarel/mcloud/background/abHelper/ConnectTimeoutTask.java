/*
 * Timer task scheduled by init that ends a connection attempt which has not produced streams by
 * closing the transport and waiting for the connect thread. If both streams are set, or the
 * transport is null, it does nothing.
 */
package com.sellarel.mcloud.background.abHelper;

import android.util.Log;

import java.util.TimerTask;

class ConnectTimeoutTask extends TimerTask
{
  ConnectTimeoutTask(final ClientWorker that)
  {
    worker = that;
  }

  @Override
  public void run()
  {
    if (worker.transport != null)
    {
      Log.i("ClientWoker", "connect time out task +");
      if (worker.input == null || worker.output == null)
      {
        worker.transport.close();
        try
        {
          Log.i("ClientWoker", "connect thread close before");
          worker.connectThread.join();
          Log.i("ClientWoker", "connect thread close after");
        }
        catch (InterruptedException e)
        {
          e.printStackTrace();
        }
      }
      Log.i("ClientWoker", "connect time out task -");
    }
  }

  final ClientWorker worker;
}
