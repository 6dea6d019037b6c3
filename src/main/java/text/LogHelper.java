/*
 * Most public methods are aliases. Each one-string starter wraps the StringBuilder constructor,
 * and each join-style builder and concat delegates to join. Each log method passes its two values
 * to text and then to one of four private level writers, err, warn, info and dbg; logVerbose
 * writes to Log.v directly. No state is kept between calls, so the argument order (value parts
 * first, tag last) is the only contract.
 */
package text;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared helpers behind the app's log lines: StringBuilder starters, "message + value" loggers
 * that write to android.util.Log under the given tag, and a few string, path, map and
 * interpolation helpers.
 * <p>
 * A log call takes either (prefix, value, tag), logged as prefix followed by the value, or
 * (throwable, message, tag), logged as the message followed by the throwable's message.
 */
public final class LogHelper {

    private LogHelper() {
    }

    // ---------------------------------------------------------------- builders

    private static StringBuilder join(Object... parts) {
        // Parts are appended left to right through StringBuilder.append(Object), which writes
        // "null" for a null part, so join(null, 5) gives "null5".
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            // A Throwable part is appended by its toString, with no stack trace.
            sb.append(part);
        }
        return sb;
    }

    /**
     * Every one-string starter goes through the StringBuilder(String) constructor, which throws
     * NullPointerException for a null argument, unlike the Object joins below, which print "null".
     */
    public static StringBuilder builder(String s) { return new StringBuilder(s); }
    public static StringBuilder newBuilder(String s) { return new StringBuilder(s); }
    public static StringBuilder startMessage(String s) { return new StringBuilder(s); }
    public static StringBuilder startBuilder(String s) { return new StringBuilder(s); }
    public static StringBuilder newMessage(String s) { return new StringBuilder(s); }
    public static StringBuilder buildMessage(String s) { return new StringBuilder(s); }
    public static StringBuilder newLogBuilder(String s) { return new StringBuilder(s); }
    public static StringBuilder start(String s) { return new StringBuilder(s); }
    public static StringBuilder buildLogMessage(String s) { return new StringBuilder(s); }
    public static StringBuilder startLog(String s) { return new StringBuilder(s); }
    public static StringBuilder create(String s) { return new StringBuilder(s); }
    public static StringBuilder builderOf(String s) { return new StringBuilder(s); }
    /**
     * The returned builder is new each call, so callers can keep appending without affecting
     * others.
     */
    public static StringBuilder createBuilder(String s) { return new StringBuilder(s); }

    /**
     * The result stays open for further appends, e.g. builder("size=", 4).append(" bytes") gives
     * "size=4 bytes".
     */
    public static StringBuilder builder(Object a, Object b) { return join(a, b); }

    /**
     * The three-part joins differ only in name and all return join(a, b, c), e.g. ("id ", 7, "
     * done") gives "id 7 done".
     */
    public static StringBuilder buildMessage(Object a, Object b, Object c) { return join(a, b, c); }
    public static StringBuilder beginMessage(Object a, Object b, Object c) { return join(a, b, c); }
    public static StringBuilder buildLog(Object a, Object b, Object c) { return join(a, b, c); }
    public static StringBuilder joinMessage(Object a, Object b, Object c) { return join(a, b, c); }
    public static StringBuilder builderWithInt(Object a, Object b, Object c) { return join(a, b, c); }
    public static StringBuilder builderWithValue(Object a, Object b, Object c) { return join(a, b, c); }
    public static StringBuilder newBuilderWithCount(Object a, Object b, Object c) { return join(a, b, c); }
    /**
     * Number parts are appended in their plain decimal form; no padding or grouping is applied.
     */
    public static StringBuilder startMessageWithValue(Object a, Object b, Object c) { return join(a, b, c); }

    /**
     * Also a plain three-part join: an exception passed here is appended by its toString, not
     * unwrapped as in the log calls.
     */
    public static StringBuilder startBuilderWithError(Object a, Object b, Object c) { return join(a, b, c); }

    /**
     * The five-part builders are all join(a, b, c, d, e) under different names.
     */
    public static StringBuilder buildMessage(Object a, Object b, Object c, Object d, Object e) { return join(a, b, c, d, e); }
    public static StringBuilder builder(Object a, Object b, Object c, Object d, Object e) { return join(a, b, c, d, e); }
    public static StringBuilder newBuilder(Object a, Object b, Object c, Object d, Object e) { return join(a, b, c, d, e); }
    public static StringBuilder build(Object a, Object b, Object c, Object d, Object e) { return join(a, b, c, d, e); }
    public static StringBuilder concatBuilder(Object a, Object b, Object c, Object d, Object e) { return join(a, b, c, d, e); }
    public static StringBuilder concatToBuilder(Object a, Object b, Object c, Object d, Object e) { return join(a, b, c, d, e); }
    /**
     * join copies its varargs into a fresh array per call, so passing the same object twice
     * appends it twice.
     */
    public static StringBuilder joinBuilder(Object a, Object b, Object c, Object d, Object e) { return join(a, b, c, d, e); }

    /** Appends the four parts to the given builder and returns it. */
    public static StringBuilder appendAll(StringBuilder sb, Object a, Object b, Object c, Object d) {
        // This writes into the caller's builder and returns that same builder rather than a copy,
        // so it changes even when the return value is ignored. A null sb throws
        // NullPointerException.
        return sb.append(a).append(b).append(c).append(d);
    }

    /**
     * This and appendMessage below only forward to appendAll.
     */
    public static StringBuilder appendParts(StringBuilder sb, Object a, Object b, Object c, Object d) {
        return appendAll(sb, a, b, c, d);
    }

    public static StringBuilder appendMessage(StringBuilder sb, Object a, Object b, Object c, Object d) {
        return appendAll(sb, a, b, c, d);
    }

    // ---------------------------------------------------------------- strings

    public static String concat(Object a) { return String.valueOf(a); }
    /**
     * Null parts become "null" here as in join, and a long or int is written in plain decimal, so
     * concatLong("bytes=", 1024L) gives "bytes=1024".
     */
    public static String concat(Object a, Object b) { return join(a, b).toString(); }
    public static String concat(Object a, Object b, Object c) { return join(a, b, c).toString(); }
    public static String concatTwo(Object a, Object b) { return join(a, b).toString(); }
    public static String concatLong(Object a, Object b) { return join(a, b).toString(); }
    public static String concatFour(Object a, Object b, Object c, Object d) { return join(a, b, c, d).toString(); }
    public static String buildMessage(Object a, Object b) { return join(a, b).toString(); }
    /**
     * This returns text, unlike the builder-returning five-part joins above with the same argument
     * shape.
     */
    public static String joinMessage(Object a, Object b, Object c, Object d, Object e) { return join(a, b, c, d, e).toString(); }

    /** Tag prefix plus tag, e.g. "Cloud.SDK." + "JsonReaderHelper". */
    public static String joinTag(String head, String tag) { return head + tag; }

    /** Directory plus name; the directory is expected to end with a separator. */
    public static String joinPath(String dir, String name) { return dir + name; }
    /**
     * This is the same plain concatenation as joinPath, and no separator is inserted, so
     * ("/data/cache", "a.log") gives "/data/cachea.log".
     */
    public static String concatPath(String dir, String name) { return dir + name; }

    /**
     * Each call builds a new HashMap. When k1 equals k2, the second value replaces the first and
     * the map holds one entry.
     */
    public static Map<String, String> mapOf(String k1, String v1, String k2, String v2) {
        Map<String, String> map = new HashMap<>();
        map.put(k1, v1);
        map.put(k2, v2);
        return map;
    }

    /** Puts the uri (as text) and its md5 into the bundle under the given keys. */
    public static void putMetadata(Uri uri, Bundle bundle, String uriKey, String md5Key, String md5) {
        // A null uri throws NullPointerException before anything is stored. A null md5 is stored
        // as a null string value.
        bundle.putString(uriKey, uri.toString());
        bundle.putString(md5Key, md5);
    }

    /**
     * This only forwards to putMetadata with the same argument order.
     */
    public static void putUriWithMd5(Uri uri, Bundle bundle, String uriKey, String md5Key, String md5) {
        putMetadata(uri, bundle, uriKey, md5Key, md5);
    }

    public static void putSoftReference(Drawable drawable, SparseArray<SoftReference<Drawable>> cache, int key) {
        // Any entry already at key is replaced. The drawable is held only softly, so a reader must
        // expect get() to return null once the garbage collector has cleared it.
        cache.put(key, new SoftReference<>(drawable));
    }

    // ---------------------------------------------------------------- maths

    /** (a - b) * t + c: moves from c towards a by the fraction t when c == b. */
    public static float interpolate(float a, float b, float t, float c) { return (a - b) * t + c; }

    /** (a - b) * t + c, e.g. (1 - f) * target + current * f. */
    public static float smoothStep(int a, float b, float t, float c) { return (a - b) * t + c; }

    /** (a - b) / n + c: closes 1/n of the gap from b to a. */
    public static int smoothValue(int a, int b, int n, int c) { return (a - b) / n + c; }

    // ---------------------------------------------------------------- log calls

    private static String text(Object a, Object b) {
        // A Throwable first argument swaps the roles: b becomes the prefix and getMessage()
        // follows. For example, (new IOException("disk full"), "write failed: ") gives "write
        // failed: disk full", and a throwable with no message ends in "null". The stack trace is
        // not logged.
        if (a instanceof Throwable) {
            return String.valueOf(b) + ((Throwable) a).getMessage();
        }
        // Any other first argument is the prefix, so ("count=", 3) gives "count=3", and a null on
        // either side prints as "null".
        return String.valueOf(a) + b;
    }

    /**
     * The four level writers differ only in the Log priority they use; the tag is passed on
     * unchanged.
     */
    private static void err(Object a, Object b, String tag) { Log.e(tag, text(a, b)); }
    private static void warn(Object a, Object b, String tag) { Log.w(tag, text(a, b)); }
    private static void info(Object a, Object b, String tag) { Log.i(tag, text(a, b)); }
    private static void dbg(Object a, Object b, String tag) { Log.d(tag, text(a, b)); }

    // errors
    public static void logException(Object a, Object b, String tag) { err(a, b, tag); }
    /**
     * Every method in this group writes at error level through err; none of them passes the
     * throwable itself to Log, so no stack trace is printed.
     */
    public static void logError(Object a, Object b, String tag) { err(a, b, tag); }
    public static void e(Object a, Object b, String tag) { err(a, b, tag); }
    public static void error(Object a, Object b, String tag) { err(a, b, tag); }
    public static void errorWithException(Object a, Object b, String tag) { err(a, b, tag); }
    public static void errorWithValue(Object a, Object b, String tag) { err(a, b, tag); }
    public static void logThrowable(Object a, Object b, String tag) { err(a, b, tag); }
    public static void logExceptionMessage(Object a, Object b, String tag) { err(a, b, tag); }
    public static void logExceptionWithBuilder(Object a, Object b, String tag) { err(a, b, tag); }
    public static void logWithError(Object a, Object b, String tag) { err(a, b, tag); }
    public static void logWithException(Object a, Object b, String tag) { err(a, b, tag); }
    public static void logBuilderError(Object a, Object b, String tag) { err(a, b, tag); }
    public static void appendErrorAndLog(Object a, Object b, String tag) { err(a, b, tag); }
    public static void concatAndLogError(Object a, Object b, String tag) { err(a, b, tag); }
    public static void logConcatError(Object a, Object b, String tag) { err(a, b, tag); }
    public static void logFailure(Object a, Object b, String tag) { err(a, b, tag); }
    /**
     * logResponse writes at error level as well, whatever the response text holds.
     */
    public static void logResponse(Object a, Object b, String tag) { err(a, b, tag); }

    // warnings
    public static void logWarning(Object a, Object b, String tag) { warn(a, b, tag); }
    /**
     * Every method in this group writes at warning level through warn.
     */
    public static void logWarn(Object a, Object b, String tag) { warn(a, b, tag); }
    public static void LOGW(Object a, Object b, String tag) { warn(a, b, tag); }
    public static void logConcatWarn(Object a, Object b, String tag) { warn(a, b, tag); }
    public static void warnWithValue(Object a, Object b, String tag) { warn(a, b, tag); }

    // info
    public static void logInfo(Object a, Object b, String tag) { info(a, b, tag); }
    /**
     * Both write at info level through info.
     */
    public static void logInfoValue(Object a, Object b, String tag) { info(a, b, tag); }
    public static void logInfoAppend(Object a, Object b, String tag) { info(a, b, tag); }

    // verbose
    public static void logVerbose(Object a, Object b, String tag) { Log.v(tag, text(a, b)); }

    // debug
    public static void d(Object a, Object b, String tag) { dbg(a, b, tag); }
    /**
     * Every method from here to the end writes at debug level through dbg.
     */
    public static void debug(Object a, Object b, String tag) { dbg(a, b, tag); }
    public static void LOGD(Object a, Object b, String tag) { dbg(a, b, tag); }
    public static void logDebug(Object a, Object b, String tag) { dbg(a, b, tag); }
    public static void logDebugValue(Object a, Object b, String tag) { dbg(a, b, tag); }
    public static void debugObject(Object a, Object b, String tag) { dbg(a, b, tag); }
    public static void log(Object a, Object b, String tag) { dbg(a, b, tag); }
    public static void logValue(Object a, Object b, String tag) { dbg(a, b, tag); }
    public static void logWithValue(Object a, Object b, String tag) { dbg(a, b, tag); }
    public static void appendAndLog(Object a, Object b, String tag) { dbg(a, b, tag); }
    public static void appendIntAndLog(Object a, Object b, String tag) { dbg(a, b, tag); }
    public static void appendNumberAndLog(Object a, Object b, String tag) { dbg(a, b, tag); }
    public static void appendObjectAndLog(Object a, Object b, String tag) { dbg(a, b, tag); }
    public static void concatAndLog(Object a, Object b, String tag) { dbg(a, b, tag); }
    public static void logAppended(Object a, Object b, String tag) { dbg(a, b, tag); }
    public static void logAppendedText(Object a, Object b, String tag) { dbg(a, b, tag); }
    /**
     * A boolean is boxed and appended as "true" or "false".
     */
    public static void logBoolean(Object a, Object b, String tag) { dbg(a, b, tag); }
    public static void logBuilder(Object a, Object b, String tag) { dbg(a, b, tag); }
    public static void logBuilderFlag(Object a, Object b, String tag) { dbg(a, b, tag); }
    public static void logBuilderValue(Object a, Object b, String tag) { dbg(a, b, tag); }
    /**
     * A Bundle passed as a value is appended through its toString, with no expansion by this code.
     */
    public static void logBundle(Object a, Object b, String tag) { dbg(a, b, tag); }
    public static void logCode(Object a, Object b, String tag) { dbg(a, b, tag); }
    public static void logConcat(Object a, Object b, String tag) { dbg(a, b, tag); }
    public static void logFlag(Object a, Object b, String tag) { dbg(a, b, tag); }
    public static void logInt(Object a, Object b, String tag) { dbg(a, b, tag); }
    public static void logIntValue(Object a, Object b, String tag) { dbg(a, b, tag); }
    public static void logJoined(Object a, Object b, String tag) { dbg(a, b, tag); }
    public static void logMessage(Object a, Object b, String tag) { dbg(a, b, tag); }
    public static void logNumber(Object a, Object b, String tag) { dbg(a, b, tag); }
    public static void logObject(Object a, Object b, String tag) { dbg(a, b, tag); }
    public static void logSet(Object a, Object b, String tag) { dbg(a, b, tag); }
    public static void logState(Object a, Object b, String tag) { dbg(a, b, tag); }
    public static void logString(Object a, Object b, String tag) { dbg(a, b, tag); }
    public static void logStringValue(Object a, Object b, String tag) { dbg(a, b, tag); }
    public static void logTagged(Object a, Object b, String tag) { dbg(a, b, tag); }
    public static void logText(Object a, Object b, String tag) { dbg(a, b, tag); }
    public static void logWithBoolean(Object a, Object b, String tag) { dbg(a, b, tag); }
    public static void logWithBuilder(Object a, Object b, String tag) { dbg(a, b, tag); }
    public static void logWithFlag(Object a, Object b, String tag) { dbg(a, b, tag); }
    /**
     * An int value is appended in plain decimal after the prefix, e.g. ("retry ", 2) gives "retry
     * 2".
     */
    public static void logWithInt(Object a, Object b, String tag) { dbg(a, b, tag); }
    public static void logWithNumber(Object a, Object b, String tag) { dbg(a, b, tag); }
    public static void logWithObject(Object a, Object b, String tag) { dbg(a, b, tag); }
    public static void logWithString(Object a, Object b, String tag) { dbg(a, b, tag); }
    public static void logWithTag(Object a, Object b, String tag) { dbg(a, b, tag); }
    public static void printText(Object a, Object b, String tag) { dbg(a, b, tag); }
    public static void printValue(Object a, Object b, String tag) { dbg(a, b, tag); }
    /**
     * traceBundle logs at debug level like the methods above it, not at verbose level.
     */
    public static void traceBundle(Object a, Object b, String tag) { dbg(a, b, tag); }
}
