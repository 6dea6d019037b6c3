/*
 * Function object that builds a new SupportMenuInflater for the held context on every invoke call.
 */
package com.heytap.nearx.uikit.widget

import android.content.Context
import androidx.appcompat.view.SupportMenuInflater

internal class MenuInflaterProvider(private val context: Context) : Function0<SupportMenuInflater> {
    override fun invoke(): SupportMenuInflater {
        return SupportMenuInflater(context)
    }
}
