/*
 * Checks the banner rotation and the consent prompt through a running MainActivity. The banner
 * area is read from R.id.sys_layout, and the rotator's ad request extras are read by reflection.
 * The ad view classes used here have a static failLoads switch, which AppTestSupport resets after
 * each test.
 */
package com.evvofen.v.appposition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;

import com.evvofen.v.appposition.ads.AdRotator;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/** Jobs 10 and 11: the rotating banner and the consent check. */
public class AdsTest extends AppTestSupport {

    private LinearLayout banner() {
        return activity.findViewById(R.id.sys_layout);
    }

    /**
     * Reflection is needed because MainActivity keeps the rotator private, so this breaks if the
     * field is renamed.
     */
    private Bundle adExtras() throws Exception {
        Field field = MainActivity.class.getDeclaredField("adRotator");
        field.setAccessible(true);
        return ((AdRotator) field.get(activity)).getExtras();
    }

    @Test
    public void theFirstProviderShowsAndAClickDismissesIt() throws Exception {
        // waitFor is used because the banner is filled by posted work; one child means the
        // provider's view was added.
        start();
        waitFor(() -> banner().getChildCount() == 1);
        assertTrue(banner().getChildAt(0) instanceof com.google.android.gms.ads.AdView);

        // A click removes the view, collapses the area to height 0 and stores YAD_CURRENT in the
        // default preferences.
        banner().getChildAt(0).performClick();
        idle();
        assertEquals(0, banner().getChildCount());
        assertEquals(0, banner().getLayoutParams().height);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).contains("YAD_CURRENT"));
    }

    @Test
    public void aFailedLoadShowsTheNextProviderWhileTheScreenIsShown() throws Exception {
        // Makes the first provider fail, so the rotator falls back to the next one.
        com.google.android.gms.ads.AdView.failLoads = true;
        start();
        waitFor(() -> banner().getChildCount() == 1);
        assertTrue(banner().getChildAt(0) instanceof com.yandex.mobile.ads.AdView);

        // Stopping the activity empties the banner, and restarting must fill it again.
        controller.pause().stop();
        assertEquals(0, banner().getChildCount());
        controller.restart().resume();
        waitFor(() -> banner().getChildCount() == 1);
    }

    @Test
    public void theConsentChoiceSetsTheAdExtras() throws Exception {
        start();
        // Before any choice the extras hold npa set to "1"; accepting the form removes the key.
        assertEquals("1", adExtras().getString("npa"));
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(adExtras().containsKey("npa"));

        // The stored choice applies at the next start, with no form.
        controller.pause().stop().destroy();
        start();
        assertFalse(adExtras().containsKey("npa"));
        // assertSame shows that no new dialog was shown at the second start.
        assertSame(form, ShadowAlertDialog.getLatestAlertDialog());
    }
}
