/*
 * Started by init, it connects the worker's transport. On success, and only while the worker is
 * still initialized, it cancels the timeout timer, takes both streams and starts the send and
 * receive threads.
 */
package com.sellarel.mcloud.background.abHelper;

import android.util.Log;

class ConnectThread extends Thread
{
  ConnectThread(final ClientWorker clientWorker, final String deviceAddress)
  {
    worker = clientWorker;
    this.deviceAddress = deviceAddress;
  }

  @Override
  public void run()
  {
    Log.i("ClientWoker", "connect thread +");
    if (0 != worker.transport.connect(worker.getDeviceType(), deviceAddress) || !worker.initialized)
      return;
    if (worker.timer != null)
      worker.timer.cancel();    
    worker.input = worker.transport.getInputStream();
    worker.output = worker.transport.getOutputStream();
    worker.startThreads();
    Log.i("ClientWoker", "connect thread -");
  }
  
  final ClientWorker worker;
  private String deviceAddress;
}
