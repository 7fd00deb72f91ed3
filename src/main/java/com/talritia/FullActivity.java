/*
 * Connects the native game to Android services: rewarded and interstitial ads, in-app billing, a
 * rate dialog, URL opening, sharing and a store page. Each public static entry point only adds a
 * Task, holding a type code and an optional string argument, to a shared static queue. The update
 * Runnable runs on uiHandler every 100 ms between onStart and onStop, takes one task per tick and
 * passes it by type to the matching private method. Results go back to the game through native
 * methods run with AxmolEngine.runOnGLThread. The static main field, set in onCreate, is what
 * callbacks, dialogs and static helpers use to reach the live activity.
 */
package com.talritia;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

import dev.axmol.app.AppActivity;
import dev.axmol.lib.AxmolEngine;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.talritia.game_services.ads.AdsHandler;
import com.talritia.game_services.billing.BillingManager;
import com.talritia.game_services.listeners.OnAdsRequestListener;
import com.talritia.game_services.listeners.OnAdsShowListener;
import com.talritia.game_services.listeners.PurchaseListener;
import com.talritia.game_services.utils.ServiceHelperActivity;

public class FullActivity extends AppActivity {

    /**
     * Controls the console prints in the billing flow; isDebug exposes it to other code in the
     * package.
     */
    private static boolean DEBUG = true;

	/**
	 * Set in onCreate; the static callbacks, the rate dialog and sendFlurryMap all dereference it,
	 * so none of them may run before onCreate.
	 */
	static FullActivity main;
	/**
	 * Written by onAdRewarded and read when the rewarded ad is dismissed, so its value decides
	 * between 1 and 0 for rewardedVideoCallBack.
	 */
	private boolean hasBeenRewarded = false;
	
	static Handler handler = new Handler();
	private ServiceHelperActivity serviceHelperActivity = new ServiceHelperActivity();
	private AdsHandler adsHandler = null;

	private Handler uiHandler = new Handler();
	/**
	 * Shared by every instance and by the static enqueuers; the copy-on-write list lets callers
	 * add tasks while the update loop removes them, without extra locking.
	 */
	private static CopyOnWriteArrayList<Task> queue = new CopyOnWriteArrayList<Task>();

	/**
	 * Handles at most one task per tick, so three queued tasks finish over three ticks, about 300
	 * ms. Types with no case, such as 6 and 7, are removed and dropped without any action.
	 */
	public Runnable update = new Runnable() {
		@Override
		public void run() {
			if(!getQueue().isEmpty())
			{
				Task task = getQueue().remove(0);
				switch (task.type)
				{
					case 0:
						dispatchRequestOffers(FullActivity.this);
					break;
					case 1:
						dispatchShowOffers(FullActivity.this);
					break;
					case 2:
						dispatchRequestInterstitial(FullActivity.this);
					break;
					case 3:
						dispatchShowInterstitial(FullActivity.this);
					break;
					case 4:
						dispatchInitPurchase(FullActivity.this);
					break;
					case 5:
						dispatchStartPurchase(FullActivity.this, task.argument);
					break;
					case 8:
						dispatchOpenUrl(FullActivity.this, task.argument);
					break;
					case 9:
						dispatchInvite(FullActivity.this);
					break;
					case 10:
						checkRateSafe(task.argument);
						break;
					case 11:
						dispatchShowMoreGames(FullActivity.this);
						break;
				}
			}
			// Re-posting itself keeps the loop running; onStop removes the pending post, and
			// onStart posts it again.
			getUiHandler(FullActivity.this).postDelayed(FullActivity.this.update, 100);
		}
	};

  	//====================================================Rate Dialog============================================================================
	public static void checkRate(String title, String text, String rateTitle, String laterTitle, String url)
	{
		Task task = new Task();
		task.type = 10;
		// A Task carries only one string, so the five fields are joined with the _DIVIDE_ marker
		// and split back in checkRateSafe. A field that itself contains the marker would shift
		// every later field by one.
		task.argument = title + "_DIVIDE_" + text + "_DIVIDE_" + rateTitle + "_DIVIDE_" + laterTitle + "_DIVIDE_" + url;
		queue.add(task);
	}

