/*
 * Holds one dialog button's label, style and click handler for ButtonViewHolder to bind.
 */
package com.quanovia.quanovia.ui.dialog

import android.view.View

data class DialogButton(var text: String, var type: ButtonType, var onClickListener: View.OnClickListener)
