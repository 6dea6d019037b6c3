package com.heytap.webview.extension.handler

import android.content.Context
import com.heytap.webview.extension.activity.RouterData

/**
 * Implementations start the screen themselves and return true. IntentRouter always does so.
 */
interface RouteHandler {

    /**
     * Route
     *
     * @param context
     * @param router activity params
     * @return if perform custom routing returns true, otherwise returns false.
     * そのユーザーのルーティングが実行されている場合はtrueを返して、以下、falseを返す
     */
    fun route(context: Context, router: RouterData): Boolean
}
