/*
 * Defines the purchase interface with do-nothing defaults: every boolean method returns false and
 * getPurchasedItems returns an empty list, so callers still work where billing is missing;
 * InAppPurchaseImpl overrides them with real service calls.
 */
package com.dalmelia.framework;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class InAppPurchase {

    protected MainActivity activity = null;

    InAppPurchase(MainActivity activity) {
        this.activity = activity;
    }

    void init() {
    }

    boolean unbind() {
        return false;
    }

    boolean isAvailable() {
        return false;
    }

    void onResume() {

    }

    void onPause() {

    }

    void initWithIds(String[] item_ids) {

    }

    public boolean requestPrices(String[] item_ids) {
        return false;
    }

    boolean purchase(String item_id, boolean allow_more) {
        return false;
    }

    boolean wasPurchased(String item_id) {
        return false;
    }

    boolean resetPurchase(String item_id) {
        return false;
    }

    void onActivityResult(int requestCode, int responseCode, Intent data) {

    }

    /**
     * Non-static inner class, so each instance needs an enclosing InAppPurchase; name holds the
     * product id and token holds the purchase token used to consume it.
     */
    public class purchasedItem {
        public String name = "";
        public String token = "";

        purchasedItem(String name, String token) {
            this.name = name;
            this.token = token;
        }
    }

    public List<purchasedItem> getPurchasedItems(boolean inform_cpp) {
        return new ArrayList<purchasedItem>();
    }
}
