/*
 * Supplies rows for a list of Item objects. A row layout is inflated only when no recycled view is
 * offered, and its ViewHolder travels in the view's tag. ArrayAdapter keeps the list for counting
 * rows. getView reads its own reference to the same list to fill the row's two TextViews,
 * rendering each value as HTML.
 */
package com.solrito.cropnutslabsservices;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Binds each Item's analysis name and id into the tvname and tvcity views of the given row layout.
 */
public class SampleTypeAdapter extends ArrayAdapter<Item> {
	 private Activity activity;
	 private int row;
	 private List<Item> items;
	 /**
	  * Set on every bind and read only inside getView; it holds the last item bound.
	  */
	 private Item objBean;

		
	 public SampleTypeAdapter(Activity act, int resource, List<Item> arrayList) {
		 super(act, resource, arrayList);
		 activity = act;
		 row = resource;
		 items = arrayList;
	}
	 
	 public View getView(int position, View convertView, ViewGroup parent) {
		  View view = convertView;
		  ViewHolder holder = null;
		    if (view == null) {
		        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        // With no parent view, the layout_ attributes on the row layout's root are not
		        // applied.
		        view = inflater.inflate(row, null);
		        holder = new ViewHolder();
		        // The tag is the only link from a recycled view back to its holder, which the else
		        // branch reads.
		        view.setTag(holder);
		    }  
		    else {
		    	holder = (ViewHolder) view.getTag();
		    }
	    
		    // A null list or out-of-range position returns the view unbound, so a recycled view
		    // keeps its old text.
		    if ((items == null) || ((position + 1) > items.size()))
		        return view;
		    
		    objBean = items.get(position);
		  
		    // The views are looked up again on every bind, so the holder saves no lookups.
		    holder.SampleTypeName = (TextView) view.findViewById(R.id.tvname);
		    holder.SampleTypeId = (TextView) view.findViewById(R.id.tvcity);
		    // The typeface is set again on every bind, so recycled rows get it too.
		    holder.SampleTypeName.setTypeface(Typeface.create("sans-serif",Typeface.NORMAL));

	    
		    // Null or blank values leave the previous text on a recycled view. Non-blank values
		    // are parsed as HTML.
		    if (holder.SampleTypeName != null && null != objBean.getAnalysisName() && objBean.getAnalysisName().trim().length() > 0) {
		        holder.SampleTypeName.setText(Html.fromHtml(objBean.getAnalysisName()));
		    }
		    if (holder.SampleTypeId != null && null != objBean.getAnalysisId()&& objBean.getAnalysisId().trim().length() > 0) {
	            holder.SampleTypeId.setText(Html.fromHtml(objBean.getAnalysisId()));
	        }
	    
	    
		    
		    return view;
	 }
	 
	 public class ViewHolder{
	        /**
	         * Filled in by getView on each bind and read only there.
	         */
	        public TextView SampleTypeName, SampleTypeId;
	    }

}
