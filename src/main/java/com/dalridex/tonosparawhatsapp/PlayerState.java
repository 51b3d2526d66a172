/*
 * The states a player can be in: stopped, preparing, playing or paused.
 */
package com.dalridex.tonosparawhatsapp;

public enum PlayerState {
    Stopped, Preparing, Playing, Paused
}
