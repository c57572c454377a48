/*
 * Lists every file in a WhatStatus folder on external storage and lays them out as a grid of three
 * cells per row, each cell holding a scaled image or video preview with a checkbox labelled by the
 * file name. Tapping a preview hands its bitmap or video Uri to ViewDialog for full-screen
 * viewing. The delete handler may first show an interstitial ad, then deletingMethod removes
 * checked files by joining root with each label and rebuilds the grid. Back and home navigation
 * share a second stored counter that gates an interstitial before finish. Screen width and height,
 * read once in onCreate, size every cell and dialog.
 */
package com.tallaren.whatstatus;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.io.File;
import java.lang.reflect.Field;

public class RecentActivity extends AppCompatActivity {
    /**
     * Absolute folder path ending in a slash, so deletingMethod can append a bare file name to it.
     */
    String root;
    File[] files;
    /**
     * Holds only the most recently built checkbox; each cell gets its own new instance.
     */
    CheckBox checkBox;
    /**
     * linearLayout is the row currently being filled; motherLL is the container that holds all
     * rows.
     */
    LinearLayout linearLayout, motherLL;
    /**
     * Screen size in pixels, set in onCreate and read by the layout code and both touch handlers.
     */
    int width, height;

    //Ads
    AdRequest adRequest;
    AdView adView;
    RewardedVideoAd mAd;
    InterstitialAd interstitialAd;

