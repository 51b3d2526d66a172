/*
 * Tells a playlist advance whether it came from a command (MANUAL) or from a track finishing
 * (AUTOMATIC).
 */
package com.dalridex.tonosparawhatsapp;

public enum AdvancePolicy {
    MANUAL, AUTOMATIC
}
