package com.heytap.webview.extension.activity

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.heytap.webview.extension.R
import com.heytap.webview.extension.fragment.WebExtFragment

/**
 * Default host of WebExtFragment pages opened by RouterBuilder: shows the fragment class of the
 * intent ("\$webext_fragment") with its uri and extras, and passes back presses to it first.
 */
open class WebExtActivity : AppCompatActivity(), FragmentHost {

    private lateinit var navigator: FragmentNavigator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val decor = FrameLayout(this)
        decor.id = R.id.webext_activity_decor
        setContentView(decor)
        navigator = FragmentNavigator(this)
        navigator.openInitialFragment(savedInstanceState)
    }

    override fun navigateBack(fragment: WebExtFragment) {
        navigator.popFragment(fragment)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (!navigator.tryPopFragment()) {
            @Suppress("DEPRECATION")
            super.onBackPressed()
        }
    }
}
