/*
 * RecyclerView adapter that lists discovered cast devices, decoding each cursor row into a
 * GoogleConnectedDevice through the library's local-only converter. Every row is inflated from one
 * item layout. Binding sets the device name and picks one of two speaker icons from the global
 * PHILIPS_UI.FRAGMENT_UI, so that flag must hold its value before the list binds. A row that
 * cannot be decoded is logged and blanked instead of stopping the list.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;
import com.google.android.apps.gcd.discovery.adapters.AbstractGcdCursorAdapter;
import com.google.android.apps.gcd.discovery.data.GoogleConnectedDevice;
import com.google.android.apps.gcd.discovery.db.converters.GoogleConnectedDeviceConverter;
import com.google.android.apps.gcd.discovery.exceptions.GcdSerializationException;

public class DiscoveryCursorAdapter extends AbstractGcdCursorAdapter<GoogleConnectedDevice> {
    private static final String TAG = DiscoveryCursorAdapter.class.getCanonicalName();

    /**
     * The Context argument is not used; inflation takes its context from the parent view instead.
     */
    public DiscoveryCursorAdapter(Context context) {
        super(null, GoogleConnectedDeviceConverter.createInstanceLocalOnly());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself; attaching it here
        // as well would make RecyclerView throw when it adds the view.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.philips_setup_discovery_item, viewGroup, false);
        return new DiscoveryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GoogleConnectedDevice item;
        // A row that fails to decode is logged and shown blank, so a recycled holder never
        // keeps the previous row's content.
        try {
            item = getAt(position);
        } catch (GcdSerializationException e) {
            Log.e(TAG, "Serialization failed: " + e.getMessage());
            DiscoveryViewHolder failedHolder = (DiscoveryViewHolder) holder;
            failedHolder.getNameView().setText("");
            failedHolder.getImageView().setImageDrawable(null);
            return;
        }

        DiscoveryViewHolder viewHolder = (DiscoveryViewHolder) holder;
        String name = item.getName();
        // A device with a null name is shown as empty text.
        viewHolder.getNameView().setText(name != null ? name : "");
        // FRAGMENT_UI equal to 0 selects the Google blue speaker icon; any other value selects the
        // generic small list icon.
        if(PHILIPS_UI.FRAGMENT_UI == 0) {
            viewHolder.getImageView().setImageResource(R.drawable.ic_speaker_googleblue);
        }else{
            viewHolder.getImageView().setImageResource(R.drawable.generic_htl5160_icon_small_for_lists);
        }
    }

    /**
     * Class that holds display objects for this displayed object.
     * @see <a href="https://developer.android.com/training/material/lists-cards.html#RecyclerView">RecyclerView reference</a>
     * @see <a href="https://developer.android.com/training/material/lists-cards.html#HoldingListItems">Creating a Card</a>
     */
    private static class DiscoveryViewHolder extends RecyclerView.ViewHolder {
        private final ImageView mImageView;
        private final TextView mNameView;
        private final TextView mDescriptionView;

        public DiscoveryViewHolder(View view) {
            super(view);
            // Views are looked up once per holder and reused on every bind, so scrolling does not
            // repeat findViewById for each row.
            mImageView = (ImageView) view.findViewById(R.id.icon);
            mNameView = (TextView) view.findViewById(R.id.name);
            // Looked up, but onBindViewHolder never sets it, so it keeps whatever the layout
            // defines.
            mDescriptionView = (TextView) view.findViewById(R.id.description);
        }

        public ImageView getImageView() {
            return mImageView;
        }

        public TextView getNameView() {
            return mNameView;
        }

        /**
         * @return A text view used for adding additional info needed for listing.
         */
        @SuppressWarnings("unused")
        public TextView getDescriptionView() {
            return mDescriptionView;
        }
    }
}
