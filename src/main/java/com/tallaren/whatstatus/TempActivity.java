/*
 * Lists a hidden statuses media folder on external storage and builds a scrolling list at runtime:
 * photo rows when the "Extra" intent string is "Photos", video rows when it is "Videos". Each
 * photo row holds a sampled thumbnail with save and share icons. Each video row holds a VideoView
 * with save and share icons beneath it. The click and touch handlers find their media by climbing
 * from the tapped view back through the layout built in onCreate, so that nesting and child order
 * are a contract between them. Saved files go to a WhatStatus folder and are registered with the
 * media store. A shared-preferences counter, read and bumped by all four button handlers, decides
 * whether an interstitial ad is loaded first; when one is, the save or share runs from the ad's
 * failure or close callback.
 */
package com.tallaren.whatstatus;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Random;

public class TempActivity extends AppCompatActivity {

    /**
     * Reassigned for every row built in onCreate, so after the loop it refers only to the last
     * row; handlers never read it and walk from their own button instead.
     */
    RelativeLayout relativeLayout;
    LinearLayout linearLayout;
    /**
     * Holds the most recent decoded bitmap; each row's ImageView keeps its own reference, so
     * overwriting this field does not change rows already shown.
     */
    Bitmap bitmap;
    ImageView imgThumbnail;
    /**
     * Full display size in pixels from onCreate; every row, icon and video size is a fraction of
     * these, and they also serve as the decode target and as the dialog size in the touch
     * handlers.
     */
    int width, height;
    LinearLayout.LayoutParams layoutParams;
    /**
     * Entries of the status folder as returned by listFiles, in no guaranteed order; imageRetrieve
     * indexes into it by position.
     */
    File[] files, filesFinal;
    /**
     * Overwritten on each loop pass, so these only point at the last row's icons; each listener
     * receives its own icon as a captured parameter instead of reading these fields.
     */
    ImageView imgDownload, imgShare, imgDownload2, imgShare2;
    String root;
    CheckBox checkBox;
    TextView txtImage;
    /**
     * Replaced by every click that goes through the ad path; the ad callbacks read this field, so
     * a second quick click rebinds it before the first ad has loaded.
     */
    InterstitialAd interstitialAd;
    AdView adView;
    LinearLayout linLayout1;
    VideoView videoView;
    int ids[];
    /**
     * Set by the image share paths to the Uri of the just-saved copy that is put in the share
     * intent.
     */
    Uri mSharedImageUri;
    MediaController mediaController;
    String extra;
    int videoWidth, videoHeight;
    /**
     * Uri of the file currently being decoded or loaded; a FileProvider content Uri on Android 7.0
     * and later, a file Uri before that.
     */
    Uri imageUri;
    int ct = 0, i = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp);


        // Initializes the Mobile Ads library and loads the banner before any rows are built; the
        // banner does not depend on the folder contents.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        ScrollView view = findViewById(R.id.scrollView);


        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Must be "Photos" or "Videos"; any other value finishes the activity at the end of the
        // branch chain, and equals is called on it directly, so the caller has to supply the
        // extra.
        extra = getIntent().getStringExtra("Extra");
        // Display metrics here are the current window's display size; they are read once, so rows
        // keep their sizes if the screen later rotates.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;

        linearLayout = findViewById(R.id.motherLL);

        // Absolute path of the folder to list, ending in a slash; it is read in place and never
        // written to.
        root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses/";//give directory path where your files are located
        Log.i("root : ", root);
        File myDir = new File(root);
        // A missing folder and an empty folder get the same toast and finish; finish only
        // schedules closing, and the else branches ensure no rows are built afterwards.
        if (myDir.isDirectory()) {
            files = myDir.listFiles();
            if (files.length == 0) {
                Toast.makeText(TempActivity.this, "You Don't have Whatsapp Installed, Or No Recent Status.", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                if (extra.equals("Photos")) {

                    // Every entry in the folder is tried, not only those matching the extension
                    // test below; an entry that does not decode as an image yields a null bitmap
                    // and gets no row.
                    for (int n = 0; n < files.length; n++) {

                        // The extension test only decides whether the name is logged.
                        if (files[n].getName().endsWith(".jpg") || files[n].getName().endsWith(".png") || files[n].getName().endsWith(".jpeg") || files[n].getName().endsWith(".gif")) {
                            Log.i("Name : ", files[n].getName());
                        }

                        relativeLayout = new RelativeLayout(this);
                        // Row height is a quarter of the screen; for a 1920 px tall display each
                        // photo row is 480 px high plus 10 px margins on each side.
                        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height / 4);
                        layoutParams.setMargins(10, 10, 10, 10);
                        layoutParams.gravity = Gravity.CENTER_VERTICAL;
                        relativeLayout.setLayoutParams(layoutParams);

                        imgThumbnail = new ImageView(this);

                        // From Android 7.0 a content Uri is built through FileProvider with
                        // authority package name plus ".fileprovider"; FileProvider throws
                        // IllegalArgumentException if the file is not under a path the provider is
                        // configured to serve.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            imageUri = FileProvider.getUriForFile(getApplicationContext(),
                                    getApplicationContext().getPackageName() + ".fileprovider",
                                    files[n]);
                        } else {
                            imageUri = Uri.fromFile(files[n]);
                        }

                        if (imageUri != null) {
                            try {
                                // Decodes against the full screen size, so the thumbnail is a
                                // downsampled copy and the saves made from it come from this copy,
                                // not from the original file.
                                bitmap = decodeSampledBitmapFromUri(imageUri, width, height);
                                if (bitmap != null) {
                                    // Keeps the decoded size and shape; this bitmap is what
                                    // the save and share buttons write out.
                                    bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                                    Log.i("Original Width : ", String.valueOf(bitmap.getWidth()));
                                    Log.i("Original Height : ", String.valueOf(bitmap.getHeight()));
                                    imgThumbnail.setImageBitmap(bitmap);

                                    relativeLayout.setGravity(Gravity.CENTER_VERTICAL);

                                    // Thumbnail box is height/5 wide by height/4 tall; on a 1920
                                    // px screen that is 384 x 480 px.
                                    LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(height / 5, height / 4);
                                    imgParams.gravity = Gravity.CENTER_VERTICAL;
                                    // A 3 px black divider is added to the list after each row.
                                    View v = new View(this);
                                    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3);
                                    v.setLayoutParams(layoutParams1);

                                    v.setBackgroundColor(Color.parseColor("#000000"));

                                    imgThumbnail.setLayoutParams(imgParams);

                                    // Touching the thumbnail opens it in a dialog through
                                    // handlePhotoTouch.
                                    imgThumbnail.setOnTouchListener(handlePhotoTouch);

                                    // The thumbnail must be the first child of the row: the save,
                                    // share and touch handlers all read getChildAt(0) of the row
                                    // to find it.
                                    relativeLayout.addView(imgThumbnail);


                                    // The row and then its divider are appended to the list
                                    // container, so rows appear in the order listFiles returned
                                    // them.
                                    linearLayout.addView(relativeLayout);
                                    linearLayout.addView(v);


                                    imgDownload = new ImageView(this);
                                    imgDownload.setImageResource(R.mipmap.dl);
                                    // An id is needed so the share icon can be placed LEFT_OF this
                                    // icon; the value falls in 104..1103, and the rule is resolved
                                    // among the children of this row only.
                                    imgDownload.setId((int) (Math.random() * 1000) + 104);

                                    //Share button
                                    imgShare = new ImageView(this);
                                    imgShare.setImageResource(R.mipmap.sh);

                                    //Relative Layout parameters for Download Button
                                    RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(height / 8, height / 8);
                                    relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                    relParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                    //Relative Layout parameters for Share Button
                                    RelativeLayout.LayoutParams relParams2 = new RelativeLayout.LayoutParams(height / 10, height / 10);
                                    relParams2.addRule(RelativeLayout.LEFT_OF, imgDownload.getId());
                                    relParams2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);


                                    imgDownload.setLayoutParams(relParams);
                                    imgShare.setLayoutParams(relParams2);

                                    // The icons are added after the thumbnail, which keeps the
                                    // thumbnail at index 0 of the row.
                                    relativeLayout.addView(imgDownload);
                                    relativeLayout.addView(imgShare);

                                    // Each listener captures its own icon; the handlers climb from
                                    // that icon to the row, so the icon's parent must stay this
                                    // RelativeLayout.
                                    imgDownload.setOnClickListener(handleOnClickImgDownload(imgDownload));
                                    imgShare.setOnClickListener(handleOnClickImgShare(imgShare));
                                } else {
                                    Log.i("Error : ", "Couldn't Load Image Bitmap. ");
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.i("Empty : ", "Empty Uri");
                        }


                    }
                } else if (extra.equals("Videos")) {
                    for (int n = 0; n < files.length; n++) {
                        // Only names ending in ".mp4" get a row; other entries are skipped
                        // silently.
                        if (files[n].getName().endsWith(".mp4")) {
                            Log.i("Name : ", files[n].getName());


                            // A vertical column per video: child 0 is the holder with the
                            // VideoView, child 1 is the button bar added further down.
                            linLayout1 = new LinearLayout(this);
                            linLayout1.setOrientation(LinearLayout.VERTICAL);

                            //LinLayout's Layout Parameters
                            layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(10, 30, 10, 10);
                            layoutParams.gravity = Gravity.CENTER;
                            linLayout1.setLayoutParams(layoutParams);

                            relativeLayout = new RelativeLayout(this);

                            videoView = new VideoView(this);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                imageUri = FileProvider.getUriForFile(getApplicationContext(),
                                        getApplicationContext().getPackageName() + ".fileprovider",
                                        files[n]);
                            } else {
                                imageUri = Uri.fromFile(files[n]);
                            }

                            if (imageUri != null) {
                                try {
                                    videoView.setId((int) Math.random() * 100);
                                    // The VideoView is given the plain file path; imageUri
                                    // computed above only gates this block and is not used for
                                    // playback.
                                    videoView.setVideoPath(files[n].getPath());

                                    // VideoView remembers a seek requested before the player is
                                    // ready and applies it once prepared, here at 100 ms.
                                    videoView.seekTo(100);


                                    // Holder is width x width/2 and the VideoView a centred
                                    // width*2/3 square; on a 1080 px wide screen that is a 1080 x
                                    // 540 holder with a 720 x 720 video area.
                                    RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(width, width / 2);


                                    RelativeLayout.LayoutParams imgParams2 = new RelativeLayout.LayoutParams(width * 2 / 3, width * 2 / 3);
                                    imgParams2.setMargins(5, 5, 5, 10);
                                    imgParams2.addRule(RelativeLayout.CENTER_IN_PARENT);

                                    View v = new View(this);
                                    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3);
                                    v.setLayoutParams(layoutParams1);
                                    v.setBackgroundColor(Color.parseColor("#000000"));

                                    relativeLayout.setLayoutParams(imgParams);
                                    videoView.setLayoutParams(imgParams2);
                                    // The touch handler reads the Uri back from this VideoView, so
                                    // the view passed in must be the VideoView itself.
                                    videoView.setOnTouchListener(handleVideoTouch);
                                    relativeLayout.addView(videoView);


                                    // Resulting nesting is list > column > holder > VideoView; the
                                    // video handlers climb icon > button bar > column and then
                                    // take child 0 twice to reach the VideoView.
                                    linLayout1.addView(relativeLayout);
                                    linearLayout.addView(linLayout1);
                                    linearLayout.addView(v);

                                    //For Buttons :
                                    LinearLayout linButtons = new LinearLayout(this);

                                    LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    rp.gravity = Gravity.CENTER_HORIZONTAL;

                                    linButtons.setLayoutParams(rp);
                                    // The weight sum of 2 with a weight of 1 and a width of 0 on
                                    // each icon splits the bar into two equal halves; each icon is
                                    // height/8 tall and stretched by FIT_XY.
                                    linButtons.setWeightSum(2);
                                    linButtons.setOrientation(LinearLayout.HORIZONTAL);

                                    imgDownload2 = new ImageView(this);
                                    imgShare2 = new ImageView(this);
                                    LinearLayout.LayoutParams relParams = new LinearLayout.LayoutParams(0, height / 8, 1);
                                    relParams.gravity = Gravity.CENTER_HORIZONTAL;

                                    imgDownload2.setImageResource(R.mipmap.dl2);
                                    imgDownload2.setScaleType(ImageView.ScaleType.FIT_XY);
                                    imgDownload2.setLayoutParams(relParams);
                                    imgDownload2.setOnClickListener(handleOnClickDownloadVid(imgDownload2));

                                    imgShare2.setImageResource(R.mipmap.sh2);
                                    imgShare2.setScaleType(ImageView.ScaleType.FIT_XY);
                                    imgShare2.setLayoutParams(relParams);
                                    imgShare2.setOnClickListener(handleOnClickShareVid(imgShare2));
                                    // The bar is added after the holder, so it becomes child 1 and
                                    // the holder stays child 0 for the handlers.
                                    linLayout1.addView(linButtons);
                                    linButtons.addView(imgDownload2);
                                    linButtons.addView(imgShare2);


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Log.i("Empty : ", "Empty Uri");
                            }

                        }
                    }
                } else {
                    // Neither "Photos" nor "Videos": the activity closes with an empty list.
                    finish();
                }
            }

        } else {
            Toast.makeText(TempActivity.this, "You Don't have Whatsapp Installed, Or No Recent Status.", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    //Handle Download Button clicks
    View.OnClickListener handleOnClickImgDownload(final ImageView button) {
        // Returns a listener bound to one row's download icon; the row's thumbnail is found from
        // that icon when the save actually runs.
        return new View.OnClickListener() {
            public void onClick(View v) {
                Bitmap bm;
                SharedPreferences sharedPreferences = getSharedPreferences("sharedPreference", Context.MODE_PRIVATE);
                // "adResizedCounter" is shared by all four button handlers and starts at 0 when
                // absent.
                int count = sharedPreferences.getInt("adResizedCounter", 0);
                // An ad is tried when the counter is 1 or even: starting from 0, clicks one, two
                // and three get an ad, the fourth (count 3) does not, the fifth (count 4) does,
                // and so on with every other click after that.
                if (count == 1 || count % 2 == 0) {
                    //Ads are getting shown :

                    interstitialAd = new InterstitialAd(TempActivity.this);
                    interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitialAd.loadAd(adRequest);
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int i) {
                            // The icon's parent is the row and its child 0 is the thumbnail, per
                            // the order set up in onCreate.
                            RelativeLayout relativeLayoutTemp = (RelativeLayout) button.getParent();
                            ImageView imgTemp = (ImageView) relativeLayoutTemp.getChildAt(0);
                            Bitmap bm = ((BitmapDrawable) imgTemp.getDrawable()).getBitmap();

                            Log.i("Width : ", String.valueOf(bm.getWidth()));
                            Log.i("Height : ", String.valueOf(bm.getHeight()));
                            Matrix matrix = new Matrix();
                            // Rotation is taken from the on-screen view, so a thumbnail rotated in
                            // the UI is saved rotated; at 0 degrees the copy has the same pixels
                            // as the thumbnail.
                            matrix.postRotate(imgTemp.getRotation());
                            // createBitmap with the matrix produces a new bitmap; with filtering
                            // on, a non-right-angle rotation grows the canvas to fit.
                            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
                            SaveImage(bm);
                        }
                        @Override
                        public void onAdLoaded() {
                            // The save is deferred to onAdClosed, so the file is written only
                            // after the user dismisses the ad.
                            interstitialAd.show();
                        }

                        @Override
                        public void onAdClosed() {
                            //Save Image :
                            try {
                                // Same lookup and save as the failure path; here any exception is
                                // caught and printed rather than thrown out of the ad callback.
                                ImageView imgTemp = (ImageView) ((RelativeLayout) button.getParent()).getChildAt(0);
                                Bitmap bm = ((BitmapDrawable) imgTemp.getDrawable()).getBitmap();

                                Log.i("Width : ", String.valueOf(bm.getWidth()));
                                Log.i("Height : ", String.valueOf(bm.getHeight()));
                                Matrix matrix = new Matrix();
                                matrix.postRotate(imgTemp.getRotation());
                                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
                                SaveImage(bm);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    });
                } else {
                    // Counter is odd and not 1, so the image is saved immediately with no ad.
                    RelativeLayout relativeLayoutTemp = (RelativeLayout) button.getParent();
                    ImageView imgTemp = (ImageView) relativeLayoutTemp.getChildAt(0);
                    bm = ((BitmapDrawable) imgTemp.getDrawable()).getBitmap();
                    Log.i("Width : ", String.valueOf(bm.getWidth()));
                    Log.i("Height : ", String.valueOf(bm.getHeight()));
                    Matrix matrix = new Matrix();
                    matrix.postRotate(imgTemp.getRotation());
                    bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);

                    SaveImage(bm);
                }
                //To Increment Count by 1:
                count++;

                Log.i("adCounterAfter : ", String.valueOf(count));
                // commit writes synchronously on the UI thread, so the next click reads the
                // updated value.
                sharedPreferences.edit().putInt("adResizedCounter", count).commit();

                // Shown right away, including when the save is still waiting on an ad callback.
                Toast.makeText(TempActivity.this, "Image Successfully Saved.You Can View in Phone Gallery.", Toast.LENGTH_SHORT).show();

            }
        };
    }

    //Handle Share Buttons :
    View.OnClickListener handleOnClickImgShare(final ImageView button) {
        // Returns a listener bound to one row's share icon; it saves a fresh copy of the thumbnail
        // and shares that copy, not the file in the status folder.
        return new View.OnClickListener() {
            public void onClick(View v) {

                SharedPreferences sharedPreferences = getSharedPreferences("sharedPreference", Context.MODE_PRIVATE);
                int count = sharedPreferences.getInt("adResizedCounter", 0);
                // Same counter rule as the download handler, and the same key, so saves and shares
                // count together.
                if (count == 1 || count % 2 == 0) {
                    //Ads are going to be shown :
                    interstitialAd = new InterstitialAd(TempActivity.this);
                    interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitialAd.loadAd(adRequest);
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int i) {
                            RelativeLayout relativeLayoutTemp = (RelativeLayout) button.getParent();
                            ImageView imgTemp = (ImageView) relativeLayoutTemp.getChildAt(0);
                            Bitmap bm = ((BitmapDrawable) imgTemp.getDrawable()).getBitmap();
                            Log.i("Width : ", String.valueOf(bm.getWidth()));
                            Log.i("Height : ", String.valueOf(bm.getHeight()));
                            Matrix matrix = new Matrix();
                            matrix.postRotate(imgTemp.getRotation());
                            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
                            // Each share writes a new JPEG under WhatStatus, so sharing the same
                            // photo twice leaves two copies.
                            File f = SaveImage(bm);
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("image/*");
                            // A content Uri from FileProvider on Android 7.0 and later, a file Uri
                            // before that; the Uri points at the saved copy.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                mSharedImageUri = FileProvider.getUriForFile(getApplicationContext(),
                                        getApplicationContext().getPackageName() + ".fileprovider",
                                        f);
                            } else {
                                mSharedImageUri = Uri.fromFile(f);
                            }

                            // Launch the Intent

                            share.putExtra(Intent.EXTRA_STREAM, mSharedImageUri);
                            startActivity(Intent.createChooser(share, "Share via"));

                        }

                        @Override
                        public void onAdLoaded() {
                            //Show Ads :
                            interstitialAd.show();
                        }

                        @Override
                        public void onAdClosed() {
                            try {
                                //Ads are getting closed :
                                //Save the bitmap, then show an intent to share it
                                ImageView imgTemp = (ImageView) ((RelativeLayout) button.getParent()).getChildAt(0);
                                Bitmap bm = ((BitmapDrawable) imgTemp.getDrawable()).getBitmap();
                                Log.i("Width : ", String.valueOf(bm.getWidth()));
                                Log.i("Height : ", String.valueOf(bm.getHeight()));
                                Matrix matrix = new Matrix();
                                matrix.postRotate(imgTemp.getRotation());
                                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
                                File f = SaveImage(bm);
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("image/*");
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    mSharedImageUri = FileProvider.getUriForFile(getApplicationContext(),
                                            getApplicationContext().getPackageName() + ".fileprovider",
                                            f);
                                } else {
                                    mSharedImageUri = Uri.fromFile(f);
                                }

                                // Launch the Intent

                                share.putExtra(Intent.EXTRA_STREAM, mSharedImageUri);
                                startActivity(Intent.createChooser(share, "Share via"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    });
                } else {

                    // Counter is odd and not 1: the copy is saved and the chooser opens at once.
                    RelativeLayout relativeLayoutTemp = (RelativeLayout) button.getParent();
                    ImageView imgTemp = (ImageView) relativeLayoutTemp.getChildAt(0);
                    Bitmap bm = ((BitmapDrawable) imgTemp.getDrawable()).getBitmap();
                    Log.i("Width : ", String.valueOf(bm.getWidth()));
                    Log.i("Height : ", String.valueOf(bm.getHeight()));
                    Matrix matrix = new Matrix();
                    matrix.postRotate(imgTemp.getRotation());
                    bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
                    File f = SaveImage(bm);
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/*");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mSharedImageUri = FileProvider.getUriForFile(getApplicationContext(),
                                getApplicationContext().getPackageName() + ".fileprovider",
                                f);
                    } else {
                        mSharedImageUri = Uri.fromFile(f);
                    }

                    // Launch the Intent

                    share.putExtra(Intent.EXTRA_STREAM, mSharedImageUri);
                    startActivity(Intent.createChooser(share, "Share via"));
                }
                //Increment Counter:
                count++;

                Log.i("adCounterAfter : ", String.valueOf(count));
                sharedPreferences.edit().putInt("adResizedCounter", count).commit();


            }
        };
    }

    /**
     * Registers a video file with the media store by its absolute path, with a fixed title and
     * MIME type "video/mp4"; returns the new row's Uri, or null if the provider rejects the
     * insert.
     */
    public Uri addVideo(File videoFile) {
        ContentValues values = new ContentValues(3);
        values.put(MediaStore.Video.Media.TITLE, "My video title");
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
        return getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    //Handle Video Download Button Click :
    View.OnClickListener handleOnClickDownloadVid(final ImageView button) {
        // Returns a listener bound to one video row's save icon; the video file is found through
        // the VideoView in the same column.
        return new View.OnClickListener() {
            public void onClick(View v) {
               SharedPreferences sharedPreferences = getSharedPreferences("sharedPreference", Context.MODE_PRIVATE);
                int count = sharedPreferences.getInt("adResizedCounter", 0);
                // Same alternating ad rule and shared counter as the image handlers.
                if (count == 1 || count % 2 == 0) {
                    //Ads are going to be shown :
                    interstitialAd = new InterstitialAd(TempActivity.this);
                    interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitialAd.loadAd(adRequest);
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int i) {
                            //Save File:
                            LinearLayout linButtonsTemp = (LinearLayout) (button.getParent());
                            LinearLayout linLayoutTemp = (LinearLayout) (linButtonsTemp.getParent());
                            RelativeLayout videoHolder = (RelativeLayout) linLayoutTemp.getChildAt(0);
                            VideoView videoTemp = (VideoView) videoHolder.getChildAt(0);

                            try {
                                // Reads VideoView's private mUri field by reflection; setVideoPath
                                // stores the path as a Uri there, so getPath gives back the
                                // original file path.
                                Field mUriField = VideoView.class.getDeclaredField("mUri");
                                mUriField.setAccessible(true);
                                Uri mUri = (Uri) mUriField.get(videoTemp);
                                File f = new File(mUri.getPath());
                                String path = f.getPath();
                                Log.i("Path ; ", path);
                                String name = f.getName();
                                // Destination folder is the same one SaveImage uses; the copy
                                // keeps the source name, so saving the same video twice overwrites
                                // the earlier copy.
                                String root = Environment.getExternalStorageDirectory().toString() + "/WhatStatus/";
                                copyFile(path, name, root);
                                File f2 = new File(root + name);
                                // The copy is registered with the media store by path after
                                // copyFile returns.
                                addVideo(f2);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            //Show Ads
                            interstitialAd.show();
                        }

                        @Override
                        public void onAdClosed() {
                            // Same lookup, copy and registration as the failure path, run once the
                            // ad is dismissed; any exception ends the save silently.
                            LinearLayout linButtonsTemp = (LinearLayout) (button.getParent());
                            LinearLayout linLayoutTemp = (LinearLayout) (linButtonsTemp.getParent());
                            RelativeLayout videoHolder = (RelativeLayout) linLayoutTemp.getChildAt(0);
                            VideoView videoTemp = (VideoView) videoHolder.getChildAt(0);

                            try {
                                Field mUriField = VideoView.class.getDeclaredField("mUri");
                                mUriField.setAccessible(true);
                                Uri mUri = (Uri) mUriField.get(videoTemp);
                                File f = new File(mUri.getPath());
                                String path = f.getPath();
                                Log.i("Path ; ", path);
                                String name = f.getName();
                                String root = Environment.getExternalStorageDirectory().toString() + "/WhatStatus/";
                                copyFile(path, name, root);
                                File f2 = new File(root + name);
                                addVideo(f2);
                            } catch (Exception e) {
                            }
                        }
                    });
                }else{
                    //Save File:
                    LinearLayout linButtonsTemp = (LinearLayout) (button.getParent());
                    LinearLayout linLayoutTemp = (LinearLayout) (linButtonsTemp.getParent());
                    RelativeLayout videoHolder = (RelativeLayout) linLayoutTemp.getChildAt(0);
                    // If any cast or reflection step throws, the empty catch below ends the save
                    // with no copy made.
                    VideoView videoTemp = (VideoView) videoHolder.getChildAt(0);

                    try {
                        Field mUriField = VideoView.class.getDeclaredField("mUri");
                        mUriField.setAccessible(true);
                        Uri mUri = (Uri) mUriField.get(videoTemp);
                        File f = new File(mUri.getPath());
                        String path = f.getPath();
                        Log.i("Path ; ", path);
                        String name = f.getName();
                        String root = Environment.getExternalStorageDirectory().toString() + "/WhatStatus/";
                        copyFile(path, name, root);
                        File f2 = new File(root + name);
                        addVideo(f2);
                    } catch (Exception e) {
                    }

                }
                //Increment Counter :
                count++;
                Log.i("adCounterAfter : ",String.valueOf(count));
                sharedPreferences.edit().putInt("adResizedCounter",count).commit();
                // Shown straight away whatever the branch, before a deferred copy has run and even
                // if the copy failed.
                Toast.makeText(TempActivity.this, "Successfully Saved To /WhatStatus/", Toast.LENGTH_SHORT).show();
            }
        };
    }


    View.OnClickListener handleOnClickShareVid(final ImageView button) {
        // Returns a listener bound to one video row's share icon; it copies the video to
        // WhatStatus and shares the media-store Uri of the copy.
        return new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences sharedPreferences = getSharedPreferences("sharedPreference", Context.MODE_PRIVATE);
                int count = sharedPreferences.getInt("adResizedCounter", 0);
                if (count == 1 || count % 2 == 0) {
                    interstitialAd = new InterstitialAd(TempActivity.this);
                    interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitialAd.loadAd(adRequest);
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int i) {
                            LinearLayout linButtonsTemp = (LinearLayout) (button.getParent());
                            // One-expression form of the climb: button bar > column > child 0
                            // holder > child 0 VideoView.
                            VideoView videoTemp = (VideoView) ((RelativeLayout) ((LinearLayout) linButtonsTemp.getParent()).getChildAt(0)).getChildAt(0);

                            try {
                                Field mUriField = VideoView.class.getDeclaredField("mUri");
                                mUriField.setAccessible(true);
                                Uri mUri = (Uri) mUriField.get(videoTemp);
                                File f = new File(mUri.getPath());
                                String path = f.getPath();
                                Log.i("Path ; ", path);
                                String name = f.getName();
                                String root = Environment.getExternalStorageDirectory().toString() + "/WhatStatus/";
                                copyFile(path, name, root);
                                File f2 = new File(root + name);
                                addVideo(f2);
                                // The scan covers the copy in /WhatStatus/, so the shared Uri
                                // refers to the saved file. The chooser opens only once the scan
                                // callback fires.
                                MediaScannerConnection.scanFile(TempActivity.this, new String[]{f2.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                    // Runs when the scan completes, possibly after onClick has
                                    // returned; uri is the media-store Uri the scanner assigned to
                                    // the copy.
                                    public void onScanCompleted(String path, Uri uri) {
                                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                        shareIntent.setType("video/*");
                                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "HEllo");
                                        shareIntent.putExtra(Intent.EXTRA_TITLE, "Hello");
                                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                        // This flag is the older name of
                                        // FLAG_ACTIVITY_NEW_DOCUMENT behaviour for the launched
                                        // chooser task.
                                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                        startActivity(Intent.createChooser(shareIntent, "Share : "));
                                    }
                                });
                            } catch (Exception e) {
                            }

                        }

                        @Override
                        public void onAdLoaded() {
                            // The copy and share run from onAdClosed, so the chooser appears only
                            // after the ad is dismissed.
                            interstitialAd.show();
                        }

                        @Override
                        public void onAdClosed() {
                            // Same copy, register, scan and share sequence as the failure path.
                            LinearLayout linButtonsTemp = (LinearLayout) (button.getParent());
                            LinearLayout linLayoutTemp = (LinearLayout) (linButtonsTemp.getParent());
                            RelativeLayout videoHolder = (RelativeLayout) linLayoutTemp.getChildAt(0);
                            VideoView videoTemp = (VideoView) videoHolder.getChildAt(0);
                            try {
                                Field mUriField = VideoView.class.getDeclaredField("mUri");
                                mUriField.setAccessible(true);
                                Uri mUri = (Uri) mUriField.get(videoTemp);
                                File f = new File(mUri.getPath());
                                String path = f.getPath();
                                Log.i("Path ; ", path);
                                String name = f.getName();
                                String root = Environment.getExternalStorageDirectory().toString() + "/WhatStatus/";
                                copyFile(path, name, root);
                                File f2 = new File(root + name);
                                addVideo(f2);
                                MediaScannerConnection.scanFile(TempActivity.this, new String[]{f2.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                        shareIntent.setType("video/*");
                                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "HEllo");
                                        shareIntent.putExtra(Intent.EXTRA_TITLE, "Hello");
                                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                        startActivity(Intent.createChooser(shareIntent, "Share : "));
                                    }
                                });
                            } catch (Exception e) {
                            }
                        }
                    });
                } else {
                    //No ad shown
                    LinearLayout linButtonsTemp = (LinearLayout) (button.getParent());
                    // Counter is odd and not 1: the copy is made and the scan starts at once, with
                    // the chooser following the scan callback.
                    VideoView videoTemp = (VideoView) ((RelativeLayout) ((LinearLayout) linButtonsTemp.getParent()).getChildAt(0)).getChildAt(0);

                    try {
                        Field mUriField = VideoView.class.getDeclaredField("mUri");
                        mUriField.setAccessible(true);
                        Uri mUri = (Uri) mUriField.get(videoTemp);
                        File f = new File(mUri.getPath());
                        String path = f.getPath();
                        Log.i("Path ; ", path);
                        String name = f.getName();
                        String root = Environment.getExternalStorageDirectory().toString() + "/WhatStatus/";
                        copyFile(path, name, root);
                        File f2 = new File(root + name);
                        addVideo(f2);
                        MediaScannerConnection.scanFile(TempActivity.this, new String[]{f2.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("video/*");
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "HEllo");
                                shareIntent.putExtra(Intent.EXTRA_TITLE, "Hello");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                startActivity(Intent.createChooser(shareIntent, "Share : "));
                            }
                        });
                    } catch (Exception e) {
                    }
                }

                //Increment Counter
                count++;
                Log.i("adCounterAfter : ",String.valueOf(count));
                sharedPreferences.edit().putInt("adResizedCounter",count).commit();
            }
        };
    }


    //Opens the touched video in a dialog
    private View.OnTouchListener handleVideoTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Acts only when the finger lifts; returning true consumes the whole gesture, so the
            // VideoView's own touch handling does not run.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Uri mUri = null;
                try {
                    Field mUriField = VideoView.class.getDeclaredField("mUri");
                    mUriField.setAccessible(true);
                    // v is the VideoView itself, so its Uri is read directly; if reflection fails
                    // mUri stays null and the dialog is still opened with it.
                    mUri = (Uri) mUriField.get(v);
                } catch (Exception e) {

                }
                ViewDialog viewDialog = new ViewDialog();
                // Passes the Uri and the full screen size on to ViewDialog.showDialog.
                viewDialog.showDialog(TempActivity.this, mUri, width, height);
            }
            return true;
        }
    };

    private View.OnTouchListener handlePhotoTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // As with videos, only ACTION_UP opens the dialog, and true consumes the gesture.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                try {
                    // v is the thumbnail; child 0 of its row is that same view, given the order
                    // set up in onCreate.
                    ImageView imgTemp = (ImageView) ((RelativeLayout) v.getParent()).getChildAt(0);
                    Bitmap bm = ((BitmapDrawable) imgTemp.getDrawable()).getBitmap();
                    ViewDialog viewDialog = new ViewDialog();
                    // Shows the bitmap currently held by the thumbnail, which is the sampled
                    // copy, not the file on disk.
                    viewDialog.showDialogPhoto(TempActivity.this, bm, width, height);
                } catch (Exception e) {
                }
            }
            // Any exception while reading the drawable is swallowed, so a failed lookup simply
            // opens no dialog.
            return true;
        }
    };

    /**
     * Copies inputPath to outputPath + inputFile; outputPath must end with a slash, e.g.
     * "/storage/emulated/0/WhatStatus/" + "clip.mp4".
     */
    private void copyFile(String inputPath, String inputFile, String outputPath) {

        InputStream in = null;
        OutputStream out = null;

        try {

            //create output directory if it doesn't exist
            File dir = new File(outputPath);
            if (!dir.exists()) {
                // mkdirs creates any missing parent folders; its result is not checked, so a
                // failed creation shows up as FileNotFoundException when the output is opened.
                dir.mkdirs();
            }


            in = new FileInputStream(inputPath);
            // FileOutputStream truncates an existing file of the same name, so a repeat copy
            // replaces the old one.
            out = new FileOutputStream(outputPath + inputFile);

            // Copies in 1 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            in = null;

            // write the output file
            out.flush();
            out.close();
            out = null;


        } catch (FileNotFoundException fnfe1) {
            // Errors are only logged; the caller gets no signal and carries on to register the
            // destination path.
            Log.e("tag", fnfe1.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        } finally {
            // Set to null once closed above, so only a copy that failed midway closes here.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                Log.e("tag", e.getMessage());
            }
        }

    }

    //Save Image:
    private File SaveImage(Bitmap finalBitmap) {
        // Writes the bitmap as a JPEG named Image-<n>.jpg in WhatStatus and returns that File
        // whether or not the write succeeded.
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/WhatStatus/");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        Random generator = new Random();
        int n = 10000;
        // n starts at a random value in 0..9999.
        n = generator.nextInt(n);
        // An earlier save under the same number is kept: the next free number is taken instead.
        while (new File(myDir, "Image-" + n + ".jpg").exists()) {
            // Probing can push n past 9999; e.g. if Image-9999.jpg exists, the name becomes
            // Image-10000.jpg.
            n++;
        }
        String fname = "Image-" + n + ".jpg";
        String path = root + "/WhatStatus/" + fname;
        File file = new File(myDir, fname);
        ContentValues values = new ContentValues();
        // The media-store row is inserted with the path before the file is written; it records the
        // path, MIME type and the current time as the date taken.
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        if (file.exists())
            file.delete();

        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 is the maximum JPEG quality; JPEG has no alpha channel, so transparent
            // areas of a PNG or GIF source are not kept.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Callers share this File directly, so a failed write still yields a Uri to a missing or
        // partial file.
        return file;
    }

    /**
     * Picks the sample factor from the shorter side: landscape images compare height, portrait
     * images compare width. A 4000x3000 image against 1080x1920 gives round(3000/1920) = 2, and an
     * image no larger than the target in either dimension gives 1.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Only runs when one side exceeds its target. A 3000x4000 portrait gives round(3000/1080)
        // = 3, which the decoder rounds down to the nearest power of two, 2; a result of 0, e.g.
        // round(900/1920), is treated by the decoder as 1.
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * Runs two passes. The first reads only the bounds into options and returns no pixels; the
     * second decodes with the computed factor. The Uri is opened again for the second pass because
     * the first stream has been consumed; each stream is closed after its pass.
     */
    public Bitmap decodeSampledBitmapFromUri(Uri uri, int reqWidth, int reqHeight) throws IOException {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // openInputStream throws FileNotFoundException, an IOException, when the Uri cannot be
        // opened; that propagates to the caller.
        InputStream in = getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();


        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        in = getContentResolver().openInputStream(uri);
        // Returns null when the stream is not a format BitmapFactory can decode, which is how
        // onCreate skips non-image entries.
        Bitmap sampled = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return sampled;
    }

    /**
     * Decodes files[n] at screen size and puts it in the view whose id equals n; requires files to
     * have been filled by onCreate and such an ImageView to exist in the content view.
     */
    public void imageRetrieve(int n) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(getApplicationContext(),
                    getApplicationContext().getPackageName() + ".fileprovider",
                    files[n]);
        } else {
            imageUri = Uri.fromFile(files[n]);
        }

        if (imageUri != null) {
            try {
                bitmap = decodeSampledBitmapFromUri(imageUri, width, height);
                if (bitmap != null) {
                    // Scaling to its own width and height keeps the same size, matching what
                    // onCreate does for its rows.
                    bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                    Log.i("Original Width : ", String.valueOf(bitmap.getWidth()));
                    Log.i("Original Height : ", String.valueOf(bitmap.getHeight()));
                    // findViewById returns null when no view has id n, and setImageBitmap would
                    // then throw.
                    imgThumbnail = findViewById(n);
                    imgThumbnail.setImageBitmap(bitmap);
                } else {
                    Log.i("Error : ", "Couldn't Load Image Bitmap. ");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Log.i("Empty : ", "Empty Uri");
        }
    }

}
