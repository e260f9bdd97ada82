/*
 * Starts share, view and browser activities from a Context. Each returns true only when
 * startActivity was reached without a caught exception.
 */
package com.talvovo.microphone.herlpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class IntentHelper
{
	/** launch a Share-Intent */
	public static final boolean launchShare(Context context, final String title, final String subject, final String body)
	{
		boolean rc = false;
		
		try
		{
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			// A null subject or body throws while trimming. The outer catch turns that into a
			// false result without starting anything.
			if (subject.trim().length() > 0)
			{
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			}
			if (body.trim().length() > 0)
			{
				intent.putExtra(Intent.EXTRA_TEXT, body);
			}
			
			// Wraps the intent in a chooser titled with title, so the user picks the receiving
			// app.
			context.startActivity(Intent.createChooser(intent, title));
			rc = true;
		}
		catch (Exception e)
		{
			; // nothing here...
		}
		
		return rc;
	}
	
	/** launch a Uri-Intent */
	public static final boolean launchUri(Context context, Uri uri)
	{
		boolean rc = false;
		
		try
		{
			// Any exception, including when no activity handles the Uri, yields false.
			context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			rc = true;
		}
		catch (Exception e)
		{
			; // nothing here...
		}
		
		return rc;
	}
	
	/** launch a Web Browser */
	public static final boolean launchWeb(Context context, Uri uri)
	{
		boolean rc = false;
		
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "text/html");
		
		try
		{
			// When no activity matches the text/html view intent, nothing is started and the
			// result is false. Only ActivityNotFoundException is caught here, so other exceptions
			// propagate to the caller.
			if (context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0)
			{
				// setFlags replaces any flags already on the intent with FLAG_ACTIVITY_CLEAR_TOP
				// alone.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				rc = true;
			}
		}
		catch (ActivityNotFoundException e)
		{
			; // nothing here...
		}
		
		return rc;
	}
}
