package com.android.mileslife.xutil.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.mileslife.R;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.MilesHandler;
import com.android.mileslife.xutil.cache.ACache;
import com.android.mileslife.xutil.constant.S;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Offers a newer version: shows its version and notes, and on confirm downloads the package into
 * StorageUtil.getCacheDirectory (as UpdateChecker.APK_NAME, which the splash screen deletes on the
 * next start) with a progress dialog, then hands it to the system installer through the app's
 * FileProvider.
 */
class UpgradeDialog {

    private final Context mContext;

    private final MilesHandler handler = new MilesHandler();

    UpgradeDialog(Context context) {
        this.mContext = context;
    }

    /**
     * Shows the offer and records today in ACache "todayForUd", so the automatic check does not
     * offer it again today.
     *
     * @param notes     what the new version changes
     * @param verName   the offered versionName
     * @param apkLink   where the package is downloaded from
     * @param authority the FileProvider authority that shares the package with the installer
     */
    void show(String notes, String verName, final String apkLink, final String authority) {
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        ACache.init(mContext).put("todayForUd", today);

        StringBuilder msg = new StringBuilder("v").append(verName);
        if (!TextUtils.isEmpty(notes) && !notes.equals("null")) {
            msg.append("\n\n").append(notes);
        }
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.xxd_title_notice))
                .setMessage(msg.toString())
                .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        download(apkLink, authority);
                    }
                })
                .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void download(final String apkLink, final String authority) {
        final ProgressDialog progress = new ProgressDialog(mContext);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMessage(mContext.getString(R.string.wv_updating));
        progress.setCancelable(false);
        progress.setMax(100);
        progress.show();

        final File apk = new File(StorageUtil.getCacheDirectory(mContext), UpdateChecker.APK_NAME);
        // No other update check starts while the package downloads.
        UpdateChecker.isDowning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = fetch(apkLink, apk, progress);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        UpdateChecker.isDowning = false;
                        if (progress.isShowing()) {
                            progress.dismiss();
                        }
                        if (ok) {
                            install(apk, authority);
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.req_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }, "apk-download").start();
    }

    /**
     * Downloads into a temporary file and renames it when complete, so a broken download never
     * leaves a package that looks whole.
     */
    private boolean fetch(String link, File apk, final ProgressDialog progress) {
        File tmp = new File(apk.getPath() + ".part");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(link).openConnection();
            conn.setRequestProperty("User-Agent", S.appUA);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            long total = conn.getContentLength();
            long done = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[16384];
                int n;
                int lastPercent = -1;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    if (total > 0) {
                        final int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progress.setProgress(percent);
                                }
                            });
                        }
                    }
                }
            }
            if (total > 0 && done != total) {
                throw new IOException("incomplete download: " + done + " of " + total);
            }
            if (apk.exists()) {
                apk.delete();
            }
            return tmp.renameTo(apk);
        } catch (IOException e) {
            LogPrinter.ex(e);
            tmp.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void install(File apk, String authority) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(mContext, authority, apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogPrinter.ex(e);
        }
    }
}
