/*
 * Rebuilds a ContactParcelable by reading its fields in the exact order its writeToParcel wrote
 * them, passing each one to a setter or add method.
 */
package com.coloros.contacts.common;

import android.os.Parcel;
import android.os.Parcelable;

final class ContactParcelableCreator implements  Parcelable.Creator<ContactParcelable> {

	@Override
	public ContactParcelable createFromParcel(Parcel source) {
		
		ContactParcelable cp = new ContactParcelable();
		cp.setContactId(source.readLong());
		cp.setDisplayName(source.readString());
		cp.setPhone(source.readString());
		cp.setEmail(source.readString());
		// createStringArrayList returns a new list, or null if a null list was written.
		cp.addPhones(source.createStringArrayList());
		cp.addEmails(source.createStringArrayList());
		return cp;
	}

	@Override
	public ContactParcelable[] newArray(int size) {
		return new ContactParcelable[size];
	}

}
