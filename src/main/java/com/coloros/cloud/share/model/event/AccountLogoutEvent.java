package com.coloros.cloud.share.model.event;

/**
 * EventBus event posted by AccountManager when the account logs out.
 */
public class AccountLogoutEvent {
}
