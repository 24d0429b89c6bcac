package com.welviren.tiaoselr.loginAndVip.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.welviren.tiaoselr.R
import com.welviren.tiaoselr.base.BaseActivity
import kotlinx.android.synthetic.main.login_activity_wechat_pay.*

@SuppressLint("all")
class WechatPayActivity : BaseActivity(){
    // The "OrderUrl" key written here must match the key init reads back.
    companion object Launcher{
        /**
         * orderUrl 是 微信H5预支付 的支付链接
         */
        fun createIntent(context: Context?, orderUrl: String): Intent {
            val intent = Intent(context,WechatPayActivity::class.java)
            intent.putExtra("OrderUrl",orderUrl)
            return intent
        }
    }

    // Set only after an external launch succeeds. onResume clears it before showing the dialog, so
    // later resumes don't reopen the dialog.
    private var pendingResume = false

    override fun init() {
        val orderUrl = intent.getStringExtra("OrderUrl")
        // A missing or empty URL closes the activity before any view is set up.
        if (orderUrl.isNullOrEmpty())return finish()

        //设置标题
        topbar.setTitle("确认订单")
        //顶部操作栏 的左边按钮被点击
        topbar.addLeftBackImageButton().setOnClickListener { finish() }

        //打开WebView内置变浏览器 的 JavaScript
        webView.settings.javaScriptEnabled = true
        webView.settings.defaultTextEncodingName = "UTF-8"
        //允许 JavaScript自动打开窗口
        webView.settings.javaScriptCanOpenWindowsAutomatically = true

        //拦截 WebView进度
        webView.webChromeClient = object : WebChromeClient() {
            // Hides the loading shown in init only once a load reports 100 percent.
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                if (newProgress == 100) dismissLoading()
            }
        }
        //代替WebView 如何加载数据
        webView.webViewClient = object : WebViewClient() {
            // Any certificate error cancels the load instead of proceeding, so that page stays
            // blank.
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                handler?.cancel()
            }
            /**
             * WebView 加载新 Url 时都会调用这里：
             * weixin:// 链接跳转到微信，其余链接带上 Referer（跳转来源）在当前 WebView 中加载
             */
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
                // Returning true means the WebView never follows a link by itself. Each URL either
                // leaves through launchPayUrl or is reloaded via loadUrl with the Referer header.
                val payUrl = request.url.toString()//获取新 Url
                if (payUrl.startsWith("weixin://"))launchPayUrl(payUrl)//DeepLink跳转
                else{//打开的是普通的网站 则设置 Referer
                    val headers = HashMap<String, String>()
                    headers["Referer"] = "https://www.merchant.example/"
                    webView.loadUrl(payUrl,headers)
                }
                return true
            }
        }

        // Shown before the load so the onProgressChanged check at 100 percent has something to
        // dismiss.
        showLoading()
        println("orderUrl=$orderUrl")
        webView.loadUrl(orderUrl)
    }

    override fun onResume() {
        super.onResume()
        // True only on the first resume after WeChat was opened.
        if (pendingResume) {
            pendingResume = false
            showPaymentDialog()
        }
    }


    override fun getLayoutId() = R.layout.login_activity_wechat_pay

    private fun showPaymentDialog(){
        // Back presses and outside touches cannot dismiss this dialog. Only the two views wired
        // below can close it.
        val dialog = Dialog(context, R.style.CustomDialog)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(R.layout.login_dialog_wechat_pay)
        // Both views share this listener, so either one dismisses the dialog, returns RESULT_OK to
        // the caller and finishes.
        val onClickListener = View.OnClickListener {
            dialog.dismiss()
            setResult(Activity.RESULT_OK)
            finish()
        }
        dialog.findViewById<QMUIAlphaTextView>(R.id.complete).setOnClickListener(onClickListener)
        dialog.findViewById<QMUIAlphaTextView>(R.id.text).setOnClickListener(onClickListener)
        dialog.show()
    }


    // If no installed app handles the scheme, startActivity throws. The catch then shows the
    // install-WeChat tip, and pendingResume stays false.
    private fun launchPayUrl(payUrl:String){
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(payUrl)
            context.startActivity(intent)
            // Set only after startActivity returns, so a failed launch leaves no dialog pending.
            pendingResume = true
        }catch (e : Exception){
            e.printStackTrace()
            showErrorTip(topbar,"请先安装微信，再发起支付")
        }
    }



}
