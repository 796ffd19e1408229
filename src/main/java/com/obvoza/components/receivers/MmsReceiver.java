/*
 * Receives MMS push broadcasts and reads the raw bytes in the data extra as text. It takes the
 * first run of letters, digits, '@' and '.' as the transaction id and starts MmsService with it. A
 * broadcast without extras is only logged.
 */
package com.obvoza.components.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvoza.common.logging.LogServices;
import com.obvoza.components.services.MmsService;

public class MmsReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive (final Context context, final Intent intent)
	{
		LogServices.info ("In MmsReceiver. ACTION: " + intent.getAction () + ", TYPE: " + intent.getType ());

		Bundle bundle = intent.getExtras ();
		// Becomes true at the first accepted character. Characters before it are skipped, and the
		// next rejected character after it ends the scan.
		boolean ok = false;
		if (bundle != null)
		{
			byte[] data = bundle.getByteArray ("data");

			// Decoded with the platform default charset.
			String str = new String (data);

			final char[] chars = str.toCharArray ();

			// the transaction id is the first run of letters, digits, '@' and '.'
			String transactionId = "";
			for (char c : chars)
			{
				if (Character.isLetterOrDigit (c) || c == '@' || c == '.')
				{
					ok = true;
					transactionId += String.valueOf (c);
				}
				else if (ok)
				{
					break;
				}
			}

			LogServices.info ("Got MMS [" + str + "]. Starting service for transaction id: " + transactionId);

			final Intent i = new Intent (context.getApplicationContext (), MmsService.class);
			i.putExtra ("TRANSACTION_ID", transactionId);
			context.startService (i);

		}

	}
}
