/*
 * Holds the package name of the app an ad installs.
 */
package com.tapsdk.tapad.model.entities;

public class AppInfo {
    public String packageName;
}
