/*
 * Package-private marker type taken by Reflector's constructor, which receives null.
 */
package com.heytap.statistics.reflect;

class ReflectToken {
}
