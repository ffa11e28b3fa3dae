/*
 * Receives incoming SMS broadcasts, rebuilds each message from its PDUs and passes a six-digit
 * code from any matching body to the registered listener.
 */
package com.evdavan.sdk.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSReceiver extends BroadcastReceiver {

	private AuthCodeListener listener;

	public SMSReceiver(AuthCodeListener listener) {
		this.listener = listener;
	}

	public void onReceive(Context context,Intent intent) {
		// Broadcasts with any other action are ignored.
		if(intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
			Bundle bundle=intent.getExtras();
			SmsMessage msgs[]=null;
			Object pdus[] =null;
			// Messages are built only when the extras hold a non-empty pdus array; otherwise msgs
			// stays null and the method returns.
			if(bundle!=null && (pdus = (Object[])bundle.get("pdus"))!=null && pdus.length>0)
			{
				msgs=new SmsMessage[pdus.length];
				for(int i=0;i<pdus.length;i++) {
					msgs[i]=SmsMessage.createFromPdu((byte[])pdus[i]);
				}
			}
			if(msgs==null)
				return ;
			int length = msgs.length;
			for(int i=0;i<length;i++) {
				String authCode;
				String msgBody=msgs[i].getMessageBody();
				// the auth code is the first six digits of the message
				Pattern pattern = Pattern.compile("^\\d{6}\\（老虎.*$");
    			Matcher matcher = pattern.matcher(msgBody);
    			if(matcher.matches()) {
    			    authCode = msgBody.substring(0, 6);
    			} else {
    			    authCode = null;
    			}
    			// With a null listener the code is silently dropped.
    			if (!TextUtils.isEmpty(authCode) && listener != null) {
    			    listener.onAuthCode(authCode);
    			}
			}
		}
	}

	public static interface AuthCodeListener {
        public void onAuthCode(String authCode);
    }
}
