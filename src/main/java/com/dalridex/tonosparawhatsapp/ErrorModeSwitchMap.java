/*
 * Holds two lookup tables indexed by enum ordinal, one for PlaylistStatus and one for
 * PlaylistChangeListener, each turning a constant into a case number from 1 to 3. Entries for
 * constants not listed keep the default 0, which matches no case number.
 */
package com.dalridex.tonosparawhatsapp;

// Maps enum ordinals to the case indices used by switch statements
final class ErrorModeSwitchMap {

    static final int[] playlistStatusMap = new int[PlaylistStatus.values().length];
    static final int[] repeatModeMap;

    static {
        try {
            // Each assignment is guarded on its own: if the named constant is absent at run time
            // the access throws NoSuchFieldError, that entry stays 0 and the remaining entries are
            // still filled.
            playlistStatusMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            playlistStatusMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            playlistStatusMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // This table is sized from the number of PlaylistChangeListener constants; if OFF had
        // ordinal 0, repeatModeMap[0] would become 1.
        repeatModeMap = new int[PlaylistChangeListener.values().length];
        try {
            repeatModeMap[PlaylistChangeListener.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            repeatModeMap[PlaylistChangeListener.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            repeatModeMap[PlaylistChangeListener.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
