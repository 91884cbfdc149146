// Stand-in for the GCM client library's GCMBaseIntentService: turns the push service's intents
// (registration answers and messages) into calls of the app's callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Arrays;

public abstract class GCMBaseIntentService extends IntentService {

	public static final String TAG = "GCMBaseIntentService";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

	private final String[] senderIds;

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + Arrays.toString(senderIds));
		this.senderIds = senderIds;
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Push service deleted " + total + " pending messages");
	}

	/** Called for SERVICE_NOT_AVAILABLE; returning true registers again, false reports onError. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	/** Public, as in the library, so a host (or test) can deliver an intent directly. */
	@Override
	public final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			String regId = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			if (regId != null) {
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			} else if (intent.getStringExtra("unregistered") != null) {
				String oldId = GCMRegistrar.getRegistrationId(context);
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, oldId);
			} else if (ERROR_SERVICE_NOT_AVAILABLE.equals(error) && onRecoverableError(context, error)) {
				// Registers again at once; the GCM library itself schedules this retry with an
				// exponentially growing backoff through an alarm.
				GCMRegistrar.register(context, senderIds);
			} else if (error != null) {
				onError(context, error);
			}
		} else if (ACTION_RECEIVE.equals(action)) {
			if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
				String total = intent.getStringExtra("total_deleted");
				onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
			} else {
				onMessage(context, intent);
			}
		}
	}
}
