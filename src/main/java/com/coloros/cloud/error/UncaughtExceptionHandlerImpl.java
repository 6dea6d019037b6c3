package com.coloros.cloud.error;

import com.coloros.cloud.util.LogUtil2;

/**
 * 未处理异常监听组件
 */
public class UncaughtExceptionHandlerImpl implements Thread.UncaughtExceptionHandler {

    /**
     * UncaughtExceptionHandlerImpl实例
     */
    private static UncaughtExceptionHandlerImpl sInstance;

    /**
     * 系统默认的UncaughtException处理类
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    /**
     * 构造函数
     */
    private UncaughtExceptionHandlerImpl() {

    }

    /**
     * 获取UncaughtExceptionHandlerImpl实例, 单例模式
     * @return UncaughtExceptionHandlerImpl
     */
    public static UncaughtExceptionHandlerImpl getInstance() {
        // Created on the first call; the private constructor leaves this as the only way to get an
        // instance.
        if (sInstance == null) {
            sInstance = new UncaughtExceptionHandlerImpl();
        }
        return sInstance;
    }

    /**
     * 主动注册
     */
    public void register() {
        // A second register (the singleton outlives an Application instance, as under a test host)
        // must not capture itself as the default, or uncaughtException would call itself.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            return;
        }
        // 获取系统默认的UncaughtException处理器
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 设置当前实例为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtil2.setLogToFile(true);
        // 如果系统默认异常处理方法不为空
        if (mDefaultHandler != null) {
            // 把错误的相关信息交给系统的默认异常处理类
            LogUtil2.error("UncaughtExceptionHandlerImpl", "uncaughtException ..");
            // Passes the crash on to the handler that register() captured before installing this
            // one; with none captured, handling ends after the logging calls above.
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
