/*
 * Shows a setup screen telling the user that no device-settings data is available, with a back
 * arrow and a title drawn in a font bundled in the app's assets. Its only output is Event.BACK,
 * sent to the setup delegate when the arrow is tapped, and its Factory lets the setup flow create
 * it.
 */
package com.syriren.philips.HCWeSet.ui.devicesettings;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syriren.core.logging.ALog;
import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.AbstractSetupFragment;
import com.syriren.philips.HCWeSet.setup.Event;

public class DeviceSettingsNoDataErrorFragment extends AbstractSetupFragment {
    private static String TAG = PHILIPS_UI.LOG_TAG + "-DevNoData";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Inflates the layout with attachToRoot false, because the fragment framework adds the
     * returned view to the container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ALog.v(TAG, "onCreateView");
        View rootView = inflater.inflate(
                R.layout.fragment_device_settings_no_data_error, container, false);


        // A tap sends Event.BACK to the delegate; when no delegate is set, the tap does nothing.
        rootView.findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                assert(getDelegate() != null);
                if (getDelegate() != null) {
                    // back button event
                    getDelegate().onEvent(Event.BACK);
                }
            }
        });

        // The font file is read from assets again each time the view is created, and it is applied
        // only to the title text view.
        Context ctx = inflater.getContext();
        Typeface typeFace=Typeface.createFromAsset(ctx.getAssets(),"fonts/CentraleSans-Light.otf");
        TextView tv= (TextView)rootView.findViewById(R.id.textViewSetup);
        tv.setTypeface(typeFace);
        tv.setText(R.string.devi_sett_no_data_title);

        return rootView;
    }

    /**
     * Builds a new, empty fragment on each call; the creation context is not used.
     */
    public static class Factory implements AbstractFactory {
        @Override
        public AbstractSetupFragment newInstance(CreationContext context) {
            return new DeviceSettingsNoDataErrorFragment();
        }
    }
}
