/*
 * Small adapters that tie each JS dialog button or cancel event to the JsResult of the page call
 * waiting on it. Click listeners confirm or cancel; each cancel listener here, for back presses or
 * touches outside the dialog, cancels, so a dialog closed that way still answers the page. The
 * prompt variant confirms with the text read from its EditText.
 */
package com.heytap.webview.extension.fragment

import android.content.DialogInterface
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.widget.EditText

/*
 * Button and cancel listeners of the JS dialogs that WebChromeClient shows. Each resolves its
 * JsResult once; the "which" listeners take 0 for OK and 1 for Cancel.
 */

internal class AlertConfirmListener(private val result: JsResult) : DialogInterface.OnClickListener {
    /**
     * Confirms whichever button it is attached to, since the clicked button argument is not read.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        result.confirm()
    }
}

internal class AlertCancelListener(private val result: JsResult) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        result.cancel()
    }
}

internal class BeforeUnloadListener(private val which: Int, private val result: JsResult) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, button: Int) {
        // The answer comes from the which fixed at construction, not from the clicked button, so
        // an instance gives the same answer for any button: 0 confirms, any other value cancels.
        if (which == 0) result.confirm() else result.cancel()
    }
}

internal class BeforeUnloadCancelListener(private val result: JsResult) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        result.cancel()
    }
}

internal class ConfirmListener(private val which: Int, private val result: JsResult) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, button: Int) {
        if (which == 0) result.confirm() else result.cancel()
    }
}

internal class ConfirmCancelListener(private val result: JsResult) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        result.cancel()
    }
}

/**
 * Confirms with the typed text, or with the default value when nothing was typed.
 */
internal class PromptConfirmListener(
    private val editText: EditText,
    private val result: JsPromptResult,
    private val defaultValue: String
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val text = editText.text?.toString().orEmpty()
        // A null Editable reads as empty; an empty field answers with defaultValue, so typing
        // nothing where the default is "abc" confirms "abc".
        result.confirm(if (text.isEmpty()) defaultValue else text)
    }
}

internal class PromptCancelListener(private val result: JsPromptResult) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        result.cancel()
    }
}

internal class PromptDismissListener(private val result: JsPromptResult) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        result.cancel()
    }
}
