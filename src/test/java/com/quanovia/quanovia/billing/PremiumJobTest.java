package com.quanovia.quanovia.billing;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.StandInStore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quanovia.quanovia.OlderScreensTest;
import com.quanovia.quanovia.R;
import com.quanovia.quanovia.loginfragments.LoginActivity;
import com.quanovia.quanovia.ui.scanning.ScanningActivity;
import com.quanovia.quanovia.utils.TokenUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** B5: Premium purchases and their restore, against the billing stand-in (its user never pays). */
public class PremiumJobTest extends OlderScreensTest {

    @After
    public void emptyStore() {
        StandInStore.clear();
    }

    /** Go Pro opens the subscriptions the store sells; a purchase flow that ends unpaid leaves the user without Premium. */
    @Test
    public void unpaidPurchaseLeavesPremiumClosed() throws Exception {
        signInAs("pro@example.com");
        FirebaseRemoteConfig.publish("param_show_pro_feature", "true");
        FirebaseRemoteConfig.publish("param_premium_packages", "[\"premium_monthly\"]");
        FirebaseRemoteConfig.publish("asset_product_description_text", "<PRICE> for <PERIOD_UNIT> <PERIOD>");
        StandInStore.addProduct(new SkuDetails("{\"productId\":\"premium_monthly\",\"type\":\"subs\",\"price\":\"$4.99\",\"subscriptionPeriod\":\"P1M\"}"));

        ScanningActivity scanning = open(ScanningActivity.class, new Intent(RuntimeEnvironment.getApplication(), ScanningActivity.class));
        TextView goPro = scanning.findViewById(R.id.goProToSkipAdsButton);
        assertTrue(goPro.isShown());
        goPro.performClick();
        PremiumActivity premium = open(PremiumActivity.class, nextStarted(PremiumActivity.class));
        RecyclerView products = premium.findViewById(R.id.subscriptionsRecyclerView);
        waitFor(() -> products.getAdapter() != null);
        settle(100);
        TextView product = products.getChildAt(0).findViewById(R.id.subscription_description);
        assertEquals("$4.99 for 1 Product description month", product.getText().toString());

        products.getChildAt(0).performClick();
        settle(1000);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(premium.isFinishing());
        assertFalse(TokenUtils.INSTANCE.isUserHasPremium());
        assertTrue(goPro.isShown());
    }

    /** After a sign-in the restore worker acknowledges the subscription the store account owns; Premium still comes only from the server. */
    @Test
    public void signInRestoresOwnedSubscriptions() throws Exception {
        Purchase owned = new Purchase("{\"productId\":\"premium_monthly\",\"purchaseToken\":\"tok-1\",\"purchaseState\":0}", "sig");
        StandInStore.addPurchase(owned);
        LoginActivity login = open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        waitFor(() -> login.findViewById(R.id.txt_trial) != null);
        login.findViewById(R.id.txt_trial).performClick();
        waitFor(() -> owned.isAcknowledged());

        assertTrue(owned.isAcknowledged());
        assertFalse(TokenUtils.INSTANCE.isUserHasPremium());
    }
}
