/*
 * Empty interface that serves as the type of the service's controller.
 */
package com.coloros.cloud.syncfile;

interface SyncHost {
}
