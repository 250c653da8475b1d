/*
 * Shows a laser pointer whose color comes from the "laser_index_color" intent extra: pressing the
 * target view turns on the camera torch, swaps in the lit image and plays that color's sound, and
 * releasing reverses it. When online, onCreate hides the controls behind a progress dialog and
 * polls once a second for an interstitial ad, showing them again when the ad is shown, fails,
 * closes or sends the user away, or after about ten seconds. Online launches also report a stored
 * install referrer on a background thread and mark it sent. The camera is opened through getCamera
 * from onStart and initializeWidgets and released in onStop, and onPause turns the torch off.
 */
package com.zaltatra.laserlightsimulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.loopj.android.http.HttpGet;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class LightActivity extends Activity {

    /**
     * laserLightImages, laserImages and sounds are indexed together by laser_index (0 red, 1 blue,
     * 2 green). A new color needs an entry in all three.
     */
    int[] laserLightImages = {R.drawable.red_laser_light, R.drawable.blue_laser_light, R.drawable.green_laser_light,};
    int[] laserImages = {R.drawable.red_laser, R.drawable.blue_laser, R.drawable.green_laser,};
    int[] sounds = {R.raw.red, R.raw.blue, R.raw.green,};
    private ImageView target;
    private boolean hasFlash;
    /**
     * Lets turnOnFlash and turnOffFlash touch the camera only on a real change of torch state.
     */
    private boolean isFlashOn;
    private Camera camera;
    private Camera.Parameters params;
    private ImageView laserImage;
    private MediaPlayer mp;
    /**
     * Must be 0, 1 or 2, because it indexes the three parallel arrays above.
     */
    private int laser_index;
    private String colorred, colorgreen, colorblue;
    InterstitialAd mInterstitialAd;
    Timer timer;
    ConnectionDetector detect_connection;
    public ProgressDialog dialog;
    LinearLayout linearLayoutvisible;
    /**
     * Counts timer ticks since startTimer. The first tick runs at once, so the eleventh, about ten
     * seconds later, pushes it past 10 and ends the wait.
     */
    int tickCount = 0;
    Handler handler;
    int abc = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light);
        turnOffFlash();
        initializeWidgets();
        detect_connection = new ConnectionDetector(this);
        linearLayoutvisible = findViewById(R.id.lienar_visible);
        // Offline, the controls are shown at once and no ad or referrer work happens.
        if (detect_connection.isConnectingToInternet()) {
            startTimer();
            linearLayoutvisible.setVisibility(View.GONE);
            SharedPreferences sharedpreferences = getSharedPreferences("REFF", Context.MODE_PRIVATE);
            boolean send = sharedpreferences.getBoolean("send", false);
            String ref = sharedpreferences.getString("referrer", "");
            // Reports only while a referrer is stored and not yet marked sent;
            // trackReferrerAttributes sets send to true after an HTTP 200, so later launches skip
            // it.
            if ((!send) && (!ref.isEmpty())) {
                trackReferrerAttributes(ref);
            }
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            mInterstitialAd.loadAd(new AdRequest.Builder().build());

            mInterstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // The wait is over, so the timer must not reinflate the layout later.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    // dialog was created by startTimer earlier in onCreate, so it exists whenever
                    // this listener fires.
                    dialog.dismiss();
                    linearLayoutvisible.setVisibility(View.VISIBLE);
                    // Runs again to rebind the views and the touch listener after the wait.
                    initializeWidgets();
                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdLeftApplication() {
                    dialog.dismiss();
                    linearLayoutvisible.setVisibility(View.VISIBLE);
                    initializeWidgets();
                }

                @Override
                public void onAdClosed() {
                    dialog.dismiss();
                    linearLayoutvisible.setVisibility(View.VISIBLE);
                    // Prepares a player for the current color; the next press releases it and
                    // creates its own.
                    mp = MediaPlayer.create(LightActivity.this, sounds[laser_index]);
                    initializeWidgets();


                }
            });


        } else {
            setContentView(R.layout.activity_light);
            initializeWidgets();
            mp = MediaPlayer.create(LightActivity.this, sounds[laser_index]);
            linearLayoutvisible.setVisibility(View.VISIBLE);
        }


    }

    // Polls once a second for the interstitial; gives up after about ten ticks
    private void startTimer() {
        // Not cancelable, so it stays up until a tick, an ad callback or onDestroy dismisses it.
        dialog = ProgressDialog.show(this, null, "please wait...", false, false);
        timer = new Timer();
        tickCount = 0;
        handler = new Handler();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on a background thread, and posting to a Handler made here on
                // the main thread keeps the ad and view calls on the main thread.
                handler.post(new Runnable() {

                    @Override
                    public void run() {


                        tickCount++;
                        // Cancelling the timer right after showing means the ad is shown only
                        // once.
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                            linearLayoutvisible.setVisibility(View.VISIBLE);
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }

                        }
                        // Ends the wait without an ad and brings back the controls.
                        if (tickCount > 10) {
                            if (timer != null) {
                                timer.cancel();
                            }
                            timer = null;
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            // Reinflating the layout drops the old views and listeners, so
                            // initializeWidgets must run afterwards to rebind them.
                            setContentView(R.layout.activity_light);
                            linearLayoutvisible.setVisibility(View.VISIBLE);
                            initializeWidgets();
                        }
                    }
                });
            }
        }, 0, 1000);

    }




    private void initializeWidgets() {
        // Read again on every call, defaulting to red (0) when the extra is absent.
        laser_index = getIntent().getIntExtra("laser_index_color", 0);
        laserImage = findViewById(R.id.imageView2);
        target = findViewById(R.id.target);
        if (laser_index == 0) {
            laserImage.setImageResource(R.drawable.red_laser);
        } else if (laser_index == 1) {
            laserImage.setImageResource(R.drawable.blue_laser);
        } else if (laser_index == 2) {
            laserImage.setImageResource(R.drawable.green_laser);
        }
        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        // Without a flash, no touch listener is bound and the dialog's button ends the app.
        if (!hasFlash) {
            AlertDialog alert = new AlertDialog.Builder(LightActivity.this).create();
            alert.setTitle("Error");
            alert.setMessage("Sorry, your device doesn't support flash light!");
            alert.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // closing the application
                    finish();
                    System.exit(0);
                }
            });
            alert.show();
        } else {
            getCamera();
            target.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            turnOnFlash();
                            // Each press releases the previous player and creates a new one.
                            // ACTION_UP stops the most recent one.
                            if (mp != null) {
                                mp.release();
                            }
                            mp = MediaPlayer.create(LightActivity.this, sounds[laser_index]);
                            laserImage.setImageResource(laserLightImages[laser_index]);
                            // Presses on a view with no flash state change still play the sound,
                            // since turnOnFlash returns early when camera or params is null.
                            mp.start();
                            break;
                        case MotionEvent.ACTION_UP:
                            laserImage.setImageResource(laserImages[laser_index]);
                            turnOffFlash();
                            if (mp != null) {
                                // A stopped player stays held until the next press or onDestroy
                                // releases it.
                                mp.stop();
                            }
                            break;
                    }

                    // Consuming ACTION_DOWN is what makes the view receive the matching ACTION_UP.
                    return true;
                }
            });
        }
    }

    private void getCamera() {
        // Opens the camera only while none is held; onStop nulls it so onStart opens it again. An
        // exception here leaves params null, which turnOnFlash and turnOffFlash treat as no flash.
        if (camera == null) {
            try {
                camera = Camera.open();
                params = camera.getParameters();

            } catch (RuntimeException e) {
            }
        }
    }

    private void turnOnFlash() {
        if (!isFlashOn) {
            if (camera == null || params == null) {
                return;
            }
            // Parameters are fetched fresh so only the flash mode changes from the camera's
            // current settings.
            params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(params);
            camera.startPreview();
            isFlashOn = true;
        }
    }

    private void turnOffFlash() {
        if (isFlashOn) {
            if (camera == null || params == null) {
                return;
            }
            params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
            camera.stopPreview();
            isFlashOn = false;
        }
    }

    private void trackReferrerAttributes(String referrer) {
        try {

            // The value is decoded and encoded again so it travels as one query value; for example
            // a stored "a%3Db" decodes to "a=b" and is sent as "a%3Db".
            referrer = URLDecoder.decode(referrer, "UTF-8");
            final String finalReferrer = referrer;
            final String encodedReferrer = URLEncoder.encode(referrer, "UTF-8");
            // The request runs on its own thread because Android forbids network calls on the main
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpClient client = new DefaultHttpClient();
                    HttpGet request = new HttpGet("http://callback.example/apps/callback.php?id=" + encodedReferrer);
                    Log.d("test", finalReferrer);
                    HttpResponse response = null;
                    try {
                        // On an exception response stays null, send stays false, and the next
                        // online launch tries again.
                        response = client.execute(request);
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (response != null && response.getStatusLine() != null) {

                        if (response.getStatusLine().getStatusCode() == 200) {
                            HttpEntity entity = response.getEntity();
                            try {
                                // The body is read only to consume the entity; its content is not
                                // used.
                                EntityUtils.toString(entity);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            SharedPreferences sharedpreferences = getSharedPreferences("REFF", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            editor.putBoolean("send", true);
                            editor.commit();
                            editor.apply();


                        }
                    }
                }

            }).start();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling so no tick runs against the destroyed activity.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (mp != null) {
            // Frees the player left by the last press or ad callback.
            mp.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause runs before onStop, so the torch is off and isFlashOn is false before the camera
        // is released.
        turnOffFlash();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reopens the camera that onStop released when the activity returns to the foreground.
        getCamera();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (camera != null) {
            // Releasing and nulling the camera lets getCamera open it again in onStart.
            camera.release();
            camera = null;
        }
    }
}
