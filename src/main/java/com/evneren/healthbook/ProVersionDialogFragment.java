/*
 * Shows a dialog that either offers the in-app product for purchase or confirms that it was
 * already bought. When the dialog is built it shows a loading view and asks the host activity's
 * billing manager for existing purchases. If the user already owns the product, that state is
 * stored and the restored view is shown. Otherwise the in-app SKU details are fetched and the
 * first SKU fills the buy view, and any failed response shows the error view. The host activity
 * must implement BillingProvider, and the SKU id and type saved from the details response are what
 * the buy button later passes to the purchase flow.
 */
package com.evneren.healthbook;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatButton;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.evneren.healthbook.billing.BillingManager;
import com.evneren.healthbook.billing.BillingProvider;
import com.evneren.healthbook.data.PersistentStorage;

import java.util.List;
import java.util.Objects;

public class ProVersionDialogFragment extends AppCompatDialogFragment implements View.OnClickListener {

    /**
     * Callback through which the host learns that the user acknowledged a restored purchase.
     */
    interface ProVersionDialogListener {
        void onPurchaseRestored();
    }

    private View mMainBuyView;
    private TextView mPriceTv, mBuyTitleTv, mBuyDescriptionTv;
    private View mPurchaseRestoredView, mLoadingView, mErrorView;

    private BillingProvider mBillingProvider;
    private String skuId;
    private String billingType;

    /**
     * Set only through newInstance, and called when the restored-purchase OK button is pressed.
     */
    private ProVersionDialogListener mListener;

    public static ProVersionDialogFragment newInstance(ProVersionDialogListener listener) {
        ProVersionDialogFragment fragment = new ProVersionDialogFragment();
        fragment.mListener = listener;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent because the AlertDialog builder attaches the view itself; the
        // loading, buy, restored and error screens all live in this one layout and are switched by
        // visibility.
        @SuppressLint("InflateParams")
        View dialogView = inflater.inflate(R.layout.dialog_pro_version, null);

        mErrorView = dialogView.findViewById(R.id.error_layout);
        AppCompatButton errorOkBtn = dialogView.findViewById(R.id.error_ok_button);
        errorOkBtn.setOnClickListener(this);

        mMainBuyView = dialogView.findViewById(R.id.main_buy_view);
        mPriceTv = dialogView.findViewById(R.id.price_tv);
        mBuyTitleTv = dialogView.findViewById(R.id.buy_title_tv);
        mBuyDescriptionTv = dialogView.findViewById(R.id.buy_description_tv);
        AppCompatButton buyButton = dialogView.findViewById(R.id.buy_button);
        buyButton.setOnClickListener(this);
        AppCompatButton cancelBuyButton = dialogView.findViewById(R.id.cancel_buy_button);
        cancelBuyButton.setOnClickListener(this);

        mPurchaseRestoredView = dialogView.findViewById(R.id.purchase_restored_layout);
        AppCompatButton purchaseOkButton = dialogView.findViewById(R.id.purchase_restored_ok_button);
        purchaseOkButton.setOnClickListener(this);

        mLoadingView = dialogView.findViewById(R.id.screen_wait);
        // Starts on the loading view, so neither the buy content nor the restored content shows
        // before the purchase query answers.
        setWaitScreen();

        // get refs to provider
        mBillingProvider = (BillingProvider) getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        // Must run after the views are bound and mBillingProvider is set, because the query call
        // and its callbacks use both.
        handleManagerAndUiReady();

        return builder.create();
    }

    /**
     * Loading state; the error view is not touched here and keeps its layout visibility.
     */
    private void setWaitScreen() {
        mLoadingView.setVisibility(View.VISIBLE);
        mMainBuyView.setVisibility(View.GONE);
        mPurchaseRestoredView.setVisibility(View.GONE);
    }

    private void setMainBuyScreen() {
        mLoadingView.setVisibility(View.GONE);
        mMainBuyView.setVisibility(View.VISIBLE);
    }

    private void setMainRestoredScreen() {
        mLoadingView.setVisibility(View.GONE);
        mPurchaseRestoredView.setVisibility(View.VISIBLE);
    }

    private void handleManagerAndUiReady() {
        @SuppressLint("VisibleForTests")
        BillingManager.QueryPurchaseListener listener = new BillingManager.QueryPurchaseListener() {

            @Override
            public void onQueryPurchasesFinished(boolean isPro, int response) {
                // Any non-OK purchase query result goes straight to the error view, without
                // fetching SKU details.
                if (response == BillingClient.BillingResponse.OK) {
                    if (isPro) {
                        // Persists the owned state under "is_pro" and sets the static MainActivity
                        // flag, so the rest of the app sees the user as pro without another query.
                        PersistentStorage.getInstance(getContext()).addBooleanProperty("is_pro", true);
                        MainActivity.isPro = true;
                        setMainRestoredScreen();
                    } else {
                        SkuDetailsResponseListener skuListener = new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                                if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                                    if (skuDetailsList.size() > 0) {
                                        // Only the first returned SKU is offered, and its id and
                                        // type are saved for startPurchaseFlow in onClick; an
                                        // empty or null list is handled as an error.
                                        SkuDetails sku = skuDetailsList.get(0);
                                        skuId = sku.getSku();
                                        billingType = sku.getType();
                                        mBuyTitleTv.setText(sku.getTitle());
                                        mBuyDescriptionTv.setText(sku.getDescription());
                                        mPriceTv.setText(sku.getPrice());
                                        setMainBuyScreen();
                                    } else {
                                        displayAnErrorIfNeeded();
                                    }
                                } else {
                                    displayAnErrorIfNeeded();
                                }
                            }
                        };
                        // Asks for the details of every INAPP SKU the manager lists; the answer
                        // arrives in skuListener.
                        List<String> inappList = mBillingProvider.getBillingManager().getSkus(BillingClient.SkuType.INAPP);
                        mBillingProvider.getBillingManager()
                                .querySkuDetailsAsync(BillingClient.SkuType.INAPP, inappList, skuListener);
                    }
                } else {
                    displayAnErrorIfNeeded();
                }
            }
        };
        // for restore product
        mBillingProvider.getBillingManager().queryPurchases(listener);
    }

    private void displayAnErrorIfNeeded() {
        // Skips the UI change when the fragment has no activity or the activity is closing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        mLoadingView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buy_button:
                // Uses the skuId and billingType saved from the details response, and dismisses
                // the dialog right after the flow starts.
                mBillingProvider.getBillingManager().startPurchaseFlow(skuId, billingType);
                Objects.requireNonNull(getDialog()).dismiss();
                break;
            case R.id.cancel_buy_button:
            case R.id.error_ok_button:
                // Cancel and the error OK button both close the dialog with cancel, which also
                // fires the dialog's cancel callback.
                Objects.requireNonNull(getDialog()).cancel();
                break;
            case R.id.purchase_restored_ok_button:
                // The listener is notified before the dialog closes.
                mListener.onPurchaseRestored();
                Objects.requireNonNull(getDialog()).cancel();
                break;
        }
    }

}
