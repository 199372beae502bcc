/*
 * Checks that the activation screen's help button starts ActivationHelpActivity with a flag per
 * activation way, and that the help shows exactly the sections whose flag is set.
 */
package com.prinevia.zips.ui.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.assacnetworks.zips.R;
import com.prinevia.zips.ZipsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivationHelpTest {

    /** The help button opens the help with a section for each way of activating the screen offers. */
    @Test
    public void helpShowsTheSectionsOfTheOfferedWays() {
        ZipsActivity activity = ActivationTestSupport.startOnActivation();
        activity.findViewById(R.id.activation_help).performClick();

        Intent help = shadowOf(activity).getNextStartedActivity();
        assertNotNull(help);
        assertEquals(ActivationHelpActivity.class.getName(), help.getComponent().getClassName());
        ActivationHelpActivity screen = Robolectric.buildActivity(ActivationHelpActivity.class, help).setup().get();
        // Missing extras count as false, so a way the activation screen did not flag must have its
        // section gone.
        boolean[] offered = {help.getBooleanExtra("domain", false), help.getBooleanExtra("microsoft", false),
                help.getBooleanExtra("qrcode", false)};
        // The sections are in the same order as the flags: domain, microsoft, qrcode.
        int[] sections = {R.id.help_domain_container, R.id.help_microsoft_container, R.id.help_qrcode_container};
        for (int i = 0; i < sections.length; i++) {
            // Each section is VISIBLE when its flag is true and GONE otherwise, never merely
            // INVISIBLE.
            assertEquals(offered[i] ? View.VISIBLE : View.GONE, screen.findViewById(sections[i]).getVisibility());
        }
        // This build offers the QR code and the domain, not Microsoft (no Intune broker).
        assertEquals(true, offered[0]);
        assertEquals(false, offered[1]);
        assertEquals(true, offered[2]);
    }
}
