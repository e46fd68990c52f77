// Stand-in for the phone's SMS service: MicroEmulator opens "sms://<number>" through this class,
// and a message sent here is written as one line to standard output instead of going to a phone.
package org.microemu.cldc.sms;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection
{
    private String number;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
    {
	Connection connection = new Connection();
	connection.number = name.substring("sms://".length());
	return connection;
    }

    public Message newMessage(String type)
    {
	return new Text();
    }

    public void send(Message msg)
    {
	System.out.println("SMS to " + number + ": " + ((Text) msg).payload);
    }

    public void close()
    {
    }

    private static class Text implements TextMessage
    {
	private String payload;

	public void setPayloadText(String data)
	{
	    payload = data;
	}
    }
}
