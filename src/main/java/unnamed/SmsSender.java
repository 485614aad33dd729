package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsSender {

    /**
     * Пытаться отослать смс с завданым номером и текстом
     * @param text содержимое СМС
     * @param number телефон получателя
     */
    public static boolean sendSms(String text, String number) {
        // Any failure (bad number, no permission, user refusal) is swallowed and reported only as
        // false.
        try {
            String url = "sms://" + number;
            // The connection is never closed here.
            MessageConnection cnn =
                    (MessageConnection) Connector.open(url);

            TextMessage message = (TextMessage) cnn.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            cnn.send(message);

            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
