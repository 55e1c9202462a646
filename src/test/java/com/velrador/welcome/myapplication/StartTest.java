package com.velrador.welcome.myapplication;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void freshInstallOpensTheLogInScreen() throws Exception {
        showName splash = Robolectric.buildActivity(showName.class).setup().get();
        Intent next = nextActivity(splash);
        assertEquals(login_activity.class.getName(), next.getComponent().getClassName());
        login_activity login = launch(next);
        assertTrue(visibleTexts(login.getWindow().getDecorView()).toString(), login.findViewById(R.id.frameLogin).isShown());
    }
}
