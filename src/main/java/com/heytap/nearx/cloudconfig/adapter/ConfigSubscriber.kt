/*
 * Decides, at the moment a ConfigObservable's subject is subscribed, whether to fire an event at
 * once from the current trace state. Once the controller is ready, it fires only for codes
 * accepted by isLastDigitOne or isSuccessCode. Before that, informational or success codes fire.
 * Otherwise it only logs and leaves firing to invoke on later state changes.
 */
package com.heytap.nearx.cloudconfig.adapter

import com.coloros.cloud.util.CloudUtils3
import com.heytap.nearx.cloudconfig.rx.OnSubscribe

/**
* Description : the subscriber of a [ConfigObservable]
*/
internal class ConfigSubscriber(private val observable: ConfigObservable<*>) : OnSubscribe<String> {
    /**
     * 1. 若已经Ready，则发射本地结果
     * 2. 若尚未初始化，则延迟处理（等待 网络初始化或网络数据传递过来）
     */
    override fun subscribe(subscriber: (String) -> Unit) {
        val stateCode = observable.configTrace.stateCode
        when {
            observable.cloudConfigCtrl.isReady -> {
                //若已初始化（已触发），则仅在首次触发本地结果，非首次触发网络返回的结果（在onConfigChanged里边处理）
                if (CloudUtils3.isLastDigitOne(stateCode) || CloudUtils3.isSuccessCode(stateCode)) {
                    observable.fireEvent("onConfigSubscribed, fireEvent user localResult ${observable.configTrace.describe()}")
                }
            }
            CloudUtils3.isInformationalCode(stateCode) || CloudUtils3.isSuccessCode(stateCode) -> {
                observable.fireEvent("onConfigSubscribed, fireEvent with netResult $stateCode")
            }
            else -> observable.cloudConfigCtrl.logger.d(observable.tag, "onConfigSubscribed, wait for Init ...")
        }
    }
}
