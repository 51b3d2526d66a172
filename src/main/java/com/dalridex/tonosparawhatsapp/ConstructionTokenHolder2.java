/*
 * Creates one shared ConstructionToken2 when this class is first initialized, passing a zero byte
 * the constructor ignores.
 */
package com.dalridex.tonosparawhatsapp;

final class ConstructionTokenHolder2 {
    public static final ConstructionToken2 INSTANCE;

    static {
        INSTANCE = new ConstructionToken2(((byte)0));
    }
}
