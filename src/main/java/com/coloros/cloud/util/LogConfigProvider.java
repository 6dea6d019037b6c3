package com.coloros.cloud.util;

import com.oplus.log.LogService;

/**
 * Interception config handed to the log SDK by LogUtil2.init: the SDK asks it for each line that
 * reaches the file level. LogUtil2 already decides which levels go to the files (warnings and
 * errors, whatever loggable is), so no line is kept out here.
 */
public class LogConfigProvider implements LogService.ConfigProvider {
    @Override
    public boolean intercept(String tag, String msg) {
        return false;
    }
}
