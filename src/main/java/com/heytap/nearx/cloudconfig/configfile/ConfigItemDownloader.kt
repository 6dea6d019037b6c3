/*
 * Downloads the file of one config update over HTTP to a temporary path, then reads a binary
 * header, checks the signed block against the public key and, if the check passes, writes the
 * remaining payload to its own file. getValue runs the download and then the parse, and wraps the
 * outcome with a ConfigItem built from the update's code, type and version. getSource goes instead
 * through a lazily built ResultLoaderProvider over this downloader. Download and parse failures go
 * to the listener and become a false result instead of being thrown.
 */
package com.heytap.nearx.cloudconfig.configfile

import base.common.net.http.HttpClient
import base.common.net.http.HttpRequest as Request
import base.crypto.sign.util.SignatureChecker
import com.coloros.cloud.util.CloudUtils3.callFilePathDefault
import com.coloros.cloud.util.CloudUtils3.toBuffer
import com.coloros.cloud.util.CloudUtils3.toSink
import okio.source
import com.heytap.nearx.cloudconfig.bean.ConfigItem
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem
import com.heytap.nearx.cloudconfig.core.ConfigMapper
import com.heytap.nearx.cloudconfig.request.LocalConfigStore as DirConfig
import com.heytap.nearx.cloudconfig.listener.DownloadListener
import java.io.File
import kotlin.math.min

class ConfigItemDownloader(
        private val dirConfig: DirConfig,
        private val client: HttpClient,
        private val listener: DownloadListener?,
        private val configItem: UpdateConfigItem,
        private val publicKey: String,
        private val timeout: Int
) : ConfigMapper {
    /**
     * Built once, on the first getSource call, around this downloader.
     */
    private val dirSource by lazy { ResultLoaderProvider(this).invoke() }

    /**
     * Download and parse errors are caught below, but a null configCode, type or version throws a
     * NullPointerException here.
     */
    override fun getValue(): SourceDownRet {
        val tempFile = downloadConfigItem()
        val ret = if (tempFile != null) {
            parse(tempFile)
        } else {
            Pair(false, null)
        }
        // A failed download gives Pair(false, null), so the result carries no payload path.
        return SourceDownRet(ret.first, ret.second, ConfigItem(configItem.configCode!!, configItem.type!!, configItem.version!!))
    }

    fun getSource(): SourceDownRet {
        return dirSource.getValue()
    }

    /**
     * Returns the written file's path, or null when the url is null, the response is not a
     * success, or any step throws. A success with no body still returns the path of an empty file.
     */
    private fun downloadConfigItem(): String? {
        try {
            val url = this.configItem.url
            if (url != null) {
                this.listener?.report(0)
                val request = Request.Builder()
                        .apply {
                            url(url)
                            // The second value caps the caller's timeout at 30000, so 45000
                            // becomes 30000 and 5000 stays 5000.
                            timeout(10000, min(timeout, 30000), -1)
                        }
                        .build()
                val response = client.execute(request)
                if (response.isSuccess) {
                    // The temp file is keyed by config code and version, so a later download of
                    // the same version writes to the same path.
                    val path = dirConfig.callFilePathDefault(configItem.configCode!!, configItem.version!!, tempFile = "temp_file")
                    toBuffer(toSink(File(path))).apply {
                        try {
                            response.body?.let {
                                write(it)
                            }
                            flush()
                        } finally {
                            // Closing in finally releases the file even when the write throws, and
                            // the exception then reaches the outer catch.
                            close()
                        }
                    }
                    return path
                }
            }
        } catch (e: Exception) {
            listener?.report(e)
        }
        return null
    }

    /**
     * Returns (true, payload path) only when the signature check passes; any read error, such as a
     * file shorter than its header says, gives (false, null).
     */
    private fun parse(path: String): Pair<Boolean, String?> {
        var openSource: java.io.Closeable? = null
        try {
            listener?.report(1)
            val source = toBuffer(File(path).source())
            openSource = source
            var ret = false
            var filePath: String? = null

            val magic = source.readShort()
            val version = source.readShort()
            val length = source.readInt()

            val sigLen = source.readShort()
            val sigContent = source.readByteArray(sigLen.toLong())

            val contentVersion = source.readInt()
            val flag = source.readByte()

            // the block after the header fields is the one checked against the public key
            val contentLen = length - 2 - sigLen - 4 - 1
            val contentBody = source.readByteArray(contentLen.toLong())

            // Everything after the signed block, up to end of file, is the payload.
            val content = source.readByteArray()
            source.close()

            if (!SignatureChecker.check(content, contentBody, this.publicKey)) {
                listener?.report(-101)
                listener?.report(IllegalArgumentException("配置项文件头部签名校验失败....请检查下载配置项文件是否正常"))
            } else {
                // The payload path uses the version from the file header, not the version of the
                // update item.
                val recoveryPath = dirConfig.callFilePathDefault(configItem.configCode.toString(), contentVersion, tempFile = "temp_config")
                toBuffer(toSink(File(recoveryPath))).apply {
                    try {
                        write(content)
                        flush()
                    } finally {
                        close()
                    }
                }
                filePath = recoveryPath
                ret = true
                // The downloaded file is deleted only after a successful check; after a failed
                // check it is left in place.
                File(path).delete()
            }
            return Pair(ret, filePath)
        } catch (e: Exception) {
            // Closes the source only on the error path, since the normal path already closed it
            // after reading.
            openSource?.close()
            listener?.report(e)
        }
        return Pair(false, null)
    }
}
