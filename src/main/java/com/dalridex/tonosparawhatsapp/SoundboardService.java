/*
 * AudioService variant for the soundboard that only overrides the intent action strings for play,
 * pause, stop, next and previous, each under a soundboard action prefix; all other behaviour comes
 * from AudioService.
 */
package com.dalridex.tonosparawhatsapp;

public class SoundboardService extends AudioService {

    @Override
    public String getPlayAction() {
        return "com.dalridex.tonosparawhatsapp.soundboard.action.PLAY";
    }

    @Override
    public String getPauseAction() {
        return "com.dalridex.tonosparawhatsapp.soundboard.action.PAUSE";
    }

    @Override
    public String getStopAction() {
        return "com.dalridex.tonosparawhatsapp.soundboard.action.STOP";
    }

    @Override
    public String getNextAction() {
        return "com.dalridex.tonosparawhatsapp.soundboard.action.NEXT";
    }

    @Override
    public String getPrevAction() {
        return "com.dalridex.tonosparawhatsapp.soundboard.action.PREVIOUS";
    }
}
