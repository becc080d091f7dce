/*
 * Holds the calendar list's header row; binding changes nothing in its view.
 */
package com.cynonix.ramadanassistant.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class CalendarHeaderViewHolder extends RecyclerView.ViewHolder {

	CalendarHeaderViewHolder(View view) {
		super(view);
	}

	void BindData() {

	}
}
