/*
 * Implemented by the hosting activity so a style fragment can request back navigation.
 */
package com.heytap.webview.extension.activity

import com.heytap.webview.extension.fragment.WebExtFragment

interface FragmentHost {

    fun navigateBack(fragment: WebExtFragment)

}
