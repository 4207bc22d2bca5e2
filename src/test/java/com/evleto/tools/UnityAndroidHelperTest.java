/*
 * Tests UnityAndroidHelper's emulator check, brightness setting and permission calls against
 * Robolectric activities. The linked activity is held statically, so tests call init(null) to
 * start from an unlinked state.
 */
package com.evleto.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class UnityAndroidHelperTest {
    /**
     * JUnit creates a new instance per test, so each test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void tellsAnEmulatorByItsFingerprint() {
        assertFalse(UnityAndroidHelper.isEmulator());
        // A fingerprint starting with "generic" should count as an emulator.
        ShadowBuild.setFingerprint("generic/sdk_phone/generic:15/AP3A/1:userdebug/dev-keys");
        assertTrue(UnityAndroidHelper.isEmulator());
    }

    @Test
    public void setsBrightnessOnTheMainThreadOnceLinked() {
        UnityAndroidHelper.init(null);
        // Without a linked activity the call returns false.
        assertFalse(UnityAndroidHelper.setScreenBrightness(51));
        UnityAndroidHelper.init(activity);
        assertTrue(UnityAndroidHelper.setScreenBrightness(51));
        // The change is posted, not applied, so the window keeps -1 until the looper runs.
        assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        shadowOf(Looper.getMainLooper()).idle();
        // 51 becomes 0.2, i.e. 51/255.
        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 1e-4f);
        // A repeat call with the same value is expected to return false.
        assertFalse(UnityAndroidHelper.setScreenBrightness(51));
    }

    @Test
    public void checksAndRequestsPermissionsThroughTheActivity() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        UnityAndroidHelper.init(null);
        assertFalse(UnityAndroidHelper.CheckSelfPermission(Manifest.permission.CAMERA));
        UnityAndroidHelper.init(activity);
        assertTrue(UnityAndroidHelper.CheckSelfPermission(Manifest.permission.CAMERA));
        assertFalse(UnityAndroidHelper.CheckSelfPermission(Manifest.permission.RECORD_AUDIO));

        UnityAndroidHelper.RequestPermission(Manifest.permission.RECORD_AUDIO);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        // A single request uses request code 1.
        assertEquals(1, request.requestCode);

        String[] both = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS};
        UnityAndroidHelper.RequestPermissions(both);
        assertArrayEquals(both, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
