/*
 * Shows the open-source notice screen of the settings. It inflates the layout, routes the back
 * arrow to a BACK event on the delegate, and applies one light typeface to the title and to three
 * description texts. Only the third description gets a LinkMovementMethod, so only links in that
 * text respond to taps. The nested Factory returns a new instance.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.R;

public class philips_device_open_source extends AbstractSetupFragment {
    private String strAppVersion = " ";
    private Context ctx;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
        View rootView;
        rootView = inflater.inflate(R.layout.philips_device_open_source, container, false);
        // The context comes from the inflater and is kept in ctx; here it is used to load the font
        // from the assets.
        ctx = inflater.getContext();
        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(),
                "fonts/CentraleSans-Light.otf");
        ImageView btn_back = (ImageView) rootView.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                assert (getDelegate() != null);
                if (getDelegate() != null) {
                    getDelegate()
                            .onEvent(Event.BACK);
                }
            }

        });

        TextView item = (TextView) rootView.findViewById(R.id.textView);
        // The same typeface object is shared by the title and all three descriptions.
        item.setTypeface(typeFace);
        TextView item1 = (TextView) rootView.findViewById(R.id.item_description_1);
        item1.setTypeface(typeFace);
        TextView item2 = (TextView) rootView.findViewById(R.id.item_description_2);
        item2.setTypeface(typeFace);
        TextView item3 = (TextView) rootView.findViewById(R.id.item_description_3);
        item3.setTypeface(typeFace);
        // Without a movement method, links in this text would be drawn but would not react to
        // touches.
        item3.setMovementMethod(LinkMovementMethod.getInstance());

        return rootView;
    }

    public static class Factory implements com.syriren.philips.HCWeSet.setup.AbstractSetupFragment.AbstractFactory {

        @Override
        public AbstractSetupFragment newInstance(AbstractSetupFragment.CreationContext context) {
            // The creation context is ignored; each call builds a new fragment.
            return new philips_device_open_source();
        }
    }

}
