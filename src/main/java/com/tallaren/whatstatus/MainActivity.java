/*
 * Home screen. Each time the activity is created it seeds the ad counter and advances a launch
 * counter that asks for a store rating every fifth time until the user rates. It also loads a
 * banner ad and asks for storage write permission when that permission is missing. Three button
 * handlers log an analytics SELECT_CONTENT event, then open the photo browser, the video browser
 * or the saved-media screen. State lives in the private "sharedPreference" file. The saved-media
 * screen's delete action later reads and advances that file's "adCounter" key.
 */
package com.tallaren.whatstatus;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

public class MainActivity extends AppCompatActivity {

    /**
     * Banner view found in onCreate; it gets a fresh ad request on every creation.
     */
    AdView adView;

    //// Request Code ////

    private static final int REQUEST_STORAGE_CODE = 100;
    /**
     * The only permission checked, passed both to AppUtils.hasSelfPermission and to
     * requestPermissions.
     */
    private static String[] STORAGE_PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Kept as a field because the rate dialog's click handler writes to it after onCreate has
     * returned.
     */
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        //// Firebase Analytics Instance ////

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        //// Shared Preference ////

        sharedPreferences = getSharedPreferences("sharedPreference", Context.MODE_PRIVATE);
        ///// adCounter
        if (!sharedPreferences.contains("adCounter")) {
            // Seeded at 1, not 0, and only when absent. The saved-media screen's first delete then
            // reads 1, and its interstitial path first runs when the stored value reaches 5.
            sharedPreferences.edit().putInt("adCounter", 1).commit();
            Log.i("adCounter : ",String.valueOf(sharedPreferences.getInt("adCounter",0)));
        }
        //// Rating
        if (!sharedPreferences.contains("rateCounter")) {
            // A missing counter means either a first run or that the user already chose Rate App,
            // which removes the counter and sets "rated?". Only the first case starts counting
            // again.
            if (!sharedPreferences.contains("rated?")) {
                sharedPreferences.edit().putInt("rateCounter", 1).commit();
            }
        } else {
            // Trace: creations one to five store 1, 2, 3, 4, 5. The check below sees 5 and shows
            // the dialog, then again at 10, 15 and so on while the user keeps choosing Remind me
            // Later.
            int rateCount = sharedPreferences.getInt("rateCounter",0);
            Log.i("rateCount : ",String.valueOf(rateCount));
            rateCount++;
            sharedPreferences.edit().putInt("rateCounter",rateCount).commit();
        }
        // Re-read after the update above so the first creation, which just stored 1, is checked
        // too. After rating the key is gone and no dialog is built.
        if (sharedPreferences.contains("rateCounter")) {
            int rateCount = sharedPreferences.getInt("rateCounter",0);
            if (rateCount%5==0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Rate Me!");
                builder.setMessage("If you enjoy using WhatStatus, would you mind taking a moment to rate it? " +
                        "It won't take more than a minute.. Your Feedback is very important for us! Thank you for your Support.")
                        .setPositiveButton("Rate App", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The market scheme opens the store app directly. If nothing
                                // handles it, startActivity throws ActivityNotFoundException and
                                // the web store page is opened instead.
                                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                // NO_HISTORY keeps the store page off the back stack, and
                                // NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task.
                                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                try {
                                    startActivity(goToMarket);
                                } catch (ActivityNotFoundException e) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                                }

                                //// Remove the pref
                                sharedPreferences.edit().remove("rateCounter").commit();
                                // Removing rateCounter and setting rated? together stop both the
                                // increment branch and the re-seeding branch, so the prompt never
                                // returns.
                                sharedPreferences.edit().putBoolean("rated?", true).commit();
                            }
                        })
                        .setNegativeButton("Remind me Later", new DialogInterface.OnClickListener() {
                            // Does nothing beyond closing the dialog. The counter keeps rising, so
                            // the next prompt comes five creations later.
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                builder.create().show();
            }
        }

        //// Initialize Ad
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        //// Loading Banner Ad
        this.adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        ////// CHECK Permissions NOW /////
        if (!AppUtils.hasSelfPermission(this, STORAGE_PERMISSIONS)) {
            // The explanation dialog has only an Ok button. The system permission prompt, with
            // request code 100, appears only after Ok is tapped.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Permission Request");
            builder.setMessage("This App Needs Some Permissions in order to let you Save and View Whatsapp Status.")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // User clicked OK button
                            ActivityCompat.requestPermissions(MainActivity.this, STORAGE_PERMISSIONS, REQUEST_STORAGE_CODE);
                        }
                    });
            builder.create().show();
        }

    }

    /**
     * The photo and video handlers both open TempActivity and tell it which media kind to show
     * through the "Extra" string extra. The analytics event is logged before the activity starts.
     */
    public void GoPhotos(View v){
        Intent intent = new Intent(this,TempActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "PhotosId");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "GotoPhotos");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        intent.putExtra("Extra","Photos");
        startActivity(intent);
    }
    public void GoVideos(View v){
        Intent intent = new Intent(this,TempActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "VideosId");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "GoToVideos");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        intent.putExtra("Extra","Videos");
        startActivity(intent);
    }
    /**
     * Opens the saved-media screen with no extras; that screen lists its folder on its own.
     */
    public void GoSaved(View v){
        Intent intent = new Intent(this,NewRecent.class);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "RecentId");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "GotoRecent");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        startActivity(intent);
    }
}
