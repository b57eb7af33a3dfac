/*
 * DefaultPublisher maps the server's trackingCategories names onto these by exact valueOf.
 */
package com.cybeto.sdk.common.tracking;

public enum EventCategory {
    REWARD,
    OFFERING,
    CLIENT_SERVICE
}
