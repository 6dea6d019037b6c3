/*
 * Turns a latitude and longitude into a LocationAddress with Android's Geocoder. The constructor
 * creates the Geocoder. lookupAddress then asks it for at most one result, writes that address's
 * fields into an in-memory byte stream and wraps the address. An empty result gives null, and so
 * does any exception along the way, which is logged first.
 */
package com.coloros.photoview.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.coloros.cloud.util.LogUtil2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationGeocoder {
    private Geocoder geocoder;
    private boolean initialized = false;

    private Context context;


    public LocationGeocoder(Context context) {
        this.context = context;
        initGeocoder();
    }

    /**
     * The initialized flag makes this build the Geocoder once per instance, and only the
     * constructor calls it.
     */
    private synchronized void initGeocoder() {
        if (!initialized) {
            geocoder = new Geocoder(context);
            initialized = true;
        }
    }

    public LocationAddress lookupAddress(double latitude, double longitude) {
        List<Address> addrList = null;
        ByteArrayOutputStream bos = null;
        DataOutputStream dos = null;
        try {
            // The 1 caps the list at one address; Geocoder can throw IOException, for example on
            // network failure, which lands in the catch below.
            addrList = geocoder.getFromLocation(latitude, longitude, 1);
            if (addrList == null
                    || addrList.isEmpty()) {
                return null;
            }
            Address addr = addrList.get(0);
            bos = new ByteArrayOutputStream();
            dos = new DataOutputStream(bos);

            Locale locale = addr.getLocale();
            writeStringSafe(dos, locale.getLanguage());
            writeStringSafe(dos, locale.getCountry());
            writeStringSafe(dos, locale.getVariant());

            writeStringSafe(dos, addr.getThoroughfare());

            // The index is -1 when the address has no lines, and then the loop body never runs
            // after that count is written.
            final int maxAddrLines = addr.getMaxAddressLineIndex();
            dos.writeInt(maxAddrLines);
            for (int ix = 0; ix < maxAddrLines; ix++) {
                writeStringSafe(dos, addr.getAddressLine(ix));
            }
            writeStringSafe(dos, addr.getFeatureName());
            writeStringSafe(dos, addr.getLocality());
            writeStringSafe(dos, addr.getAdminArea());
            writeStringSafe(dos, addr.getSubAdminArea());
            writeStringSafe(dos, addr.getSubLocality());
            writeStringSafe(dos, addr.getCountryName());
            writeStringSafe(dos, addr.getCountryCode());
            writeStringSafe(dos, addr.getPostalCode());
            writeStringSafe(dos, addr.getPhone());
            writeStringSafe(dos, addr.getUrl());

            dos.flush();
            return new LocationAddress(addr);
        } catch (Exception ce) {
            LogUtil2.w("SystemLocation", "lookupAddress error!" + ce);
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
                if (dos != null) {
                    dos.close();
                }
            } catch (IOException ie) {
                ie.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Writes an empty string for null, so every field still takes one slot and the order stays
     * fixed; writeUTF throws UTFDataFormatException past 65535 encoded bytes, which lookupAddress
     * catches.
     */
    private void writeStringSafe(DataOutputStream dos, String value) throws IOException {
        if (value == null) {
            dos.writeUTF("");
        } else {
            dos.writeUTF(value);
        }
    }
}
