/*
 * Presents the Google Cast terms step: a privacy text whose terms and policy phrases become
 * tappable links, plus accept and decline buttons. addClickablePart finds the localized phrases
 * inside the description and attaches ClickableSpans that jump to the matching web states. For
 * country DE a separate set of strings is used both for the text and for the phrases. Accept and
 * decline both record the choice in PHILIPS_UI.CurDevInfo and send NEXT; accept also stores the
 * app's terms acceptance in shared preferences, writing it only the first time. The back arrow
 * either returns home or sends BACK, depending on PHILIPS_UI.PreviousState.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;

public class philips_googleCastTermFragment extends AbstractSetupFragment {
    private Context ctx;

    /**
     * Returns a spannable copy of str with up to three clickable ranges: the first terms phrase,
     * the first policy phrase, and a later repeat of the policy phrase. A phrase not found in str
     * stays plain text. It reads resources through getActivity(), so it must be called while the
     * fragment is attached.
     */
    private SpannableStringBuilder addClickablePart(String str) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);

        int idx1 = str.indexOf("[");
        int idx2 = 0;

        String Terms;
        // The DE phrases must appear exactly in the DE privacy text chosen in onCreateView;
        // otherwise indexOf returns -1 and that link is skipped.
        if (PHILIPS_UI.COUNTRY.equals("DE"))
            Terms = getActivity().getResources().getString(R.string.strGoogleTOS3);
        else
            Terms = getActivity().getResources().getString(R.string.strGoogleTOS);

        String Policy;
        if (PHILIPS_UI.COUNTRY.equals("DE"))
            Policy = getActivity().getResources().getString(R.string.strGooglePolicy3);
        else
            Policy = getActivity().getResources().getString(R.string.strGooglePolicy);


        idx1 = str.indexOf(Terms);
        if (idx1 >= 0) {
            // The span end is exclusive. For example, a 16-character phrase found at index 30
            // gives the range 30 to 46.
            idx2 = idx1 + Terms.length();
            ssb.setSpan(new ClickableSpan() {
                public void onClick(View widget) {
                    if (getDelegate() != null) {
                        getDelegate().onJumpTo(State.PHILIPS_WEB_GOOGLE_TERMS);
                    }
                }
            }, idx1, idx2, 0);
        }
        idx1 = str.indexOf(Policy);
        if (idx1 >= 0) {
            idx2 = idx1 + Policy.length();
            ssb.setSpan(new ClickableSpan() {
                public void onClick(View widget) {
                    if (getDelegate() != null) {
                        getDelegate().onJumpTo(State.PHILIPS_WEB_GOOGLE_POLICY);
                    }
                }
            }, idx1, idx2, 0);
        }
        // Looks for a second policy occurrence starting at idx2, the end of the first policy
        // match; a match at 60 with length 14 starts the search at 74. If the first policy search
        // failed, no later occurrence can exist either, so this step also finds nothing.
        idx1 = str.indexOf(Policy, idx2);
        if (idx1 >= 0) {
            idx2 = idx1 + Policy.length();
            ssb.setSpan(new ClickableSpan() {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView;
        rootView = inflater.inflate(R.layout.philips_setup_login, container, false);

        TextView skipText = (TextView) rootView.findViewById(R.id.Next_text);
        // The skip label of the shared login layout is hidden with INVISIBLE, so it still keeps
        // its space in the layout.
        skipText.setVisibility(View.INVISIBLE);
        ctx = inflater.getContext();
        TextView btn_accept = (TextView) rootView.findViewById(R.id.action_accept);
        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(),
                "fonts/CentraleSans-Book.otf");
        btn_accept.setTypeface(typeFace);

        TextView btn_decline = (TextView) rootView.findViewById(R.id.action_decline);
        btn_decline.setTypeface(typeFace);

        TextView description = (TextView) rootView.findViewById(R.id.textView3);
        // typeFace now switches to the light font; the buttons above already have the book font,
        // and the description, title and mLink take the light one.
        typeFace = Typeface.createFromAsset(ctx.getAssets(),
                "fonts/CentraleSans-Light.otf");
        description.setTypeface(typeFace);
        description.setMovementMethod(LinkMovementMethod.getInstance());
        // BufferType.SPANNABLE keeps the ClickableSpans from addClickablePart; together with the
        // movement method set above, they receive taps.
        if (PHILIPS_UI.COUNTRY.equals("DE"))
            description.setText(addClickablePart(inflater.getContext().getString(R.string.strGooglePrivacy3)), TextView.BufferType.SPANNABLE);
        else
            description.setText(addClickablePart(inflater.getContext().getString(R.string.strGooglePrivacy)), TextView.BufferType.SPANNABLE);

        TextView title = (TextView) rootView.findViewById(R.id.textViewSetup);
        title.setTypeface(typeFace);

        // This is the same view as description (textView3), so these calls only repeat the font
        // and movement method already set.
        TextView mLink = (TextView) rootView.findViewById(R.id.textView3);
        mLink.setTypeface(typeFace);
        mLink.setMovementMethod(LinkMovementMethod.getInstance());

        ImageView btn_back = (ImageView) rootView.findViewById(R.id.imageViewBack);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the user came from the play-home screen, back jumps straight there;
                // otherwise the flow handles a normal BACK event.
                if(PHILIPS_UI.PreviousState==State.PHILIPS_PLAY_HOME){
                    if (getDelegate() != null) {
                        getDelegate().onJumpTo(State.PHILIPS_PLAY_HOME);
                    }
                } else {
                    if (getDelegate() != null) {
                        getDelegate().onEvent(Event.BACK);
                    }
                }
            }
        });

        rootView.findViewById(R.id.action_decline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_TosAccptence] = "no";
                Log.w(PHILIPS_UI.LOG_TAG, "Pos_TosAccptence = no");
                if (getDelegate() != null) {
                    // Declining still moves the flow forward with NEXT; only the recorded value
                    // differs from accepting.
                    getDelegate().onEvent(Event.NEXT);
                }
            }
        });

        rootView.findViewById(R.id.action_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_TosAccptence] = "yes";
                Log.w(PHILIPS_UI.LOG_TAG, "Pos_TosAccptence = yes");

                // The in-memory flag guards the write, so the preference is committed only on the
                // first acceptance; commit() writes synchronously on the UI thread.
                if (PHILIPS_UI.App_TOS_accept == false) {
                    SharedPreferences sp_tos = ctx.getSharedPreferences("Philips_data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp_tos.edit();
                    editor.putBoolean("isAppTOSAccepted", true);
                    editor.commit();
                    PHILIPS_UI.App_TOS_accept = true;
                }
                if (getDelegate() != null) {
                    getDelegate().onEvent(Event.NEXT);
                }
            }
        });

        return rootView;
    }

    public static class Factory implements com.syriren.philips.HCWeSet.setup.AbstractSetupFragment.AbstractFactory {

        @Override
        public AbstractSetupFragment newInstance(AbstractSetupFragment.CreationContext context) {
            return new philips_googleCastTermFragment();
        }
    }

}
