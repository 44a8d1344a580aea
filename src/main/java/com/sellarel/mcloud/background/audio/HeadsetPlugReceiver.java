/*
 * Turns headset plug broadcasts into router calls. State 0 notifies resume and restores normal
 * audio; state 1 notifies pause and switches to communication mode. Intents without a state extra
 * are ignored.
 */
package com.sellarel.mcloud.background.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class HeadsetPlugReceiver extends BroadcastReceiver
{
  HeadsetPlugReceiver(final AudioRouter that)
  {
    owner = that;
  }

  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    if (paramIntent.hasExtra("state"))
    {
      if (paramIntent.getIntExtra("state", 0) == 0)
      {
        owner.notifyResumed();
        paramIntent.getStringExtra("name");
        owner.restoreAudio();
      }
      else if (paramIntent.getIntExtra("state", 0) == 1)
      {
        owner.notifyPaused();
        paramIntent.getStringExtra("name");
        owner.setCallMode();
      }
    }
  }
  
  final AudioRouter owner;
}
