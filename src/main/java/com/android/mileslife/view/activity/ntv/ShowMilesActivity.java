/*
 * Builds a shareable poster bitmap showing how long the user has been a member, their miles total
 * and an invite QR code, then lets them send it to two share targets. onCreate starts CanvasTask,
 * which composes the poster off the main thread. The task's onPostExecute fades the poster into
 * the image view, then saves it as show_mm.jpg once storage permission is granted. The share
 * buttons, onRestart and onDestroy all rebuild that file path from the current external-storage
 * state. So the save, reload, share and delete steps only agree when that state has not changed in
 * between.
 */
package com.android.mileslife.view.activity.ntv;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import cn.udesk.PermissionUtil;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.dor.AppActivity;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.QRCodeUtil;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.constant.SieConstant;
import com.android.mileslife.xutil.constant.TrackPlugin;
import com.dortalin.lorvador.droid.base.core.util.TransitionUtil;
import com.tbruyelle.rxpermissions.Permission;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * Screen that shows the generated miles poster; it handles its own three buttons as the click
 * listener.
 */
public class ShowMilesActivity extends AppActivity implements View.OnClickListener {

    /**
     * Each resource pool is drawn from with a random index sized to its length. The one-element
     * pools therefore always yield their single drawable.
     */
    private int[] ticketArr = new int[]{
            R.drawable.show_miles_ticket
    };
    private int[] adArr = new int[]{
            R.drawable.show_miles_ad1, R.drawable.show_miles_ad2, R.drawable.show_miles_ad3, R.drawable.show_miles_ad4
    };
    private int[] userG2 = new int[]{
            R.drawable.show_miles_g2
    };
    private int[] userG34 = new int[]{
            R.drawable.show_miles_g34
    };
    private int[] userG5 = new int[]{
            R.drawable.show_miles_g5
    };
    /**
     * newBm is the poster composed by CanvasTask. storeBm is the poster decoded back from the
     * saved JPEG, used when newBm is gone on restart.
     */
    private Bitmap newBm, storeBm;
    private ImageView shareIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_miles_activity);

        findViewById(R.id.smm_cancel_iv).setOnClickListener(this);
        findViewById(R.id.wx_pyq_share_iv).setOnClickListener(this);
        findViewById(R.id.wx_hy_share_iv).setOnClickListener(this);
        shareIv = findViewById(R.id.qrcode_img_iv);
        Resources res = getResources();
        // The poster is decoded and drawn in the background. The image view stays empty until
        // onPostExecute runs.
        new CanvasTask().execute(res);
    }

    /**
     * Converts dp to pixels and rounds to the nearest pixel; for example, at density 3.0, 100dp
     * gives 300.5, truncated to 300.
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Deletes the saved poster from whichever directory the current storage state selects,
     * matching the location chosen in saveMyBitmap.
     */
    private void fileIsExists() {
        String sdcard = Environment.getExternalStorageState();
        if (sdcard != null && sdcard.equals(Environment.MEDIA_MOUNTED)) {
            try {
                File f = new File(getExternalCacheDir().getPath(), "show_mm.jpg");
                if (f.exists()) f.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            File f = new File(this.getFilesDir().getAbsolutePath(), "show_mm.jpg");
            LogPrinter.d("pic size = " + f.length() + ",dir = " + this.getFilesDir().getAbsolutePath());
            if (f.exists()) f.delete();
        }
    }

    // 图片缩放到固定尺寸
    private Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }

    /**
     * Writes the poster as a 720x1280 JPEG at quality 100. It goes to the external cache dir when
     * media is mounted, otherwise to private internal storage under the same name.
     */
    private void saveMyBitmap(Bitmap bitmap) {
        Bitmap nb = zoomImg(bitmap, 720, 1280);
        String sdcard = Environment.getExternalStorageState();
        if (sdcard != null && sdcard.equals(Environment.MEDIA_MOUNTED)) {
            File f = new File(getExternalCacheDir().getPath(), "show_mm.jpg");
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(f);
                nb.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing again in finally covers the case where compress or flush throws before
                // the close in the try block is reached.
                closeQuietly(fos);
            }

        } else {
            FileOutputStream fos = null;
            try {
                fos = this.openFileOutput("show_mm.jpg", Context.MODE_PRIVATE);
                nb.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(fos);
            }
        }
    }

    /**
     * Closes a possibly null stream and only logs a failure, so cleanup in finally never throws.
     */
    private void closeQuietly(FileOutputStream fos) {
        if (fos == null) return;
        try {
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When coming back to this screen, falls back to the saved JPEG if the in-memory poster is
     * missing, recycled or has no drawing cache.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (newBm == null || newBm.isRecycled() || shareIv.getDrawingCache() == null) {
            // storeBm is decoded at most once and reused on later restarts. The toast only appears
            // while no readable file exists yet, such as before the first save.
            if (storeBm == null) {
                String sdcard = Environment.getExternalStorageState();
                if (sdcard != null && sdcard.equals(Environment.MEDIA_MOUNTED)) {
                    storeBm = BitmapFactory.decodeFile(getExternalCacheDir().getPath() + "/show_mm.jpg");
                } else {
                    storeBm = BitmapFactory.decodeFile(this.getFilesDir().getAbsolutePath() + "/show_mm.jpg");
                }
            }
            if (storeBm == null) {
                Toast.makeText(this, getString(R.string.photo_loading), Toast.LENGTH_SHORT).show();
            } else {
                shareIv.setImageBitmap(storeBm);
            }
        }
    }

    /**
     * Platform 1 sends to the timeline share component, and platform 2 sends to the image share
     * component. With external storage, nothing happens when the file does not exist yet.
     */
    private void isShareSuccess(int platform) {
        String sdcard = Environment.getExternalStorageState();
        if (sdcard != null && sdcard.equals(Environment.MEDIA_MOUNTED)) {
            File f = new File(getExternalCacheDir().getPath(), "show_mm.jpg");
            if (f.exists()) {
                if (platform == 2) {
                    shareToFriend(f);
                } else if (platform == 1) {
                    shareToFriendZone(f);
                } else {
                    Toast.makeText(this, getString(R.string.no_photo), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Without mounted external storage, the file lives in private internal storage, so
            // sharing goes through the Umeng ShareAction instead of a direct intent, mapping 2 to
            // WEIXIN and 1 to WEIXIN_CIRCLE.
            File f = new File(this.getFilesDir().getAbsolutePath(), "show_mm.jpg");
            UMImage image = new UMImage(this, f);
            SHARE_MEDIA platformType = null;
            if (platform == 2) {
                platformType = SHARE_MEDIA.WEIXIN;
            } else if (platform == 1) {
                platformType = SHARE_MEDIA.WEIXIN_CIRCLE;
            }
            // Only a successful result shows feedback. Start, error and cancel are ignored.
            new ShareAction(this).setPlatform(platformType).setCallback(new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA platform) {
                }

                @Override
                public void onResult(SHARE_MEDIA platform) {
                    Toast.makeText(ShowMilesActivity.this, getString(R.string.share_success), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(SHARE_MEDIA platform, Throwable t) {
                }

                @Override
                public void onCancel(SHARE_MEDIA platform) {
                }
            }).withMedia(image).share();
        }
    }

    /**
     * Sends the JPEG straight to the explicit ShareToTimeLineUI component of package
     * com.tencent.mm. Any failure, such as the package not being installed, is caught and only
     * logged.
     */
    private void shareToFriendZone(File f) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpg");
            Uri uri = Uri.fromFile(f);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setFlags(intent.FLAG_GRANT_READ_URI_PERMISSION | intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.view.tools.ShareToTimeLineUI");
            intent.setComponent(comp);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as shareToFriendZone but targets the ShareImgUI component of the same package.
     */
    private void shareToFriend(File f) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpg");
            Uri uri = Uri.fromFile(f);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setFlags(intent.FLAG_GRANT_READ_URI_PERMISSION | intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.view.tools.ShareImgUI");
            intent.setComponent(comp);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the forward transition only for explicit-component intents, so implicit launches
     * keep the default animation.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        if (intent != null && intent.getComponent() != null) {
            TransitionUtil.next(this);
        }
    }

    /**
     * Pairs the back transition with every finish, including the cancel button and a denied
     * permission.
     */
    @Override
    public void finish() {
        super.finish();
        TransitionUtil.back(this);
    }

    /**
     * Removes the saved poster before releasing the share API, so the JPEG does not outlive the
     * screen.
     */
    @Override
    protected void onDestroy() {
        fileIsExists();
        UMShareAPI.get(this).release();
        super.onDestroy();
    }

    /**
     * Forwards results to UMShareAPI so its share callbacks fire, but skips this while the
     * activity is finishing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isFinishing()) UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.smm_cancel_iv:
                finish();
                break;
            case R.id.wx_pyq_share_iv:
                // Sharing only proceeds when both read and write storage permissions are held.
                // Otherwise the tap does nothing, and the tracking event is sent only after a
                // share attempt.
                int sdP = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int sdP2 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (sdP == PackageManager.PERMISSION_GRANTED && sdP2 == PackageManager.PERMISSION_GRANTED) {
                    isShareSuccess(1);
                    TrackPlugin.bindEvent(this, TrackPlugin.EventName.ShowMiles.getValue());
                }
                break;
            case R.id.wx_hy_share_iv:
                int sdP3 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int sdP4 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (sdP3 == PackageManager.PERMISSION_GRANTED && sdP4 == PackageManager.PERMISSION_GRANTED) {
                    isShareSuccess(2);
                    TrackPlugin.bindEvent(this, TrackPlugin.EventName.ShowMiles.getValue());
                }
                break;
        }
    }

    /**
     * Saves the poster right away if both storage permissions are held. Otherwise it requests them
     * through PermissionUtil, saves on grant, and closes the screen on denial.
     */
    private void getSdCardPermission(final Bitmap result) {
        int sdP = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int sdP2 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (sdP == PackageManager.PERMISSION_GRANTED && sdP2 == PackageManager.PERMISSION_GRANTED) {
            if (result != null) saveMyBitmap(result);
        } else {
            PermissionUtil.rw_sdCard(this, new PermissionUtil.PermissionListener() {
                @Override
                public void granted(@Nullable Permission perm) {
                    Toast.makeText(ShowMilesActivity.this, "SD card rw " + getString(R.string.app_grant_perm), Toast.LENGTH_SHORT).show();
                    if (result != null) saveMyBitmap(result);
                }

                @Override
                public void denied(@Nullable Permission perm) {
                    Toast.makeText(ShowMilesActivity.this, "SD card rw " + getString(R.string.app_deny_perm), Toast.LENGTH_LONG).show();
                    ShowMilesActivity.this.finish();
                }
            });
        }
    }

    /**
     * Composes the poster from stored membership data in the background and hands the bitmap to
     * the UI thread.
     */
    private class CanvasTask extends AsyncTask<Resources, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Resources... resources) {
            // The join time is read as text and parsed as "yyyy-MM-dd HH:mm:ss". A 'T' separator,
            // as in ISO timestamps, is replaced by a space first so the same pattern applies.
            String dateJoinedStr = SharedPref.getString("uiDateJoined", "");
            Date joinedDate = null;
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // days stays -1 when parsing throws, and it later renders as ".." before the day
            // suffix.
            int days = -1, months = 0;
            try {
                if (dateJoinedStr != null && !dateJoinedStr.equals("")) {
                    if (dateJoinedStr.contains("T")) {
                        dateJoinedStr = dateJoinedStr.replace("T", " ");
                        joinedDate = simpleDate.parse(dateJoinedStr);
                    } else {
                        joinedDate = simpleDate.parse(dateJoinedStr);
                    }
                } else if (dateJoinedStr != null) {
                    SharedPref.store("uiInviteCode", "");
                }
                if (joinedDate == null) joinedDate = new Date();
                Date currentDate = new Date();
                Calendar dateJ = Calendar.getInstance();
                dateJ.setTime(joinedDate);
                int joinedDay = dateJ.get(Calendar.DAY_OF_MONTH);
                int joinedMonth = dateJ.get(Calendar.MONTH);
                int joinedYear = dateJ.get(Calendar.YEAR);
                Calendar dateC = Calendar.getInstance();
                dateC.setTime(currentDate);
                int cuDay = dateC.get(Calendar.DAY_OF_MONTH);
                int cuMonth = dateC.get(Calendar.MONTH);
                int cuYear = dateC.get(Calendar.YEAR);
                // Computes the months and days elapsed like a calendar subtraction. For example,
                // joining on day 30 of a 31-day month and viewing on day 5 two months later gives
                // -25. Borrowing yields 31 - 30 + 5 = 6 days, and one month is taken off, so
                // months = 1.
                days = cuDay - joinedDay;
                if (days < 0) {
                    // borrow the length of the joined month
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.YEAR, joinedYear);
                    c.set(Calendar.MONTH, joinedMonth);
                    c.set(Calendar.DAY_OF_MONTH, 1);
                    // Rolling day 1 back by one wraps within the same month to its last day, which
                    // gives the month's length without changing the month.
                    c.roll(Calendar.DAY_OF_MONTH, -1);
                    days = c.get(Calendar.DAY_OF_MONTH);
                    LogPrinter.d("count day = " + days);
                    days -= joinedDay;
                    days += cuDay;
                    // Calendar.MONTH is zero-based and cuMonth may reach -1 here. The year term
                    // below still corrects that, for example -1 - 11 + 12 = 0 months across a year
                    // boundary.
                    cuMonth--;
                }

                months = (cuMonth - joinedMonth) + (cuYear - joinedYear) * 12;
            } catch (ParseException e) {
                e.printStackTrace();
            }

            int miles = SharedPref.getInt("totalMiles", 0);
            String uiInviteCode = SharedPref.getString("uiInviteCode", "");
            Bitmap zoomBgBm = BitmapFactory.decodeResource(resources[0], R.drawable.show_my_miles);
            // The canvas takes the background's own size, so every placement offset below is
            // relative to that drawable's pixel dimensions.
            newBm = Bitmap.createBitmap(zoomBgBm.getWidth(), zoomBgBm.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(newBm);
            cv.drawBitmap(zoomBgBm, 0, 0, null);
            Random r = new Random();
            // The membership-length badge: up to 2 months, 3 to 4 months, 5 months and more.
            int[] userG = months <= 2 ? userG2 : months <= 4 ? userG34 : userG5;
            // Layers are drawn in order: background, badge, QR code, ticket, ad, then text. Later
            // layers cover earlier ones where they overlap.
            cv.drawBitmap(BitmapFactory.decodeResource(resources[0], userG[r.nextInt(userG.length)]), 0, 0, null);
            // The QR code encodes the invite URL built from the stored code. It is 100dp square
            // and sits 8dp in from the bottom-right corner.
            Bitmap qrc = QRCodeUtil.createNoLogoQRCode(String.format(SieConstant.QRC_URL, uiInviteCode), dip2px(100), dip2px(100));
            cv.drawBitmap(qrc, zoomBgBm.getWidth() - qrc.getWidth() - dip2px(8), zoomBgBm.getHeight() - qrc.getHeight() - dip2px(8), null);
            Bitmap tBBm = BitmapFactory.decodeResource(resources[0], ticketArr[0]);
            cv.drawBitmap(tBBm, 0, dip2px(110), null);
            // One of the four ads is chosen at random. It is centred horizontally, then moved 10dp
            // left and 30dp up from the bottom edge.
            Bitmap adBm = BitmapFactory.decodeResource(resources[0], adArr[r.nextInt(4)]);
            cv.drawBitmap(adBm, (zoomBgBm.getWidth() - adBm.getWidth()) / 2 - dip2px(10), zoomBgBm.getHeight() - adBm.getHeight() - dip2px(30), null);
            // The month part is omitted when months is zero or less, so a new member sees only the
            // day count.
            String monthStr = months > 0 ?  months + "个月" : "";
            String dayStr = (days < 0 ? ".." : days) + "天";
            String m = miles + "里程";
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            float size = dip2px(18);
            p.setTextSize(size);
            p.setColor(Color.parseColor("#FF6608"));
            Paint p1 = new Paint(Paint.ANTI_ALIAS_FLAG);
            float size1 = dip2px(26);
            p1.setTextSize(size1);
            p1.setColor(Color.parseColor("#FF6608"));
            // Both text lines start a fixed dp offset left of the horizontal centre, at baselines
            // 54dp and 88dp from the top, using 18dp and 26dp text.
            cv.drawText(monthStr +  dayStr, (newBm.getWidth() / 2) - dip2px(6), dip2px(54), p);
            cv.drawText(m, (newBm.getWidth() / 2) - dip2px(21), dip2px(88), p1);
            cv.save();
            cv.restore();

            return newBm;
        }

        /**
         * Fades the poster in from 10% opacity over 800ms, then triggers the permission check that
         * saves it to disk.
         */
        @Override
        protected void onPostExecute(Bitmap bm) {
            if (bm != null) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1);
                alphaAnimation.setDuration(800);
                shareIv.startAnimation(alphaAnimation);
                shareIv.setImageBitmap(bm);
                getSdCardPermission(bm);
            }
        }
    }
}
