/*
 * Declares no fields or methods, so instances carry no state.
 */
package com.coloros.cloud.share.model;

public class LocalAvatarModel {
}
