/*
 * Package-private class with no fields or methods.
 */
package com.coloros.cloud.sharedalbum.member;

class AdapterStub {
}
