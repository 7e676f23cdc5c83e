/*
 * Adapts a billing processor to Lua: request methods queue work on AsyncTask's executor, and the
 * processor reports back through the IBillingHandler methods, which convert purchases and product
 * details into maps and deliver them through numbered slots in a callback register. init must run
 * first, since it creates both the register and the processor that the other methods use. Each
 * request unlocks the slot its answer uses just before calling the processor, and each handler
 * delivers only when its slot reports unlocked, locking it first. Prices come from the first
 * priced subscription phase, falling back to the one-time purchase offer.
 */
package plugin.tpngoogleiap;

import android.os.AsyncTask;
import android.util.Log;

import br.com.draderex.inapppurchasinglibrary.BillingProcessor;
import br.com.draderex.inapppurchasinglibrary.IBillingHandler;
import br.com.draderex.tpnlibrary.TPNEnvironment;
import br.com.draderex.tpnlibrary.DraderexIAP;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import plugin.tpnlibrarybase.Callback;
import plugin.tpnlibrarybase.LuaCallback;

public class GoogleIAP implements IBillingHandler, DraderexIAP {

	private static final String TAG = "GoogleIAP";

	/**
	 * Slots are 1 for purchase results, 3 for pending in-app purchases, 4 for pending
	 * subscriptions and 5 for product loading; billing errors go to whatever slot number the
	 * processor passes in.
	 */
	private CallbackRegister callbackRegister;
	private BillingProcessor billingProcessor;

	public GoogleIAP() {}

	@Override
	public void finishTransaction(Map map) {
		//For Android platform app, this is not necessary
	}

	@Override
	public void onProductPurchased(String productIdentifier, Purchase transactionData) {
		Log.d(TAG, "onProductPurchased called for productId: " + productIdentifier);

		// The event carries the name "storeTransaction" and the converted purchase under
		// "transaction".
		Map<String, Object> eventTable = new HashMap<>();
		Map<String, Object> transactionTable = purchaseToMap(transactionData);

		eventTable.put("name", "storeTransaction");
		eventTable.put("transaction", transactionTable);

		// 1: product purchased callback
		if (callbackRegister.isCallbackUnlocked(1)) {
			// The slot is locked before the callback runs; purchase and purchaseSubscription are
			// the methods that unlock slot 1 again.
			callbackRegister.lockCallback(1);
			callbackRegister.getCallback(1).invokeWithDirectly(eventTable);
		}
	}

	@Override
	public void onPendingInAppPurchaseFilled(ArrayList<Purchase> purchases) {
		Log.d(TAG, String.format("onPendingInAppPurchaseFilled called with %d purchases", purchases.size()));

		Map<String, Object> eventTable = new HashMap<>();
		// Every purchase is converted, and the list is delivered even when empty; unlike the
		// purchase event, this table has no name field.
		ArrayList<Map<String, Object>> pendingTransactions = new ArrayList<>();

		for (Purchase purchase : purchases) {
			Map<String, Object> transactionTable = purchaseToMap(purchase);

			pendingTransactions.add(transactionTable);
		}

		eventTable.put("transactions", pendingTransactions);

		// 3: pending in-app purchase callback
		if (callbackRegister.isCallbackUnlocked(3)) {
			callbackRegister.lockCallback(3);
			callbackRegister.getCallback(3).invokeWithDirectly(eventTable);
		}
	}

	@Override
	public void onPendingSubscriptionPurchaseFilled(ArrayList<Purchase> purchases) {
		Log.d(TAG, String.format("onPendingSubscriptionPurchaseFilled called with %d purchases", purchases.size()));

		// Same shape as the pending in-app event, but delivered through slot 4 instead of 3.
		Map<String, Object> eventTable = new HashMap<>();
		ArrayList<Map<String, Object>> pendingTransactions = new ArrayList<>();

		for (Purchase purchase : purchases) {
			Map<String, Object> transactionTable = purchaseToMap(purchase);

			pendingTransactions.add(transactionTable);
		}

		eventTable.put("transactions", pendingTransactions);

		// 4: pending subscription purchase callback
		if (callbackRegister.isCallbackUnlocked(4)) {
			callbackRegister.lockCallback(4);
			callbackRegister.getCallback(4).invokeWithDirectly(eventTable);
		}
	}

	@Override
	public void onBillingError(int errorType, int subErrorType, String errorString, int callbackType) {
		Log.d(TAG, String.format("onBillingError called with errorCode: %d, subErrorCode: %d, callbackCode: %d and message %s", errorType, subErrorType, callbackType, errorString));

		Map<String, Object> transactionErrorTable = new HashMap<>();
		Map<String, Object> eventTable = new HashMap<>();
		String errorMessage = "";

		// Mirrors the purchase event shape, with state "failed" in place of a converted purchase.
		transactionErrorTable.put("state", "failed");
		transactionErrorTable.put("errorType", errorType);
		transactionErrorTable.put("subErrorType", subErrorType);
		// With errorType 7, subErrorType 0 and message "x", errorString becomes "An error has
		// occurred during your purchase. Code: 7 (sub-code: 0)", then a newline, then "x".
		errorMessage += "An error has occurred during your purchase. Code: " + errorType;
		errorMessage += " (sub-code: " + subErrorType + ")";
		transactionErrorTable.put("errorString", errorMessage + "\n" + errorString);

		eventTable.put("name", "storeTransaction");
		eventTable.put("transaction", transactionErrorTable);

		// The processor's callbackType picks the slot, so the same lock rule applies to whichever
		// request is waiting.
		if (callbackRegister.isCallbackUnlocked(callbackType)) {
			callbackRegister.lockCallback(callbackType);
			callbackRegister.getCallback(callbackType).invokeWithDirectly(eventTable);
		}
	}