	public static void checkRateSafe(String data)
	{
		// String.split drops trailing empty strings, so an empty url gives four parts and reading
		// extraData[4] throws.
		String[] extraData = data.split("_DIVIDE_");
		String title = extraData[0];
	    final String text = extraData[1];
		final String rateTitle = extraData[2];
		final String laterTitle = extraData[3];
		final String url = extraData[4];

		// The dialog is built inside handler.post, so it appears after the update tick that
		// dequeued the task has finished.
		handler.post(
		() -> {
			Dialog checkDialog = new Dialog(main);
			checkDialog.setTitle(title);
			// Not cancelable, so only one of the two buttons can close it.
			checkDialog.setCancelable(false);
			checkDialog.setContentView(R.layout.rate_dialog);

			TextView messageText = checkDialog.findViewById(R.id.messageText);
			messageText.setText(text);

			Button laterButton = checkDialog.findViewById(R.id.laterButton);
			laterButton.setText(laterTitle);
			laterButton.setOnClickListener(v -> {
				checkDialog.dismiss();
			});

			Button rateButton = checkDialog.findViewById(R.id.rateButton);
			rateButton.setText(rateTitle);
			// Rate opens the url with a view intent, notifies the game through rateCallback and
			// then closes; Later only closes and sends no callback.
			rateButton.setOnClickListener(v -> {
				{
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					main.startActivity(intent);
					main.rateCallback();
					checkDialog.dismiss();
				}
			});

			checkDialog.show();
		});
	}

	/**
	 * Implemented in the game's native library, like every native method in this class.
	 */
	public native void rateCallback();

	//====================================================GDPR===================================================================================
	public static void consentGDPR() {
    // Does nothing until onCreate has set main and created the ads handler. Once ads may be
    // requested, the ads SDK starts and loads one ad of each kind.
    if (main != null && main.adsHandler != null)
      main.adsHandler.askForConsent();
  	}

	//====================================================Offers===========================================================================
	public static void requestOffers() //Request video
	{
		// Like each public static entry point here, this only enqueues the work; it runs later on
		// the update tick as type 0.
		Task task = new Task();
		task.type = 0;
		queue.add(task);
	}

	private void requestOffersThreadSafe()
	{
		// adsHandler stays null until onCreate; while it is null the request is skipped and the
		// game receives no videoMsg.
		if (adsHandler != null) {
			adsHandler.requestOffers(this, new OnAdsRequestListener() {
				@Override
				public void onAdLoaded() {
					// The load result goes to the game on the GL thread: videoMsg(0) means loaded
					// and videoMsg(1) means the load failed.
					AxmolEngine.runOnGLThread(
					() -> {
						main.videoMsg(0);
					});
				}

				@Override
				public void onAdFailedToLoad() {
					AxmolEngine.runOnGLThread(
					() -> {
						main.videoMsg(1);
					});
				}
			});
		}
	}

	public static void showOffers()
	{
		Task task = new Task();
		task.type = 1;
		queue.add(task);
	}

	private void showOffersThreadSafe()
	{
		// Cleared before every show so a reward from an earlier ad cannot carry over. The close
		// reports 1 only if onAdRewarded arrived before the close.
		hasBeenRewarded = false;
		// With no adsHandler nothing is shown and no rewardedVideoCallBack is sent.
		if(adsHandler != null)
			adsHandler.showOffers(this, new OnAdsShowListener() {
				@Override
				public void onAdShowedFullScreenContent() {

				}

				@Override
				public void onAdDismissedFullScreenContent() {
					AxmolEngine.runOnGLThread(
					() -> {
						main.rewardedVideoCallBack(hasBeenRewarded ? 1 : 0);
					});
				}

				@Override
				public void onAdRewarded() {
					hasBeenRewarded = true;
				}

				@Override
				public void onAdFailedToShowFullScreenContent() {
					AxmolEngine.runOnGLThread(
					() -> {
						// A failure to show reports 0, the same value as a close without a reward.
						main.rewardedVideoCallBack(0);
					});
				}
			});
	}

