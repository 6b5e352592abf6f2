/*
 * Shows the terms screen for the cast feature. The description text gets its terms and policy
 * phrases turned into tappable links that jump to web states. The decline button marks the
 * device's terms entry as "no" and goes back. The accept button marks it "yes", saves app-level
 * acceptance the first time, then on a background thread runs NetThread_set_Tos, waits for its
 * is_finished flag to reach 1, and only then sends NEXT. The DE country code selects a different
 * set of strings for the text and for the link phrases.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;

public class philips_ConnectedSpeakerCastTermFragment extends AbstractSetupFragment {

    private Context ctx;

    /**
     * Finds the link phrases in str by plain substring search and spans each match; a phrase that
     * is not found gets no span. The country check here must pick the same string set as
     * onCreateView does, or the phrases will not match the text.
     */
    private SpannableStringBuilder addClickablePart(final String str) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);

        int idx1, idx2 = 0;
        String Terms;
        String Policy;

        if (PHILIPS_UI.COUNTRY.equals("DE"))
            Terms = getActivity().getResources().getString(R.string.strGoogleTOS3);
        else
            Terms = getActivity().getResources().getString(R.string.strGoogleTOS);

        if (PHILIPS_UI.COUNTRY.equals("DE"))
            Policy = getActivity().getResources().getString(R.string.strGooglePolicy3);
        else
            Policy = getActivity().getResources().getString(R.string.strGooglePolicy);

        // The span covers the range [idx1, idx2); for example, a phrase of length 5 found at index
        // 10 becomes clickable over characters 10 to 14.
        if ((idx1 = str.indexOf(Terms)) >=0) {
            idx2 =idx1 + Terms.length();
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (getDelegate() != null) {
                        getDelegate().onJumpTo(State.PHILIPS_WEB_GOOGLE_TERMS);
                    }
                }
            }, idx1, idx2, 0);
        }

        // Only the first occurrence of the policy phrase is linked here; idx2 is left at the end
        // of that match for the search below.
        if ((idx1 = str.indexOf(Policy)) >=0) {
            idx2 =idx1 + Policy.length();
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (getDelegate() != null) {
                        getDelegate().onJumpTo(State.PHILIPS_WEB_GOOGLE_POLICY);
                    }
                }
            }, idx1, idx2, 0);
        }

        // a second occurrence of the policy text gets a link as well
        if ((idx1 = str.indexOf(Policy, idx2)) >=0) {
            // The search starts at idx2, the end of the last match: the first policy match if
            // there was one, otherwise the end of the terms match, otherwise 0. For example, a
            // policy phrase of length 6 found at 40 gives idx2 46, so this search starts at 46.
            idx2 =idx1 + Policy.length();
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (getDelegate() != null) {
                        getDelegate().onJumpTo(State.PHILIPS_WEB_GOOGLE_POLICY);
                    }
                }
            }, idx1, idx2, 0);
        }

        return ssb;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the login layout for this screen and hides its Next text, so the only ways
        // forward are the accept and decline buttons.
        View rootView = inflater.inflate(R.layout.philips_setup_login, container, false);
        registerClickListenerForEvent(rootView.findViewById(R.id.imageViewBack), Event.BACK);

        final TextView t = (TextView) rootView.findViewById(R.id.Next_text);
        t.setVisibility(View.INVISIBLE);

        ctx = ((LayoutInflater)inflater).getContext();

        TextView btn_accept = (TextView)rootView.findViewById(R.id.action_accept);
        Typeface typeFace=Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Book.otf");
        btn_accept.setTypeface(typeFace);

        TextView btn_decline = (TextView)rootView.findViewById(R.id.action_decline);
        btn_decline.setTypeface(typeFace);

        TextView description = (TextView)rootView.findViewById(R.id.textView3);
        // The typeface variable now holds the Light font, which the description, the title and
        // mLink all use.
        typeFace=Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");
        description.setTypeface(typeFace);
        description.setMovementMethod(LinkMovementMethod.getInstance());
        if (PHILIPS_UI.COUNTRY.equals("DE"))
            description.setText(addClickablePart(inflater.getContext().getString(R.string.strGooglePrivacy3)), TextView.BufferType.SPANNABLE);
        else
            description.setText(addClickablePart(inflater.getContext().getString(R.string.strGooglePrivacy)), TextView.BufferType.SPANNABLE);

        TextView title = (TextView)rootView.findViewById(R.id.textViewSetup);
        title.setTypeface(typeFace);

        // Looks up the same view id as the description, so this sets the font and movement method
        // on that view a second time.
        TextView mLink = (TextView)rootView.findViewById(R.id.textView3);
        mLink.setTypeface(typeFace);
        mLink.setMovementMethod(LinkMovementMethod.getInstance());

        rootView.findViewById(R.id.action_decline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the answer into the shared device-info array at the terms-acceptance
                // slot.
                PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_TosAccptence] = "no";
                Log.w(PHILIPS_UI.LOG_TAG, "Pos_TosAccptence = no");
                if (getDelegate() != null) {
                    getDelegate().onEvent(Event.BACK);
                }
            }
        });

        rootView.findViewById(R.id.action_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_TosAccptence] = "yes";
                Log.w(PHILIPS_UI.LOG_TAG, "Pos_TosAccptence = yes");

                // App-level acceptance is written to preferences only while the in-memory flag is
                // false, so after the first accept later accepts skip the write.
                if (PHILIPS_UI.App_TOS_accept == false) {
                    SharedPreferences sp
                            = ctx.getSharedPreferences(
                            "Philips_data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor e = sp.edit();
                    e.putBoolean("isAppTOSAccepted",  true);
                    e.commit();

                    PHILIPS_UI.App_TOS_accept = true;
                }

                // The wait for the network thread runs on a new thread rather than the UI thread
                // that handles this click.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SetupActivity activity = PHILIPS_UI.activity;
                        NetThread_set_Tos setTos = new NetThread_set_Tos(PHILIPS_UI.activity);
                        // The flag is reset to 0 before start so the loop below cannot see a stale
                        // value; NetThread_set_Tos is expected to set it to 1 when it finishes.
                        setTos.is_finished = 0;
                        setTos.start();

                        // wait until the TOS request thread reports completion
                        while (setTos.is_finished != 1) {}

                        // NEXT is sent only after the flag reaches 1; if it never does, this
                        // thread keeps looping and NEXT is never sent.
                        if (getDelegate() != null) {
                            getDelegate().onEvent(Event.NEXT);
                        }
                    }
                }).start();
            }
        });

        return rootView;
    }

    /**
     * Lets the setup flow create this screen through AbstractFactory; the creation context is not
     * read.
     */
    public static class Factory implements AbstractFactory {
        @Override
        public AbstractSetupFragment newInstance(CreationContext ctx) {
            return new philips_ConnectedSpeakerCastTermFragment();
        }
    }
}
