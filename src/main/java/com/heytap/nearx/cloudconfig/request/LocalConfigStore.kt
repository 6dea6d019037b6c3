/*
 * Keeps a product's cached configs on device, under names built from a product key and a hash of
 * the conditions string. The product key and conditions id name the preferences file, the database
 * prefix and the folder tree configDir/conditionsId/files and caches. clearStaleData removes
 * files, databases and preferences left by other conditions of the same product. dataSource scans
 * data files, folders and databases into one list per configId, deleting older versions as it
 * goes. The preferences hold, per config, the current version and a flag for each loaded version.
 */
package com.heytap.nearx.cloudconfig.request

import android.content.Context
import android.content.SharedPreferences
import base.common.log.Logger
import com.coloros.cloud.util.CloudUtils3
import com.heytap.nearx.cloudconfig.ApiEnv
import com.heytap.nearx.cloudconfig.bean.ConfigItem
import com.heytap.nearx.cloudconfig.core.ConfigHook
import com.heytap.nearx.cloudconfig.util2.getProcessName
import java.io.File
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class LocalConfigStore(
    private val context: Context,
    env: ApiEnv,
    productId: String,
    configRootDir: String,
    conditions: String,
    private val logger: Logger?,
    private val debugEnabled: Boolean
) : ConfigHook {

    companion object {
        /**
         * A name is Nearx_, then letters, digits, underscores or hyphens, then @ and a numeric
         * version; ConfigFileFilter uses it when dataSource scans the data folder.
         */
        private val namePattern = Regex("^Nearx_[A-Za-z0-9_-]+@\\d+$")

        internal fun getNamePattern(): Regex = namePattern

        // Accessors for StorageDirectoryProvider (Java).
        @JvmStatic
        fun configDirOf(store: LocalConfigStore): File = store.configDir

        @JvmStatic
        fun conditionsIdOf(store: LocalConfigStore): String = store.conditionsId

        @JvmStatic
        fun tempDirOf(store: LocalConfigStore): File = store.tempDir

        @JvmStatic
        fun contextOf(store: LocalConfigStore): Context = store.context
    }

    internal fun productKeyOf(): String = productKey

    internal fun prefsNameOf(): String = prefsName

    /**
     * Hashing lets any conditions text become part of file names; other conditions give another
     * id, which is how clearStaleData tells stale data apart.
     */
    private val conditionsId: String = "Nearx${CloudUtils3.md5Hex(conditions)}"
    private val productKey: String = run {
        val preProcessName = getProcessName(context) ?: "app"
        // For example, productId p1 in process app on a test env gives p1_app_test; a null process
        // name falls back to app.
        productId + '_' + preProcessName + (if (env.isTest()) "_test" else "")
    }

    /**
     * A database for config cfg at version 2 is named databasePrefix + cfg@2, which dataSource and
     * deleteOldData match against.
     */
    private val databasePrefix: String = "Nearx_${productKey}_${conditionsId}_"
    private val prefsName = "CloudConfig@Nearx_${CloudUtils3.md5Hex(productKey)}_$conditionsId"
    /**
     * Lazy, so building the store does not open the preferences file until a version or flag is
     * first read or written.
     */
    private val prefs: SharedPreferences by lazy { context.getSharedPreferences(prefsName, Context.MODE_PRIVATE) }
    private val prefsDir: File? by lazy {
        File(context.applicationInfo.dataDir, "shared_prefs")
    }
    private val configDir by lazy { File(configRootDir, productKey) }
    private val tempDir by lazy { File(configDir, conditionsId) }
    private val dataDir by lazy { File(tempDir, "files") }
    private val caches by lazy { File(tempDir, "caches") }
    /**
     * Starts at -1 and changes only through setStatus; this class just stores and returns it.
     */
    private var status = -1

    /**
     * 删除其他conditions相关的文件，包括dir目录下文件夹和db文件、xml分组
     */
    fun clearStaleData() {
        // delete other conditions file
        configDir.listFiles()?.filter { file -> file.name.startsWith("Nearx") && file.name != conditionsId }
            ?.forEach { file ->
                logDirData("delete other conditions file source: $file")
                // File.delete fails on a non-empty folder, so the whole tree is removed first.
                file.deleteTree()
            }

        // delete other conditions db
        context.databaseList().filter { databaseName ->
            databaseName.matches(Regex("Nearx_$productKey" + "_\\S+@\\d+$"))
                    && !databaseName.matches(Regex("^$databasePrefix" + "\\S+@\\d+$"))
        }.forEach { databaseName ->
            logDirData("delete other conditions data source: $databaseName")
            // Reached for databases of this product key whose names lack the current conditions
            // prefix, so current data is kept.
            context.deleteDatabase(databaseName)
        }
        // delete other conditions SharePreferences
        // (preference files of this product that belong to other conditions)
        prefsDir?.listFiles { file ->
            file.name.startsWith("CloudConfig@Nearx_${CloudUtils3.md5Hex(productKey)}") && !file.name.contains(conditionsId)
        }?.forEach {
            logDirData("delete other conditions sharedPreference: $it")
            val sharePrefName = it.nameWithoutExtension
            // The preferences are emptied through their own instance before the file goes, and
            // commit writes at once, so the write ends before the delete below.
            context.getSharedPreferences(sharePrefName, Context.MODE_PRIVATE).edit().apply {
                clear()
                commit()
            }
            it.delete()
        }
    }

    /**
     * Makes sure the folders of the cached configs exist before they are read.
     */
    fun loadCache() {
        // mkdirs also creates tempDir and configDir if they are missing, and does nothing when the
        // folders already exist.
        dataDir.mkdirs()
        caches.mkdirs()
    }

    fun status(): Int {
        return status
    }

    fun setStatus(status: Int) {
        this.status = status
    }

    fun dataSource(): List<ConfigItem> {
        // The list is handed to addLocalDataSource, which may insert at the front or delete older
        // copies while scanning.
        return CopyOnWriteArrayList<ConfigItem>().apply {

            // get config files and folders in the data dir (2: file, 3: folder)
            dataDir.listFiles(ConfigFileFilter)?.forEach { config ->
                logDirData(">> local cached fileConfig is $config")
                if (config.isFile) {
                    addLocalDataSource(2, this, config)
                } else {
                    addLocalDataSource(3, this, config)
                }
            }

            // get config databases (1: database)
            context.databaseList().filter { databaseName ->
                databaseName.matches(Regex("^$databasePrefix" + "\\S+@\\d+$"))
            }.forEach { databaseName ->
                logDirData(">> find local config database is [$databaseName]")
                // Only the name of this File is used, to read the configId and version.
                val file = File(databaseName)
                addLocalDataSource(1, this, file)
            }

        }.distinctBy {
            // distinctBy keeps the first entry per configId; newer versions go to the front, so
            // Nearx_a@1 then Nearx_a@2 gives [a@2, a@1] and then [a@2].
            it.configId
        }
    }

    private fun addLocalDataSource(source: Int, allProcessConfigs: MutableList<ConfigItem>, config: File) {
        // Databases carry the full databasePrefix and files or folders only Nearx_, so stripping
        // it from Nearx_abc@3 leaves abc@3, which splits into configId abc and version 3.
        val nameBody = config.name.substring((if (source != 2 && source != 3) databasePrefix else "Nearx_").length)
        val (configId, version) = nameBody.split("@").let {
            it.first() to (it.last().toIntOrNull() ?: 0)
        }

        var item: ConfigItem? = null
        // The first match is the latest kept version, since newer entries are always put ahead of
        // older ones.
        for (processConfig in allProcessConfigs) {
            if (processConfig.configId == configId) {
                item = processConfig
                break
            }
        }
        if (item == null) {
            allProcessConfigs.add(ConfigItem(configId, source, version))
        } else {
            // latest
            if (item.version < version) {
                // The older copy's path is rebuilt from its version, and it is removed as a
                // database or as a file to match the source.
                val oldConfig = File(buildConfigPath(configId, item.version, source))
                if (source == 1) {
                    context.deleteDatabase(oldConfig.name)
                } else {
                    oldConfig.delete()
                }
                logDirData("delete old data source($source): $oldConfig")
                allProcessConfigs.add(0, ConfigItem(configId, source, version))
            } else {
                // The scanned copy is no newer than the one already kept, so the scanned copy is
                // the one deleted, and that includes equal versions.
                logDirData("delete old data source($source): $item")
                if (source == 1) {
                    context.deleteDatabase(config.name)
                } else {
                    config.delete()
                }
            }
        }
    }

    fun isDataLoaded(configId: String, version: Int): Boolean {
        // The key is configId_version, as written by markDataLoaded; it is false until that
        // version is marked.
        return prefs.getBoolean("${configId}_$version", false)
    }

    fun getDataVersion(configId: String, defaultVersion: Int = 0): Int {
        // The version is stored under the bare configId, the key that deleteOldData removes.
        return prefs.getInt(configId, defaultVersion)
    }

    fun setDataVersion(configId: String, version: Int) {
        prefs.edit().putInt(configId, version).apply()
    }

    fun markDataLoaded(configId: String, version: Int) {
        prefs.edit().putBoolean(configId + "_$version", true).apply()
    }

    fun getConditionsDimen(): Int {
        // Gives 0 when the key has never been stored.
        return prefs.getInt("ConditionsDimen", 0)
    }

    fun updateProductVersion(productVersion: Int) {
        prefs.edit().putInt("ProductVersion", productVersion).apply()

        logDirData("update product version. {ProductVersion -> $productVersion}", category = "DataSource")
    }

    fun getDebugEnabled() = debugEnabled

    fun deleteOldData(configId: String, source: Int, configFile: File) {
        // Every database of this configId under the current prefix is deleted, whatever its
        // version.
        if (source == 1) { // Sqlite
            context.databaseList().filter { databaseName ->
                databaseName.matches(Regex("^$databasePrefix$configId@\\d+$"))
            }.forEach { databaseName ->
                context.deleteDatabase(databaseName)
                logDirData("delete old data source($source): $databaseName")
            }
        } else {
            // Every sibling of configFile named Nearx_configId@ is deleted, the file itself too
            // when its name fits.
            configFile.parentFile?.listFiles { file -> file.name.startsWith("Nearx_$configId@") }?.forEach { oldDataFile ->
                oldDataFile.delete()
                logDirData("delete old data source($source): $oldDataFile")
            }
        }

        // The stored version is dropped as well, so getDataVersion falls back to its default
        // afterwards.
        prefs.edit().remove(configId).apply()
    }

    override fun buildConfigPath(configId: String, version: Int, source: Int, endfix: String): String {
        // For configId a and version 2, source 2 gives dataDir/Nearx_a@2 and source 1 gives the
        // database path of databasePrefix + a@2.
        val filePrefix = configId + '@' + version
        return when (source) {
            1 -> {
                context.getDatabasePath(databasePrefix + filePrefix).absolutePath
            }
            2 -> {
                dataDir.toString() + File.separator + "Nearx_" + filePrefix
            }
            3 -> {
                dataDir.toString() + File.separator + File.separator + "Nearx_" + filePrefix
            }
            else -> {
                // Other sources go into tempDir/temp, created on demand, with a random UUID and
                // endfix added so that each call yields a distinct name.
                val ofExternalCacheDir = File(tempDir.toString() + File.separator + "temp").apply {
                    if (!exists()) {
                        mkdirs()
                    }
                }
                ofExternalCacheDir.toString() + File.separator + "Nearx_" + filePrefix + '_' + UUID.randomUUID() + '_' + endfix
            }
        }
    }

    private fun File.deleteTree() {
        if (isDirectory) {
            // Children are removed first, since a directory can only be deleted once empty.
            listFiles()?.forEach {
                it.deleteTree()
            }
        }
        delete()
    }

    private fun logDirData(msg: String, category: String = "DirData") {
        // With no logger, messages are dropped.
        logger?.d(category, msg)
    }
}
