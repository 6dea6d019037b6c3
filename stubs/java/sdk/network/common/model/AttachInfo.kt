package sdk.network.common.model

/**
 * Stand-in for the vendor network SDK's per-request tag: whether the request is attached to the
 * SDK's tracking and whether its DNS entries refresh themselves.
 */
class AttachInfo(private val attached: Boolean = true, private val autoRefresh: Switch? = null) {

    fun isAttached(): Boolean = attached

    fun switch(): Switch? = autoRefresh

    class Switch(private val enabled: Boolean) {
        fun isEnabled(): Boolean = enabled
    }
}
