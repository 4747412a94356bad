/*
 * Drives GetCurrentLocation under Robolectric, playing the phone's part. deliverFix loads the
 * shadow geocoder with one address and sends a fix through the shadow location manager. Each test
 * then waits with await until the fields show the result. The screen is built, and its first fetch
 * started, when the test instance is made. The checks read the seven text fields in a fixed order
 * and the intents that the share buttons start.
 */
package com.obsato.whereim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GetCurrentLocationTest {

	/**
	 * A field initializer, so each test gets a fresh screen whose fetch has already started and
	 * whose progress dialog is showing.
	 */
	private final GetCurrentLocation screen = Robolectric.buildActivity(GetCurrentLocation.class).setup().get();

	/** The phone's part: a fix from the provider, and the geocoder's address for it. */
	private void deliverFix(String provider, double latitude, double longitude, String street, String city,
			String postalCode, String state, String country) {
		Address address = new Address(Locale.US);
		address.setAddressLine(0, street);
		address.setLocality(city);
		address.setPostalCode(postalCode);
		address.setAdminArea(state);
		address.setCountryName(country);
		// The address is set before the fix because the listener geocodes as soon as the fix
		// arrives.
		shadowOf(screen.geocoder).setFromLocation(Collections.singletonList(address));
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		LocationManager manager = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
		// Idling the main looper runs any callback that the simulated fix queued.
		shadowOf(manager).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets LocationAsyncTask's waits pass until the screen shows what is expected. */
	private static void await(BooleanSupplier shown) throws InterruptedException {
		// Up to 450 rounds of 100 ms, about 45 seconds, so LocationAsyncTask's waits can pass.
		// Each round runs the main looper so the task's results are applied on the UI thread.
		for (int i = 0; i < 450 && !shown.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(shown.getAsBoolean());
	}

	private String shown(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private void assertShown(String... values) {
		// values are read in this order and must have at least seven entries.
		int[] ids = { R.id.latitude_value, R.id.longitude_value, R.id.street_value, R.id.city_value,
				R.id.postal_code_value, R.id.state_value, R.id.country_value };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(values[i], shown(ids[i]));
		}
	}

	@Test
	public void aGpsFixFillsAllSevenFields() throws Exception {
		// The dialog opened by the first fetch must still be up before any fix arrives.
		assertTrue(GetCurrentLocation.progressDialog.isShowing());
		deliverFix(LocationManager.GPS_PROVIDER, 48.8584, 2.2945, "5 Avenue Anatole France", "Paris", "75007",
				"Ile-de-France", "France");
		// Waiting for the dialog to close as well as for the latitude shows that the task
		// finished, not only that a field was set.
		await(() -> !GetCurrentLocation.progressDialog.isShowing() && !shown(R.id.latitude_value).isEmpty());
		assertShown("48.8584", "2.2945", "5 Avenue Anatole France", "Paris", "75007", "Ile-de-France", "France");
	}

	@Test
	public void withOnlyANetworkFixItsValuesShowWithTheStateEmpty() throws Exception {
		deliverFix(LocationManager.NETWORK_PROVIDER, 51.5007, -0.1246, "Westminster Bridge Road", "London",
				"SW1A 0AA", "England", "United Kingdom");
		await(() -> !shown(R.id.latitude_value).isEmpty());
		// With only a network fix, the state field stays empty even though the address has a
		// state.
		assertShown("51.5007", "-0.1246", "Westminster Bridge Road", "London", "SW1A 0AA", "", "United Kingdom");
	}

	@Test
	public void withNoFixTheToastShowsAndTheFieldsStayEmpty() throws Exception {
		// No fix is delivered, so the test waits out the task until its failure toast appears.
		await(() -> "Not able to fetch location details.".equals(ShadowToast.getTextOfLatestToast()));
		assertShown("", "", "", "", "", "", "");
	}

	@Test
	public void refreshShowsTheNewFix() throws Exception {
		deliverFix(LocationManager.GPS_PROVIDER, 1.5, 2.5, "Old Street", "Oldtown", "111", "Old State", "Oldland");
		await(() -> !shown(R.id.latitude_value).isEmpty());
		// Refresh empties both maps, so the wait below must see the new latitude itself.
		screen.findViewById(R.id.refresh_button).performClick();
		deliverFix(LocationManager.GPS_PROVIDER, 3.5, 4.5, "New Street", "Newtown", "222", "New State", "Newland");
		await(() -> shown(R.id.latitude_value).equals("3.5"));
		assertShown("3.5", "4.5", "New Street", "Newtown", "222", "New State", "Newland");
	}

	@Test
	public void eachShareButtonSendsTheShownPlace() throws Exception {
		deliverFix(LocationManager.GPS_PROVIDER, 40.6892, -74.0445, "Liberty Island", "New York", "10004",
				"New York", "United States");
		await(() -> !shown(R.id.latitude_value).isEmpty());
		// Matched by substring, so the order and separators of the shared text are not checked.
		String[] place = { "40.6892", "-74.0445", "Liberty Island", "New York", "10004", "United States" };

		screen.findViewById(R.id.sms).performClick();
		Intent sms = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertContainsAll(sms.getStringExtra("sms_body"), place);

		screen.findViewById(R.id.email).performClick();
		Intent email = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertContainsAll(email.getStringExtra(Intent.EXTRA_TEXT), place);

		ViewGroup buttons = (ViewGroup) screen.findViewById(R.id.email).getParent();
		// The Facebook button is reached as the last child of the email button's parent.
		buttons.getChildAt(buttons.getChildCount() - 1).performClick();
		Intent facebook = shadowOf(screen).getNextStartedActivity();
		assertEquals(FacebookPreActivity.class.getName(), facebook.getComponent().getClassName());
		// The Facebook intent must carry exactly the SMS body, since both come from locationText.
		assertEquals(sms.getStringExtra("sms_body"), facebook.getStringExtra("Message"));
	}

	private static void assertContainsAll(String text, String... parts) {
		for (String part : parts) {
			assertTrue(text + " lacks " + part, text.contains(part));
		}
	}
}
