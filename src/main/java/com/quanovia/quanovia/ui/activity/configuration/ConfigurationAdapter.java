/*
 * Lists configuration entries in a RecyclerView: setItem replaces the key list and refreshes the
 * rows, and each bound row shows a key next to the string FirebaseCfg returns for it.
 */
package com.quanovia.quanovia.ui.activity.configuration;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quanovia.quanovia.databinding.ItemConfigurationBinding;
import com.quanovia.quanovia.utils.FirebaseCfg;

import java.util.ArrayList;

public class ConfigurationAdapter extends RecyclerView.Adapter<ConfigurationAdapter.ViewHolder> {
  /**
   * Starts empty, so getItemCount is 0 until setItem is called.
   */
  private ArrayList<String> items = new ArrayList<>(0);

  @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    ItemConfigurationBinding binding = ItemConfigurationBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
    return new ViewHolder(binding);
  }

  @Override public void onBindViewHolder(ViewHolder holder, int position) {
    String key = items.get(position);
    holder.binding.key.setText(key);
    // The value is looked up at bind time rather than stored, so a row shows what FirebaseCfg
    // returns when it is bound.
    holder.binding.value.setText(FirebaseCfg.getString(key));
  }

  @Override public int getItemCount() {
    return items.size();
  }

  public void setItem(ArrayList<String> value) {
    // Keeps the caller's list itself, and notifyDataSetChanged rebinds every visible row.
    this.items = value;
    notifyDataSetChanged();
  }

  class ViewHolder extends RecyclerView.ViewHolder {
    final ItemConfigurationBinding binding;

    ViewHolder(ItemConfigurationBinding binding) {
      super(binding.getRoot());
      this.binding = binding;
    }
  }
}
