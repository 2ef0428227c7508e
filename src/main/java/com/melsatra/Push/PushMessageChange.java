/*
 * Filters and parses push message strings before handing them on. Each message is compared, from
 * its third character on, with the last one saved in preferences, so an exact repeat is dropped. A
 * new message is saved first, then split on '|' into fields and turned into a DongMessage for
 * PushMessageCallBack.
 */
package com.melsatra.Push;

import android.content.Context;
import android.content.SharedPreferences;

import com.melsatra.DongSDK.DongMessage;
import com.melvirex.message.PushMessageCallBack;

public class PushMessageChange {

	//上一条推送信息
	private static String historyMessage = "";
	
	public static void pushMessageChange(Context context ,String message)
	{
		// Requiring at least two characters keeps substring(2) below from going out of range.
		if (message != null && !message.equals("") && message.length() >= 2)
		{
			SharedPreferences historyPushmessage = context.getSharedPreferences("pushHistoryMessage", context.MODE_PRIVATE);
			if (historyPushmessage != null) 
			{
				// The value is reloaded from preferences on every call, so the static field only
				// holds it for this comparison.
				historyMessage = historyPushmessage.getString("pushHistoryMessage", "");
			}
			
			// The first two characters are left out of the duplicate check. For example,
			// "ab|3|Door" and "cd|3|Door" both compare as "|3|Door", so the second is dropped.
			if (!historyMessage.equals(message.substring(2, message.length())))
			{
				SharedPreferences settings = context.getSharedPreferences("pushHistoryMessage", context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				//保存推送信息
				editor.putString("pushHistoryMessage", message.substring(2, message.length()));						
				//提交数据
				editor.commit();

				System.out.println("---------------推送信息" + message);
				// The character class splits on a literal '|'. For example, "ab|3|Door" gives
				// ["ab", "3", "Door"].
				String[] pushmessage = message.split("[|]");
				// The message is already saved by this point, so a malformed message is still
				// stored and a repeat of it is ignored.
				if (pushmessage.length < 3)
				{
					return;
				}
				
				int pushType;
				try
				{
					pushType = Integer.parseInt(pushmessage[1].trim());
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();
					return;
				}
				
				// Field 2 is the content, field 0 is the leading token and field 1 is the parsed
				// type. For "ab|3|Door" that gives ("Door", "ab", 3).
				DongMessage nsmessage = new DongMessage(pushmessage[2], pushmessage[0], pushType);

				PushMessageCallBack.pushMessageReceiver(context, nsmessage);
			}
		}
	}		
}
