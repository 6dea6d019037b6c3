/*
 * Empty public class with no fields or methods.
 */
package com.oppo.ocloud.clouddisk;

public class ReservedHolder {

}
