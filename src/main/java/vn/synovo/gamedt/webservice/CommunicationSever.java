/*
 * Static HTTP helpers for the web-service classes. One method posts a form-encoded map with Apache
 * HttpClient, one performs a plain GET with HttpURLConnection, and one reports which of the two a
 * query key uses. Both transfer methods read the body line by line and join the lines with no
 * separator, so line breaks in a reply are dropped.
 */
package vn.synovo.gamedt.webservice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class CommunicationSever {


    /**
     * Sends each map entry as a UTF-8 url-encoded form field and returns the response body.
     * paramst must not be null, because size() is read before the try block. On IOException the
     * exception's text is returned in place of a body, so callers get a non-null string in both
     * cases.
     */
    public static String postDataToServer(String urlRequest, HashMap<String, String> paramst) {

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(urlRequest);
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(
                paramst.size());
        // Build the list of name/value pairs
        for (String name : paramst.keySet()) {
            nameValuePair.add(new BasicNameValuePair(name, paramst.get(name)));
        }


        try {

            // Url Encoding the POST parameters
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
            HttpResponse repsonse = httpClient.execute(httpPost);
            HttpEntity httpEntity = repsonse.getEntity();
            InputStream in = httpEntity.getContent();
            StringBuilder stringbuilder = new StringBuilder();
            // This reader uses the platform default charset, not the UTF-8 used to encode the
            // request form.
            BufferedReader bfrd = new BufferedReader(new InputStreamReader(in), 1024);
            String line;
            while ((line = bfrd.readLine()) != null) {
                stringbuilder.append(line);
            }

            return stringbuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return e.toString();
        }
    }

    /**
     * Issues a GET (the HttpURLConnection default) with a 10-second connect timeout and returns
     * the body, or null on any IOException. For an HTTP error status, getInputStream throws, so
     * the caller gets null rather than the error body.
     */
    public static String getDataFormServer(String urlRequest) {

        try {
            URL url = new URL(urlRequest);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            int responseCode = conn.getResponseCode();
            System.out.println("Response code: " + responseCode);

            BufferedReader rd = new BufferedReader(new InputStreamReader(
                    conn.getInputStream(), "UTF-8"));
            String line;
            StringBuilder response = new StringBuilder();
            while ((line = rd.readLine()) != null) {
                response.append(line);
            }
            rd.close();

            return response.toString();
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println(e.toString());

        }

        return null;
    }

    /**
     * Returns "Post" for the twelve query keys listed and "Get" for any other key. For example,
     * "Login" gives "Post" and "Question" gives "Get". A null key throws NullPointerException,
     * because a switch on a String needs a non-null value.
     */
    public static String getMethodRequest(String keyQuery) {

        String result = "Get";
        switch (keyQuery) {
            case "Login":
                result = "Post";
                break;
            case "Register":
                result = "Post";
                break;
            case "HandleDevice":
                result = "Post";
                break;
            case "TransferHistory":
                result = "Post";
                break;

            case "NotificationSever":
                result = "Post";
                break;
            case "TopUoCard":
                result = "Post";
                break;
            case "UpdateFullName":
                result = "Post";
                break;
            case "MyUpLoadQuestion":
                result = "Post";
                break;

            case "UpdateInfo":
                result = "Post";
                break;
            case "UploadQuestion":
                result = "Post";
                break;
            case "GiftOwl":
                result = "Post";
                break;
            case "UploadAvatar":
                result = "Post";
                break;

        }
        return result;
    }

}
