/*
 * Sends a query to the score server on its own thread and reports the result back to the menu.
 * send records the query and type and starts run. run reads the reply either as bytes (type 1) or
 * as text (other types), and sets failed on a non-200 reply or any exception. For type 0 it hands
 * the outcome to the menu from its finally block, and the results sit in public fields.
 */
package unnamed;

import Calvetor.Main;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpRequest implements Runnable
{
    private Main midlet;

    public String replyText;
    public byte[] replyBytes;
    public String queryString;
    public boolean failed;

    //request type
    public byte requestType;

    public final void send(String query, int type, boolean isPost)
    {
	// Spaces become '+' as in form encoding; no other character is escaped.
	queryString = query.replace(' ', '+');

	failed = false;
	requestType = (byte) type;

	Thread t = new Thread(this);
	t.setPriority(Thread.MAX_PRIORITY);
	t.start();
    }

    public final void run()
    {
	Main.logError("----");
	Main.logError(queryString);
	String url = null;
	if (requestType == 0)
	{
	    url = "http://wap.game-scores.example/score.php?" + queryString;
	}

	HttpConnection hc = null;
	InputStream is = null;
	byte[] b = null;
	StringBuffer sb = new StringBuffer();

	try
	{
	    hc = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
	    hc.setRequestMethod(HttpConnection.GET);
	    hc.setRequestProperty("Content-Type", "x-www-form-urlencoded");
	    is = hc.openInputStream();

	    // Returning here still runs the finally block, so a type 0 request reports the failure to
	    // the menu.
	    if (hc.getResponseCode() != HttpConnection.HTTP_OK)
	    {
		failed = true;
		return;
	    }

	    if (requestType == 1)
	    {
		b = new byte[5000];
		int i = 0;
		int ch;
		while ((ch = is.read()) != -1)
		{
		    b[i++] = (byte) ch;
		}

		replyBytes = new byte[i];
		System.arraycopy(b, 0, replyBytes, 0, i);
	    } else
	    {
		int ch;
		while ((ch = is.read()) != -1)
		{
		    // Each byte becomes one char, with no charset decoding.
		    sb.append((char) ch);
		}
		replyText = sb.toString();
	    }

	} catch (Exception e)
	{
	    failed = true;
	    return;
	} finally
	{
	    try
	    {
		if (is != null)
		{
		    is.close();
		}
		if (hc != null)
		{
		    hc.close();
		}
	    } catch (IOException e)
	    {
	    }

	    //strip trailing null character
	    try
	    {
		if (replyText != null)
		{
		    if (replyText.length() > 0 && replyText.charAt(replyText.length() - 1) == '\0')
		    {
			StringBuffer m = new StringBuffer(replyText);
			m.delete(m.length() - 1, m.length());
			replyText = m.toString();
		    }
		}
	    } catch (Exception e)
	    {
		Main.logError("http_modreply:" + e.getClass());
	    }

	    // Runs on the request thread after success and failure alike, so the menu changes screen
	    // from this thread.
	    if (requestType == 0)
	    {
		if (!failed)
		{
		    Main.logError("reply:" + replyText);
		    midlet.menu.setLines(replyText);
		} else
		{
		    Main.logError("error while sending");
		    midlet.menu.showRequestFailed();
		}
	    }
	}
    }

    public HttpRequest(Main owner)
    {
	midlet = owner;
    }
}
