/*
 * Turns a download result into a checked plugin manifest. When the result is valid, the downloaded
 * file is gzip-decoded into a temporary path and unzipped into a final directory keyed by config
 * id and version. If it is not valid, the final directory is read as it stands. The TapManifest
 * there is parsed, and its plugin list is accepted only if every plugin has an MD5 and every other
 * file in the directory matches one of those MD5s. Otherwise an empty PluginManifest is returned.
 * The downloading flag claims the unpack and is cleared only after a manifest with plugins is
 * found.
 */
package com.heytap.nearx.cloudconfig.configfile

import com.coloros.cloud.util.CloudUtils3.callFilePathDefault
import com.coloros.cloud.util.CloudUtils
import com.coloros.cloud.util.CloudUtils3.toBuffer
import com.coloros.cloud.util.CloudUtils3.toGzip
import com.coloros.cloud.util.CloudUtils3.toSink
import okio.source
import com.coloros.cloud.util.CloudUtils3.unzip
import com.heytap.nearx.cloudconfig.bean.ConfigItem
import com.heytap.nearx.cloudconfig.bean.PluginManifest
import com.heytap.nearx.cloudconfig.core.ConfigHook
import com.heytap.nearx.cloudconfig.core.ConfigMapper
import com.heytap.nearx.cloudconfig.listener.DownloadListener
import java.io.File
import java.sql.SQLException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

class PluginManifestManager(private val dirConfig: ConfigHook, private val data: SourceDownRet, private val listener: DownloadListener?) : ConfigMapper {
    /**
     * Set when an unpack is claimed. It is cleared only when the returned manifest has plugins, so
     * after a failed check it stays set.
     */
    private var downloading = AtomicBoolean(false)
    /**
     * data.updateConfig must be non-null at first use, or a NullPointerException is thrown.
     */
    private val pluginConfig: ConfigItem by lazy { data.updateConfig!! }
    private val manifestLazy by lazy { ManifestTask(this) }
    /**
     * Goes through a lazily created ManifestTask wrapping this manager.
     */
    fun loadManifest() = manifestLazy.getValue()

    override fun getValue(): PluginManifest {
        var tempPluginDir = File(dirConfig.callFilePathDefault(pluginConfig.configId + "_plugin_temp",
                pluginConfig.version, 2))
        val finalPluginDir = File(dirConfig.callFilePathDefault(pluginConfig.configId,
                pluginConfig.version, 3)).apply {
            if (!exists()) {
                mkdirs()
            }
        }
        if (data.isDataValid) {
            listener?.report(2)
            // Unpacks when this call wins the claim, and also when the temp path is missing, even
            // if a claim is still held.
            if (downloading.compareAndSet(false, true) || !tempPluginDir.exists()) {
                try {
                    toBuffer(toSink(tempPluginDir)).use { sink ->
                        toGzip(File(data.tempConfigFile!!).source()).use { source ->
                            sink.writeAll(source)
                            sink.flush()
                        }
                    }
                    // The downloaded file is deleted before unzipping, so a failed unzip cannot be
                    // retried from it. The temp path is deleted only when unzip returns true.
                    File(data.tempConfigFile).delete()
                    if (unzip(tempPluginDir, finalPluginDir, listener)) {
                        tempPluginDir.delete()
                    }
                } catch (e: Exception) {
                    listener?.report(e)
                }
                // From here on the final directory is read, even when the unpack threw.
                tempPluginDir = finalPluginDir
            } else {
                // an unpack was already claimed and the temp dir exists: only drop the downloaded file
                File(data.tempConfigFile!!).apply {
                    if (exists()) {
                        delete()
                    }
                }
            }
        } else {
            // An invalid result falls back to whatever an earlier run left in the final directory.
            tempPluginDir = finalPluginDir
        }
        var manifest = PluginManifest()
        val md5s = CopyOnWriteArrayList<String>()
        if (tempPluginDir.exists() && tempPluginDir.isDirectory) {
            // Takes the first file named TapManifest. A missing, unreadable or empty file leaves
            // info null, and an empty manifest is returned.
            val manifestFile = tempPluginDir.listFiles(ManifestFileFilter)?.firstOrNull()
            val info = if (manifestFile != null && manifestFile.canRead()) {
                manifestFile.readBytes().takeIf { it.isNotEmpty() }?.run { PluginManifest.parse(this) }
            } else null

            if (info != null) {
                val plugins = info.plugins
                if (!plugins.isNullOrEmpty()) {
                    var valid = true
                    // Stops at the first plugin with a null or empty MD5, and the manifest is then
                    // rejected.
                    for (p in plugins) {
                        if (p.md5.isNullOrEmpty()) {
                            valid = false
                            listener?.report(RuntimeException("TapManifest中${p.name}插件文件MD5值为空...请检查TapManifest文件!"))
                            break
                        } else {
                            md5s.add(p.md5!!)
                        }
                    }

                    if (valid) {
                        val fi = tempPluginDir.listFiles()
                        if (fi != null) {
                            // Each file other than TapManifest must match some listed MD5. An
                            // extra file fails the check, but a listed plugin with no file does
                            // not. For example, if a and b are listed and only a's file is
                            // present, the check passes.
                            for (pluginFile in fi.filter { it.name != "TapManifest" }) {
                                val md5 = CloudUtils.md5OfFile(pluginFile)
                                if (!md5s.contains(md5)) {
                                    valid = false
                                    listener?.report(-6)
                                    listener?.report(RuntimeException(pluginFile.name + "文件MD5值校验失败，" + pluginFile.name + " MD5：" + md5 + " PluginInfo MD5：" + md5s.toString()
                                            + " ...请检查插件文件！"))

                                    break
                                }
                            }
                        }
                        if (valid) {
                            manifest = info
                        }
                    }
                }
            }
        }
        // Only here is the downloading claim released, and only for a manifest with plugins whose
        // directory still exists.
        if (manifest.plugins.isNotEmpty() && tempPluginDir.exists()) {
            listener?.report(3)
            try {
                tempPluginDir.setWritable(true)
                downloading.set(false)
                if (tempPluginDir.canRead()) {
                    listener?.report(4, tempPluginDir.absolutePath)
                }
            } catch (e: SQLException) {
                listener?.report(e)
            }

        }
        // Returns the default empty PluginManifest unless every check above passed.
        return manifest
    }
}
