/*
 * An embedded HTTP server that hands out one shell script from a local directory. serve routes by
 * exact URI. "/" returns a fixed page when the directory exists, REQUEST_File streams mFilePath
 * plus REQUEST_File as application/x-sh, and every other path gets a 404 page. getUpdateURL builds
 * the address a client on the same WiFi network would use to fetch that script.
 */
package com.smarthome.ipcsheep.main;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.smarthome.ipcsheep.app.GlobalConfigure;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class HttpServer extends NanoHTTPD {
	private static final String REQUEST_File = GlobalConfigure.REQUEST_File;
	private static final String REQUEST_ROOT = "/";
	public static final int DEFAULT_SERVER_PORT = GlobalConfigure.DEFAULT_SERVER_PORT;
	public static final String TAG = HttpServer.class.getSimpleName();
	private String mFilePath;
	private Context mContext;

	public HttpServer(String filePath, int port, Context context) {
		// Always listens on DEFAULT_SERVER_PORT, whatever port is passed. filePath is the directory
		// holding the script.
		super(DEFAULT_SERVER_PORT);
		mFilePath = filePath;
		mContext = context;
		Log.i("===============", "DEFAULT_SERVER_PORT=" + DEFAULT_SERVER_PORT
				+ "REQUEST_File=" + REQUEST_File);
	}

	@Override
	public Response serve(IHTTPSession session) {
		Log.d(TAG, "OnRequest: " + session.getUri());

		if (REQUEST_ROOT.equals(session.getUri())) {
			return responseRootPage(session);
		} else if (REQUEST_File.equals(session.getUri())) {
			return responseFileStream(session);
		} else {
			return response404(session, session.getUri());
		}
	}

	/**
	 * Only checks that mFilePath exists; the page body never depends on its contents.
	 */
	public Response responseRootPage(IHTTPSession session) {
		Response response = null;
		File file = new File(mFilePath);
		if (!file.exists())
			response = response404(session, mFilePath);
		else {
			StringBuilder buf = new StringBuilder();
			buf.append("<!DOCTYPE html><html><body>");
			buf.append("Hello Word!");
			buf.append("</body></html>\n");
			response = new Response(buf.toString());
		}

		return response;
	}

	public Response responseFileStream(IHTTPSession session) {
		Response response;
		try {
			String updateFile = mFilePath + REQUEST_File;
			// The open stream is handed to the Response to be sent as the body; a missing file
			// becomes the 404 page naming the directory.
			FileInputStream fis = new FileInputStream(updateFile);
			response = new Response(Response.Status.OK, "application/x-sh", fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			response = response404(session, mFilePath);
		}
		return response;
	}

	public Response response404(IHTTPSession session, String url) {
		StringBuilder builder = new StringBuilder();
		builder.append("<!DOCTYPE html><html><body>");
		builder.append("Sorry, Can't Found " + url + " !");
		builder.append("</body></html>\n");
		return new Response(Response.Status.NOT_FOUND, MIME_HTML, builder.toString());
	}

	protected String getQuotaStr(String ip) {
		return "\"" + ip + "\"";
	}

	public String getUpdateURL() {
		String url = "";
		try {
			// Any exception while reading the address leaves url as the empty string.
			url = "http://" + getLocalIpStr(mContext) + ":" + HttpServer.DEFAULT_SERVER_PORT
					+ REQUEST_File;
		} catch (Exception e) {
		}
		return url;
	}

	private String getLocalIpStr(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// WifiInfo reports the IPv4 address as an int with the first octet in the lowest byte.
		int ipAddress = wifiInfo.getIpAddress();
		String ip = intToIpAddr(ipAddress);
		return ip;
	}

	/**
	 * Reads the bytes from lowest to highest: for example 0x0100A8C0 gives 192.168.0.1.
	 */
	private String intToIpAddr(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "."
				+ ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
	}

}
