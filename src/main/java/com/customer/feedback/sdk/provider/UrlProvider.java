/*
 * Builds feedback endpoint URLs from a base server plus relative paths. The base depends on
 * Utils.isExpVersion first, then on NET_SWITCH; any Exception or NoClassDefFoundError while
 * choosing falls back to DEV_SERVER. Path constants have no leading slash because every server
 * string ends in one.
 */
package com.customer.feedback.sdk.provider;

import com.customer.feedback.sdk.util.Utils;

public class UrlProvider {

    /**
     * Evaluated once, when the class is first loaded.
     */
    public static boolean IS_INTL = Utils.isIntl();

    private static final int ENV_RELEASE = 0;
    private static final int ENV_TEST = 1;
    private static final int ENV_DEV = 2;
    private static final int ENV_GAMMA = 3;

    /**
     * Not reassigned anywhere in this class, so the switches below take the release case unless
     * that changes.
     */
    private static int NET_SWITCH = ENV_RELEASE;

    /** debug **/
    public static String DEV_SERVER = "https://feedback-cn.vendor.example/";
    public static String TEST_SERVER = "https://feedback-cn.vendor.example/";

    /** release **/
    public static String RELEASE_SERVER = "https://feedback-cn.vendor.example/";
    /** exp domain **/
    public static String EXP_SERVER = "https://feedback-gl.vendor.example/";

    /** upload **/
    private static String TEST_UPLOAD_URL = "https://api-cn.open.vendor.example/api/utility/upload";
    /**
     * Upload URLs are complete endpoints and are returned as they are, not appended to a server.
     */
    private static String RELEASE_UPLOAD_URL = "https://api-cn.open.vendor.example/api/utility/upload";
    /** exp upload **/
    private static String EXP_UPLOAD_URL = "https://apidev.open."+ Utils.transStringOp()+"mobile.example/api/utility/upload";

    /** index **/
    private static String INDEX_LINK_URL = "index/index";
    /**
     * Same path as FEEDBACK_URL; getIndexFeedUrl and getFeedbackUrl therefore build identical
     * strings.
     */
    private static String INDEX_FEEDBACK_URL = "index/feedback";
    public static String FEEDBACK_URL = "index/feedback";
    private static String LOG_INFO_URL = "index/logpath";
    private static String REQUEST_URL = "index/newreply";

    public static String getIndexLinkUrl() {
        return getServer() + INDEX_LINK_URL;
    }

    public static String getFeedbackUrl() {
        return getServer() + FEEDBACK_URL;
    }

    public static String getUploadLogUrl() {
        try {
            if (Utils.isExpVersion()) {
                //oversea
                return EXP_UPLOAD_URL;
            }
            // ENV_GAMMA has no case of its own and takes the default branch.
            switch (NET_SWITCH) {
                case ENV_RELEASE:
                    return RELEASE_UPLOAD_URL;
                case ENV_DEV:
                    return DEV_SERVER;
                case ENV_TEST:
                    return TEST_UPLOAD_URL;
                default:
                    return DEV_SERVER;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return DEV_SERVER;
        } catch (java.lang.NoClassDefFoundError ex) {
            ex.printStackTrace();
            return DEV_SERVER;
        }
    }

    public static String getLogInfoUrl() {
        return getServer() + LOG_INFO_URL;
    }

    public static String getIndexFeedUrl() {
        return getServer() + INDEX_FEEDBACK_URL;
    }

    public static String getIndexUrl() {
        return getServer();
    }

    public static String getRequestUrl() {
        // For example, with the release base this yields the release server followed by
        // "index/newreply".
        return getServer() + REQUEST_URL;
    }

    public static String getServer() {
        try {
            if (Utils.isExpVersion()) {
                //oversea
                return EXP_SERVER;
            }
            switch (NET_SWITCH) {
                case ENV_RELEASE:
                    return RELEASE_SERVER;
                case ENV_DEV:
                    return DEV_SERVER;
                case ENV_TEST:
                    return TEST_SERVER;
                default:
                    return DEV_SERVER;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return DEV_SERVER;
        } catch (java.lang.NoClassDefFoundError ex) {
            ex.printStackTrace();
            return DEV_SERVER;
        }
    }
}
