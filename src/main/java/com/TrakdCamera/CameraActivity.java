package com.TrakdCamera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velranex.trackd.R;

import java.util.List;

/**
 * The app's camera: a live preview of the back camera with a capture and a cancel button. A
 * captured picture is turned upright, saved as a JPEG in the app's pictures folder
 * (ImageUtility.savePicture) and returned as RESULT_OK with the file Uri in the result's data;
 * every caller reads data.getData().getPath(). Cancel or back returns RESULT_CANCELED. Callers
 * start it with a plain intent (no extras) through startActivityForResult.
 *
 * On a device without a camera (or when the camera cannot be opened or its permission is
 * refused) the screen still opens, says so, and can be cancelled.
 */
public class CameraActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    private static final String TAG = "CameraActivity";
    private static final int CAMERA_PERMISSION_REQUEST = 9101;
    /** Picture sizes are kept at or under about 2 megapixels, so the rotation fits in memory. */
    private static final int MAX_PICTURE_PIXELS = 1920 * 1080;

    Camera camera;
    int cameraId = -1;
    SurfaceView preview;
    SurfaceHolder holder;
    TextView tvnocamera, btncancel;
    ImageView btncapture;
    ProgressBar saving_spinner;
    boolean surfaceReady = false, previewing = false, capturing = false, permissionAsked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera);
        preview = (SurfaceView) findViewById(R.id.camera_preview);
        tvnocamera = (TextView) findViewById(R.id.tvnocamera);
        btncancel = (TextView) findViewById(R.id.btncancel);
        btncapture = (ImageView) findViewById(R.id.btncapture);
        saving_spinner = (ProgressBar) findViewById(R.id.saving_spinner);
        btncancel.setText(getResources().getString(R.string.camera_cancel));

        // Whatever ends this screen without a saved picture reports a cancel.
        setResult(RESULT_CANCELED);

        holder = preview.getHolder();
        holder.addCallback(this);

        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        btncapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!hasCamera()) {
            showMessage(getResources().getString(R.string.camera_none));
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else if (!permissionAsked) {
            // Asked once per screen; the dialog pauses and resumes this activity, and a refusal
            // must not ask again in a loop.
            permissionAsked = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                showMessage(getResources().getString(R.string.camera_permission));
            }
        }
    }

    @Override
    protected void onPause() {
        // The camera is shared with other apps, so it is given back whenever this screen leaves.
        releaseCamera();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    boolean hasCamera() {
        try {
            return Camera.getNumberOfCameras() > 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Hides the preview and shows why no picture can be taken. */
    void showMessage(String text) {
        tvnocamera.setText(text);
        tvnocamera.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the back camera (the first camera when there is none facing back), sets the preview
     * to follow the screen's rotation and a picture size of at most about 2 megapixels.
     */
    void openCamera() {
        if (camera != null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        cameraId = 0;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "Cannot open camera " + cameraId, e);
            camera = null;
        }
        if (camera == null) {
            showMessage(getResources().getString(R.string.camera_none));
            return;
        }
        tvnocamera.setVisibility(View.GONE);
        try {
            camera.setDisplayOrientation(displayOrientation());
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = choosePictureSize(parameters.getSupportedPictureSizes());
            if (size != null) {
                parameters.setPictureSize(size.width, size.height);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            parameters.setPictureFormat(ImageFormat.JPEG);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            // Some devices refuse a parameter; their defaults still take pictures.
            Log.w(TAG, "Camera parameters not applied", e);
        }
        if (surfaceReady) {
            startPreview();
        }
    }

    /** The largest supported size within MAX_PICTURE_PIXELS, or the smallest when none fits. */
    Camera.Size choosePictureSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = null, smallest = null;
        for (Camera.Size size : sizes) {
            int pixels = size.width * size.height;
            if (pixels <= MAX_PICTURE_PIXELS && (best == null || pixels > best.width * best.height)) {
                best = size;
            }
            if (smallest == null || pixels < smallest.width * smallest.height) {
                smallest = size;
            }
        }
        return best != null ? best : smallest;
    }

    void startPreview() {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            previewing = true;
        } catch (Exception e) {
            Log.e(TAG, "Cannot start preview", e);
            previewing = false;
        }
    }

    void stopPreview() {
        if (camera != null && previewing) {
            try {
                camera.stopPreview();
            } catch (RuntimeException ignored) {
            }
        }
        previewing = false;
    }

    void releaseCamera() {
        stopPreview();
        if (camera != null) {
            camera.release();
            camera = null;
        }
        capturing = false;
        saving_spinner.setVisibility(View.GONE);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        if (camera != null && !capturing) {
            stopPreview();
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        surfaceReady = false;
        stopPreview();
    }

    /**
     * Takes one picture; further taps are ignored until it is saved. The JPEG is rotated and saved
     * off the UI thread.
     */
    void takePicture() {
        if (camera == null || !previewing) {
            Toast.makeText(this, tvnocamera.getVisibility() == View.VISIBLE ? tvnocamera.getText()
                    : getResources().getString(R.string.camera_none), Toast.LENGTH_SHORT).show();
            return;
        }
        if (capturing) {
            return;
        }
        capturing = true;
        saving_spinner.setVisibility(View.VISIBLE);
        final int rotation = pictureRotation();
        try {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(final byte[] data, Camera cam) {
                    previewing = false;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final Uri uri = save(data, rotation);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    deliver(uri);
                                }
                            });
                        }
                    }).start();
                }
            });
        } catch (RuntimeException e) {
            Log.e(TAG, "takePicture failed", e);
            deliver(null);
        }
    }

    Uri save(byte[] data, int rotation) {
        if (data == null) {
            return null;
        }
        try {
            Bitmap bitmap = ImageUtility.rotatePicture(this, rotation, data);
            if (bitmap == null) {
                return null;
            }
            Uri uri = ImageUtility.savePicture(this, bitmap);
            bitmap.recycle();
            return uri;
        } catch (Exception | OutOfMemoryError e) {
            Log.e(TAG, "Cannot save picture", e);
            return null;
        }
    }

    /** Returns the saved picture to the caller, or on failure says so and resumes the preview. */
    void deliver(Uri uri) {
        if (isFinishing()) {
            return;
        }
        if (uri != null) {
            Intent result = new Intent();
            result.setData(uri);
            setResult(RESULT_OK, result);
            finish();
        } else {
            capturing = false;
            saving_spinner.setVisibility(View.GONE);
            Toast.makeText(this, getResources().getString(R.string.camera_failed), Toast.LENGTH_SHORT).show();
            startPreview();
        }
    }

    /** The screen's rotation in degrees (0, 90, 180, 270). */
    int screenDegrees() {
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /** How far the preview must turn so that it shows upright on the screen. */
    int displayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front preview is mirrored, so the turn is compensated the other way.
            return (360 - (info.orientation + screenDegrees()) % 360) % 360;
        }
        return (info.orientation - screenDegrees() + 360) % 360;
    }

    /** How far the captured JPEG must turn so that it is upright as the user held the device. */
    int pictureRotation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation + screenDegrees()) % 360;
        }
        return (info.orientation - screenDegrees() + 360) % 360;
    }
}
