/*
 * Stand-in for the Play Store's billing service. It answers unpaid: it knows no product or price,
 * owns nothing for the user and gives no buy intent, unless a test's own call gives it products
 * (addProduct) or a purchase (addPurchase).
 */
package standin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answers billing requests from two insertion-ordered maps that a test fills: prices by sku, and
 * purchase tokens by sku.
 */
public class BillingStore extends IInAppBillingService.Stub {
	static final int OK = 0;
	static final int ITEM_UNAVAILABLE = 4;
	static final int ITEM_ALREADY_OWNED = 7;
	static final int ITEM_NOT_OWNED = 8;

	private final Context context;
	private final Map<String, String> prices = new LinkedHashMap<>();
	private final Map<String, String> owned = new LinkedHashMap<>();
	private int nextToken = 1;

	public BillingStore(Context context) {
		this.context = context;
	}

	public synchronized void addProduct(String sku, String price) {
		prices.put(sku, price);
	}

	/** The user owns sku; returns the purchase's token. */
	public synchronized String addPurchase(String sku) {
		String token = "token-" + nextToken++;
		owned.put(sku, token);
		return token;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (prices.containsKey(sku))
				details.add(json("productId", sku, "price", prices.get(sku)));
		}
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", OK);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle result = new Bundle();
		if (owned.containsKey(sku)) {
			result.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
		} else if (!prices.containsKey(sku)) {
			result.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
		} else {
			Intent buy = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku)
					.putExtra("developerPayload", developerPayload);
			result.putInt("RESPONSE_CODE", OK);
			result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy, PendingIntent.FLAG_IMMUTABLE));
		}
		return result;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> items = new ArrayList<>();
		ArrayList<String> data = new ArrayList<>();
		for (Map.Entry<String, String> purchase : owned.entrySet()) {
			items.add(purchase.getKey());
			data.add(json("productId", purchase.getKey(), "purchaseToken", purchase.getValue()));
		}
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", OK);
		result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		return result;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.values().remove(purchaseToken) ? OK : ITEM_NOT_OWNED;
	}

	private static String json(String key1, String value1, String key2, String value2) {
		try {
			return new JSONObject().put(key1, value1).put(key2, value2).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
