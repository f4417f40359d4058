/*
 * Shows a new GameCanvas, built with this MIDlet, as soon as the MIDlet is constructed; exit()
 * ends the application through notifyDestroyed.
 */
package com.solsatia.j2me.bluetooth;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MyMIDlet extends MIDlet {

    Display display = Display.getDisplay(this);
    boolean hidden;

    public MyMIDlet() {
        display.setCurrent(new GameCanvas(this));
    }

    public final void destroyApp(boolean unconditional) {
    }

    public final void pauseApp() {
    }

    public final void exit() {
        notifyDestroyed();
    }

    public final void startApp() {
    }
}
