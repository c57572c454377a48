/*
 * Lists the files in the WhatStatus folder on external storage as a grid, three cells to a row,
 * each cell an image thumbnail or video preview with a checkbox named after the file. onCreate
 * loads a banner, sizes the header, asks for storage permission when missing and passes the folder
 * listing to showEverything. DeletePhotos reaches deletingMethod, which deletes the checked files
 * by name under root and rebuilds the grid. Before that it shows an interstitial whenever the
 * stored "adCounter" is a multiple of five. Back and Up do the same with "adResizedCounter" before
 * finishing. Tapping a preview opens a ViewDialog.
 */
package com.tallaren.whatstatus;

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

public class NewRecent extends AppCompatActivity  {

    /**
     * Vertical container from the layout. It holds one horizontal row per three files and is
     * emptied and refilled after deletions.
     */
    LinearLayout motherLL;

    /**
     * Current row: reassigned at each index that is a multiple of three and reused by the next two
     * cells.
     */
    LinearLayout linearLayout;
    /**
     * Holds only the last checkbox built; deletingMethod finds checkboxes by walking the views
     * instead.
     */
    CheckBox checkBox;
    AdView adView;
    AdRequest adRequest;
    InterstitialAd interstitialAd;

    /**
     * Screen size in pixels, read once in onCreate. Width drives every thumbnail and header size,
     * and both values are passed to the preview dialogs.
     */
    int width, height;
    RewardedVideoAd mAd;

    /**
     * Per-file scratch values, overwritten for each image in showEverything.
     */
    Uri imageUri;
    File[] files;
    Bitmap bitmap;

    //// Request Code ////

