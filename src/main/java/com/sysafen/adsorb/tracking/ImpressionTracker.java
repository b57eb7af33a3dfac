/*
 * Holds the type, network and optional value of one impression. Apart from construction, toString
 * is its only behaviour, and AdsorbEvent writes that string into the log lines for the impression
 * and its events.
 */
package com.sysafen.adsorb.tracking;

/**
 * One logged impression; the events logged for it name it.
 */
public class ImpressionTracker {

    private final String type;
    private final String network;
    private final String value;

    public ImpressionTracker(String type, String network, String value) {
        this.type = type;
        this.network = network;
        this.value = value;
    }

    @Override
    public String toString() {
        // A null value omits the value part. For example, type gw, network net and value null give
        // "impression [type=gw, network=net]".
        return "impression [type=" + type + ", network=" + network + (value == null ? "" : ", value=" + value) + "]";
    }
}
