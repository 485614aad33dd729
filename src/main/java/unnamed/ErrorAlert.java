/*
 * Reports an error message along one of three paths, chosen by static state set once through init:
 * debug mode prints it to standard output; otherwise, with a MIDlet registered, it shows a timed
 * Alert on that MIDlet's display; with none, it throws a RuntimeException.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class ErrorAlert {

    private static boolean debug = false;
    private static MIDlet midlet = null;
    private static int timeout;

    private ErrorAlert(){
    }

    public static void init(MIDlet midlet, boolean debug, int timeout) {

        ErrorAlert.midlet = midlet;
        ErrorAlert.debug = debug;
        ErrorAlert.timeout = timeout;
    }

    public static void show(String message) {

        if(debug) {
            System.out.println(message);
        } else {
            if(midlet != null) {
                Alert alert = new Alert("Error!", message, null, null);
                // The timeout is in milliseconds, as Alert.setTimeout expects.
                alert.setTimeout(timeout);
                Display.getDisplay(midlet).setCurrent(alert);
            } else {
                throw new RuntimeException(message);                
            }
        }
    }
}