    private static final int REQUEST_STORAGE_CODE = 100;
    private static String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Scratch fields overwritten for each image file in showEverything.
     */
    Uri imageUri;
    Bitmap bitmap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent);

        //Initializing Admob

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        adView = findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;

        final LinearLayout linLayoutButtons = findViewById(R.id.linLayoutButtons);
        // Runs after the current layout pass. The bar is width/7 plus a fifth of that: at width
        // 1080 that is 154 + 30 = 184 px, with a 77 by 77 px delete icon.
        linLayoutButtons.post(new Runnable() {
            @Override
            public void run() {
                int linLayoutHeight = width/7;

                LinearLayout.LayoutParams linLayoutParams5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, linLayoutHeight + (linLayoutHeight/5));
                linLayoutButtons.setLayoutParams(linLayoutParams5);

                ImageView imgDelete = findViewById(R.id.imgDelete);

                LinearLayout.LayoutParams linLayoutParams6 = new LinearLayout.LayoutParams(linLayoutHeight/2, linLayoutHeight/2);
                imgDelete.setLayoutParams(linLayoutParams6);
            }
        });

        // The permission request is asynchronous, so the folder is listed below without waiting
        // for the user's answer.
        if(!AppUtils.hasSelfPermission(this, STORAGE_PERMISSIONS)) {

            ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, REQUEST_STORAGE_CODE);
        }

        root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatStatus/";
        Log.i("root : ", root);
        File myDir = new File(root);

        // A missing folder ends the activity straight away with a toast.
        if (myDir.isDirectory()) {
            files = myDir.listFiles();

            // listFiles returns null on an I/O error; showEverything treats null like an empty
            // folder.
            showEverything(files);
        } else {
            Toast toast = Toast.makeText(this, "You Don't Have Any Saved Status", Toast.LENGTH_SHORT);
            toast.show();
            finish();
        }
    }

    /**
     * Rebuilds the grid from the given array; null or empty shows a toast and finishes the
     * activity. Rows are created lazily, so motherLL must be emptied first when called again.
     */
    public void showEverything(File[] files) {
        if(files == null || files.length == 0) {
            Log.i("Empty Array : ", "Empty");
            Toast toast = Toast.makeText(this, "You Don't Have Any Saved Status", Toast.LENGTH_SHORT);
            toast.show();
            finish();
        } else {
            motherLL = findViewById(R.id.motherLL);

            for(int n = 0; n < files.length; n++){

                // A new row starts at every multiple of three; seven files give rows at n = 0, 3
                // and 6, holding 3, 3 and 1 cells.
                if (n == 0 || n % 3 == 0 ) {
                    Log.i("Entered : ", "Entered here");

                    linearLayout = new LinearLayout(this);
                    LinearLayout.LayoutParams linLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout.setLayoutParams(linLayoutParams);
                    // The weight sum has no effect on sizing, since every cell gets a fixed pixel
                    // width.
                    linearLayout.setWeightSum(3);

                    motherLL.addView(linearLayout);
                    Log.i("Added : ", "Added Large linear layout");
                }

                Log.i("n and length : ", String.valueOf(n)+" - "+ String.valueOf(files.length));
                LinearLayout linearLayoutSmall = new LinearLayout(this);

                // Each cell takes width/3 - 30 plus 20 px of side margins; at width 1080 that is
                // 330 + 20 = 350 px, so three cells fill 1050 px.
                LinearLayout.LayoutParams linLayoutParamsSmall = new LinearLayout.LayoutParams((width / 3) - 30, LinearLayout.LayoutParams.MATCH_PARENT);
                linLayoutParamsSmall.setMargins(10,20,10,20);
                linearLayoutSmall.setOrientation(LinearLayout.VERTICAL);
                linearLayoutSmall.setLayoutParams(linLayoutParamsSmall);

                linearLayout.addView(linearLayoutSmall);
                Log.i("Added : ", "Added small linear layout");

                // Matching is case-sensitive. Files with other extensions still get an empty cell
                // with no checkbox, which deletingMethod passes over.
                if (files[n].getName().endsWith(".jpg") || files[n].getName().endsWith(".png")) {
                    ImageView imagePrev = new ImageView(this);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((width/3) - 30, (width/3) - 30);
                    imagePrev.setLayoutParams(layoutParams);

                    imagePrev.setOnTouchListener(handlePhotoTouch);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // On Android N and later a content Uri is built through the app's
                        // FileProvider, whose authority is the package name plus ".fileprovider".
                        imageUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileprovider", files[n]);
                    } else {
                        imageUri = Uri.fromFile(files[n]);
                    }

                    try{
                        // Decodes the full image, then scales it to a square of width/3 - 50 (310
                        // px at width 1080), so the aspect ratio is not kept.
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                        bitmap = Bitmap.createScaledBitmap(bitmap, (width/3) - 50, (width/3) - 50, true);

                        imagePrev.setImageBitmap(bitmap);
                        // The preview and checkbox are added only after decoding succeeds; on
                        // failure the cell stays empty.
                        linearLayoutSmall.addView(imagePrev);

                        checkBox = new CheckBox(this);
                        checkBox.setText(files[n].getName());
                        checkBox.setWidth((width / 3) - 20);
                        // The checkbox must be the cell's second child, because deletingMethod
                        // reads index 1.
                        linearLayoutSmall.addView(checkBox);

                        Log.i("Added : ", "Added imageView");
                    }catch (Exception ex){ex.printStackTrace();}

                } else if(files[n].getName().endsWith(".mp4")) {
                    VideoView videoPrev = new VideoView(this);

                    // Video cells fill the cell width, with the height matching the image
                    // previews.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (width/3) - 30);
                    layoutParams.gravity = Gravity.CENTER;
                    videoPrev.setLayoutParams(layoutParams);

                    videoPrev.setOnTouchListener(handleVideoTouch);
                    try {

                        videoPrev.setVideoPath(files[n].getPath());
                        // Seeks 400 ms in so the preview shows a frame rather than a blank view.
                        videoPrev.seekTo(400);
                        linearLayoutSmall.addView(videoPrev);

                        checkBox = new CheckBox(this);
                        checkBox.setText(files[n].getName());
                        checkBox.setWidth((width / 3) - 20);
                        linearLayoutSmall.addView(checkBox);

                        Log.i("Added : ", "Added imageView");
                    } catch (Exception ex) {ex.printStackTrace();}
                }
            }
        }
    }

    /**
     * The interstitial path runs when the stored "adCounter" is a multiple of five (0, 5, 10, …),
     * so the first delete shows an ad. Deletion then waits for the ad to close or to fail to load;
     * otherwise it runs at once.
     */
    public void DeletePhotos (View v) {

        SharedPreferences sharedPreferences = getSharedPreferences("sharedPreference", Context.MODE_PRIVATE);
        int count = sharedPreferences.getInt("adCounter", 0);

        mAd = MobileAds.getRewardedVideoAdInstance(this);
        Log.i("adCounterBefore : ", String.valueOf(count));

        if (count % 5 == 0) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            interstitialAd.loadAd(new AdRequest.Builder().build());

            // The failure and close callbacks both lead to deletingMethod, so files are deleted
            // whether or not the ad appears.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    deletingMethod();
                }

                @Override
                public void onAdLoaded() {
                    interstitialAd.show();
                }

                @Override
                public void onAdClosed() {
                    deletingMethod();
                }
            });

            // The counter advances when the ad is requested, not when it is shown.
            count++;
            Log.i("adCounterAfter : ", String.valueOf(count));
            // commit writes synchronously, so the next call reads the new value.
            sharedPreferences.edit().putInt("adCounter", count).commit();
        } else {
            deletingMethod();
            count++;
            Log.i("adCounterAfter : ", String.valueOf(count));
            sharedPreferences.edit().putInt("adCounter", count).commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds a span covering the whole title and sets the title again as a Spannable, colouring
     * all of its text.
     */
    private void setActionbarTextColor(ActionBar actBar, int color) {
        String title = actBar.getTitle().toString();
        Spannable spannablerTitle = new SpannableString(title);
        spannablerTitle.setSpan(new ForegroundColorSpan(color), 0, spannablerTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actBar.setTitle(spannablerTitle);
    }

    @Override
    public void onBackPressed() {
        SharedPreferences sharedPreferences = getSharedPreferences("sharedPreference", Context.MODE_PRIVATE);
        int count = sharedPreferences.getInt("adResizedCounter", 0);

        if (count % 5 == 0) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            interstitialAd.loadAd(new AdRequest.Builder().build());
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    finish();
                }

                @Override
                public void onAdLoaded() {
                    interstitialAd.show();
                }

                @Override
                public void onAdClosed() {
                    try{
                        finish();
                    }catch (Exception e){e.printStackTrace();}
                }

            });

            count++;
            Log.i("adCounterAfter : ", String.valueOf(count));
            sharedPreferences.edit().putInt("adResizedCounter", count).commit();
        } else {
            count++;
            Log.i("adCounterAfter : ", String.valueOf(count));
            sharedPreferences.edit().putInt("adResizedCounter", count).commit();
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Repeats the back-button logic against the same counter.
            case android.R.id.home: {

                SharedPreferences sharedPreferences = getSharedPreferences("sharedPreference", Context.MODE_PRIVATE);
                int count = sharedPreferences.getInt("adResizedCounter", 0);

                if (count % 5 == 0) {
                    interstitialAd = new InterstitialAd(this);
                    interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                    interstitialAd.setAdListener(new AdListener() {

                        @Override
                        public void onAdFailedToLoad(int i) {
                            finish();
                        }

                        @Override
                        public void onAdLoaded() {
                            interstitialAd.show();
                        }

                        @Override
                        public void onAdClosed() {
                            try{
                                finish();
                            }catch (Exception e){e.printStackTrace();}
                        }
                    });

                    count++;
                    Log.i("adCounterAfter : ", String.valueOf(count));
                    sharedPreferences.edit().putInt("adResizedCounter", count).commit();
                } else {
                    count++;
                    Log.i("adCounterAfter : ", String.valueOf(count));
                    sharedPreferences.edit().putInt("adResizedCounter", count).commit();
                    finish();
                }
                break;
            }
        }
        // Reports every menu item as handled, not only home.
        return true;
    }

    private View.OnTouchListener handleVideoTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Acts on finger-up only, and returning true claims the whole gesture so that the up
            // event arrives.
            if(event.getAction() == MotionEvent.ACTION_UP) {
                Uri mUri = null;

                // VideoView keeps its source Uri in a private field
                try {
                    Field mUriField = VideoView.class.getDeclaredField("mUri");
                    mUriField.setAccessible(true);
                    // If the field lookup throws, mUri stays null and the dialog is still opened
                    // with null.
                    mUri = (Uri) mUriField.get(v);
                } catch (Exception e) {}
                ViewDialog viewDialog = new ViewDialog();
                viewDialog.showDialog(RecentActivity.this, mUri, width, height);
            }
            return true;
        }
    };

    /**
     * Walks rows → cells → CheckBox at index 1 (passing over a cell without one), deletes each
     * checked file, then rebuilds the grid from disk.
     */
    public void deletingMethod () {
        try{
            int checker = 0;
            int count = motherLL.getChildCount();
            Log.i("Count : ", String.valueOf(count));

            for (int i = 0; i < count; i++) {
                // The casts assume every row and every cell is a LinearLayout; a failing cast
                // jumps to the catch block after any earlier deletions, with no rebuild and no
                // toast.
                LinearLayout linLayout = (LinearLayout) motherLL.getChildAt(i);

                int count2 = linLayout.getChildCount();
                Log.i("Count2 : ", String.valueOf(count2));

                for (int j = 0; j < count2; j++) {
                    LinearLayout linLayout2 = (LinearLayout) linLayout.getChildAt(j);
                    // getChildAt returns null for a cell with no second child, which the null
                    // check passes over.
                    final CheckBox checkBox2 = (CheckBox) linLayout2.getChildAt(1);

                    if (checkBox2 != null && checkBox2.isChecked()) {
                        // The checkbox label is the bare file name, so this rebuilds the path
                        // listed in showEverything.
                        File file = new File(root + checkBox2.getText().toString());

                        file.delete();
                        // Counts each checked box; the result of delete is not consulted.
                        checker++;
                    }
                }
            }

            // Views are cleared before the rebuild because showEverything only appends rows. If
            // the folder is now empty, showEverything finishes the activity.
            motherLL.removeAllViews();
            File myDir = new File(root);
            final File[] files2 = myDir.listFiles();

            showEverything(files2);

            Toast.makeText(this, checker + " Photos Deleted Successfully.", Toast.LENGTH_SHORT).show();
        } catch(Exception e) {e.printStackTrace();}
    }

    private View.OnTouchListener handlePhotoTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if(event.getAction() == MotionEvent.ACTION_UP) {
                try{
                    // The touched image's parent is its cell, whose first child is that image, so
                    // the bitmap shown is the scaled thumbnail, not the full file. Any exception
                    // is swallowed and no dialog appears.
                    LinearLayout linearLayout = (LinearLayout) v.getParent();

                    ImageView imgTemp = (ImageView) linearLayout.getChildAt(0);

                    Bitmap bm = ((BitmapDrawable)imgTemp.getDrawable()).getBitmap();

                    ViewDialog viewDialog = new ViewDialog();
                    viewDialog.showDialogPhoto(RecentActivity.this, bm, width, height);
                }catch (Exception e){}
            }
            return true;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
