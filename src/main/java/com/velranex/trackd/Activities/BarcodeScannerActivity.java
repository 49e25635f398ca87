/*
 * Scans a location code either from a barcode seen by the rear camera or from an NFC tag, and
 * returns it to the caller as the "locCode" extra with RESULT_OK before finishing. onCreate picks
 * the barcode formats from the "AllFormats" extra, wires the flash toggle and builds the NFC
 * filters. onResume starts the camera and turns on NFC foreground dispatch, and onPause undoes
 * both. A decoded barcode arrives in handleResult. A tag arrives in onNewIntent, because the
 * pending intent relaunches this same activity as single-top. The mFlash and mAutoFocus fields are
 * reapplied on every camera start, so the flash setting survives a pause.
 */
package com.velranex.trackd.Activities;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

/**
 * Implements ZBarScannerView.ResultHandler so the scanner view calls handleResult with each
 * decoded barcode once setResultHandler(this) has run in onResume.
 */
public class BarcodeScannerActivity extends AppCompatActivity implements ZBarScannerView.ResultHandler {
    private static final String FLASH_STATE = "FLASH_STATE";
    private static final String AUTO_FOCUS_STATE = "AUTO_FOCUS_STATE";
    private static final String SELECTED_FORMATS = "SELECTED_FORMATS";
    private static final String CAMERA_ID = "CAMERA_ID";
    private ZBarScannerView mScannerView;
    private boolean mFlash;
    private boolean mAutoFocus;
    private ArrayList<Integer> mSelectedIndices;
    private int mCameraId = -1;
    Global global;

    RelativeLayout rl_container, rl_toggleflash;

    Boolean hasCameraStarted = false;
    ImageView flash;
    String Loadallformats;
    private NfcAdapter mAdapter;

    private PendingIntent mPendingIntent;
    private IntentFilter[] mFilters;
    private String[][] mTechLists;

