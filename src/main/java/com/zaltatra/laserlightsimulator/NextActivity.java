/*
 * Shows a screen of three laser-colour buttons, each opening LightActivity with a colour index.
 * When a network connection is available, that screen stays hidden behind a non-cancelable
 * progress dialog while an interstitial ad loads. onCreate starts TimeService, then either reveals
 * the buttons at once (offline) or starts a one-second polling timer whose ticks are posted to the
 * main thread. Polling ends when the ad loads and is shown, when the ad fails to load, or after
 * eleven ticks; each of these paths cancels the timer, dismisses the dialog and reveals the
 * buttons. The timer, dialog and ad fields are shared by onCreate, the timer task and the ad
 * listener, and onDestroy cancels and dismisses whatever is still active.
 */
package com.zaltatra.laserlightsimulator;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class NextActivity extends Activity implements View.OnClickListener {

    private ImageView redimage, blueimage, greenimage;
    ConnectionDetector detect_connection;
    /**
     * Set back to null whenever it is cancelled, so the null checks tell whether polling is still
     * running.
     */
    Timer timer;
    int tickCount = 0;
    public ProgressDialog dialog;
    private LinearLayout linearLayoutvisible;
    int abc = 1;
    Handler handler;

    InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_next);
        initializeWidgets();
        // Android calls a service's onCreate only when the service is not already running, so
        // returning to this screen does not schedule a second download timer.
        startService(new Intent(NextActivity.this, TimeService.class));
        detect_connection = new ConnectionDetector(this);
        linearLayoutvisible = findViewById(R.id.lienar_visible);

        // Online, the buttons stay hidden until one of the ad paths finishes; offline, they are
        // shown straight away with no dialog or timer.
        if (detect_connection.isConnectingToInternet()) {
            // startTimer runs before mInterstitialAd is assigned, but every tick is posted to the
            // main-thread Handler, and that queued runnable cannot run until onCreate returns, by
            // which point the ad object exists.
            startTimer();
            linearLayoutvisible.setVisibility(View.GONE);
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    // The wait is over, so the timer must not reinflate the layout later.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    dialog.dismiss();
                    linearLayoutvisible.setVisibility(View.VISIBLE);
                    initializeWidgets();
                }

                @Override
                public void onAdOpened() {
                }

                // Reached only after the ad was shown, so the polling tick has normally already
                // dismissed the dialog; running initializeWidgets again leaves the buttons visible
                // and clickable.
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
                    initializeWidgets();
                }
            });
        } else {
            setContentView(R.layout.activity_next);
            initializeWidgets();
            linearLayoutvisible.setVisibility(View.VISIBLE);
        }
    }

    private void startTimer() {
        // The last argument false makes the dialog non-cancelable, so Back cannot close it and the
        // user waits for one of the paths that dismiss it.
        dialog = ProgressDialog.show(this, null, "please wait...", false, false);
        timer = new Timer();
        tickCount = 0;
        // Created here on the main thread, so it is bound to the main looper; the Timer's
        // background thread uses it so each tick runs where views may be touched.
        handler=new Handler();
        // Delay 0 and period 1000 ms: the first tick fires at once and the eleventh about 10
        // seconds later, which is the first tick where tickCount > 10 holds.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {

                        tickCount++;

                        // Polled here because onAdLoaded is empty; once the ad is loaded it is
                        // shown and the timer cancelled, so show is not repeated on later ticks.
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
                        // give up waiting for the ad after more than 10 ticks
                        if (tickCount > 10) {
                            if (timer != null) {
                                timer.cancel();
                            }
                            timer = null;
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // Re-inflating creates fresh button views, so initializeWidgets must
                            // follow to find them and attach click listeners again.
                            setContentView(R.layout.activity_next);
                            linearLayoutvisible.setVisibility(View.VISIBLE);
                            initializeWidgets();
                        }


                    }
                });
            }
        }, 0, 1000);  // time 1 sec
    }

    /**
     * Needs to run after every setContentView, because findViewById only sees the current layout;
     * each button sends its clicks to this activity's onClick.
     */
    private void initializeWidgets() {
        redimage = findViewById(R.id.red_button);
        blueimage = findViewById(R.id.blue_button);
        greenimage = findViewById(R.id.green_button);


        redimage.setOnClickListener(this);
        blueimage.setOnClickListener(this);
        greenimage.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // Each button maps to one colour index in the laser_index_color extra: red 0, blue 1,
        // green 2; both SDK branches build the same Intent.
        switch (v.getId()) {
            case R.id.red_button:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent i = new Intent(NextActivity.this, LightActivity.class);
                    i.putExtra("laser_index_color", 0);
                    startActivity(i);
                } else {
                    Intent i = new Intent(NextActivity.this, LightActivity.class);
                    i.putExtra("laser_index_color", 0);
                    startActivity(i);

                }


                break;
            case R.id.blue_button:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent i = new Intent(NextActivity.this, LightActivity.class);
                    i.putExtra("laser_index_color", 1);
                    startActivity(i);
                } else {
                    Intent i = new Intent(NextActivity.this, LightActivity.class);
                    i.putExtra("laser_index_color", 1);
                    startActivity(i);
                }


                break;
            case R.id.green_button:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent i = new Intent(NextActivity.this, LightActivity.class);
                    i.putExtra("laser_index_color", 2);
                    startActivity(i);
                } else {
                    Intent i = new Intent(NextActivity.this, LightActivity.class);
                    i.putExtra("laser_index_color", 2);
                    startActivity(i);
                }


                break;

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any polling still in progress so no tick is posted after the activity is gone;
        // dismissing a still-showing dialog keeps its window from outliving the activity.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


}