    private static final int REQUEST_STORAGE_CODE = 100;
    private static String[] STORAGE_PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    // Root Directory
    String root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_recent);

        //// Initialize Ad
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        //// Loading Banner Ad
        this.adView = findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        //// Dynamic Sizing
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;

        //// Scale the Upper Linear Layout
        final LinearLayout linLayoutButtons = findViewById(R.id.linLayoutButtons);
        // Queued on the UI thread, so the resize runs after onCreate returns.
        linLayoutButtons.post(new Runnable() {
            @Override
            public void run() {

                // Trace for a 1080-pixel-wide screen: linLayoutHeight is 154, the header height
                // 154 + 30 = 184, and the delete icon 77 by 77.
                int linLayoutHeight = width / 7;
                LinearLayout.LayoutParams linLayoutParams5 = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.MATCH_PARENT, linLayoutHeight + linLayoutHeight / 5);
                linLayoutButtons.setLayoutParams(linLayoutParams5);

                ImageView imgDelete = findViewById(R.id.imgDelete);
                LinearLayout.LayoutParams linLayoutParams6 = new LinearLayout.LayoutParams
                        (linLayoutHeight / 2, linLayoutHeight / 2);
                imgDelete.setLayoutParams(linLayoutParams6);
            }
        });

        ////// CHECK Permissions NOW /////
        if (!AppUtils.hasSelfPermission(this, STORAGE_PERMISSIONS)) {
            // The request returns at once, so the folder below is listed before the user answers.
            ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, REQUEST_STORAGE_CODE);
        }

        //// Getting Root
        root = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/WhatStatus/";

        Log.i("root : ",root);

        // root ends with a slash, so deletingMethod can form a path by appending a bare file name.
        File myDir = new File(root);

        //// Root Exists?
        if (myDir.isDirectory()) {
            // listFiles gives no guaranteed order, so the grid follows whatever order the file
            // system returns.
            files = myDir.listFiles();

            //// Show Media
            showEverything(files);
        } else {
            // An absent folder counts as nothing saved: the activity shows a toast and closes.
            Toast.makeText(this, "You Don't Have Any Saved Status", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    ////// Method For showing Media ///////
    public void showEverything(File[] files) {
        // listFiles() returns null when the directory can't be read
        if (files == null || files.length == 0) {
            Log.i("Empty Array : ", "Empty");
            Toast.makeText(this, "You Don't Have Any Saved Status", Toast.LENGTH_SHORT).show();
            // This also runs when deletingMethod removes the last file, closing the screen after
            // the rebuild.
            finish();
        } else {
            motherLL = findViewById(R.id.motherLL);

            // Cells go three to a row: indices 0, 3 and 6 start new rows, so seven files give rows
            // of 3, 3 and 1.
            for (int n = 0; n < files.length; n++) {
                if (n == 0 || n%3 == 0){
                    Log.i("Entered : ", "Entered here");
                    //// Adding Large Linear Layout
                    linearLayout = new LinearLayout(this);
                    LinearLayout.LayoutParams linLayoutParams = new LinearLayout.LayoutParams
                            (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout.setLayoutParams(linLayoutParams);
                    // The weight sum of 3 matches three cells per row, though the cells themselves
                    // use fixed pixel widths rather than weights.
                    linearLayout.setWeightSum(3.0f);
                    motherLL.addView(linearLayout);

                    Log.i("Added : ", "Added Large linear layout");
                }

                Log.i("n and length : ",String.valueOf(n)+" - "+String.valueOf(files.length));

                //// Adding Small Linear Layout
                LinearLayout linearLayoutSmall = new LinearLayout(this);
                // With width 1080 a cell is 330 pixels wide plus 10 on each side, 350 in all, so
                // three cells take 1050 of the row.
                LinearLayout.LayoutParams linLayoutParamsSmall = new LinearLayout.LayoutParams
                        (width/3-30, LinearLayout.LayoutParams.MATCH_PARENT);
                linLayoutParamsSmall.setMargins(10,20,10,20);
                linearLayoutSmall.setOrientation(LinearLayout.VERTICAL);
                linearLayoutSmall.setLayoutParams(linLayoutParamsSmall);

                // The cell joins the row before the file type is checked. A file that is not .jpg,
                // .png or .mp4 therefore leaves an empty cell with no checkbox.
                linearLayout.addView(linearLayoutSmall);

                Log.i("Added : ", "Added small linear layout");

                // The extension match is case-sensitive, so names ending in .JPG or .PNG also get
                // an empty cell.
                if (files[n].getName().endsWith(".jpg") || files[n].getName().endsWith(".png")) {
                    final ImageView imagePrev = new ImageView(this);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                            (width/3 - 30, width/3 - 30);
                    imagePrev.setLayoutParams(layoutParams);
                    // When tapped, the listener reads the bitmap back from this view's drawable.
                    imagePrev.setOnTouchListener(handlePhotoTouch);

                    // File is an image
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // From Android N a content Uri is built through FileProvider. Its
                        // authority, the package name plus ".fileprovider", must match a provider
                        // declared for the app, or getUriForFile throws.
                        imageUri = FileProvider.getUriForFile(
                                getApplicationContext(),
                                getApplicationContext().getPackageName() + ".fileprovider", files[n]);
                    } else {
                        imageUri = Uri.fromFile(files[n]);
                    }

                    try {
                        // Decodes the full-size image through the content resolver before it is
                        // scaled down.
                        bitmap = MediaStore.Images.Media.getBitmap
                                (this.getContentResolver(), imageUri);

                        // Scales to a square of width/3 - 50, which is 310 pixels on a 1080
                        // screen, inside the 330-pixel view, without keeping the aspect ratio.
                        bitmap = Bitmap.createScaledBitmap(bitmap, width/3 - 50, width/3 - 50,true);
                        imagePrev.setImageBitmap(bitmap);

                        // Order matters: the image must be child 0 for handlePhotoTouch and the
                        // checkbox child 1 for deletingMethod.
                        linearLayoutSmall.addView(imagePrev);

                        // Add CheckBox as well
                        checkBox = new CheckBox(this);
                        // The checkbox text is the bare file name, which deletingMethod appends to
                        // root to find the file to delete.
                        checkBox.setText(files[n].getName());
                        checkBox.setWidth(width/3 - 20);
                        linearLayoutSmall.addView(checkBox);
                        Log.i("Added : ", "Added imageView");
                    } catch (Exception ex) {
                        // A decode failure skips both the image and its checkbox, so that file
                        // cannot be selected for deletion.
                        ex.printStackTrace();
                    }

                } else if (files[n].getName().endsWith(".mp4")) {
                    // The video fills the cell width, is width/3 - 30 tall and is centered in the
                    // cell.
                    VideoView videoPrev = new VideoView(this);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                            (LinearLayout.LayoutParams.MATCH_PARENT, width/3 - 30);
                    layoutParams.gravity = Gravity.CENTER;
                    videoPrev.setLayoutParams(layoutParams);

                    videoPrev.setOnTouchListener(handleVideoTouch);

                    try {
                        videoPrev.setVideoPath(files[n].getPath());
                        // seekTo takes milliseconds, so the preview is positioned 400 ms into the
                        // clip.
                        videoPrev.seekTo(400);

                        // As with images, the video is child 0 of the cell and its checkbox child
                        // 1.
                        linearLayoutSmall.addView(videoPrev);

                        // Add CheckBox as well
                        checkBox = new CheckBox(this);
                        checkBox.setText(files[n].getName());
                        checkBox.setWidth(width/3 - 20);
                        linearLayoutSmall.addView(checkBox);

                        Log.i("Added : ", "Added imageView");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

    }

    ///// Method for deleting files

    public void DeletePhotos(View v){

        mAd = MobileAds.getRewardedVideoAdInstance(this);

        final SharedPreferences sharedPreferences = getSharedPreferences("sharedPreference",Context.MODE_PRIVATE);
        // The home screen seeds adCounter to 1. The default 0 applies only if that never ran, and
        // 0 also takes the ad path.
        int count = sharedPreferences.getInt("adCounter", 0);

        Log.i("adCounterBefore : ", String.valueOf(count));

        // Trace: a stored 5 takes the ad path and stores 6; 6 through 9 delete at once; 10 takes
        // the ad path again.
        if (count%5 == 0) {
            interstitialAd = new InterstitialAd(NewRecent.this);
            interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            interstitialAd.loadAd(new AdRequest.Builder().build());

            // Deletion waits for the ad: it runs only when the ad fails to load or after the user
            // closes it.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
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

            // The counter advances as soon as the ad is requested, not when the ad finishes.
            count++;
            Log.i("adCounterAfter : ", String.valueOf(count));
            sharedPreferences.edit().putInt("adCounter", count).commit();
        }else{
            deletingMethod();
            count++;
            Log.i("adCounterAfter : ", String.valueOf(count));
            sharedPreferences.edit().putInt("adCounter", count).commit();
        }
    }

    /**
     * Returns true for every event, consuming the touch, and opens the dialog only on ACTION_UP,
     * so once per tap.
     */
    private View.OnTouchListener handleVideoTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    Uri mUri = null;
                    try {
                        // VideoView keeps the Uri set by setVideoPath in a private field named
                        // mUri, read here by reflection. If the lookup fails, mUri stays null and
                        // is still passed to the dialog.
                        Field mUriField =
                                VideoView.class.getDeclaredField("mUri");
                        mUriField.setAccessible(true);
                        mUri = (Uri) mUriField.get(v);
                    } catch (Exception e) {

                    }
                    ViewDialog viewDialog = new ViewDialog();
                    viewDialog.showDialog(NewRecent.this, mUri,width, height);
                    break;
            }
            return true;
        }
    };
    private View.OnTouchListener handlePhotoTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // Any failed cast or null drawable ends in the empty catch, and no dialog
                    // appears.
                    try{
                        // v is the ImageView itself; going up to its cell and taking child 0
                        // reaches the same view, so this depends on the image staying first in the
                        // cell.
                        LinearLayout linearLayout_temp = (LinearLayout) v.getParent();
                        ImageView img_temp = (ImageView) linearLayout_temp.getChildAt(0);
                        // The dialog gets the scaled thumbnail from showEverything, not the
                        // full-size file.
                        Bitmap bm = ((BitmapDrawable)img_temp.getDrawable()).getBitmap();

                        ViewDialog viewDialog = new ViewDialog();
                        viewDialog.showDialogPhoto(NewRecent.this, bm, width, height);
                    }catch (Exception e){

                    }

                    break;
            }
            return true;
        }
    };

    //// Method to change the title color of Action bar
    private void setActionbarTextColor(ActionBar actBar, int color)
    {
        // Requires a non-null title, since toString is called on it. The span then recolors every
        // character.
        String title = actBar.getTitle().toString();

        Spannable spannablerTitle = new SpannableString(title);
        spannablerTitle.setSpan(new ForegroundColorSpan(color), 0, spannablerTitle.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actBar.setTitle(spannablerTitle);
    }

    ///// Back button pressed

    @Override
    public void onBackPressed() {
        final SharedPreferences sharedPreferences = getSharedPreferences("sharedPreference",Context.MODE_PRIVATE);
        // This counter is separate from adCounter and never seeded, so the default 0 sends the
        // first back press down the ad path.
        int count = sharedPreferences.getInt("adResizedCounter", 0);

        // Trace: 0 takes the ad path and stores 1; 1 through 4 finish at once; 5 shows the ad
        // again. finish replaces the superclass call, so on the ad path the screen stays open
        // until the ad closes or fails to load.
        if (count%5 == 0) {
            interstitialAd = new InterstitialAd(NewRecent.this);
            interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            interstitialAd.loadAd(new AdRequest.Builder().build());

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    finish();
                }

                @Override
                public void onAdLoaded() {
                    interstitialAd.show();
                }

                @Override
                public void onAdClosed() {
                    try {
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            count++;
            Log.i("adCounterAfter : ", String.valueOf(count));
            sharedPreferences.edit().putInt("adResizedCounter", count).commit();
        }else{
            count++;
            Log.i("adCounterAfter : ", String.valueOf(count));
            sharedPreferences.edit().putInt("adResizedCounter", count).commit();
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's Up button follows the same counter and ad logic as the back button.
            case android.R.id.home:

                final SharedPreferences sharedPreferences = getSharedPreferences("sharedPreference",Context.MODE_PRIVATE);
                int count = sharedPreferences.getInt("adResizedCounter", 0);

                if (count%5 == 0) {
                    interstitialAd = new InterstitialAd(NewRecent.this);
                    interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                    interstitialAd.loadAd(new AdRequest.Builder().build());

                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            finish();
                        }

                        @Override
                        public void onAdLoaded() {
                            interstitialAd.show();
                        }

                        @Override
                        public void onAdClosed() {
                            try {
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    count++;
                    Log.i("adCounterAfter : ", String.valueOf(count));
                    sharedPreferences.edit().putInt("adResizedCounter", count).commit();
                }else{
                    count++;
                    Log.i("adCounterAfter : ", String.valueOf(count));
                    sharedPreferences.edit().putInt("adResizedCounter", count).commit();
                    finish();
                }
                break;

            default:

                break;
        }
        // true is returned for every item, including ones not handled above.
        return true;
    }

    /**
     * Expects motherLL to hold rows of cells, each with its CheckBox at child 1; a cell without one
     * (a file with no preview) is passed over. Any failed cast ends the pass in the catch, after
     * the earlier checked files are already deleted.
     */
    public void deletingMethod() {

        try {
            // Each child of motherLL is a row, and each child of a row is a cell, as built by
            // showEverything.
            int count = motherLL.getChildCount();
            Log.i("Count : ", String.valueOf(count));

            int finCount = 0;

            for (int i = 0; i < count; i++) {
                LinearLayout linLayout = (LinearLayout) motherLL.getChildAt(i);
                int count2 = linLayout.getChildCount();
                Log.i("Count2 : ", String.valueOf(count2));

                for (int j=0; j<count2; j++){
                    LinearLayout linLayoutIn = (LinearLayout) linLayout.getChildAt(j);
                    CheckBox checkBox2 = (CheckBox) linLayoutIn.getChildAt(1);
                    // The null check covers cells whose preview failed or whose file had no
                    // matching extension.
                    if (checkBox2 != null && checkBox2.isChecked()) {
                        File file = new File(root + checkBox2.getText().toString());
                        // finCount rises for each checked box, whatever delete() returns.
                        file.delete();
                        finCount++;
                    }
                }
            }

            // The old rows must go before the rebuild, or showEverything would append the new rows
            // below them.
            motherLL.removeAllViews();

            File myDir = new File(root);

            // Listing the folder again drops the deleted names. If none remain, showEverything
            // toasts and finishes the activity, and the deletion toast below still appears.
            File[] files = myDir.listFiles();

            showEverything(files);

            Toast.makeText(this, finCount + " Photos Deleted Successfully.", Toast.LENGTH_SHORT).show();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
