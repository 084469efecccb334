/*
 * Runs one update check. It fetches the update feed off the main thread, lets a supplied
 * ParseResponse turn it into an UpdateInfo, and offers an upgrade dialog when the remote version
 * is newer than the installed one. UpdateChecker.isDowning is set when a task is constructed and
 * cleared when it finishes or is cancelled, which blocks a second check. A manual check also shows
 * a progress dialog and reports when there is no update.
 */
package com.android.mileslife.xutil.upgrade;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.mileslife.R;
import com.android.mileslife.xutil.DeUnicodeUtil;
import com.dortalin.lorvador.droid.base.core.util.AppConfig;

class CheckUpdateTask extends AsyncTask<Void, Void, String> {
    private Activity mContext;
    private ProgressDialog dialog;
    private boolean isManual;
    private ParseResponse parser;

    /**
     * Supplied by UpdateChecker; it has to be set before the task runs, because parseJson does
     * nothing when it is null.
     */
    interface ParseResponse {
        UpdateInfo setUpdateInfo(String msg);
    }

    void setParseResponse(ParseResponse callback) {
        this.parser = callback;
    }

    CheckUpdateTask(Activity context, boolean isManual) {
        this.mContext = context;
        this.isManual = isManual;
        UpdateChecker.isDowning = true;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        UpdateChecker.isDowning = false;
    }

    @Override
    protected void onPreExecute() {
        if (isManual) {
            dialog = new ProgressDialog(mContext);
            dialog.setMessage(mContext.getString(R.string.get_ud_msg));
            dialog.show();
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        return ClientConnection.get(UpdateChecker.UPDATE_URL);
    }

    @Override
    protected void onPostExecute(String msg) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // A null or empty body, which is what ClientConnection returns on failure, skips parsing,
        // so even a manual check then shows no message.
        if (!TextUtils.isEmpty(msg)) {
            parseJson(msg);
        }
        UpdateChecker.isDowning = false;
    }

    // Compares dot-separated versions part by part as numbers, a missing part counting as 0:
    // "1.10" > "1.9", "1.1" > "1.0.5", "1.0" == "1"; a null version counts as 0
    private int compareVer(String verA, String verB) {
        String[] a = verA == null ? new String[0] : verA.split("\\.");
        String[] b = verB == null ? new String[0] : verB.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int diff = Integer.compare(i < a.length ? parsePart(a[i]) : 0,
                    i < b.length ? parsePart(b[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    // Reads the leading digits of a version part; a part without them counts as 0
    private static int parsePart(String part) {
        try {
            // Everything from the first non-digit onward is dropped, so "3-beta" gives 3, while
            // "rc1" and "" become empty and fall to 0; a digit run too large for an int also falls
            // to 0.
            return Integer.parseInt(part.replaceAll("\\D.*", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void parseJson(String msg) {
        msg = DeUnicodeUtil.unescape(msg);
        if (msg != null && parser != null) {
            UpdateInfo updateInfo = parser.setUpdateInfo(msg);
            if (updateInfo == null) return;

            String localVer = AppConfig.getVersionName(mContext);
            // Only a strictly newer remote version shows the dialog: remote "2.1.0" against local
            // "2.0.9" first differs at the second part, 1 > 0, so the result is positive.
            if (compareVer(updateInfo.verName, localVer) > 0) {
                UpgradeDialog dialog = new UpgradeDialog(mContext);
                dialog.show(updateInfo.reasonDesc, updateInfo.verName, UpdateChecker.APK_LINK,
                        UpdateChecker.authority);
            } else if (isManual){
                Toast.makeText(mContext, mContext.getString(R.string.has_no_update), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
