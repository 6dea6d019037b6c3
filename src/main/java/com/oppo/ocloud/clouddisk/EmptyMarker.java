/*
 * Declares only an empty constructor, so instances carry no state or behaviour.
 */
package com.oppo.ocloud.clouddisk;

class EmptyMarker {
    EmptyMarker() {}
}
