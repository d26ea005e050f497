// Stand-in for the DMS client SDK's WFCallBroker, which no registry serves: posts a call's XML to
// the DMS server over HTTP and answers the reply's XML.
package com.garlevel.wfdesktop.xmlapi;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

public class WFCallBroker {

	public static String execute(String inputXml, String address, int port, int flag)
			throws IOException, InterruptedException {
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://" + address + ":" + port + "/"))
				.POST(HttpRequest.BodyPublishers.ofString(inputXml)).build();
		return HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build()
				.send(request, HttpResponse.BodyHandlers.ofString()).body();
	}
}
