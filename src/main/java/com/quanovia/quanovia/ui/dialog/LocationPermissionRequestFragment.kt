/*
 * Shows a dialog that explains a location permission request, with the title, description and
 * button text taken from remote config. A tap on the button notifies listener and then dismisses
 * the dialog. The views are looked up lazily through requireView, so they resolve only after
 * onCreateView has returned a view. Once resolved, they keep pointing at that first view.
 */
package com.quanovia.quanovia.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.quanovia.quanovia.R
import com.quanovia.quanovia.utils.FirebaseCfg

class LocationPermissionRequestFragment : DialogFragment() {
    companion object {
        @JvmStatic
        fun newInstance(): LocationPermissionRequestFragment = LocationPermissionRequestFragment()
    }

    var listener: LocationPermissionRequestListener? = null

    private val titleTextView by lazy { requireView().findViewById<TextView>(R.id.titleTextView) }
    private val descriptionTextView by lazy {
        requireView().findViewById<TextView>(R.id.descriptionTextView)
    }
    private val nextButton by lazy { requireView().findViewById<Button>(R.id.nextButton) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.ThemeOverlay_AppCompat_Dialog_Alert)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_location_permission_request, container, false
        )
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The dialog window exists by this point. The dialog is stretched to the full width, and
        // its height follows the content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        titleTextView.text =
            FirebaseCfg.getString("asset_onboarding_auth_location_title")
        descriptionTextView.text = FirebaseCfg.getString(
            "asset_onboarding_auth_location_text"
        )
        nextButton.text = FirebaseCfg.getString("asset_generic_next_text")

        nextButton.setOnClickListener {
            // The listener is optional and is called before dismissal; with none set, the tap only
            // closes the dialog.
            listener?.onNextButtonClick()
            dismiss()
        }
    }
}
