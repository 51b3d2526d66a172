/*
 * States a background task can be in: pending, running, done, cancelled or error.
 */
package com.dalridex.tonosparawhatsapp;

public enum TaskState {
    PENDING, RUNNING, DONE, CANCELLED, ERROR
}
