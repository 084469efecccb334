/*
 * A developer settings screen built on H5Activity that shows no web page and lets the server port
 * be switched among a fixed list. Picking a port in the spinner saves it to SharedPref, clears the
 * login and some cached user values, then relaunches the app in a new task and ends the process so
 * the next start reads the new port. Beside this it holds test handlers: one opens a map screen or
 * a web event page when logged in and calls login otherwise, plus helpers for a call-confirm
 * dialog, a popup, image upload and the app's settings page.
 */
package com.android.mileslife.view.activity.test

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.widget.ContentLoadingProgressBar
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.android.mileslife.R
import com.android.mileslife.view.activity.H5Activity
import com.android.mileslife.view.activity.HelperActivity
import com.android.mileslife.view.activity.ntv.BMapActivity
import com.android.mileslife.view.widget.dialog.DialogViewHolder
import com.android.mileslife.view.widget.dialog.PopupView
import com.android.mileslife.view.widget.dialog.XXDialog
import com.android.mileslife.xutil.LogPrinter
import com.android.mileslife.xutil.SharedPref
import com.android.mileslife.xutil.UrlVerifyUtil
import com.android.mileslife.xutil.bindView
import com.android.mileslife.xutil.constant.SieConstant
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool
import com.dortalin.lorvador.droid.base.core.okhttp.callback.StringCallback
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess
import okhttp3.Call

class TestActivity : H5Activity(), View.OnClickListener {
    private val REQUEST_QR_CODE: Int = 41
    private val REQ_CODE_DATE = 41
    /**
     * Supplies an empty string as the page address that H5Activity asks every subclass for.
     */
    override fun url(): String {
        return ""
    }

    /**
     * Only the title bar's back icon reacts; any other clicked view is ignored.
     */
    override fun viewOnClick(v: View) {
        if (v.id == R.id.cmm_item_back_iv) {
            finish()
        }
    }

    /**
     * Opens the system app-details page for this package, where the user can change its
     * permissions and notifications.
     */
    fun openNtfSetting() {
        val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
        intent.data = Uri.fromParts("package", applicationContext.packageName, null)
        startActivity(intent)
    }

    @SuppressLint("SetTextI18n")
    override fun initView(state: Bundle?) {
        // Sets the screen up as non-web, with the default back icon, and hides the progress bar
        // before the port list is built.
        settleNotH5()
        setTitleBarBack(H5Activity.BackIcon.DEF_ICON, 0)
        progressBar.visibility = View.INVISIBLE

        // Ports offered in the spinner; the saved port is matched against these by value.
        val dataList = arrayListOf(80, 8901, 8902, 8903, 8904, 8905, 8906)
        val titleTv = findViewById<TextView>(R.id.cmm_item_title_tv)!!
        val spList = findViewById<Spinner>(R.id.sp_list)!!
        // Falls back to 80 when no port has been saved.
        val cxPort: Int = SharedPref.getInt("ml_svr_port", 80)
        titleTv.text = "Current Server Port: $cxPort"

        spList.adapter = ArrayAdapter<Int>(this, android.R.layout.simple_spinner_dropdown_item, dataList)
        spList.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val selectedPort = dataList[position]
                // The first callback comes from the initial setSelection and is skipped
                if (selectedPort > 0 && view != null && !initSp) {
                    titleTv.text = "Current Server Port： $selectedPort"
                    restartApp(view, selectedPort)
                }
                // The flag flips on every callback, so after that first skipped callback the next
                // user pick goes through and restarts the app.
                initSp = !initSp
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // A saved port that is not in the list gives -1, in which case no selection is made and
        // initSp stays false.
        val fIdx = dataList.indexOf(cxPort)
        if (fIdx != -1) {
            initSp = true
            spList.setSelection(fIdx)
        }

    }

    private var initSp = false

    /**
     * The port is saved before the restart so the relaunched process picks it up; the login and
     * the cached voucher and join-date values are reset along with it.
     */
    private fun restartApp(view: View, port: Int) {
        SharedPref.store("ml_svr_port", port)
        SharedPref.outLogin()
        SharedPref.store("voucher_digit", 0L)
        SharedPref.store("uiDateJoined", "")

        val intent = packageManager.getLaunchIntentForPackage(packageName)
        // makeRestartActivityTask builds an intent that clears the existing task and starts the
        // launcher activity at its root.
        val restartIntent = Intent.makeRestartActivityTask(intent?.component)
        // The 500 ms delay runs on the view's handler; exitProcess(0) then kills this process so
        // the relaunched app starts from a fresh state.
        view.postDelayed({
            startActivity(restartIntent)
            exitProcess(0)
        }, 500L)
    }

