/*
 * Stand-in for the RxPermissions library (not served by the registries this project builds from):
 * one permission and whether the user granted it.
 */
package com.tbruyelle.rxpermissions2;

public class Permission {
    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