	public native void rewardedVideoCallBack(int data);
	public native void videoMsg(int data);

	//====================================================Interstitial==========================================================================
	public static void requestInterstitial() //Request interstitial
	{
		Task task = new Task();
		task.type = 2;
		queue.add(task);
	}

	private void requestInterstitialThreadSafe()
	{
		if(adsHandler != null)
			adsHandler.requestInterstitial(this, new OnAdsRequestListener() {
				@Override
				public void onAdLoaded() {
					AxmolEngine.runOnGLThread(
					() -> {
						// Uses the same codes as the rewarded flow: interstitialMsg(0) means
						// loaded and interstitialMsg(1) means the load failed.
						main.interstitialMsg(0);
					});
				}

				@Override
				public void onAdFailedToLoad() {
					AxmolEngine.runOnGLThread(
					() -> {
						main.interstitialMsg(1);
					});
				}
			});
	}

	public static void showInterstitial() //Show interstitial
	{
		Task task = new Task();
		task.type = 3;
		queue.add(task);
	}

	private void showInterstitialThreadSafe()
	{
		if(adsHandler != null)
			adsHandler.showInterstitial(this, new OnAdsShowListener() {

				@Override
				public void onAdShowedFullScreenContent() {
				}

				@Override
				public void onAdDismissedFullScreenContent() {
					AxmolEngine.runOnGLThread(
					() -> {
						main.closeInterstitialCallBack();
					});
				}

				@Override
				public void onAdRewarded() {
				}

				// Failing to show sends nothing, so the game receives no closeInterstitialCallBack
				// in that case.
				@Override
				public void onAdFailedToShowFullScreenContent() {
				}
			});
	}

	public native void interstitialMsg(int data);
	public native void closeInterstitialCallBack();


	//====================================================INAPP===========================================================================
	public native void onSuccessEnd(String name);
	public native void onFailureEnd(String name);
	public native void onCanceledEnd(String name);
	/**
	 * onProductRequestSuccessEnd gets the same product id in both of its first two arguments.
	 */
	public native void onProductRequestSuccessEnd (String productsId, String productIds, String title, String description, String price, float sum);
	public native void onProductRequestFailedEnd ();

