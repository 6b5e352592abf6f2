/*
 * Presents a radio-group choice about sharing usage data under a header taken from resources, with
 * a back arrow that sends BACK to the setup delegate. onCreateView builds the view and attaches a
 * checked-change listener that compares the newly checked id with one radio button's id. The
 * nested Factory creates the screen for the setup flow.
 */
package com.syriren.philips.HCWeSet.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.R;

public class philips_settings_share_usage_data extends AbstractSetupFragment {

    /**
     * The group and the first button are kept as fields so the listener can compare the checked id
     * with that button's id.
     */
    private RadioGroup rg;
    private RadioButton rb1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_philips_settings_share_usage_data, container, false);

        rootView.findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The assert is skipped when assertions are off; the if below is the guard that
                // still runs.
                assert getDelegate() != null;
                if (getDelegate() != null){
                    getDelegate().onEvent(Event.BACK);
                }

            }

        });

        TextView tv = (TextView)rootView.findViewById(R.id.textView15);

        String str = getActivity().getResources().getString(R.string.strSwShareUsageDataTitle);
        tv.setText(str);

        rg = (RadioGroup) rootView.findViewById(R.id.share_status);
        rb1 = (RadioButton) rootView.findViewById(R.id.radioButton);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId)
            {
                if (checkedId==rb1.getId())
                {

                }
            }

        });


        return rootView;

    }


    /**
     * Builds a fresh instance on each call; the creation context is not used.
     */
    public static class Factory implements AbstractSetupFragment.AbstractFactory {

        @Override
        public AbstractSetupFragment newInstance(AbstractSetupFragment.CreationContext context) {
            return new philips_settings_share_usage_data();
        }
    }


}