	@Override
	public void onProductDetailsFilled(ArrayList<ProductDetails> productDetails) {
		// An empty result delivers nothing and leaves slot 5 unlocked.
		if (productDetails.size() != 0) {
			Log.d(TAG, String.format("onProductDetailsFilled called with %d productDetails", productDetails.size()));

			ArrayList<Map<String, Object>> productsTable = new ArrayList<>();

			for (ProductDetails details : productDetails) {
				Map<String, Object> productDetailsTable = productDetailsToMap(details);

				productsTable.add(productDetailsTable);
			}

			// 5: loading products callback
			if (callbackRegister.isCallbackUnlocked(5)) {
				callbackRegister.lockCallback(5);

				Map<String, Object> eventTable = new HashMap<>();

				eventTable.put("products", productsTable);

				// Slot 5 is filled by setLoadingProductsCallback in the load methods rather than
				// by init, so it is checked before use.
				if (callbackRegister.getCallback(5) != null) {
					Log.d(TAG, String.format("LOADING_PRODUCTS_CALLBACK called with %d productDetails", productsTable.size()));

					callbackRegister.getCallback(5).invokeWithDirectly(eventTable);
				}
			}
		}
	}

	public void init(LuaCallback productPurchasedCallback, LuaCallback pendingInAppPurchaseCallback, LuaCallback pendingSubscriptionPurchaseCallback, LuaCallback billingErrorCallback) {
		callbackRegister = new CallbackRegister(productPurchasedCallback, pendingInAppPurchaseCallback, pendingSubscriptionPurchaseCallback, billingErrorCallback);

		// The processor gets this object as its handler, which is how the on* methods are reached;
		// connect starts the store connection.
		billingProcessor = new BillingProcessor(TPNEnvironment.getActivity(),this);
		billingProcessor.connect();
	}

