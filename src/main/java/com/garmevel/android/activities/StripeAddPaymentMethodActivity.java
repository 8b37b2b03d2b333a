/*
 * Takes card details from a card widget, creates a card source with Stripe, attaches it to the
 * current CustomerSession customer, then refreshes that customer and finishes with RESULT_OK. Each
 * step starts from the success callback of the one before it. A progress dialog shown before the
 * first request is dismissed on any error, on final success, or when the activity stops.
 */
package com.garmevel.android.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garmevel.android.R;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.stripe.android.CustomerSession;
import com.stripe.android.SourceCallback;
import com.stripe.android.Stripe;
import com.stripe.android.model.Card;
import com.stripe.android.model.Customer;
import com.stripe.android.model.Source;
import com.stripe.android.model.SourceParams;
import com.stripe.android.view.CardMultilineWidget;

public class StripeAddPaymentMethodActivity extends CommonActivity implements View.OnClickListener {

	private CardMultilineWidget cardInputWidget;
	private Button btnSaveCard;

	/**
	 * Replaced on every save attempt; dismissProgress closes only the latest one.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stripe_add_payment_method);

		initializeViews();

		setToolbar();

	}

	private void initializeViews() {
		cardInputWidget = findViewById(R.id.cardInputWidget);

		btnSaveCard = findViewById(R.id.btnSaveCard);
		btnSaveCard.setOnClickListener(this);
	}

	//Set toolbar for the screen
	private void setToolbar() {
		Toolbar mToolbar = findViewById(R.id.toolbar);
		if (mToolbar != null) {
			setSupportActionBar(mToolbar);

			TextView tvTitle = findViewById(R.id.tvTitle);
			tvTitle.setText(R.string.add_new_card);

			mToolbar.setNavigationIcon(R.drawable.ic_action_back);

			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSaveCard:
				hideKeyboard();
				saveCardDetails();
				break;
		}
	}

	@Override
	protected void onStop() {
		// Closes the dialog so it does not stay attached to a window that is leaving the screen.
		dismissProgress();
		super.onStop();
	}

	private void setProgressDialog(int resId) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(resId));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	// Create a card source with Stripe, then attach it to the current customer
	private void saveCardDetails() {
		// The widget returns null when the entered card is incomplete or invalid, so nothing is
		// sent and no dialog is shown.
		Card cardToSave = cardInputWidget.getCard();
		if (cardToSave == null) {
			Toast.makeText(this, "Invalid Card Data", Toast.LENGTH_SHORT).show();
			return;
		}

		SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(this);
		// The card's name field carries the signed-in customer's id as text.
		cardToSave.setName(String.valueOf(sharedPreferenceManager.getCustomerId()));
		setProgressDialog(R.string.validating_saving);
		SourceParams sourceParams = SourceParams.createCardParams(cardToSave);
		Stripe stripe = new Stripe(this, getString(R.string.stripe_publish_key));
		stripe.createSource(sourceParams, new SourceCallback() {
			@Override
			public void onError(Exception error) {
				Toast.makeText(StripeAddPaymentMethodActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
				dismissProgress();
			}

			@Override
			public void onSuccess(Source source) {
				// The inputs are cleared once the source exists, before the attach step has
				// finished.
				cardInputWidget.clear();
				attachToCustomer(source);
			}
		});
	}

	private void attachToCustomer(Source source) {
		CustomerSession.SourceRetrievalListener sourceRetrievalListener = new CustomerSession.SourceRetrievalListener() {
			@Override
			public void onSourceRetrieved(@NonNull Source source) {
				updateCustomer();
			}

			@Override
			public void onError(int errorCode, @Nullable String errorMessage) {
				Toast.makeText(StripeAddPaymentMethodActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
				dismissProgress();
			}
		};

		// CustomerSession.getInstance needs the session to have been initialised before this
		// screen runs.
		CustomerSession.getInstance().addCustomerSource(this, source.getId(), source.getType(), sourceRetrievalListener);
	}

	private void updateCustomer() {
		CustomerSession.CustomerRetrievalListener customerRetrievalListener = new CustomerSession.CustomerRetrievalListener() {
			@Override
			public void onCustomerRetrieved(@NonNull Customer customer) {
				dismissProgress();
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onError(int errorCode, @Nullable String errorMessage) {
				Toast.makeText(StripeAddPaymentMethodActivity.this, "Error getting payment method", Toast.LENGTH_SHORT).show();
				dismissProgress();
			}
		};
		// The customer is refreshed so its cached source list includes the new card; only after
		// that does the screen report RESULT_OK and close.
		CustomerSession.getInstance().updateCurrentCustomer(customerRetrievalListener);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_CANCELED);
		finish();
	}
}
