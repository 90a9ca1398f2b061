/*
 * Sells one in-app product that turns ads off through Google Play Billing, and restores that state
 * from earlier purchases. The constructor builds a BillingClient with this object as its purchase
 * listener and starts the connection. Once setup succeeds, owned purchases are queried and product
 * details are fetched to prepare the flow params that launchPurchaseFlow needs. New purchases
 * arrive in onPurchasesUpdated and are acknowledged in handlePurchase. Both paths set adsDisabled
 * on the shared GameSettings instance, save it, and return to the main menu via
 * MainMenuScreen.consentHandler.
 */
package app.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.badlogic.gdx.Gdx;

import app.game.GameSettings;
import app.progress.MainMenuScreen;

import java.util.List;

import com.google.common.collect.ImmutableList;
import core.AppSettings;

public class BillingManager
	implements PurchasesUpdatedListener
{

	/**
	 * Log tag for Gdx output, set to the class's simple name.
	 */
	private String tag;
	private Activity activity;
	private BillingClient billingClient;
	/**
	 * Token of the latest purchased item, taken from either the owned-purchase query or a new
	 * purchase; it is only logged here.
	 */
	private String purchaseToken;
	/**
	 * Null until a successful product-details query in initBilling, and launchPurchaseFlow treats
	 * null as "purchase unavailable".
	 */
	private BillingFlowParams billingFlowParams;
	private GameSettings gameConfig;
	/**
	 * Set true when the owned-purchase query finds a purchased item.
	 */
	private boolean hasPurchase;

	public BillingManager(Activity activity)
	{
		tag = BillingManager.class.getSimpleName();
		hasPurchase = false;
		this.activity = activity;
		gameConfig = GameSettings.INSTANCE;
		// Registering this object as listener routes every purchase result to onPurchasesUpdated;
		// pending purchases are enabled, so PENDING states can reach handlePurchase.
		this.billingClient = BillingClient
			.newBuilder(activity)
			.enablePendingPurchases()
			.setListener(this)
			.build();
		// Setup is asynchronous, so the constructor returns before owned purchases or product
		// details are known.
		this.initBilling();
	}
	
	
	/**
	 * Re-checks owned purchases so an owned item still disables ads; needs billingClient to be
	 * non-null, that is, no earlier disconnect.
	 */
	public void resume()
	{
		queryPurchases();
	}

	/**
	 * The client is ended and released only when it reports ready; a client that is not connected
	 * is left in place.
	 */
	public void disconnect()
	{
		if (this.billingClient != null)
		{
			if (this.billingClient.isReady())
			{
				this.billingClient.endConnection();
				this.billingClient = null;
			}
		}
	}

	public void launchPurchaseFlow()
	{
		if (this.billingFlowParams != null)
		{
			this.billingClient.launchBillingFlow(this.activity, this.billingFlowParams);
		} else
		{
			// A Toast must be shown from a Looper thread, so the error message is posted to the
			// main thread.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(activity, "Что-то пошло не так! Покупка невозможна.", Toast.LENGTH_SHORT)
						.show();
				}
			});
		}
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
	{
		// Purchases are processed only on OK with a non-null list; response codes other than
		// USER_CANCELED are silently ignored.
		if (
			billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
				purchases != null)
		{
			for (Purchase purchase : purchases)
			{
				Gdx.app.log(this.tag, "Встроенная покупка успешна совершена!");
				handlePurchase(purchase);
				MainMenuScreen.consentHandler.showMainMenu();
			}

		} else if (
			billingResult
				.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED)
		{
			Gdx.app.log(this.tag, "purchase disable_ads failed");
		}
	}

	private void queryPurchases()
	{
		// Only one-time (INAPP) products are queried, and the listener runs asynchronously after
		// this method returns.
		this.billingClient.queryPurchasesAsync(
			QueryPurchasesParams.newBuilder()
				.setProductType(BillingClient.ProductType.INAPP)
				.build(),
			new PurchasesResponseListener()
			{
				@Override
				public void onQueryPurchasesResponse(
					BillingResult billingResult,
					List purchases)
				{
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
					{
						// Only the first returned purchase is inspected, and it must be PURCHASED;
						// an empty list or a pending first item goes to the log branch.
						if ((purchases != null) && (purchases.size() > 0)
							&& ((Purchase) purchases.get(0)).getPurchaseState() == Purchase.PurchaseState.PURCHASED)
						{
							final Purchase purchase = (Purchase) purchases.get(0);
							purchaseToken = purchase.getPurchaseToken();
							Gdx.app.log(tag, "token from getPurchases() = " + purchaseToken);
							hasPurchase = true;
							// The ads-off flag is written and saved on every successful query, so
							// it is restored even if local settings were reset.
							gameConfig.adsDisabled = true;
						  gameConfig.save();
						  MainMenuScreen.consentHandler.showMainMenu();
						}
						else
						{
							Gdx.app.log(tag, "purchases from getPurchases() == null");
							Gdx.app.log(tag, "token from getPurchases() = " + purchaseToken);
						}
					}
				}
			});
	}

	private void handlePurchase(Purchase purchase)
	{
		// Only PURCHASED items unlock anything; PENDING purchases leave the settings untouched.
		if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
		{
			this.purchaseToken = purchase.getPurchaseToken();
			// Already acknowledged purchases skip both acknowledgement and the settings update
			// here, so their ad state comes from queryPurchases.
			if (!purchase.isAcknowledged())
			{
				AcknowledgePurchaseParams acknowledgePurchaseParams =
					AcknowledgePurchaseParams.newBuilder()
						.setPurchaseToken(purchase.getPurchaseToken())
						.build();
				// The acknowledgement is sent asynchronously, and the flag is saved right after
				// the request without waiting for acknowledgeListener.
				this.billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
				gameConfig.adsDisabled = true;
			  gameConfig.save();
			  AppSettings.INSTANCE.onAdsDisabled();
			}
		} else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)
		{
		}
	}

	/**
	 * Callback for acknowledgePurchase: on OK it shows a dialog whose button returns to the main
	 * menu, and any other result is ignored.
	 */
	AcknowledgePurchaseResponseListener acknowledgeListener =
		new AcknowledgePurchaseResponseListener()
		{
			@Override
			public void onAcknowledgePurchaseResponse(BillingResult billingResult)
			{
				// Handle the result
				if (billingResult.getResponseCode() ==
					BillingClient.BillingResponseCode.OK)
				{
					Gdx.app.log(tag, "purchase is acknoledged");
					
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle("Отключение рекламы:");
					builder.setMessage("Покупка подтверждена");
					builder.setNeutralButton("Понятно", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MainMenuScreen.consentHandler.showMainMenu();
							dialog.dismiss();
						  }
							
						});
					builder.create().show();
				}
			}
		};

	private void initBilling() {
		Gdx.app.log(this.tag, "initBilling");
		this.billingClient.startConnection(new BillingClientStateListener() {
			public void onBillingSetupFinished(BillingResult billingResult) {
				Gdx.app.log(tag, "response code = " + billingResult.getResponseCode());
				// Any setup failure stops here, which leaves billingFlowParams null, so purchases
				// cannot be launched.
				if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
				{
					return;
				}
				// Owned purchases are restored first, then the details for product id disable_ads
				// are requested.
				queryPurchases();
				ImmutableList productList =  ImmutableList.of(
					QueryProductDetailsParams.Product.newBuilder()
						.setProductId("disable_ads")
						.setProductType(BillingClient.ProductType.INAPP)
						.build());

					QueryProductDetailsParams queryProductDetailsParams =
					QueryProductDetailsParams.newBuilder()
													 .setProductList(productList)
													 .build();

				billingClient.queryProductDetailsAsync(
					queryProductDetailsParams,
					new ProductDetailsResponseListener() {
					public void onProductDetailsResponse(
						BillingResult billingResult,
						List productDetailsList) {
						if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
						{
							Gdx.app.log(tag, "Инициализация списка доступных покупок провалилась!");
							return;
						}

						// Only the first detail entry builds the flow params; an empty list keeps
						// billingFlowParams null.
						if (!productDetailsList.isEmpty())
						{
							ImmutableList productDetailsParamsList =
								ImmutableList.of(
									BillingFlowParams.ProductDetailsParams.newBuilder()
										.setProductDetails((ProductDetails)productDetailsList.get(0))
										.build());
							billingFlowParams =
								BillingFlowParams.newBuilder()
												 .setProductDetailsParamsList(productDetailsParamsList)
												 .build();
						}
					}});
			}
	
		public void onBillingServiceDisconnected() {}
	  });
	}

}
