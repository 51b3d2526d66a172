/*
 * Playback order: tracks in list order or in shuffled order.
 */
package com.dalridex.tonosparawhatsapp;

public enum ShuffleMode {
    SEQUENTIAL, SHUFFLE
}