	public static void initPurchase() //Init purchase
	{
    	Task task = new Task();
		task.type = 4;
		queue.add(task);
	}
	private void initPurchaseThreadSafe()
	{
		// The work happens only while billing is not ready; if it is already ready, the method
		// does nothing and sends no product callbacks.
		if( !BillingManager.getInstance().isReady() ) {
			// The ready callback is registered before connect, so it is already in place when the
			// connection completes.
			BillingManager.getInstance().setOnReady(
			() -> {
				List<ProductDetails> products = BillingManager.getInstance().getProducts();
				if (DEBUG) System.out.println("AZA OnBillingReady1 " + products.size());
				// A non-empty list sends one onProductRequestSuccessEnd per product; an empty list
				// sends a single onProductRequestFailedEnd.
				if (products != null && products.size()!=0)
				{
					AxmolEngine.runOnGLThread(
					() -> {
						for(int i=0; i<products.size(); i++)
						{
							ProductDetails skuDetails = products.get(i);

							if (DEBUG) System.out.println("AZA OnBillingReady getProductId " + skuDetails.getProductId());
							if (DEBUG) System.out.println("AZA OnBillingReady getProductId " + skuDetails.getTitle());
							if (DEBUG) System.out.println("AZA OnBillingReady getProductId " + skuDetails.getDescription());
							if (DEBUG) System.out.println("AZA OnBillingReady getProductId " + skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
							if (DEBUG) System.out.println("AZA OnBillingReady getProductId " + skuDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());

							String productId = skuDetails.getProductId();
							String productName = skuDetails.getTitle();
							String productDescription = skuDetails.getDescription();
							// The formatted price is a display string that includes the currency,
							// while the micros amount below gives the number.
							String productPriceCurrency = skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
							long productPrice = skuDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
							// Converts micros to whole currency units, for example 1990000 micros
							// becomes 1.99f.
							float price = ((float) productPrice) / 1000000L;
							main.onProductRequestSuccessEnd(productId, productId, productName, productDescription, productPriceCurrency,price);
						}
					});
				}
				else
				{
					if (DEBUG) System.out.println("AZA OnBillingReady3 ");
					AxmolEngine.runOnGLThread(
					() -> {
						main.onProductRequestFailedEnd();
					});
				}
			});
			BillingManager.getInstance().connect(main, new PurchaseVerifier());
		}
	}

    public static void startPurchase(String productId)
    {
		Task task = new Task();
		task.type = 5;
		task.argument = productId;
		queue.add(task);
	}

	private void startPurchaseThreadSafe(final String productId)
	{
		BillingManager.getInstance().purchase(this, productId, new PurchaseListener() {

			@Override
			public void onPurchased(Purchase purchase) {
				// Success is reported only when verify returns false; for any other result this
				// callback sends nothing to the game.
				boolean error = new PurchaseVerifier().verify(purchase);
				if(!error){
					AxmolEngine.runOnGLThread(
					() -> {
						// Reports the first product id of the purchase rather than the requested
						// productId.
						main.onSuccessEnd(purchase.getProducts().get(0));
					});
				}
			}

			@Override
			public void onCanceled() {
				AxmolEngine.runOnGLThread(
				() -> {
					// Cancel and error (below) report the productId that was requested, not one
					// read from a purchase.
					main.onCanceledEnd(productId);
				});
			}

			@Override
			public void onConsumed(Purchase purchase) {
				if(DEBUG)System.out.println("AZA onConsumeCompleted " );

				// Consumed purchases also report success, using the first entry of purchase.getProducts().
				if(DEBUG)System.out.println("AZA onConsumeCompleted1 " + purchase.getProducts().get(0));
				AxmolEngine.runOnGLThread(
				() -> {
					main.onSuccessEnd(purchase.getProducts().get(0));
				});
			}

			@Override
			public void onError(BillingResult result) {
				AxmolEngine.runOnGLThread(
				() -> {
					main.onFailureEnd(productId);
				});
			}
		});
	}

	/**
	 * These static helpers let the update loop reach the private per-task methods through a given
	 * activity.
	 */
	static void dispatchRequestOffers(FullActivity activity) {
		activity.requestOffersThreadSafe();
	}

	static void dispatchShowOffers(FullActivity activity) {
		activity.showOffersThreadSafe();
	}

	static void dispatchRequestInterstitial(FullActivity activity) {
		activity.requestInterstitialThreadSafe();
	}

	static void dispatchShowInterstitial(FullActivity activity) {
		activity.showInterstitialThreadSafe();
	}

	static void dispatchInitPurchase(FullActivity activity) {
		activity.initPurchaseThreadSafe();
	}

	static void dispatchStartPurchase(FullActivity activity, String id) {
		activity.startPurchaseThreadSafe(id);
	}
	
  	//====================================================Open Url==========================================================================
	public static void openUrl(String url)
	{
		Task task = new Task();
		task.type = 8;
		task.argument = url;
		queue.add(task);
	}

	public static void invite()
	{
		Task task = new Task();
		task.type = 9;
		queue.add(task);
	}

	private void openUrlThreadSafe(String url)
	{
		try  {
			if (url != null && !url.isEmpty()) {
				// Only URLs starting with market or http are opened; others are ignored, and any
				// throwable, such as having no app to handle the URL, is discarded.
				if (url.startsWith("market") || url.startsWith("http")) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			}
		} catch (Throwable t) {}
	}

	static void dispatchOpenUrl(FullActivity activity, String url) {
		activity.openUrlThreadSafe(url);
	}

	private void inviteThreadSafe()
	{
		if(main == null) return;
		// Builds the share chooser on the UI thread with the promo and invite strings taken from
		// resources.
		main.runOnUiThread(() -> {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, main.getResources().getString(R.string.promoText));
			sendIntent.putExtra(Intent.EXTRA_TEXT, main.getResources().getString(R.string.inviteText));
			main.startActivity(Intent.createChooser(sendIntent, "Share"));
		});
	}

