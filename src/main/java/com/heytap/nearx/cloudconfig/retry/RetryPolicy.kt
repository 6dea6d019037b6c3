/*
 * Declares no members, so it only marks types such as DefaultRetryPolicy.
 */
package com.heytap.nearx.cloudconfig.retry

interface  RetryPolicy {
}
