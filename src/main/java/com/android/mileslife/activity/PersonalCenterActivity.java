/*
 * Native profile hub that shows the signed-in user's name and avatar and sends taps to the
 * settings, avatar picker, balance, order list and favorites screens. initView reads login state,
 * name, login type and avatar sources from InitApplication and its preference store. viewOnClick
 * routes by view id, and onRestart redraws the avatar each time the screen returns to the front.
 * The order and favorites screens open only when logged in, and each receives its web URL with the
 * API key appended.
 */
package com.android.mileslife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.application.InitApplication;
import com.android.mileslife.constant.SieConstant;
import com.android.mileslife.util.PicassoCircleUtil;
import com.android.mileslife.util.URLWithAPIKeyUtil;
import com.squareup.picasso.Picasso;

public class PersonalCenterActivity extends BaseActivity {

    private ImageView avatarIv;
    private TextView uNameTv;
    /**
     * Holds the last avatar URL read from InitApplication.avatarUrl; it is reassigned on every
     * restart.
     */
    private String avatarUrl;
    @Override
    public void initView(Bundle savedInstanceState) {

        setContentView(R.layout.personal_center_activity);
        ImageView backIv = (ImageView)findViewById(R.id.personal_center_title_bar_back_iv);
        avatarIv = (ImageView)findViewById(R.id.personal_center_avatar_iv);
        ImageView setIv = (ImageView)findViewById(R.id.personal_center_setting_iv);
        uNameTv = (TextView)findViewById(R.id.personal_center_title_bar_uname_tv);
        LinearLayout balanceLl = (LinearLayout)findViewById(R.id.personal_center_my_balance_ll);
        balanceLl.setOnClickListener(this);
        LinearLayout uOrderLl = (LinearLayout)findViewById(R.id.personal_center_my_order_ll);
        LinearLayout uCollectLl = (LinearLayout)findViewById(R.id.personal_center_my_collect_ll);
        setIv.setOnClickListener(this);
        backIv.setOnClickListener(this);
        avatarIv.setOnClickListener(this);
        uOrderLl.setOnClickListener(this);
        uCollectLl.setOnClickListener(this);

        if(InitApplication.isLogged){
            String name = InitApplication.pName;
            // An empty name leaves the layout's default text in place.
            if(name.length()>0){

                uNameTv.setText(name);
            }
            // The login type picks the avatar source. Type 1 reads a stored head-image URL from
            // preferences, type 11 uses InitApplication.avatarUrl, and any other value loads no
            // remote avatar.
            int type = (Integer)InitApplication.spUtil.get("login_type",0);

            if(type == 1){

                String headImg = (String) InitApplication.spUtil.get("mime_head_img_url", "");
                // URLs of five characters or fewer, including empty ones, are skipped so the
                // layout's image stays. If the load fails, Picasso shows personal_center_avatar
                // instead.
                if(headImg !=null&&headImg.length()>5){
                    Picasso.with(this).load(headImg).error(R.drawable.personal_center_avatar).transform(new PicassoCircleUtil()).into(avatarIv);

                }

            }else if(type == 11){

                avatarUrl = InitApplication.avatarUrl;
                if(avatarUrl !=null&&avatarUrl.length()>5){

                    Picasso.with(this).load(avatarUrl).error(R.drawable.personal_center_avatar).transform(new PicassoCircleUtil()).into(avatarIv);

                }
            }

        }else {

            uNameTv.setText("未登录");
        }

    }

    @Override
    public void viewOnClick(View v) {
        // The key is read once per tap and is only used by the order and favorites branches.
        String apiKey = InitApplication.pApiKey;
        switch (v.getId()) {

            case R.id.personal_center_title_bar_back_iv:
                finish();
                break;
            case R.id.personal_center_setting_iv:
                startActivity(new Intent(this, PersonalSettingActivity.class));
                break;
            case R.id.personal_center_avatar_iv:

                isUpdateAvatar();

                break;
            case R.id.personal_center_my_order_ll:

                // Login is checked at tap time, not taken from initView's state. The keyed list
                // URL travels in the "orderListUrl" extra.
                if (InitApplication.isLogged) {
                    Intent intent = new Intent(this, UserOrderListActivity.class);
                    String url = URLWithAPIKeyUtil.URLAddAPIKey(SieConstant.USER_ORDER_LIST_WEB_URL,
                            apiKey);
                    intent.putExtra("orderListUrl", url);
                    startActivity(intent);
                } else {
                    showToast("您未登录!");
                }

                break;
            case R.id.personal_center_my_collect_ll:

                if (InitApplication.isLogged) {
                    Intent intent2 = new Intent(this, UserCollectListActivity.class);
                    String url2 = URLWithAPIKeyUtil.URLAddAPIKey(SieConstant.USER_COLLECT_LIST_WEB_URL,
                            apiKey);
                    intent2.putExtra("collectListUrl", url2);
                    startActivity(intent2);
                } else {
                    showToast("您未登录!");
                }
                break;
            case R.id.personal_center_my_balance_ll:

                // Balance opens without a login check, because PersonalBalanceActivity answers a
                // login redirect itself by reloading with the API key.
                startActivity(new Intent(this,PersonalBalanceActivity.class));
                break;

            default:
                break;
        }
    }
    private void isUpdateAvatar(){

        startActivity(new Intent(this,AvatarPickerActivity.class));
    }

    @Override
    protected void onRestart() {

        // Reads avatarUrl whatever the login type, so on any return, for example from
        // AvatarPickerActivity, a usable InitApplication.avatarUrl replaces the avatar even for
        // type 1 logins.
        avatarUrl = InitApplication.avatarUrl;
        if(avatarUrl !=null&&avatarUrl.length()>5){

            Picasso.with(this).load(avatarUrl).error(R.drawable.personal_center_avatar).transform(new PicassoCircleUtil()).into(avatarIv);
        }

        super.onRestart();
    }
}
