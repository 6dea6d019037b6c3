/*
 * Sends one update check for a batch of configs and decodes the answer. The request is built from
 * the items, the product id and the MatchConditions for the given type. It is then encoded with
 * its ADAPTER, gzipped, URL-safe Base64-encoded into a body query parameter and sent through the
 * HttpClient with a product-id header. A successful response with a body is un-gzipped and
 * decoded. A failed response, an IOException or a TimeoutException is logged and yields a
 * CheckUpdateResponse holding the HTTP code, or -1.
 */
package com.heytap.nearx.cloudconfig.request

import base.common.log.Logger
import base.common.net.http.HttpClient
import base.common.net.http.HttpRequest
import base.common.net.http.HttpResponse
import com.coloros.cloud.util.CloudUtils3
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigItem
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigRequest
import com.heytap.nearx.cloudconfig.bean.CheckUpdateResponse
import com.heytap.nearx.cloudconfig.bean.SystemCondition
import com.heytap.nearx.cloudconfig.condition.MatchConditions
import java.util.Base64
import okio.ByteString
import okio.GzipSink
import okio.buffer
import okio.sink
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.concurrent.TimeoutException

private const val TAG = "Request"

class UpdateChecker(private val client: HttpClient, private val logger: Logger, private val productId: String, private val matchConditions: MatchConditions) {


    /**
     * request the update config info
     * @param checkUpdateUrl update check endpoint
     * @param items configs to check, with their local versions
     */
    fun checkUpdate(checkUpdateUrl: String, items: List<CheckUpdateConfigItem>, type: Int): CheckUpdateResponse {
        // forType picks the conditions for this type; their fields fill the SystemCondition and
        // custom params, and the last field is an empty ByteString.
        val configPersistent = matchConditions.forType(type)
        val checkUpdateRequest = CheckUpdateConfigRequest(items, productId,
                SystemCondition(configPersistent.channelId, configPersistent.buildNumber, configPersistent.region,
                        configPersistent.model, configPersistent.romVersion, configPersistent.osVersion,
                        configPersistent.androidVersion, configPersistent.brand, configPersistent.packageName,
                        configPersistent.appVersion, configPersistent.sdkVersion),
                configPersistent.customParams, ByteString.EMPTY)

        // gzip the encoded request before Base64 encoding
        val requestBytes = CheckUpdateConfigRequest.ADAPTER.encode(checkUpdateRequest)
        // The inner use closes the gzip sink before toByteArray runs, which flushes the gzip
        // trailer into the stream; reading the bytes earlier would miss it.
        val gzipBytes = ByteArrayOutputStream(requestBytes.size).use { stream ->
            GzipSink(stream.sink()).buffer().use { it.write(requestBytes) }
            stream.toByteArray()
        }
        // The URL-safe alphabet keeps "+" and "/" out of the query string; "=" padding is still
        // written.
        val compressedBody = Base64.getUrlEncoder().encodeToString(gzipBytes)

        var url = checkUpdateUrl
        // A URL that already holds "?x=1" gets "&body=…" appended; one without "?" gets "?body=…".
        url += if (url.contains("?")) {
            "&"
        } else {
            "?"
        }

        url += "body=" + compressedBody +
                "&cloudConfigVersion=" + "2.3.2.5"

        val builder = HttpRequest.Builder()
        builder.url(url)
        builder.addHeader("cloud_conf_product_id", checkUpdateRequest.productId ?: "")
        builder.timeout(10000, 10000, -1)

        val request = builder.build()

        var response: HttpResponse? = null
        try {
            response = client.execute(request)
            // Decoding happens only for a success code with a non-null body; anything else falls
            // through to the warning with code, message, headers and body text.
            if (response.isSuccess && response.body != null) {
                val checkUpdateResp = CheckUpdateResponse.ADAPTER.decode(CloudUtils3.unGzip(response.body
                        ?: throw NullPointerException()))
                logger.debug(TAG, "url: ${request.url} \n request: $checkUpdateRequest \n response: $checkUpdateResp")
                return checkUpdateResp
            } else {
                logger.warn(TAG, "url: ${request.url} , request: $checkUpdateRequest" +
                        " \n error response: code[${response.code}], reason: ${response.message}, " +
                        "\n header[${response.headers}],\n body:[${response.body?.let { String(it) }}] ")
            }
        } catch (e: IOException) {
            logger.warn(TAG, "url: ${request.url} , request: $checkUpdateRequest \n error :${e} ")
        } catch (e: TimeoutException) {
            logger.warn(TAG, "url: ${request.url} , request: $checkUpdateRequest \n error :${e}  ")
        }

        // Reached after a non-success response or a caught exception. The code is the response's
        // when execute returned, otherwise -1; any other exception type propagates to the caller.
        return CheckUpdateResponse(response?.code ?: -1)
    }
}
