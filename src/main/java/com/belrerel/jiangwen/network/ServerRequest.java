/*
 * Sends form-encoded POST requests and returns the reply body as a string, choosing between a
 * direct connection and the system HTTP proxy. post opens the connection through openConnection,
 * writes the data and reads the reply, turning a bad URL or any I/O failure into one of two fixed
 * marker strings. isValidResponse rejects those markers, empty replies and text that does not
 * parse as a JSON object.
 */
package com.belrerel.jiangwen.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import com.alibaba.fastjson.JSONObject;
import com.belrerel.jiangwen.common.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

public class ServerRequest {
    private static final String sessionId = UUID.randomUUID().toString();

    /**
     * Reply lines are joined with no separators, because readLine drops line endings. Runtime
     * exceptions other than the two caught types are not handled here and reach the caller.
     */
    public static String post(Context context, String targetUrl, String postData) {
        StringBuilder result = new StringBuilder();
        BufferedReader reader = null;
        try {
            HttpURLConnection connection = openConnection(context, targetUrl);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            // Ten seconds to connect and sixty to read; a timeout is an IOException and yields the
            // network-fail marker.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(60000);
            connection.connect();
            PrintStream out = new PrintStream(connection.getOutputStream());
            out.print(postData);
            out.flush();
            out.close();
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }

            connection.disconnect();
        }catch (MalformedURLException e){
            // These two literal strings are the error contract. isValidResponse compares against
            // them exactly, so they must be changed together.
            return "{msg:'url error'}";
        }
        catch (IOException e) {
            return "{msg:'network fail'}";
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result.toString();
    }

    /**
     * Only a network whose type name is WIFI connects directly. Any other network, or no active
     * network, goes through the system default proxy when one is set. Example: on mobile data with
     * a configured proxy, the request uses that proxy's host and port.
     */
    public static HttpURLConnection openConnection(Context context, String urlstring) throws IOException {
        String type = "";
        URL url = null;
        HttpURLConnection connection;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null) {
            type = networkInfo.getTypeName();
        }
        if ("WIFI".equals(type)) {
            url = new URL(urlstring);
            connection = (HttpURLConnection) url.openConnection();
        } else {
            final String proxyHost = Proxy.getDefaultHost();
            if (proxyHost != null) {
                java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(
                        Proxy.getDefaultHost(), Proxy.getDefaultPort()));
                url = new URL(urlstring);
                connection = (HttpURLConnection) url.openConnection(proxy);
            } else {
                url = new URL(urlstring);
                connection = (HttpURLConnection) url.openConnection();
            }
        }

        return connection;
    }
    
    /**
     * Example: an empty string, either post error marker, or text that makes parseObject throw all
     * give false; a well-formed JSON object string gives true.
     */
    public boolean isValidResponse(String result){
    	boolean valid = true;
    	if (StringUtils.isEmpty(result)) {
    		valid = false;
    	}else if (StringUtils.isEqual(result, "{msg:'url error'}")){
    		valid = false;
    	}else if (StringUtils.isEqual(result, "{msg:'network fail'}")){
    		valid = false;
    	}else{
    		try {
    			JSONObject.parseObject(result);
			} catch (Exception e) {
				valid = false;
			}
    	}
    	
    	return valid;
    }
    
}
