package com.coloros.cloud.web.jsbridge;

import android.webkit.WebChromeClient;

/**
 * Base chrome client of pages that call native methods through window.prompt; a subclass hands
 * each prompt message to {@link JsBridgeManager#handleJsMessage}.
 */
public class BridgeChromeClient extends WebChromeClient {
}