	static void dispatchInvite(FullActivity activity) {
		activity.inviteThreadSafe();
	}

	//====================================================More games==========================================================================
	public static void showMoreGames()
	{
		Task task = new Task();
		task.type = 11;
		queue.add(task);
	}

	private void showMoreGamesThreadSafe()
	{
		try  {
			Intent myIntent = new Intent(Intent.ACTION_VIEW);
			myIntent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
			// Any failure to start the activity is discarded, so the game receives no result
			// either way.
			main.startActivity(myIntent);
		} catch (Throwable t) {}

	}

	static void dispatchShowMoreGames(FullActivity activity) {
		activity.showMoreGamesThreadSafe();
	}



	//====================================================FlurryEvent==========================================================================
	static void sendFlurryMap(String event, HashMap<String, String> params) {
		// Goes through main's helper, so it depends on onCreate having run.
		main.serviceHelperActivity.sendFlurry(event, params);
	}

	static boolean isDebug() {
		return DEBUG;
	}

	/**
	 * These package-level accessors expose the instance state and the queue that the update loop
	 * and the reward flow use.
	 */
	static Handler getUiHandler(FullActivity activity) {
		return activity.uiHandler;
	}

	static CopyOnWriteArrayList<Task> getQueue() {
		return queue;
	}

	static boolean getHasBeenRewarded(FullActivity activity) {
		return activity.hasBeenRewarded;
	}

	static void setHasBeenRewarded(FullActivity activity, boolean hasBeenRewarded) {
		activity.hasBeenRewarded = hasBeenRewarded;
	}

	//====================================================Lifecycle===========================================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// main is set first, so later callbacks and helpers can reach this instance.
		main = this;

		if(serviceHelperActivity != null)
			serviceHelperActivity.onCreate(this);

		// The update loop starts only in onStart, which runs after onCreate, so dequeued ad tasks
		// find adsHandler already set.
		adsHandler = new AdsHandler();
		adsHandler.onCreate(this, false, true);

		if(serviceHelperActivity != null)
		{
			serviceHelperActivity.onCreate(this);
			serviceHelperActivity.register(this, "Fishing");
			// Registers NotifyBroadCast with the helper, which is the receiver that posts this
			// game's notification.
			serviceHelperActivity.registerReceiver(this, NotifyBroadCast.class);
		}
		// Keeps the screen on for as long as this activity's window is showing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onDestroy()
	{
		if (serviceHelperActivity != null)
			serviceHelperActivity.onDestroy(this);

		// Billing is released before the superclass teardown in super.onDestroy.
		BillingManager.getInstance().release();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		if(serviceHelperActivity != null)
			serviceHelperActivity.onStart(this);
		super.onStart();
		// Removing any pending post first means repeated onStart calls never leave two update
		// loops running at once.
		uiHandler.removeCallbacks(update);
		uiHandler.postDelayed(update, 100);
	}
	
	@Override
	protected void onStop() {
		if(serviceHelperActivity != null)
			serviceHelperActivity.onStop(this);
		// onStart posts the loop again, so a stopped or destroyed activity drains no tasks.
		uiHandler.removeCallbacks(update);
		super.onStop();
	}
}
