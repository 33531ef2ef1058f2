/*
 * Shows a channel search screen with a headline above a search box that offers matching channel
 * names as suggestions. The first overload reads the query text and the filtered list from the
 * player view model, then passes them with the model's change and selection handlers to the
 * second, stateless overload. The stateless overload only renders what it is given and forwards
 * user input through its callbacks. When it first appears, it focuses the search box and raises
 * the soft keyboard.
 */
package com.quanovia.quanovia.shortsession

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.quanovia.quanovia.player.PlayerActivityViewModel
import com.quanovia.quanovia.ui.compose.components.WelrevikHeadline
import com.quanovia.quanovia.ui.compose.components.WelrevikTextSearchBox
import com.quanovia.quanovia.ui.compose.themes.WelrevikTheme
import com.quanovia.quanovia.utils.FirebaseCfg

@Composable
fun ChannelQueryComposable(viewModel: PlayerActivityViewModel){

    // Collects only while the lifecycle is at least started, and each new query value recomposes
    // this function.
    val queriedChannelName by viewModel.searchedChannelName.collectAsStateWithLifecycle()
    // Not remembered, so the list is recomputed on every recomposition, including each change to
    // the query.
    val filteredChannelList = viewModel.filteredChannelList()
    ChannelQueryComposable(
        value = queriedChannelName,
        matches = filteredChannelList,
        onValueChange = remember(viewModel){viewModel::onChannelQueryValueChanged},
        onItemSelection = remember(viewModel){viewModel::onChannelQueryItemSelected}
    )

}

@Composable
fun ChannelQueryComposable(headlineText: String = FirebaseCfg.getString("asset_short_session_feedback_channel_query_headline_text"),
                           searchBoxHintText: String = FirebaseCfg.getString("asset_short_session_feedback_channel_query_hint_text"),
                           value: String = "",
                           matches: List<String> = listOf(),
                           onValueChange: (String) -> Unit = {},
                           onItemSelection: (String) -> Unit = {},
) {
    // One requester survives recompositions and is handed to the search box, so the focus request
    // below targets that box.
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    // Focus the search box and open the keyboard once shown
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
        // The controller can be null, in which case only focus is requested.
        keyboardController?.show()
    }
    WelrevikTheme {
        Column(modifier = Modifier.padding(horizontal = 45.dp, vertical = 0.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Spacer(modifier = Modifier.size(18.dp))
            WelrevikHeadline(text = headlineText)
            Spacer(modifier = Modifier.size(18.dp))
            // Suggestions are shown exactly as passed, because no filtering happens here, and a
            // search action is reported as an item selection.
            WelrevikTextSearchBox(
                modifier = Modifier.fillMaxWidth(),
                query = value,
                placeholder = searchBoxHintText,
                suggestions = matches,
                onValueChange = onValueChange,
                onSearch = onItemSelection,
                focusRequester = focusRequester
            )
        }
    }
}

@Preview
@Composable
private fun PreviewChannelQueryComposable(){
    Column(modifier = Modifier.padding(bottom = 20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        ChannelQueryComposable(headlineText = "Which channel\ndid you try to scan?", searchBoxHintText = "Write the channel")
        // The preview's matches include names not starting with "FO", which shows that the caller
        // owns the filtering.
        ChannelQueryComposable(headlineText = "Which channel\ndid you try to scan?", searchBoxHintText = "Write the channel", value = "FO", matches = listOf("CNN", "ABC", "FOX NEWS"))
    }

}
