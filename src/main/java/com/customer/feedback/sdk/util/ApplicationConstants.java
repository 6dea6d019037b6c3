/*
 * Holds system property keys and a brand string; two of them are built at class load from Utils
 * string helpers.
 */
package com.customer.feedback.sdk.util;

public class ApplicationConstants {
    /**是否为海外版*/
    public static final String OPLUS_IS_EXP="persist.sys.oem.region";


    /**是否为海外版*/
    public static final String OP_IS_EXP="persist.sys."+ Utils.transStringOp() +".region";
    public static final String OPLUS_BRAND="com."+Utils.transStringOPlus()+".mobilephone";
    public ApplicationConstants() {
    }
}
