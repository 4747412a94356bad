/*
 * Shows the phone's position and address and lets the user share them. onCreate binds the seven
 * value fields, builds the geocoder, the location manager and one listener per provider, wires the
 * share buttons and starts a fetch. fetchLocation empties both maps, registers both listeners and
 * shows the progress dialog before starting LocationAsyncTask, while each fix that arrives goes
 * through putLocation into its provider's map. The maps, listeners, dialog and views are static,
 * so every instance of the screen shares them and they hold what the last onCreate set.
 */
package com.obsato.whereim;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Finds where the phone is: the listeners collect GPS and network fixes with their addresses
 * into the maps, and LocationAsyncTask picks one and fills the fields.
 */
public class GetCurrentLocation extends Activity {

	/**
	 * Keyed by street, city, postalcode, state, country, latitude and longitude, with one map per
	 * provider so a GPS fix and a network fix never overwrite each other.
	 */
	static HashMap<String, String> gpsHashMap = new HashMap<String, String>();
	static HashMap<String, String> networkHashMap = new HashMap<String, String>();

	static LocationManager locationManager = null;
	static LocationListener gpsLocationListener = null;
	static LocationListener networkLocationListener = null;

	static ProgressDialog progressDialog = null;

	static TextView latitude_value, longitude_value, street_value, city_value, postal_code_value, state_value,
			country_value;

	Geocoder geocoder = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_list);
		latitude_value = findViewById(R.id.latitude_value);
		longitude_value = findViewById(R.id.longitude_value);
		street_value = findViewById(R.id.street_value);
		city_value = findViewById(R.id.city_value);
		postal_code_value = findViewById(R.id.postal_code_value);
		state_value = findViewById(R.id.state_value);
		country_value = findViewById(R.id.country_value);

		geocoder = new Geocoder(this);
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Each listener writes only its own provider's map.
		gpsLocationListener = location -> putLocation(gpsHashMap, location);
		networkLocationListener = location -> putLocation(networkHashMap, location);

		findViewById(R.id.refresh_button).setOnClickListener(v -> fetchLocation());
		findViewById(R.id.sms).setOnClickListener(v -> {
			// smsto: with no number leaves the recipient to the messaging app, which reads the
			// text from sms_body.
			Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			sms.putExtra("sms_body", locationText());
			startActivity(sms);
		});
		findViewById(R.id.email).setOnClickListener(v -> {
			Intent email = new Intent(Intent.ACTION_SEND);
			// message/rfc822 limits the chooser to apps that handle mail.
			email.setType("message/rfc822");
			email.putExtra(Intent.EXTRA_SUBJECT, "Where I am");
			email.putExtra(Intent.EXTRA_TEXT, locationText());
			startActivity(email);
		});
		// Runs last because it needs the location manager and both listeners set above.
		fetchLocation();
	}

	/** Asks both providers for a fix and lets LocationAsyncTask pick one. */
	void fetchLocation() {
		// Cleared first so that a fix from an earlier fetch is not picked again after refresh.
		gpsHashMap.clear();
		networkHashMap.clear();
		// A minimum time and distance of zero ask for every update the provider gives.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsLocationListener);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkLocationListener);
		progressDialog = ProgressDialog.show(this, "", "Fetching location details...");
		new LocationAsyncTask(this).execute();
	}

	/** Puts the fix and its address into the map; longitude goes last, as the task takes it as the sign of a fix. */
	void putLocation(HashMap<String, String> map, Location location) {
		try {
			// At most one address is asked for. If the lookup throws IOException or finds nothing,
			// the address keys keep what an earlier fix in this fetch set, or stay absent.
			List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address address = addresses.get(0);
				map.put("street", address.getAddressLine(0));
				map.put("city", address.getLocality());
				map.put("postalcode", address.getPostalCode());
				map.put("state", address.getAdminArea());
				map.put("country", address.getCountryName());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		map.put("latitude", String.valueOf(location.getLatitude()));
		map.put("longitude", String.valueOf(location.getLongitude()));
	}

	/**
	 * Takes a View, as an android:onClick handler must. It sends the same text as SMS and email
	 * under the extra Message.
	 */
	public void facebookOnClick(View v) {
		Intent facebook = new Intent(this, FacebookPreActivity.class);
		facebook.putExtra("Message", locationText());
		startActivity(facebook);
	}

	/** The shown place, as the text that each share sends. */
	String locationText() {
		return "I am here: Latitude " + latitude_value.getText() + ", Longitude " + longitude_value.getText()
				+ ", " + street_value.getText() + ", " + city_value.getText() + " " + postal_code_value.getText()
				+ ", " + state_value.getText() + ", " + country_value.getText();
	}
}
