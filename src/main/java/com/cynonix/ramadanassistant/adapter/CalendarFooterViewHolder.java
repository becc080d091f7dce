/*
 * Holds the footer row of the calendar list and puts the footer item's text into its single label
 * when bound.
 */
package com.cynonix.ramadanassistant.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonix.ramadanassistant.R;

class CalendarFooterViewHolder extends RecyclerView.ViewHolder {

	TextView lbl_footer;

	CalendarFooterViewHolder(View view) {
		super(view);
		lbl_footer = view.findViewById(R.id.lbl_footer);
	}

	void BindData(String tag) {
		lbl_footer.setText(tag);
	}
}
