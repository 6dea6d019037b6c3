/*
 * Joins error logging and event reporting into one listener type and adds no members.
 */
package com.heytap.nearx.cloudconfig.core

interface ConfigListener : ErrorLogger, ConfigEventSink
