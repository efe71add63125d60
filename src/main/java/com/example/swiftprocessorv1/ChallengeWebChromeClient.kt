/*
 * Shows pages that a WebView asks to open in a new window inside a full-screen translucent Dialog.
 * onCreateWindow builds a child WebView and gives it the parent's settings and User-Agent through
 * applyChallengeSettings. It then shows the dialog and hands the child back through the
 * WebViewTransport message. The child is destroyed whenever the dialog is dismissed, including
 * when page script closes the window.
 */
package com.example.swiftprocessorv1

import android.app.Dialog
import android.content.Context
import android.os.Message
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Открывает дочерние окна в отдельном полноэкранном Dialog, перенимая User-Agent основного WebView.
 */
class ChallengeWebChromeClient(
    private val context: Context,
    private val parentWebView: WebView
) : WebChromeClient() {

    override fun onCreateWindow(
        view: WebView?,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message?
    ): Boolean {
        // Returning false tells WebView that no window was created, so the request is dropped.
        if (view == null || resultMsg == null) return false

        val child = WebView(view.context)
        applyChallengeSettings(child, parentWebView)

        CookieManager.getInstance().apply {
            setAcceptThirdPartyCookies(child, true)
        }

        val dialog = Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
        dialog.setContentView(child)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        child.webViewClient = object : WebViewClient() {}
        child.webChromeClient = object : WebChromeClient() {
            override fun onCloseWindow(window: WebView?) {
                // The isShowing check avoids dismissing the dialog a second time if script closes
                // the window again.
                if (dialog.isShowing) dialog.dismiss()
            }
        }

        // This runs for a back press and for a script close alike, so the child is always freed.
        // runCatching keeps a failure inside destroy from being thrown.
        dialog.setOnDismissListener {
            runCatching { child.destroy() }
        }
        dialog.show()

        // The child must be set on the transport and the message sent, or the new window never
        // loads. The cast expects the platform to have put a WebViewTransport in obj.
        val transport = resultMsg.obj as WebView.WebViewTransport
        transport.webView = child
        resultMsg.sendToTarget()
        return true
    }

    companion object {
        /**
         * Multiple-window support and automatic window opening must be on for onCreateWindow to be
         * called. The User-Agent is copied from userAgentFrom, or set to a fixed mobile Chrome
         * string when that is null.
         */
        fun applyChallengeSettings(wv: WebView, userAgentFrom: WebView? = null) {
            with(wv.settings) {
                javaScriptEnabled = true
                domStorageEnabled = true
                loadWithOverviewMode = true
                useWideViewPort = true
                setSupportMultipleWindows(true)
                javaScriptCanOpenWindowsAutomatically = true
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                cacheMode = WebSettings.LOAD_NO_CACHE
                userAgentString = userAgentFrom?.settings?.userAgentString
                    ?: "Mozilla/5.0 (Linux; Android 14; Pixel 8) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.6778.260 Mobile Safari/537.36"
            }
        }
    }
}
