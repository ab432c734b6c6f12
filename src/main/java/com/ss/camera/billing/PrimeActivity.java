/*
 * Shows the premium purchase screen and starts a purchase through BillingManager. onCreate picks a
 * layout from the screen's aspect ratio, builds a two-page banner pager with dot indicators, and
 * fills the one-time and yearly plan labels from prices cached in default shared preferences, or
 * from fixed fallback text. When BillingManager calls onBillingReady, two SKU queries refresh
 * those labels and the cache. The purchase button launches the selected product.
 * onPurchasesUpdated records the prime state in preferences and broadcasts it locally. The
 * activity closes through the close button or a local "receiver_finish" broadcast, and onDestroy
 * releases the receiver, the animator and the billing manager.
 */
package com.ss.camera.billing;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.support.annotation.NonNull;

import beautycam.image.photo.editor.R;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.base.common.toast.ToastUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.calvofen.splash.colorsplash.view.MyTextView;
import com.ss.camera.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PrimeActivity extends AppCompatActivity implements View.OnClickListener, BillingManager.BillingListener {
	/**
	 * Product IDs passed to launchPurchase and compared with a() of each returned SkuDetails to
	 * decide which label a query result updates.
	 */
	private static final String INAPP_KEY = "camera_x_pro_one_time_pay_key";
	private static final String SUBS_YEARLY_KEY = "camera_x_pro_subscription_yearly";
	/**
	 * Preference keys: PREF_IS_PRIME and TAKE_FILTER_PHOTO_PRIME are written in
	 * onPurchasesUpdated, and PREF_SPLASH_PRIME is read and then reset to false by the close
	 * button.
	 */
	private static final String PREF_IS_PRIME = "is_prime_month";
	private static final String TAKE_FILTER_PHOTO_PRIME = "take_filter_photo_to_prime";
	private static final String PREF_SPLASH_PRIME = "splash_to_prime";
	private ImageView shimmerView;
	/**
	 * Height divided by width, computed once in onCreate to choose between the two layouts.
	 */
	private float screenRatio;
	private BillingManager billing;
	private FrameLayout closeButton;
	private FrameLayout primeButton;
	private TextView hintText;
	private ImageView firstPoint, secondPoint;
	private ImageView bannerIcon;
	private TextView bannerText;
	private ViewPager pager;
	private RelativeLayout monthlyLayout, yearLayout;
	private ImageView monthlyCheck, yearCheck;
	private MyTextView oneTimeText, yearlyText;
	private TextView disclaimerText;

	//Animator
	private ObjectAnimator shimmerAnimator;

	/**
	 * Pages of the banner pager; the list index is the page index, so entry 0 must stay the
	 * filters image and entry 1 the no-ads image to match onPageSelected.
	 */
	private ArrayList<ImageView> bannerImages = new ArrayList<>();

	//Selected
	private boolean monthlySelected = true;
	/**
	 * Kept opposite to monthlySelected by the plan clicks; the starting state selects the one-time
	 * in-app product.
	 */
	private boolean yearSelected = false;

	//Purchase status
	private boolean isPrimeUser;

	/**
	 * Lets another component close this screen with the exit animation by sending
	 * "receiver_finish" through LocalBroadcastManager; registered in onCreate and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (action.equals("receiver_finish")) {
					PrimeActivity.this.finish();
					PrimeActivity.this.overridePendingTransition(0, R.anim.activity_out);
				}
			}
		}
	};


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Example: 1080x2220 gives 2220/1080 ≈ 2.06, above 1.9, so the tall activity_prime_s8
		// layout is used; 1080x1920 gives ≈ 1.78 and uses activity_prime.
		float screenWidth = 1.0f * getResources().getDisplayMetrics().widthPixels;
		float screenHeight = 1.0f * getResources().getDisplayMetrics().heightPixels;
		screenRatio = screenHeight / screenWidth;
		if (screenRatio > 1.9) {
			setContentView(R.layout.activity_prime_s8);
		} else {
			setContentView(R.layout.activity_prime);
		}

		// Registration here must stay paired with the unregister call in onDestroy, or the
		// receiver outlives the activity.
		IntentFilter filter = new IntentFilter();
		filter.addAction("receiver_finish");
		LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, filter);

		getWindow().setBackgroundDrawable(null);
		// This activity is passed for both arguments; it implements
		// BillingManager.BillingListener, whose onBillingReady and onPurchasesUpdated below
		// receive the billing callbacks.
		billing = new BillingManager(this, this);

		closeButton = (FrameLayout) findViewById(R.id.close);
		primeButton = (FrameLayout) findViewById(R.id.prime);
		firstPoint = (ImageView) findViewById(R.id.point1);
		secondPoint = (ImageView) findViewById(R.id.point2);
		bannerIcon = (ImageView) findViewById(R.id.banner_icon);
		bannerText = (TextView) findViewById(R.id.banner_text);
		pager = (ViewPager) findViewById(R.id.viewPager);

		// The banner pages are built in code rather than in the layout; their order in
		// bannerImages decides which drawable each page index shows.
		ImageView imageView1 = new ImageView(this);
		imageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView1.setImageResource(R.drawable.ic_prime_filter_max);

		ImageView imageView2 = new ImageView(this);
		imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView2.setImageResource(R.drawable.ic_prime_ad_max);

		bannerImages.add(imageView1);
		bannerImages.add(imageView2);

		// The page-0 indicator, icon and text are set by hand here because the adapter is attached
		// later and onPageSelected does not fire for the initial page; keep this in step with case
		// 0 below.
		pager.setCurrentItem(0);
		firstPoint.setImageResource(R.drawable.ic_prime_point_select);
		secondPoint.setImageResource(R.drawable.ic_prime_point_unselect);
		bannerIcon.setImageResource(R.drawable.ic_prime_filter_store);
		bannerText.setText("More filters");
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}

			@Override
			public void onPageSelected(int i) {
				// Only indexes 0 and 1 are handled; a third banner page would leave the indicators
				// and text unchanged.
				if (i == 0) {
					firstPoint.setImageResource(R.drawable.ic_prime_point_select);
					secondPoint.setImageResource(R.drawable.ic_prime_point_unselect);
					bannerIcon.setImageResource(R.drawable.ic_prime_filter_store);
					bannerText.setText("More filters");
				} else if (i == 1) {
					firstPoint.setImageResource(R.drawable.ic_prime_point_unselect);
					secondPoint.setImageResource(R.drawable.ic_prime_point_select);
					bannerIcon.setImageResource(R.drawable.ic_prime_no_ad);
					bannerText.setText("No ads");
				}
			}
		});
		pager.setAdapter(new BannerPagerAdapter());

		monthlyLayout = (RelativeLayout) findViewById(R.id.prime_monthly);
		yearLayout = (RelativeLayout) findViewById(R.id.prime_year);
		monthlyCheck = (ImageView) findViewById(R.id.check_monthly);
		yearCheck = (ImageView) findViewById(R.id.check_year);
		hintText = (TextView) findViewById(R.id.prime_text2);
		shimmerView = (ImageView) findViewById(R.id.prime_shinner);
		oneTimeText = (MyTextView) findViewById(R.id.text1);
		yearlyText = (MyTextView) findViewById(R.id.text3);
		disclaimerText = (TextView) findViewById(R.id.text4);

		//One time pay text
		if (PreferenceManager.getDefaultSharedPreferences(this).getString("prime_onetimepay_price", null) != null) {
			// A price string cached by an earlier successful query in onBillingReady replaces the
			// hard-coded fallback price.
			String oneTimePrice = PreferenceManager.getDefaultSharedPreferences(this).getString("prime_onetimepay_price", null);
			oneTimeText.setText("One time paid, forever VIP, " + oneTimePrice);
		} else {
			oneTimeText.setText("One time paid, forever VIP, $19.9");
		}

		//Yearly text
		if (PreferenceManager.getDefaultSharedPreferences(this).getString("prime_year_price", null) != null) {
			// The yearly price feeds both the plan label and the disclaimer, so both must use the
			// same cached value.
			String yearPrice = PreferenceManager.getDefaultSharedPreferences(this).getString("prime_year_price", null);
			yearlyText.setText("3 days free trial, then " + yearPrice + "/year");
			disclaimerText.setText("Important: 3 days free trial then extends to annual subscription for " + yearPrice + "/year, Cancel any time on Google Play.");
		} else {
			yearlyText.setText("3 days free trial, then $11.9/year");
			disclaimerText.setText("Important: 3 days free trial then extends to annual subscription for $11.9/year, Cancel any time on Google Play.");
		}

		// If loading the first font asset throws, the rest of this block is skipped, so the detail
		// text then has no click listener.
		try {
			// Change the fonts
			TextView freeText = (TextView) findViewById(R.id.free_text);
			Typeface typeFace = Typeface.createFromAsset(this.getAssets(), "fonts/Poppins-MediumItalic.otf");
			freeText.setTypeface(typeFace);

			TextView detailText = (TextView) findViewById(R.id.detail_text);
			typeFace = Typeface.createFromAsset(this.getAssets(), "fonts/Poppins-Regular.otf");
			detailText.setTypeface(typeFace);
			detailText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The "prime" extra makes PrimeDetailActivity load prime_detail.html instead
					// of privacy.html.
					Intent intent = new Intent(PrimeActivity.this, PrimeDetailActivity.class);
					intent.putExtra("is_prime_detail", "prime");
					startActivity(intent);
					overridePendingTransition(R.anim.activity_in, 0);
				}
			});

		} catch (Exception ex) {
			// Do nothing
		}

		// All four clickable views share onClick, which dispatches on the view id.
		closeButton.setOnClickListener(this);
		primeButton.setOnClickListener(this);
		monthlyLayout.setOnClickListener(this);
		yearLayout.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The 500 ms delay gives shimmerView time to be laid out so getWidth() returns its real
		// width instead of 0.
		getWindow().getDecorView().postDelayed(new Runnable() {
			@Override
			public void run() {
				shimmerView.setVisibility(View.VISIBLE);
				// the one an earlier resume started gives way to this one
				if (shimmerAnimator != null) {
					shimmerAnimator.cancel();
				}
				// Moves the image from fully off the left edge to past the right edge. With a
				// width of 200 and a 1080-pixel screen it runs from -200 to 1080 over 3.5 s and
				// restarts forever until cancelled.
				shimmerAnimator = ObjectAnimator.ofFloat(shimmerView, "translationX", new float[]{-shimmerView.getWidth(), ScreenUtils.getScreenWidth()});
				shimmerAnimator.setDuration(3500);
				shimmerAnimator.setRepeatCount(ValueAnimator.INFINITE);
				shimmerAnimator.setRepeatMode(ValueAnimator.RESTART);
				shimmerAnimator.start();
			}
		}, 500);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (finishReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
		}

		// The animator repeats indefinitely, so it must be cancelled here to stop it running after
		// the activity is gone.
		if (shimmerAnimator != null) {
			shimmerAnimator.cancel();
		}

		// Nulling billing makes the null check in onBillingReady skip its queries if that callback
		// arrives after destruction.
		if (billing != null) {
			billing.destroy();
			billing = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.close:
				// When the splash flag is true, closing opens MainActivity and clears the flag, so
				// a later close only finishes with the exit animation.
				if (PreferenceManager.getDefaultSharedPreferences(PrimeActivity.this).getBoolean(PREF_SPLASH_PRIME, false)) {
					startActivity(new Intent(this, MainActivity.class));
					finish();
					PreferenceManager.getDefaultSharedPreferences(PrimeActivity.this).edit().putBoolean(PREF_SPLASH_PRIME, false).apply();
				} else {
					finish();
					overridePendingTransition(0, R.anim.activity_out);
				}
				break;
			case R.id.prime:
				// The one-time choice buys INAPP_KEY as type "inapp", and the yearly choice buys
				// SUBS_YEARLY_KEY as type "subs".
				if (monthlySelected) {
					if (isPrimeUser) {
						ToastUtils.makeText(PrimeActivity.this, getResources().getString(R.string.prime_user_toast), Toast.LENGTH_SHORT).show();
					} else {
						billing.launchPurchase(INAPP_KEY, "inapp");
					}
				} else if (yearSelected) {
					if (isPrimeUser) {
						ToastUtils.makeText(PrimeActivity.this, getResources().getString(R.string.prime_user_toast), Toast.LENGTH_SHORT).show();
					} else {
						billing.launchPurchase(SUBS_YEARLY_KEY, "subs");
					}
				}
				break;
			case R.id.prime_monthly:
				// Selecting either plan swaps the check icons, flips both selection flags and
				// hides the hint text.
				monthlyCheck.setImageResource(R.drawable.ic_check);
				yearCheck.setImageResource(R.drawable.ic_uncheck);
				monthlySelected = true;
				yearSelected = false;
				hintText.setVisibility(View.GONE);
				break;
			case R.id.prime_year:
				monthlyCheck.setImageResource(R.drawable.ic_uncheck);
				yearCheck.setImageResource(R.drawable.ic_check);
				monthlySelected = false;
				yearSelected = true;
				hintText.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so leaving this screen requires the close button or the finish
		// broadcast.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void onBillingReady() {
		if (billing != null) {
			ArrayList<String> inAppList = new ArrayList<String>();
			inAppList.add(INAPP_KEY);
			billing.querySkuDetails("inapp", inAppList, new SkuDetailsResponseListener() {

				@Override
				public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> list) {
					// On any other a value, or a null or empty list, nothing changes and the
					// cached or fallback text stays on screen.
					if (billingResult.a == 0 && list != null && list.size() > 0) {
						for (int i = 0; i < list.size(); i++) {
							SkuDetails skuDetails = list.get(i);
							// The string from d() is both displayed and stored under the price
							// keys read in onCreate.
							String price = skuDetails.d();
							if (TextUtils.equals(INAPP_KEY, skuDetails.a())) {
								PreferenceManager.getDefaultSharedPreferences(PrimeActivity.this).edit().putString("prime_onetimepay_price", price).apply();
								// The views are checked for null before being updated from the
								// callback.
								if (oneTimeText != null) {
									oneTimeText.setText("One time paid, forever VIP, " + price);
								}
							} else if (TextUtils.equals(SUBS_YEARLY_KEY, skuDetails.a())) {
								PreferenceManager.getDefaultSharedPreferences(PrimeActivity.this).edit().putString("prime_year_price", price).apply();
								if (yearlyText != null) {
									yearlyText.setText("3 days free trial, then " + price + "/year");
								}

								if (disclaimerText != null) {
									disclaimerText.setText("Important: 3 days free trial then extends to annual subscription for " + price + "/year, Cancel any time on Google Play.");
								}
							}
						}
					}
				}
			});

			ArrayList<String> subList = new ArrayList<String>();
			subList.add(SUBS_YEARLY_KEY);
			// Same handling as the in-app query above, applied to the subscription result.
			billing.querySkuDetails("subs", subList, new SkuDetailsResponseListener() {
				@Override
				public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> list) {
					if (billingResult.a == 0 && list != null && list.size() > 0) {
						for (int i = 0; i < list.size(); i++) {
							SkuDetails skuDetails = list.get(i);
							String price = skuDetails.d();
							if (TextUtils.equals(INAPP_KEY, skuDetails.a())) {
								PreferenceManager.getDefaultSharedPreferences(PrimeActivity.this).edit().putString("prime_onetimepay_price", price).apply();
								if (oneTimeText != null) {
									oneTimeText.setText("One time paid, forever VIP, " + price);
								}
							} else if (TextUtils.equals(SUBS_YEARLY_KEY, skuDetails.a())) {
								PreferenceManager.getDefaultSharedPreferences(PrimeActivity.this).edit().putString("prime_year_price", price).apply();
								if (yearlyText != null) {
									yearlyText.setText("3 days free trial, then " + price + "/year");
								}

								if (disclaimerText != null) {
									disclaimerText.setText("Important: 3 days free trial then extends to annual subscription for " + price + "/year, Cancel any time on Google Play.");
								}
							}
						}
					}
				}
			});
		}
	}

	@Override
	public final void onPurchasesUpdated(List<Purchase> purchases) {
		// Writes PREF_IS_PRIME as true and TAKE_FILTER_PHOTO_PRIME as false, then broadcasts
		// "update_takephoto_btn_state" locally so receivers can refresh their button state.
		PreferenceManager.getDefaultSharedPreferences(PrimeActivity.this).edit().putBoolean(PREF_IS_PRIME, true).apply();

		PreferenceManager.getDefaultSharedPreferences(PrimeActivity.this).edit().putBoolean(TAKE_FILTER_PHOTO_PRIME, false).apply();
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("update_takephoto_btn_state"));

		// Builds a path to "pay.txt" in the app's internal files directory and passes it, with the
		// string "one_time_pay", to c.a.
		String payFilePath = getFilesDir().getAbsolutePath() + File.separator + "pay.txt";
		String prime = "one_time_pay";
		com.blankj.utilcode.util.c.a(payFilePath, prime);
	}

	/**
	 * Reuses the prebuilt ImageViews instead of inflating pages. instantiateItem adds the view and
	 * returns it as the page key, isViewFromObject compares by identity, and destroyItem removes
	 * that same view, so each view has at most one parent at a time.
	 */
	class BannerPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The page count follows the list size, which is 2 after onCreate.
			return bannerImages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = bannerImages.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(bannerImages.get(position));
		}
	}
}
