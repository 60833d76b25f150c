/*
 * Runs a store screen that lists unlock items, plus a sale item that only becomes buyable after
 * the user shares an event post. refreshItems reads entitlements from the PurchaseManager
 * singleton, first querying inventory if it holds no items. It renders each row's description,
 * price and button state, then calls bindPurchaseButtons so each buy button asks the billing
 * service for a buy intent under its own request code. The host activity must forward results to
 * handleActivityResult. That method handles the share result on request code 1122 and checks each
 * purchase's returned developer payload against the static one set at launch. It then re-queries
 * inventory, shows a dialog and reports to StorePageTracker.
 */
package com.dalnovan.planktone.activities.backup;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.dalnovan.common.dialog.ButtonDialog;
import com.dalnovan.common.dialog.ConfirmDialog;
import com.dalnovan.common.toast.ToastUtils;
import com.dalnovan.common.utils.Logger;
import com.dalnovan.common.utils.PreferenceStore;
import com.dalnovan.common.utils.UniqueIdGenerator;
import com.dalnovan.common.view.InputViewHelper;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.billing.Entitlement;
import com.dalnovan.planktone.billing.InventoryListener;
import com.dalnovan.planktone.billing.PurchaseManager;
import com.dalnovan.planktone.activities.eqdialog.MainPlayerPresenter;
import com.dalnovan.planktone.analytics.screen.StorePageTracker;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Inherits activity, context, rootView and findView from InputViewHelper. The entitlement fields
 * stay null until refreshItems finds items in the PurchaseManager, and this class calls
 * bindPurchaseButtons only from the end of refreshItems.
 */
public class StoreTicketView extends InputViewHelper {
    public View contentsView;
    public View backArrow;

    /**
     * Each product row has a layout, a title, a description and a buy button; the event row below
     * also has blog and share buttons.
     */
    public View timeLimitLayout;
    public TextView timeLimitTitle;
    public TextView timeLimitDesc;
    public TextView timeLimitBuyButton;

    public View trackSoundLayout;
    public TextView trackSoundTitle;
    public TextView trackSoundDesc;
    public TextView trackSoundBuyButton;

    public View packageLayout;
    public TextView packageTitle;
    public TextView packageDesc;
    public TextView packageBuyButton;

    public View eventItemLayout;
    public TextView eventItemTitle;
    public TextView eventItemDesc;
    public TextView eventItemBuyButton;
    public TextView eventItemBlogButton;
    public TextView eventItemShareButton;

    /**
     * Assigned in bindPurchaseButtons; every buy handler asks this service for a buy intent at
     * click time, so it reads whatever service the latest bind supplied.
     */
    private IInAppBillingService billingService;
    /**
     * Receives screen-level purchase clicks, abnormal-purchase reports and ecommerce purchase data
     * from handleActivityResult.
     */
    private StorePageTracker storeTracker;

    /**
     * The four entitlements are fetched by SKU on each refreshItems pass that finds items, so they
     * reflect the PurchaseManager state at that moment.
     */
    private Entitlement timeLimitItem;
    private Entitlement trackSoundItem;
    private Entitlement packageItem;
    private Entitlement salesPackageItem;

    /**
     * Regenerated before every buy-intent request, retries included, and compared in
     * handleActivityResult with the payload inside the returned purchase JSON. Because it is
     * static, every instance shares it, and only a result whose payload equals the most recently
     * generated value passes the check.
     */
    public static String developerPayload;

    /**
     * Persists whether the event was shared: handleActivityResult writes it with markEventShared
     * and refreshItems reads it with isEventShared to choose the sale button's selected state.
     */
    private PreferenceStore shareChecker;
    /**
     * Set when the share chooser is launched; handleActivityResult subtracts it from the current
     * time to decide whether the share counts.
     */
    public long lastShareTime;


    /**
     * Binds all views at once, so the root layout must already contain every id used in bindViews;
     * prices and purchase state only appear after refreshItems runs.
     */
    public StoreTicketView(Activity act, View rootView, String theme, String themePackage, StorePageTracker tracker) {
        super(act, rootView, theme, themePackage);

        storeTracker = tracker;
        shareChecker = new PreferenceStore(context);

        bindViews();
    }

