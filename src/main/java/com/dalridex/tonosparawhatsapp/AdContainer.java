/*
 * Declares an empty final class with no fields or behaviour.
 */
package com.dalridex.tonosparawhatsapp;

public final class AdContainer {
}
