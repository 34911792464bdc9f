/*
 * Tests MainActivity's in-app update check against a bound update service. With no service on the
 * device, requestUpdateInfo fails with code -9 and the web app loads. installStore registers the
 * service for the bind intent and hands back its binder, so the check succeeds; whether an update
 * is offered depends on a static flag in UpdateService. An offered update is launched through an
 * intent sender with request code 300 and holds back the web app, and the result for 300 decides
 * whether the app stays open. Update options are compared by type and deletion flag.
 */
package id.weldelin.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import app.update.AppUpdateInfo;
import app.update.AppUpdateManager;
import app.update.AppUpdateOptions;
import app.update.UpdateComponent;
import app.update.UpdateOptions;

import appstore.UpdateService;

import com.google.android.gms.tasks.Task;

import errors.UpdateException;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UpdateCheckTest extends AppTest {

    /** Puts the app store's update service stand-in on the device, for the bind. */
    private void installStore() {
        // The bind action and package must match the ones the update manager binds to, or the
        // service is never found.
        Intent bind = new Intent("com.google.android.play.core.install.BIND_UPDATE_SERVICE").setPackage("com.android.vending");
        ResolveInfo store = new ResolveInfo();
        store.serviceInfo = new ServiceInfo();
        store.serviceInfo.packageName = "com.android.vending";
        store.serviceInfo.name = UpdateService.class.getName();
        // The resolve info lets bindService find the service; the next call gives back this binder
        // when the component is bound.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, store);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", UpdateService.class.getName()), new UpdateService().onBind(bind));
    }

    private static AppUpdateManager updateManager() {
        // The manager comes from UpdateComponent's provider, so the test uses the same instance as
        // MainActivity.
        return (AppUpdateManager) UpdateComponent.instance.updateManagerProvider.get();
    }

    @After
    public void offerNoUpdate() {
        // The offer flag is static in UpdateService, so it is reset after each test to keep it
        // from leaking into the next one.
        UpdateService.offerUpdate(false);
    }

    @Test
    public void withoutTheStoreTheCheckFailsWithMinusNineAndTheWebAppLoads() throws Exception {
        MainActivity main = startMain();
        assertEquals(app.getString(R.string.appURL), shadowOf(main.webView).getLastLoadedUrl());
        Task<AppUpdateInfo> check = updateManager().requestUpdateInfo();
        // With nothing to bind to, the task fails with an UpdateException whose code is -9.
        assertEquals(-9, ((UpdateException) check.getException()).errorCode);
    }

    @Test
    public void storeWithNoUpdateLetsTheWebAppLoad() throws Exception {
        installStore();
        final MainActivity main = startMain();
        await(() -> shadowOf(main.webView).getLastLoadedUrl() != null);
        assertEquals(app.getString(R.string.appURL), shadowOf(main.webView).getLastLoadedUrl());
        // No update offered means no intent sender is started.
        assertNull(shadowOf(main).getLastIntentSenderRequest());
    }

    @Test
    public void offeredUpdateStartsOnceForResult300() throws Exception {
        installStore();
        UpdateService.offerUpdate(true);
        final MainActivity main = startMain();
        await(() -> shadowOf(main).getLastIntentSenderRequest() != null);
        assertEquals(300, shadowOf(main).getLastIntentSenderRequest().requestCode);
        // While the offered update is pending, nothing is loaded in the web view.
        assertNull(shadowOf(main.webView).getLastLoadedUrl());

        final Task<AppUpdateInfo> check = updateManager().requestUpdateInfo();
        await(check::isComplete);
        // The first start with this info succeeds, and a second start with the same info returns
        // false, so an info can start only one flow.
        assertTrue(updateManager().startUpdate(check.getResult(), main));
        assertFalse(updateManager().startUpdate(check.getResult(), main));
    }

    @Test
    public void updateNotCompletedClosesTheApp() {
        MainActivity main = startMain();
        // RESULT_OK for request 300 keeps the app open; any other result shows update_failed and
        // finishes it.
        main.onActivityResult(300, Activity.RESULT_OK, null);
        assertFalse(main.isFinishing());
        main.onActivityResult(300, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.update_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void updateOptionsAreEqualByTypeAndDeletionFlag() {
        UpdateOptions defaults = UpdateOptions.defaults();
        // Defaults are the immediate type with deletion off, and equality needs both fields to
        // match.
        assertEquals(new AppUpdateOptions(UpdateOptions.IMMEDIATE, false), defaults);
        assertEquals(new AppUpdateOptions(UpdateOptions.IMMEDIATE, false).hashCode(), defaults.hashCode());
        assertNotEquals(new AppUpdateOptions(UpdateOptions.IMMEDIATE, true), defaults);
        assertNotEquals(new AppUpdateOptions(0, false), defaults);
        // The test expects the deletion flag to change the hash code as well.
        assertNotEquals(new AppUpdateOptions(UpdateOptions.IMMEDIATE, true).hashCode(), defaults.hashCode());
    }
}
