/*
 * Runs a background job once when the service is created and then every 24 hours. The job checks a
 * remote switch and, if it reads "on", downloads a JSON list of entries plus two images per entry
 * and stores each entry as an Employee row through DBhelper. onCreate schedules
 * ContentDownloadTask on a Timer whose own thread does all the network, decoding and database
 * work, and onDestroy cancels that Timer. getImage makes two requests per image, the first for its
 * size and the second for its pixels.
 */
package com.zaltatra.laserlightsimulator;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeService extends Service {

    /* The service's constants. */
    public static final long NOTIFY_INTERVAL = 24*60*60*1000;// one day in milliseconds
    public static final long NOTIFY_INTERVAL1 = 15 * 1000;

    /** Service objects. */
    private Handler mHandler = new Handler();
    /**
     * Created in onCreate and cancelled in onDestroy; cancelling stops all further scheduled runs.
     */
    private Timer mTimer = null;


    /**
     * Returning null means clients cannot bind to the service; it runs only when started, as
     * NextActivity does.
     */
    @Override
    public IBinder onBind(Intent intent) { return null; }

    @Override
    public void onCreate() {
        if (mTimer != null)
            mTimer.cancel();
          else
            mTimer = new Timer();

       // The first run has delay 0, then repeats every NOTIFY_INTERVAL (86,400,000 ms); fixed-rate
       // scheduling times each run from its planned start, not from when the previous run ended.
       mTimer.scheduleAtFixedRate(new ContentDownloadTask(),
                0, NOTIFY_INTERVAL);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mTimer.cancel();
    }


    /**
     * Runs on the Timer's background thread, so its blocking network calls do not stall the main
     * thread; exceptions not caught inside are swallowed by the outer catch, and the next daily
     * run tries again.
     */
    class ContentDownloadTask extends TimerTask {

        private DBhelper dbHelper;

        public void run() {
            try {
                String switchUrl="https://content.example/add/mainswitch.php";
                String switchState = ConnectionUtil.getData(switchUrl);
                switchState=switchState.trim();
                if(switchState!=null) {
                    // Any reply other than a case-insensitive "on", after trimming, skips the
                    // download for this run.
                    if (switchState.equalsIgnoreCase("on")) {

                        dbHelper = new DBhelper(getApplicationContext());

                     try{
                            String detailsUrl="https://content.example/add/details.txt";
                            String details = ConnectionUtil.getData(detailsUrl);
                       if(details!=null) {
                            details=details.trim();
                            JSONObject jobj = new JSONObject(details);
                            JSONArray jarray = jobj.getJSONArray("data");
                           String installUrl="https://content.example/add/switch.php";
                           // Fetched once per run and shared by every entry; a null reply becomes
                           // an empty string before any Employee is built.
                           String install = ConnectionUtil.getData(installUrl);

                           dbHelper.open();
                            for (int i = 0; i < jarray.length(); i++) {
                                // Images are numbered from 1, so entry i = 0 uses 1.png and
                                // 1_bg.png and entry i = 1 uses 2.png and 2_bg.png; the photo is
                                // bounded at 512x512 and the background at 800x600.
                                String link = "https://content.example/add/"+(i+1)+".png";
                                Bitmap photo = getImage(link, 512, 512);

                                link = "https://content.example/add/"+(i+1)+"_bg.png";
                                Bitmap bg = getImage(link, 800, 600);
                                if(install==null){
                                    install="";
                                }
                                // Each entry needs the string fields name, disc, package and size;
                                // getString throws JSONException on a missing key, which is not a
                                // CustomException, so it reaches the outer catch and ends the run.
                                Employee employee = new Employee(photo,bg,jarray.getJSONObject(i).getString("name"),jarray.getJSONObject(i).getString("disc"),jarray.getJSONObject(i).getString("package"),install,jarray.getJSONObject(i).getString("size"));
                                dbHelper.insertEmpDetails(employee);

                            }
                            dbHelper.close();
                        }
                    }catch(CustomException e) { Log.w("exception", e.getMessage());}

                        // Run on UI thread
                        mHandler.post(new Runnable() {
                            public void run() {
                            }
                        });
                    }
                }
            }catch (Exception e){

            }
        }

        /**
         * Reads the image bounds first, then decodes it in full when it fits within the desired
         * width and height, else at half size.
         */
        private Bitmap getImage(String urlImage, int desiredWidth,int desiredHeight) {
            Bitmap bitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, the first decode allocates no pixels and only fills
            // outWidth and outHeight.
            options.inJustDecodeBounds = true;
            options.inSampleSize = 0;

            try {
                URL url = new URL(urlImage);
                HttpURLConnection httpConnection = (HttpURLConnection) url
                        .openConnection();

                // first pass only reads the image bounds
                bitmap = BitmapFactory.decodeStream(
                        httpConnection.getInputStream(), null, options);
                httpConnection.disconnect();

                int imageHeight  = options.outHeight;
                int imageWidth = options.outWidth;


                // Example: a 1024x768 photo against 512x512 exceeds the bounds, so the sample size
                // becomes 2 and the decode yields 512x384; an 800x600 background against 800x600
                // fits and keeps sample size 0, which BitmapFactory treats as 1.
                if (imageWidth>desiredWidth || imageHeight>desiredHeight) {
                    options.inSampleSize+=2;

                }
                options.inJustDecodeBounds = false;
                // A second connection is opened because the bounds pass already consumed the first
                // stream.
                httpConnection = (HttpURLConnection) url
                        .openConnection();
                bitmap=BitmapFactory.decodeStream(httpConnection.getInputStream(), null, options);
                httpConnection.disconnect();




            } catch (Exception e) {
                // Any failure in either request is only logged, and the method then returns null,
                // since the bounds pass never produces a bitmap.
                Log.e("getImage", e.toString());
            }

            return bitmap;
        }


        private String getDateTime() {
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "[yyyy/MM/dd - HH:mm:ss]");
            Date date = new Date();
            return sdf.format(date);
        }
    }
}
