/*
 * Cancels notification 0 when started with an int extra "value1" equal to 2, then finishes in
 * every case without showing any screen.
 */
package com.evtelin.mantra;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

public class BlankActivity2 extends Activity{
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		int value1 = getIntent().getIntExtra("value1", 0);
		
		 System.out.println(":2 VALUE1 "+value1);
		 
		// A missing extra reads as 0, so only an explicit 2 cancels the notification.
		if(value1==2)
		{
			
			NotificationManager notificationmanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			
			notificationmanager.cancel(0);
			
			finish();
		}
		else{
			finish();
		}
	}
}
