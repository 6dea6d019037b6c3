/*
 * Wraps an Android Address, which may be null, and exposes only its locality.
 */
package com.coloros.photoview.location;

import android.location.Address;

public class LocationAddress {
    private Address address;

    public LocationAddress(Address address) {
        this.address = address;
    }

    /**
     * Gives null when the wrapped address is null.
     */
    public String getLocality(){
        if( address != null ){
            return address.getLocality();
        } else {
            return null;
        }
    }


}
