package com.coloros.cloud.push;

/**
 * Handles the cloud messages of one module; AppComponentImpl keeps one per module name and
 * PushDispatchTask hands each message to the handler of its module.
 */
public interface PushMessageHandler {
    void processPushMessage(CloudMessage cloudMessage);
}
