/*
 * Calls FeedbackHelper.openFeedback from a plain activity, checks that the started intent targets
 * FeedbackActivity and resolves through the manifest, then builds that screen and reads the URL
 * its WebView loaded.
 */
package com.customer.feedback.sdk;

import android.app.Application;
import android.content.Intent;

import com.customer.feedback.sdk.activity.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.webkit.WebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The call of the "more" screen's help entry: FeedbackHelper opens the feedback screen (by its component and action,
 * as the manifest declares it), which loads the feedback page for this app's code.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackHelperTest {
    @Test
    public void opensFeedbackScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // A bare activity is the caller, so the started intent is recorded on its shadow.
        android.app.Activity caller = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        FeedbackHelper.openFeedback(caller);

        Intent started = shadowOf(caller).getNextStartedActivity();
        assertNotNull("the feedback screen was asked for", started);
        assertEquals(FeedbackActivity.class.getName(), started.getComponent().getClassName());
        // resolveActivity returns null unless the manifest declares an activity matching the
        // intent.
        assertNotNull("declared in the manifest", app.getPackageManager().resolveActivity(started, 0));

        // The screen is built from the exact intent the helper started.
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, started).setup().get();
        // The WebView is found by walking the view tree, since the test does not rely on a view
        // id.
        String url = shadowOf(findWebView(screen.getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(url, url.contains("index/feedback") && url.contains("AppCode="));
    }

    /**
     * Depth-first search in child order; returns the first WebView found, or null when the tree
     * has none.
     */
    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
