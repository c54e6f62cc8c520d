/*
 * A started Service that sends the player's score on each start command. If a network is active,
 * it posts the player's name and two values taken from MainActivity's static fields to a fixed URL
 * using Volley. readScoreValues fills the static fields UserNameHolder, totalcount and selected
 * just before the request is queued, and getParams reads them when Volley builds the body. The
 * server's response text is kept in the static welcome field.
 */
package com.belrara;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinalCalc extends Service {

    private SQLiteDatabaseHandler db;
    String HttpUrl = " http://scores.example/finalcalc.php";
    RequestQueue requestQueue;
    ProgressDialog progressDialog;
    /**
     * These static fields are shared by every instance. They carry values from readScoreValues to
     * getParams, which Volley calls later.
     */
    static  String UserNameHolder;
    static  String totalcount;
    static  String selected;
    /**
     * Holds "10" until the first successful response replaces it.
     */
    static String welcome="10";
    @Nullable
    protected void onHandleIntent(@Nullable Intent intent) {

    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("I am in PointCalc Service");
        sendScore();
        // START_STICKY lets the system recreate the service after it is killed and call
        // onStartCommand again, which repeats the send.
        return START_STICKY;
    }
    public void sendScore() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isConnected = false;
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

            // A null active network or a disconnected one ends sendScore without sending. If the
            // check itself throws, the stack trace is printed and the send continues.
            if (activeNetwork != null && activeNetwork.isConnected()) {
                isConnected = true;
            }

            if (isConnected) {
            } else {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        // The queue is created once per service instance, reused by later start commands, and
        // stopped in onDestroy.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }

        progressDialog = new ProgressDialog(this);


            readScoreValues();

            StringRequest stringRequest = new StringRequest(Request.Method.POST, HttpUrl,
                    new Response.Listener<String>() {
                        @RequiresApi(api = Build.VERSION_CODES.O)
                        @Override
                        public void onResponse(String ServerResponse) {

                            progressDialog.dismiss();


                            // Replaces welcome with the raw response body. Responses are delivered
                            // on the main thread.
                            welcome=ServerResponse;




                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // On error, welcome keeps its previous value.
                            progressDialog.dismiss();


                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> parameters = new HashMap<String, String>();

                    // Adding All values to Params.
                    parameters.put("user_name", UserNameHolder);
                    parameters.put("totalcount", totalcount);
                    parameters.put("selected", selected);
                    return parameters;
                }

            };



            requestQueue.add(stringRequest);

}
    /**
     * Takes the first whitespace-separated token of the first player's toString text; for example,
     * "alice 42" gives "alice". With no players, temp[0] throws, the exception is printed, and
     * UserNameHolder keeps its previous value, which starts as null.
     */
    public void readScoreValues(){
        db = new SQLiteDatabaseHandler(this);
        List<Player> userData = db.allPlayers();

        //you get and split the data there
        String[] temp = new String[userData.size()];
        for (int j = 0; j<userData.size(); j++){
            temp[j] = userData.get(j).toString();
        }
        try {
            UserNameHolder = temp[0].split("\\s+")[0];
            System.out.println(UserNameHolder);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Converts MainActivity's static values to strings at read time; a null field becomes
        // "null".
        totalcount=String.valueOf(MainActivity.red);
        selected=String.valueOf(MainActivity.selected);
        System.out.println("The value of username holder"+UserNameHolder);
        System.out.println("The value of total count"+totalcount);
        System.out.println("The value of selected holder"+selected);


    }

    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            // Stops the queue's worker threads so requests still pending are not delivered after
            // the service is destroyed.
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs through start commands.
        return null;
    }


}
