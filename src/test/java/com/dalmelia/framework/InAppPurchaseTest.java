package com.dalmelia.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import com.dalmelia.tilee.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import standin.Engine;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {

	/**
	 * Message text of the most recently shown alert dialog, read through its Robolectric shadow.
	 */
	private static String lastAlert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void theStoreAnswersUnpaid() throws Exception {
		Host host = new Host(Intent.CATEGORY_LAUNCHER);
		// Binding the store during start is expected to report purchases as available exactly
		// once.
		assertEquals(Arrays.asList(Arrays.asList(true)), Engine.calls("inAppPurchaseAvailable"));
		host.send("inAppPurchase|check||");
		assertEquals(0, Engine.calls("inAppPurchase").size());
		// BillingStore knows no product "a" here, so it answers the buy request with
		// ITEM_UNAVAILABLE (4). The app is expected to show this alert instead of starting a
		// purchase.
		host.send("inAppPurchase|purchase|a|");
		assertEquals("This purchase is not possible (Already purchased?)", lastAlert());
	}

	@Test
	public void pricesPurchasesAndTheStoresResults() throws Exception {
		Host host = new Host(Intent.CATEGORY_LAUNCHER);
		host.store.addProduct("a", "1.99");
		host.store.addProduct("b", "2.99");
		host.store.addPurchase("b");

		host.send("inAppPurchase|getPrices|a;b|");
		// Polls up to 100 times at 20 ms, about 2 s in all, for both prices, since they may reach
		// the engine after send returns.
		for (int wait = 0; wait < 100 && Engine.calls("inAppSetPrice").size() < 2; wait++)
			Thread.sleep(20);
		assertEquals(Arrays.asList(Arrays.asList("a", "1.99"), Arrays.asList("b", "2.99")), Engine.calls("inAppSetPrice"));
		host.send("inAppPurchase|check||");
		// Only "b" was added as owned, so check reports it with true as the restored flag.
		assertEquals(Arrays.asList(Arrays.asList("b", true)), Engine.calls("inAppPurchase"));

		host.send("inAppPurchase|purchase|a|");
		assertEquals("com.android.vending.billing.PURCHASE", shadowOf(host.activity).getNextStartedActivity().getAction());
		String data = "{\"productId\":\"a\",\"developerPayload\":\"x\"}";
		// Response code 1 is the user's cancel in the billing API, so exactly one cancel naming
		// the product from the purchase data is expected.
		host.activity.onActivityResult(1001, Activity.RESULT_CANCELED,
				new Intent().putExtra("RESPONSE_CODE", 1).putExtra("INAPP_PURCHASE_DATA", data));
		assertEquals(Arrays.asList(Arrays.asList("a")), Engine.calls("inAppPurchaseCanceled"));
		host.activity.onActivityResult(1001, Activity.RESULT_CANCELED,
				new Intent().putExtra("RESPONSE_CODE", 7).putExtra("INAPP_PURCHASE_DATA", data));
		host.activity.onActivityResult(1001, Activity.RESULT_OK,
				new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data));
		List<List<Object>> purchases = Engine.calls("inAppPurchase");
		// Index 0 is the earlier ("b", true) from check. Code 7, already owned, reports "a" as
		// restored (true), and code 0 reports it as a new purchase (false).
		assertEquals(Arrays.asList(Arrays.asList("a", true), Arrays.asList("a", false)), purchases.subList(1, 3));
		assertEquals(0, Engine.calls("inAppPurchaseFailed").size());
	}

	@Test
	public void withTheStoreGoneAPurchaseIsAnAlert() throws Exception {
		Host host = new Host(Intent.CATEGORY_LAUNCHER);
		// Disconnects every bound service connection, as if the Play Store went away, so the last
		// availability call must be false.
		for (ServiceConnection connection : shadowOf(host.activity.getApplication()).getBoundServiceConnections())
			connection.onServiceDisconnected(new ComponentName("com.android.vending", "InAppBillingService"));
		List<List<Object>> available = Engine.calls("inAppPurchaseAvailable");
		assertEquals(Arrays.asList(false), available.get(available.size() - 1));

		host.send("inAppPurchase|purchase|a|");
		assertEquals("Could not start purchase (Not supported on this device)", lastAlert());
		assertTrue(Engine.calls("inAppPurchaseFailed").isEmpty());
	}
}
