/*
 * Shows a fixed list of three duas, one per ashra, each row with Arabic, Urdu and English text
 * taken from string resources. The item count is hard-coded and onBindViewHolder fills rows by
 * position. Adding an item therefore needs both a larger count and a matching case in the switch.
 */
package com.cynonix.ramadanassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonix.ramadanassistant.R;

import java.lang.ref.WeakReference;

/**
 * Call this Adapter With 1 Param Only. Context Object
 *
 * To add more items to adapter increase the value of getItemCount method.
 */

public class DuaListAdapter extends RecyclerView.Adapter<DuaListAdapter.ViewHolder> {
	/**
	 * Weak reference to the context used to look up the dua strings while binding.
	 */
	private WeakReference<Context> mContext;

	public DuaListAdapter(Context context){
		mContext = new WeakReference<>(context);
	}

	@NonNull @Override public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View layout_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_dua_item, parent, false);
		ViewHolder tmpHolder = new ViewHolder(layout_view);
		return tmpHolder;
	}

	@Override public void onBindViewHolder(@NonNull DuaListAdapter.ViewHolder holder, int position) {
		// Each position maps to one ashra; a position outside 0 to 2 would match no case and set
		// no text.
		switch (position) {
		case 0:
			// Dua for First Ashra
			holder.lbl_arabic_dua.setText(mContext.get().getString(R.string.dua_first_ashra_arabic));
			holder.lbl_urdu_dua.setText(mContext.get().getString(R.string.dua_first_ashra_urdu));
			holder.lbl_english_dua.setText(mContext.get().getString(R.string.dua_first_ashra_english));
			break;
		case 1:
			// Dua for Second Ashra
			holder.lbl_arabic_dua.setText(mContext.get().getString(R.string.dua_second_ashra_arabic));
			holder.lbl_urdu_dua.setText(mContext.get().getString(R.string.dua_second_ashra_urdu));
			holder.lbl_english_dua.setText(mContext.get().getString(R.string.dua_second_ashra_english));
			break;
		case 2:
			// Dua for Third Ashra
			holder.lbl_arabic_dua.setText(mContext.get().getString(R.string.dua_third_ashra_arabic));
			holder.lbl_urdu_dua.setText(mContext.get().getString(R.string.dua_third_ashra_urdu));
			holder.lbl_english_dua.setText(mContext.get().getString(R.string.dua_third_ashra_english));
			break;
		}
	}

	@Override public int getItemCount() {

		// Change value here to add more items
		return 3;
	}

	/**
	 * Caches the three text views of a dua row so binding does not search the layout again.
	 */
	static class ViewHolder extends RecyclerView.ViewHolder {
		TextView lbl_arabic_dua;
		TextView lbl_urdu_dua;
		TextView lbl_english_dua;

		ViewHolder(@NonNull View itemView) {
			super(itemView);
			lbl_arabic_dua = itemView.findViewById(R.id.lbl_arabic_dua);
			lbl_urdu_dua = itemView.findViewById(R.id.lbl_urdu_dua);
			lbl_english_dua = itemView.findViewById(R.id.lbl_english_dua);
		}
	}
}
