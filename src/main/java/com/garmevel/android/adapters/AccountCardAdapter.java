/*
 * Turns a list of StripeAccountModel entries into RecyclerView rows. Each row shows either a bank
 * label or a card label with a brand icon, plus a change control that opens StripeConnectWebview.
 * onCreateViewHolder stores the parent's context in a field, and onBindViewHolder and the click
 * listener both rely on it, so a holder must be created before any bind. The brand icon comes from
 * a static map that is filled once, when the class loads.
 */
package com.garmevel.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmevel.android.R;
import com.garmevel.android.activities.StripeConnectWebview;
import com.garmevel.android.interfaces.OnAccountDeleteListener;
import com.garmevel.android.models.StripeAccountModel;
import com.garmevel.android.viewHolders.AccountCardsViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountCardAdapter extends RecyclerView.Adapter {

    private final String TAG = getClass().getName();

    private List<StripeAccountModel> stripeAccountModels;
    private OnAccountDeleteListener onAccountDeleteListener;
    /**
     * Keys are card brand names as returned by getCardType. Each maps to the drawable shown beside
     * the digits; a brand that is no key, case included, gets the "Unknown" entry.
     */
    static final Map<String, Integer> TEMPLATE_RESOURCE_MAP = new HashMap<>();

    private Context context;

    static {
        TEMPLATE_RESOURCE_MAP.put("American Express", R.drawable.ic_amex);
        TEMPLATE_RESOURCE_MAP.put("Diners Club", R.drawable.ic_diners);
        TEMPLATE_RESOURCE_MAP.put("Discover", R.drawable.ic_discover);
        TEMPLATE_RESOURCE_MAP.put("JCB", R.drawable.ic_jcb);
        TEMPLATE_RESOURCE_MAP.put("MasterCard", R.drawable.ic_mastercard);
        TEMPLATE_RESOURCE_MAP.put("Visa", R.drawable.ic_visa);
        TEMPLATE_RESOURCE_MAP.put("Unknown", R.drawable.ic_unknown);
    }

    public AccountCardAdapter(List<StripeAccountModel> stripeAccountModels) {
        this.stripeAccountModels = stripeAccountModels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_stripe_account, parent, false);
        // The inflating parent's context is kept so later binds can read strings and drawables and
        // start the activity; every creation overwrites it.
        context = parent.getContext();
        return new AccountCardsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // A holder of any other type is left as inflated, with no text or listener set.
        if (holder instanceof AccountCardsViewHolder) {
            AccountCardsViewHolder holderCards = (AccountCardsViewHolder) holder;

            TextView tvAccountCardLast4Digits = holderCards.getTvAccountCardLast4Digits();
            // The model is read at the holder's current adapter position, not at the position
            // argument.
            StripeAccountModel model = stripeAccountModels.get(holder.getAdapterPosition());

            StringBuilder builder = new StringBuilder();
            // Type 0 is a bank account: bank name "Bank" with last four "1234" gives "Bank
            // (1234)". Every other type value is rendered as a card.
            if (model.getStripeAccountType() == 0) {
                builder.append(model.getBankName()).append(" (")
                        .append(model.getLast4Digits()).append(")");
                // Holders are recycled, so a card row's brand icon would otherwise stay on a bank
                // row that reuses it.
                tvAccountCardLast4Digits.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                builder.append(String.format(context.getString(R.string.card_display_format), model.getLast4Digits()));
                tvAccountCardLast4Digits.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(
                        getCardBrandDrawable(model.getCardType())), null, null, null);
                // Ten pixels separate the brand icon from the card text.
                tvAccountCardLast4Digits.setCompoundDrawablePadding(10);
            }
            tvAccountCardLast4Digits.setText(builder.toString());

            LinearLayout llChange = holderCards.getLlChange();
            llChange.setEnabled(true);

            llChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, StripeConnectWebview.class);
                    context.startActivity(intent);
                }
            });
        }
    }

    @DrawableRes
    private int getCardBrandDrawable(String brand) {
        Integer drawable = TEMPLATE_RESOURCE_MAP.get(brand);
        return drawable != null ? drawable : TEMPLATE_RESOURCE_MAP.get("Unknown");
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the RecyclerView shows nothing instead of failing.
        return stripeAccountModels == null ? 0 : stripeAccountModels.size();
    }
}
