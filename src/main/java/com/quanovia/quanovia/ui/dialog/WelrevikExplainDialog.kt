/*
 * Shows a title-less dialog with a transparent window, text views and a vertical list of buttons.
 * onCreate sets the layout and then calls initViews, which attaches the buttons adapter.
 * setButtons passes a list to that adapter, which redraws it.
 */
package com.quanovia.quanovia.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quanovia.quanovia.R

open class WelrevikExplainDialog(context: Context) : Dialog(context) {

    private val buttonsAdapter = ButtonsAdapter()

    /**
     * These lazy lookups need the content view from onCreate, so they must not be read before the
     * dialog is created.
     */
    val titleTextView: TextView by lazy {
        findViewById<TextView>(R.id.titleTextView)
    }
    val bodyTextView: TextView by lazy {
        findViewById<TextView>(R.id.bodyTextView)
    }
    val body2TextView: TextView by lazy {
        findViewById<TextView>(R.id.body2TextView)
    }
    val buttonsRecyclerView: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.buttonsRecyclerView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The window feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        setContentView(R.layout.dialog_welrevik_explain)
        initViews()
    }

    open fun initViews() {
        buttonsRecyclerView.layoutManager = LinearLayoutManager(buttonsRecyclerView.context)
        buttonsRecyclerView.adapter = buttonsAdapter
    }

    /**
     * Safe to call before the dialog is shown, because the adapter exists from construction and is
     * only attached to the list in initViews.
     */
    fun setButtons(buttonsList: List<DialogButton>) {
        buttonsAdapter.dataList = buttonsList
    }
}
