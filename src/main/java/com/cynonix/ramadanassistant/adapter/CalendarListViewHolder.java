/*
 * Binds one fast to a calendar row: its fast number, its full date, and its sehar and iftar clock
 * times, formatted through DateTimeHelper. Rows alternate between white and a resource color by
 * adapter position. The fast-number panel gets a distinct drawable when the fast is flagged as
 * today.
 */
package com.cynonix.ramadanassistant.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonix.ramadanassistant.R;
import com.cynonix.ramadanassistant.helper.DateTimeHelper;
import com.cynonix.ramadanassistant.model.SingleFast;

import java.lang.ref.WeakReference;

class CalendarListViewHolder extends RecyclerView.ViewHolder {

	private CardView layout_root;
	private FrameLayout lbl_fast_panel;
	private TextView lbl_fast_number;
	private TextView lbl_date;
	private TextView lbl_sehr_time;
	private TextView lbl_iftar_time;

	/**
	 * Row date pattern: abbreviated weekday, full month name, two-digit day and four-digit year.
	 */
	private static final String DATE_FORMAT = "EEE, MMMM dd, yyyy";
	/**
	 * Twelve-hour clock with two-digit hour and minute plus the AM/PM marker.
	 */
	private static final String DATE_FORMAT_SEHR_IFTAR = "hh:mm a";

	CalendarListViewHolder(@NonNull View view) {
		super(view);
		layout_root = view.findViewById(R.id.layout_root);
		lbl_fast_panel = view.findViewById(R.id.lbl_fast_panel);
		lbl_fast_number = view.findViewById(R.id.lbl_fast_number);
		lbl_date = view.findViewById(R.id.lbl_date);
		lbl_sehr_time = view.findViewById(R.id.lbl_sehr_time);
		lbl_iftar_time = view.findViewById(R.id.lbl_iftar_time);
	}

	void BindData(WeakReference<Context> mContext, SingleFast obj, int position) {
		// Adding text to Views
		lbl_fast_number.setText(String.valueOf(obj.getFastNumber()));
		lbl_date.setText(DateTimeHelper.formatDate(obj.getDate(), DATE_FORMAT));
		lbl_sehr_time.setText(DateTimeHelper.formatDate(obj.getSeharTime(), DATE_FORMAT_SEHR_IFTAR));
		lbl_iftar_time.setText(DateTimeHelper.formatDate(obj.getIftarTime(), DATE_FORMAT_SEHR_IFTAR));

		// In CalendarListAdapter the header occupies position 0, so the first fast (position 1)
		// gets the alternate color and the second fast (position 2) gets white.
		if (position % 2 == 0) { // List Alternate Color
			layout_root.setCardBackgroundColor(Color.WHITE);
		} else {
			layout_root.setCardBackgroundColor(mContext.get().getResources().getColor(R.color.listAlternaleColor));
		}

		// Both branches set the background because a recycled holder may still carry the highlight
		// from an item bound earlier.
		if (obj.isTodayDate()) {
			lbl_fast_panel.setBackground(mContext.get().getDrawable(R.drawable.circular_bg)); // Highlight TODAY's box
		} else {
			lbl_fast_panel.setBackground(mContext.get().getDrawable(R.drawable.circular_bg_gray));
		}
	}
}
