/*
 * Bundles helpers for MD5 and CRC32 checksums, Base64 and gzip conversion, time, number and
 * address parsing, MIME and file checks, smooth rounded-rectangle Path building, reflective type
 * inspection, recall HTTP posts and account-screen launching. Account launching works in two
 * steps: setTargetPackage picks the first installed account package, then the start methods launch
 * only if the platform can resolve the intent. Both rounded-rectangle builders share one curve
 * recipe whose offsets are constants scaled by radius/100, and buildUniformRoundedRectPath
 * delegates to buildSelectiveRoundedRectPath. The only shared state is the two mutable fields, and
 * appContext must be assigned before logDebug is called.
 */
package com.coloros.cloud.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Path
import android.graphics.RectF
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.util.TypedValue
import android.webkit.MimeTypeMap
import android.widget.FrameLayout

import androidx.annotation.NonNull

import com.android.ex.chips.util.CloudUtils
import com.coloros.cloud.AppComponentImpl
import com.coloros.cloud.error.CloudException
import com.coloros.cloud.protocol.DefaultURLFactory
import com.coloros.cloud.protocol.HttpClientHelper
import com.coloros.cloud.utils.recall.RecallReserved
import com.coloros.mcssdk.util.LogUtil as McsLog
import com.heytap.nearx.cloudconfig.callback.UnzipCallback
import com.heytap.nearx.cloudconfig.core.ConfigHook
import com.heytap.nearx.cloudconfig.util2.CloudLogger
import com.heytap.nearx.cloudconfig.request.LocalConfigStore
import com.heytap.nearx.protobuff.wire.ProtoReader
import com.heytap.statistics.util.Logger
import com.heytap.statistics.reflect.Reflector
import com.heytap.usercenter.accountsdk.AppInfo
import com.heytap.usercenter.accountsdk.constant.AccountKeys
import com.heytap.usercenter.accountsdk.utils.AccountUtils
import com.heytap.webview.extension.jsapi.JsApiCallback
import com.oplus.log.env.test.TestAreaEnv
import com.oppo.ocloud.clouddisk.DownloadOutcome
import com.oppo.ocloud.clouddisk.AppPackageHelper
import com.coloros.cloud.sdk.stream.StreamSyncFileParams
import com.oppo.ocloud.clouddisk.StreamSyncFileParamsWrap
import com.oppo.ocloud.clouddisk.SyncInfo
import lib.core.base.pattern.RegexPatterns
import lib.core.base.report.ErrorReporter
import sdk.network.core.service.dns.HttpDnsService
import okhttp3.Response
import app.upload.response.ResponseInfo

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.lang.reflect.GenericArrayType
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.lang.reflect.WildcardType
import java.nio.channels.FileChannel
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Objects
import java.util.zip.CRC32
import java.util.zip.GZIPInputStream
import java.util.zip.ZipFile

import okio.BufferedSink
import okio.BufferedSource
import okio.ByteString
import okio.GzipSource
import okio.Sink
import okio.Source
import okio.buffer
import okio.sink
import okio.source

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

object CloudUtils3 {
    @JvmField
    var cachedTag: String? = null

    /**
     * Read by logDebug with !!, so it must be set first or logDebug throws NullPointerException.
     */
    @JvmField
    var appContext: Context? = null

    /**
     * Hashes the UTF-8 bytes and writes each digest byte as two lowercase hex digits, giving 32
     * characters. If MD5 is unavailable, the error is logged and "" is returned. Unlike
     * md5HexUpper, an empty input is still hashed.
     */
    @JvmStatic
    fun md5Hex(text: String): String {
        return try {
            val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
            val hexString = StringBuffer()
            for (byte in digest) {
                // The mask stops sign extension: byte -1 becomes 255 and prints "ff" instead of
                // "ffffffff". A value such as 0x0A prints as "a", so the check below pads it to
                // "0a".
                val value = Integer.toHexString(0xFF and byte.toInt())
                if (value.length < 2) {
                    hexString.append(0)
                }
                hexString.append(value)
            }
            hexString.toString()
        } catch (e: NoSuchAlgorithmException) {
            val message = e.message ?: "MD5Error"
            CloudLogger.error("Utils", message, e)
            ""
        }
    }

    /**
     * Checksums the whole array by delegating to crc32Range with offset 0 and the full length.
     */
    @JvmStatic
    fun crc32(data: ByteArray): Long = crc32Range(data, 0, data.size)

    /**
     * Reports success to the JS bridge callback, sending an empty JSONObject when the caller gives
     * no parameters.
     */
    @JvmStatic
    fun JsApiCallback.callSuccessDefault(buildParams: JSONObject = JSONObject()) {
        onSuccess(buildParams)
    }

    /**
     * Drives one protobuf message: it opens it, hands every field tag to tagHandler until nextTag
     * signals the end with -1, then closes it. The handler's return value is ignored and the
     * result is always ByteString.EMPTY.
     */
    @JvmStatic
    fun forEachTag(
        reader: ProtoReader,
        tagHandler: (Int) -> Any?
    ): ByteString {
        val token = reader.beginMessage()
        while (true) {
            val tag = reader.nextTag()
            if (tag == -1) {
                // endMessage needs the token from beginMessage, so the two calls must stay paired
                // around the loop.
                reader.endMessage(token)
                return ByteString.EMPTY
            }
            tagHandler(tag)
        }
    }

    /**
     * Tries three account packages in a fixed order and returns the first positive version code.
     */
    @JvmStatic
    fun getVersionCode(context: Context): Int {
        var versionCode = AppPackageHelper.getVersionCode(context, AppPackageHelper.getAccountPackage())
        if (versionCode > 0) {
            return versionCode
        }
        versionCode = AppPackageHelper.getVersionCode(context, AccountKeys.ACCOUNT_PKG)
        if (versionCode > 0) {
            return versionCode
        }
        // This last lookup is returned as is, even when it is zero or negative.
        return AppPackageHelper.getVersionCode(context, AppPackageHelper.getLegacyAccountPackage())
    }

    /**
     * Sets all four corner flags, so every corner gets the same smooth curve. It fills and returns
     * the given Path.
     */
    @JvmStatic
    @NonNull
    fun buildUniformRoundedRectPath(path: Path, bounds: RectF, radius: Float): Path {
        buildSelectiveRoundedRectPath(path, bounds, radius, roundTopLeft = true, roundTopRight = true, roundBottomLeft = true, roundBottomRight = true)
        return path
    }

    @JvmStatic
    fun String?.emptyIfNull(): String {
        return this ?: ""
    }

