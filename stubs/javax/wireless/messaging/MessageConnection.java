/*
 * Stand-in for JSR-120 (Wireless Messaging API), which no registry serves: only the members the
 * game calls. Nothing implements it, so Connector.open("sms://...") fails and a purchase stays
 * unpaid.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
