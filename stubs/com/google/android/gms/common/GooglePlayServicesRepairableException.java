/*
 * Stand-in for Google Play services' exception of the same name: Play services needs an update.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