    /**
     * Returns the File when the path already exists or mkdirs succeeds, and null when creation
     * fails.
     */
    @JvmStatic
    fun createDirectory(path: String): File? {
        val dir = File(path)
        if (!(dir.exists() || dir.mkdirs())) {
            return null
        }
        return dir
    }

    @JvmStatic
    fun <T> isNullOrEmpty(list: Collection<T>?): Boolean {
        return list == null || list.isEmpty()
    }

    /**
     * Fills AppInfo with this app's own package name and its version code. The callerPkg argument
     * plays no part in the result.
     */
    @JvmStatic
    fun createAccountInfo(context: Context, callerPkg: String?): AppInfo {
        return AppInfo().apply {
            packageName = context.packageName
            appVersion = AppPackageHelper.getVersionCode(context, context.packageName)
        }
    }

    // Both radii are clamped to zero; the horizontal-edge corners use radiusX, the vertical ones radiusY.
    @JvmStatic
    fun buildAsymmetricRoundedRectPath(@NonNull path: Path, bounds: RectF, radiusX: Float, radiusY: Float): Path {
        // Negative radii are treated as 0. With both radii 0, every curve offset below is 0 and
        // the path is a plain rectangle.
        var rx = radiusX
        if (rx < 0f) {
            rx = 0f
        }
        val ry = if (radiusY < 0f) 0f else radiusY
        // Clears any earlier contours, because the caller's Path object is reused and returned.
        path.reset()
        val rLeft = bounds.left
        val rRight = bounds.right
        val rBottom = bounds.bottom
        val rTop = bounds.top
        val rWidth = rRight - rLeft
        val rHeight = rBottom - rTop
        val midWidth = rWidth / 2.0f
        val midHeight = rHeight / 2.0f

        // hx is rx relative to half the shorter side. Above 0.5, hxFactor falls linearly and is
        // capped at 1 - 0.13877845 once hx reaches 0.9. Example: a 200x100 rect with rx 40 gives
        // hx = 40/50 = 0.8, x = 0.75 and hxFactor ≈ 0.896.
        val hx = rx / Math.min(midWidth, midHeight)
        var hxFactor = 1.0f
        if (hx > 0.5f) {
            val x = Math.min(1.0f, (hx - 0.5f) / 0.4f)
            hxFactor = 1.0f - x * 0.13877845f
        }
        // The same scaling is applied to ry. It drives the bottom corners through hyFactor and nc.
        val hy = ry / Math.min(midWidth, midHeight)
        var hyFactor = 1.0f
        if (hy > 0.5f) {
            val y = Math.min(1.0f, (hy - 0.5f) / 0.4f)
            hyFactor = 1.0f - y * 0.13877845f
        }
        val ncFactor = 1.0f
        // Above 0.6, lyFactor grows linearly to at most 1.042454 at 0.9 and beyond. Example: hx
        // 0.8 gives 1 + (0.2/0.3) * 0.042454 ≈ 1.0283. It lengthens the first and last control
        // offsets of each top corner.
        val lyFactor = if (hx > 0.6f) 1.0f + Math.min(1.0f, (hx - 0.6f) / 0.3f) * 0.042454004f else 1.0f
        val nc = if (hy > 0.6f) ncFactor + Math.min(1.0f, (hy - 0.6f) / 0.3f) * 0.042454004f
        else ncFactor

        // The outline starts at the middle of the top edge and runs clockwise: top edge, top-right
        // corner, right edge, bottom-right corner, bottom edge, bottom-left corner, left edge,
        // top-left corner.
        path.moveTo(rLeft + midWidth, rTop)
        // Offsets are constants for a radius of 100, scaled by rx/100. rxmk is how far a corner
        // reaches along each edge: 128.19 units at radius 100 with factor 1, which is longer than
        // the radius itself.
        val rxs = rx / 100.0f
        val rxmk = rxs * 128.19f * hxFactor
        // Math.max keeps the straight part from passing the edge midpoint. When rxmk exceeds half
        // the width, the line ends where it started and the corner curve spans half the edge.
        path.lineTo(rLeft + Math.max(midWidth, rWidth - rxmk), rTop)
        val rightX = rLeft + rWidth
        val rrx = rxs * 83.62f * lyFactor
        val rkx = rxs * 67.45f
        val rjx = rxs * 4.64f
        val rmx = rxs * 51.16f
        val rlx = rxs * 13.36f
        // Three cubics form one corner, and their control points mirror across the corner diagonal
        // (22.07/34.86, 13.36/51.16, 4.64/67.45) so the curve is symmetric.
        path.cubicTo(rightX - rrx, rTop, rightX - rkx, rTop + rjx, rightX - rmx, rTop + rlx)
        val rgx = rxs * 34.86f
        val rhx = rxs * 22.07f
        path.cubicTo(rightX - rgx, rTop + rhx, rightX - rhx, rTop + rgx, rightX - rlx, rTop + rmx)
        path.cubicTo(rightX - rjx, rTop + rkx, rightX, rTop + rrx, rightX, rTop + Math.min(midHeight, rxmk))

        // From here, the bottom-right and bottom-left corners use ry and its factors, while the
        // top-right and top-left corners use rx.
        val rys = ry / 100.0f
        val rymk = rys * 128.19f * hyFactor
        path.lineTo(rightX, rTop + Math.max(midHeight, rHeight - rymk))
        val bottomY = rHeight + rTop
        val rry = rys * 83.62f * nc
        val rty = rys * 4.64f
        val rsy = rys * 67.45f
        val rqy = rys * 13.36f
        val roy = rys * 51.16f
        path.cubicTo(rightX, bottomY - rry, rightX - rty, bottomY - rsy, rightX - rqy, bottomY - roy)
        val rvy = rys * 22.07f
        val ruy = rys * 34.86f
        path.cubicTo(rightX - rvy, bottomY - ruy, rightX - ruy, bottomY - rvy, rightX - roy, bottomY - rqy)
        path.cubicTo(rightX - rsy, bottomY - rty, rightX - rry, bottomY, rLeft + Math.max(midWidth, rWidth - rymk), bottomY)

        // The bottom-left corner mirrors the bottom-right one around the vertical centre, using
        // the same ry offsets added to rLeft.
        path.lineTo(rLeft + Math.min(midWidth, rymk), bottomY)
        path.cubicTo(rLeft + rry, bottomY, rLeft + rsy, bottomY - rty, rLeft + roy, bottomY - rqy)
        path.cubicTo(rLeft + ruy, bottomY - rvy, rLeft + rvy, bottomY - ruy, rLeft + rqy, bottomY - roy)
        path.cubicTo(rLeft + rty, bottomY - rsy, rLeft, bottomY - rry, rLeft, rTop + Math.max(midHeight, rHeight - rymk))

        // The left edge rises to where the top-left curve begins, and that corner uses the rx
        // offsets again so it matches top-right.
        path.lineTo(rLeft, rTop + Math.min(midHeight, rxmk))
        path.cubicTo(rLeft, rTop + rrx, rLeft + rjx, rTop + rkx, rLeft + rlx, rTop + rmx)
        path.cubicTo(rLeft + rhx, rTop + rgx, rLeft + rgx, rTop + rhx, rLeft + rmx, rTop + rlx)
        path.cubicTo(rLeft + rkx, rTop + rjx, rLeft + rrx, rTop, rLeft + Math.min(midWidth, rxmk), rTop)

        // close() joins the last curve end back to the starting midpoint of the top edge.
        path.close()
        return path
    }

