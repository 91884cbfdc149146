package com.evtelin.mantra;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Activity with no UI that acts on the "value" extra and closes at once.
 */
public class BlankActivity extends Activity{
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// A missing extra reads as 0, which takes the plain finish path.
		int value = getIntent().getIntExtra("value", 0);
		 
		  System.out.println(": VALUE "+value);
		 
		if(value==1)
		{
			
			NotificationManager notificationmanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			
			notificationmanager.cancel(0);
			
			// finish() only schedules the close; onCreate keeps running, so the VIEW intent below
			// is still started. It opens the app's page in the store, where the update is.
			finish();
			Intent inten =new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + getPackageName()));
			
			startActivity(inten);
		}
		else{
			finish();
		}
		
	}

}
