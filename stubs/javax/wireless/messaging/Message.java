/*
 * Stand-in for JSR-120 (Wireless Messaging API), which no registry serves: only the members the
 * game calls. No "sms" connection handler exists, so the host refuses sms:// and nothing is sent.
 */
package javax.wireless.messaging;

public interface Message {
}
