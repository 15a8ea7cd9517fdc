package com.ralsano.midlet;

import java.util.Hashtable;

/**
 * Stand-in for the ad service: it shows no ad and hands on as the service does once its ad is
 * done. At the start it builds and starts the main app; at the end it ends the MIDlet.
 */
public class VservManager {

    public static boolean startMainApp;

    private final GameMIDlet midlet;

    public VservManager(GameMIDlet midlet, Hashtable config) {
        this.midlet = midlet;
    }

    public void showAtStart() {
        midlet.constructorMainApp();
        startMainApp = true;
        midlet.startMainApp();
    }

    public void showAtEnd() {
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }
}
