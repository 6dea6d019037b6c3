package base.common.net.http

import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * The config SDK's HTTP client (OkHttp underneath).
 */
class HttpClient @JvmOverloads constructor(private val client: OkHttpClient = OkHttpClient()) {

    @Throws(IOException::class)
    fun execute(request: HttpRequest): HttpResponse {
        var c = client
        if (request.connectTimeout > 0 || request.readTimeout > 0 || request.writeTimeout > 0) {
            val builder = client.newBuilder()
            if (request.connectTimeout > 0) builder.connectTimeout(request.connectTimeout.toLong(), TimeUnit.MILLISECONDS)
            if (request.readTimeout > 0) builder.readTimeout(request.readTimeout.toLong(), TimeUnit.MILLISECONDS)
            if (request.writeTimeout > 0) builder.writeTimeout(request.writeTimeout.toLong(), TimeUnit.MILLISECONDS)
            c = builder.build()
        }
        val okRequest = Request.Builder().url(request.url).apply {
            request.headers.forEach { (name, value) -> addHeader(name, value) }
        }.get().build()
        c.newCall(okRequest).execute().use { response ->
            return HttpResponse(response.code(), response.message(), response.headers().toMultimap(),
                    response.body()?.bytes())
        }
    }
}
