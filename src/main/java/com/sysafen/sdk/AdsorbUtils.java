/*
 * Reports whether a class can be loaded by name, returning false instead of throwing when the
 * class is absent.
 */
package com.sysafen.sdk;

public class AdsorbUtils {

    public static boolean doesClassExist(String className) {
        try {
            // forName also initialises a class it finds, so the class's static initialisers run
            // during this check.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
