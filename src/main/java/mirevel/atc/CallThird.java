/*
 * Sends the current message as XML to a third party over HTTP and turns the outcome into a job
 * return code. Both calls share one post: the target URL comes from the app engine's channel table
 * with the code appended, and any status other than 200 yields -1. CallThirds also copies each
 * top-level element of the XML reply into the message, while CallThirdOther leaves the message as
 * it was.
 */
package mirevel.atc;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import mirevel.engine.AppEngine;
import mirevel.engine.context.Etf;

class CallThird {

	// Posts the message to the channel's URL with /code after it; the reply's body, or null when
	// the answer is not HTTP 200.
	private static String post(String code, String app, String channel, AppEngine appEngine) throws IOException, InterruptedException {
		HttpRequest req = HttpRequest.newBuilder(URI.create(appEngine.getChannel(app, channel) + "/" + code))
				.header("Content-Type", "text/xml; charset=UTF-8")
				.POST(HttpRequest.BodyPublishers.ofString(Etf.getRoot().asXML())).build();
		// A new client is built for every call, and send blocks until the whole reply body is
		// read.
		HttpResponse<String> rsp = HttpClient.newHttpClient().send(req, HttpResponse.BodyHandlers.ofString());
		return rsp.statusCode() == HttpURLConnection.HTTP_OK ? rsp.body() : null;
	}

	static int CallThirds(String code, String app, String channel, AppEngine appEngine) throws IOException, InterruptedException, DocumentException {
		String reply = post(code, app, channel, appEngine);
		if (reply == null)
			return -1;
		// Only the reply root's direct children are copied, each by name, updating a message field
		// of that name or adding it. A body that is not XML throws DocumentException.
		for (Element f : DocumentHelper.parseText(reply).getRootElement().elements())
			Etf.setChildValue(f.getName(), f.getText());
		return 0;
	}

	static int CallThirdOther(String code, String app, String channel, AppEngine appEngine) throws IOException, InterruptedException {
		return post(code, app, channel, appEngine) == null ? -1 : 0;
	}
}
