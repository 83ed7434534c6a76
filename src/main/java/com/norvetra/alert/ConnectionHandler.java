/*
 * Static HTTP helpers, each sending the User-Agent from Splash_Call_Activity.AD_USERAGENT. One
 * downloads and decodes an image with HttpURLConnection; the others send a GET or a form POST with
 * a new Apache HttpClient and return the response body read line by line. Each Apache call shuts
 * down its own connection manager in finally. Failures are caught and end in null.
 */
package com.norvetra.alert;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ConnectionHandler {

	/**
	 * Returns null when the request throws; BitmapFactory.decodeStream also gives null for data it
	 * cannot decode.
	 */
	public static Bitmap get_AdsImagesFromUrl(String imageURL) {

		URL my_imageURL = null;
		Bitmap bitmap = null;
		try {
			my_imageURL = new URL(imageURL);

			HttpURLConnection con = (HttpURLConnection) my_imageURL.openConnection();
			con.setRequestProperty("User-Agent", Splash_Call_Activity.AD_USERAGENT);
			con.setDoInput(true);
			con.connect();
			InputStream inputStream = con.getInputStream();

			bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			con.disconnect();

		} catch (Exception exception) {
			exception.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	// Reads the response body from the URL as one string
	public static String getAppDataFrmUrl(String url) {

		HttpClient http_client = new DefaultHttpClient();
		HttpGet http_get = new HttpGet(url);
		http_get.setHeader("User-Agent", Splash_Call_Activity.AD_USERAGENT);
		try {
			HttpResponse http_res = http_client.execute(http_get);
			InputStream is = http_res.getEntity().getContent();

			InputStreamReader inputStrReader = new InputStreamReader(is);

			BufferedReader buffered_Reader = new BufferedReader(inputStrReader);

			StringBuilder string_Builder = new StringBuilder();

			String bufferedStrChunk;

			// readLine drops line breaks, so a body of "a\nb" comes back as "ab".
			while ((bufferedStrChunk = buffered_Reader.readLine()) != null) {
				string_Builder.append(bufferedStrChunk);
			}
			return string_Builder.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on both the success and failure paths, after the return value is built, so the
			// client is released either way.
			http_client.getConnectionManager().shutdown();
		}
		return null;

	}

	/**
	 * Sends the GET and opens the response body without reading it; null is returned on every
	 * path.
	 */
	public static String get_DataFrmUrl2(String url) {
		HttpClient http_Client = new DefaultHttpClient();
		HttpGet http_Get = new HttpGet(url);
		http_Get.setHeader("User-Agent", Splash_Call_Activity.AD_USERAGENT);

		try {
			HttpResponse http_Response = http_Client.execute(http_Get);

			http_Response.getEntity().getContent();

		

		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			http_Client.getConnectionManager().shutdown();
		}
		return null;

	}

	public static String sendAppPostData(String _url, HashMap<String, String> _param) {
		HttpClient http_Client = new DefaultHttpClient();

		HttpPost http_Post = new HttpPost(_url);

		http_Post.setHeader("User-Agent", Splash_Call_Activity.AD_USERAGENT);

		InputStream input_Stream;

		try {

			// The capacity of 2 is only a starting size; every map entry becomes one url-encoded
			// form field, in HashMap iteration order.
			List<NameValuePair> nameValues = new ArrayList<NameValuePair>(2);
			for (String _key : _param.keySet()) {
				nameValues.add(new BasicNameValuePair(_key, _param.get(_key)));

			}

			http_Post.setEntity(new UrlEncodedFormEntity(nameValues));
			HttpResponse http_Response = http_Client.execute(http_Post);
			// Get Response

			input_Stream = http_Response.getEntity().getContent();

			InputStreamReader inputStrReader = new InputStreamReader(input_Stream);

			BufferedReader bufferedReader = new BufferedReader(inputStrReader);
			StringBuilder string_Builder = new StringBuilder();
			String _line;
			while ((_line = bufferedReader.readLine()) != null) {
				string_Builder.append(_line);
			}

			return string_Builder.toString();

		} catch (Exception exception) {

		} finally {
			http_Client.getConnectionManager().shutdown();
		}
		// Reached only when something threw; the exception is swallowed without logging.
		return null;

	}

}
