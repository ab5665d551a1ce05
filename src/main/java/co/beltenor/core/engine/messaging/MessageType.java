/*
 * String constants for Message type values; type is plain text, so compare with equals.
 */
package co.beltenor.core.engine.messaging;

public class MessageType {

    public static final String REQUEST = "request";
    public static final String SIMPLE = "simple";
    public static final String LOUNGE = "lounge";
    public static final String RESPONSE = "response";
    public static final String VOLATILE = "volatile";

}
