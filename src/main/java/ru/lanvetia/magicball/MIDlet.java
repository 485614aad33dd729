package ru.lanvetia.magicball;

import javax.microedition.lcdui.Display;

import unnamed.ErrorAlert;
import unnamed.GameCanvas;
import unnamed.GameConfig;
import unnamed.GameLoop;
import unnamed.GameManager;
import unnamed.Menu;

/**
 * The constructor does all setup; startApp shows the canvas, which lets the game loop run (the
 * host may load the MIDlet's resources only once construction is over); pauseApp is empty.
 */
public final class MIDlet extends javax.microedition.midlet.MIDlet {

    public GameLoop gameLoop;
    public GameCanvas gameCanvas;

    public MIDlet() {
        // Values come from the application descriptor; getAppProperty returns null for any key
        // that is absent.
        Menu.playerName = getAppProperty("Code");
        Menu.playerKey = getAppProperty("Short-Number");
        Menu.playerSummary = getAppProperty("Payment-Text");

        Menu.firstPlayerName = getAppProperty("Game1-Name");
        Menu.firstPlayerScore = getAppProperty("Game1-Code");
        Menu.secondPlayerName = getAppProperty("Game2-Name");
        Menu.secondPlayerScore = getAppProperty("Game2-Code");
        Menu.thirdPlayerName = getAppProperty("Game3-Name");
        Menu.thirdPlayerScore = getAppProperty("Game3-Code");

        GameManager.emptyString = getAppProperty("No-SMS");
        // Debug is true here, so ErrorAlert.show only prints to the console and never shows an
        // Alert.
        ErrorAlert.init(this, true, 10000);
        GameConfig.loadConfig();
        gameCanvas = new GameCanvas(this);
        // The canvas must exist before the loop is built, since GameLoop calls update and repaint
        // on it.
        gameLoop = new GameLoop(gameCanvas);
        gameLoop.start();
    }

    public void startApp() {
        Display.getDisplay(this).setCurrent(gameCanvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {

        gameCanvas.shutdown();
        notifyDestroyed();
    }
}
