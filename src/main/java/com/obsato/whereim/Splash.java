package com.obsato.whereim;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.ImageView;

public class Splash extends Activity {
	/**
	 * Delay before leaving the splash screen, in milliseconds; 3000 is three seconds.
	 */
	int _splashTime = 3000;
	Context thisObject = null;
	boolean isSplashFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Inside the anonymous thread, this refers to the Thread, so the Intent needs this saved
        // Context.
        thisObject = this;

        // set the splash page image to the image view
        ImageView image = findViewById(R.id.splashImageView);
        image.setBackgroundResource(R.drawable.splash);

        // Splash screen will wait for three seconds and then go to the main menu.
        Thread splashThread = new Thread() {
            @Override
            public void run() {
                try {
                    // wait() must hold the monitor of the object it waits on, or it throws
                    // IllegalMonitorStateException.
                    synchronized (this) {
                        // Wait given period of time or exit on touch
                        wait(_splashTime);
                    }

                } catch (InterruptedException ex) {
                }

                finally {
                    // Shared with onTouchEvent under the activity's lock, so only the first of timeout
                    // or touch finishes and starts GetCurrentLocation, and none does once the user has
                    // left with back.
                    synchronized (Splash.this) {
                        if (!isSplashFinished && !isFinishing()) {
                            isSplashFinished = true;
                            finish();

                            // Run next activity
                            Intent i = new Intent(thisObject, GetCurrentLocation.class);
                            startActivity(i);
                        }
                    }
                }
            }
        };
        splashThread.start();
    }

    @Override
    public synchronized boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!isSplashFinished) {
                isSplashFinished = true;
                finish();

                // Run next activity
                Intent intent = new Intent(this, GetCurrentLocation.class);
                startActivity(intent);
            }
        }
        // Consumes every touch event.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
