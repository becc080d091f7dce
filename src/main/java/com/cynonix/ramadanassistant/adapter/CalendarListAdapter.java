/*
 * Shows a list of fasts in a RecyclerView, with a header row on top and a footer row at the
 * bottom. The constructor flags the fast dated today. It then inserts a header marker item at
 * index 0 and appends a footer marker item to the list it was given, so the caller's list itself
 * gains these two items and adapter positions index it directly. getItemViewType reads those
 * markers to pick a row type. onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder hands each holder its data.
 */
package com.cynonix.ramadanassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonix.ramadanassistant.R;
import com.cynonix.ramadanassistant.helper.AppHelper;
import com.cynonix.ramadanassistant.model.SingleFast;

import java.lang.ref.WeakReference;
import java.util.List;

import org.threeten.bp.LocalDate;

/**
 * Call this Adapter With 2 Params Only. Context and List
 */
public class CalendarListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private WeakReference<Context> mContext;
	private List<SingleFast> mList;

	public static final int LIST_VIEW_TYPE = 0;
	public static final int HEADER_VIEW_TYPE = 1;
	public static final int FOOTER_VIEW_TYPE = 2;

	public CalendarListAdapter(Context context, List<SingleFast> list) {
		mContext = new WeakReference<>(context);
		mList = list;

		// Only the first fast dated today is flagged, because the loop stops there; if none
		// matches, no row gets the highlight.
		for (SingleFast fast : mList) {
			if (fast.getDate().toLocalDate().isEqual(LocalDate.now())) {
				fast.setTodayDate(true);
				break;
			}
		}

		// Add Header to items
		SingleFast tmpObj = new SingleFast();
		tmpObj.setHeader(true);
		// The header takes position 0, so fast rows start at position 1 and the footer is always
		// last.
		mList.add(0, tmpObj);

		// Add Footer to items
		tmpObj = new SingleFast();
		tmpObj.setFooter(true);
		// The footer text is read once, here, through the context available at construction time.
		tmpObj.setTag(AppHelper.getInfoString(mContext.get()));
		mList.add(tmpObj);
	}

	@NonNull @Override public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder tmpHolder;

		if (viewType == HEADER_VIEW_TYPE) {
			View layout_header = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_calendar_list_header, parent, false);
			tmpHolder = new CalendarHeaderViewHolder(layout_header);
		} else if (viewType == FOOTER_VIEW_TYPE) {
			View layout_footer = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_calendar_list_footer, parent, false);
			tmpHolder = new CalendarFooterViewHolder(layout_footer);
		} else {
			// Inflate the layout
			View layout_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_calendar_list_item, parent, false);
			tmpHolder = new CalendarListViewHolder(layout_view);
		}

		return tmpHolder;

	}

	@Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		// Dispatches on the holder class, which follows from the view type getItemViewType gave
		// this position.
		if (holder instanceof CalendarHeaderViewHolder) {
			((CalendarHeaderViewHolder) holder).BindData();
		} else if (holder instanceof CalendarFooterViewHolder) {
			((CalendarFooterViewHolder) holder).BindData(mList.get(position).getTag());
		} else {
			((CalendarListViewHolder) holder).BindData(mContext, mList.get(position), position);
		}
	}

	@Override public int getItemCount() {
		return mList.size();
	}

	/**
	 * The header flag is checked before the footer flag, so an item carrying both counts as the
	 * header.
	 */
	@Override public int getItemViewType(int position) {
		SingleFast tmpObj = mList.get(position);
		if (tmpObj.isHeader()) {
			return HEADER_VIEW_TYPE;
		} else if (tmpObj.isFooter()) {
			return FOOTER_VIEW_TYPE;
		} else {
			return LIST_VIEW_TYPE;
		}
	}
}
