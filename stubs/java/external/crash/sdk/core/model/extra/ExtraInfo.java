/*
 * Stand-in for the crash reporting SDK's extra report data (see CacheManager); carries nothing.
 */
package external.crash.sdk.core.model.extra;

public class ExtraInfo {
}
