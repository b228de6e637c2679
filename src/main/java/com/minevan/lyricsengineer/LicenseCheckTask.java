/*
 * Runs a license check through the licensing library on a background thread and records the
 * outcome in static fields of MainActivity. The constructor builds the result handler and a
 * LicenseChecker with StrictPolicy. doInBackground only starts checkAccess and returns null, so
 * the outcome arrives through the handler, not onPostExecute. Each handler method writes
 * licenseStatus as a label plus the raw code, and a not-licensed denial also sets licensed to NO
 * and shows a dialog.
 */
package com.minevan.lyricsengineer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;

class LicenseCheckTask extends AsyncTask<Void, Void, String> 
{
	private static final byte[] SALT = new byte[] {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
	
	private MainActivity activity = null;
	com.google.android.vending.licensing.LicenseChecker licenseChecker;
	com.google.android.vending.licensing.LicenseCheckerCallback licenseCallback;

	public LicenseCheckTask(MainActivity callerActivity)
	{
	    activity = callerActivity;
	    Settings.Secure.getString(activity.getContentResolver(),
	        Settings.Secure.ANDROID_ID);
	 
	    // Construct the LicenseCheckerCallback. The library calls this when done.
	    licenseCallback = new LicenseResultHandler();
	 
	    licenseChecker = new com.google.android.vending.licensing.LicenseChecker(
	        activity, new com.google.android.vending.licensing.StrictPolicy(),
	        "YOUR_BASE64_ENCODED_PUBLIC_KEY"
	    );
	}

	/**
	 * Skips all updates while the activity is finishing; codes the handler does not recognize
	 * leave the reason empty.
	 */
	class LicenseResultHandler implements com.google.android.vending.licensing.LicenseCheckerCallback
	{
		@Override
		public void allow(int arg0) 
		{
			String reason = "";
			if (!activity.isFinishing()) 
			{
				if (arg0 == 256)
				{
					reason = "LICENSED";
					// Only the licensed code sets licensed to YES; other allow codes only change
					// the status text.
					MainActivity.licensed = "YES";
				}
				else if (arg0 == 561)
				{
					reason = "NOT_LICENSED";
				}
				else if (arg0 == 291)
				{
					reason = "RETRY";
				}
				
				// For code 256 this gives "ALLOW - LICENSED [256]".
				MainActivity.licenseStatus = "ALLOW" + " - " + reason + " [" + String.valueOf(arg0+"]");
			}
		}

		@Override
		public void dontAllow(int arg0) 
		{
			String reason = "";
			if (!activity.isFinishing()) 
			{
				// Only code 561 marks the app unlicensed and opens the dialog; a retry code is
				// recorded without prompting.
				if (arg0 == 561)
				{
					reason = "NOT_LICENSED";
					MainActivity.licensed = "NO";
					
					showUnlicensedDialog();
				}
				else if (arg0 == 291)
				{
					reason = "RETRY";
				} 
				
				MainActivity.licenseStatus = "DON'T ALLOW" + " - " + reason + " [" + String.valueOf(arg0) + "]";			
			}
		}
		
		@Override
		public void applicationError(int arg0)
		{
			String reason = "";
			
			if (!activity.isFinishing()) 
			{
				if (arg0 == 4)
				{
					reason = "ERROR_CHECK_IN_PROGRESS";
				}
				else if (arg0 == 1)
				{
					reason = "ERROR_INVALID_PACKAGE_NAME";
				}
				else if (arg0 == 5)
				{
					reason = "ERROR_INVALID_PUBLIC_KEY";
				}
				else if (arg0 == 6)
				{
					reason = "ERROR_MISSING_PERMISSION";
				}
				else if (arg0 == 2)
				{
					reason = "ERROR_NON_MATCHING_UID";
				}
				else if (arg0 == 3)
				{
					reason = "ERROR_NOT_MARKET_MANAGED";
				}
				// An unrecognized code such as 7 gives "ERROR -  [7]".
				MainActivity.licenseStatus = "ERROR" + " - " + reason + " [" + String.valueOf(arg0) + "]";					    
			}
		}
		
	}
		
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(Void... params) {
		return doLicenseCheck(params);
	}

	@Override
	protected void onPostExecute(String result) {
		onResult(result);
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		onProgress(values);
	}
	
	/**
	 * Returns null in every case; checkAccess reports back through licenseCallback.
	 */
	protected String doLicenseCheck(Void... params)
	{
		runCheck();
		
		return null;
	}

	protected void onProgress(Void... values) {
	}

	protected void onResult(String result) {
	}
		
	private void runCheck()
	{
		licenseChecker.checkAccess(licenseCallback);
	}
	
	public void showUnlicensedDialog() 
	{
		// Tells the user the app is not licensed and offers retry, exit or the store page
		try
		{
			// The dialog cannot be dismissed by back or an outside touch, so the user must choose
			// retry, exit or the store page; a failure to build or show it is swallowed.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

			// set title
			alertDialogBuilder.setTitle(MainActivity.appName+" - LICENSE CHECK");
						 
			// set dialog message
			alertDialogBuilder
				.setMessage("This application is not licensed. Please buy it from Google Play store.")
				.setCancelable(false)
				.setPositiveButton("Retry",new DialogInterface.OnClickListener() {
				
					public void onClick(DialogInterface dialog,int id) 
					{
						// Reuses the same checker and handler, so a second denial shows the dialog
						// again.
						runCheck();
					}
				  })
				.setNeutralButton("Exit",new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog,int id) 
					{
						activity.exitApp();
					}
				  });
							
				// Also allow access to market
				alertDialogBuilder.setNegativeButton("Update/Buy", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog,int id) 
					{
						// Opens the app's store listing by package name and then exits the app.
						Intent marketIntent = new Intent(Intent.ACTION_VIEW, 
								Uri.parse("http://market.android.com/details?id=" + activity.getPackageName()));
						activity.startActivity(marketIntent);												
						activity.exitApp();
					}
				});								
			
				AlertDialog alertDialog = alertDialogBuilder.create();
	
				// show it
				alertDialog.show();			
		}
		catch (Exception ex)
		{			
		}				
	}	
	
	
}
