/*
 * Stand-in for the MultiType-FilePicker library (com.vincent.filepicker), written for this app
 * from its call sites. It is not the library's code: only the members the app uses.
 */
package com.vincent.filepicker.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.vincent.filepicker.Constant;
import com.vincent.filepicker.filter.entity.NormalFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Lets the user pick documents through the system's document picker (ACTION_OPEN_DOCUMENT, or
 * ACTION_GET_CONTENT where that is missing) and returns them as the library does: RESULT_OK with
 * an ArrayList of {@link NormalFile} under {@link Constant#RESULT_PICK_FILE}. The app reads and
 * uploads the files by path, so each picked document is copied into the app's own files folder
 * ("picked") and the copy's path is returned. Files whose extension is not in
 * {@link Constant#SUFFIX} are left out; when nothing is left the result is RESULT_CANCELED.
 * Must be declared in the app manifest (a translucent theme suits it: it has no screen of its own).
 */
public class NormalFilePickActivity extends Activity {

    private static final int REQUEST_DOCUMENT = 1;
    private static final String KEY_WAITING = "waiting";

    private boolean waiting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        super.onCreate(savedInstanceState);
        waiting = savedInstanceState != null && savedInstanceState.getBoolean(KEY_WAITING);
        if (!waiting) {
            openPicker();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_WAITING, waiting);
    }

    /** Starts the system picker, limited to the MIME types of the wanted extensions. */
    private void openPicker() {
        Set<String> mimeTypes = new LinkedHashSet<>();
        for (String suffix : suffixes()) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
            if (type != null) {
                mimeTypes.add(type);
            }
        }
        boolean multiple = getIntent().getIntExtra(Constant.MAX_NUMBER, 1) > 1;
        for (String action : new String[]{Intent.ACTION_OPEN_DOCUMENT, Intent.ACTION_GET_CONTENT}) {
            Intent intent = new Intent(action);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            if (!mimeTypes.isEmpty()) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toArray(new String[0]));
            }
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
            try {
                startActivityForResult(intent, REQUEST_DOCUMENT);
                waiting = true;
                return;
            } catch (ActivityNotFoundException e) {
                // Try the next action.
            }
        }
        Toast.makeText(this, "No app to pick files with", Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Copies the picked documents (at most MaxNumber, wanted extensions only) into local files
     * and returns them. The copy runs here on the main thread; the app takes files up to 10 MB.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_DOCUMENT) {
            return;
        }
        waiting = false;
        ArrayList<NormalFile> files = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            int max = Math.max(1, getIntent().getIntExtra(Constant.MAX_NUMBER, 1));
            List<String> wanted = suffixes();
            for (Uri uri : pickedUris(data)) {
                if (files.size() >= max) {
                    break;
                }
                NormalFile file = toLocalFile(uri, wanted);
                if (file != null) {
                    files.add(file);
                }
            }
            if (files.isEmpty()) {
                Toast.makeText(this, "This file type can't be attached", Toast.LENGTH_SHORT).show();
            }
        }
        if (files.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK,
                    new Intent().putParcelableArrayListExtra(Constant.RESULT_PICK_FILE, files));
        }
        finish();
    }

    /** The extensions from the "Suffix" extra, lower case without dots; empty means any. */
    private List<String> suffixes() {
        List<String> list = new ArrayList<>();
        String[] given = getIntent().getStringArrayExtra(Constant.SUFFIX);
        if (given != null) {
            for (String suffix : given) {
                String clean = suffix.trim().toLowerCase(Locale.ROOT);
                while (clean.startsWith(".")) {
                    clean = clean.substring(1);
                }
                if (!clean.isEmpty()) {
                    list.add(clean);
                }
            }
        }
        return list;
    }

    private static List<Uri> pickedUris(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    /**
     * A local file for the Uri: a file:// Uri as it is, anything else copied into files/picked.
     * Returns null when the extension is not wanted or the content cannot be read.
     */
    private NormalFile toLocalFile(Uri uri, List<String> wanted) {
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            return accepts(file.getName(), wanted)
                    ? new NormalFile(file.getPath(), file.getName(), file.length()) : null;
        }
        String name = displayName(uri);
        if (!accepts(name, wanted)) {
            return null;
        }
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        if (dir == null) {
            dir = new File(getFilesDir(), "picked");
        } else {
            dir = new File(dir, "picked");
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File target = new File(dir, name);
        if (target.exists()) {
            target = new File(dir, System.currentTimeMillis() + "_" + name);
        }
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | RuntimeException e) {
            target.delete();
            return null;
        }
        return new NormalFile(target.getPath(), name, target.length());
    }

    /** The provider's display name, or the Uri's last path segment. */
    private String displayName(Uri uri) {
        String name = null;
        try (Cursor cursor = getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // Fall back to the Uri below.
        }
        if (name == null || name.isEmpty()) {
            name = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "file";
        }
        return name.replace('/', '_');
    }

    private static boolean accepts(String name, List<String> wanted) {
        if (wanted.isEmpty()) {
            return true;
        }
        int dot = name.lastIndexOf('.');
        return dot >= 0 && wanted.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}