    final int MY_PERMISSIONS_REQUEST_CAMERA = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scanner);
        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame);
        // Looks for the first back-facing camera index. If there is none, it shows a toast and
        // returns before any view, NFC or format setup runs, so no later lifecycle code has that
        // state to use.
        int cameraCount = Camera.getNumberOfCameras();
        int id = -1;
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                id = camIdx;
                break;
            }
        }
        if (id == -1) {
            Toast.makeText(getApplicationContext(), "Rear Camera not available", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        rl_toggleflash = (RelativeLayout) findViewById(R.id.toggleflashLayout);
        global = new Global(BarcodeScannerActivity.this);

        // getDefaultAdapter returns null on devices without NFC, which is why onResume and onPause
        // check mAdapter before using it.
        mAdapter = ((NfcManager) getApplicationContext().getSystemService(Context.NFC_SERVICE)).getDefaultAdapter();
        // The intent targets this activity with FLAG_ACTIVITY_SINGLE_TOP, so a tag found while
        // scanning is delivered to onNewIntent on this instance instead of starting a new one.
        mPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        rl_container = (RelativeLayout) findViewById(R.id.container);

        // If there is no extras bundle, getExtras() returns null and the exception falls back to
        // "qr". A bundle without the key yields null instead, which the check below also treats as
        // QR only.
        try {
            Loadallformats = getIntent().getExtras().getString("AllFormats");
        } catch (Exception e) {
            Loadallformats = "qr";
        }

        flash = (ImageView) findViewById(R.id.flash);
        mScannerView = new ZBarScannerView(this);
        // Only the exact string "true" turns on every barcode format. Null or any other value
        // limits scanning to QR codes.
        if (Loadallformats != null && Loadallformats.equals("true"))
            setupFormats("all");
        else
            setupFormats("qr");

        contentFrame.addView(mScannerView);

        // These defaults are read later by onResume. mSelectedIndices is cleared only after
        // setupFormats has already used it.
        mFlash = false;
        mAutoFocus = true;
        mCameraId = -1;
        mSelectedIndices = null;

        // Hides the toggle when the device reports no camera flash feature. The flash icon keeps
        // its own listener either way.
        if (!hasFlash()) {
            rl_toggleflash.setVisibility(View.GONE);
        }
        rl_toggleflash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleflash();
            }
        });
        flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleflash();
            }
        });

        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            ndef.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException("fail", e);
        }
        mFilters = new IntentFilter[] {
                ndef,
                new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED),
        };

        // Android matches a tag against a tech list only when the tag supports every technology in
        // one inner array. Here there is a single array of four technologies.
        mTechLists = new String[][] { new String[] { NfcV.class.getName(), NfcF.class.getName(), NfcA.class.getName(), NfcB.class.getName() } };
    }

    private boolean hasFlash() {
        return getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Flips mFlash, pushes the new value to the scanner, and swaps the icon: the "flash" drawable
     * when the flash goes off, "flash_off" when it goes on. View.setBackground exists only from
     * API 16 (JELLY_BEAN), so older devices use setBackgroundDrawable.
     */
    public void toggleflash() {
        if (mFlash) {
            mFlash = false;
            mScannerView.setFlash(mFlash);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                flash.setBackground(getResources().getDrawable(R.drawable.flash));
            } else {
                flash.setBackgroundDrawable(getResources().getDrawable(R.drawable.flash));
            }
        } else {
            mFlash = true;
            mScannerView.setFlash(mFlash);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                flash.setBackground(getResources().getDrawable(R.drawable.flash_off));
            } else {
                flash.setBackgroundDrawable(getResources().getDrawable(R.drawable.flash_off));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Global.setAppStateForeground(this);
        // Without camera permission, it asks for it and closes this screen right away. With
        // permission, it starts the camera and reapplies the stored flash and autofocus values.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.CAMERA},
                        MY_PERMISSIONS_REQUEST_CAMERA);
                finish();
        } else if (!hasCameraStarted) {
            mScannerView.setResultHandler(this);
            mScannerView.startCamera(mCameraId);
            mScannerView.setFlash(mFlash);
            mScannerView.setAutoFocus(mAutoFocus);
        }
        // Foreground dispatch has to be enabled while the activity is in the foreground. It is
        // paired with disableForegroundDispatch in onPause.
        if(mAdapter!=null){
            mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Global.setAppStateBackground(this);
        if (mAdapter != null) {
            mAdapter.disableForegroundDispatch(this);
        }
        // Stops the camera on every pause and resets the flag, so the next onResume starts it
        // again.
        hasCameraStarted = false;
        mScannerView.stopCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA:
                // An empty grant array or a denial closes the screen with a toast. A grant needs
                // no action here.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                    Toast.makeText(this, "Turn on camera permission to proceed", Toast.LENGTH_SHORT).show();
                }
        }
    }

    /**
     * With "all", it builds the format list from mSelectedIndices, first filling that list with
     * every index of BarcodeFormat.ALL_FORMATS if it is null or empty. Any other argument selects
     * QRCODE alone. The null check skips setFormats if the scanner view does not exist yet.
     */
    public void setupFormats(String string) {
        List<BarcodeFormat> formats = new ArrayList<>();
        if (string.equals("all")) {
            if (mSelectedIndices == null || mSelectedIndices.isEmpty()) {
                mSelectedIndices = new ArrayList<>();
                for (int i = 0; i < BarcodeFormat.ALL_FORMATS.size(); i++) {
                    mSelectedIndices.add(i);
                }
            }

            for (int index : mSelectedIndices) {
                formats.add(BarcodeFormat.ALL_FORMATS.get(index));
            }
            if (mScannerView != null) {
                mScannerView.setFormats(formats);
            }
        } else {
            formats.add(BarcodeFormat.QRCODE);
            if (mScannerView != null) {
                mScannerView.setFormats(formats);
            }
        }
    }

    @Override
    public void handleResult(Result result) {
        // Stops the camera before finishing, so the result is sent once and the camera is released
        // right away.
        mScannerView.stopCamera();
        Intent returnIntent = new Intent();
        returnIntent.putExtra("locCode", result.getContents());
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // readTagData is called once for the check and again for the value. A null result ignores
        // the intent and leaves the camera scanning. Tag text goes through Global.DecryptData and
        // comes back under the same "locCode" key as a barcode, so callers handle both sources the
        // same way.
        if (global.readTagData(intent, getApplicationContext()) != null) {
            Intent returnIntent = new Intent();
            String data = global.readTagData(intent, getApplicationContext());
            String decryptedData = Global.DecryptData(data);
            returnIntent.putExtra("locCode", decryptedData);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }
}
