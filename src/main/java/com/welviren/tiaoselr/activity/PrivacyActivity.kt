/*
 * Shows the privacy policy, the user agreement or the purchase terms in a ProgressWebView, chosen
 * by the "type" extra that start() passes. The privacy page asks the server for its page URL, and
 * falls back to a bundled asset on a non-200 code or on an error. The other pages load bundled
 * assets directly. After any page finishes loading, JavaScript calls fill in the company name and
 * app name, plus extra text depending on type and ad settings. Their results go to the
 * ScriptCallback objects, which ignore them.
 */
package com.welviren.tiaoselr.activity

import android.content.Context
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rxjava.rxlife.RxLife
import com.welviren.tiaoselr.R
import com.welviren.tiaoselr.ad.AdManager
import com.welviren.tiaoselr.base.BaseActivity
import com.welviren.tiaoselr.loginAndVip.model.ChannelIdConfig
import com.welviren.tiaoselr.loginAndVip.model.PolicyInfoModel
import com.welviren.tiaoselr.util.NetworkInitializer
import com.welviren.tiaoselr.view.ProgressWebView
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp

class PrivacyActivity : BaseActivity() {


    companion object {
        @JvmStatic
        fun start(context: Context?, type: Int) {
            if (context == null) return

            context.startActivity<PrivacyActivity>(
                "type" to type
            )
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_privacy
    }

    /**
     * The loading dialog is dismissed on both the success and the error path before a page loads.
     * PolicyInfoParser reads the response into PolicyInfoModel, and RxLife.toMain delivers the
     * result on the main thread, bound to this activity's lifecycle.
     */
    private fun loadPolicyInfo() {
        showLoadingDialog("加载中...")
        RxHttp.postForm("api/getPolicyInfo").add("umengid", "com.welviren.tiaoselr").add(
            "channelId",
            ChannelIdConfig.getValue()
        ).asParser(
            PolicyInfoParser()
        ).to(RxLife.toMain(this)).subscribe({ model: PolicyInfoModel ->
            dismissLoading()
            System.out.println("onNext: $model")
            if (model.code == 200) {
                // The remote page address is built as the base URL, then "m/", then the returned
                // pageUrl.
                findViewById<ProgressWebView>(R.id.webView).loadUrl(NetworkInitializer.baseUrl + "m/" + model.obj.pageUrl)
            } else {
                findViewById<ProgressWebView>(R.id.webView).loadUrl("file:///android_asset/privacy_policy.html")
            }
        }, { throwable: Throwable ->
            dismissLoading()
            (throwable as java.lang.Throwable).printStackTrace()
            System.out.println("onError: " + Unit)
            findViewById<ProgressWebView>(R.id.webView).loadUrl("file:///android_asset/privacy_policy.html")
        })
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        // Defaults to 0, so a launch without the extra shows the privacy policy.
        val type = intent.getIntExtra("type", 0)
        val settings = findViewById<ProgressWebView>(R.id.webView).settings
        settings.defaultTextEncodingName = "UTF-8"

        findViewById<ProgressWebView>(R.id.webView).setOnPageFinishedListener(object :
            ProgressWebView.OnPageFinishedListener {


            // Runs after every page load, including the bundled fallback pages. Each value is
            // passed as a single-quoted string argument to a function the page is expected to
            // provide.
            override fun onPageFinished() {
                findViewById<ProgressWebView>(R.id.webView).evaluateJavascript(
                    "setCompany('" + getString(R.string.companyname) + "')",
                    ScriptCallbackCompany
                )
                findViewById<ProgressWebView>(R.id.webView).evaluateJavascript(
                    "textModify('" + getString(
                        R.string.app_name
                    ) + "')", ScriptCallbackAppName
                )
                // Only the purchase-terms page, type 2, gets the VIP feature list.
                if (type == 2) {
                    findViewById<ProgressWebView>(R.id.webView).evaluateJavascript(
                        "setVipContent('" + "图片编辑、修图美图、拼接合成、证件照制作、纯净无广告" + "')",
                        ScriptCallbackVipContent
                    )
                }
                // The personalized-ads notice is added on any page type, but only when AdManager
                // reports the notice state as on.
                if (AdManager.getOpNoticeState()) {
                    findViewById<ProgressWebView>(R.id.webView).evaluateJavascript(
                        "setNotice('" + "3.若您不想接受个性化广告服务，您可以在【我的-个性化推荐】进行关闭管理。若您选择关闭，您看到的广告数量不会减少，但本产品将不再向您展示个性化广告，您看到的广告将可能与您的偏好相关度降低" + "')",
                        ScriptCallbackNotice
                    )
                }
            }


        })
        // Types 0, 1 and 2 each pick a title and page. Any other value falls back to the user
        // agreement, the same as 1.
        when(type){
            0->{
                findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("隐私政策")
                loadPolicyInfo()
            } 1 ->{
                findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("用户协议")
                findViewById<ProgressWebView>(R.id.webView).loadUrl("file:///android_asset/user_agreement.html")
            }
            2->{
                findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("购买须知")
                findViewById<ProgressWebView>(R.id.webView).loadUrl("file:///android_asset/vip.html")
            }
            else ->{

                findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("用户协议")
                findViewById<ProgressWebView>(R.id.webView).loadUrl("file:///android_asset/user_agreement.html")
            }
        }


    }
}
