package com.coloros.contacts.common;

/**
 * Marker type for contact items; it declares nothing beyond ItemType.
 */
public interface IContactInfo extends ItemType {
}
