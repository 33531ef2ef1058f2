package com.quanovia.quanovia.ui.dialog

// argument key for the ChannelsObject passed to the fragment
const val ARG_CHANNELS_OBJECT = "argument_channels_object"
