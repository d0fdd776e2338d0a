/*
 * Screen that shows the user agreement as a local HTML page in a WebView, picking the asset folder
 * from a language string resource. The toolbar back button closes it. It registers with the event
 * bus in doBusiness and unregisters in onDestroy.
 */
package com.melbetra.forest.user_argreement

import android.content.Context
import android.view.View
import android.webkit.WebSettings

import butterknife.OnClick

import com.melbetra.forest.base.activity.BaseActivity
import com.melbetra.forest.redforest.R

import java.text.MessageFormat

/**
 * 用户协议详情
 */
class UserAgreementDetail: BaseActivity() {
    /**
     * Looked up with findViewById on every access, so each use below repeats the lookup and needs
     * the layout to be in place.
     */
    private val user_agreement_webview get() = findViewById<android.webkit.WebView>(R.id.user_agreement_webview)
    override fun findViews() {
        val url:String = MessageFormat.format("file:///android_asset/{0}/user_agreement.html", resources.getString(R.string.user_agreement_language));
        user_agreement_webview.loadUrl(url)

        user_agreement_webview.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN//设置排版样式
        user_agreement_webview.settings.loadWithOverviewMode = true//适配小屏幕
        user_agreement_webview.settings.setSupportZoom(true) //设置支持缩放

        user_agreement_webview.settings.useWideViewPort = true
        // 使用 html 内的 <meta name="viewport" />
        user_agreement_webview.settings.builtInZoomControls = true//开启缩放功能
    }

    override fun doBusiness(context: Context) {
        registerEventBus()
    }

    override fun bindLayout(): Int {
        return R.layout.activity_user_agreement_detail
    }

    @OnClick(R.id.user_agreement_bar_back)
    fun closeUserAgreement(view: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        unRegisterEventBus()
    }
}
