/*
 * Test screen built on H5Activity: getContentViewResId supplies the layout, and initView fills it
 * with a title bar, a progress bar and a drop-down filter menu of three tabs, whose close listener
 * logs the current filter texts. The other members are helpers that work alone: a multipart image
 * upload through OkHttpTool, a popup, a click handler that routes by login state, and a confirm
 * dialog that dials a tel-style link. The tab list datas is filled in initView before the adapter
 * is built, and no other method touches it.
 */
package com.android.mileslife.view.activity.init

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
import android.widget.Button
import android.widget.Toast

import com.android.mileslife.R
import com.android.mileslife.model.entity.DropBean
import com.android.mileslife.view.activity.H5Activity
import com.android.mileslife.view.activity.ntv.SelectCityActivityZh
import com.android.mileslife.view.activity.ntv.UserLoginActivity
import com.android.mileslife.view.widget.ddmenu.DropMenuAdapterV1
import com.android.mileslife.view.widget.dialog.DialogViewHolder
import com.android.mileslife.view.widget.dialog.PopupView
import com.android.mileslife.view.widget.dialog.XXDialog
import com.android.mileslife.xutil.LogPrinter
import com.android.mileslife.xutil.SharedPref
import com.android.mileslife.xutil.UrlVerifyUtil
import com.android.mileslife.xutil.bindView
import com.baiiu.filter.DropDownMenu
import com.baiiu.filter.interfaces.OnFilterDoneListener
import com.lorvador.sie.base.core.okhttp.OkHttpTool
import com.lorvador.sie.base.core.okhttp.callback.StringCallback

import java.io.File
import java.util.LinkedList
import java.util.concurrent.TimeUnit

import okhttp3.Call

