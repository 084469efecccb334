/*
 * Reads a QR code from a picture and either opens it as a link or shows its text. The picture's
 * Uri comes from the launching intent in initView or from a gallery pick in onActivityResult, and
 * imageOf resolves it in both cases before decodeQr runs. decodeQr disables the pick button and
 * runs loadBitmap, readQr and decode on a worker thread, then posts the text back to the UI
 * thread. On the UI thread, showResult turns app-scheme and bare "www" text into a URL. It shows
 * the raw text only when DeliveryUrl.browseWeb returns false.
 */
package com.android.mileslife.view.activity.ntv;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.dor.AppSwipeActivity;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫 (shown for English in Singapore). The QR code is read from a picture: one the user picks
 * from the gallery, or one handed to this screen by an image intent (its data or EXTRA_STREAM).
 * A decoded link opens the way pushed links open (DeliveryUrl.browseWeb, "mileslifeweb://" and
 * "www." forms included) and closes this screen; any other text is shown here.
 */
public class ScanerQrActivity extends AppSwipeActivity implements View.OnClickListener {

    /**
     * Links the chooser started in onClick to its answer in onActivityResult; results carrying any
     * other request code are ignored.
     */
    private static final int REQ_PICK_QR_IMAGE = 0x1A1;
    /**
     * Pictures are scaled down to about this many pixels on the longer side before decoding.
     */
    private static final int MAX_SIDE = 1280;

    private TextView resultTv;
    /**
     * Kept so decodeQr can disable it while a decode runs, which stops a second pick from starting
     * a parallel worker thread.
     */
    private View pickTv;

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_scaner_qr;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        findViewById(R.id.cmm_item_back_iv).setOnClickListener(this);
        ((TextView) findViewById(R.id.cmm_item_title_tv)).setText(R.string.ns_scan_title);
        resultTv = (TextView) findViewById(R.id.scaner_qr_result_tv);
        pickTv = findViewById(R.id.scaner_qr_pick_tv);
        pickTv.setOnClickListener(this);

        // A screen opened by an image intent decodes straight away; a screen opened plainly waits
        // for the pick button.
        Uri image = imageOf(getIntent());
        if (image != null) {
            decodeQr(image);
        }
    }

    /**
     * The data Uri wins over EXTRA_STREAM. A null intent, no extras, or an EXTRA_STREAM that is
     * not a single Uri all give null, and then nothing is decoded.
     */
    private static Uri imageOf(Intent intent) {
        if (intent == null) {
            return null;
        }
        if (intent.getData() != null) {
            return intent.getData();
        }
        Object stream = intent.getExtras() == null ? null : intent.getExtras().get(Intent.EXTRA_STREAM);
        return stream instanceof Uri ? (Uri) stream : null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cmm_item_back_iv:
                finish();
                break;
            case R.id.scaner_qr_pick_tv:
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                // CATEGORY_OPENABLE limits the pickers to ones whose Uri can be opened as a
                // stream, which loadBitmap relies on.
                pick.addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    startActivityForResult(Intent.createChooser(pick, getString(R.string.ns_scan_pick)), REQ_PICK_QR_IMAGE);
                } catch (ActivityNotFoundException e) {
                    // Thrown when no installed app can handle the chooser; the screen explains
                    // this instead of crashing.
                    resultTv.setText(R.string.ns_scan_no_gallery);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the previous text on screen.
        if (requestCode == REQ_PICK_QR_IMAGE && resultCode == RESULT_OK) {
            Uri image = imageOf(data);
            if (image != null) {
                decodeQr(image);
            }
        }
    }

    /**
     * Decodes off the main thread, then shows or opens the result.
     */
    private void decodeQr(final Uri image) {
        // Both steps run before the thread starts, so the user sees the decoding state at once.
        pickTv.setEnabled(false);
        resultTv.setText(R.string.ns_scan_decoding);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String text = readQr(image);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A result that arrives after the screen began closing is dropped, so the
                        // closing screen's views are not touched.
                        if (isFinishing()) {
                            return;
                        }
                        pickTv.setEnabled(true);
                        showResult(text);
                    }
                });
            }
        }).start();
    }

    /**
     * The text of the QR code in the picture, or null when the picture cannot be read or holds
     * no QR code.
     */
    private String readQr(Uri image) {
        Bitmap bitmap = loadBitmap(image);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // After loadBitmap's downsampling the longer side is at most MAX_SIDE. For a 1280x960
        // picture this buffer is 1,228,800 ints, about 4.9 MB.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Only the copied pixels are needed from here on, so the bitmap's memory is released
        // before the slower decode.
        bitmap.recycle();
        return decode(new RGBLuminanceSource(width, height, pixels));
    }

    /**
     * Tries the local-threshold binarizer first and the histogram one after it, which reads some
     * low-contrast pictures the first one misses.
     */
    static String decode(LuminanceSource source) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        // TRY_HARDER trades speed for more thorough scanning, which is acceptable here because
        // decoding runs off the UI thread.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        MultiFormatReader reader = new MultiFormatReader();
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return result.getText();
        } catch (NotFoundException e) {
            // The reader is reset so the second attempt starts without state left from the failed
            // first one.
            reader.reset();
        }
        try {
            Result result = reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints);
            return result.getText();
        } catch (NotFoundException e) {
            return null;
        }
    }

    private Bitmap loadBitmap(Uri image) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the picture's size, without allocating its pixels.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(image);
            if (in == null) {
                return null;
            }
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // The sample doubles until the longer side fits. For 4000x3000: 4000 > 1280, 2000 >
            // 1280, then 1000 fits, so the sample is 4 and the decode is about 1000x750. If the
            // size could not be read, outWidth is -1 and the sample stays 1.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            // A new Options object is used because the bounds-only flag must be off for the real
            // decode.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(image);
            if (in == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException | SecurityException e) {
            LogPrinter.ex(e);
            return null;
        }
    }

    private void showResult(String text) {
        LogPrinter.d("qr text = " + text);
        // Blank text, or a failed read, shows the not-found message.
        if (text == null || text.trim().length() == 0) {
            resultTv.setText(R.string.ns_scan_not_found);
            return;
        }
        String url = text.trim();
        if (url.startsWith("mileslifeweb://")) {
            url = url.replace("mileslifeweb://", "").replace("url:", "");
        }
        if (url.startsWith("www")) {
            url = "https://" + url;
        }
        if (DeliveryUrl.browseWeb(this, url, null)) {
            finishSilently();
        } else {
            // The untrimmed, unrewritten text is shown, not the URL that was built from it.
            resultTv.setText(text);
        }
    }
}
