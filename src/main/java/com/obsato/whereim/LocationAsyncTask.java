/*
 * Runs in the background to pick GPS or network location data from the static maps that
 * GetCurrentLocation fills. It then copies the address fields into this task. onPostExecute writes
 * them to GetCurrentLocation's static text views, or toasts the error message. The error field,
 * not the return value, signals failure, because doInBackground returns null on every path.
 */
package com.obsato.whereim;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

public class LocationAsyncTask extends AsyncTask<String, Void, String> {

	Context context = null;

	String latitude = null;

	String longitude = null;

	String street = null;

	String city = null;

	String postal_code = null;

	String state = null;

	String country = null;
	
	String error=null;
	
	/**
	 * Stays "NETWORK" unless the GPS map has a longitude during the wait loop.
	 */
	String provider="";

	LocationAsyncTask(Context c) {
		this.context = c;
	}

	@Override
	protected String doInBackground(String... params) {

		try {

			provider="NETWORK";
			// Wait up to three times ten seconds for a GPS fix, otherwise use the network location
			for (int i = 1; i < 4; i++) {

				// Each pass sleeps before checking, so a fix seen on the second pass ends the wait
				// after 20 seconds, and no fix falls back to network after 30.
				Thread.sleep(10000);
				if (GetCurrentLocation.gpsHashMap.get("longitude") != null) {
					// You are using GPS.
					provider="GPS";
					break;
				}
			}
			
			// Remove Updates
			GetCurrentLocation.locationManager.removeUpdates(GetCurrentLocation.gpsLocationListener);
			// Both listeners are removed before reading, whichever provider was chosen.
			GetCurrentLocation.locationManager.removeUpdates(GetCurrentLocation.networkLocationListener);
			
			if (provider.equals("NETWORK")) {
				longitude = GetCurrentLocation.networkHashMap.get("longitude");
				
				// A missing longitude is treated as no location; the error set below makes
				// onPostExecute show a toast instead of filling the views.
				if(longitude==null || longitude.equals("")) {
					dismissDialog();
					error="Not able to fetch location details.";
					return null;
				}
				latitude = GetCurrentLocation.networkHashMap.get("latitude");
				street = GetCurrentLocation.networkHashMap.get("street");
				city = GetCurrentLocation.networkHashMap.get("city");
				postal_code = GetCurrentLocation.networkHashMap.get("postalcode");
				state = GetCurrentLocation.networkHashMap.get("state");
				country = GetCurrentLocation.networkHashMap.get("country");
				state="";
			} else if (provider.equals("GPS")) {
				longitude = GetCurrentLocation.gpsHashMap.get("longitude");
				if(longitude==null || longitude.equals("")) {
					dismissDialog();
					error="Not able to fetch location details.";
					return null;
				}
				latitude = GetCurrentLocation.gpsHashMap.get("latitude");
				street = GetCurrentLocation.gpsHashMap.get("street");
				city = GetCurrentLocation.gpsHashMap.get("city");
				postal_code = GetCurrentLocation.gpsHashMap.get("postalcode");
				state = GetCurrentLocation.gpsHashMap.get("state");
				country = GetCurrentLocation.gpsHashMap.get("country");
			}
			dismissDialog();
		}
		catch (Exception e) {
			// Exceptions, including an interrupted sleep, leave error null, so onPostExecute
			// writes whatever fields were already set.
			e.printStackTrace();
		}

		return null;

	}

	public void dismissDialog(){
		if(GetCurrentLocation.progressDialog!=null && GetCurrentLocation.progressDialog.isShowing())
			GetCurrentLocation.progressDialog.dismiss();
	}
	
	
	protected void onPostExecute(String result) {

		if(error!=null){
			Toast.makeText(context, error, 20).show();
			error=null;
		}else{
			// On success all seven views are overwritten, and a field that was never set becomes
			// null text.
			GetCurrentLocation.latitude_value.setText(latitude);
			GetCurrentLocation.longitude_value.setText(longitude);
			GetCurrentLocation.street_value.setText(street);
			GetCurrentLocation.city_value.setText(city);
			GetCurrentLocation.postal_code_value.setText(postal_code);
			GetCurrentLocation.state_value.setText(state);
			GetCurrentLocation.country_value.setText(country);
		}
	}
}
