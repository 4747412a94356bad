/*
 * Lets the user post a text message or a camera photo to their Facebook wall. onCreate shows a
 * bundled placeholder image, fills the message box from the "Message" intent extra and restores
 * any saved access token. takePhoto hands a new file to the camera app, and onActivityResult
 * decodes that file and switches mode from FBMESSAGE to PHOTO. shareOnClick posts at once when the
 * session is valid; otherwise it logs in first, and LoginDialogListener saves the token and then
 * posts. postToWall shows the shared progress dialog and picks the request by mode, and onDestroy
 * logs out.
 */
package com.obsato.whereim;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class FacebookPreActivity extends Activity {

	/**
	 * Scope requested from the login dialog in loginAndPostToWall.
	 */
	private static final String[] PERMISSIONS = new String[] { "publish_stream" };

	/**
	 * Asset read by getBitmapFromAsset; it is shown until a photo is taken.
	 */
	public static final String TAKE_PHOTO="TakePhoto.png";
	
	/**
	 * PHOTO and FBMESSAGE are the two values of mode; postToWall and showDialog compare them
	 * case-insensitively.
	 */
	public static final String PHOTO="photo";
	public static final String FBMESSAGE="fbMessage";
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	/**
	 * onActivityResult acts only on results carrying this code together with RESULT_OK.
	 */
	int TAKE_PHOTO_CODE = 0;
	/**
	 * Written by takePhoto and read back by onActivityResult to decode the captured file.
	 */
	public static String fileAbsolutePath=null;
	ImageView imageView=null;
	EditText messageEditText=null;
	public String mode=null;
	/**
	 * Static reference to the last created instance; it is the context for the upload toasts, the
	 * ProgressDialog and the logout in onDestroy.
	 */
	static Context thisObject=null;
	/**
	 * Facebook application id
	 */
	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	Bitmap bitmap=null;
	private Facebook facebook;
	private static final String KEY = "facebook-credentials";

	/**
	 * Created by showDialog and dismissed by whichever postToWall branch finishes, including the
	 * asynchronous upload callback.
	 */
	public static ProgressDialog progressDialog = null;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook_generic);
		mode=FBMESSAGE;
		thisObject=this;
		imageView = findViewById(R.id.imageView);
		messageEditText = findViewById(R.id.messageEditText);
		// Stays the placeholder unless a photo is taken; while mode is FBMESSAGE this bitmap is
		// never uploaded.
		bitmap=getBitmapFromAsset();
        imageView.setImageBitmap(bitmap);
        Intent i= getIntent();
        if(i!=null){
        	String message= i.getStringExtra("Message");
        	messageEditText.setText(message);
        }
	    // A permit-all policy lets the synchronous facebook.request calls in postToWall run on the
	    // UI thread that handles the click.
	    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
	    .permitAll().build();
	    StrictMode.setThreadPolicy(policy);
        
		facebook = new Facebook(APP_ID);
		// A still-valid restored token lets shareOnClick skip the login dialog.
		restoreCredentials(facebook);
	}

	public void takePhoto(View v) {
		String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/picFolder/";
		File newdir = new File(dir);
		if(!newdir.exists())
		newdir.mkdirs();

		// The millisecond timestamp keeps names unique, e.g. 12345 gives Photo_12345.jpg.
		String name="Photo_"+ Calendar.getInstance().getTimeInMillis() + ".jpg";
		File newfile = new File(dir,name);
		try {

			// A creation failure is only printed, and the camera is still launched with this path.
			newfile.createNewFile();
		} catch (IOException e) {
			System.out.println(""+e);
		}

		fileAbsolutePath=newfile.getAbsolutePath();
		Uri outputFileUri = Uri.fromFile(newfile);

		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera app writes the full image to this file, so onActivityResult ignores the
		// returned data intent.
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

		startActivityForResult(cameraIntent, TAKE_PHOTO_CODE);

	}

	@Override
	/**
	 * Capture the activity result here
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TAKE_PHOTO_CODE && resultCode == RESULT_OK) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// Halves each dimension, e.g. a 4000x3000 photo decodes to 2000x1500, a quarter of the
			// pixels.
			options.inSampleSize = 2;
			bitmap = BitmapFactory.decodeFile(fileAbsolutePath,options);
			 imageView.setImageBitmap(bitmap);
			imageView.invalidate();
			mode=PHOTO;
		}

	}

	private Bitmap getBitmapFromAsset() {
		AssetManager assetManager = getAssets();
		InputStream istr = null;
		try {
			// If opening fails, the exception is printed and decoding goes on with a null stream.
			istr = assetManager.open(TAKE_PHOTO);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bitmap = BitmapFactory.decodeStream(istr);
		if (istr != null) {
			try {
				istr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	public void doNotShareOnClick(View v) {
		finish();
	}

	public void shareOnClick(View v) {

		if (!facebook.isSessionValid()) {
			loginAndPostToWall();

		} else {
			postToWall();

		}
	}

	public void loginAndPostToWall() {
		// Forces the dialog-based login; the listener continues the flow.
		facebook.authorize(this, PERMISSIONS, Facebook.FORCE_DIALOG_AUTH, new LoginDialogListener());
	}


	/**
	 * The PHOTO mode uploads the bitmap asynchronously with an optional caption. The FBMESSAGE
	 * mode posts text to the feed synchronously. Each branch sets mode to null as soon as it
	 * starts; a failed upload sets PHOTO back, so sharing again retries it.
	 */
	public void postToWall() {

		// post on user's wall
		showDialog(mode);
		if(mode.equalsIgnoreCase(PHOTO)){
			mode=null;
			Request.Callback uploadPhotoRequestCallback = new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					// Responses that arrive after the activity began finishing are ignored.
					if(!isFinishing()){

				// The error toast does not end the callback; the id check below still decides
				// between failure and success.
				if(response.getError()!= null){
					  Toast.makeText(thisObject, ""+response.getError(),20).show(); 
				}
                Object graphResponse = response.getGraphObject() != null
                		? response.getGraphObject().getProperty("id") : null;
                // The upload counts as successful only when the graph object has a non-empty
                // String "id" property.
                if(graphResponse == null || !(graphResponse instanceof String) || TextUtils.isEmpty((String) graphResponse)) {

                	 Toast.makeText(thisObject,"Failed to upload photo or No response from server",20).show();
                	 mode=PHOTO;
                	 if(progressDialog!=null && progressDialog.isShowing())
           			progressDialog.dismiss();
                    return;
                }
                
                // The activity finishes only if the dialog is still showing.
                if(progressDialog!=null && progressDialog.isShowing()){
                	progressDialog.dismiss();
        			finish();
                }
			}
			}};

					Request request = Request.newUploadPhotoRequest(facebook.getSession(), 
	                        bitmap, uploadPhotoRequestCallback);
	                
	                Bundle params = request.getParameters();
	                
	                String messageWithPhoto= messageEditText.getText().toString();
	        		// The caption is attached only when the box is not empty.
	        		if(messageWithPhoto!=null && !messageWithPhoto.equalsIgnoreCase("")){
	        			params.putString("message",messageWithPhoto);
	        		}
	        		// Returns at once; the non-cancelable dialog stays up until the callback
	        		// dismisses it.
	        		request.executeAsync();
	        		
				}else if(mode.equalsIgnoreCase(FBMESSAGE)){
					mode=null;
					Bundle parameters = new Bundle();
					String messageWithoutPhoto= messageEditText.getText().toString();
	        		parameters.putString("message",messageWithoutPhoto);
	        		parameters.putString("description", "topic share");

	        		try {
	        			// The result is discarded, but an exception here skips the feed post and
	        			// goes to the catch.
	        			facebook.request("me");
	        			String response = facebook.request("me/feed", parameters,"POST");

	        			// A literal "false" body is treated the same as an empty one.
	        			if (response == null || response.equals("") || response.equals("false")){
	        				showToast("Blank response.");
	        			}
	        			else
	        			{
	        				showToast("Message posted to your facebook wall!");
	        			}
	        			// The activity finishes whether the post succeeded or not.
	        			progressDialog.dismiss();
	        			finish();
	        		}  catch (Exception e) {
	        			showToast("Failed to post to wall!");
	        			e.printStackTrace();
	        			progressDialog.dismiss();
	        			finish();
	        		}
			}
	}
	
	/**
	 * On success it saves the token before posting, so later launches can skip login. Each failure
	 * or cancel finishes the activity.
	 */
	class LoginDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			saveCredentials(facebook);
			postToWall();
		}

		public void onFacebookError(FacebookError e) {
			showToast("Authentication with Facebook failed!");
			finish();
		}
		public void onError(DialogError e) {
			showToast("Authentication with Facebook failed!");
			finish();
		}
		public void onCancel() {
			showToast("Authentication with Facebook cancelled!");
			finish();
		}
	}

	public boolean restoreCredentials(Facebook facebook) {
		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE);
		// Missing entries fall back to a null token and an expiry of 0.
		facebook.setAccessToken(sharedPreferences.getString(TOKEN, null));
		facebook.setAccessExpires(sharedPreferences.getLong(EXPIRES, 0));
		return facebook.isSessionValid();
	}

	public boolean saveCredentials(Facebook facebook) 
	{
		SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, facebook.getAccessToken());
		editor.putLong(EXPIRES, facebook.getAccessExpires());
		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}

	private void showToast(String message) {
		Toast.makeText(this.getApplicationContext(), message,
				Toast.LENGTH_SHORT).show();
	}
	
	
	// for showing Progress bar
	public void showDialog(String mode){
		String message=null;
		// Any other mode leaves the dialog message null.
		if(mode.equalsIgnoreCase(PHOTO)){
	message="Please wait.Uploading photo to facebook.";
		}else if(mode.equalsIgnoreCase(FBMESSAGE)){
			message="Please wait.Uploading message to facebook";
		}
		
		progressDialog = new ProgressDialog(thisObject);
		// The dialog cannot be cancelled by the user. It closes only when postToWall's text post
		// or upload callback dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.setMessage(message);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setProgress(0);
		progressDialog.setMax(100);
		progressDialog.show();
	}
	
	public void callFacebookLogout(Context context) {
		facebook.logout(context);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(facebook!= null){
			try {
				// Logs out whenever the activity is destroyed.
				callFacebookLogout(thisObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
