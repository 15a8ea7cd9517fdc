/*
 * Runs the MIDlet lifecycle and hands start and exit to VservManager, passing a Hashtable of
 * string settings each time. The game canvas runs only once VservManager.startMainApp is true.
 * Before that, startApp builds the start settings and calls showAtStart, and the
 * isStartInstanceRunning flag stops later startApp calls from doing this again. constructorMainApp
 * must run before startMainApp or pauseMainApp, because both use the gameCanvas field that only it
 * assigns.
 */
package com.ralsano.midlet;

import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class GameMIDlet extends MIDlet {

    private GameCanvas gameCanvas;
    public static GameMIDlet midlet;
    public static Display display;
    public static Alert alert = new Alert("ERROR MSG");
    
    /**
     * Rebuilt from scratch on each use: startApp fills it with start settings and exit fills it
     * with end settings.
     */
    static  Hashtable configHashTable;  //configuration parameters 
    static boolean isStartInstanceRunning=false;
   /** Function to start the main MIDlet code.
    * Starts the game loop and shows the game canvas.
    */
    public void startMainApp() {
        gameCanvas.startLoop();
        display.setCurrent(gameCanvas);
    }
    /** Function to pause the main MIDlet code.
    * Stops the game loop.
    */
    public void pauseMainApp(){
        gameCanvas.stopLoop();
    }

    public void destroyApp(boolean unconditional) {}

   
    /**
     * Builds the end-of-session settings, which differ from startApp's only in naming
     * staticAd_end.txt as the template, then calls showAtEnd.
     */
    public void exit()
    {
        configHashTable = new Hashtable();
        configHashTable.put("staticAdOnlyOnFailure", "false");
        configHashTable.put("zoneId", "YOUR_ZONE_ID");
        configHashTable.put("viewMandatory", "true");
        configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
        configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
        configHashTable.put("staticAdPosition", "0");
        configHashTable.put("staticAdTemplate", "staticAd_end.txt");
        configHashTable.put("showAds", "true");

        VservManager vservManager = new VservManager(this, configHashTable);
        vservManager.showAtEnd();
    }

    public void pauseApp() {
        // Until VservManager.startMainApp is set, gameCanvas may still be null, so there is no
        // loop to pause.
        if(!VservManager.startMainApp) {
            return;
        }
        pauseMainApp();
    }

    public void constructorMainApp()
    {
        midlet = this;
        display = Display.getDisplay(this);
        gameCanvas = new GameCanvas();
    }
  
    /**
     * A true startMainApp flag means the game already owns the screen, so a resume only restarts
     * the canvas loop.
     */
    protected void startApp() {
        if(VservManager.startMainApp) {
            startMainApp();
            return;
        }
        if(isStartInstanceRunning) {
            return;
        }
        isStartInstanceRunning=true;
        configHashTable = new Hashtable();
        configHashTable.put("staticAdOnlyOnFailure", "false");
        configHashTable.put("staticAdTemplate", "staticAd_start.txt");
        configHashTable.put("zoneId", "YOUR_ZONE_ID");
        configHashTable.put("viewMandatory", "true");
        configHashTable.put("staticAdPosition", "0");
        configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
        configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
        configHashTable.put("showAds", "true");
        VservManager vservManager = new VservManager(this, configHashTable);
        vservManager.showAtStart();

    }
}
