/*
 * Feeds a list of DialogButton items to a RecyclerView, building one ButtonViewHolder per row and
 * binding each row by its position.
 */
package com.quanovia.quanovia.ui.dialog

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class ButtonsAdapter: RecyclerView.Adapter<ButtonViewHolder>() {

    /**
     * Assigning a new list redraws every row through notifyDataSetChanged; an empty list shows no
     * buttons.
     */
    var dataList: List<DialogButton> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ButtonViewHolder {
        return ButtonViewHolder.create(parent)
    }

    override fun onBindViewHolder(holder: ButtonViewHolder, position: Int) {
        holder.onBind(dataList[position])
    }

    override fun getItemCount(): Int {
        return dataList.size
    }
}
