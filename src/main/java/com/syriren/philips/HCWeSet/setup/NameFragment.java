/*
 * Setup step where the user names the speaker, either by typing or by picking a suggestion from a
 * popup menu that fills the text field. Pressing next copies a non-empty name into
 * PHILIPS_UI.CurDevInfo at Pos_CastName and asks the delegate to jump to the new-software check
 * state. An empty field leaves the stored name as it was. The view also applies the Centrale Sans
 * fonts, swaps the picture for "SPK" speakers and hides the back image.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;

/**
 * Setup step for naming the speaker
 */
public class NameFragment extends AbstractSetupFragment {
    /**
     * Log tag
     */
    private static final String TAG;

    /**
     * Factory for this fragment
     */
    public static class Factory implements AbstractSetupFragment.AbstractFactory {
        
        @Override
        public AbstractSetupFragment newInstance(AbstractSetupFragment.CreationContext context) {
            // Returns a new fragment on each call, the same as the static newInstance.
            return new NameFragment();
        } // newInstance
    } // factory

    /**
     * @return an instance of this fragment
     */
    public static NameFragment newInstance() {
        return new NameFragment();
    } // newInstance

    /**
     * Default empty constructor (required)
     */
    public NameFragment() {
    } // NameFragment

    /**
     * Called to create the component
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    } // onCreate
    
    private EditText HintText= null;
    private PopupMenu mPopupMenu;
    private  Context ctx;
    private boolean isNewSwAvailable = false;
    private boolean isNewSwChecked = false;
    private boolean isPressed = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The flag is reset on each new view so the next button can act once per view. Nothing in
		// this class clears it afterwards, so further presses on the same view are ignored.
		isPressed = false;
		
		View rootView = inflater.inflate(R.layout.philips_setup_name, container, false);
        // HintText here and et below refer to the same R.id.name field. One holds the text and the
        // other gets the font.
        HintText = (EditText)(EditText) rootView.findViewById(R.id.name);
		
		ImageView btn_popup_menu = (ImageView)rootView.findViewById(R.id.btn_popup);
		mPopupMenu = new PopupMenu(inflater.getContext(), btn_popup_menu);
		getActivity().getMenuInflater().inflate(R.menu.speaker_name_list, mPopupMenu.getMenu());
		btn_popup_menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopupMenu.show();
			}
		});
		
		// Each listed menu id replaces the field's text with its suggestion string, and ids not
		// listed leave the field alone. Returning false reports the click as not handled.
		mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				int id = item.getItemId();
				switch(id) {
					case R.id.item_1:
							HintText.setText(R.string.name_suggestion_bedroom);
							break;
					case R.id.item_2:
							HintText.setText(R.string.name_suggestion_chillax);
							break;
					case R.id.item_3:
							HintText.setText(R.string.name_suggestion_couch_potato);
							break;
					case R.id.item_9:
						HintText.setText(R.string.name_suggestion_soundbar);
						break;
					case R.id.item_4:
							HintText.setText(R.string.name_suggestion_jukebox);
							break;
					case R.id.item_5:
							HintText.setText(R.string.name_suggestion_living_room);
							break;
					case R.id.item_6:
							HintText.setText(R.string.name_suggestion_movie_night);
							break;
					case R.id.item_7:
							HintText.setText(R.string.name_suggestion_saturday_cocoon);
							break;
					case R.id.item_8:
							HintText.setText(R.string.name_suggestion_sleepless_night);
							break;	
					case R.id.item_10:
						HintText.setText(R.string.name_suggestion_study_room);
						break;
				}
				return false;
			}
		});
        
		ctx = inflater.getContext();
		
		// Light goes to the header, description and name field, Bold to the title, and Book to the
		// next button. Each createFromAsset call loads the font file again.
		Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(),"fonts/CentraleSans-Light.otf");
		TextView tv = (TextView) rootView.findViewById(R.id.textViewSetup);
		tv.setTypeface(typeFace);
		
		tv = (TextView) rootView.findViewById(R.id.description);
		tv.setTypeface(typeFace);
		
		EditText et = (EditText) rootView.findViewById(R.id.name);
		et.setTypeface(typeFace);
		
		typeFace = Typeface.createFromAsset(ctx.getAssets(),"fonts/CentraleSans-Bold.otf");
		tv = (TextView) rootView.findViewById(R.id.title);
		tv.setTypeface(typeFace);
		
		typeFace = Typeface.createFromAsset(ctx.getAssets(),"fonts/CentraleSans-Book.otf");
		tv = (TextView) rootView.findViewById(R.id.btn_next);
		tv.setTypeface(typeFace);
        
        // Only the exact stored type "SPK" swaps in the generic small icon.
        if(PHILIPS_UI.SPEAKER_TYPE.equals("SPK")) {
        	ImageView ivPic = (ImageView)rootView.findViewById(R.id.pic);
        	ivPic.setImageResource(R.drawable.generic_e6_icon_small_for_lists);
        }
        
        // The action_next view sends Event.NEXT only when FRAGMENT_UI is 0. Otherwise only the
        // btn_next handler below moves the flow on.
        if (PHILIPS_UI.FRAGMENT_UI == 0) {
            registerClickListenerForEvent(rootView.findViewById(R.id.action_next), Event.NEXT);
        }
        
        rootView.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting the flag before doing anything turns a double tap into a single jump.
				if(!isPressed) {
					isPressed = true;
					String newName = HintText.getText().toString();
					// With an empty field, the name already at Pos_CastName is kept and only
					// logged.
					if(newName.isEmpty()) {
						Log.e(TAG, "name is empty ..., use default ? " + PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_CastName]);
					}
					else {
						Log.e(TAG, "speaker name is " + newName);
						PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_CastName] = newName;
					}
					// Without a delegate the press does nothing, and because isPressed is already
					// true the button stays inert for this view.
					if (getDelegate() != null)
			            getDelegate().onJumpTo(State.PHILIPS_NEW_SW_CHECKING);
				}
			}
		});
        
        // The back image is made invisible but keeps its space in the layout.
        rootView.findViewById(R.id.imageViewBack).setVisibility(View.INVISIBLE);

        return rootView;
	}

    /**
     * Runs once when the class loads, giving the final TAG the shared log tag from PHILIPS_UI.
     */
    static
    {
        TAG = PHILIPS_UI.LOG_TAG;
    }

} // NameFragment
