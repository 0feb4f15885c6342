/*
 * Wraps a version string and returns it unchanged from toString.
 */
package com.lormeren.appengine.plugins;

public class Version {
    private String version;

    public Version(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return version;
    }
}
