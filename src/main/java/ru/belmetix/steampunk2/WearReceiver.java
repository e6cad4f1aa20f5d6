package ru.belmetix.steampunk2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;

import java.io.File;

import ru.belmetix.lightning.utils.Log;

/**
 * Receives broadcast of wear notification action taken by user.
 */
public class WearReceiver extends BroadcastReceiver {

	public static String getStoragePath(Context act) {
		File storageDir = act.getExternalFilesDir(null);
		// Falls back to internal app storage when external storage is unavailable and
		// getExternalFilesDir returns null.
		return storageDir != null ? storageDir.getPath() : act.getFilesDir().getPath();
	}

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("LIGHTNING", "WEAR ACTIVITY intent is " + intent);

        // parse wear extras data
        Bundle extras = intent.getExtras();
        Bundle wear_info = extras.getBundle("wear_action_data");

        Log.d("LIGHTNING", "Extras: " + extras.toString());

        // Get the notification ID for the following notification methods.
        String nid = intent.getExtras().getString("id");
        // Fetch a support NotificationManager object.
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);

        // Cancel the current notification.
        manager.cancel(nid.hashCode());

        // send action to server
        if (wear_info != null) {
        	// onReceive runs on the main thread, where network access is not allowed, so the
        	// request goes through an AsyncTask.
        	new SendActionTask().execute(wear_info);
        }

    }
}