    /**
     * Builds a plain-text ACTION_SEND intent with a localized subject and a fixed post URL as its
     * text, then wraps it in a chooser. The chooser is started with request code 1122, which makes
     * handleActivityResult take its share branch instead of parsing purchase data.
     */
    private void shareEvent(){
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.event_share_msg));
        shareIntent.putExtra(Intent.EXTRA_TEXT, "http://social.example/music-app/status/677745382223437824");
        shareIntent.setType("text/plain");

        // Taken just before the chooser opens; a result arriving 7000 ms later passes the
        // five-second test in handleActivityResult, one arriving after 3000 ms does not.
        lastShareTime = System.currentTimeMillis();

        activity.startActivityForResult(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share)), 1122);
    }

    /**
     * Each TextView lookup is a cast, so an id that resolves to another view type throws
     * ClassCastException here in the constructor.
     */
    public void bindViews() {
        contentsView = findView(R.id.contents_view);
        backArrow = findView(R.id.pt_store_actionbar_left_arrow);

        timeLimitLayout = findView(R.id.store_ticket_time_limit);
        timeLimitTitle = (TextView) findView(R.id.store_ticket_time_limit_title);
        timeLimitDesc = (TextView) findView(R.id.store_ticket_time_limit_desc);
        timeLimitBuyButton = (TextView) findView(R.id.store_ticket_time_limit_buy_btn);

        trackSoundLayout = findView(R.id.store_ticket_track_sound);
        trackSoundTitle = (TextView) findView(R.id.store_ticket_track_sound_title);
        trackSoundDesc = (TextView) findView(R.id.store_ticket_track_sound_desc);
        trackSoundBuyButton = (TextView) findView(R.id.store_ticket_track_sound_buy_btn);

        packageLayout = findView(R.id.store_ticket_package);
        packageTitle = (TextView) findView(R.id.store_ticket_package_title);
        packageDesc = (TextView) findView(R.id.store_ticket_package_desc);
        packageBuyButton = (TextView) findView(R.id.store_ticket_package_buy_btn);

        eventItemLayout = findView(R.id.store_event_item);
        eventItemTitle = (TextView) findView(R.id.store_ticket_event_item_title);
        eventItemDesc = (TextView) findView(R.id.store_ticket_event_item_desc);
        eventItemBuyButton = (TextView) findView(R.id.store_ticket_event_item_buy_btn);
        eventItemBlogButton = (TextView) findView(R.id.store_ticket_event_item_view_blog_btn);
        eventItemShareButton = (TextView) findView(R.id.store_ticket_event_item_share_btn);
    }

    /**
     * Handles three cases. The share chooser's return may mark the event as shared. An OK purchase
     * result with a matching payload shows a thank-you or warning dialog and sends analytics. An
     * OK result with a mismatched or missing payload is only reported as abnormal.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

        ConfirmDialog confirmDialog = null;

        // The share branch ignores resultCode and always returns early, so a chooser result never
        // reaches the purchase JSON parsing below.
        if(requestCode == 1122){
            // The share only counts when the chooser stayed open for at least five seconds
            if(System.currentTimeMillis() - lastShareTime >= 5 * 1000){
                shareChecker.markEventShared();

                // The sale button's selected state is what its click handler checks to start a
                // purchase instead of asking the user to share first; here it is set 200 ms later
                // through the root view's handler.
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The button becomes selected only if the sale entitlement was loaded and
                        // none of the sale package, package or track sound items is owned.
                        if(salesPackageItem != null
                            && !salesPackageItem.isPurchased()
                            && !packageItem.isPurchased()
                            && !trackSoundItem.isPurchased()) {
                            eventItemBuyButton.setSelected(true);
                        }
                    }
                }, 200);
            }

            return;
        }

        // Results other than RESULT_OK, such as a cancelled purchase, fall through without any
        // dialog or tracking.
        if (resultCode == Activity.RESULT_OK) {
            // INAPP_PURCHASE_DATA is the JSON purchase record returned by Play in-app billing v3;
            // Jackson parses it into a raw map whose keys include developerPayload and orderId.
            final String src = data.getStringExtra("INAPP_PURCHASE_DATA");
            ObjectMapper mapper = new ObjectMapper();

            Map<String, String> result = null;

            try {
                result = mapper.readValue(src, HashMap.class);
            } catch (IOException e) {
                // A parse failure is only logged and leaves result null.
                Logger.logException(e.getMessage(), e);
            }

            // The payload must equal the value generated when this purchase was launched; any
            // other value, or none, goes to the abnormal-purchase branch at the end.
            if (result.get("developerPayload") != null && result.get("developerPayload").equals(developerPayload)) {

                String msg = null;
                boolean warning = false;
                String orderId = null;

                // When the refreshed inventory arrives, refreshItems redraws the rows, so the
                // bought item shows as purchased and its dependent buttons get disabled.
                InventoryListener listener = new InventoryListener() {
                    @Override
                    public void onInventoryLoaded(Bundle inventory) {
                        refreshItems();
                    }
                };

                PurchaseManager manager = PurchaseManager.getInstance(context);
                manager.queryInventory(listener);

                // The request codes here are the ones passed to startIntentSenderForResult in
                // bindPurchaseButtons, and each orderId value is the SKU refreshItems loads for
                // that item. The sale code reuses the package thank-you text. An unmatched code
                // leaves msg and orderId null, so the tamper check is skipped.
                switch (requestCode) {
                    case 1211218:
                        msg = context.getString(R.string.thnx_for_purchase_time_limit_unlocker);
                        orderId = "9ea220b6c373116127c432ba911bffbf";
                        break;
                    case 1251223:
                        msg = context.getString(R.string.thnx_for_purchase_track_sound_unlocker);
                        orderId = "af3a119a5f2dee913309a908804eb1d7";
                        break;
                    case 551224:
                        msg = context.getString(R.string.thnx_for_purchase_package_unlocker);
                        orderId = "595cb289801d2c58fafe0d4251f1c30d";
                        break;
                    case 231224:
                        msg = context.getString(R.string.thnx_for_purchase_package_unlocker);
                        orderId = "6637d49fde06aa31822360a9ce69778b";
                        break;
                }

                // If the entitlement for that SKU reports isTampered, the warning text replaces
                // the thank-you message and the normal analytics below are not sent.
                if(orderId != null){
                    if(manager.getEntitlement(orderId).isTampered()){
                        msg = context.getString(R.string.please_dont_crack_this_app);
                        warning = true;
                    }
                }

                if(warning){
                    confirmDialog = new ConfirmDialog(activity, msg);
                    final ConfirmDialog dialog = confirmDialog;
                    confirmDialog.setOkButton("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    confirmDialog.show();

                    // 의심스러운 정보의 구매 트래킹
                    storeTracker.trackAbnormalPurchase();

                }else{
                    // Normal success path; pressing OK dismisses the dialog and, if a
                    // MainPlayerPresenter instance exists, hides its D-day text.
                    confirmDialog = new ConfirmDialog(activity, msg);
                    final ConfirmDialog dialog = confirmDialog;
                    confirmDialog.setOkButton("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            MainPlayerPresenter presenter = MainPlayerPresenter.getInstance();
                            if (presenter != null) {
                                presenter.hideDdayText();
                            }
                        }
                    });
                    confirmDialog.show();

                    // Analytics values chosen per request code: the entitlement supplies the
                    // display price, while the product name and screen label are fixed strings.
                    Entitlement paidItem = null;
                    String screen = "";
                    String event = "";
                    String name = "";
                    String price = "";

                    switch(requestCode){
                        case 231224:
                            paidItem = manager.getEntitlement("595cb289801d2c58fafe0d4251f1c30d");
                            name = "Track Sound Unlocker";
                            price = paidItem.getPrice();
                            screen = "Confirm Purchase Package Unlocker";
                            break;
                        case 551224:
                            paidItem = manager.getEntitlement("595cb289801d2c58fafe0d4251f1c30d");
                            name = "Track Sound Unlocker";
                            price = paidItem.getPrice();
                            screen = "Confirm Purchase Package Unlocker";
                            break;
                        case 1211218:
                            paidItem = manager.getEntitlement("9ea220b6c373116127c432ba911bffbf");
                            name = "PlankTone Core Unlocker";
                            price = paidItem.getPrice();
                            screen = "Confirm Purchase Core Unlocker";
                            break;
                        case 1251223:
                            paidItem = manager.getEntitlement("af3a119a5f2dee913309a908804eb1d7");
                            name = "PlankTone Core Unlocker";
                            price = paidItem.getPrice();
                            screen = "Confirm Purchase Track Sound Unlocker";
                            break;
                    }

                    // cost stays 0 when the price cannot be parsed, and the exception is only
                    // logged.
                    double cost = 0;

                    try{
                        // Strips every run of characters other than digits and dots. For example
                        // "$2.99" becomes "2.99" and parses to 2.99, and "₩1,200" becomes "1200"
                        // and parses to 1200.0.
                        String priceDigit = paidItem.getPrice().replaceAll("[^\\d.]+", "");
                        cost = Double.parseDouble(priceDigit);
                    }catch(Exception e){ Logger.logException(e.getMessage(), e); }

                    // Google Analytics ecommerce objects: a Product with the chosen name and
                    // parsed cost, and a "purchase" ProductAction whose transaction id is the
                    // orderId from the purchase JSON.
                    com.google.android.gms.analytics.ecommerce.Product purchaseData = new com.google.android.gms.analytics.ecommerce.Product()
                            .setName(name)
                            .setPrice(cost);
                    com.google.android.gms.analytics.ecommerce.ProductAction trans = new com.google.android.gms.analytics.ecommerce.ProductAction("purchase")
                            .setTransactionId(result.get("orderId"));

                    // Sends both the formatted price string and the numeric product data to the
                    // tracker.
                    storeTracker.trackStoreItem(screen, price, purchaseData, trans);
                }

            } else {
                // 의심스러운 구매 트래킹
                storeTracker.trackAbnormalPurchase();
            }

        }
    }

    /**
     * Stores the billing service and attaches fresh click listeners to the three main buy buttons,
     * plus the event buttons when the sale item is available. Because refreshItems calls this on
     * every refresh with items, each call replaces the listeners, and with them their retry
     * counters.
     */
    public void bindPurchaseButtons(IInAppBillingService service) {
        billingService = service;

        // Core unlocker: a purchase is allowed only while the package item is not owned; otherwise
        // a dialog says the package was already bought.
        timeLimitBuyButton.setOnClickListener(new View.OnClickListener() {
            // Belongs to this listener instance and counts delayed retries after getBuyIntent
            // returns null.
            private int retries = 0;

            @Override
            public void onClick(final View v) {
                try {
                    if (!packageItem.isPurchased()) {
                        storeTracker.trackPurchaseCoreUnlocker();

                        final View view = v;
                        developerPayload = UniqueIdGenerator.generateUniqueId();
                        // Play billing v3 call: API version 3, this app's package name, the SKU
                        // refreshItems loads into timeLimitItem, type "inapp", and the freshly
                        // generated payload.
                        Bundle buyIntentBundle = billingService.getBuyIntent(3, activity.getPackageName(),
                                "9ea220b6c373116127c432ba911bffbf", "inapp", developerPayload);

                        // A null bundle is retried every 200 ms. Trace: the click sees null with
                        // retries 0 and schedules a retry, which runs with retries 1, then 2, then
                        // 3; at 3 the check fails, so the counter resets and a retry-later toast
                        // appears. That is at most four getBuyIntent calls per click.
                        if (buyIntentBundle == null) {
                            if (retries < 3) {
                                rootView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        retries++;
                                        onClick(view);
                                    }
                                }, 200);

                            } else {
                                retries = 0;
                                ToastUtils.showToast(context, R.string.purchase_retry_later);
                            }
                        } else {
                            // Reset on success so the next click gets the full three retries
                            // again.
                            retries = 0;
                            // The PendingIntent under BUY_INTENT opens the Play purchase flow. Its
                            // result comes back with request code 1211218, which
                            // handleActivityResult maps to this item, and all three flag arguments
                            // are zero.
                            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                            if (pendingIntent != null) {
                                activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                                        1211218, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));

                            } else {
                                // Shown when the bundle arrives but holds no BUY_INTENT, telling
                                // the user the item cannot be bought right now.
                                final ConfirmDialog dialog = new ConfirmDialog(activity, context.getString(R.string.cannot_buy_item_now));
                                dialog.setOkButton(context.getString(R.string.confirm), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();

                            }
                        }

                    } else {

                        final ConfirmDialog dialog = new ConfirmDialog(activity,
                                activity.getString(R.string.warn_you_have_aready_purchase_package));
                        dialog.setOkButton(activity.getString(R.string.confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                } catch (RemoteException e) {
                    Logger.logException(e.getMessage(), e);
                } catch (IntentSender.SendIntentException e) {
                    Logger.logException(e.getMessage(), e);
                } catch (NullPointerException e) {
                    Logger.logException(e.getMessage(), e);
                }
            }
        });

        // Track sound unlocker: launches only while the package item is not owned, uses the SKU
        // refreshItems loads into trackSoundItem, and returns under request code 1251223.
        trackSoundBuyButton.setOnClickListener(new View.OnClickListener() {
            private int retries = 0;

            @Override
            public void onClick(final View v) {
                try {
                    if (!packageItem.isPurchased()) {
                        storeTracker.trackPurchaseTrackSoundUnlocker();

                        final View view = v;
                        developerPayload = UniqueIdGenerator.generateUniqueId();
                        Bundle buyIntentBundle = billingService.getBuyIntent(3, activity.getPackageName(),
                                "af3a119a5f2dee913309a908804eb1d7", "inapp", developerPayload);

                        if (buyIntentBundle == null) {
                            if (retries < 3) {
                                rootView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        retries++;
                                        onClick(view);
                                    }
                                }, 200);

                            } else {
                                retries = 0;
                                ToastUtils.showToast(context, R.string.purchase_retry_later);
                            }
                        } else {
                            retries = 0;
                            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                            activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                                    1251223, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                        }
                    }
                } catch (RemoteException e) {
                    Logger.logException(e.getMessage(), e);
                } catch (IntentSender.SendIntentException e) {
                    Logger.logException(e.getMessage(), e);
                } catch (NullPointerException e) {
                    Logger.logException(e.getMessage(), e);
                }
            }
        });

        // Package unlocker: launches only when neither the time-limit nor the track-sound item is
        // owned; otherwise it shows the already-purchased dialog. Its result returns under request
        // code 551224.
        packageBuyButton.setOnClickListener(new View.OnClickListener() {
            private int retries = 0;

            @Override
            public void onClick(final View v) {

                try {
                if(!timeLimitItem.isPurchased() && !trackSoundItem.isPurchased()){
                    storeTracker.trackPurchasePackageUnlocker();

                    final View view = v;
                    developerPayload = UniqueIdGenerator.generateUniqueId();
                        Bundle buyIntentBundle = billingService.getBuyIntent(3, activity.getPackageName(),
                                "595cb289801d2c58fafe0d4251f1c30d", "inapp", developerPayload);

                        if (buyIntentBundle == null) {
                            if (retries < 3) {
                                rootView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        retries++;
                                        onClick(view);
                                    }
                                }, 200);

                            } else {
                                retries = 0;
                                ToastUtils.showToast(context, R.string.purchase_retry_later);
                            }
                        } else {
                            retries = 0;
                            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                            activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                                    551224, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                        }
                    }else{
                        final ConfirmDialog dialog = new ConfirmDialog(activity,
                                activity.getString(R.string.warn_you_have_aready_purchase_something));
                        dialog.setOkButton(activity.getString(R.string.confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                } catch (RemoteException e) {
                    Logger.logException(e.getMessage(), e);
                } catch (IntentSender.SendIntentException e) {
                    Logger.logException(e.getMessage(), e);
                } catch (NullPointerException e) {
                    Logger.logException(e.getMessage(), e);
                }
            }
        });


        // The blog, share and buy listeners on the event row are attached only when the sale
        // entitlement was loaded and reports isAvailable at bind time.
        if (salesPackageItem != null && salesPackageItem.isAvailable()) {
            eventItemBlogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://team-blog.example/p/special-price-event.html"));
                    context.startActivity(intent);
                }
            });

            eventItemShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareEvent();
                }
            });

            // The buy button's selected state decides the path. When selected, it starts the sale
            // purchase. When not selected, it shows a toast if the sale item is already owned and
            // otherwise asks the user to share first.
            eventItemBuyButton.setOnClickListener(new View.OnClickListener() {
                private int retries = 0;

                @Override
                public void onClick(final View v) {
                    try {
                        if (eventItemBuyButton.isSelected()) {

                            // Blocked when the package or track sound item is owned; otherwise it
                            // requests the SKU refreshItems loads into salesPackageItem, and the
                            // result returns under request code 231224.
                            if(!packageItem.isPurchased() && !trackSoundItem.isPurchased()) {
                                storeTracker.trackPurchaseSalesPackageUnlocker();

                                final View view = v;
                                developerPayload = UniqueIdGenerator.generateUniqueId();
                                Bundle buyIntentBundle = billingService.getBuyIntent(3, activity.getPackageName(),
                                        "6637d49fde06aa31822360a9ce69778b", "inapp", developerPayload);

                                if (buyIntentBundle == null) {
                                    if (retries < 3) {
                                        rootView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                retries++;
                                                onClick(view);
                                            }
                                        }, 200);

                                    } else {
                                        retries = 0;
                                        ToastUtils.showToast(context, R.string.purchase_retry_later);
                                    }
                                } else {
                                    retries = 0;
                                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                                    activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                                            231224, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                                }

                            } else {
                                final ConfirmDialog dialog = new ConfirmDialog(activity,
                                        activity.getString(R.string.warn_you_have_aready_purchase_something));
                                dialog.setOkButton(activity.getString(R.string.confirm), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            }

                        } else {

                            // Reached when the button is not selected: refreshItems leaves it
                            // unselected after the sale item is purchased, and also while no share
                            // has been recorded.
                            if(salesPackageItem.isPurchased()){
                                ToastUtils.showToast(context,
                                        context.getString(R.string.warn_you_have_aready_purchase_package));
                            }else{
                                final ButtonDialog dialog = new ButtonDialog(activity, context.getString(R.string.warn_share_first));
                                dialog.setOkButton(context.getString(R.string.share_now), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Opens the share chooser; its result, if it returns at
                                        // least five seconds later, marks the event shared and
                                        // selects this button.
                                        shareEvent();

                                        dialog.dismiss();
                                    }
                                }, 0);

                                dialog.setCancelButton(context.getString(R.string.later), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                }, 0);
                                dialog.show();
                            }
                        }
                    } catch (RemoteException e) {
                        Logger.logException(e.getMessage(), e);
                    } catch (IntentSender.SendIntentException e) {
                        Logger.logException(e.getMessage(), e);
                    } catch (NullPointerException e) {
                        Logger.logException(e.getMessage(), e);
                    }
                }
            });
        }
    }

    /**
     * When the PurchaseManager holds no items, it queries inventory and, once loaded, calls itself
     * again. The recursion stops at one level because the second call only happens when the count
     * is above zero, which takes the rendering branch. If the query still yields nothing, a dialog
     * appears whose OK button finishes the activity. Otherwise it renders all four rows and
     * rebinds the buy buttons.
     */
    public void refreshItems(){

        final PurchaseManager purchaseManager = PurchaseManager.getInstance(activity);
        if(purchaseManager.getItemCount() == 0){
            InventoryListener listener = new InventoryListener() {
                @Override
                public void onInventoryLoaded(Bundle inventory) {
                    if(purchaseManager.getItemCount() == 0){
                        final ConfirmDialog dialog = new ConfirmDialog(activity, activity.getString(R.string.there_is_no_items));
                        dialog.setOkButton(activity.getString(R.string.confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                activity.finish();
                            }
                        });
                        dialog.show();

                    }else{
                        refreshItems();
                    }
                }
            };

            purchaseManager.queryInventory(listener);

        }else{
            // Fetched by SKU; these are the same SKUs the buy handlers request and
            // handleActivityResult checks for tampering.
            timeLimitItem = purchaseManager.getEntitlement("9ea220b6c373116127c432ba911bffbf");
            trackSoundItem = purchaseManager.getEntitlement("af3a119a5f2dee913309a908804eb1d7");
            packageItem = purchaseManager.getEntitlement("595cb289801d2c58fafe0d4251f1c30d");
            salesPackageItem = purchaseManager.getEntitlement("6637d49fde06aa31822360a9ce69778b");

            // Time Limit Unlocker
            if(timeLimitItem != null){
                String desc = timeLimitItem.getDescription();
                // A null description, or one starting with "#", leaves the description view's
                // existing text untouched.
                if(desc != null && !desc.startsWith("#")){

                    // When the store description contains the entitlement's crack marker, the
                    // store text is dropped. The view shows the warning string followed by the
                    // local description, and the warning part becomes a red, un-underlined link
                    // that opens a blog page.
                    if(desc.indexOf(timeLimitItem.getCrackMarker()) >= 0){
                        String violation = context.getString(R.string.please_dont_crack_this_app);
                        desc = violation + "\n\n" + context.getString(R.string.time_limit_unlocker_desc);
                        SpannableStringBuilder builder = new SpannableStringBuilder(desc);
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("http://team-blog.example/p/wait-t.html"));
                                context.startActivity(intent);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(Color.parseColor("#f21f21"));
                                ds.setUnderlineText(false);
                            }
                        };

                        // The span covers only the warning prefix; with a 20-character warning,
                        // characters 0 to 19 are clickable and the rest is plain text.
                        builder.setSpan(clickableSpan, 0, violation.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // LinkMovementMethod is required for a ClickableSpan in a TextView to
                        // receive taps.
                        timeLimitDesc.setMovementMethod(LinkMovementMethod.getInstance());
                        timeLimitDesc.setText(builder);


                    }else{
                        // Otherwise the store description comes first, then a blank line and the
                        // local description. The red span ends at the original description's
                        // length, so for a 7-character store text only characters 0 to 6 are red.
                        desc = desc + "\n\n" + context.getString(R.string.time_limit_unlocker_desc);
                        SpannableStringBuilder builder = new SpannableStringBuilder(desc);
                        builder.setSpan(
                                new ForegroundColorSpan(Color.parseColor("#f21f21")),
                                0,
                                timeLimitItem.getDescription().length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        timeLimitDesc.setText(builder);
                    }
                }

                // An owned item shows the purchased label with the button disabled. An unowned one
                // shows its price and stays disabled while the package or the sale package is
                // owned.
                if(timeLimitItem.isPurchased()){
                    timeLimitBuyButton.setText(activity.getString(R.string.purchased));
                    timeLimitBuyButton.setEnabled(false);

                }else{
                    timeLimitBuyButton.setText(timeLimitItem.getPrice());

                    if(packageItem.isPurchased() || (salesPackageItem != null && salesPackageItem.isPurchased())){
                        timeLimitBuyButton.setEnabled(false);
                    }else{
                        timeLimitBuyButton.setEnabled(true);
                    }
                }

                Logger.logDebug("mTimeUnlockItem : " + timeLimitItem);
            }

            // Track Sound Unlocker
            if(trackSoundItem != null){
                String desc = trackSoundItem.getDescription();
                if(desc != null && !desc.startsWith("#")){

                    if(desc.indexOf(trackSoundItem.getCrackMarker()) >= 0){
                        String violation = context.getString(R.string.please_dont_crack_this_app);
                        desc = violation + "\n\n" + context.getString(R.string.track_sound_unlocker_desc);
                        SpannableStringBuilder builder = new SpannableStringBuilder(desc);
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("http://team-blog.example/p/wait-t.html"));
                                context.startActivity(intent);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(Color.parseColor("#f21f21"));
                                ds.setUnderlineText(false);
                            }
                        };

                        builder.setSpan(clickableSpan, 0, violation.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        trackSoundDesc.setMovementMethod(LinkMovementMethod.getInstance());
                        trackSoundDesc.setText(builder);


                    }else{
                        desc = desc + "\n\n" + context.getString(R.string.track_sound_unlocker_desc);
                        SpannableStringBuilder builder = new SpannableStringBuilder(desc);
                        builder.setSpan(
                                new ForegroundColorSpan(Color.parseColor("#f21f21")),
                                0,
                                trackSoundItem.getDescription().length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        trackSoundDesc.setText(builder);
                    }
                }

                // Unlike the other rows, the track sound button is enabled whenever the item
                // itself is not owned.
                if(trackSoundItem.isPurchased()){
                    trackSoundBuyButton.setText(activity.getString(R.string.purchased));
                    trackSoundBuyButton.setEnabled(false);

                }else{
                    trackSoundBuyButton.setText(trackSoundItem.getPrice());
                    trackSoundBuyButton.setEnabled(true);
                }

                Logger.logDebug("mTrackUnlockItem : " + trackSoundItem);
            }

            // Package Unlocker
            if(packageItem != null){
                String desc = packageItem.getDescription();
                if(desc != null && !desc.startsWith("#")){

                    if(desc.indexOf(packageItem.getCrackMarker()) >= 0){
                        String violation = context.getString(R.string.please_dont_crack_this_app);
                        desc = violation + "\n\n" + context.getString(R.string.package_unlocker_desc);
                        SpannableStringBuilder builder = new SpannableStringBuilder(desc);
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("http://team-blog.example/p/wait-t.html"));
                                context.startActivity(intent);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(Color.parseColor("#f21f21"));
                                ds.setUnderlineText(false);
                            }
                        };

                        builder.setSpan(clickableSpan, 0, violation.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        packageDesc.setMovementMethod(LinkMovementMethod.getInstance());
                        packageDesc.setText(builder);


                    }else{
                        desc = desc + "\n\n" + context.getString(R.string.package_unlocker_desc);
                        SpannableStringBuilder builder = new SpannableStringBuilder(desc);
                        builder.setSpan(
                                new ForegroundColorSpan(Color.parseColor("#f21f21")),
                                0,
                                packageItem.getDescription().length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        packageDesc.setText(builder);
                    }
                }

                // The package row counts as purchased if either the package or the sale package is
                // owned.
                if(packageItem.isPurchased() || (salesPackageItem != null && salesPackageItem.isPurchased())){
                    packageBuyButton.setText(activity.getString(R.string.purchased));
                    packageBuyButton.setEnabled(false);

                }else{
                    packageBuyButton.setText(packageItem.getPrice());

                    // Disabled while the time-limit or track-sound item is owned, matching the
                    // check in the package button's click handler.
                    if(timeLimitItem.isPurchased() || trackSoundItem.isPurchased()){
                        packageBuyButton.setEnabled(false);
                    }else{
                        packageBuyButton.setEnabled(true);
                    }
                }

                Logger.logDebug("mPackageUnlockItem : " + packageItem);
            }

            // Sale Package Unlocker
            if(salesPackageItem != null && salesPackageItem.isAvailable()){
                if(!packageItem.isPurchased() && !trackSoundItem.isPurchased()) {
                    eventItemLayout.setVisibility(View.VISIBLE);
                    String desc = salesPackageItem.getDescription();

                    if (desc != null && !desc.startsWith("#")) {

                        if(desc.indexOf(salesPackageItem.getCrackMarker()) >= 0){
                            String violation = context.getString(R.string.please_dont_crack_this_app);
                            desc = violation + "\n\n" + context.getString(R.string.sales_package_unlocker_desc);
                            SpannableStringBuilder builder = new SpannableStringBuilder(desc);
                            ClickableSpan clickableSpan = new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("http://team-blog.example/p/wait-t.html"));
                                    context.startActivity(intent);
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    ds.setColor(Color.parseColor("#f21f21"));
                                    ds.setUnderlineText(false);
                                }
                            };

                            builder.setSpan(clickableSpan, 0, violation.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            eventItemDesc.setMovementMethod(LinkMovementMethod.getInstance());
                            eventItemDesc.setText(builder);
                        }else{
                            desc = desc + "\n\n" + context.getString(R.string.sales_package_unlocker_desc);
                            SpannableStringBuilder builder = new SpannableStringBuilder(desc);
                            builder.setSpan(
                                    new ForegroundColorSpan(Color.parseColor("#f21f21")),
                                    0,
                                    salesPackageItem.getDescription().length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            eventItemDesc.setText(builder);
                        }
                    }

                    // Owned means unselected, so a click shows the already-purchased toast. Not
                    // owned means selected only after a recorded share, which lets a click start
                    // the purchase.
                    if (salesPackageItem.isPurchased()) {
                        eventItemBuyButton.setText(activity.getString(R.string.purchased));
                        eventItemBuyButton.setSelected(false);

                    } else {
                        eventItemBuyButton.setText(salesPackageItem.getPrice());

                        if(shareChecker.isEventShared()){
                            eventItemBuyButton.setSelected(true);

                        }else {
                            eventItemBuyButton.setSelected(false);
                        }
                    }

                    Logger.logDebug("mSalePackageItem : " + salesPackageItem);

                }else{
                    eventItemLayout.setVisibility(View.GONE);
                }
            }else{
                eventItemLayout.setVisibility(View.GONE);
            }

            // Rebinds every button with the manager's current billing service, so the click
            // handlers see the entitlements loaded in this pass.
            bindPurchaseButtons(purchaseManager.getBillingService());
        }
    }
}
