/*
 * Creates one shared ConstructionToken when this class is first initialized, passing a zero byte
 * the constructor ignores.
 */
package com.dalridex.tonosparawhatsapp;

final class ConstructionTokenHolder {
    public static final ConstructionToken INSTANCE;

    static {
        INSTANCE = new ConstructionToken(((byte)0));
    }
}
