/*
 * Builds a non-cancelable dialog that shows only the parts it is given: an optional image, title,
 * body text, text input and up to five buttons. onCreate inflates the view binding and then calls
 * initialize, which fills and reveals each supplied part. Buttons are assigned to fixed slots by
 * their list position. Each button listener runs its action and then dismisses the dialog. onStart
 * fixes the window width, capping it at the screen width.
 */
package com.quanovia.quanovia.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.quanovia.quanovia.R
import com.quanovia.quanovia.databinding.WelrevikDialogBinding
import kotlin.math.min

class WelrevikDialog constructor(
    context: Context,
    private val image: Int? = null,
    private val titleText: String? = null,
    private val bodyText: String? = null,
    private val inputHintText: String? = null,
    private val buttons: List<WelrevikButton>? = null,
    private val onTextInputHandlingButtonClick: ((String) -> Unit)? = null
) : Dialog(context) {
    /**
     * Assigned in onCreate, so initialize and the click listeners can only run after that point.
     */
    private lateinit var binding: WelrevikDialogBinding

    private companion object {
        /**
         * Width of the dialog in dp; the screen width is used instead when it is narrower.
         */
        const val MINIMUM_WIDTH_DP = 265
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android requires window features to be requested before setContentView, so this must
        // stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = WelrevikDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Back presses and outside taps cannot close the dialog, which leaves the button listeners
        // as the shown way to dismiss it.
        setCancelable(false)
        initialize()
    }

    override fun onStart() {
        super.onStart()

        val metrics = context.resources.displayMetrics
        // At density 2.0 the target is 530 px, so a 480 px wide screen gets 480 and a 1080 px
        // screen gets 530.
        val width = min((MINIMUM_WIDTH_DP * metrics.density).toInt(), metrics.widthPixels)
        window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun initialize() {
        window?.setBackgroundDrawableResource(R.drawable.round_rect_dialog_background)

        // A section is touched only when its value is non-null; a null value leaves that view as
        // the layout defines it.
        image?.let {
            binding.image.apply {
                setImageResource(it)
                visibility = View.VISIBLE
            }
        }

        titleText?.let {
            binding.title.apply {
                text = it
                visibility = View.VISIBLE
            }
        }

        bodyText?.let {
            binding.body.apply {
                text = it
                visibility = View.VISIBLE
            }
        }

        inputHintText?.let {
            binding.edit.apply {
                hint = it
                visibility = View.VISIBLE
            }
        }

        // The list position selects the slot, and entries past index 4 match no branch, so they
        // get no view.
        buttons?.forEachIndexed { index, button ->
            when (index) {
                0 -> binding.button0.apply {
                    text = button.text
                    setOnClickListener {
                        // The first button hands the entered text to the input handler when one
                        // is set; otherwise it runs its own click action.
                        val inputString = binding.edit.text.toString()
                        // invoke returns Unit, which is never null, so the elvis branch runs
                        // onClick only when no handler is set.
                        onTextInputHandlingButtonClick?.invoke(inputString) ?: button.onClick()
                        // Dismissal follows the action, so the action still sees the dialog and
                        // its input while it is showing.
                        dismiss()
                    }
                    visibility = View.VISIBLE
                }
                1 -> binding.button1.apply {
                    text = button.text
                    // Slots 1 to 4 ignore the text input and just run their own action.
                    setOnClickListener {
                        button.onClick()
                        dismiss()
                    }
                    visibility = View.VISIBLE
                }
                2 -> binding.button2.apply {
                    text = button.text
                    setOnClickListener {
                        button.onClick()
                        dismiss()
                    }
                    visibility = View.VISIBLE
                }
                3 -> binding.button3.apply {
                    text = button.text
                    setOnClickListener {
                        button.onClick()
                        dismiss()
                    }
                    visibility = View.VISIBLE
                }
                4 -> binding.button4.apply {
                    text = button.text
                    setOnClickListener {
                        button.onClick()
                        dismiss()
                    }
                    visibility = View.VISIBLE
                }
            }
        }
    }
}
