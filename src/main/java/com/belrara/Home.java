/*
 * Launcher activity that routes by the contents of the local player table. With no players it
 * opens Register. Otherwise it stores the first player's name in the static UserNameHolder and
 * opens TotalPointp. Either way it finishes itself, so Back does not return to it. Stetho is
 * initialized on every launch.
 */
package com.belrara;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.facebook.stetho.Stetho;

import java.util.List;

public class Home extends AppCompatActivity {
    private SQLiteDatabaseHandler db;
    static String UserNameHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Stetho.initializeWithDefaults(this);
        db = new SQLiteDatabaseHandler(this);
        List<Player> userData = db.allPlayers();
        System.out.println(userData);
        //The first check check you have any data or not
        if (userData == null || userData.isEmpty()){
            setContentView(R.layout.start);
            //If you have no data in your local database table,
            //this mean that you havent login or register in app before
            Intent intent = new Intent(getApplicationContext(), Register.class);
            startActivity(intent);
            // Removes this activity from the back stack after starting Register.
            finish();
        }else{
            //If you have data, than check it in condition below
            if (userData != null){
                // Reopens the handler and reads the table a second time. The array below is sized
                // from the first read.
                db = new SQLiteDatabaseHandler(this);
                List<Player> userData1 = db.allPlayers();

                //you get and split the data there (System.out.println is to see the result in "Run" windows)
                String[] temp = new String[userData.size()];
                for (int j = 0; j<userData1.size(); j++){
                    temp[j] = userData1.get(j).toString();
                    System.out.println(temp[j]);
                }
                try {
                    // Keeps the first whitespace-separated token of the first row; for example,
                    // "alice 42" gives "alice". A failure is printed and the previous value is
                    // kept.
                    UserNameHolder = temp[0].split("\\s+")[0];

                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(getApplicationContext(),TotalPointp.class);
                startActivity(intent);
                // Finishes so Back from TotalPointp leaves the app instead of returning here.
                finish();

            }
        }

    }
}
