package com.coloros.contacts.common;

import android.os.Parcelable;

/**
 * An item of the contact list passed between the apps: a contact (type 0) or a group (type 1).
 */
public interface ItemType extends Parcelable {
}
