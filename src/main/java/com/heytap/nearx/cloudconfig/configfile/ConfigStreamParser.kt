/*
 * Reads a signed config package from a stream and, when it carries a newer version, writes its
 * content to a temp config file. getValue reads a header, then the name, version, type and
 * signature. It then either stops early or checks the signature with publicKey before writing. The
 * caller's newTrace lambda supplies the trace that records type, version and path. getResult
 * builds a StreamLoader around this parser on first use and returns its value. Any failure,
 * including a parse or write exception, is swallowed and yields an invalid SourceDownRet.
 */
package com.heytap.nearx.cloudconfig.configfile

import base.crypto.sign.util.SignatureChecker
import com.coloros.cloud.util.CloudUtils3.toBuffer
import com.coloros.cloud.util.CloudUtils3.toSink
import com.heytap.nearx.cloudconfig.bean.ConfigItem
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.core.ConfigMapper
import com.heytap.nearx.cloudconfig.request.LocalConfigStore
import java.io.File
import java.io.InputStream
import kotlin.Lazy
import okio.BufferedSource
import okio.buffer
import okio.source

/**
 * Parse a config package stream, verify its signature and store
 * its content as a temp config file.
 *
 * see [ConfigFileDecompressor]
 */
class ConfigStreamParser constructor(private val dirConfig: LocalConfigStore, private val inputStream: InputStream, private val publicKey: String, private val newTrace: (String?) -> ConfigTrace) : ConfigMapper {
    /**
     * Filled from the package during getValue; stays empty if parsing stops before the name.
     */
    private var configName = ""

    private val resultLoader: Lazy<StreamLoader> = lazy(StreamLoaderProvider(this))

    fun getResult(): SourceDownRet {
        return resultLoader.value.getValue()
    }

    override fun getValue(): Any {
        var configTrace: ConfigTrace? = null
        inputStream.use {
            try {
                val source: BufferedSource = it.source().buffer()
                //**************read package***************
                source.readShort()
                source.readShort()
                //length of the item header and signature
                val packageLength = source.readInt()

                //**************read item*****************
                //config name length
                val nameLength = source.readShort()
                //config name
                val nameBytes = source.readByteArray(nameLength.toLong())

                //config version
                val itemVersion = source.readInt()
                //config type
                val type = source.readByte().toInt()
                //config signature: the length minus name length field, name, version and type
                source.readByteArray((packageLength - 2 - nameLength - 4 - 1).toLong()).run {
                    //config content
                    val fileBytes = source.readByteArray()
                    // The signature array is the receiver of run and fileBytes took all remaining
                    // bytes, so the source is no longer needed; use also closes inputStream.
                    source.close()
                    configName = nameBytes.toString(Charsets.UTF_8)
                    //config name becomes part of a file name and must not contain path components
                    if (!isPlainFileName(configName)) return@use
                    //if configName has loaded, skip this configName
                    if (dirConfig.isDataLoaded(configName, itemVersion)) return@use
                    //重新计算当前版本
                    val curVersion = dirConfig.getDataVersion(configName)

                    //如果已经配置，则不进行下载
                    val pathIfExist = dirConfig.buildConfigPath(configName, curVersion, type)
                    // Stops without a result when the stored version is at least the incoming one
                    // and its file exists, for example stored 5 and incoming 4. The trace still
                    // gets the existing file's type, version and path, but configTrace stays null.
                    if (curVersion >= itemVersion && File(pathIfExist).exists()) {
                        val existingTrace = newTrace.invoke(configName)
                        existingTrace.type = type
                        existingTrace.version = curVersion
                        existingTrace.path = pathIfExist
                        return@use
                    }
                    // Before this point, names that are not plain file names and items that
                    // dirConfig reports as loaded end the parse with no result. Here the signature
                    // bytes (this) and publicKey are checked against the content; on failure
                    // nothing is written.
                    if (!SignatureChecker.check(fileBytes, this, publicKey)) return@use
                    fileBytes.run {
                        // Content goes to a temp_config path for the incoming version; finally
                        // closes the sink even when the write throws.
                        val target = dirConfig.buildConfigPath(configName, itemVersion, endfix = "temp_config")
                        val destFile = toBuffer(toSink(File(target)))
                        try {
                            destFile.write(this)
                            destFile.flush()
                        } finally {
                            destFile.close()
                        }
                        val configTraceTemp = newTrace.invoke(configName)
                        configTraceTemp.type = type
                        configTraceTemp.version = itemVersion
                        configTraceTemp.path = target
                        // The incoming version is stored under the trace's name. configTrace is
                        // set only on this path, so only here is the result valid.
                        configTraceTemp.getConfigStore().setDataVersion(configTraceTemp.name, itemVersion)
                        configTrace = configTraceTemp
                        return@use
                    }
                }
            } catch (e: Exception) {
            }
        }

        // configTrace is captured and changed inside the use lambda, so it cannot be smart cast
        // and needs !!.
        return if (configTrace == null) {
            SourceDownRet(false, "", null)
        } else {
            SourceDownRet(true, configTrace!!.path, ConfigItem(configTrace!!.name, configTrace!!.type, configTrace!!.version))
        }
    }

    /**
     * Rejects ".", ".." and names containing '/', '\\' or NUL, such as "a/b"; any other name
     * passes, including an empty one.
     */
    private fun isPlainFileName(name: String): Boolean {
        return name != "." && name != ".." &&
                !name.contains('/') && !name.contains('\\') && !name.contains('\u0000')
    }
}
