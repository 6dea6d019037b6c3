/*
 * Interface that declares nothing beyond what ItemType declares.
 */
package com.coloros.contacts.common;

public interface IGroupInfo extends ItemType  {
}
