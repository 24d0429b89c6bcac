/*
 * Fills the About screen: a back-button title bar, a fixed version label and customer-service
 * text. The customer-service lines appear only when SupportConfig reports that it has loaded.
 */
package com.welviren.tiaoselr.activity

import android.annotation.SuppressLint
import android.view.View
import com.welviren.tiaoselr.R
import com.welviren.tiaoselr.account.SupportConfig
import com.welviren.tiaoselr.base.BaseActivity
import kotlinx.android.synthetic.main.activity_about_us.*

class AboutUsActivity:BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_about_us;
    }

    @SuppressLint("SetTextI18n")
    override fun init() {
        topBar.setTitle("关于我们");
        topBar.addLeftBackImageButton().setOnClickListener {
            onBackPressed();
        }
        tv_app_version.text = "V2.2";

        // While SupportConfig.loaded is false, supportQq is not read, and both service views are
        // set to GONE so they take no layout space.
        if(SupportConfig.loaded){
            tv_customer_service.visibility = View.VISIBLE;
            tv_service_des.visibility = View.VISIBLE;

            tv_customer_service.text = "客服QQ: "+SupportConfig.supportQq;
            tv_service_des.text = "客服工作时间：工作日9:00-12:00,14:00-18:00。\n"+
                    "非工作日或者节假日时间可以qq留言，客服小姐姐看到消息后会第一时间为您解决处理哦！"
        }else{
            tv_customer_service.visibility = View.GONE;
            tv_service_des.visibility = View.GONE;
        }

    }
}
