/*
 * A value callback that is also an ErrorHandler, as Observable requires.
 */
package com.heytap.nearx.cloudconfig.rx

interface Observer<T> : (T) -> Unit, ErrorHandler
