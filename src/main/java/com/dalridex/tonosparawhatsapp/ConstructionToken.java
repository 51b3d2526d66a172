/*
 * Final class that code outside this package cannot construct; same-package code uses the byte
 * constructor, whose argument is ignored.
 */
package com.dalridex.tonosparawhatsapp;

public final class ConstructionToken {
    ConstructionToken(byte marker) {
        this();
    }

    private ConstructionToken() {
        super();
    }
}
