/*
 * Drives FacebookPreActivity under Robolectric against GraphServer, which keeps issued tokens and
 * posts in static maps so each test can read what was posted. Each test opens the screen with a
 * Message extra through open, clicks its buttons, and checks the toast, whether the screen
 * finishes, the last post and the saved token. Text posts are checked right after the click. Photo
 * uploads answer through the main looper, so the photo tests wait with await. takePhoto plays the
 * camera by writing a 200x100 PNG to the path the screen asks for.
 */
package com.obsato.whereim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.facebook.GraphServer;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FacebookPreActivityTest {

	/**
	 * setup runs create, start and resume, so the returned screen is live. The controller itself
	 * is returned so that a test can also close the screen.
	 */
	private static ActivityController<FacebookPreActivity> open(String message) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FacebookPreActivity.class);
		return Robolectric.buildActivity(FacebookPreActivity.class, intent.putExtra("Message", message)).setup();
	}

	/**
	 * The casts assume the image view holds a BitmapDrawable. This holds both for the default
	 * image and for a taken photo.
	 */
	private static Bitmap shownBitmap(Activity screen) {
		return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imageView)).getDrawable()).getBitmap();
	}

	/**
	 * GraphServer.posts is a LinkedHashMap, so the last entry met in the loop is the newest post.
	 * The result is null when nothing was posted.
	 */
	private static Map<String, Object> lastPost() {
		Map<String, Object> last = null;
		for (Map<String, Object> post : GraphServer.posts.values()) {
			last = post;
		}
		return last;
	}

	/**
	 * Reads the screen's private facebook field by reflection.
	 */
	private static boolean sessionValid(FacebookPreActivity screen) throws Exception {
		Field facebook = FacebookPreActivity.class.getDeclaredField("facebook");
		facebook.setAccessible(true);
		return ((Facebook) facebook.get(screen)).isSessionValid();
	}

	@Test
	public void opensWithTheMessageAndTheTakePhotoImage() {
		FacebookPreActivity screen = open("I am here").get();
		assertEquals("I am here", ((EditText) screen.findViewById(R.id.messageEditText)).getText().toString());
		// 160 is the width the take-photo image has here, before any photo is taken.
		assertEquals(160, shownBitmap(screen).getWidth());
	}

	@Test
	public void shareSignsInSavesTheTokenAndPostsTheText() {
		FacebookPreActivity screen = open("At the tower").get();
		// Sign-in, token saving and the post all finish within this click, so the asserts follow
		// it at once.
		screen.findViewById(R.id.FacebookShareButton).performClick();
		assertEquals("Message posted to your facebook wall!", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		assertEquals("At the tower", lastPost().get("message"));
		// This token, saved under facebook-credentials, is what lets a later screen skip sign-in.
		assertNotNull(screen.getSharedPreferences("facebook-credentials", Context.MODE_PRIVATE)
				.getString("access_token", null));
	}

	@Test
	public void aSavedTokenSkipsTheSignInAndOutlivesTheClosedScreen() throws Exception {
		ActivityController<FacebookPreActivity> first = open("first");
		first.get().findViewById(R.id.FacebookShareButton).performClick();
		// The user id is kept to show that the second post comes from the same sign-in.
		Object user = lastPost().get("user");
		// Closing the screen leaves its session invalid, but the saved token stays issued.
		first.pause().stop().destroy();
		assertFalse(sessionValid(first.get()));

		FacebookPreActivity second = open("second").get();
		// The new screen read the saved token during setup, so its session is valid without a new
		// sign-in.
		assertTrue(sessionValid(second));
		second.findViewById(R.id.FacebookShareButton).performClick();
		assertEquals("second", lastPost().get("message"));
		assertEquals(user, lastPost().get("user"));
	}

	@Test
	public void anUnknownSavedTokenFailsToPost() {
		// GraphServer never issued this token, so every post made with it throws an invalid-token
		// error.
		saveUnknownToken();
		FacebookPreActivity screen = open("lost").get();
		screen.findViewById(R.id.FacebookShareButton).performClick();
		assertEquals("Failed to post to wall!", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	/** Taps the image, lets the camera write a 200x100 picture, and returns to the screen. */
	private static void takePhoto(FacebookPreActivity screen) throws Exception {
		// Tapping the image starts the camera intent, which Robolectric records rather than runs.
		screen.findViewById(R.id.imageView).performClick();
		Intent camera = shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The screen names where the camera must write, and the test writes the picture there
		// itself.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(output.getPath().contains("/picFolder/Photo_"));
		try (FileOutputStream file = new FileOutputStream(output.getPath())) {
			// 200x100, so halving it gives the 100x50 checked below.
			Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, file);
		}
		// Hands back RESULT_OK with no data, as a camera does after writing to EXTRA_OUTPUT.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** Lets the upload's thread answer on the UI thread. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 100 rounds of 50 ms, about five seconds. Each round runs the main looper so that
		// the upload's posted callback can run.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static void saveUnknownToken() {
		// Saved under the same file and key that the screen reads, so the screen finds it when
		// opened.
		RuntimeEnvironment.getApplication().getSharedPreferences("facebook-credentials", Context.MODE_PRIVATE).edit()
				.putString("access_token", "unknown").commit();
	}

	@Test
	public void aTakenPhotoIsShownAtHalfSizeAndUploadedWithTheCaption() throws Exception {
		FacebookPreActivity screen = open("caption").get();
		takePhoto(screen);
		assertEquals(100, shownBitmap(screen).getWidth());
		assertEquals(50, shownBitmap(screen).getHeight());

		screen.findViewById(R.id.FacebookShareButton).performClick();
		// The upload answers from another thread, so the test waits until the screen finishes
		// before reading the post.
		await(screen::isFinishing);
		assertEquals(100, lastPost().get("width"));
		assertEquals("caption", lastPost().get("caption"));
	}

	@Test
	public void aPhotoWithEmptyTextIsUploadedWithNoCaption() throws Exception {
		// With empty text no message parameter is set, so the post has no caption.
		FacebookPreActivity screen = open("").get();
		takePhoto(screen);
		screen.findViewById(R.id.FacebookShareButton).performClick();
		await(screen::isFinishing);
		assertEquals(50, lastPost().get("height"));
		assertFalse(lastPost().containsKey("caption"));
	}

	@Test
	public void aFailedUploadToastsStaysOpenAndCanBeRetried() throws Exception {
		saveUnknownToken();
		FacebookPreActivity screen = open("lost").get();
		takePhoto(screen);
		screen.findViewById(R.id.FacebookShareButton).performClick();
		// The failure toast arrives through the main looper. Afterwards the screen must still be
		// open so the upload can be retried.
		await(() -> "Failed to upload photo or No response from server".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());

		// Reset so the second wait can pass only on a new toast from the retry.
		ShadowToast.reset();
		screen.findViewById(R.id.FacebookShareButton).performClick();
		await(() -> "Failed to upload photo or No response from server".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void doNotShareCloses() {
		FacebookPreActivity screen = open("x").get();
		screen.findViewById(R.id.FacebookShareNotButton).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aCancelledOrFailedSignInToastsAndCloses() {
		FacebookPreActivity screen = open("x").get();
		// LoginDialogListener is an inner class, so it is made through the screen. Its callbacks
		// are called directly because sign-in here never fails.
		screen.new LoginDialogListener().onCancel();
		assertEquals("Authentication with Facebook cancelled!", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		// A dialog error and a Facebook error share one message, checked for each after a reset.
		for (Runnable failure : new Runnable[] { () -> screen.new LoginDialogListener().onError(new DialogError("e")),
				() -> screen.new LoginDialogListener().onFacebookError(new FacebookError("e")) }) {
			ShadowToast.reset();
			failure.run();
			assertEquals("Authentication with Facebook failed!", ShadowToast.getTextOfLatestToast());
		}
	}
}