	@Override
	public void loadIAPProducts(ArrayList<String> productList, Callback callback) {
		// The callback is stored before the task is queued, and the slot is unlocked on the worker
		// thread just before the query, so results find both in place.
		callbackRegister.setLoadingProductsCallback((LuaCallback) callback);

		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				callbackRegister.unlockCallback(5);
				billingProcessor.getIAPProductsDetailsFromStore(productList);
			}
		});
	}

	@Override
	public void loadSubscriptionProducts(ArrayList<String> productList, Callback callback) {
		// Shares slot 5 with loadIAPProducts, so a later load replaces the earlier one's callback.
		callbackRegister.setLoadingProductsCallback((LuaCallback) callback);

		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				callbackRegister.unlockCallback(5);
				billingProcessor.getSubscriptionProductsDetailsFromStore(productList);
			}
		});
	}

	@Override
	public void purchase(String productIdentifier) {
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				// Both purchase kinds unlock slot 1, so their results arrive through the same
				// callback.
				callbackRegister.unlockCallback(1);
				billingProcessor.purchaseIAP(TPNEnvironment.getActivity(), productIdentifier);
			}
		});
	}

	@Override
	public void purchaseSubscription(String productIdentifier) {
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				callbackRegister.unlockCallback(1);
				billingProcessor.purchaseSubscription(TPNEnvironment.getActivity(), productIdentifier);
			}
		});
	}

	@Override
	public void consumePurchase(String transactionToken) {
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				// No slot is unlocked here, so this call prepares no callback for a result.
				billingProcessor.consumePurchase(transactionToken);
			}
		});
	}

	@Override
	public void acknowledgeConsume(String transactionToken) {
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				billingProcessor.acknowledgeConsume(transactionToken);
			}
		});
	}

	@Override
	public void restore() {
		// Restoring is the same as checking pending in-app purchases, which report through slot 3.
		checkPendingTransactions();
	}

	@Override
	public void checkPendingTransactions() {
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				callbackRegister.unlockCallback(3);
				billingProcessor.loadAllPendingPurchasesFromStore();
			}
		});
	}

	@Override
	public void checkPendingSubscriptions() {
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				// Same store query as checkPendingTransactions, but it unlocks slot 4 so the
				// subscription handler can deliver.
				callbackRegister.unlockCallback(4);
				billingProcessor.loadAllPendingPurchasesFromStore();
			}
		});
	}

	private Map<String, Object> purchaseToMap(Purchase purchase) {
		Map<String, Object> transactionTable = new HashMap<>();

		transactionTable.put("identifier", purchase.getOrderId());
		transactionTable.put("packageName", purchase.getPackageName());
		// Only the first product of the purchase is reported; "receipt" and "originalJson" carry
		// the same JSON string.
		transactionTable.put("productIdentifier", purchase.getProducts().get(0));
		transactionTable.put("quantity", purchase.getQuantity());
		transactionTable.put("date", purchase.getPurchaseTime());

		transactionTable.put("state", purchaseStateToString(purchase.getPurchaseState()));
		transactionTable.put("token", purchase.getPurchaseToken());
		transactionTable.put("originalJson", purchase.getOriginalJson());
		transactionTable.put("receipt", purchase.getOriginalJson());
		transactionTable.put("signature", purchase.getSignature());

		return transactionTable;
	}

	private long getPriceAmountMicrosFromSubscription(ProductDetails productDetails) {
		if (productDetails.getSubscriptionOfferDetails() != null) {
			// Returns the first non-zero price across offers and their phases in order, so a
			// zero-priced phase is skipped: phases of 0 and 4990000 micros give 4990000. No offers
			// yields 0.
			for (ProductDetails.SubscriptionOfferDetails offerDetails : productDetails.getSubscriptionOfferDetails()) {
				for (ProductDetails.PricingPhase pricingPhase : offerDetails.getPricingPhases().getPricingPhaseList()) {
					if (pricingPhase.getPriceAmountMicros() != 0) {
						return pricingPhase.getPriceAmountMicros();
					}
				}
			}
		}

		return 0;
	}

	private long getPriceAmountMicros(ProductDetails productDetails) {
		long price = getPriceAmountMicrosFromSubscription(productDetails);

		if (price != 0) {
			return price;
		}

		// 0 means no priced subscription phase was found, so the one-time purchase offer supplies
		// the price.
		return productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
	}

	private boolean containsNumber(String word) {
		return word.matches(".*\\d.*"); //Check if it contains digit, eg: 20
	}

	private String getFormattedPriceFromSubscription(ProductDetails productDetails) {
		if (productDetails.getSubscriptionOfferDetails() != null) {
			// Takes the first phase whose formatted price contains a digit, skipping any text
			// without one; "0" signals that none was found.
			for (ProductDetails.SubscriptionOfferDetails offerDetails : productDetails.getSubscriptionOfferDetails()) {
				for (ProductDetails.PricingPhase pricingPhase : offerDetails.getPricingPhases().getPricingPhaseList()) {
					if (containsNumber(pricingPhase.getFormattedPrice())) {
						return pricingPhase.getFormattedPrice();
					}
				}
			}
		}

		return "0";
	}

	private String getFormattedPrice(ProductDetails productDetails) {
		String price = getFormattedPriceFromSubscription(productDetails);

		// The "0" result from the subscription search sends one-time products to their offer's
		// formatted price.
		if (!price.equals("0")) {
			return price;
		}

		return productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
	}

	private String getPriceCurrencyCodeFromSubscritpion(ProductDetails productDetails) {
		if (productDetails.getSubscriptionOfferDetails() != null) {
			// The first non-empty currency code wins; an empty result sends getPriceCurrencyCode
			// to the one-time offer.
			for (ProductDetails.SubscriptionOfferDetails offerDetails : productDetails.getSubscriptionOfferDetails()) {
				for (ProductDetails.PricingPhase pricingPhase : offerDetails.getPricingPhases().getPricingPhaseList()) {
					if (!pricingPhase.getPriceCurrencyCode().equals("")) {
						return pricingPhase.getPriceCurrencyCode();
					}
				}
			}
		}

		return "";
	}

	private String getPriceCurrencyCode(ProductDetails productDetails) {
		String priceCurrencyCode = getPriceCurrencyCodeFromSubscritpion(productDetails);

		if (!priceCurrencyCode.equals("")) {
			return priceCurrencyCode;
		}

		ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
		return offerDetails.getPriceCurrencyCode();
	}
	
	private Map<String, Object> productDetailsToMap(ProductDetails productDetails) {
		Map<String, Object> productDetailsTable = new HashMap<>();

		productDetailsTable.put("title", productDetails.getTitle());
		productDetailsTable.put("description", productDetails.getDescription());
		// Micros are divided by one million, so 4990000 becomes 4.99; the micros value is computed
		// again for priceAmountMicros.
		productDetailsTable.put("price", getPriceAmountMicros(productDetails) / 1000000.0);
		productDetailsTable.put("localizedPrice", getFormattedPrice(productDetails));
		productDetailsTable.put("productIdentifier", productDetails.getProductId());
		productDetailsTable.put("priceAmountMicros", getPriceAmountMicros(productDetails));
		productDetailsTable.put("priceCurrencyCode", getPriceCurrencyCode(productDetails));

		return productDetailsTable;
	}

	private String purchaseStateToString(int state) {
		// The unspecified state and any unrecognized value both map to "unknown".
		switch (state) {
			case Purchase.PurchaseState.PURCHASED:
				return "purchased";
			case Purchase.PurchaseState.PENDING:
				return "pending";
			case Purchase.PurchaseState.UNSPECIFIED_STATE:
				return "unknown";
			default:
				return "unknown";
		}
	}
}
