/*
 * Connects to the in-app billing service and turns its results into CppCom calls. init binds the
 * service; billService is non-null only while connected, and each method checks that before using
 * it. purchase launches the service's buy intent with request code 1001 and returns at once; the
 * outcome arrives later in onActivityResult, which may consume the item and then reports success,
 * cancellation or failure. Price queries run on a separate thread, owned purchases are read page
 * by page, and each call into the service holds the shared mutex.
 */
package com.dalmelia.framework;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseImpl extends InAppPurchase {

    /**
     * Static fair lock shared by every instance and the price thread; each method locks it around
     * one service call and unlocks it on every exit path, including exceptions.
     */
    static public Lock mutex = new ReentrantLock(true);

    private IInAppBillingService billService = null;
    private ServiceConnection billServiceConn = null;
    /**
     * Billing API version passed to every service call.
     */
    private int API_VERSION = 3;

    InAppPurchaseImpl(MainActivity activity) {
        super(activity);
    }

    void init() {
        // Availability follows the connection: connecting sets billService and reports true to
        // CppCom, and disconnecting clears it and reports false.
        billServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                billService = null;
                CppCom.inAppPurchaseAvailable(false);
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                billService = IInAppBillingService.Stub.asInterface(service);
                CppCom.inAppPurchaseAvailable(true);
            }
        };

        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND")
                        .setPackage("com.android.vending");
        // Binding is asynchronous; until onServiceConnected runs, isAvailable stays false and
        // every billing method returns early.
        activity.bindService(serviceIntent, billServiceConn, Context.BIND_AUTO_CREATE);
    }

    boolean isAvailable() {
        return billService != null;
    }

    /**
     * Handles only request code 1001, the code purchase launches with. responseCode is the
     * activity result, while responseCodeBill is the billing code taken from the extras.
     */
    void onActivityResult(int requestCode, int responseCode, android.content.Intent data) {
        if(!isAvailable())
            return;

        if (requestCode == 1001) {
            int responseCodeBill = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            // Parsed first so cancel and failure reports can name the product; it stays empty if
            // the data is missing or is not valid JSON.
            String product_name = "";
            try
            {
                JSONObject jsonObj = new JSONObject(purchaseData);
                product_name = jsonObj.getString("productId");
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            // On success the payload decides whether the item is consumed at once: purchases
            // started with allow_more false carry "_AllowConsume_" and are consumed before
            // CppCom.inAppPurchase is called with false.
            if (responseCode == Activity.RESULT_OK) {
                try {
                    JSONObject jsonObj = new JSONObject(purchaseData);
                    String product_name_ex = jsonObj.getString("productId");
                    String payload = jsonObj.getString("developerPayload");

                    if(payload.indexOf("_AllowConsume_") > -1)
                        resetPurchase(product_name);

                    CppCom.inAppPurchase(product_name_ex, false);
                }
                catch(Exception e)
                {
                    helper.alert(CppCom.translate("Error"), CppCom.translate("Purchase failed (Failed to parse purchase data)"), this.activity);

                    CppCom.inAppPurchaseFailed(product_name, false);

                    e.printStackTrace();
                }
            }
            else if(responseCodeBill == 1)
            {
                // When the activity result is not OK, billing code 1 reports a cancellation, 7
                // reports the product as purchased with the flag true, and any other code reports
                // a failure.
                CppCom.inAppPurchaseCanceled(product_name);
            }
            else
            if (responseCodeBill == 7) {
                CppCom.inAppPurchase(product_name, true);
            }
            else
            {
                CppCom.inAppPurchaseFailed(product_name, false);
            }
        }
    }

    /**
     * Unbinds only while connected; returns false when the service never connected or has
     * disconnected.
     */
    boolean unbind() {
        if (activity != null &&
                billService != null) {
            activity.unbindService(billServiceConn);
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Returns true once the buy intent is launched, not when payment completes. With allow_more
     * true, a product that is already owned returns true without a new purchase.
     */
    boolean purchase(String product_name, boolean allow_more) {
        boolean result = true;

        if(!isAvailable()) {
            helper.alert(CppCom.translate("Error"), CppCom.translate("Could not start purchase (Not supported on this device)"), activity);
            return false;
        }

        if(allow_more) {
            if(wasPurchased(product_name))
                return true;
        }

        // Payload is a fixed prefix plus a marker: allow_more false gives prefix +
        // "_AllowConsume_", true gives prefix + "__"; onActivityResult looks for the marker to
        // decide on consumption.
        String payload = "bGoa+V7g/yqDxvKRqq+JTFn4uQZbPiQJo4pf9RzJ";
        payload += "_" + ((!allow_more)?"AllowConsume":"") + "_";
        Bundle buyIntentBundle = null;

        // The lock covers only getBuyIntent and is released on the exception path before
        // returning.
        mutex.lock();

        try {
            buyIntentBundle = billService.getBuyIntent(API_VERSION, activity.getPackageName(),
                    product_name, "inapp", payload);

        } catch (RemoteException e) {
            result = false;
            helper.alert(CppCom.translate("Error"), CppCom.translate("Could not start purchase"), activity);
            e.printStackTrace();
            mutex.unlock();
            return false;
        }

        mutex.unlock();

        PendingIntent pendingIntent = null;

        // A null bundle and a bundle without BUY_INTENT both end with the same alert and a false
        // result.
        if (buyIntentBundle != null)
            pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
        else {
            result = false;
            helper.alert(CppCom.translate("Error"), CppCom.translate("This purchase is not possible (Already purchased?)"), activity);
            return false;
        }

        if (pendingIntent != null) {
            try {
                // Request code 1001 routes the result to the branch in onActivityResult; the three
                // zeros are the flag mask, the flag values and the extra flags.
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(),
                        Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
            } catch (IntentSender.SendIntentException e) {
                result = false;
                helper.alert(CppCom.translate("Error"), CppCom.translate("Could not start purchase"), activity);
                e.printStackTrace();
            }
        } else {
            result = false;
            helper.alert(CppCom.translate("Error"), CppCom.translate("This purchase is not possible (Already purchased?)"), activity);
            return false;
        }

        return result;
    }

    /**
     * Returns false when unavailable or given no ids; otherwise it starts a thread and returns
     * true before any price is known. Prices reach CppCom one product at a time through
     * inAppSetPrice.
     */
    public boolean requestPrices(final String[] items) {
        if(!isAvailable())
            return false;

        if(items.length == 0)
            return false;

        Thread thThread = new Thread()
        {
            public void run()
            {
                ArrayList<String> skuList = new ArrayList<String>();

                for(String item : items)
                    skuList.add(item);

                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

                Bundle prices = null;

                // Held only for getSkuDetails; on RemoteException prices stays null and the error
                // is logged after unlocking.
                mutex.lock();

                try {
                    prices = billService.getSkuDetails(API_VERSION, activity.getPackageName(), "inapp", querySkus);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                mutex.unlock();

                if(prices != null)
                {
                    int response = prices.getInt("RESPONSE_CODE");
                    // A non-zero response code sends no prices and logs nothing.
                    if (response == 0) {
                        ArrayList<String> pricesList = prices.getStringArrayList("DETAILS_LIST");
                        for (String thisResponse : pricesList) {
                            JSONObject object = null;
                            String productId = "";
                            String price = "";
                            try
                            {
                                object = new JSONObject(thisResponse);
                                productId = object.getString("productId");
                                price = object.getString("price");
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }

                            // Called even when parsing failed, then with an empty id and an empty
                            // price.
                            CppCom.inAppSetPrice(productId, price);
                        }
                    }
                }
                else
                {
                    Log.d("logging", "Error while retriving item prices");
                }
            }
        };
        thThread.start();
        return true;
    }

    /**
     * Collects every owned item by following continuation tokens: each page's token is passed to
     * the next getPurchases call, and the loop ends when a page returns none. A RemoteException or
     * a null bundle stops paging and returns what has been gathered so far.
     */
    public List<purchasedItem> getPurchasedItems(boolean inform_cpp)
    {
        List<purchasedItem> items = new ArrayList<purchasedItem>();

        if(!isAvailable())
            return items;

        String cont_token = null;
        Bundle purchased;

        do {
            mutex.lock();

            try {
                purchased = billService.getPurchases(API_VERSION, activity.getPackageName(), "inapp", cont_token);
            } catch (RemoteException exception) {
                Log.d("logging", "Error while retriving purchased items");
                exception.printStackTrace();

                mutex.unlock();
                break;
            }

            mutex.unlock();

            if(purchased == null)
                break;

            int response = purchased.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> ownedSkus =
                        purchased.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String>  purchaseDataList =
                        purchased.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                cont_token = purchased.getString("INAPP_CONTINUATION_TOKEN");

                // The two lists are paired by index, so entry i of the SKU list owns entry i of
                // the data list. A purchase whose data fails to parse keeps an empty token.
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String purchaseData = purchaseDataList.get(i);
                    String sku = ownedSkus.get(i);

                    JSONObject object = null;
                    String token = "";

                    try
                    {
                        object = new JSONObject(purchaseData);
                        token = object.getString("purchaseToken");
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    purchasedItem item = new purchasedItem(sku, token);

                    items.add(item);
                }
            }
        } while (cont_token != null);

        // With inform_cpp, each owned item is reported to CppCom.inAppPurchase with the flag true,
        // after all pages are read.
        if(inform_cpp) {
            for(purchasedItem item : items)
            {
                CppCom.inAppPurchase(item.name, true);
            }
        }

        return items;
    }

    /**
     * Runs a full getPurchasedItems query on each call, so it may make several service calls;
     * products are matched by exact id.
     */
    boolean wasPurchased(String product_name) {
        boolean result = false;

        if(!isAvailable())
            return false;

        List<purchasedItem> items = getPurchasedItems(false);
        for(purchasedItem item : items)
        {
            if(item.name.equals(product_name))
            {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Consumes the first owned item with this id using its purchase token. Returns true once
     * consumePurchase returns without an exception, since its response code is only logged.
     * Returns false if not connected, not owned, or if the call throws.
     */
    boolean resetPurchase(String product_name) {
        boolean result = false;

        if(billService == null)
            return false;

        List<purchasedItem> items = getPurchasedItems(false);
        for(purchasedItem item : items)
        {
            if(item.name.equals(product_name))
            {
                mutex.lock();

                try {
                    int response = billService.consumePurchase(API_VERSION, activity.getPackageName(), item.token);
                    Log.d("logging", "resetPurchase: " + (response == 0 ? "done" : "failed"));
                } catch (RemoteException e) {
                    e.printStackTrace();
                    mutex.unlock();
                    return false;
                }

                mutex.unlock();
                result = true;
                break;
            }
        }

        return result;
    }
}
