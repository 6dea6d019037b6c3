/*
 * Returns the host class's executor map from the shared cache, loading it through the owner on a
 * miss.
 */
package com.heytap.webview.extension.jsapi

internal class ExecutorMapLambda(
    private val owner: ExecutorLoader
) : () -> Map<String, ExecutorInfo>?{
    override fun invoke(): Map<String, ExecutorInfo>? {
        return ExecutorLoader.executorsCache[owner.host.javaClass]
            ?: owner.loadExecutors(owner.host.javaClass)
    }
}
