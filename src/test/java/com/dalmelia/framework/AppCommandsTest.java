/*
 * Checks the app commands that open pages, stores and dialogs or end the process. Each test sends
 * platform messages through its own Host and reads the started intents, dialogs, exit code and
 * log. The test that changes config.amazonStore resets it in finally, and the test that installs a
 * SecurityManager removes it again.
 */
package com.dalmelia.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.dalmelia.tilee.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;
import java.util.List;

import standin.Engine;

@RunWith(RobolectricTestRunner.class)
public class AppCommandsTest {

	/**
	 * Takes the next activity the app started, requires it to be a view intent and returns its
	 * data, so each call consumes one started intent.
	 */
	private static String opened(Host host) {
		Intent intent = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void appCommandsOpenWhatTheyName() throws Exception {
		Host host = new Host(Intent.CATEGORY_LAUNCHER);
		// Alert takes the title from the third field and uses the rest of the message as the text,
		// inner separators included.
		host.send("app|alert|Title|Some|Text");
		assertEquals("Title", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("Some|Text", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		host.send("app|x|openURL|https://example.org/a");
		assertEquals("https://example.org/a", opened(host));
		// An address without a scheme is opened with http prepended.
		host.send("app|x|openURL|example.org");
		assertEquals("http://example.org", opened(host));
		host.send("app|x|openFacebook|page");
		assertEquals("https://www.facebook.com/page", opened(host));
		// Once a package with the Facebook app's name is installed and enabled, the same command
		// opens the app's own scheme, with the mobile page address URL-encoded as a parameter,
		// instead of the web page.
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		facebook.applicationInfo = new ApplicationInfo();
		facebook.applicationInfo.packageName = facebook.packageName;
		facebook.applicationInfo.enabled = true;
		shadowOf(host.activity.getPackageManager()).installPackage(facebook);
		host.send("app|x|openFacebook|page");
		assertEquals("fb://facewebmodal/f?href=http%3A%2F%2Fm.facebook.com%2Fpage", opened(host));
		// openApp and rate open the store's details page, rate with this app's own package;
		// moreApps opens the developer page with the developer name from configuration.
		host.send("app|x|openApp|org.example.game");
		assertEquals("market://details?id=org.example.game", opened(host));
		host.send("app|x|rate|");
		assertEquals("market://details?id=com.dalmelia.tilee", opened(host));
		host.send("app|x|moreApps|");
		assertEquals("market://developer?id=your_developer_name", opened(host));

		// The consent request opens a dialog with the same Ads title as the one shown at launch.
		host.send("app|x|showAdsConsent|");
		assertEquals("Ads", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void withoutTheStoreAppTheStoresWebPageOpens() throws Exception {
		Host host = new Host(Intent.CATEGORY_LAUNCHER);
		// With checkActivities on, starting an activity fails unless something resolves the
		// intent. Only the web store address is given a browser, so the test passes only if the
		// web page is opened.
		shadowOf(host.activity.getApplication()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=org.example.game"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "org.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(host.activity.getPackageManager()).addResolveInfoForIntent(web, browser);
		// amazonStore is reset right after the message and before the check, so a failing check
		// cannot leave it set.
		config.amazonStore = true;
		try {
			host.send("app|x|openApp|org.example.game");
		} finally {
			config.amazonStore = false;
		}
		assertEquals(web.getDataString(), opened(host));
	}

	@Test
	public void closeFinishesTheAppAndEndsTheProcess() throws Exception {
		Host host = new Host(Intent.CATEGORY_LAUNCHER);
		// The array lets the anonymous manager record the exit code.
		final int[] status = {-1};
		// The manager allows every permission, so it can be removed again in finally. It records
		// the code passed to System.exit and throws instead, so the test process keeps running.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit");
			}
		});
		try {
			host.send("app|x|close|");
			fail("the process did not exit");
		} catch (SecurityException e) {
			// Reaching this point means exit was requested; by then the activity is already
			// finishing and the code is 0.
			assertTrue(host.activity.isFinishing());
			assertEquals(0, status[0]);
		} finally {
			System.setSecurityManager(null);
		}
	}

	@Test
	public void aMessageFromAnUnknownSourceIsOnlyWarnedOf() throws Exception {
		Host host = new Host(Intent.CATEGORY_LAUNCHER);
		// The engine call count and the latest dialog are noted before the message, so only what
		// follows it is checked.
		int calls = Engine.calls().size();
		Object dialog = ShadowDialog.getLatestDialog();
		host.send("weather|x|rain|");
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("logging");
		// The warning quotes the whole message between separators. After it only frame and
		// getMessage calls may appear, no activity starts and no new dialog opens.
		assertEquals("warning: no rule for platform message: |weather|x|rain|| ", logs.get(logs.size() - 1).msg);
		for (Engine.Call call : Engine.calls().subList(calls, Engine.calls().size()))
			assertTrue(call.name, call.name.equals("frame") || call.name.equals("getMessage"));
		assertNull(shadowOf(host.activity).getNextStartedActivity());
		assertSame(dialog, ShadowDialog.getLatestDialog());
	}
}
