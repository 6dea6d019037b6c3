/*
 * Turns page JavaScript dialogs into native alert dialogs and passes progress, icon, title and
 * console events on to the fragment and the extension. Each JS dialog is built the same way: the
 * message and cancel listener are written onto the builder's parameter object, and the buttons are
 * wired to listener objects that hold the JsResult. The dialog is then shown through
 * showWithCancelOnDestroy, which ties a fragment observer to it. Both file chooser paths go
 * through fragment.startForResult with one shared request code and hand the outcome to a callback
 * object.
 */
package com.heytap.webview.extension.fragment

import android.annotation.TargetApi
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient.FileChooserParams
import android.webkit.WebView
import androidx.annotation.CallSuper
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatDialog
import com.heytap.nearx.uikit.widget.NearEditText
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog
import com.heytap.webview.extension.R
import com.heytap.webview.extension.WebViewExtension
import com.heytap.webview.extension.utils.FileChooserUtils

/**
 * WebChromeClient.
 *
 * WebChromeClientの実装
 *
 */
open class WebChromeClient(
    /**
     * WebExtFragment.
     */
    val fragment: WebExtFragment
) : android.webkit.WebChromeClient() {

    @CallSuper
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        // Every console message goes to the extension's messager. Returning false keeps the
        // platform's default console handling, and @CallSuper means an override must call this
        // method to keep the forwarding.
        WebViewExtension.consoleMessager.onConsoleMessage(consoleMessage)
        return false
    }

    override fun onJsAlert(
        webView: WebView,
        url: String,
        message: String,
        result: JsResult
    ): Boolean {
        val context = webView.context
        val builder: NearAlertDialog.Builder = NearAlertDialog.Builder(context)
        builder.setTitle(R.string.on_js_dialog_alert_title)
        // message and cancel listener are set on the builder's parameters directly
        builder.P.mMessage = message
        builder.setPositiveButton(R.string.alert_dialog_ok, AlertConfirmListener(result))
        builder.P.mOnCancelListener = AlertCancelListener(result)

        showWithCancelOnDestroy(builder.create(), result)
        // Returning true tells the WebView that the app handles the dialog, so the JsResult must
        // be confirmed or cancelled through the listeners, or the page script stays blocked.
        return true
    }

    override fun onJsBeforeUnload(
        webView: WebView,
        url: String,
        message: String,
        result: JsResult
    ): Boolean {
        val context = webView.context
        val builder: NearAlertDialog.Builder = NearAlertDialog.Builder(context)
        builder.setTitle(R.string.on_js_dialog_before_js_unload_title)
        builder.P.mMessage = message
        // One listener class serves both buttons, told apart by its first argument: 0 for OK and 1
        // for cancel.
        builder.setPositiveButton(R.string.alert_dialog_ok, BeforeUnloadListener(0, result))
        builder.setNegativeButton(R.string.alert_dialog_cancel, BeforeUnloadListener(1, result))
        // Cancelling the dialog, for example with the back key, goes through this listener rather
        // than through the button listeners.
        builder.P.mOnCancelListener = BeforeUnloadCancelListener(result)

        showWithCancelOnDestroy(builder.create(), result)
        return true
    }

    override fun onJsConfirm(
        webView: WebView,
        url: String,
        message: String,
        result: JsResult
    ): Boolean {
        val context = webView.context
        val builder: NearAlertDialog.Builder = NearAlertDialog.Builder(context)
        builder.setTitle(R.string.on_js_dialog_confirm_title)
        builder.P.mMessage = message
        builder.setPositiveButton(R.string.alert_dialog_ok, ConfirmListener(0, result))
        builder.setNegativeButton(R.string.alert_dialog_cancel, ConfirmListener(1, result))
        builder.P.mOnCancelListener = ConfirmCancelListener(result)

        showWithCancelOnDestroy(builder.create(), result)
        return true
    }

    override fun onJsPrompt(
        webView: WebView,
        url: String,
        message: String,
        defaultValue: String,
        result: JsPromptResult
    ): Boolean {
        val context = webView.context
        val layout = View.inflate(context, R.layout.dialog_edit_js_prompt_layout, null)
        // The !! throws if the inflated layout has no view with this id.
        val editText: NearEditText = layout.findViewById<NearEditText>(R.id.js_prompt_edit_text)!!
        // The default value is shown as a hint, not as filled-in text, and it is also given to the
        // confirm listener.
        editText.setTopHint(defaultValue)
        val builder: NearAlertDialog.Builder = NearAlertDialog.Builder(context)
        builder.setTitle(R.string.on_js_dialog_prompt_title)
        val params = builder.P
        params.mMessage = message
        // custom content view without layout resource or spacing
        params.mView = layout
        params.mViewLayoutResId = 0
        params.mHasViewSpacing = false
        builder.setPositiveButton(R.string.alert_dialog_ok, PromptConfirmListener(editText, result, defaultValue))
        builder.setNegativeButton(R.string.alert_dialog_cancel, PromptCancelListener(result))
        builder.P.mOnCancelListener = PromptDismissListener(result)

        showWithCancelOnDestroy(builder.create(), result)
        return true
    }

    /**
     * These events are passed straight to the fragment, and the icon and title may be null.
     */
    override fun onProgressChanged(webView: WebView, newProgress: Int) {
        fragment.updateProgress(newProgress)
    }

    override fun onReceivedIcon(view: WebView, icon: Bitmap?) {
        fragment.updateIcon(icon)
    }

    override fun onReceivedTitle(view: WebView, title: String?) {
        fragment.updateTitle(title)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onShowFileChooser(
        webView: WebView,
        uploadMsgs: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        // With no activity, nothing is launched and the callback is answered with null at once.
        val context = fragment.activity ?: run {
            uploadMsgs.onReceiveValue(null)
            return true
        }
        // createIntent builds the platform picker intent from the page's params, and multiple
        // selection is allowed only in MODE_OPEN_MULTIPLE.
        val intent = fileChooserParams.createIntent()
            .apply { putExtra(Intent.EXTRA_ALLOW_MULTIPLE, fileChooserParams.mode == FileChooserParams.MODE_OPEN_MULTIPLE) }
        // Wrapping the picker in ACTION_CHOOSER lets the initial intents built from the accept
        // types and the capture flag appear next to it.
        val chooserIntent = Intent(Intent.ACTION_CHOOSER).apply {
            putExtra(Intent.EXTRA_INTENT, intent)
        }
        val acceptTypes: Array<String> = fileChooserParams.acceptTypes
        val captureEnabled = fileChooserParams.isCaptureEnabled
        val fileChooser = FileChooserUtils.create(context, acceptTypes, captureEnabled)
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, fileChooser.initialIntents)
        // Because the method returns true, the page's callback must be answered later, so it
        // travels in the result callback together with the chooser helper, context, this client
        // and the params.
        fragment.startForResult(chooserIntent,
            REQUEST_CODE_FILE_CHOOSER,
            ShowFileChooserCallback(
                fileChooser,
                context,
                this,
                fileChooserParams,
                uploadMsgs
            )
        )
        return true
    }

    @Keep
    override fun openFileChooser(uploadFile: ValueCallback<Uri>, acceptType: String, capture: String) {
        // Opens a chooser for openable content of the given MIME type, titled from resources, and
        // sends the result to the single-URI callback.
        val fileChooserIntent = Intent(Intent.ACTION_GET_CONTENT)
            .apply {
                type = acceptType
                addCategory(Intent.CATEGORY_OPENABLE)
            }
        val intent = Intent.createChooser(fileChooserIntent, fragment.getString(R.string.js_file_chooser_title))
        fragment.startForResult(intent, REQUEST_CODE_FILE_CHOOSER, FileChooserCallback(uploadFile))
    }


    private fun showWithCancelOnDestroy(dialog: AppCompatDialog, result: JsResult) {
        // The same observer is added to the fragment and handed to the dismiss listener, which
        // pairs each shown dialog with its own observer. The listener is set before show so that
        // no dismissal is missed.
        val observer = ShowWithCancelOnDestroyObserver(result)
        fragment.addObserver(observer)
        dialog.setOnDismissListener(DismissObserverListener(this, observer))
        dialog.show()
    }

    companion object {
        /**
         * Both file chooser paths use this request code.
         */
        private const val REQUEST_CODE_FILE_CHOOSER = 65505
    }
}
