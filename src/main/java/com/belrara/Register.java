/*
 * Lets the user enter a name, stores it as a new player in the local database and starts Home. The
 * screen then finishes, so Back does not return to it.
 */
package com.belrara;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

public class Register extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        final EditText name = (EditText) findViewById(R.id.name);
        findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nameHolder = name.getText().toString().trim();
                // A name of only spaces trims to empty and is refused with an error on the field;
                // nothing is stored and no screen is started.
                if (nameHolder.isEmpty()) {
                    name.setError(getString(R.string.name_required));
                    return;
                }
                new SQLiteDatabaseHandler(Register.this).addPlayer(new Player(nameHolder));
                //Home finds the player now and routes to the points screen
                startActivity(new Intent(getApplicationContext(), Home.class));
                finish();
            }
        });
    }
}
