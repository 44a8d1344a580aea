/*
 * Logs the body and sender of each incoming SMS when the system broadcasts an SMS_RECEIVED action.
 */
package com.obmevo.palmhealth.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.util.Log;

public class SmsReceive extends BroadcastReceiver {
	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(SMS_RECEIVED))
		{
			// The "pdus" extra holds one byte array per message part, and each part is decoded and
			// logged on its own.
			Object[] objects = (Object[]) intent.getExtras().get("pdus");
			for (Object object : objects)
			{
				byte[] pdu =(byte[])object;
				SmsMessage sms = SmsMessage.createFromPdu(pdu);
				String bodyString = sms.getMessageBody();
				String from = sms.getOriginatingAddress();
				Log.d("body", bodyString + "");
				Log.d("from", from + "");
			}
		}
	}

}
