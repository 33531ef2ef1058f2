/*
 * Tests whether a trimmed word appears in a comma-separated list.
 */
package com.quanovia.quanovia.utils

object StringUtils {

    fun isStringListed(item: String?, list: String?, separator: String = " "): Boolean {
        val trimmedItem = item?.trim().orEmpty()
        if (item != null && list != null && trimmedItem.isNotEmpty()) {
            for (listItem in list.split(",")) {
                // Entries are lowercased: item "tv" and list "Radio, TV" give true, but item "TV"
                // gives false.
                val listItemTrimmed = listItem.trim().lowercase()
                if (trimmedItem == listItemTrimmed) {
                    return true
                }
            }
        }
        return false
    }

}
