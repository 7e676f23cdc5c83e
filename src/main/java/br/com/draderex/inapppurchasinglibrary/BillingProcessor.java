/*
 * Wraps the Play Billing client so an app can connect to the store, fetch product details, launch
 * purchases and then consume or acknowledge them, with results sent to an IBillingHandler. The
 * BillingClient uses this object as its purchase listener, so completed purchases arrive in
 * onPurchasesUpdated, go into the PurchasesHistory pending list and are then reported to the
 * handler. Purchases read product details cached in StoreItems, so calls must run in this order:
 * connect(), wait until isConnected() is true, fetch details, then purchase. consumePurchase and
 * acknowledgeConsume look purchases up by product id in the pending list and retry failures on the
 * main thread with a doubling delay held in one shared field. All errors go through one
 * BillingUtil.
 */
package br.com.draderex.inapppurchasinglibrary;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.UnfetchedProduct;

import java.util.ArrayList;
import java.util.List;

public class BillingProcessor implements PurchasesUpdatedListener {
    private final static String TAG = "IAPLib-BillingProcessor";

    /**
     * Backoff bounds for consume and acknowledge retries: the first retry waits 1,000 ms, and no
     * delay ever exceeds 900,000 ms (15 minutes).
     */
    private final static long RECONNECT_TIMER_START_MILLISECONDS = 1L * 1000L;
    private final static long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 15L * 60L * 1000L;
    /**
     * Delay for the next retry, shared by consume and acknowledge retries; each scheduled retry
     * doubles it, and a success of either operation resets it to the start value.
     */
    private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
    private BillingClient billingClient;
    private Context context;
    private BillingUtil billingUtil;
    private PurchasesHistory purchasesHistory;
    private StoreItems storeItems;
    private IBillingHandler eventHandler;
    /**
     * Runnables posted here run on the main thread, so retried consume and acknowledge calls start
     * there, whatever thread the failing callback ran on.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public BillingProcessor(Context context, IBillingHandler eventHandler) {
        this.context = context;
        this.eventHandler = eventHandler;

        // The client calls onPurchasesUpdated on this object for every purchase update; pending
        // purchases are enabled only for one-time products, and the client is allowed to restore
        // the service connection on its own after a disconnection.
        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build())
                .enableAutoServiceReconnection()
                .build();

        // BillingUtil must be created before the two helpers below because both receive it, so one
        // instance and one handler are shared by all three.
        billingUtil = new BillingUtil(this.eventHandler);
        purchasesHistory = new PurchasesHistory(billingClient, this.eventHandler, billingUtil);
        storeItems = new StoreItems(billingUtil);
    }

    /**
     * Turns an UnfetchedProduct status code into a name, used only in the warning log of
     * getProductDetails; codes without a case, such as 1 or 5, give UNRECOGNIZED.
     */
    private static String unfetchedStatusName(final int statusCode) {
        switch (statusCode) {
            case 4:
                return "NO_ELIGIBLE_OFFER";
            case 3:
                return "PRODUCT_NOT_FOUND";
            case 2:
                return "INVALID_PRODUCT_ID_FORMAT";
            case 0:
                return "UNKNOWN";
            default:
                return "UNRECOGNIZED";
        }
    }

