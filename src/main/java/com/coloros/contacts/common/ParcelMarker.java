/*
 * Empty interface; CommonInfo.apply takes it as its parameter type.
 */
package com.coloros.contacts.common;

public interface ParcelMarker {
}
