/*
 * Checks Splash under Robolectric. Its image shows, and the location screen opens once, either
 * after about three seconds or at the first touch. Leaving with back during the wait opens
 * nothing. Each test sleeps 3.5 s of real time without idling the main looper before it checks.
 */
package com.obsato.whereim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void showsTheImageThenOpensTheLocationScreenAfterThreeSeconds() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		ImageView image = splash.findViewById(R.id.splashImageView);
		assertTrue(image.getBackground() instanceof BitmapDrawable);
		// Right after setup, nothing has been started.
		assertNull(shadowOf(splash).getNextStartedActivity());

		Thread.sleep(3500);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(GetCurrentLocation.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void theFirstTouchOpensTheLocationScreenOnceOnly() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		splash.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
		// A second touch is sent to prove it starts no second screen.
		splash.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
		assertEquals(GetCurrentLocation.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());

		Thread.sleep(3500);
		// Neither the second touch nor the end of the wait may start another screen.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void leavingWithBackDuringTheWaitOpensNothing() throws Exception {
		ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
		splash.get().onBackPressed();
		// The screen is left and destroyed before the wait runs out.
		splash.pause().stop().destroy();
		Thread.sleep(3500);
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}
}