class  TestActivity: H5Activity(), View.OnClickListener,
                                            OnFilterDoneListener{

    private val REQ_CODE_DATE = 41
    /**
     * Holds the tab beans handed to DropMenuAdapterV1, in the order they are added.
     */
    private val datas: LinkedList<DropBean> = LinkedList()
    private val btn: Button by bindView(R.id.btn)
    val progressBar: ContentLoadingProgressBar by bindView(R.id.sds)
    val dropDownMenu: DropDownMenu by bindView(R.id.ddm_view)

    /**
     * Returning false for every URL means no link is intercepted here.
     */
    override fun  interceptURL(view: WebView?, url: String?):Boolean {
        return false
    }

    /**
     * The close listener is registered before the adapter is set, so it is in place before the
     * menu is populated.
     */
    override fun initView(state: Bundle?) {
        setTitleBarBack(H5Activity.BackIcon.DEF_ICON, 0)
        progressBar.show()
        btn.error="sorry"
        toast("你好")
        val showUrl="http://www.baidu.com"
        dropDownMenu.setOnCloseListener(object : DropDownMenu.OnCloseListener {
            override  fun closed() {
                // The JSON holds the URL and the current text of indicator positions 0 to 3. A
                // missing fourth tab gives an empty text, and the string is only logged.
                val isJson = "{\"url\": \"" + showUrl + "\"," +
                        "\"filterTxt\": [\"" + dropDownMenu.indicator.getChildAtCurPos(0).text.toString() + "\"," +
                        "\"" + dropDownMenu.indicator.getChildAtCurPos(1).text.toString() + "\"," +
                        "\"" + dropDownMenu.indicator.getChildAtCurPos(2).text.toString() + "\"," +
                        "\"" + (if (dropDownMenu.indicator.childCount > 3) dropDownMenu.indicator.getChildAtCurPos(3).text.toString() else "") + "\"" +
                        "]}"
                // Each close hides the tab bar again, after the filter texts have been read.
                dropDownMenu.setHideTabBar(true)
                LogPrinter.d("hotel close url = " + showUrl + "\n" + " tabJson = " + isJson)
            }
        })
        var data=DropBean()
        data.setTabName("A")
        datas.add(data)
        // This bean is added before it is named, but the list stores the same reference, so it
        // still reads "B" when the adapter is built. The list ends as A, B, C.
        data= DropBean()
        datas.add(data)
        data.setTabName("B")
        data= DropBean()
        data.setTabName("C")
        datas.add(data)
        // This activity is passed as the OnFilterDoneListener, so filter picks reach onFilterDone,
        // which does nothing with them.
        val menuAdapter = DropMenuAdapterV1(this, datas, this)
        dropDownMenu.setMenuAdapter(menuAdapter)
    }

    private fun postImage() {
        // The 5-second connect timeout is set on the instance returned by getInstance, so it also
        // applies to any other request made through that instance.
        OkHttpTool.getInstance().setConnectTimeout(5, TimeUnit.SECONDS) //链接超时,可以不设置
        val file = File("/storage/emulated/0/sharSdk.jpg")
        // The form sends the file under the field upload_file with the name shareSdk.jpg, and the
        // URL first passes through UrlVerifyUtil.addVerify.
        val params = OkHttpTool.postForm()
                .addFile("upload_file", "shareSdk.jpg", file)
                .url(UrlVerifyUtil.addVerify("https://www.app-host.example/api/v1/image/upload/"))
                .build()
        params.asyncExecute(object :StringCallback(){
            // On failure the toast shows the req_error string followed by the exception message,
            // and the message is logged as well.
            override fun onError(call: Call, e: Exception) {
                Toast.makeText(this@TestActivity, getString(R.string.req_error)+e.message, Toast.LENGTH_SHORT).show()
                LogPrinter.d("photo server response err = "+e.message)
            }

            override fun onResponse(response: String) {
                LogPrinter.d("photo server response url = "+response)
            }

        })
    }

    override fun getContentViewResId(): Int {
        return R.layout.test_activity
    }

    override fun onFilterDone(position: Int, type: Int, urlValue: String?) {
    }


    /**
     * Only the back icon is handled, and it closes the activity. Any other id is ignored.
     */
    override fun viewOnClick(v: View) {
        when (v.id) {
            R.id.cmm_item_back_iv-> {
                finish()
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * When a equals b the else branch runs, so b is returned. For example, max(3, 3) gives b,
     * which is 3.
     */
    fun max(a: Int, b: Int): Int {
        return if (a > b) a else b
    }
    /**
     * The view is set fully opaque first. A logged-in user then goes to SelectCityActivityZh, and
     * anyone else goes to UserLoginActivity.
     */
    public fun keFuClk(view: View) {
        view.alpha = 1.0f
        if (SharedPref.getLoginState()) {
            var  aIntent = Intent(this@TestActivity, SelectCityActivityZh::class.java)
            startActivity(aIntent)
        } else {
            var  aIntent = Intent(this@TestActivity, UserLoginActivity::class.java)
            startActivity(aIntent)
        }
    }


    private fun popup(){
        val  mPopupView= PopupView.Builder()
        .setContext(this)
        .setContentView(R.layout.cmm_dialog_layout)
        .setwidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        .setheight(ViewGroup.LayoutParams.WRAP_CONTENT)
        .setFouse(true)
        .setOutSideCancel(true)
        .setAnimationStyle(R.style.CmmPopup)
        .builder()
        // The location call is given the layout id of this screen, centred with no offset.
        mPopupView.showAtLocation(R.layout.test_activity, Gravity.CENTER, 0, 0)
    }


    override  fun onActivityResult(requestCode:Int, resultCode:Int, data: Intent?) {
        super.onActivityResult(requestCode,resultCode,data)
    }

    /**
     * 打电话提示
     *
     * @param context
     */
    private fun callAskDialog(context: Context , url :String) {
        // the number shown is everything after the first ':' of the link
        val phoneTxt = url.substring(url.indexOf(":") + 1)
        // For "tel:123" the text is "123". With no ':' in the link, indexOf gives -1, so the whole
        // link is kept. The encoded sequence is replaced by '-' only for display.
        val phoneNo = phoneTxt.replace("%EF%BC%8D", "-")
        // The dialer gets the unchanged link, not the edited display text.
        val telStr = url

        val xxDialog = object : XXDialog(context, R.layout.cmm_dialog_layout) {
            // Fills the shared dialog layout: the notice title, the number as the message, the
            // sub-message hidden, a call label on confirm, and cancel closes the dialog.
            override fun convert(dialog: Dialog, holder: DialogViewHolder) {
                holder.setText(R.id.cmm_dialog_title, R.string.xxd_title_notice)
                holder.setViewGone(R.id.cmm_dialog_sub_msg)
                holder.setText(R.id.cmm_dialog_msg, phoneNo)
                holder.setText(R.id.confirm_btn, R.string.action_call)
                holder.setOnClick(R.id.cancel_btn, View.OnClickListener { dialog.dismiss() })
                holder.setOnClick(R.id.confirm_btn, View.OnClickListener {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(telStr))
                    context.startActivity(intent)
                    dialog.dismiss()
                })
            }
        }
        // The context is cast to Activity here, so callers must pass an Activity or the cast
        // throws ClassCastException.
        xxDialog.setSize(context, 0,0)
                .placeWithFade(0)
                .showDialog(context as Activity)
    }


}
