/*
 * Performs an HTTP GET on a background thread to the URL stored under "qa_url" in the passed
 * Bundle, collecting the body only on status 200, then logs any captured exception and the body on
 * the main thread.
 */
package ru.belmetix.steampunk2;

import android.os.AsyncTask;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.belmetix.lightning.utils.Log;

/**
 * Sends action from wear notification to the URL given in the action data
 */
class SendActionTask extends AsyncTask<Bundle, Void, String> {

	/**
	 * Written only when doInBackground fails and read in onPostExecute, which runs after it
	 * finishes.
	 */
	private Exception exception;

	@Override
	protected String doInBackground(Bundle... params) {
		Bundle data = params[0];

		StringBuilder total = new StringBuilder();

		try {
			// A missing key gives an empty string, so new URL throws and the answer stays empty.
			String urlStr = data.getString("qa_url", "");
			URL url = new URL(urlStr);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			try {

				Log.d("LIGHTNING", "opened url " + urlStr);

	            urlConnection.setDoInput(true);
	            urlConnection.setConnectTimeout(5000);
	            urlConnection.setReadTimeout(5000);
	            urlConnection.setRequestMethod("GET");

	            Log.d("LIGHTNING", "!response code: " + urlConnection.getResponseCode());
	            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
		            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
		            String line;

		            // readLine drops line terminators, so multi-line bodies are joined without
		            // separators.
		            while ((line = in.readLine()) != null)
		            	total.append(line);
	            }
			} finally {
				urlConnection.disconnect();
			}
		} catch (Exception e) {
			this.exception = e;
		} finally {
			// Returning inside finally yields whatever was read so far, even after an exception.
			return total.toString();
		}
	}

	protected void onPostExecute(String answer) {
		if (exception != null)
			Log.d("LIGHTNING", "post exception: " + exception.toString());

		Log.d("LIGHTNING", "Server answer: " + answer);
	}

}
