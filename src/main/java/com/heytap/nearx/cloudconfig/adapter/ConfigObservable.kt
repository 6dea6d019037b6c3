/*
 * Turns config state changes into query results delivered through an Observable. query registers
 * this object on the config's ConfigTrace, which then reports state codes through invoke.
 * fireEvent pushes configCode into the subject, and the subject's map step reruns executeQuery on
 * the io scheduler. The subscribed flag records that an event has fired, so invoke's
 * ready-but-unfired branch applies only until the first event. Disposing the subject unregisters
 * from the trace.
 */
package com.heytap.nearx.cloudconfig.adapter

import com.coloros.cloud.util.CloudUtils3
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.bean.RequestParams
import com.heytap.nearx.cloudconfig.rx.ErrorHandler
import com.heytap.nearx.cloudconfig.rx.Observable
import com.heytap.nearx.cloudconfig.rx.Scheduler
import java.util.concurrent.atomic.AtomicBoolean

/**
* Description : an observable that fires events when the config state changes
*/
internal class ConfigObservable<T>(cloudConfig: CloudConfigCtrl, configCode: String) :
        BaseObservable<T>(cloudConfig, configCode), (Any?) -> Unit, ErrorHandler {

    internal val cloudConfigCtrl: CloudConfigCtrl = cloudConfig

    private val subscribed = AtomicBoolean(false)

    internal val configTrace: ConfigTrace = cloudConfigCtrl.traceOf(configCode)

    /**
     * ConfigSubscriber decides at subscription time whether to fire immediately; the block runs on
     * dispose.
     */
    private val subject = Observable.create(ConfigSubscriber(this)) {
        configTrace.unregister(this)
        cloudConfigCtrl.logger.d(tag, "onDisposed, unregister current observable ... ")
    }

    /**
     * When is config initailizing or config status-code changed ...
     */
    override fun invoke(state: Any?) {
        // The state must be a Number; any other value, including null, fails the cast.
        val stateCode = (state as Number).toInt()
        when {
            // Informational or terminal states fire on every change, whether or not an event was
            // sent before.
            CloudUtils3.isInformationalCode(stateCode) || configTrace.isTerminal(stateCode) ->
                fireEvent("onConfigChanged, fireEvent with state: ${configTrace.describe()}...")
            //若已经ConfigReady，则直接出发,否则等待 Init 回调执行，保证顺序
            cloudConfigCtrl.isReady && !subscribed.get() -> {
                // For example, with the controller ready and nothing fired yet, a code accepted by
                // isLastDigitOne fires only while isLoaded is false, a success code fires
                // regardless, and any other code is only logged.
                when {
                    //若首次触发本地结果
                    CloudUtils3.isLastDigitOne(stateCode) && !cloudConfigCtrl.isLoaded -> fireEvent("onConfigLoaded, fireEvent for first time, state: ${configTrace.describe()}")
                    //若首次触发网络结果
                    CloudUtils3.isSuccessCode(stateCode) -> fireEvent("onConfigFailed, fireEvent for first time, state: ${configTrace.describe(true)}")
                    else -> cloudConfigCtrl.logger.d(tag, "onConfigStateChanged,  need not fireEvent, state: ${configTrace.describe()}")
                }
            }
            else -> cloudConfigCtrl.logger.d(tag, "onConfigStateChanged,  needn't fireEvent, state: ${configTrace.describe()}")
        }
    }

    /**
     * Errors are forwarded to the subject's subscribers.
     */
    override fun onError(error: Throwable) {
        subject.notifyError(error)
    }

    /**
     * Observable Subscribe by event
     * @param queryParams 查询参数
     * @param adapter 转换适配器
     * @return 待返回的对象
     */
    @Suppress("UNCHECKED_CAST")
    override fun <R> query(queryParams: RequestParams, adapter: ResultAdapter): R {
        // Registration happens on every query call, so later state codes from the trace reach
        // invoke.
        configTrace.register(this)
        return subject.subscribeOn(Scheduler.ioScheduler).map {
            // When the adapter yields null, subscribers receive an IllegalStateException and the
            // mapped value is null.
            executeQuery<R>(queryParams, adapter) ?: run {
                onError(IllegalStateException("未匹配到符合条件的数据"))
                null
            }
        } as R
    }

    internal fun fireEvent(msg: String) {
        // Called from both invoke and ConfigSubscriber; setting subscribed after notifying makes
        // invoke skip its first-time branch from then on.
        subject.notifyObservers(configCode)
        subscribed.set(true)
        cloudConfigCtrl.logger.d(tag, msg)
    }

}
