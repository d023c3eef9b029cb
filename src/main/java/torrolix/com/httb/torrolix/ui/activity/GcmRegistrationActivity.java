/*
 * Runs a registration sequence through the single-letter helper b when created, then either passes
 * a sender string to b.a or saves the id it obtained through AppUtils. While the activity is in
 * the foreground it listens for MessageBroadcaster.DISPLAY_MESSAGE_ACTION broadcasts.
 */
package torrolix.com.httb.torrolix.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gcm.b;

import torrolix.com.httb.torrolix.util.AppUtils;
import torrolix.com.httb.torrolix.util.MessageBroadcaster;
import torrolix.com.httb.torrolix.util.WakeLockHelper;

public class GcmRegistrationActivity extends AppCompatActivity {
	String regId = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerForGcm();
	}


	private void registerForGcm() {
		b.a(this);
		b.b(this);
		System.out.println("regIdregId  " + AppUtils.getSavedValue(this));
		// The value returned by b.e decides the branch below, and the field keeps it for the
		// activity's lifetime.
		regId =b.e(GcmRegistrationActivity.this);
		System.out.println("regIdregId " + regId);
		// An empty id leads to the two-argument b.a call; any other id is stored through
		// AppUtils.saveValue.
		if (regId.equals("")) {
			b.a(GcmRegistrationActivity.this, "YOUR_GCM_SENDER_ID ");
		} else {
			AppUtils.saveValue(GcmRegistrationActivity.this, regId);


			System.out.println("regIdregId else " + regId);
		}
	}

	@Override
	protected void onPause() {
		// Any exception from unregistering is swallowed, so super.onPause always runs.
		try{
			unregisterReceiver(messageReceiver);
		}catch(Exception e)
		{

		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Registered on every resume and unregistered on every pause, so broadcasts are only
		// received while this activity is in the foreground.
		registerReceiver(messageReceiver, new IntentFilter(MessageBroadcaster.DISPLAY_MESSAGE_ACTION));
		super.onResume();
	}


	private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Waking up mobile if it is sleeping
			WakeLockHelper.acquireWakeLock(getApplicationContext());
			// The lock is released straight after it is acquired, and the intent's contents are
			// never read.
			WakeLockHelper.releaseWakeLock();
		}
	};


}