    /**
     * Sets an explicit package on the intent from four candidates in priority order, taking the
     * first one installed. The legacy package is set when none of the first three is installed,
     * without checking that it exists.
     */
    @JvmStatic
    fun setTargetPackage(context: Context, intent: Intent) {
        when {
            AppPackageHelper.isInstalled(context, AppPackageHelper.getAccountPackage()) -> intent.setPackage(AppPackageHelper.getAccountPackage())
            AppPackageHelper.isInstalled(context, AccountKeys.ACCOUNT_PKG) -> intent.setPackage(AccountKeys.ACCOUNT_PKG)
            AppPackageHelper.isInstalled(context, AppPackageHelper.decode("kge&gfmxd}{&ikkg}f|")) -> intent.setPackage(AppPackageHelper.decode("kge&gfmxd}{&ikkg}f|"))
            else -> intent.setPackage(AppPackageHelper.getLegacyAccountPackage())
        }
    }

    /**
     * Converts dp to pixels using the display density and truncates toward zero, so 2.75 px
     * becomes 2. dpToPxRounded rounds it to 3 instead.
     */
    @JvmStatic
    fun dpToPx(densityDp: Float, resources: Resources): Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, densityDp, resources.displayMetrics).toInt()

    /**
     * Decodes standard Base64 and reads the bytes as UTF-8. Any exception during decoding is
     * logged and leaves the result as "".
     */
    @JvmStatic
    fun decodeBase64Safe(str: String?): String {
        var decoded = ""
        try {
            String(Base64.decode(str, Base64.DEFAULT), charset("UTF-8")).also { decoded = it }
        } catch (e: Exception) {
            Logger.error("Base64Util", e)
        }
        return decoded
    }

    // Draws the outline clockwise from the middle of the top edge; each flag rounds one corner.
    @JvmStatic
    @NonNull
    fun buildSelectiveRoundedRectPath(path: Path, bounds: RectF, radius: Float, roundTopLeft: Boolean, roundTopRight: Boolean, roundBottomLeft: Boolean, roundBottomRight: Boolean): Path {
        // A negative radius is treated as 0. With radius 0 every offset is 0, so each corner
        // collapses to its point and the result is a plain rectangle.
        val rectWidth = if (radius < 0f) 0f else radius
        // Resets the caller's Path first, so earlier contours do not stay in the returned path.
        path.reset()
        val rLeft = bounds.left
        val rRight = bounds.right
        val rBottom = bounds.bottom
        val rTop = bounds.top
        val rWidth = rRight - rLeft
        val rHeight = rBottom - rTop
        val midWidth = rWidth / 2.0f
        val midHeight = rHeight / 2.0f

        // Same scaling as the asymmetric builder. Example: radius 30 on a 100x80 rect gives h =
        // 30/40 = 0.75, hFactor = 1 - 0.625 * 0.13877845 ≈ 0.913 and ly ≈ 1.0212. Zero-size bounds
        // make h infinite (factor capped) or NaN for radius 0 (factor stays 1).
        val h = rectWidth / Math.min(midWidth, midHeight)
        var hFactor = 1.0f
        if (h > 0.5f) {
            val x = Math.min(1.0f, (h - 0.5f) / 0.4f)
            hFactor = 1.0f - x * 0.13877845f
        }
        val shape = 1.0f
        val ly = if (h > 0.6f) shape + Math.min(1.0f, (h - 0.6f) / 0.3f) * 0.042454004f else shape

        path.moveTo(rLeft + midWidth, rTop)
        // A square corner is a straight line to the corner point. The next block's lineTo then
        // continues along the following edge, so square and rounded corners can be mixed in any
        // combination.
        if (!roundTopRight) {
            path.lineTo(rLeft + rWidth, rTop)
        } else {
            val rectK = rectWidth / 100.0f
            val rk = rectK * 128.19f * hFactor
            path.lineTo(rLeft + Math.max(midWidth, rWidth - rk), rTop)
            val rl = rectK * 83.62f * ly
            val rm = rectK * 67.45f
            val rn = rectK * 4.64f
            val ro = rectK * 51.16f
            val rp = rectK * 13.36f
            path.cubicTo(rLeft + rWidth - rl, rTop, rLeft + rWidth - rm, rTop + rn, rLeft + rWidth - ro, rTop + rp)
            val rq = rectK * 34.86f
            val rr = rectK * 22.07f
            path.cubicTo(rLeft + rWidth - rq, rTop + rr, rLeft + rWidth - rr, rTop + rq, rLeft + rWidth - rp, rTop + ro)
            path.cubicTo(rLeft + rWidth - rn, rTop + rm, rLeft + rWidth, rTop + rl, rLeft + rWidth, rTop + Math.min(midHeight, rk))
        }

        if (!roundBottomRight) {
            path.lineTo(rLeft + rWidth, rTop + rHeight)
        } else {
            // The end of the straight edge is recomputed inline, with the same value as rk in the
            // top-right block, so the right-edge curves meet at matching distances.
            path.lineTo(rLeft + rWidth, rTop + Math.max(midHeight, rHeight - (rectWidth / 100.0f) * 128.19f * hFactor))
            val rectK2 = rectWidth / 100.0f
            val t = rectK2 * 83.62f * ly
            val u = rectK2 * 4.64f
            val v = rectK2 * 67.45f
            val w = rectK2 * 13.36f
            val x = rectK2 * 51.16f
            path.cubicTo(rLeft + rWidth, rTop + rHeight - t, rLeft + rWidth - u, rTop + rHeight - v, rLeft + rWidth - w, rTop + rHeight - x)
            val y = rectK2 * 22.07f
            val z = rectK2 * 34.86f
            path.cubicTo(rLeft + rWidth - y, rTop + rHeight - z, rLeft + rWidth - z, rTop + rHeight - y, rLeft + rWidth - x, rTop + rHeight - w)
            path.cubicTo(rLeft + rWidth - v, rTop + rHeight - u, rLeft + rWidth - t, rTop + rHeight, rLeft + Math.max(midWidth, rWidth - (rectK2 * 128.19f * hFactor)), rTop + rHeight)
        }

        // The bottom-left curve is the bottom-right one mirrored, adding offsets to rLeft instead
        // of subtracting them from the right edge.
        if (!roundBottomLeft) {
            path.lineTo(rLeft, rTop + rHeight)
        } else {
            path.lineTo(rLeft + Math.min(midWidth, (rectWidth / 100.0f) * 128.19f * hFactor), rTop + rHeight)
            val rectK3 = rectWidth / 100.0f
            val a = rectK3 * 83.62f * ly
            val b = rectK3 * 67.45f
            val c = rectK3 * 4.64f
            val d = rectK3 * 51.16f
            val e = rectK3 * 13.36f
            path.cubicTo(rLeft + a, rTop + rHeight, rLeft + b, rTop + rHeight - c, rLeft + d, rTop + rHeight - e)
            val f = rectK3 * 34.86f
            val g = rectK3 * 22.07f
            path.cubicTo(rLeft + f, rTop + rHeight - g, rLeft + g, rTop + rHeight - f, rLeft + e, rTop + rHeight - d)
            path.cubicTo(rLeft + c, rTop + rHeight - b, rLeft, rTop + rHeight - a, rLeft, rTop + Math.max(midHeight, rHeight - (rectK3 * 128.19f * hFactor)))
        }

        // The top-left block ends at rLeft + min(midWidth, rk) on the top edge, and close() then
        // draws the straight line back to the starting midpoint.
        if (!roundTopLeft) {
            path.lineTo(rLeft, rTop)
        } else {
            path.lineTo(rLeft, rTop + Math.min(midHeight, (rectWidth / 100.0f) * 128.19f * hFactor))
            val rectK4 = rectWidth / 100.0f
            val h_ = rectK4 * 83.62f * ly
            val i = rectK4 * 4.64f
            val j = rectK4 * 67.45f
            val k_ = rectK4 * 13.36f
            val l = rectK4 * 51.16f
            path.cubicTo(rLeft, rTop + h_, rLeft + i, rTop + j, rLeft + k_, rTop + l)
            val m = rectK4 * 22.07f
            val n = rectK4 * 34.86f
            path.cubicTo(rLeft + m, rTop + n, rLeft + n, rTop + m, rLeft + l, rTop + k_)
            path.cubicTo(rLeft + j, rTop + i, rLeft + h_, rTop, rLeft + Math.min(midWidth, (rectWidth / 100.0f) * 128.19f * hFactor), rTop)
        }

        path.close()
        return path
    }

    /**
     * Null or empty input gives "". Otherwise the UTF-8 bytes are encoded with the URL-safe
     * alphabet ('-' and '_' instead of '+' and '/'), on a single line and with '=' padding kept.
     */
    @JvmStatic
    fun encodeBase64Wrapped(str: String?): String? {
        return if (TextUtils.isEmpty(str)) "" else try {
            Base64.encodeToString(str!!.toByteArray(charset("utf-8")), Base64.URL_SAFE or Base64.NO_WRAP)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Returns epoch milliseconds for a local-time string. Empty input or "0" gives 0 without
     * parsing, and a parse failure is logged and also gives 0.
     */
    @JvmStatic
    fun parseTimeMillis(input: String?, useSimpleFormat: Boolean): Long {
        if (TextUtils.isEmpty(input) || TextUtils.equals("0", input)) return 0L
        // With the millisecond pattern, input without the ".SSS" part fails and yields 0. With the
        // simple pattern, parse reads the leading date and time and ignores trailing text such as
        // milliseconds.
        val formatter = if (useSimpleFormat) SimpleDateFormat("yyyy-MM-dd HH:mm:ss") else SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
        var parsed: Date? = null
        try {
            parsed = formatter.parse(input)
        } catch (e: ParseException) {
            Logger.warning("StatTimeUtil", "getLongFormatTime ParseException:${e.message}")
        }
        return if (parsed != null) parsed.time else 0L
    }

    /**
     * Launches the account screen with the serialized AppInfo and a fixed request type. If no
     * activity resolves for the intent, it does nothing, so no ActivityNotFoundException is
     * thrown.
     */
    @JvmStatic
    fun startAccountActivity(context: Context, pkg: String?) {
        val intent = Intent(AccountUtils.getIntentAction()).apply {
            putExtra(AccountKeys.KEY_APP_INFO, AppInfo.toJson(createAccountInfo(context, pkg)))
            putExtra(AccountKeys.KEY_REQUEST_TYPE, 48059)
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, so
            // it is added only in that case.
            if (context !is Activity) {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }
        // The target package must be set before resolveActivity, so the check looks at the account
        // package that was chosen.
        setTargetPackage(context, intent)
        if (context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            context.startActivity(intent)
        }
    }

    /**
     * Uppercase variant of md5Hex over the same UTF-8 bytes. Null or "" returns "" instead of the
     * hash of the empty string, and a missing MD5 algorithm also returns "".
     */
    @JvmStatic
    fun md5HexUpper(input: String?): String {
        val sb = StringBuilder()
        if (input == null || input == "") return sb.toString()
        try {
            val bytes = MessageDigest.getInstance("MD5").digest(input.toByteArray())
            for (b in bytes) {
                val hex = (b.toInt() and 0xFF).toString(16).uppercase()
                if (hex.length == 1) {
                    sb.append("0")
                    sb.append(hex)
                } else {
                    sb.append(hex)
                }
            }
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return sb.toString()
    }

    /**
     * Null or empty input gives "". The data is decompressed in 1 KB chunks, and the collected
     * bytes are read as text in the platform default charset.
     */
    @JvmStatic
    fun gunzipToString(data: ByteArray?): String {
        if (data == null || data.isEmpty()) return ""
        val out = ByteArrayOutputStream()
        val inStream = ByteArrayInputStream(data)
        var gz: GZIPInputStream? = null
        try {
            gz = GZIPInputStream(inStream)
            val buf = ByteArray(1024)
            var len: Int
            // read returns -1 at the end of the stream, which ends the loop. An IOException is
            // logged and whatever was decompressed before it is still returned.
            while (gz.read(buf).also { len = it } > 0) {
                out.write(buf, 0, len)
                out.flush()
            }
        } catch (e: IOException) {
            Logger.error(e)
        } finally {
            try {
                inStream.close()
                gz?.close()
                out.close()
            } catch (e: IOException) {
            }
        }
        return out.toString()
    }

    @JvmStatic
    fun isEmailAddress(email: String?): Boolean {
        // Null gives false. Otherwise the whole string must match the shared email pattern.
        return if (email == null) false else RegexPatterns.emailPattern().matcher(email).matches()
    }

    /**
     * Uses Kotlin's remainder, which keeps the sign: 21 gives true, while -1 and -11 give -1 % 10
     * = -1 and return false.
     */
    @JvmStatic
    fun isLastDigitOne(number: Int): Boolean = number % 10 == 1

    // Accepts shortened dotted forms: the last part fills all remaining bytes.
    @JvmStatic
    fun parseIpv4Address(host: String): ByteArray? {
        var value: Long
        var dot: Int
        val bytes = ByteArray(4)
        val len = host.length
        // The 15-character cap also keeps value within a Long, since at most 15 decimal digits can
        // accumulate.
        if (len == 0 || len > 15) {
            return null
        }
        value = 0
        dot = 0
        for (i in 0 until len) {
            val c = host[i]
            if (c == '.') {
                // A part before a dot must fit in one byte, and a fourth dot is rejected.
                if (value < 0 || value > 255 || dot == 3) {
                    return null
                }
                dot++
                bytes[dot - 1] = (value and 255).toByte()
                value = 0
            } else {
                // Character.digit also accepts non-ASCII Unicode decimal digits. Any other
                // character rejects the whole string.
                val digit = Character.digit(c, 10)
                if (digit < 0) {
                    return null
                }
                value = (value * 10) + digit
            }
        }
        // The last part may fill every byte not yet set: 8 * (4 - dot) bits, so the limit is 2^32
        // with no dot, 2^24 after one, 2^16 after two and 256 after three.
        if (value < 0 || value >= (1L shl (4 - dot) * 8)) {
            return null
        }
        // The last part is spread big-endian over the remaining bytes. Bytes already set from
        // dotted parts are left untouched.
        when (dot) {
            0 -> {
                bytes[0] = ((value shr 24) and 255).toByte()
                bytes[1] = ((value shr 16) and 255).toByte()
                bytes[2] = ((value shr 8) and 255).toByte()
                bytes[3] = ((value shr 0) and 255).toByte()
            }
            1 -> {
                bytes[1] = ((value shr 16) and 255).toByte()
                bytes[2] = ((value shr 8) and 255).toByte()
                bytes[3] = ((value shr 0) and 255).toByte()
            }
            2 -> {
                bytes[2] = ((value shr 8) and 255).toByte()
                bytes[3] = ((value shr 0) and 255).toByte()
            }
            3 -> bytes[3] = ((value shr 0) and 255).toByte()
        }
        return bytes
    }

    @JvmStatic
    fun isValidPhoneNumber(phone: String?): Boolean {
        if (phone == null) {
            return false
        }
        // All whitespace is removed before matching, so "123 456" is checked as "123456". Null
        // gives false.
        return RegexPatterns.phonePattern().matcher(phone.replace(Regex("\\s"), "")).matches()
    }

    @JvmStatic
    fun Int?.unboxOrZero(): Int {
        if (this != null) {
            return this
        }
        return 0
    }

    /**
     * Linear map with an explicit 0 passthrough: 30 gives 194 and 40 gives 230.2, while 0 gives 0
     * instead of the formula value 85.4.
     */
    @JvmStatic
    fun scaleValueHigh(scale: Double): Double = if (scale != 0.0) (3.62 * (scale - 30.0)) + 194.0 else 0.0

    /**
     * Logs at error level under a tag prefixed with the given tag, adding this app's package name
     * and the caller tag from getCallerTag. It requires appContext to be set.
     */
    @JvmStatic
    fun logDebug(tag: String?, message: String?) {
        Log.e("HeyTapID-SDK-$tag", "Requested PackageName:${appContext!!.packageName}:${getCallerTag()}:$message")
    }

    /**
     * Returns a parsed object, or an empty JSONObject when parsing throws for any reason,
     * including null or malformed input.
     */
    @JvmStatic
    fun parseJsonObject(json: String?): JSONObject {
        return try {
            JSONObject(json)
        } catch (e: Exception) {
            JSONObject()
        }
    }

    /**
     * Looks up the text after the last dot, lowercased, in the platform MIME map, so "a/b.JPG" is
     * looked up as "jpg". Input with no dot, or with an extension the map does not know, gives
     * "unknown/unknown".
     */
    @JvmStatic
    fun getMimeType(filePath: String?): String {
        if (filePath != null) {
            val lastDot = filePath.lastIndexOf('.')
            if (lastDot != -1) {
                // Only the last dot counts, even inside a directory name: "dir.v2/file" looks up
                // "v2/file" and gets "unknown/unknown".
                return MimeTypeMap.getSingleton().getMimeTypeFromExtension(filePath.substring(lastDot + 1).lowercase(Locale.getDefault())) ?: "unknown/unknown"
            }
        }
        return "unknown/unknown"
    }

    /**
     * A case-sensitive suffix test with no dot required: "x.BMP" gives false. Null gives false.
     */
    @JvmStatic
    fun isBmpFile(path: String?): Boolean {
        return path?.endsWith("bmp") == true
    }

    /**
     * Builds an IllegalArgumentException with no cause. The message is a String.format pattern, so
     * a literal % in it must be written as %%.
     */
    @JvmStatic
    fun methodError(method: Method, message: String, vararg args: Any?): RuntimeException {
        return methodException(method, null, message, *args)
    }

    /**
     * The range must lie inside data, or CRC32.update throws ArrayIndexOutOfBoundsException. The
     * result is the unsigned 32-bit CRC held in a Long.
     */
    @JvmStatic
    fun crc32Range(data: ByteArray, offset: Int, length: Int): Long {
        return CRC32().let {
            it.update(data, offset, length)
            it.value
        }
    }

    /**
     * Reads this app's version name. If the package is not found, the error is printed and "" is
     * returned. The result can still be null when the package declares no version name.
     */
    @JvmStatic
    fun getAppVersionName(context: Context): String? {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e1: PackageManager.NameNotFoundException) {
            e1.printStackTrace()
            ""
        }
    }

    /**
     * Linear map with an explicit 0 passthrough: 8 gives 25 and 10 gives 31, while 0 gives 0
     * instead of the formula value 1.
     */
    @JvmStatic
    fun scaleValueLow(scale: Double): Double = if (scale != 0.0) (3.0 * (scale - 8.0)) + 25.0 else 0.0

    /**
     * True only for text that parses as a JSON object. An array string such as "[1]", malformed
     * text and null all give false.
     */
    @JvmStatic
    fun isValidJson(json: String?): Boolean {
        return try {
            JSONObject(json)
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Formats message with args, then adds a line naming the declaring class's simple name and the
     * method. Example: "bad %s" with "x" gives "bad x" followed by "for method Api.get". The cause
     * is attached when it is not null.
     */
    @JvmStatic
    fun methodException(method: Method, cause: Throwable?, message: String, vararg args: Any?): RuntimeException {
        val fullMessage = String.format(message, *args)
        return IllegalArgumentException("$fullMessage\n    for method ${method.declaringClass.simpleName}.${method.name}", cause)
    }

    @JvmStatic
    fun isVideoMimeType(mimeType: String?): Boolean {
        return mimeType?.startsWith("video") == true
    }

    /**
     * Same dp conversion as dpToPx, but rounded with Math.round, so 2.5 px becomes 3.
     */
    @JvmStatic
    fun dpToPxRounded(densityDp: Float, resources: Resources): Int = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, densityDp, resources.displayMetrics))

    // Entries whose resolved path would leave destDir are skipped.
    @JvmStatic
    fun unzip(zipFile: File, destDir: File, listener: UnzipCallback?): Boolean {
        // Any exception stops extraction; files already written stay on disk. The listener, if
        // present, gets code -7 and the exception, and false is returned.
        return try {
            ZipFile(zipFile).use { zip ->
                val entries = zip.entries()
                while (entries.hasMoreElements()) {
                    val entry = entries.nextElement()
                    // The entry name is appended to the destination and canonicalized, which
                    // resolves ".." parts and symbolic links before the prefix test.
                    val targetFile = File("${destDir.absolutePath}${File.separator}${entry.name}")
                    val canonicalPath = targetFile.canonicalPath
                    val canonicalDest = destDir.canonicalPath
                    // Requires the entry to lie strictly inside destDir. The separator suffix
                    // rejects destDir itself and siblings such as "dest2", and entries that fail
                    // the test are skipped without any report.
                    if (canonicalPath.startsWith(canonicalDest + File.separator)) {
                        if (entry.isDirectory) {
                            targetFile.mkdirs()
                        } else {
                            // Parent directories are created because a zip can list a file before
                            // the entry for its directory, or leave that entry out.
                            targetFile.parentFile?.mkdirs()
                            zip.getInputStream(entry).use { input ->
                                toBuffer(input.source()).use { source ->
                                    toBuffer(toSink(targetFile)).use { sink ->
                                        sink.write(source.readByteArray())
                                        // Each entry is read fully into memory with readByteArray
                                        // before it is written, so memory use grows with the
                                        // largest entry.
                                        sink.flush()
                                    }
                                }
                            }
                        }
                    }
                }
            }
            true
        } catch (e: Exception) {
            if (listener != null) {
                listener.reportCode(-7)
                listener.onError(e)
            }
            false
        }
    }

    /**
     * Reduces a reflective Type to a Class. A Class is returned as is, a parameterized type gives
     * its raw class, a type variable gives Object, and a wildcard resolves through its first upper
     * bound. A null type throws NullPointerException with "type == null".
     */
    @JvmStatic
    fun toRawClass(type: Type): Class<*> {
        Objects.requireNonNull(type, "type == null")
        if (type is Class<*>) {
            return type
        }
        if (type is ParameterizedType) {
            val rawType = type.rawType
            return rawType as? Class<*> ?: throw IllegalArgumentException()
        }
        if (type is GenericArrayType) {
            val componentClass = toRawClass(type.genericComponentType)
            // Generic arrays are rebuilt from the raw component through a zero-length array
            // instance, so List<String>[] becomes the List[] class.
            val arrayType = java.lang.reflect.Array.newInstance(componentClass, 0)
            return arrayType.javaClass
        }
        if (type is TypeVariable<*>) {
            return Any::class.java
        }
        if (type is WildcardType) {
            val upperBounds = type.upperBounds
            // Every wildcard has at least one upper bound (Object for "?" and "? super X"), so
            // index 0 is always present.
            val upperBound = upperBounds[0]

            return toRawClass(upperBound)
        } else {
            throw IllegalArgumentException("Expected a Class, ParameterizedType, or GenericArrayType, but <$type> is of type ${type.javaClass.name}")
        }
    }

    /**
     * Adds the 1-based parameter position to the message, so p = 0 reports "(parameter #1)". The
     * combined text is still used as a format pattern.
     */
    @JvmStatic
    fun parameterError(method: Method, p: Int, message: String, vararg args: Any?): RuntimeException {
        return methodError(method, "$message (parameter #${p + 1})", *args)
    }

    /**
     * Decompresses the whole payload into memory. okio's GzipSource checks the gzip header and the
     * CRC and size trailer, and throws IOException if they do not match.
     */
    @JvmStatic
    @Throws(Throwable::class)
    fun unGzip(data: ByteArray): ByteArray {
        val bufferedSource = GzipSource(ByteArrayInputStream(data).source()).buffer()
        val bytes = bufferedSource.readByteArray()
        bufferedSource.close()
        return bytes
    }

    /**
     * Calls SystemProperties.get(key, default) by reflection. Any failure is logged and returns
     * null, not defaultValue.
     */
    @JvmStatic
    fun getSystemPropertyOrDefault(key: String?, defaultValue: String?): String? {
        return try {
            val clazz = Reflector.getInstance().loadClass("android.os.SystemProperties")
            val method = Reflector.getInstance().getMethod(clazz, "get", String::class.java, String::class.java)
            method.invoke(null, key, defaultValue) as String?
        } catch (e: Exception) {
            Logger.error("SystemPropertiesReflect", e)
            null
        }
    }

    /**
     * Posts the JSON of a new RecallReserved to the "recall" URL built by DefaultURLFactory, using
     * headers without encryption. It differs from postRecallData only in the first factory
     * argument, and CloudException from the client propagates to the caller.
     */
    @JvmStatic
    @Throws(CloudException::class)
    fun postRecallDataLegacy(data: String?, buildParams: String?): Response {
        val recall = RecallReserved()
        val headers = HttpClientHelper.buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance())
        val url = DefaultURLFactory.getInstance().get(90, 65536, "recall")
        val body = CloudUtils.toJson(recall)
        return HttpClientHelper.getInstance().post(headers, url, body)
    }

    /**
     * Calls the one-argument SystemProperties.get by reflection. Any failure is logged and returns
     * null.
     */
    @JvmStatic
    fun getSystemProperty(key: String?): String? {
        return try {
            val clazz = Reflector.getInstance().loadClass("android.os.SystemProperties")
            val method = Reflector.getInstance().getMethod(clazz, "get", String::class.java)
            method.invoke(null, key) as String?
        } catch (e: Exception) {
            Logger.error("SystemPropertiesReflect", e)
            null
        }
    }

    /**
     * Passes the defaults through: localVersionCode 0 and tempFile "" when they are omitted.
     */
    @JvmStatic
    fun ConfigHook.callFilePathDefault(business: String, localCode: Int, localVersionCode: Int = 0, tempFile: String = ""): String {
        // Throws ClassCastException when the receiver is not a LocalConfigStore.
        return (this as LocalConfigStore).buildConfigPath(business, localCode, localVersionCode, tempFile)
    }

    /**
     * Always posts to the main looper's queue, even from the main thread, so the task runs later
     * and not before this call returns.
     */
    @JvmStatic
    fun runOnMainThread(task: Runnable) {
        Handler(Looper.getMainLooper()).post(task)
    }

    /**
     * Null context or intent is a no-op. Exceptions from startService, such as
     * IllegalStateException when background starts are not allowed, are logged and do not reach
     * the caller.
     */
    @JvmStatic
    fun startServiceSafely(context: Context?, intent: Intent?) {
        if (context == null) return
        if (intent == null) return
        try {
            context.startService(intent)
        } catch (e: Exception) {
            LogUtil2.warning("ServiceHelper", "startService failed. error = ${e.message}")
        }
    }

    /**
     * Reads a fixed stack frame index, so the frame it names depends on how many calls lie between
     * the code being tagged and this method. The result has the form "Class_method(L:line)", using
     * the class's simple name.
     */
    @JvmStatic
    fun getCallerTag(): String {
        val element = Thread.currentThread().stackTrace[4]
        val className = element.className.substring(element.className.lastIndexOf(".") + 1)
        val methodName = element.methodName
        return String.format(Locale.CANADA, "%s_%s(L:%d)", className, methodName, element.lineNumber)
    }

    /**
     * Current local time with milliseconds, in the default time zone.
     */
    @JvmStatic
    fun getCurrentTimeString(): String {
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(Date())
    }

    /**
     * Null or empty gives "". Otherwise it decodes standard Base64 as UTF-8, and any exception is
     * logged through Log.e and returns "".
     */
    @JvmStatic
    fun decodeBase64(str: String?): String {
        return try {
            if (TextUtils.isEmpty(str)) return ""
            String(Base64.decode(str, Base64.DEFAULT), charset("UTF-8"))
        } catch (e1: Exception) {
            Log.e("Base64Helper", "$e1")
            ""
        }
    }

    /**
     * True on API level 29 and above.
     */
    @JvmStatic
    fun isAndroidQOrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    /**
     * Returns the size in bytes of the content behind uri, opened read-only through the
     * ContentResolver and measured with a FileChannel. Null context or uri, a null resolver or
     * descriptor, or any exception all give 0.
     */
    @JvmStatic
    fun getFileSize(context: Context?, uri: Uri?): Long {
        var totalSize: Long = 0
        if (context == null || uri == null) return 0
        var pfd: ParcelFileDescriptor? = null
        var fis: FileInputStream? = null
        var channel: FileChannel? = null
        try {
            val resolver = context.contentResolver
            if (resolver != null) {
                pfd = resolver.openFileDescriptor(uri, "r")
                if (pfd != null) {
                    fis = FileInputStream(pfd.fileDescriptor)
                    channel = fis.channel
                    totalSize = channel.size()
                }
            }
        } catch (e: Exception) {
            LogUtil2.error("AndroidQUtils", "getFileSize error:${e.message}")
        } finally {
            // Closes the stream, channel and descriptor in the finally block whether or not
            // measuring succeeded.
            try {
                if (fis != null) fis.close()
                if (channel != null) channel.close()
                if (pfd != null) pfd.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return totalSize
    }

    /**
     * Reports whether a type still contains unresolved variables. Example: Map<String, List<T>>
     * gives true and List<String> gives false, while wildcards always count as unresolved. Any
     * other Type, including null, throws IllegalArgumentException.
     */
    @JvmStatic
    fun hasTypeVariable(type: Type?): Boolean {
        if (type is Class<*>) {
            return false
        }
        if (type is ParameterizedType) {
            var hasVariable = false
            for (arg in type.actualTypeArguments) {
                if (hasTypeVariable(arg)) {
                    hasVariable = true
                    break
                }
            }
            return hasVariable
        }
        if (type is GenericArrayType) {
            return hasTypeVariable(type.genericComponentType)
        }
        if (type is TypeVariable<*>) {
            return true
        }
        if (type is WildcardType) {
            return true
        }
        val typeClassName = if (type == null) "null" else type.javaClass.name
        throw IllegalArgumentException("Expected a Class, ParameterizedType, or GenericArrayType, but <$type> is of type $typeClassName")
    }

    /**
     * Returns the argument at index, throwing IllegalArgumentException outside [0, size). A
     * wildcard is replaced by its first upper bound, so List<? extends Number> gives Number and
     * List<?> gives Object.
     */
    @JvmStatic
    fun getTypeArgument(index: Int, type: ParameterizedType): Type {
        val typeArguments = type.actualTypeArguments
        if (index < 0 || index >= typeArguments.size) {
            throw IllegalArgumentException("Index $index not in range [0,${typeArguments.size}) for $type")
        }
        val argument = typeArguments[index]
        return if (argument is WildcardType) {
            val upperBounds = argument.upperBounds
            upperBounds[0]
        } else argument
    }

    @JvmStatic
    fun isAndroidOreoOrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    /**
     * Logs the source params, then posts one DownloadOutcome on the default EventBus from the
     * calling thread. Subscribers of that event type receive it according to their own thread
     * mode.
     */
    @JvmStatic
    fun postStreamSyncEvent(syncInfo: SyncInfo, downloadResult: ResponseInfo, sourceParams: StreamSyncFileParams, shareInfo: Any?) {
        LogUtil2.debug("CloudDiskSyncNotifier", "streamSyncFileParams:$sourceParams")
        // Subscribers receive the transfer's params wrapped together with shareInfo, carrying the
        // result of the source params.
        val wrap = StreamSyncFileParamsWrap(syncInfo, shareInfo, null)
        wrap.result = sourceParams.result
        EventBus.getDefault().post(DownloadOutcome(syncInfo, downloadResult, wrap))
    }

    /**
     * Width matches the parent and height wraps the content.
     */
    @JvmStatic
    fun createFullWidthLayoutParams(): FrameLayout.LayoutParams {
        return FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Case-sensitive suffix test like isBmpFile: "a.GIF" gives false and null gives false.
     */
    @JvmStatic
    fun isGifFile(path: String?): Boolean {
        return path?.endsWith("gif") == true
    }

    /**
     * Posts the JSON of a new RecallReserved to the recall URL built with factory argument 91.
     * Otherwise it matches postRecallDataLegacy.
     */
    @JvmStatic
    @Throws(CloudException::class)
    fun postRecallData(data: String?): Response {
        val recall = RecallReserved()
        val headers = HttpClientHelper.buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance())
        val url = DefaultURLFactory.getInstance().get(91, 65536, "recall")
        val body = CloudUtils.toJson(recall)
        return HttpClientHelper.getInstance().post(headers, url, body)
    }

    /**
     * Only a lower bound is checked, so every code from 200 upward returns true and 199 returns
     * false.
     */
    @JvmStatic
    fun isSuccessCode(code: Int): Boolean = code >= 200

    /**
     * Returns AppPackageHelper.decode applied to a fixed constant, and decodes it again on every
     * call.
     */
    @JvmStatic
    fun getDecodedString(): String {
        return AppPackageHelper.decode("kgf|mf|2''kge&gxxg&}{mzkmf|mz&ikkg}f|afng")
    }

    /**
     * True only for codes 101 through 199: 100 gives false, 150 gives true and 200 gives false.
     */
    @JvmStatic
    fun isInformationalCode(code: Int): Boolean {
        if (code >= 101) {
            return code < 200
        }
        return false
    }

    /**
     * Returns an existing path unchanged. If createNewFile throws IOException, for example because
     * the parent directory is missing, it returns null.
     */
    @JvmStatic
    fun createFileIfAbsent(path: String): File? {
        var file: File? = File(path)
        if (!file!!.exists()) {
            try {
                file.createNewFile()
            } catch (e: IOException) {
                file = null
            }
        }
        return file
    }

    /**
     * The phone check runs first, and null fails both checks, giving false.
     */
    @JvmStatic
    fun isPhoneOrEmail(input: String?): Boolean {
        return isValidPhoneNumber(input) || isEmailAddress(input)
    }

    /**
     * Does nothing when service is null or has no ErrorReporter capability.
     */
    @JvmStatic
    fun reportError(service: HttpDnsService?, message: String, throwable: Throwable) {
        service?.getCapability(ErrorReporter::class.java)?.log(message, throwable)
    }

    /**
     * okio opens the file for writing from the start, so existing content is replaced.
     */
    @JvmStatic
    fun toSink(file: File): Sink {
        return file.sink()
    }

    /**
     * Wraps source so reads return decompressed bytes. No data is read until the caller reads from
     * it.
     */
    @JvmStatic
    fun toGzip(source: Source): GzipSource {
        return GzipSource(source)
    }

    /**
     * Same launch flow as startAccountActivity, with a different request type plus the flag and a
     * request code as extras. The activity is started with startActivity, so the request code
     * reaches the target only as an extra.
     */
    @JvmStatic
    fun startAccountActivityWithFlag(context: Context, pkg: String?, flag: Boolean) {
        val intent = Intent(AccountUtils.getIntentAction()).apply {
            putExtra(AccountKeys.KEY_APP_INFO, AppInfo.toJson(createAccountInfo(context, pkg)))
            putExtra(AccountKeys.KEY_REQUEST_TYPE, 43690)
            putExtra(AccountKeys.KEY_FLAG, flag)
            putExtra(AccountKeys.KEY_REQUEST_CODE, 1002)
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            if (context !is Activity) {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }
        setTargetPackage(context, intent)
        if (context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            context.startActivity(intent)
        }
    }

    /**
     * When useTest is false, it returns the fixed default host. When useTest is true, it returns
     * the test host, or "" if TestAreaEnv throws anything, since the Throwable is swallowed.
     */
    @JvmStatic
    fun getHostUrl(useTest: Boolean): String {
        var testUrl = ""
        try {
            testUrl = TestAreaEnv.getHostTest()
        } catch (throwable: Throwable) {
        }
        val defaultUrl = "https://usertrace.example"
        return if (!useTest) defaultUrl else testUrl
    }

    /**
     * Buffers a raw Source. unzip uses it to read entries, and closing the buffer also closes the
     * wrapped source.
     */
    @JvmStatic
    fun toBuffer(source: Source): BufferedSource {
        return source.buffer()
    }

    /**
     * Compares thread identity with the main looper's thread.
     */
    @JvmStatic
    fun isMainThread(): Boolean = Looper.getMainLooper().thread === Thread.currentThread()

    /**
     * Buffers a raw Sink. The caller must flush or close it, or buffered bytes are never written.
     */
    @JvmStatic
    fun toBuffer(sink: Sink): BufferedSink {
        return sink.buffer()
    }

    /**
     * Encodes with flags 0, the platform DEFAULT: standard alphabet, output wrapped into lines and
     * ended with a newline, unlike the single-line output of encodeBase64Wrapped. The text bytes
     * are taken as UTF-8.
     */
    @JvmStatic
    fun encodeBase64(str: String): String {
        return try {
            String(Base64.encode(str.toByteArray(), 0), charset("UTF-8"))
        } catch (e: Exception) {
            Logger.error("Base64Util", e)
            ""
        }
    }

    /**
     * Same as getAppVersionName, but for any package. An unknown package prints the error and
     * returns "".
     */
    @JvmStatic
    fun getPackageVersionName(context: Context, packageName: String): String? {
        return try {
            context.packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e1: PackageManager.NameNotFoundException) {
            e1.printStackTrace()
            ""
        }
    }

    /**
     * Form encoding turns spaces into '+' rather than "%20".
     */
    @JvmStatic
    fun urlEncode(value: String?): String {
        // UTF-8 form encoding; null gives "".
        return if (value == null) "" else URLEncoder.encode(value, "UTF-8")
    }

    /**
     * Formats epoch milliseconds as local time in the default time zone, to whole seconds.
     */
    @JvmStatic
    fun formatTime(time: Long): String {
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(time))
    }

    /**
     * Returns -1 for null, empty or unparsable input: "42" gives 42, while "4.2" and " 42" give -1
     * because parseInt does not trim. An actual "-1" therefore cannot be told apart from a
     * failure.
     */
    @JvmStatic
    fun parseIntSafely(value: String?): Int {
        if (!TextUtils.isEmpty(value)) {
            try {
                return Integer.parseInt(value)
            } catch (e: NumberFormatException) {
                McsLog.error("parseInt--NumberFormatException" + e.message)
            }
        }
        return -1
    }
}
