package base.common.net.http

/**
 * The answer to an [HttpRequest]: status, message, headers and the whole body.
 */
class HttpResponse(
    val code: Int,
    val message: String,
    val headers: Map<String, List<String>>,
    val body: ByteArray?
) {
    val isSuccess: Boolean
        get() = code in 200..299
}
