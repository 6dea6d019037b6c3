/*
 * A contact carried between processes as a Parcelable: an id, a name, one current phone and email,
 * and lists of all phones and emails. writeToParcel lays these out in a fixed order, and
 * ContactParcelableCreator reads them back in that order through the setters and add methods.
 */
package com.coloros.contacts.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ContactParcelable extends CommonInfo implements IContactInfo  {

    public static final Parcelable.Creator<ContactParcelable> CREATOR = new ContactParcelableCreator();
    private long contactId;
    private String displayName;
    private String phone = null;
    private String email = null;
    private ArrayList<String> phones = new ArrayList<String>();
    private ArrayList<String> emails = new ArrayList<String>();

    public ContactParcelable() {
        super(0);
    }
    @Override
    public int describeContents() {
        return 0;
    }

    public void setContactId(long contactId){
        this.contactId = contactId;
    }

    public void setDisplayName(String displayName){
        this.displayName = displayName;
    }

    /**
     * Stores the phone and appends it to phones unless an equal string is already there; a null
     * phone is also stored, but at most once, because contains matches null.
     */
    public void setPhone(String phone){
        this.phone = phone;
        if(!this.phones.contains(this.phone))
            this.phones.add(this.phone);
    }

    public void setEmail(String email) {
        this.email = email;
        if(!this.emails.contains(this.email))
            this.emails.add(this.email);
    }

    /**
     * Appends every element with no duplicate check, unlike setEmail; a null list throws
     * NullPointerException.
     */
    public void addEmails(ArrayList<String> emails){
        this.emails.addAll(emails);
    }

    public void addPhones(ArrayList<String> phones){
        this.phones.addAll(phones);
    }

    public String getDisplayName(){
        return this.displayName;
    }

    public String getPhone(){
        return this.phone;
    }


    /**
     * The field order here must match the reads in ContactParcelableCreator; flags is ignored.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(contactId);
        dest.writeString(displayName);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeStringList(phones);
        dest.writeStringList(emails);
    }

}
