/*
 * Shows a full-height, non-draggable bottom sheet that lists the channels from the ChannelsObject
 * given to newInstance. The list is capped by a remote-config maximum, with a button that reveals
 * the rest. Tapping a row sets a flag, dismisses the sheet and then notifies
 * onChannelSelectedListener. onDismiss reads that flag, so onDismissListener fires only when the
 * sheet closes without a selection. The binding exists only between onCreateView and
 * onDestroyView.
 */
package com.quanovia.quanovia.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.quanovia.quanovia.R
import com.quanovia.quanovia.data.network.model.AudioChannel
import com.quanovia.quanovia.databinding.FragmentAlternativeChannelsBinding
import com.quanovia.quanovia.helpers.hide
import com.quanovia.quanovia.helpers.show
import com.quanovia.quanovia.utils.EventUtils
import com.quanovia.quanovia.utils.FirebaseCfg

class AlternativeChannelsListFragment : BottomSheetDialogFragment() {
    companion object {
        @JvmStatic
        fun newInstance(channelsObject: ChannelsObject) = AlternativeChannelsListFragment().apply {
            val bundle = Bundle()
            bundle.putParcelable(ARG_CHANNELS_OBJECT, channelsObject)
            arguments = bundle
        }
    }

    private lateinit var channelsObject: ChannelsObject

    private var nullableBinding: FragmentAlternativeChannelsBinding? = null

    private val binding
        get() = nullableBinding!!

    /**
     * The flag is set before dismiss() because onDismiss checks it to suppress onDismissListener.
     */
    private var alternativeChannelsAdapter =
        AlternativeChannelsAdapter(onChannelSelected = { channelSelected ->
            selectChannelBeforeDismiss = true
            dismiss()
            onChannelSelectedListener?.onChannelSelected(channelSelected)
        })

    var onChannelSelectedListener: OnChannelSelectedListener? = null
    var onDismissListener: OnDismissListener? = null

    private var selectChannelBeforeDismiss = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AcrBottomSheetDialogTheme)

        // The argument is required, and the !! throws if no ChannelsObject was stored under the
        // key.
        channelsObject = arguments?.getParcelable<ChannelsObject>(ARG_CHANNELS_OBJECT)!!
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        nullableBinding = FragmentAlternativeChannelsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This drops the reference to the destroyed views; reading binding after this throws.
        nullableBinding = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        if (selectChannelBeforeDismiss == false) {
            onDismissListener?.onDismiss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        EventUtils.logEvent("select_channel", Bundle().apply {
            putString("origin", "alternative_channels")
        })

        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = alternativeChannelsAdapter
        }
        binding.alternativeChannelTitleTextView.text =
            FirebaseCfg.getString("asset_alternative_channel_title")
        binding.loadMoreButton.text =
            FirebaseCfg.getString("asset_alternative_channel_load_more_button")
        binding.closeButton.setOnClickListener { dismiss() }

        val maximum = FirebaseCfg.getInt("param_maximum_alternative_channels_dialog")
        // For example, with a maximum of 5 and 8 channels, the first 5 are shown and the load more
        // button appears. With 5 or fewer channels, the full list is shown and this code does not
        // show the button.
        if (maximum >= channelsObject.channels.size) {
            alternativeChannelsAdapter.submitData(channelsObject.channels)
        } else {
            alternativeChannelsAdapter.submitData(
                newListWithMaxItems(channelsObject.channels, maximum)
            )

            binding.loadMoreButton.show()
            // Loading more resubmits the complete list, so every row is redrawn rather than new
            // rows being appended.
            binding.loadMoreButton.setOnClickListener {
                alternativeChannelsAdapter.submitData(channelsObject.channels)
                binding.loadMoreButton.hide()
            }
        }
    }

    private fun newListWithMaxItems(
        channels: List<AudioChannel>,
        maximumItems: Int
    ): List<AudioChannel> {
        // From the caller, maximumItems is always below the size. A negative maximum gives an
        // empty range and so an empty list.
        if (maximumItems > channels.size) return channels

        return mutableListOf<AudioChannel>().apply {
            for (i in 0 until maximumItems) this.add(channels[i])
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bottomSheetDialog = super.onCreateDialog(savedInstanceState)
        // The sizing runs on show, once the sheet's container view exists.
        bottomSheetDialog.setOnShowListener { dialog ->
            setupFullHeight(dialog as BottomSheetDialog)
        }
        return bottomSheetDialog
    }

    /**
     * Maximize the dialog height.
     */
    private fun setupFullHeight(bottomSheetDialog: BottomSheetDialog) {
        val bottomSheet =
            bottomSheetDialog.findViewById<View>(com.quanovia.quanovia.R.id.design_bottom_sheet) as FrameLayout
        val behavior = BottomSheetBehavior.from(bottomSheet)
        behavior.isDraggable = false

        val layoutParams = bottomSheet.layoutParams
        // Setting the height to the display height and then forcing the expanded state keeps the
        // sheet from opening partly collapsed.
        layoutParams?.height = windowHeight

        bottomSheet.layoutParams = layoutParams
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private val windowHeight: Int
        get() {
            val displayMetrics = DisplayMetrics()
            (context as Activity?)?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
            return displayMetrics.heightPixels
        }
}
