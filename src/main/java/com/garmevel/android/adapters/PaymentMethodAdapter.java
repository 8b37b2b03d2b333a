/*
 * Lists Stripe payment sources as card rows showing the last four digits, the expiry and a brand
 * icon. The row at mSelectedIndex is marked as default with a check and the primary color. Tapping
 * a non-default card passes its source to the default-change listener. Tapping delete passes the
 * source and its default flag to the delete listener. setSelectedSource looks up a source by id,
 * stores its index and redraws the list.
 */
package com.garmevel.android.adapters;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmevel.android.R;
import com.garmevel.android.interfaces.OnDefaultSourceChangeListener;
import com.garmevel.android.interfaces.OnSourceDeleteListener;
import com.garmevel.android.viewHolders.PaymentMethodViewHolder;
import com.stripe.android.model.Source;
import com.stripe.android.model.SourceCardData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentMethodAdapter extends RecyclerView.Adapter{

    private final String TAG = getClass().getName();
    private Context context;
    private List<Source> sources;
    private OnDefaultSourceChangeListener onDefaultSourceChangeListener;
    private OnSourceDeleteListener onSourceDeleteListener;
    /**
     * -1 never matches a position, so no row is marked default until setSelectedSource finds a
     * match.
     */
    private static final int NO_SELECTION = -1;
    /**
     * Keys are brand names as getBrand returns them. A brand that is not a key gets the "Unknown"
     * entry.
     */
    static final Map<String, Integer> TEMPLATE_RESOURCE_MAP = new HashMap<>();
    /**
     * Index into sources of the default card; it is compared with each bound position.
     */
    private int mSelectedIndex = NO_SELECTION;

    static {
        TEMPLATE_RESOURCE_MAP.put("American Express", R.drawable.ic_amex);
        TEMPLATE_RESOURCE_MAP.put("Diners Club", R.drawable.ic_diners);
        TEMPLATE_RESOURCE_MAP.put("Discover", R.drawable.ic_discover);
        TEMPLATE_RESOURCE_MAP.put("JCB", R.drawable.ic_jcb);
        TEMPLATE_RESOURCE_MAP.put("MasterCard", R.drawable.ic_mastercard);
        TEMPLATE_RESOURCE_MAP.put("Visa", R.drawable.ic_visa);
        TEMPLATE_RESOURCE_MAP.put("Unknown", R.drawable.ic_unknown);
    }

    public PaymentMethodAdapter(OnDefaultSourceChangeListener onDefaultSourceChangeListener,
                                OnSourceDeleteListener onSourceDeleteListener, List<Source> sources) {
        this.onDefaultSourceChangeListener = onDefaultSourceChangeListener;
        this.onSourceDeleteListener = onSourceDeleteListener;
        this.sources = sources;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stripe_payment_method, parent, false);
        // The text helpers read colors and strings through this context, so they rely on a view
        // holder having been created first.
        context = parent.getContext();
        return new PaymentMethodViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof  PaymentMethodViewHolder){
            PaymentMethodViewHolder paymentMethodHolder = (PaymentMethodViewHolder)holder;
            final Source source = sources.get(position);
            // Only card sources that carry card data get any content set. Other sources leave the
            // row blank, with nothing of a card that a recycled row showed before.
            paymentMethodHolder.getTvCardLast4Digits().setText(null);
            paymentMethodHolder.getTvExpiry().setText(null);
            paymentMethodHolder.getIvCardType().setBackgroundResource(0);
            paymentMethodHolder.getIvCheck().setVisibility(View.INVISIBLE);
            paymentMethodHolder.getRlCardHolder().setOnClickListener(null);
            paymentMethodHolder.getLlDelete().setOnClickListener(null);
            if(source != null && source.getSourceTypeModel() != null){
                if ("card".equals(source.getType()) && source.getSourceTypeModel() instanceof SourceCardData) {
                    final SourceCardData sourceCardData = (SourceCardData) source.getSourceTypeModel();
                    // The flag is captured per bind. The click listener below uses it to ignore
                    // taps on the card that is already the default.
                    final boolean isDefault = position == mSelectedIndex;
                    setLast4DigitTextView(paymentMethodHolder.getTvCardLast4Digits(), sourceCardData.getLast4(), isDefault);
                    setExpiryTextView(paymentMethodHolder.getTvExpiry(),
                            sourceCardData.getExpiryMonth(), sourceCardData.getExpiryYear(), isDefault);
                    ImageView ivCardType = paymentMethodHolder.getIvCardType();
                    ivCardType.setBackgroundResource(getCardBrandDrawable(sourceCardData.getBrand()));
                    ImageView ivCheckMark = paymentMethodHolder.getIvCheck();
                    ivCheckMark.setBackgroundResource(R.drawable.right_green);
                    ivCheckMark.setVisibility(mSelectedIndex == position ? View.VISIBLE : View.INVISIBLE);
                    paymentMethodHolder.getRlCardHolder().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isDefault) {
                                onDefaultSourceChangeListener.setNewDefaultSource(source);
                            }
                        }
                    });
                    LinearLayout delete = paymentMethodHolder.getLlDelete();
                    delete.setEnabled(true);
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onSourceDeleteListener.onSourceDelete(source, isDefault);
                        }
                    });


                }
            }
        }
    }

    private void setExpiryTextView(TextView tvExpiry, Integer expiryMonth, Integer expiryYear, boolean isDefaultSource) {
        tvExpiry.setText(getExpiry(expiryMonth, expiryYear));
        tvExpiry.setTextColor(context.getResources().getColor(isDefaultSource ? R.color.primary : R.color.text_color_primary_grayish));
    }

    /**
     * Pads a one-digit month with a zero and keeps only the last two digits of the year: month 3
     * with year 2047 gives "03/47".
     */
    private String getExpiry(Integer expiryMonth, Integer expiryYear) {
        StringBuilder expiry = new StringBuilder();
        if (expiryMonth < 10) {
            expiry.append("0");
        }
        expiry.append(expiryMonth);
        expiry.append("/");
        expiry.append(expiryYear % 100);
        return expiry.toString();
    }

    private void setLast4DigitTextView(final TextView tvLast4Digits, final String last4,
                                       final boolean isDefaultSource) {

        tvLast4Digits.setTextColor(context.getResources().getColor(isDefaultSource ? R.color.primary :
                R.color.text_color_primary_grayish));

        // The last four digits are placed into the card_display_format string resource.
        tvLast4Digits.setText(String.format(context.getString(R.string.card_display_format), last4));
    }

    /**
     * Brands missing from the map fall back to the Unknown icon; a null brand does too, because
     * HashMap.get(null) returns null here.
     */
    @DrawableRes private int getCardBrandDrawable(String cardBrand) {
        Integer drawable = TEMPLATE_RESOURCE_MAP.get(cardBrand);
        return drawable != null ? drawable : TEMPLATE_RESOURCE_MAP.get("Unknown");
    }

    @Override
    public int getItemCount() {
        return sources == null ? 0 : this.sources.size();
    }

    public void setSelectedSource(@NonNull String id) {
        // The loop does not stop at a match. If several sources share the id, the last one wins,
        // and each match redraws the list. An id with no match leaves the current selection
        // unchanged.
        for (int i = 0; i < sources.size(); i++) {
            if (id.equals(sources.get(i).getId())) {
                updateSelectedIndex(i);
            }
        }
    }

    private void updateSelectedIndex(int selectedIndex) {
        mSelectedIndex = selectedIndex;
        // The whole list is redrawn, because both the old and the new default rows change color
        // and check mark.
        notifyDataSetChanged();
    }
}