    /**
     * Only an OK result with a non-null list counts as success; an OK result with a null list also
     * ends in the error branch. Each purchase is added to the pending list before the handler
     * hears of it, so a handler that calls consumePurchase or acknowledgeConsume right away can
     * find it. Only the first product id of each purchase is reported, and every purchase is
     * reported whatever its purchase state.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                String productId = purchase.getProducts().get(0);
                purchasesHistory.addPurchaseInPendingList(purchase);
                eventHandler.onProductPurchased(productId, purchase);
            }
        } else {
            // Handle any other error codes.
            String errorMessage = "[onPurchasesUpdated] The request purchase has failed. " + BillingUtil.describeResult(billingResult);
            // Level 1 is only passed on to the handler; BillingUtil always writes the log line
            // itself at DEBUG.
            billingUtil.reportBillingError(TAG, billingResult, errorMessage, 1, null);
        }
    }

    /**
     * Retries consuming the purchase after a delay that doubles on each
     * attempt, up to RECONNECT_TIMER_MAX_TIME_MILLISECONDS.
     */
    private void retryConsumePurchaseWithExponentialBackoff(final String productId) {
        // exponential backoff
        Log.println(Log.DEBUG, TAG, "[retryConsumePurchaseWithExponentialBackoff] Retrying connect in " + reconnectMilliseconds);
        // The delay is read before it is doubled, so the first failure retries after 1,000 ms and
        // leaves 2,000 in the field; later failures wait 2,000, 4,000 and so on up to 512,000 ms,
        // and from the eleventh retry on, the 900,000 ms cap applies.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // consumePurchase looks the purchase up again, so if it is no longer in the
                // pending list the retry only logs and stops.
                consumePurchase(productId);
            }
        }, reconnectMilliseconds);

        reconnectMilliseconds = Math.min(reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }

    /**
     * Uses the same doubling schedule and the same field as the consume retry, so interleaved
     * consume and acknowledge failures raise each other's delays.
     */
    private void retryAcknowledgePurchaseWithExponentialBackoff(final String productId) {
        // exponential backoff
        Log.println(Log.DEBUG, TAG, "[retryAcknowledgePurchaseWithExponentialBackoff] Retrying connect in " + reconnectMilliseconds);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // acknowledgeConsume checks the purchase state again, so a purchase acknowledged
                // in the meantime is not sent a second time.
                acknowledgeConsume(productId);
            }
        }, reconnectMilliseconds);

        reconnectMilliseconds = Math.min(reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }

    /**
     * Returns true only once the client reports ready; connect() is asynchronous, so this stays
     * false until setup finishes with OK.
     */
    public boolean isConnected() {
        return billingClient != null ? billingClient.isReady() : false;
    }

    /**
     * Starts the connection asynchronously. Success and failure are only logged and nothing
     * reaches eventHandler, so callers must poll isConnected() before fetching details or
     * purchasing. No reconnect is started here after a disconnection.
     */
    public void connect() {
        billingClient.startConnection(new BillingClientStateListener() {
            String logLocation = "[connect][billingClient.startConnection]";

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    Log.println(Log.DEBUG, TAG, logLocation + "[onBillingSetupFinished] IsConnected");
                    return;
                }

                Log.println(Log.DEBUG, TAG, logLocation + "[onBillingSetupFinished] fail to connect: " + BillingUtil.describeResult(billingResult));
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.println(Log.DEBUG, TAG, logLocation + "[onBillingServiceDisconnected] ServiceDisconnected");
            }
        });
    }

    /**
     * Builds one query entry per id, all with the same product type, and asks the store for all of
     * them in a single request. On OK, each id the store could not return is logged, the returned
     * details are cached in storeItems for later purchases, and a copy of the list goes to the
     * handler. On failure, the error message states how many products went unfetched.
     */
    private void getProductDetails(ArrayList<String> productIdList, String productType) {

        ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (int i = 0; i < productIdList.size(); i++) {
            QueryProductDetailsParams.Product product =
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productIdList.get(i))
                            .setProductType(productType)
                            .build();
            productList.add(product);
        }
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         QueryProductDetailsResult productDetailsResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            final String logLocation = "[getProductDetails][onProductDetailsResponse]";
                            Log.println(Log.DEBUG, TAG, logLocation + " Response = OK");

                            // Log the products that could not be fetched.
                            for (UnfetchedProduct unfetchedProduct : productDetailsResult.getUnfetchedProductList()) {
                                Log.println(Log.WARN, TAG, String.format("%s Product [%s] (%s) was not fetched. Status code: %d (%s)",
                                        logLocation,
                                        unfetchedProduct.getProductId(),
                                        unfetchedProduct.getProductType(),
                                        unfetchedProduct.getStatusCode(),
                                        unfetchedStatusName(unfetchedProduct.getStatusCode())
                                ));
                            }
                            // Caching must happen before the handler is told, so a purchase
                            // started from onProductDetailsFilled finds the details.
                            storeItems.addToProductDetails(productDetailsResult.getProductDetailsList());

                            // A new ArrayList is passed, so the handler gets a list object
                            // separate from the one inside the result.
                            eventHandler.onProductDetailsFilled(new ArrayList<>(productDetailsResult.getProductDetailsList()));
                        } else {
                            final String logLocation = "[getProductDetails][onProductDetailsResponse]";
                            String errorMessage = String.format("%s Failed to retrieve details for %d products. %s",
                                    logLocation,
                                    productDetailsResult.getUnfetchedProductList().size(),
                                    BillingUtil.describeResult(billingResult)
                            );

                            billingUtil.reportBillingError(TAG, billingResult, errorMessage, Log.WARN, null);
                        }
                    }
                }
        );
    }

    /**
     * Shared guard for both public fetch methods: no connection reports code 101, and a null or
     * empty id list reports 102, each at WARN level with no query sent.
     */
    private void getProductsDetailsFromStore(ArrayList<String> productIdList, String productType) {
        if (isConnected() == false) {
            String errorMessage = String.format("WARNING: %s The store was not connect" +
                            "You should call this function after call BillingProcessor.connect()",
                    "[getProductsDetailsFromStore]");
            billingUtil.reportBillingError(TAG, 101, errorMessage, Log.WARN, null);
            return;
        }

        if (productIdList == null) {
            String errorMessage = String.format("WARNING: %s The productIdList is null. " +
                            "You should call this function passing a valid productIdList",
                    "[getProductsDetailsFromStore]");
            billingUtil.reportBillingError(TAG, 102, errorMessage, Log.WARN, null);
            return;
        }

        if (productIdList.size() == 0) {
            String errorMessage = String.format("WARNING: %s The productIdList has size 0. " +
                            "You should call this function passing a valid productIdList",
                    "[getProductsDetailsFromStore]");
            billingUtil.reportBillingError(TAG, 102, errorMessage, Log.WARN, null);
            return;
        }

        getProductDetails(productIdList, productType);
    }

    /**
     * Fetches one-time products; the results arrive later through the handler, not as a return
     * value.
     */
    public void getIAPProductsDetailsFromStore(ArrayList<String> productIdList) {
        getProductsDetailsFromStore(productIdList, BillingClient.ProductType.INAPP);
    }

    public void getSubscriptionProductsDetailsFromStore(ArrayList<String> productIdList) {
        getProductsDetailsFromStore(productIdList, BillingClient.ProductType.SUBS);
    }

    /**
     * Delegates to PurchasesHistory, which holds the pending list that consumePurchase and
     * acknowledgeConsume read.
     */
    public void loadAllPendingPurchasesFromStore() {
        purchasesHistory.loadAllPendingPurchasesFromStore();
    }

    /**
     * Needs details cached by an earlier fetch; when storeItems has none for the id, the method
     * returns without launching or reporting anything. A subscription must have at least one
     * offer, and the first offer's token is used; an in-app product needs no token.
     */
    private void purchaseWithProductDetails(Activity activity, String productId, boolean isSubs) {
        ProductDetails productDetails = storeItems.getProductDetails(productId, 1);
        if (productDetails != null) {
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            if (isSubs) {

                List<ProductDetails.SubscriptionOfferDetails> offerDetails = productDetails.getSubscriptionOfferDetails();
                if (offerDetails == null || offerDetails.isEmpty()) {
                    billingUtil.reportBillingError(TAG, BillingClient.BillingResponseCode.DEVELOPER_ERROR,
                            "[purchase] Subscription missing offer details", 1, null);
                    return;
                }

                // The first available offer is used
                ProductDetails.SubscriptionOfferDetails firstPricingPhase = offerDetails.get(0);
                productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .setOfferToken(firstPricingPhase.getOfferToken())
                        .build());

            } else {
                // In-app product
                productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build());
            }

            // Configure other purchase flow parameters.
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    // A Boolean value that specifies whether the offer is personalized.
                    .setIsOfferPersonalized(true)
                    .build();

            // Launch the billing flow.
            BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
            // Only the launch result is checked here; the outcome of the purchase itself arrives
            // later in onPurchasesUpdated.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                String errorMessage = "[purchase] Fail to launch the purchase flow. "
                        + BillingUtil.describeResult(billingResult);
                billingUtil.reportBillingError(TAG, billingResult, errorMessage, 1, null);
            }
        }
    }

    /**
     * Checks the connection (code 101) and a non-null, non-empty product id (code 102) before
     * handing off; both errors are reported with level 1.
     */
    private void purchase(Activity activity, String productId, boolean isSubs) {
        if (isConnected() == false) {
            String errorMessage = String.format("WARNING: %s The store was not connect" +
                            "You should call this function after call BillingProcessor.connect()",
                    "[getProductsDetailsFromStore]");
            billingUtil.reportBillingError(TAG, 101, errorMessage, 1, null);
            return;
        }

        if (productId == null || productId.isEmpty()) {
            String errorMessage = String.format("WARNING: %s The productId is null or empty. " +
                            "You should call this function passing a valid productId",
                    "[getProductsDetailsFromStore]");
            billingUtil.reportBillingError(TAG, 102, errorMessage, 1, null);
            return;
        }

        purchaseWithProductDetails(activity, productId, isSubs);
    }

    public void purchaseIAP(Activity activity, String productId) {
        purchase(activity, productId, false);
    }

    public void purchaseSubscription(Activity activity, String productId) {
        purchase(activity, productId, true);
    }

    /**
     * Consumes the pending purchase stored for productId, which is what lets a one-time product be
     * bought again. A missing entry is only logged. Each failed consume schedules another attempt
     * through the backoff retry, with no cap on the number of attempts, and a success resets the
     * shared delay.
     */
    public void consumePurchase(final String productId) {
        Purchase purchase = purchasesHistory.getPurchaseInPendingList(productId);
        if (purchase != null) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    final String logLocation = "[consumePurchase]";
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Handle the success of the consume operation.
                        Log.println(Log.DEBUG, TAG, String.format("%s [onConsumeResponse] %s purchase consumed with success",
                                logLocation, productId));

                        // Resets the values for the next try.
                        reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
                    } else {
                        Log.println(Log.DEBUG, TAG, String.format("%s [onConsumeResponse] FAIL to consume purchase of product: %s. %s",
                                logLocation, productId, BillingUtil.describeResult(billingResult)));
                        retryConsumePurchaseWithExponentialBackoff(productId);
                    }
                }
            };

            billingClient.consumeAsync(consumeParams, listener);
        } else {
            Log.println(Log.DEBUG, TAG, String.format("%s Couldn't find a pending purchase with productId: %s",
                    "[consumePurchase]", productId));
        }
    }

    /**
     * Acknowledges only a purchase that is in PURCHASED state and not yet acknowledged. An already
     * acknowledged purchase is skipped with no log, while a missing purchase or one in any other
     * state gets the not-found log. Failures retry with the same backoff as consumes.
     */
    public void acknowledgeConsume(final String productId) {
        Purchase purchase = purchasesHistory.getPurchaseInPendingList(productId);

        if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        final String logLocation = "[acknowledgeConsume]";
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Log.println(Log.DEBUG, TAG, String.format("%s [onAcknowledgePurchaseResponse] %s purchase acknowledged with success",
                                    logLocation, productId));

                            // Resets the values for the next try.
                            reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
                        } else {
                            Log.println(Log.DEBUG, TAG, String.format("%s [onAcknowledgePurchaseResponse] FAIL to acknowledge purchase of product: %s. %s",
                                    logLocation, productId, BillingUtil.describeResult(billingResult)));
                            retryAcknowledgePurchaseWithExponentialBackoff(productId);
                        }
                    }
                };

                billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
            }
        } else {
            Log.println(Log.DEBUG, TAG, String.format("%s Couldn't find a pending purchase with productId: %s",
                    "[acknowledgeConsume]", productId));
        }
    }
}
