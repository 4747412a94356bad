/*
 * Finds the launcher activity from the package's launch intent, runs it, waits past the splash,
 * then opens GetCurrentLocation with the intent the splash started. It then gives the screen's
 * geocoder one address and its location manager one GPS fix, both taken from system properties
 * with Paris defaults. Finally it waits for the latitude to show and prints each table row as
 * label and value.
 */
package com.obsato.whereim;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Locale;

/**
 * Starts the app as a phone does, with Robolectric as the phone: mvn -B test -Dtest=StartApp
 * [-Dlat=.. -Dlon=.. -Dstreet=.. -Dcity=.. -Dpostalcode=.. -Dstate=.. -Dcountry=..]. It does only the
 * phone's part (the launcher, the GPS fix and the geocoder's address for it) and prints what the
 * location screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Resolved from the launch intent's component, so the run follows whichever activity is
		// named as the launcher.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		// 3.5 s covers the splash's wait of about three seconds.
		Thread.sleep(3500);
		Intent next = shadowOf(splash).getNextStartedActivity();
		// getNextStartedActivity only records the intent, so the test builds the screen from it.
		GetCurrentLocation screen = Robolectric.buildActivity(GetCurrentLocation.class, next).setup().get();

		Address address = new Address(Locale.getDefault());
		address.setAddressLine(0, System.getProperty("street", "5 Avenue Anatole France"));
		address.setLocality(System.getProperty("city", "Paris"));
		address.setPostalCode(System.getProperty("postalcode", "75007"));
		address.setAdminArea(System.getProperty("state", "Ile-de-France"));
		address.setCountryName(System.getProperty("country", "France"));
		// Set before the fix so that the listener's lookup finds it.
		shadowOf(screen.geocoder).setFromLocation(Collections.singletonList(address));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(Double.parseDouble(System.getProperty("lat", "48.8584")));
		// Double.parseDouble throws NumberFormatException on a malformed -Dlat or -Dlon.
		fix.setLongitude(Double.parseDouble(System.getProperty("lon", "2.2945")));
		shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

		TextView latitude = screen.findViewById(R.id.latitude_value);
		// Up to 450 rounds of 100 ms. If the latitude never shows, the empty fields are printed
		// anyway, since there is no assert.
		for (int i = 0; i < 450 && latitude.getText().length() == 0; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Assumes every row of one TableLayout is a TableRow with the label at child 0 and the
		// value at child 1. Any other child fails the cast.
		TableLayout fields = (TableLayout) latitude.getParent().getParent();
		for (int i = 0; i < fields.getChildCount(); i++) {
			TableRow row = (TableRow) fields.getChildAt(i);
			System.out.println(((TextView) row.getChildAt(0)).getText() + ": " + ((TextView) row.getChildAt(1)).getText());
		}
	}
}
