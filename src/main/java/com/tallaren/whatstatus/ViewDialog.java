/*
 * Shows a full-screen dialog for either one video Uri or one bitmap, each with a banner ad and no
 * background dimming. Both show methods store their dialog in one field, and the touch listeners
 * dismiss whatever that field holds on finger-up.
 */
package com.tallaren.whatstatus;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class ViewDialog {
    /**
     * Replaced on each show call, so the listeners always dismiss the most recent dialog.
     */
    Dialog dialog;
    VideoView vidView;
    ImageView imgView;
    MediaController mediaController;
    Button btn;

    //Ads
    AdView adView;


    /**
     * The video spans the given width and two thirds of the height (1280 px for a height of 1920).
     * Playback starts before the dialog is shown, and uri may be null.
     */
    public void showDialog(Activity activity, Uri uri, int width, int height) {
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        dialog.setContentView(R.layout.dialog);

        //Initializing Admob
        MobileAds.initialize(activity, "ca-app-pub-0000000000000000~0000000000");
        adView = dialog.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        vidView = dialog.findViewById(R.id.videoDialog);
        dialog.getWindow().setDimAmount(0);

        LinearLayout linearLayout = dialog.findViewById(R.id.dialogParent);
        // A finger lifted anywhere on the parent layout dismisses the dialog.
        linearLayout.setOnTouchListener(handleVideoTouch);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width , height*2/3);
        vidView.setLayoutParams(layoutParams);
        vidView.setVideoURI(uri);

        vidView.start();

        dialog.show();
    }

    /**
     * Sizing waits for a posted task so the parent has been measured and reports its real width;
     * the image then spans it at two thirds of the given height.
     */
    public void showDialogPhoto(Activity activity, final Bitmap bitmap, final int width, final int height) {
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        dialog.setContentView(R.layout.dialog2);

        //Initializing Admob
        MobileAds.initialize(activity, "ca-app-pub-0000000000000000~0000000000");
        adView = dialog.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        imgView = dialog.findViewById(R.id.imageDialog);
        dialog.getWindow().setDimAmount(0);

        final LinearLayout linearLayout = dialog.findViewById(R.id.dialogParent2);
        linearLayout.setOnTouchListener(handlePhotoTouch);

        linearLayout.post(new Runnable() {
            @Override
            public void run() {
                Log.i("Width : ", String.valueOf(linearLayout.getWidth()));

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(linearLayout.getWidth() , height*2/3);
                imgView.setLayoutParams(layoutParams);
                imgView.setImageBitmap(bitmap);
            }
        });

        dialog.show();
    }

    /**
     * Consumes every event so the dialog never passes touches through.
     */
    private View.OnTouchListener handleVideoTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if(event.getAction() == MotionEvent.ACTION_UP) {
                dialog.dismiss();
            }
            return true;
        }
    };

    /**
     * Same dismiss-on-finger-up rule as handleVideoTouch, applied to the photo dialog's parent.
     */
    private View.OnTouchListener handlePhotoTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if(event.getAction() == MotionEvent.ACTION_UP) {
                dialog.dismiss();
            }
            return true;
        }
    };
}
