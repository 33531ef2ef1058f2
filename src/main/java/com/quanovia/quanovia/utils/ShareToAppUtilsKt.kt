package com.quanovia.quanovia.utils

// request code for the share app chooser result
const val REQUEST_SHARE_APP = 153
