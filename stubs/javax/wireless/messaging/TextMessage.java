// Stand-in for the phone's messaging API (JSR-120), which no artifact serves: only what MenuScreen uses.
package javax.wireless.messaging;

public interface TextMessage extends Message
{
    public void setPayloadText(String data);
}
