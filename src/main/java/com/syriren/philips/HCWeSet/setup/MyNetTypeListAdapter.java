/*
 * Backs a one-column list that shows each string of net_type in its own newly inflated row, drawn
 * in the font loaded from assets; each row's position serves as its item and its ID.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.R;

public class MyNetTypeListAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private String[] net_type;
	private Context ctx ;
    
    
    public MyNetTypeListAdapter(LayoutInflater inflater, String[] list) {
	        this.inflater=inflater;
	        // The array is stored by reference and read at call time, so its length fixes the row
	        // count and later edits to it appear after the list redraws.
	        this.net_type = list;	        
	        this.ctx = inflater.getContext(); 
	    }
	 
		@Override
	    public int getCount() {
	        return net_type.length;
	    }
	 
	    @Override
	    public Object getItem(int position) {
	        return position;
	    }
	 
	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
	 
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	 
	        View view = inflater.inflate(R.layout.philips_list_item_net_type, null);
	 
	        // The typeface is loaded from assets again for each row.
	        Typeface typeFace= Typeface.createFromAsset(ctx.getAssets(),"fonts/CentraleSans-Light.otf");
			 			 
			TextView textViewNetType = (TextView) view.findViewById(R.id.textViewNetType);
			textViewNetType.setTypeface(typeFace);
			textViewNetType.setText(net_type[position]);
			
	        return view;
	    }

}
