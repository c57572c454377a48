/*
 * Static helpers for permission checks: whether every entry of a grant-result array is granted,
 * whether an activity holds every permission in a list, and whether the build codename is "MNC".
 */
package com.tallaren.whatstatus;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class AppUtils
{

	public static boolean verifyAllPermissions(int[] grantResults)
	{

		// Returns false at the first result that is not granted, so an empty array yields true.
		for (int result : grantResults)
		{
			if (result != PackageManager.PERMISSION_GRANTED)
			{
				return false;
			}
		}
		return true;
	}

	public static boolean hasSelfPermission(Activity activity, String[] permission)
	{

		for (String per : permission)
		{

			if (ContextCompat.checkSelfPermission(activity, per) != PackageManager.PERMISSION_GRANTED)
			{
				return false;
			}
		}

		return true;
	}


	public static boolean isMNCBuildVersion()
	{
		if (Build.VERSION.CODENAME.equals("MNC"))
			return true;
		return false;
	}


}
