package com.pp.smartorder.utilities;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JSONParser
{
	// Sends an HTTP GET to the full url and returns the response body, or null when the request fails
	public String doGetRequest(String url)
	{
		try
		{
			HttpURLConnection connection=(HttpURLConnection)new URL(url).openConnection();
			InputStream is=connection.getInputStream();
			ByteArrayOutputStream os=new ByteArrayOutputStream();
			Utils.CopyStream(is, os);
			is.close();
			connection.disconnect();
			return os.toString("utf-8");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
}
