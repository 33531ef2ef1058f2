package com.quanovia.quanovia.authentication;

import android.app.Activity;

import com.quanovia.quanovia.AppTest;
import com.quanovia.quanovia.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AuthenticationActivityTest extends AppTest {

    /** A1 + A2: the splash gives way to the choice of log in, register and try now. */
    @Test
    public void launchShowsTheChoiceScreen() throws Exception {
        Activity launched = launch().get();
        assertTrue(launched instanceof AuthenticationActivity);
        AuthenticationActivity activity = (AuthenticationActivity) launched;
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AuthenticationFragment);

        assertEquals(java.util.Arrays.asList("Log in", "Register", "Try now"),
                visibleTexts(activity.findViewById(R.id.container)));
    }
}
