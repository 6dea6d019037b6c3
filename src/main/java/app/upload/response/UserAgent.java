/*
 * Builds a request id and a user-agent string once per process; the string reports the OS release
 * and a device label. The singleton is created when the class loads, so both values stay fixed for
 * every caller of getInstance.
 */
package app.upload.response;

import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;
import java.util.Random;

import app.upload.crypto.StringUtil;

public class UserAgent {

    private static UserAgent instance = new UserAgent();

    /** 由时间戳和随机数生成的请求标识 */
    public final String requestId;
    public final String userAgent;

    public static UserAgent getInstance() {
        return instance;
    }

    private UserAgent() {
        StringBuilder builder = new StringBuilder();
        Random random = new Random();
        long now = System.currentTimeMillis();
        // The id is the millisecond time followed by a random number from 0 to 998, with no
        // padding: time 123456 and 7 give "1234567".
        builder.append(now).append(random.nextInt(999));
        requestId = builder.toString();

        String systemVersion = Build.VERSION.RELEASE;
        if (systemVersion == null) {
            systemVersion = "";
        } else {
            systemVersion = systemVersion.trim();
            systemVersion = StringUtil.stripControlChars(systemVersion);
        }

        String model = Build.MODEL.trim();

        String maker = Build.MANUFACTURER.trim();

        // The manufacturer is used unless normalizeName rejects it, then the brand. If both are
        // rejected, the label becomes "-" plus the model.
        String brand = normalizeName(maker, model);
        brand = TextUtils.isEmpty(brand) ? normalizeName(Build.BRAND.trim(), model) : brand;
        if (brand == null) {
            brand = "";
        }

        brand = StringUtil.stripControlChars(brand + "-" + model);

        this.userAgent = String.format("OcloudAndroid/%s (%s; %s)", "2.0.2", systemVersion, brand);
    }

    private static String normalizeName(String manufacturer, String model) {
        String man = manufacturer.toLowerCase(Locale.getDefault());
        // Generic or chipset-vendor prefixes are rejected, as is a maker already contained in the
        // model: maker "Acme" with model "Acme X1" gives null.
        if (man.startsWith("unknown") ||
                man.startsWith("alps") ||
                man.startsWith("android") ||
                man.startsWith("sprd") ||
                man.startsWith("spreadtrum") ||
                man.startsWith("rockchip") ||
                man.startsWith("wondermedia") ||
                man.startsWith("mtk") ||
                man.startsWith("mt65") ||
                man.startsWith("nvidia") ||
                man.startsWith("brcm") ||
                man.startsWith("marvell") ||
                model.toLowerCase(Locale.getDefault()).contains(man)) {
            return null;
        }
        return manufacturer;
    }
}
