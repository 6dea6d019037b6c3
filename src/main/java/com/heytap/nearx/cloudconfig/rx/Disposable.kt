/*
 * Marker handle returned by Observable subscriptions; disposal goes through a cast to
 * Subscription.
 */
package com.heytap.nearx.cloudconfig.rx

interface Disposable
