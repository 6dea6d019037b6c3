/*
 * Declares no constants or members and cannot hold any values.
 */
package com.heytap.usercenter.accountsdk;

public class AccountSdkConstants {
}
