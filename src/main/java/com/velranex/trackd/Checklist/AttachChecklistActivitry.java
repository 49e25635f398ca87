/*
 * Renders the detail screen for one filled-in checklist field whose JSON arrives in the launching
 * intent, then adds rows for the field's attached comment and photos below it. onCreate parses the
 * JSON and calls getCustomValObj, displayComment and displayPic in that order. Each appends a row
 * to the same vertical container, so call order is on-screen order. Tapping a photo thumbnail
 * loaded by loadPic opens a full-screen PhotoView overlay through displayImage, and while it is
 * open isPicOpen makes Back close the overlay instead of the screen. From the overlay, an image
 * loaded from a URL can be handed to the quote screen to raise an issue, while a separate
 * thumbnail-to-full-screen zoom keeps its state in static fields shared by zoomImageFromThumb and
 * closingAnimation.
 */
package com.velranex.trackd.Checklist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;
import com.velranex.trackd.Messaging.quote;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttachChecklistActivitry extends AppCompatActivity {
    LinearLayout ll_rowcontainer;
    TextView tvraiseissue;
    /**
     * Location id and code taken from the intent extras; they are forwarded to the quote screen
     * only when loccode is non-null.
     */
    String loccode, locid;
    Button btn_raisedIssue;
    private ImageView im_expandableImageView;
    private RelativeLayout rl_container;
    Global global;

    ProgressBar mLoadingViewzoom;
    RelativeLayout imagelayout, layback;
    /**
     * Zoom animation state is static, so every instance of this activity shares it;
     * mCurrentAnimator holds the running set so a new zoom or close can cancel it, and each set's
     * listener clears it when it ends or is cancelled.
     */
    public static Animator mCurrentAnimator;
    public static int mShortAnimationDuration;
    /**
     * startBounds and startScaleFinal are written by zoomImageFromThumb and read by
     * closingAnimation to animate back to the thumbnail's position and size, so closing needs a
     * prior zoom.
     */
    public static Rect startBounds;
    public static float startScaleFinal;
    /**
     * thumbView must be non-null before zoomImageFromThumb runs, which reads its on-screen bounds
     * and hides it; closingAnimation shows it again.
     */
    public static View thumbView;
    public static ImageView expim;
    PhotoView imagerviewer;
    /**
     * True while the full-screen image overlay is showing; set by displayImage and cleared by
     * onBackPressed or by a click on the overlay's back area.
     */
    Boolean isPicOpen = false;

    /**
     * Builds the screen from intent extras; the extras Bundle must be present, since locid and
     * loccode are read from it without a null check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_checklist_attach_activitry);
        Toolbar t = (Toolbar) findViewById(R.id.toolbar_default);
        setSupportActionBar(t);

        this.ll_rowcontainer = (LinearLayout) findViewById(R.id.rowcontainer);
        btn_raisedIssue = (Button) findViewById(R.id.raisedissue);
        this.rl_container = (RelativeLayout) findViewById(R.id.container);
        this.im_expandableImageView = (ImageView) findViewById(R.id.expandableimageView);
        this.global = new Global(this);
        this.imagelayout = (RelativeLayout) findViewById(R.id.imagelayoutchecklist);
        TextView tvMenuSelected = (TextView) this.findViewById(R.id.menuSelected);
        // The heading is a resource format string filled with the globalized word for checklist.
        String formattedHeading = String.format(this.getResources().getString(R.string.checklistattachment), Global.globalization("Checklist"));
        tvMenuSelected.setText(formattedHeading);
        tvMenuSelected.setTypeface(global.typefacebold);


        Bundle extras = this.getIntent().getExtras();
        this.locid = extras.getString("locid");
        this.loccode = extras.getString("loccode");


        // CustomVal is the field's JSON as a string and position is its number; without CustomVal
        // the container stays empty. A malformed string throws at parse time, is logged, and no
        // row at all is shown.
        Bundle bundle = this.getIntent().getExtras();
        if(bundle.getString("CustomVal")!=null) {
            String customValues = bundle.getString("CustomVal");
            String position = bundle.getString("position");

            JSONObject obj = null;
            try {
                obj = new JSONObject(customValues);
                getCustomValObj(obj, null, ll_rowcontainer, this, position);

                JSONArray attImageArray = new JSONArray();
                JSONArray attImage = obj.optJSONArray("attImage");
                String attComment = obj.optString("attComment");

                // optString yields an empty string for a missing key, so the comment row appears
                // only when attComment holds text; the photo row likewise needs a non-empty
                // attImage array.
                if (attComment != null && attComment.length() > 0) {
                    displayComment(this.getResources().getString(R.string.commentdesc), null, ll_rowcontainer, this, attComment);
                }
                if (attImage != null && attImage.length() > 0) {
                    displayPic( this.getResources().getString(R.string.photos),null, ll_rowcontainer,this, attImage);
                }
            }
            catch(JSONException e){e.printStackTrace();}

        }

        // The toolbar's back area behaves like the Back key, closing the overlay first if it is
        // open.
        RelativeLayout backbtn = (RelativeLayout)t.findViewById(R.id.rellay);
        backbtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        } );

    }

    /**
     * Inflates one answer row chosen by the JSON "type" and appends it to llContainer, or appends
     * nothing when the answer is empty. Text-like types show "value" as text, "picture" shows up
     * to three photos from a "value" array, and "scanCode" lists each code from a JSON-array
     * string. A non-empty "flagValues" shows the flag marker in all three cases. The position goes
     * into the number view, which stays invisible.
     */
    public void getCustomValObj(JSONObject obj, RelativeLayout rlContainer, LinearLayout llContainer, Activity activity, String position) {

        View ansView = null; String type="";
        type = obj.optString("type");
        String typeN = "select";

        // matches takes a regex, but these patterns have no special characters and must match the
        // whole string, so each acts as an exact comparison; "select" is held in typeN.
        if (type.matches("text") || type.matches("number") ||type.matches("radio")||
                type.matches("checkbox")
                || type.matches(typeN) ||type.matches("date")||
                type.matches("datetime") || type.matches("longText")) {

            ansView = activity.getLayoutInflater().inflate(R.layout.layout_new_ques_anstext, llContainer, false);
            TextView fieldLabel = (TextView) ansView.findViewById(R.id.fieldLabel);
            TextView fieldNo = (TextView) ansView.findViewById(R.id.fieldNo);
            TextView fieldAns = (TextView) ansView.findViewById(R.id.fieldAns);
            TextView grpName = (TextView) ansView.findViewById(R.id.tvgroupname);
            RelativeLayout rlflager = (RelativeLayout) ansView.findViewById(R.id.flaglayout);

            JSONArray attImage = new JSONArray();
            attImage = obj.optJSONArray("attImage");
            grpName.setVisibility(View.GONE);
            String attComment = obj.optString("attComment");
            ImageView info = (ImageView) ansView.findViewById(R.id.info);
            info.setVisibility(View.GONE);
            fieldAns.setTypeface(global.typeface);
            fieldLabel.setTypeface(global.typefacebold);
            fieldNo.setTypeface(global.typefacebold);
            fieldNo.setVisibility(View.INVISIBLE);


            fieldLabel.setText(obj.optString("label"));
            fieldNo.setText(position);

            if(obj.optString("flagValues")!=null && obj.optString("flagValues").length()>0){
                rlflager.setVisibility(View.VISIBLE);
            }else
            {   rlflager.setVisibility(View.INVISIBLE); }

            // A missing or empty value drops the row entirely by clearing ansView before the final
            // add.
            if (obj.optString("value") != null && obj.optString("value").length() > 0) {
                fieldAns.setText(obj.optString("value"));
            }
            else {
                ansView = null;
            }

        }

        else  if (type.matches("picture")) {
            ansView = activity.getLayoutInflater().inflate(R.layout.layout_new_ques_pic, llContainer, false);
            TextView fieldLabel = (TextView) ansView.findViewById(R.id.fieldLabel);
            TextView fieldNo = (TextView) ansView.findViewById(R.id.fieldNo);
            TextView grpName = (TextView) ansView.findViewById(R.id.tvgroupname);
            RelativeLayout rlflager = (RelativeLayout) ansView.findViewById(R.id.flaglayout);

            ImageView info = (ImageView) ansView.findViewById(R.id.info);
            info.setVisibility(View.GONE);
            grpName.setVisibility(View.GONE);

            JSONArray attImage = new JSONArray();
            attImage = obj.optJSONArray("attImage");
            String attComment = obj.optString("attComment");
            ProgressBar PIC1L =  (ProgressBar)  ansView.findViewById(R.id.loadprogress1);
            RelativeLayout rlpic1 =  (RelativeLayout)  ansView.findViewById(R.id.rlpic1);
            ImageView PIC1V =  (ImageView) ansView.findViewById(R.id.photo1);

            ProgressBar PIC2L =  (ProgressBar)  ansView.findViewById(R.id.loadprogress2);
            RelativeLayout rlpic2 =  (RelativeLayout)  ansView.findViewById(R.id.rlpic2);
            ImageView PIC2V =  (ImageView) ansView.findViewById(R.id.photo2);

            ProgressBar PIC3L =  (ProgressBar)  ansView.findViewById(R.id.loadprogress3);
            RelativeLayout rlpic3 =  (RelativeLayout)  ansView.findViewById(R.id.rlpic3);
            ImageView PIC3V =  (ImageView) ansView.findViewById(R.id.photo3);

            fieldLabel.setTypeface(global.typefacebold);
            fieldNo.setTypeface(global.typefacebold);
            fieldLabel.setText(obj.optString("label"));
            fieldNo.setText(position);
            fieldNo.setVisibility(View.INVISIBLE);
            // value must be a JSON array of image URLs; a missing array drops the row, while an
            // array of length 0 or more than three keeps the row with all three photo slots
            // hidden.
            JSONArray pic = obj.optJSONArray("value");
            rlpic1.setVisibility(View.GONE);
            rlpic2.setVisibility(View.GONE);
            rlpic3.setVisibility(View.GONE);

            if(obj.optString("flagValues")!=null && obj.optString("flagValues").length()>0){
                rlflager.setVisibility(View.VISIBLE);
            }else
            {   rlflager.setVisibility(View.INVISIBLE); }

            // Slots stay GONE until loadPic makes them visible, so with two URLs, for example,
            // slots 1 and 2 show and slot 3 stays hidden.
            if(pic!=null){
                if (pic.length() > 0) {
                    if (pic.length() == 1) {

                        loadPic(  rlpic1, PIC1V, PIC1L, activity, pic.opt(0).toString());
                    } else if (pic.length() == 2) {

                        loadPic(  rlpic1, PIC1V, PIC1L, activity, pic.opt(0).toString());

                        loadPic( rlpic2, PIC2V, PIC2L, activity, pic.opt(1).toString());
                    } else if (pic.length() == 3) {

                        loadPic(  rlpic1, PIC1V, PIC1L, activity, pic.opt(0).toString());

                        loadPic( rlpic2, PIC2V, PIC2L, activity, pic.opt(1).toString());

                        loadPic( rlpic3, PIC3V, PIC3L, activity, pic.opt(2).toString());
                    }
                }
            } else {
                ansView = null;
            }

        }



        else if (type.matches("scanCode")) {
            ansView = activity.getLayoutInflater().inflate(R.layout.layout_new_location_codes, llContainer, false);
            TextView fieldLabel = (TextView) ansView.findViewById(R.id.fieldLabel);
            TextView fieldNo = (TextView) ansView.findViewById(R.id.fieldNo);
            RelativeLayout rlinfo = (RelativeLayout) ansView.findViewById(R.id.infolayout);
            LinearLayout locParent = (LinearLayout) ansView.findViewById(R.id.parent);
            RelativeLayout rlflager = (RelativeLayout) ansView.findViewById(R.id.flaglayout);

            rlinfo.setVisibility(View.INVISIBLE);
            JSONArray attImage = new JSONArray();
            attImage = obj.optJSONArray("attImage");
            String attComment = obj.optString("attComment");
            ImageView info = (ImageView) ansView.findViewById(R.id.info);
            info.setVisibility(View.GONE);

            fieldLabel.setTypeface(global.typefacebold);
            fieldNo.setTypeface(global.typefacebold);
            fieldNo.setVisibility(View.INVISIBLE);

            fieldLabel.setText(obj.optString("label"));
            fieldNo.setText(position);

            if(obj.optString("flagValues")!=null && obj.optString("flagValues").length()>0){
                rlflager.setVisibility(View.VISIBLE);
            }else
            {   rlflager.setVisibility(View.INVISIBLE); }

            // The value here is a string that itself holds a JSON array, parsed again below. If
            // parsing fails, the exception is logged and the row is still added, showing whatever
            // code rows were appended before the failure.
            if (obj.optString("value") != null && obj.optString("value").length() > 0) {

                try {
                    JSONArray scannnedcodes = new JSONArray(obj.optString("value"));
                    LayoutInflater vi = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);

                    for (int i = 0; i < scannnedcodes.length(); i++) {

                        // Each code gets its own inflated row in the parent list, with its delete
                        // icon hidden.
                        LinearLayout childitem = (LinearLayout) vi.inflate(R.layout.scannedrow, null);
                        TextView tv = (TextView) childitem.findViewById(R.id.tvLdetails);

                        TextView iv = (TextView) childitem.findViewById(R.id.blackicon);
                        TextView trash = (TextView) childitem.findViewById(R.id.trash);
                        trash.setVisibility(View.GONE);

                        // an unknown code resolves to itself instead of a location name
                        boolean checkValidCode = (global.getLocationNameFromLocCode(scannnedcodes.getString(i))).equals(scannnedcodes.getString(i)) ? true : false;
                        if (checkValidCode) {
                            iv.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.unknownloc));
                        }

                        tv.setText(global.getLocationNameFromLocCode(scannnedcodes.getString(i)));
                        locParent.addView(childitem);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                ansView = null;
            }
        }
        else {
            // Unknown types fall back to the caller's rlContainer; onCreate passes null, so
            // nothing is added for them.
            ansView = rlContainer;
        }

        if (ansView != null) {
            llContainer.addView(ansView);
        }


    }


    /**
     * Shows a photo slot and starts an asynchronous Picasso load of the URL into it; the progress
     * bar is hidden whether the load succeeds or fails. Tapping the image opens it in the
     * full-screen overlay as an online source, whether or not the thumbnail loaded.
     */
    public void loadPic(RelativeLayout rl, ImageView iv, final ProgressBar pb, Activity act, final String imgArray) {
        rl.setVisibility(View.VISIBLE);
        Picasso.with(getApplicationContext()).load(imgArray ).into(
                iv,
                new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        pb.setVisibility(View.GONE);
                    }
                    @Override
                    public void onError() { pb.setVisibility(View.GONE);  }
                });
        final ImageView iv1 = iv;
        iv1.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayImage(imgArray,"online");
            }
        } );
    }



    /**
     * Appends a text row with the given label and comment; unlike answer rows it is added
     * unconditionally, and its flag marker is GONE rather than invisible.
     */
    public void displayComment(String label, RelativeLayout rlContainer, LinearLayout llContainer, Activity activity, String comment) {
        View ansView = null;
        ansView = activity.getLayoutInflater().inflate(R.layout.layout_new_ques_anstext, llContainer, false);
        TextView fieldLabel = (TextView) ansView.findViewById(R.id.fieldLabel);
        TextView fieldNo = (TextView) ansView.findViewById(R.id.fieldNo);
        TextView grpName = (TextView) ansView.findViewById(R.id.tvgroupname);
        grpName.setVisibility(View.GONE);
        fieldNo.setVisibility(View.INVISIBLE);

        RelativeLayout rlflager = (RelativeLayout) ansView.findViewById(R.id.flaglayout);
        rlflager.setVisibility(View.GONE);

        TextView fieldAns = (TextView) ansView.findViewById(R.id.fieldAns);
        ImageView info = (ImageView) ansView.findViewById(R.id.info);
        info.setVisibility(View.INVISIBLE);
        fieldAns.setTypeface(global.typeface);
        fieldLabel.setTypeface(global.typefacebold);
        fieldNo.setTypeface(global.typefacebold);


        fieldLabel.setText(label);
        fieldAns.setText(comment);
        if (ansView != null) {
            llContainer.addView(ansView);
        }
    }

    /**
     * Appends a photo row using the same three-slot rule as the picture answer type: exactly one,
     * two or three URLs fill that many slots, and any other count, or a null array, still adds the
     * labelled row with no photos.
     */
    public void displayPic(String label,RelativeLayout rlContainer, LinearLayout llContainer, Activity activity, JSONArray pic) {



        View ansView = null;

        ansView = activity.getLayoutInflater().inflate(R.layout.layout_new_ques_pic, llContainer, false);
        TextView fieldLabel = (TextView) ansView.findViewById(R.id.fieldLabel);
        TextView fieldNo = (TextView) ansView.findViewById(R.id.fieldNo);
        fieldNo.setVisibility(View.INVISIBLE);
        TextView grpName = (TextView) ansView.findViewById(R.id.tvgroupname);

        ImageView info = (ImageView) ansView.findViewById(R.id.info);
        info.setVisibility(View.INVISIBLE);

        grpName.setVisibility(View.GONE);

        RelativeLayout rlflager = (RelativeLayout) ansView.findViewById(R.id.flaglayout);
        rlflager.setVisibility(View.GONE);


        ProgressBar PIC1L =  (ProgressBar)  ansView.findViewById(R.id.loadprogress1);
        RelativeLayout rlpic1 =  (RelativeLayout)  ansView.findViewById(R.id.rlpic1);
        ImageView PIC1V =  (ImageView) ansView.findViewById(R.id.photo1);

        ProgressBar PIC2L =  (ProgressBar)  ansView.findViewById(R.id.loadprogress2);
        RelativeLayout rlpic2 =  (RelativeLayout)  ansView.findViewById(R.id.rlpic2);
        ImageView PIC2V =  (ImageView) ansView.findViewById(R.id.photo2);

        ProgressBar PIC3L =  (ProgressBar)  ansView.findViewById(R.id.loadprogress3);
        RelativeLayout rlpic3 =  (RelativeLayout)  ansView.findViewById(R.id.rlpic3);
        ImageView PIC3V =  (ImageView) ansView.findViewById(R.id.photo3);

        fieldLabel.setTypeface(global.typefacebold);
        fieldNo.setTypeface(global.typefacebold);
        fieldLabel.setText(label);

        rlpic1.setVisibility(View.GONE);
        rlpic2.setVisibility(View.GONE);
        rlpic3.setVisibility(View.GONE);


        if(pic!=null){
            if (pic.length() > 0) {
                if (pic.length() == 1) {


                    loadPic(  rlpic1, PIC1V, PIC1L, activity, pic.opt(0).toString());
                } else if (pic.length() == 2) {

                    loadPic(  rlpic1, PIC1V, PIC1L, activity, pic.opt(0).toString());

                    loadPic( rlpic2, PIC2V, PIC2L, activity, pic.opt(1).toString());
                } else if (pic.length() == 3) {

                    loadPic(  rlpic1, PIC1V, PIC1L, activity, pic.opt(0).toString());

                    loadPic( rlpic2, PIC2V, PIC2L, activity, pic.opt(1).toString());

                    loadPic( rlpic3, PIC3V, PIC3L, activity, pic.opt(2).toString());
                }
            }

        }

        if (ansView != null) {
            llContainer.addView(ansView);
        }


    }


    /**
     * Animates a new full-size ImageView from thumbView's on-screen rectangle to fill
     * rl_container. Status "online" loads imgPath as a URL into a Picasso Target, and any other
     * status treats it as a local file path. The starting rectangle and scale are stored in static
     * fields so closingAnimation can reverse the motion, and tapping the enlarged image runs that
     * close.
     */
    public void zoomImageFromThumb(final String imgPath, String status) {

        Global.closePicFromFragment = "true";

        mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        expim = new ImageView(this);
        expim.setCropToPadding(false);
        expim.setAdjustViewBounds(true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        expim.setLayoutParams(params);
        expim.setScaleType(ImageView.ScaleType.CENTER_CROP);
        rl_container.addView(expim);

        // Cancelling a set still running keeps an earlier zoom or close from moving views
        // alongside this one; its cancel listener clears mCurrentAnimator.
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }



        if(status.equals("online")){
            com.squareup.picasso.Target target = new com.squareup.picasso.Target() {
                @Override
                public void onBitmapLoaded (Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom from){

                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();

                    expim.setImageBitmap(bitmap);
                }
                @Override
                public void onBitmapFailed (Drawable errorDrawable){
                }
                @Override
                public void onPrepareLoad (Drawable placeHolderDrawable){
                }
            };

            Picasso.with(this).load(imgPath).into(target);
        }
        else {
            File imgFile = new File(imgPath);
            Picasso.with(this).load(imgFile).fit().into(expim);
        }

        startBounds = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();
        thumbView.getGlobalVisibleRect(startBounds);
        // Both rectangles are shifted by the container's global offset so they share its
        // coordinate space, where View.X and View.Y are measured.
        this.rl_container.getGlobalVisibleRect(finalBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);
        float startScale;


        // The start rectangle is widened on one axis to the container's aspect ratio so scaling
        // stays uniform. Example: a 200x200 thumbnail zooming into a 1080x1920 container has final
        // ratio 0.5625, not above 1. The else branch then gives startScale 200/1080 ≈ 0.185,
        // startHeight ≈ 356 and deltaHeight ≈ 78, so top and bottom each move out by about 78
        // pixels, truncated because Rect holds ints.
        if ((float) finalBounds.width() / finalBounds.height()
                > (float) startBounds.width() / startBounds.height()) {
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }
        // The thumbnail is hidden while the enlarged copy animates over it, and reappears when the
        // close animation ends or is cancelled.
        thumbView.setAlpha(0f);
        expim.setVisibility(View.VISIBLE);
        expim.setPivotX(50);
        expim.setPivotY(50);
        AnimatorSet set = new AnimatorSet();
        // X, Y and both scales run together over the system short animation time with
        // deceleration, ending at the container's top-left corner at scale 1.
        set.play(ObjectAnimator.ofFloat(expim, View.X,
                startBounds.left, finalBounds.left)).with(ObjectAnimator.ofFloat(expim, View.Y,
                startBounds.top, finalBounds.top)).with(ObjectAnimator.ofFloat(expim, View.SCALE_X,
                startScale, 1f)).with(ObjectAnimator.ofFloat(expim, View.SCALE_Y, startScale, 1f));
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) { mCurrentAnimator = null; }
            @Override
            public void onAnimationCancel(Animator animation) { mCurrentAnimator = null; }
        });
        set.start();
        // Stored after start so a later zoom or closingAnimation can cancel this set.
        mCurrentAnimator = set;
        this.startScaleFinal = startScale;
        expim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { closingAnimation(); }
        });
    }

    /**
     * Reverses the zoom by animating the enlarged image back to startBounds and startScaleFinal,
     * then restores the thumbnail and detaches the enlarged view. It relies on state left by
     * zoomImageFromThumb. Global.closePicFromFragment is set back to "false" as soon as the
     * animation starts, not when it finishes.
     */
    public void closingAnimation() {
        if (mCurrentAnimator != null) { mCurrentAnimator.cancel(); }
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator
                .ofFloat(expim, View.X, startBounds.left))
                .with(ObjectAnimator
                        .ofFloat(expim,
                                View.Y, startBounds.top))
                .with(ObjectAnimator
                        .ofFloat(expim,
                                View.SCALE_X, startScaleFinal))
                .with(ObjectAnimator
                        .ofFloat(expim,
                                View.SCALE_Y, startScaleFinal));
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                thumbView.setAlpha(1f);
                expim.setVisibility(View.GONE);
                mCurrentAnimator = null;
                // Removal is wrapped so an enlarged view that already has no parent does not crash
                // the end listener.
                try{
                    /* remove views if they are added */
                    ((ViewGroup)expim.getParent()).removeView(expim);
                }
                catch(Exception e){

                }
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                thumbView.setAlpha(1f);
                expim.setVisibility(View.GONE);
                mCurrentAnimator = null;
                ((ViewGroup)expim.getParent()).removeView(expim);

            }
        });
        set.start();
        mCurrentAnimator = set;
        Global.closePicFromFragment = "false";
    }



    /**
     * The action bar's home item is routed through onBackPressed so it follows the same overlay
     * rule.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id)
        {
        case android.R.id.home:
        onBackPressed();
        return true;
        default:
        return super.onOptionsItemSelected(item);
        }
        }

    /**
     * The SDK string is parsed as an integer; above level 5, a first Back press that is not a key
     * repeat goes to onBackPressed and is consumed, while repeats fall through to default
     * handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        if (Integer.parseInt(Build.VERSION.SDK) > 5  && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {onBackPressed();  return true;  }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Back closes the image overlay if it is showing; when no overlay is open it finishes the
     * activity with a custom slide transition.
     */
    @Override
    public void onBackPressed() {
        if(isPicOpen){
            imagelayout.setVisibility(View.GONE);
            rl_container.setVisibility(View.VISIBLE);
            isPicOpen = false;
        }
        else {
            super.finish();
            overridePendingTransition(R.anim.ltor, R.anim.rtol);
        }
    }

    /**
     * Reports foreground or background state to Global on each resume and pause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Global.setAppStateForeground(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(this);
    }






    /**      FOR DISPLAYING IMAGE     */
    void displayImage(final String imagestr, String source){
        // Views are looked up on every call. The overlay replaces rl_container and the progress
        // bar shows until the load ends. The raise-issue link stays hidden unless an online load
        // succeeds, and local files load without a callback, so for them the link never appears.
        imagerviewer = (PhotoView)findViewById(R.id.imagezoomerchecklist);
        layback =      (RelativeLayout)  findViewById(R.id.relback);

        isPicOpen = true;

        tvraiseissue = (TextView) findViewById(R.id.tvraiseissue);
        tvraiseissue.setVisibility(View.GONE);



        mLoadingViewzoom =         (ProgressBar)findViewById(R.id.mLoadingViewzoomchecklist);
        mLoadingViewzoom.setVisibility(View.VISIBLE);




        imagelayout.setVisibility(View.VISIBLE);
        rl_container.setVisibility(View.GONE);


        // Both branches fit the image into the viewer with centerInside; "online" treats the
        // string as a URL, anything else as a file path.
        if(source.equals("online")){

            Picasso.with(this)
                    .load(imagestr)
                    .centerInside()
                    .fit()
                    .into(imagerviewer,
                    new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            mLoadingViewzoom.setVisibility(View.GONE);
                            tvraiseissue.setVisibility(View.VISIBLE);
                        }
                        @Override
                        public void onError() { mLoadingViewzoom.setVisibility(View.GONE);  }
                    });

        } else {
            File imgFile = new  File(imagestr);
            Picasso.with(AttachChecklistActivitry.this)
                    .load(imgFile)

                    .centerInside()
                    .fit()  .into(imagerviewer);
        }

        // The link passes on the same path or URL string that was displayed.
        tvraiseissue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { raiseIssueWithDownloadedImage(imagestr);}
        });


        // Tapping the back area closes the overlay exactly as onBackPressed does when isPicOpen is
        // true.
        layback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagelayout.setVisibility(View.GONE);
                rl_container.setVisibility(View.VISIBLE);
                isPicOpen = false;
            }
        });

    }




    /**raises an issue with the image if the network is available*/
    void raiseIssueWithDownloadedImage(final String imagestr) {


        // Without a network the user only sees a toast and no screen opens.
        if (global.isNetworkAvailable()) {
            raiseIssueWithImage(imagestr);
        } else { Toast.makeText(AttachChecklistActivitry.this, "No network available", Toast.LENGTH_SHORT).show(); }


    }


    /**opens the quote screen to raise a new issue with the image */
    void raiseIssueWithImage(final String imagestr){



        // The quote screen opens in issue mode with the image marked as coming from the gallery
        // and location details hidden; locid is sent together with loccode only when loccode was
        // supplied, so a null loccode leaves both out.
        Intent intent = new Intent(this, quote.class);
        intent.putExtra("quotetype", "issue");
        intent.putExtra("navigate", "front");
        if (this.loccode != null) {
            intent.putExtra("loccode", this.loccode);
            intent.putExtra("locid", this.locid);
        }
        intent.putExtra("displayLocDetails", "false");


        intent.putExtra("GalleryImage", "true");
        intent.putExtra("imagepath", imagestr);

        //then start activity
        this.startActivity(intent);

        // The transition is applied right after startActivity so it takes effect for this launch.
        overridePendingTransition(R.anim.closefrom, R.anim.closeto);

    }



}
