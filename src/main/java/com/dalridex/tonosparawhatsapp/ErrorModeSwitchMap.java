package com.dalridex.tonosparawhatsapp;

// Maps enum ordinals to the case indices used by switch statements
final class ErrorModeSwitchMap {

    static final int[] errorModeMap = new int[ErrorMode.values().length];
    static final int[] repeatModeMap;

    static {
        try {
            errorModeMap[ErrorMode.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            errorModeMap[ErrorMode.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            errorModeMap[ErrorMode.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        repeatModeMap = new int[RepeatMode.values().length];
        try {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
