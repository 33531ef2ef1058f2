/*
 * Draws one dialog button row. The holder inflates the button layout and finds its button once. On
 * each bind it copies the text and click listener and applies a background and text colour chosen
 * by the button type.
 */
package com.quanovia.quanovia.ui.dialog

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.quanovia.quanovia.R
import com.quanovia.quanovia.helpers.inflate

class ButtonViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        const val BORDERED_BUTTON_TEXT_COLOR = R.color.welrevik_blue_new
        const val FILLED_BUTTON_TEXT_COLOR = R.color.welrevik_white
        const val BORDERED_BACKGROUND = R.drawable.bg_cancel_rounded_button
        const val FILLED_BACKGROUND = R.drawable.bg_filled_rounded_button

        /**
         * Inflates the single-button layout into the parent; the adapter creates every holder this
         * way.
         */
        fun create(parent: ViewGroup) = ButtonViewHolder(parent.inflate(R.layout.dialog_welrevik_explain_button))
    }

    /**
     * Looked up on first access and then reused across rebinds, so recycling a holder does not
     * repeat the view search.
     */
    val button: AppCompatButton by lazy {
        itemView.findViewById<AppCompatButton>(R.id.button)
    }

    fun onBind(dialogButton: DialogButton)
    {
        button.text = dialogButton.text
        button.setOnClickListener(dialogButton.onClickListener)
        // Each branch sets both background and text colour, so a recycled holder never keeps the
        // previous button's style.
        when (dialogButton.type)
        {
            ButtonType.BORDERED -> {
                button.setBackgroundResource(BORDERED_BACKGROUND)
                button.setTextColor(ContextCompat.getColor(button.context, BORDERED_BUTTON_TEXT_COLOR))
            }
            ButtonType.FILLED -> {
                button.setBackgroundResource(FILLED_BACKGROUND)
                button.setTextColor(ContextCompat.getColor(button.context, FILLED_BUTTON_TEXT_COLOR))
            }
        }
    }
}
