/*
 * Interface with no methods; implementing it requires no code.
 */
package com.coloros.cloud.switchstate;

public interface SwitchStateListener {
}
