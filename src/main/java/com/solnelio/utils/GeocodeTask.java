/*
 * Reverse-geocodes a latitude/longitude pair off the main thread. execute(lat, lng) builds a
 * geocode URL from ApiFactory's base URL and the map key resource, then takes the first result's
 * formatted address. That address is passed to the listener on the main thread. The listener gets
 * "" for a non-200 response and null when the latitude is null or any step fails.
 */
package com.solnelio.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.solnelio.R;
import com.solnelio.api.ApiFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeocodeTask extends AsyncTask<Double,Void,String> {
    private String geocodeUrl = ApiFactory.getBaseUrl() + "maps/api/geocode/json?latlng=";
    private String apiKeySuffix = "&key=YourKey";
	private Context ctx;
	private AddressListener listener;
	public interface AddressListener{
		void setAddress(String address);
	}

	public GeocodeTask(Context ctx, AddressListener listener){
		this.ctx = ctx;
		this.listener = listener;
		// Replaces the default key suffix with the key from string resources, so every request
		// uses the resource key.
		this.apiKeySuffix = "&key="+ctx.getString(R.string.google_map_api_key);
	}

	/**
	 * Lines are joined with no separator, which is harmless for the JSON read here. The reader is
	 * closed on success.
	 */
	private static StringBuilder readStream(InputStream inputStream)throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder builder = new StringBuilder();
		String aux = "";
		while ((aux = reader.readLine()) != null) {
			builder.append(aux);
		}
		reader.close();
		return builder;
	}

	@Override
	protected String doInBackground(Double... latlong) {
		// Only the first value is null-checked; the second is read as latlong[1].
		if (latlong[0]!=null) {
			String address = "";
			HttpURLConnection urlConnection = null;
			try {
				// For 12.5 and 77.25 the query becomes "latlng=12.5,77.25&key=...".
				URL url = new URL(geocodeUrl + latlong[0] + "," + latlong[1] + apiKeySuffix);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setReadTimeout(10000 /* milliseconds */);
				urlConnection.setConnectTimeout(15000 /* milliseconds */);
				urlConnection.setDoInput(true);
				urlConnection.setRequestMethod("GET");
				urlConnection.connect();

				int responseCode = urlConnection.getResponseCode();
				if (responseCode == 200) {
					String response = readStream(urlConnection.getInputStream()).toString();
					JSONObject jsonObject = new JSONObject(response);
					JSONArray foundAddressesArray = jsonObject.getJSONArray("results");
					// An empty "results" array makes getJSONObject(0) throw, and the catch below
					// turns that into null.
					address = foundAddressesArray.getJSONObject(0).getString("formatted_address");
				}
			} catch (final Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				// Runs on every path, including the early null return from the catch.
				if (urlConnection != null)
					urlConnection.disconnect();
			}
			return address;
		}
		else {
			return null;
		}
	}

	protected void deliverAddress(String address) {
		super.onPostExecute(address);
		// Runs on the main thread from onPostExecute. The listener must cope with both null and
		// "".
		listener.setAddress(address);
	}
	@Override
	protected void onPostExecute(String address) {
		deliverAddress(address);
	}
}
