/*
 * Same web activity, but createFragment supplies a CloudWebPayFragment.
 */
package com.coloros.cloud.web;

@Deprecated
public class CloudWebPayActivity extends CloudWebActivity {

    @Override
    protected void createFragment() {
        webFragment = new CloudWebPayFragment();
    }
}
