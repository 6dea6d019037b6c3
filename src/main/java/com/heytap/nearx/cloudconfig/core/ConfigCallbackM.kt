/*
 * Declares no members, so it serves only as a type tag.
 */
package com.heytap.nearx.cloudconfig.core

interface ConfigCallbackM
