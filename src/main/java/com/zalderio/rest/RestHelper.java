/*
 * Builds authenticated GET, POST and DELETE requests and proxied HTTP clients, and logs requests
 * and responses. Each request factory adds a Basic Authorization header built from the configured
 * username and password. Callers then add any body and headers, log the request, run it with a
 * client from getHttpClient, and read the body with getResponseContent or printResponse. Reading a
 * response body consumes its stream, so only one of those two can read a given streamed response.
 */
package com.zalderio.rest;

import com.zalderio.config.PropertiesHandler;
import com.zalderio.utils.LogXray;

import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.DefaultProxyRoutePlanner;
import org.apache.http.util.EntityUtils;

public class RestHelper {
	
	public RestHelper()
	{
		
	}
	/**
	 * Logs the method, full URI, host and the first Content-Type and Content-Length headers; a
	 * header that is absent is printed as null.
	 */
	public static void printRequest(HttpGet request)
	{
		LogXray.info("***********************************************************");
		LogXray.info("Request:");
		LogXray.info(request.getMethod() + " " + request.getURI());
		LogXray.info("HOST: " + request.getURI().getHost());
    	LogXray.info("Content-Type: " + request.getFirstHeader("Content-Type"));
    	LogXray.info("Content-Length: " + request.getFirstHeader("Content-Length"));
	}
	
	/**
	 * Logs the same header lines as printRequest, plus the body when it can be read without using
	 * it up before the send that follows.
	 */
	public static void printPostRequest(HttpPost request)
	{
		LogXray.info("***********************************************************");
	    LogXray.info("Request:");
		LogXray.info(request.getMethod() + " " + request.getURI());
		LogXray.info("HOST: " + request.getURI().getHost());
    	LogXray.info("Content-Type: " + request.getFirstHeader("Content-Type"));
    	LogXray.info("Content-Length: " + request.getFirstHeader("Content-Length") );
    	HttpEntity entity = request.getEntity();
    	try {
			// No body, or one that cannot be read twice (a streamed one), is not read before sending.
			String body = entity == null || !entity.isRepeatable() ? "" : EntityUtils.toString(entity, "UTF-8");
			LogXray.info("Body: " + body);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
	}
	
	
	/**
	 * Reads the whole body as UTF-8 before logging, which consumes a streamed entity, so the body
	 * cannot be read again from the same response afterwards.
	 */
	public static void printResponse(HttpResponse response)
	{
		int responseCode = response.getStatusLine().getStatusCode();
		HttpEntity entity = response.getEntity();
		// Stays empty if reading fails or the response has no body (a 204 has no entity), so the log
		// then shows an empty Content line.
		String strResponseBody = "";
		try 
		{
			strResponseBody = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		LogXray.info("");
		LogXray.info("Response:");
    	LogXray.info("Content-Type: " + response.getFirstHeader("Content-Type"));
    	LogXray.info("Content-Length: " + response.getFirstHeader("Content-Length"));
		LogXray.info("Status : " + responseCode);
		LogXray.info("Content: " + strResponseBody);
	}
	
	public static HttpClient getHttpClient1()
	{
	    // Every request from this client goes through the proxy host named in the properties, on a
	    // fixed port with the plain http scheme; each call builds a new client.
	    HttpHost proxy = new HttpHost(PropertiesHandler.getProxyURL(),8080,"http");
	    DefaultProxyRoutePlanner routePlanner = new DefaultProxyRoutePlanner(proxy);

	    return HttpClientBuilder.create().setRoutePlanner(routePlanner).build();
	}

	public static HttpGet getRequestGET(String url) 
	{
		HttpGet req = new HttpGet(url);
		// Joins the credentials as user:password, as HTTP Basic authentication expects.
		String auth = PropertiesHandler.getJiraUsername() + ":" + PropertiesHandler.getJiraPassword();
		// Characters outside US-ASCII become '?' before encoding. Example: "ab:cd" encodes to
		// "YWI6Y2Q=", which gives the header "Basic YWI6Y2Q=".
		byte[] encodedAuth = Base64.encodeBase64(auth.getBytes(Charset.forName("US-ASCII")));
		String authHeader = "Basic " + new String(encodedAuth);
		req.setHeader("Authorization", authHeader);
		return req;
	}
	
	public static HttpPost getRequestPOST(String url) 
	{
		HttpPost req = new HttpPost(url);
		String auth = PropertiesHandler.getJiraUsername() + ":" + PropertiesHandler.getJiraPassword();
		byte[] encodedAuth = Base64.encodeBase64(auth.getBytes(Charset.forName("US-ASCII")));
		String authHeader = "Basic " + new String(encodedAuth);
		req.setHeader("Authorization", authHeader);
		return req;
	}
	
	public static HttpDelete getRequestDELETE(String url) 
	{
		// Adds the same Basic header as the GET and POST factories; the DELETE request is returned
		// without being sent.
		HttpDelete req = new HttpDelete(url);
		String auth = PropertiesHandler.getJiraUsername() + ":" + PropertiesHandler.getJiraPassword();
		byte[] encodedAuth = Base64.encodeBase64(auth.getBytes(Charset.forName("US-ASCII")));
		String authHeader = "Basic " + new String(encodedAuth);
		req.setHeader("Authorization", authHeader);
		return req;
	}
	

	
	/**
	 * Reads the entity as UTF-8 and consumes it; a read or parse failure is printed and the method
	 * returns the empty string.
	 */
	public static String getResponseContent(HttpResponse res)
	{
		String content = "";
		HttpEntity entity = res.getEntity();
    	try {
			content = EntityUtils.toString(entity, "UTF-8");
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    return content;
	}
	
	public static HttpClient getHttpClient()
	{
	    // Identical to getHttpClient1: the proxy comes from the properties, the port is fixed, and
	    // each call builds a new client.
	    HttpHost proxy = new HttpHost(PropertiesHandler.getProxyURL(),8080,"http");
	    DefaultProxyRoutePlanner routePlanner = new DefaultProxyRoutePlanner(proxy);

	    return HttpClientBuilder.create().setRoutePlanner(routePlanner).build();
	}
	
	

}
