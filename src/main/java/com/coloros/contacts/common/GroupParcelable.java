/*
 * A group carried between processes: an id, a name and a list of member contacts. writeToParcel
 * lays these out in the order GroupParcelableCreator reads them back.
 */
package com.coloros.contacts.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class GroupParcelable extends CommonInfo implements IGroupInfo {

    public static final Parcelable.Creator<GroupParcelable> CREATOR = new GroupParcelableCreator();
    private long groupId;
    private String groupName;
    private ArrayList<IContactInfo> members = new ArrayList<IContactInfo>();

    public GroupParcelable() {
        // Passes type 1 to CommonInfo, where ContactParcelable passes 0.
        super(1);
    }
    @Override
    public int describeContents() {
        return 0;
    }

    public void setGroupId(long id){
        this.groupId = id;
    }

    public void setGroupName(String groupName){
        this.groupName = groupName;
    }

    public void addMembers(ArrayList<IContactInfo> members){
        this.members.addAll(members);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.groupId);
        dest.writeString(this.groupName);
        // Writes the member count, then each member through its own writeToParcel, with a marker
        // before each element so that null members survive.
        dest.writeTypedList(this.members);
    }

}
