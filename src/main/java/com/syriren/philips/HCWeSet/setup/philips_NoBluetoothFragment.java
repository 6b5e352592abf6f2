/*
 * Screen shown when Bluetooth is needed. Its single button asks the system to turn Bluetooth on
 * and then steps the setup flow back with a BACK event. Titles and text get light and bold fonts
 * loaded from assets.
 */
package com.syriren.philips.HCWeSet.setup;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.R;

public class philips_NoBluetoothFragment extends AbstractSetupFragment {
    /**
     * Set from the inflater's context and used only to load the font assets.
     */
    private Context ctx;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.philips_no_bluetooth, container, false);

        ctx = inflater.getContext();

        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");

        TextView tv = (TextView)rootView.findViewById(R.id.description);
        tv.setTypeface(typeFace);

        TextView tv1 = (TextView)rootView.findViewById(R.id.btn_bluetooth);
        tv1.setTypeface(typeFace);

        typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Bold.otf");

        TextView tv2 = (TextView)rootView.findViewById(R.id.title);
        tv2.setTypeface(typeFace);

        rootView.findViewById(R.id.btn_bluetooth).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {

                // The tap does nothing on API level 19 or lower, or when the device has no
                // Bluetooth adapter.
                if (Build.VERSION.SDK_INT > 19) {
                    BluetoothAdapter myBluetoothAdapter=BluetoothAdapter.getDefaultAdapter();

                    Intent enableBtIntent;
                    if(myBluetoothAdapter!=null) {
                        // The enable request is sent only while Bluetooth is off. If it is already
                        // on, BACK is raised at once.
                        if (!myBluetoothAdapter.isEnabled()) {
                            enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivity(enableBtIntent);

                        }
                        // BACK is raised right after the system request starts, not after the user
                        // answers it. The setup flow therefore moves back while the system prompt
                        // is still open.
                        if (getDelegate() != null)
                        {
                            getDelegate().onEvent(Event.BACK);
                        }


                    }
                }
            }
        });


        return rootView;
    }

    /**
     * Creates a new NoBluetoothFragment
     */
    public static class Factory implements AbstractFactory {
        @Override
        public AbstractSetupFragment newInstance(CreationContext context) {
            // Returns a new fragment on each call; the creation context is not used.
            return new philips_NoBluetoothFragment();
        }
    }

}
