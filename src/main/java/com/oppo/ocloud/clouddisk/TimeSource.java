package com.oppo.ocloud.clouddisk;

/**
 * The time source the transfer rows are stamped with.
 */
interface TimeSource {
    long currentTime();
}
