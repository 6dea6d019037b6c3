/*
 * Abstract base type for message handlers; it adds no members beyond MessageHandler.
 */
package com.coloros.mcssdk.handler;

public abstract class BaseMessageHandler implements MessageHandler {
}
