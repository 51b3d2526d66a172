/*
 * Names two expansion choices, AUTOMATIC and MANUAL, declared in the reverse order of
 * AdvancePolicy.
 */
package com.dalridex.tonosparawhatsapp;

public enum ExpandPolicy {
    AUTOMATIC, MANUAL
}
