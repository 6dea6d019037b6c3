package com.coloros.contacts.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

final class GroupParcelableCreator implements  Parcelable.Creator<GroupParcelable> {

	@Override
	public GroupParcelable createFromParcel(Parcel source) {
		
		// Reads in the order GroupParcelable.writeToParcel writes. The typed list is copied
		// because addMembers takes a list of IContactInfo.
		GroupParcelable gp = new GroupParcelable();
		gp.setGroupId(source.readLong());
		gp.setGroupName(source.readString());
		// Members are written as contacts, so they are read back with the contact creator.
		gp.addMembers(new ArrayList<IContactInfo>(source.createTypedArrayList(ContactParcelable.CREATOR)));
		return gp;
	}

	@Override
	public GroupParcelable[] newArray(int size) {
		return new GroupParcelable[size];
	}

}
