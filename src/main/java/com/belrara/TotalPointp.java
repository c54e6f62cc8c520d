/*
 * Shows the player's name and points, both read once from static fields of Home and FinalCalc at
 * creation. It then starts the FinalCalc service.
 */
package com.belrara;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class TotalPointp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.total_points);
        TextView points = (TextView) findViewById(R.id.points);
        points.setText(getString(R.string.points, Home.UserNameHolder, FinalCalc.welcome));
        startService(new Intent(this, FinalCalc.class));
    }
}
