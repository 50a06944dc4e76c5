/*
 * Talks to the game server over HTTP through HttpURLConnection. Four server calls build their
 * address from the server_adress string resource plus fixed path segments and send a POST with a
 * JSON content type; all except the notify call then parse the JSON reply with Jackson. The
 * winner-add and notify calls each run on a new thread and only log the outcome, while the
 * question and prize fetches block the caller and fall back to an empty list or map on any
 * exception. The two methods that take a URL from the caller let IOException through instead of
 * catching it.
 */
package com.alvarex.game.flipcard.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.alvarex.game.flipcard.R;
import com.alvarex.game.flipcard.model.Question;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtils {


    /**
     * Fixed address that buildURL turns into a URL object.
     */
    public static final String LOTTERY_URL = "https://prize-server.example/prize";


    public static final String TEST_URL = "http://192.168.0.107:8000/";


    private static final String TAG = NetworkUtils.class.getSimpleName();

    /**
     * Round-trips LOTTERY_URL through Uri and back to a string; if the URL constructor throws
     * MalformedURLException the trace is printed and null is returned, so callers must handle a
     * null URL.
     */
    public static URL buildURL(){
        Uri builtUri = Uri.parse(LOTTERY_URL);
        URL url = null;
        try {
            url = new URL(builtUri.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        Log.v(TAG, "Built URL: " + url);
        return url;

    }



    /**
     * Opening the connection sends nothing; getResponseCode performs the request with the default
     * GET method and blocks until the status line arrives, throwing IOException on network
     * failure.
     */
    public static int getServerStatus(URL url) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        return  urlConnection.getResponseCode();
    }

    /**
     * Tells server to add the user with given id and level to winners list
     */

    public static void addUserToWinnersList(Context context, int level, String userId){
        Log.i(TAG, "In add usere to win list with level:"+level+ " userId:"+userId);
        // The work runs on a new thread, so the caller returns at once and never learns whether
        // the server accepted the entry; every failure, including an error status that makes
        // getInputStream throw, ends up only in the log.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String baseAddress = context.getString(R.string.server_adress);
                    Uri builtUri = Uri.parse(baseAddress).buildUpon().appendPath("functions").appendPath("winner").appendPath("add").build();
                    Log.i(TAG, "Address Generated for Winner add: " + builtUri.toString());

                    HttpURLConnection connection = (HttpURLConnection) new URL(builtUri.toString()).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");



                    // Body is {"userId":..., "level":...}; JSONObject.put with a null userId
                    // removes the key instead of storing null.
                    JSONObject postBody = new JSONObject();
                    postBody.put("userId", userId);
                    postBody.put("level", level);


                    // The body has to be written and the stream closed before getResponseCode,
                    // because that call completes the request and output can no longer be sent
                    // afterwards.
                    OutputStream os = connection.getOutputStream();
                    byte[] input = postBody.toString().getBytes("UTF-8");
                    os.write(input);
                    os.close();

                    Log.i(TAG, "Response code from server:" + connection.getResponseCode());
                    InputStream in = connection.getInputStream();
                    ObjectMapper om = new ObjectMapper();
                    om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // The reply is parsed as a JSON object only so it can be logged; a reply that
                    // is not an object throws and is caught below.
                    Map<String,String> response = om.readValue(in, Map.class);
                    Log.i(TAG, "Result: "+response);
                    connection.disconnect();
                } catch (Exception e) {
                    Log.e(TAG,"Error while adding user to winners list: "+e);
                }
            }
        }).start();
    }

    /**
     * Get Questions from server for given level and user id
     */

    public static List<Question> getQuestionsFor(Context context, int level, String userId) {
        // Blocks on network I/O, so it has to be called off the main thread, where Android throws
        // NetworkOnMainThreadException, which is caught below. The list starts empty so every
        // failure path returns an empty list rather than null.
        List<Question> questions = new ArrayList<>();
        try {
            String baseAddress = context.getString(R.string.server_adress);
            // For level 3 the path becomes .../functions/questions/level/3; the level travels in
            // the path and only the userId goes in the body.
            Uri builtUri = Uri.parse(baseAddress).buildUpon().appendPath("functions").appendPath("questions").appendPath("level").appendPath(String.valueOf(level)).build();
            Log.i(TAG, "Address Generated for Question fetch: " + builtUri.toString());

            HttpURLConnection connection = (HttpURLConnection) new URL(builtUri.toString()).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");

            JSONObject postBody = new JSONObject();
            postBody.put("userId", userId);

            OutputStream os = connection.getOutputStream();
            byte[] input = postBody.toString().getBytes("UTF-8");
            os.write(input);
            os.close();

            // Reading the response code sends the request; getInputStream then throws for an error
            // status, which leaves the method returning the empty list.
            Log.i(TAG, "Response code from server:" + connection.getResponseCode());
            InputStream in = connection.getInputStream();
            ObjectMapper om = new ObjectMapper();
            // Unknown JSON fields in each question object are ignored rather than failing the
            // whole parse.
            om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // Arrays.asList wraps the parsed array in a fixed-size list, so callers can read or
            // set elements but add or remove throws UnsupportedOperationException.
            questions = Arrays.asList(om.readValue(in, Question[].class));
            Log.i(TAG, "Question set size from server:" + questions.size()+" "+questions);
            connection.disconnect();
        }catch(Exception e) {
            Log.e(TAG,"Error occured while fetching Questions: "+e);
        }
        return questions;
    }


    /**
     * Get the prize information from server
     */

    public static Map<String,String> getPrizeInformation(Context context) {
        // Returned empty when anything below throws.
        Map<String,String> prizeInfo = new HashMap<>();
        try {
            String baseAddress = context.getString(R.string.server_adress);
            Uri builtUri = Uri.parse(baseAddress).buildUpon().appendPath("functions").appendPath("prize").appendPath("info").build();
            Log.i(TAG, "Address Generated for Prize fetch: " + builtUri.toString());

            HttpURLConnection connection = (HttpURLConnection) new URL(builtUri.toString()).openConnection();
            // No body is written before getResponseCode sends the request.
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");



            Log.i(TAG, "Response code from server:" + connection.getResponseCode());
            InputStream in = connection.getInputStream();
            ObjectMapper om = new ObjectMapper();
            om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // Parses the top-level JSON object into the map; a reply that is not an object throws
            // and leaves the empty map.
            prizeInfo = om.readValue(in, Map.class);
            Log.i(TAG, "Keys from Response: " + prizeInfo.keySet());
        }catch(Exception e) {
            Log.e(TAG,"Error while fetching prize: "+e);
        }
        return prizeInfo;
    }



    /**
     * Sends postBody as a UTF-8 JSON POST to the given URL and returns the whole reply body as one
     * string, or null when the body is empty; network and JSON errors propagate to the caller.
     */
    public static String getResponseFromHttpUrl(URL url, JSONObject postBody) throws IOException, JSONException {
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestMethod("POST");
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);
        urlConnection.setRequestProperty("Content-Type", "application/json");


        byte[] input = postBody.toString().getBytes("UTF-8");
        OutputStream os = urlConnection.getOutputStream();

        os.write(input);


        try {
            Log.v(TAG, "Response Code: "+urlConnection.getResponseCode());
            InputStream in = urlConnection.getInputStream();

            // The \A delimiter matches only at the very start of input, so next() returns the
            // entire stream as a single token.
            Scanner scanner = new Scanner(in).useDelimiter("\\A");

            if (scanner.hasNext()) {
                return scanner.next();
            } else {
                return null;
            }
        } finally {
            // Runs whether the read succeeds or throws, releasing the connection before the result
            // or exception leaves the method.
            urlConnection.disconnect();
        }
    }


    /**
     * Ask the server to notify the receiver about a message from the sender
     */

    public static void notifyReceiverForMessage(Context context, String receiverUserId, String senderId){
        // Fire-and-forget on a new thread: the server's status code is only logged and the caller
        // gets no result or error.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String baseAddress = context.getString(R.string.server_adress);
                    Uri builtUri = Uri.parse(baseAddress).buildUpon().appendPath("functions").appendPath("notify").build();
                    Log.i(TAG, "Address Generated for Notify user: " + builtUri.toString());

                    HttpURLConnection connection = (HttpURLConnection) new URL(builtUri.toString()).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");


                    JSONObject postBody = new JSONObject();
                    // The receiver goes under the userId key that the other calls use for the
                    // current user, and the sender under senderId.
                    postBody.put("userId", receiverUserId);
                    postBody.put("senderId", senderId);

                    OutputStream os = connection.getOutputStream();
                    byte[] input = postBody.toString().getBytes("UTF-8");
                    os.write(input);
                    os.close();

                    Log.i(TAG, "Response code from server:" + connection.getResponseCode());
                    connection.disconnect();

                }catch(Exception e) {
                    Log.e(TAG,"Error occured while fetching Questions: "+e);
                }
            }
        }).start();

    }
}
