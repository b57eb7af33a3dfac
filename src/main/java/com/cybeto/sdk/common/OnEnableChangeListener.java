/*
 * Receives the new enabled flag; DefaultPublisher calls it only on a change.
 */
package com.cybeto.sdk.common;

public interface OnEnableChangeListener {

    void onEnableChange(boolean isEnabled);
}
