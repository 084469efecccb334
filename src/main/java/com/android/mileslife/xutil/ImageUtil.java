package com.android.mileslife.xutil;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.android.mileslife.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Intents for picking or taking a photo for a page's file input, and the file path of the result.
 */
public class ImageUtil {

    /**
     * Carried in the camera intent: the file the camera writes to.
     */
    private static final String EXTRA_OUTPUT_PATH = "miles_output_path";

    /**
     * The app's FileProvider (the same authority as UpdateChecker.authority); its paths must cover
     * getDirPath().
     */
    private static final String PROVIDER_AUTHORITY = "sie.pn.install.apk.provider";

    private ImageUtil() {
    }

    /**
     * The folder for photos to upload: "upload" under the app's external pictures folder, or
     * under its internal files folder when no external storage is mounted.
     */
    public static String getDirPath() {
        Context context = App.Companion.getSelf();
        File base = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (base == null) {
            base = context.getFilesDir();
        }
        return new File(base, "upload").getPath();
    }

    /**
     * A gallery pick of one image.
     */
    public static Intent choosePicture() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        return intent;
    }

    /**
     * A full-size camera capture into a new file of getDirPath(). The file is handed to the camera
     * through the FileProvider on Android 7 and later.
     */
    public static Intent takeBigPicture(Context context) {
        File dir = new File(getDirPath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File out = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, PROVIDER_AUTHORITY, out);
        } else {
            uri = Uri.fromFile(out);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(EXTRA_OUTPUT_PATH, out.getPath());
        return intent;
    }

    /**
     * The file path of a pick or capture result. For a capture it is the file that
     * takeBigPicture chose. For a pick it is the file behind the returned Uri; a content Uri with
     * no file path is copied into getDirPath(). Null when nothing can be resolved.
     *
     * @param sourceIntent the intent that was started (from choosePicture or takeBigPicture)
     * @param data         the result intent
     */
    public static String retrievePath(Context context, Intent sourceIntent, Intent data) {
        if (sourceIntent != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(sourceIntent.getAction())) {
            return sourceIntent.getStringExtra(EXTRA_OUTPUT_PATH);
        }
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = queryDataColumn(context, uri);
        if (path != null && new File(path).canRead()) {
            return path;
        }
        return copyToUploadDir(context, uri);
    }

    @SuppressWarnings("deprecation")
    private static String queryDataColumn(Context context, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            LogPrinter.d("image path query failed: " + e.getMessage());
        }
        return null;
    }

    private static String copyToUploadDir(Context context, Uri uri) {
        File dir = new File(getDirPath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File out = new File(dir, "PICK_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                os.write(buf, 0, n);
            }
            return out.getPath();
        } catch (IOException | SecurityException e) {
            LogPrinter.ex(e);
            return null;
        }
    }
}
