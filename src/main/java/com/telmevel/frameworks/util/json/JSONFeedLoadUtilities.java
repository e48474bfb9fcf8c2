/*
 * Sends HTTP POST requests to a URL and turns the answer into JSON. Each request uses the client,
 * context and parameters shared through SingletonUtilities, so all calls share one cookie store
 * and the same timeouts. invokeJSONFeed reads a JSON object through getGzipStream, which may
 * decompress the body. The two array methods instead parse the body as a JSON array and put it
 * under JSON_DETAILS_ARRAY_KEY, either in a new object or in the static JSON_FEED_RESULTS. Results
 * carry a boolean "timeout" key, which is true when the connection could not be opened in time.
 */
package com.telmevel.frameworks.util.json;

import com.telmevel.frameworks.util.singleton.SingletonUtilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONFeedLoadUtilities {

    /**
     * Shared by every instance and caller; each call of invokeArrayJSONFeedStoreResult overwrites
     * its keys, and a timeout sets only the flag, so a details array from an earlier success stays
     * in place.
     */
    public static JSONObject JSON_FEED_RESULTS = new JSONObject();

    public static final String JSON_DETAILS_ARRAY_KEY = "detailsArray";

    public JSONObject invokeJSONFeed(String serverURL) throws IOException, JSONException {

        JSONObject json = null;
        InputStream gZippedInputStream;
        BufferedReader reader = null;

        try {

            // A non-200 answer yields a null stream, so building the reader below throws, the
            // generic catch logs it and the method returns null.
            gZippedInputStream = this.getGzipStream(serverURL);

            List<String> responseLines = new ArrayList<String>();
            reader = new BufferedReader(new InputStreamReader(gZippedInputStream));
            String line = null;

            // Summing the line lengths lets the StringBuilder be allocated once at its final size;
            // readLine drops line terminators, so the lines are joined without them.
            int size = 0;

            while ((line = reader.readLine()) != null) {
                size += line.length();
                responseLines.add(line);
            }

            StringBuilder stringBuilder = new StringBuilder(size);

            for (String string : responseLines) {
                stringBuilder.append(string);
            }

            //////////////////////////////////////////////////////
            // The following will be the JSON string returned.  //
            ///////////////////////////////////////////////////////

            String output = stringBuilder.toString();

            json = new JSONObject(output);
            // Marks a successful read, so callers can tell it apart from the object with only a
            // true timeout flag built in the catch below.
            json.put("timeout", false);

            responseLines.clear();

        } catch (ConnectTimeoutException cte) {
            json = new JSONObject();
            json.put("timeout", true);
        } catch (Exception e) {
            // Any other failure, such as malformed JSON or a non-200 answer, is only logged and
            // leaves json null, so callers must check for null as well as the timeout flag.
            e.printStackTrace();
        } finally {
            // Closing the reader, after bad JSON or a failed read too, releases the connection
            if (reader != null) {
                reader.close();
            }
        }

        return json;
    }

    public JSONObject invokeArrayJSONFeed(String serverURL) throws ClientProtocolException, IOException, ParseException, JSONException {

        JSONObject arrayJsonObject = new JSONObject();

        HttpClient httpClient = SingletonUtilities.getInstance().getHttpClient();
        HttpContext httpContext = SingletonUtilities.getInstance().getHttpContext();

        HttpPost httpPost = new HttpPost(serverURL);
        httpPost.setParams(SingletonUtilities.getInstance().getHttpParams());

        HttpResponse response = null;
        try {
            response = httpClient.execute(httpPost, httpContext);
        } catch (ConnectTimeoutException cte) {
            // A connection timeout leaves the response null, which sets the timeout flag below
        }

        if (response != null) {
            // The body is parsed whatever the status code; a body that is not a JSON array throws
            // JSONException to the caller.
            JSONArray detailsArray = new JSONArray(EntityUtils.toString(response.getEntity()));

            arrayJsonObject.put(JSON_DETAILS_ARRAY_KEY, detailsArray);
            arrayJsonObject.put("timeout", false);

        } else {

            arrayJsonObject.put("timeout", true);
        }

        return arrayJsonObject;
    }

    public void invokeArrayJSONFeedStoreResult(String serverURL) throws ClientProtocolException, IOException, ParseException, JSONException {


        HttpClient httpClient = SingletonUtilities.getInstance().getHttpClient();
        HttpContext httpContext = SingletonUtilities.getInstance().getHttpContext();

        HttpPost httpPost = new HttpPost(serverURL);
        httpPost.setParams(SingletonUtilities.getInstance().getHttpParams());

        HttpResponse response = null;
        try {
            response = httpClient.execute(httpPost, httpContext);
        } catch (ConnectTimeoutException cte) {
            // A connection timeout leaves the response null, which sets the timeout flag below
        }

        if (response != null) {
            JSONArray detailsArray = new JSONArray(EntityUtils.toString(response.getEntity()));

            JSON_FEED_RESULTS.put(JSON_DETAILS_ARRAY_KEY, detailsArray);
            JSON_FEED_RESULTS.put("timeout", false);

        } else {

            JSON_FEED_RESULTS.put("timeout", true);
        }
    }


    protected InputStream getGzipStream(String serverURL) throws Exception {

        InputStream inStream = null;

        HttpClient httpClient = SingletonUtilities.getInstance().getHttpClient();
        HttpContext httpContext = SingletonUtilities.getInstance().getHttpContext();

        HttpPost httpPost = new HttpPost(serverURL);
        httpPost.setParams(SingletonUtilities.getInstance().getHttpParams());

        // This only asks for compression, and the server may still answer uncompressed, which is
        // why the Content-Encoding header is checked before wrapping the stream.
        httpPost.addHeader("Accept-Encoding", "gzip");
        HttpResponse response = httpClient.execute(httpPost, httpContext);

        if (response.getStatusLine().getStatusCode() == 200) {
            inStream = response.getEntity().getContent();

            Header contentEncoding = response.getFirstHeader("Content-Encoding");

            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                inStream = new GZIPInputStream(inStream);
            }
        } else {
            // The unread answer is consumed so the shared client's connection is released.
            EntityUtils.consume(response.getEntity());
        }

        return inStream;
    }
}
