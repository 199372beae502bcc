/*
 * Shows a list of strings in a RecyclerView, one row per string, each bound to a single text label
 * from the privacy item layout. setItems replaces the adapter's own list with the given contents
 * and calls no notify method. PrivacyPolicyFragment sets the adapter on its list after each call,
 * which makes the list bind the new items.
 */
package com.prinevia.zips.ui.menu.privacy;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.assacnetworks.zips.R;

import java.util.ArrayList;
import java.util.List;

public class PrivacyAdapter extends RecyclerView.Adapter<PrivacyAdapter.PrivacyViewHolder> {

    private List<String> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(PrivacyViewHolder holder, int position) {
        holder.valueText.setText(items.get(position));
    }

    @Override
    public PrivacyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.privacy_policy_collectable_item, parent, false);
        return new PrivacyViewHolder(view);
    }

    public void setItems(List<String> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public static class PrivacyViewHolder extends RecyclerView.ViewHolder {
        TextView valueText;

        PrivacyViewHolder(View itemView) {
            super(itemView);
            valueText = itemView.findViewById(R.id.lbl_privacy_value);
        }
    }
}
