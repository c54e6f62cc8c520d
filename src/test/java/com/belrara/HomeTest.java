/*
 * Drives Home, Register and TotalPointp through Robolectric. With no player, Home routes to
 * Register and finishes, and a registered name routes the next Home to the points screen. An empty
 * name is refused, and the points screen shows its text and starts the FinalCalc service.
 */
package com.belrara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    // The activity that the given one started, its class checked.
    private static Intent started(Activity activity, Class<?> expected) {
        // Each call takes the next intent off the shadow's queue; if nothing was started it gets
        // null, and getComponent() then throws.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private static Register register(String name) {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        ((EditText) register.findViewById(R.id.name)).setText(name);
        register.findViewById(R.id.register).performClick();
        return register;
    }

    @Test
    public void withNoPlayerHomeShowsStartAndRoutesToRegister() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        started(home, Register.class);
        assertTrue(home.isFinishing());
    }

    @Test
    public void aRegisteredNameRoutesTheNextLaunchToThePointsScreen() {
        // The spaces around the name are trimmed when it is stored, and Home is expected to keep
        // only the first word.
        Register register = register("  Ann Lee ");
        assertTrue(register.isFinishing());
        Intent home = started(register, Home.class);
        // Home is built with the intent that Register sent, as the app would launch it.
        Home next = Robolectric.buildActivity(Home.class, home).setup().get();
        started(next, TotalPointp.class);
        assertEquals("Ann", Home.UserNameHolder);
    }

    @Test
    public void anEmptyNameIsRefusedAndNothingStored() {
        Register register = register("   ");
        assertNotNull(((EditText) register.findViewById(R.id.name)).getError());
        assertNull(shadowOf(register).getNextStartedActivity());
        // A new handler on the same context reads the database, showing that no row was added.
        assertTrue(new SQLiteDatabaseHandler(register).allPlayers().isEmpty());
    }

    @Test
    public void thePointsScreenShowsNameAndPointsAndStartsTheSync() {
        // The static fields are set first because TotalPointp reads them once in onCreate.
        Home.UserNameHolder = "Ann";
        FinalCalc.welcome = "42";
        TotalPointp points = Robolectric.buildActivity(TotalPointp.class).setup().get();
        assertEquals("Ann: 42 points", ((TextView) points.findViewById(R.id.points)).getText().toString());
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FinalCalc.class.getName(), sync.getComponent().getClassName());
    }
}
