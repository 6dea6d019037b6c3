/*
 * An empty public class with no fields or methods.
 */
package com.nearme.clouddisk.template.permission;

public class CDRuntimePermissionAlert {
}