    override fun interceptURL(view: WebView?, url: String?): Boolean {
        return false
    }

    override fun getContentViewResId(): Int {
        return R.layout.test_activity
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Only a successful result with data for REQUEST_QR_CODE is handled, by toasting its
            // "result" extra.
            if (requestCode == REQUEST_QR_CODE && data != null) {
                //处理扫描结果（在界面上显示）
                val result = data.getStringExtra("result")
                Toast.makeText(this, result, Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Test Event
    fun testPoint_1(view: View) {
        // Logged-in users go to BMapActivity; others are sent to login instead.
        if (SharedPref.getLoginState()) {
            val intent = Intent(this, BMapActivity::class.java)
            startActivity(intent)
        } else {
            // 登录
            login()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    // Test Event
    fun testPoint(view: View) {
        view.alpha = 1.0F
        if (SharedPref.getLoginState()) {
            val intent = Intent(this, HelperActivity::class.java)
            // HelperActivity receives the event page address in the "web_url" extra.
            intent.putExtra("web_url", SieConstant.MILES_DOMAIN_URL + "/staticpage/event/miles4miles.html#/")
            startActivity(intent)
        } else {
            login()
        }
    }

    private fun popup() {
        PopupView.Builder()
                .setContext(this)
                .setContentView(R.layout.cmm_dialog_layout)
                .setwidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setheight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFouse(true)
                .setOutSideCancel(true)
                .setAnimationStyle(R.style.CmmPopup)
                .builder()
                .showAtLocation(R.layout.test_activity, Gravity.CENTER, 0, 0)
    }

    private fun callAskDialog(context: Context, url: String) {
        // The number is whatever follows the first colon, so "tel:0123" yields "0123"; the encoded
        // sequence is then replaced with a plain hyphen.
        var phoneNo = url.substring(url.indexOf(":") + 1)
        phoneNo = phoneNo.replace("%EF%BC%8D", "-")
        object : XXDialog(context, R.layout.cmm_dialog_layout) {
            override fun convert(dialog: Dialog, holder: DialogViewHolder) {
                holder.setText(R.id.cmm_dialog_title, R.string.xxd_title_notice)
                holder.setViewGone(R.id.cmm_dialog_sub_msg)
                holder.setText(R.id.cmm_dialog_msg, phoneNo)
                holder.setText(R.id.confirm_btn, R.string.action_call)
                holder.setOnClick(R.id.cancel_btn, object : View.OnClickListener {
                    override fun onClick(view: View) {
                        dialog.dismiss()
                    }
                })
                // Confirm opens the untouched original url with ACTION_VIEW, not the cleaned
                // number shown in the message.
                holder.setOnClick(R.id.confirm_btn, object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        context.startActivity(intent)
                        dialog.dismiss()
                    }
                })
            }
        }.setSize(context, 0, 0)
                .placeWithFade(XXDialog.MID)
                .showDialog(context as Activity)
    }

    /**
     * When a equals b, b is returned.
     */
    fun max(a: Int, b: Int): Int {
        return if (a > b) a else b
    }

    private fun postImage() {
        // The timeout is set on the shared OkHttpTool instance, so it also holds for later
        // requests made through it.
        OkHttpTool.getInstance().setConnectTimeout(5, TimeUnit.SECONDS)
        val file = File("/storage/emulated/0/sharSdk.jpg")
        val url = UrlVerifyUtil.addVerify(SieConstant.MILES_DOMAIN_URL + "/api/v1/image/upload/")
        // The file goes up as multipart form field "upload_file" to an address that UrlVerifyUtil
        // has extended; an error toasts and logs its message, and a success only logs the
        // response.
        OkHttpTool.postForm().addFile("upload_file", "shareSdk.jpg", file).url(url)
                .build().asyncExecute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception) {
                        Toast.makeText(this@TestActivity, getString(R.string.req_error) + e.message, Toast.LENGTH_SHORT).show()
                        LogPrinter.d("photo server response err = " + e.message)
                    }

                    override fun onResponse(response: String) {
                        LogPrinter.d("photo server response url = $response")
                    }
                })
    }

    /**
     * Both views are resolved through the bindView delegate by id, which lets initView use
     * progressBar even though it is declared further down.
     */
    private val btn: Button by bindView(R.id.btn)
    private val progressBar: ContentLoadingProgressBar by bindView(R.id.sds)

}
