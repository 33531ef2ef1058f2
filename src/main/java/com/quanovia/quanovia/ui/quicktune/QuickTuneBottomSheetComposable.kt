/*
 * Renders the quick-tune bottom sheet: a tappable header with a drag handle and a badged headline,
 * then either an empty-state block or a lazy list of channels. Two thin adapters, one for
 * ScanViewModel and one for PlayerActivityViewModel, collect each view model's isLocated and
 * supportedChannels flows with lifecycle awareness. They forward those values and the view model's
 * selection and header-click handlers to the stateless overload, which does all the layout. That
 * overload decides what to show from isLocated and the list alone, and taps leave only through the
 * two callbacks, so the sheet keeps no state of its own. Smaller helpers supply the list rows, the
 * empty-state wrapper, the header pieces and the text styles.
 */
package com.quanovia.quanovia.ui.quicktune

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.BadgedBox
import androidx.compose.material.Divider
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.quanovia.quanovia.R
import com.quanovia.quanovia.data.network.model.ChannelsResponse
import com.quanovia.quanovia.player.PlayerActivityViewModel
import com.quanovia.quanovia.scan.ScanViewModel
import com.quanovia.quanovia.ui.compose.components.WelrevikSubtitle
import com.quanovia.quanovia.ui.compose.themes.WelrevikTheme
import com.quanovia.quanovia.utils.FirebaseCfg

/**
 * Both flows are collected only while the lifecycle is at least STARTED, and each new value
 * recomposes the sheet. toList() turns whatever collection supportedChannels holds into the List
 * the stateless overload takes.
 */
@Composable
fun QuickTuneBottomSheetComposable(
    viewModel: ScanViewModel
) {
    val isLocated by viewModel.isLocated.collectAsStateWithLifecycle()
    val channels by viewModel.supportedChannels.collectAsStateWithLifecycle()
    QuickTuneBottomSheetComposable(
        isLocated = isLocated,
        list = channels.toList(),
        onChannelSelection = viewModel::onQuickTuneBottomSheetChannelSelected,
        onBottomSheetHeaderClicked = viewModel::onQuickTuneHeaderClicked,
    )
}

/**
 * Same adapter for the player screen. Keep it in step with the ScanViewModel one, since both feed
 * the same stateless overload.
 */
@Composable
fun QuickTuneBottomSheetComposable(
    viewModel: PlayerActivityViewModel
) {
    val isLocated by viewModel.isLocated.collectAsStateWithLifecycle()
    val channels by viewModel.supportedChannels.collectAsStateWithLifecycle()
    QuickTuneBottomSheetComposable(
        isLocated = isLocated,
        list = channels.toList(),
        onChannelSelection = viewModel::onQuickTuneBottomSheetChannelSelected,
        onBottomSheetHeaderClicked = viewModel::onQuickTuneHeaderClicked,
    )
}

/**
 * Default colours and headline text are evaluated at the call site, before the WelrevikTheme
 * wrapper in the body takes effect. headlineText reads FirebaseCfg again on every call that omits
 * it. When not located, the location prompt is shown and the list never is, whatever the list
 * holds. When located with an empty list, none{} is true, so only the no-channels view appears and
 * ChannelList is skipped.
 */
@Composable
fun QuickTuneBottomSheetComposable(
    isLocated: Boolean,
    headlineText: String = FirebaseCfg.getString("asset_quick_tune_title_text"),
    minimumHeaderHeight: Dp = 100.dp,
    list: List<ChannelsResponse> = listOf(),
    response: ChannelsResponse? = null,
    selectedResponse: ChannelsResponse? = null,
    textColor: Color = WelrevikTheme.colors.onPrimary,
    dividerColor: Color = with(WelrevikTheme) { colors.bottomSheetDividerBackgroundColor },
    backgroundColor: Color = WelrevikTheme.colors.primary,
    onChannelSelection: (ChannelsResponse) -> Unit = {},
    onBottomSheetHeaderClicked: () -> Unit = {}
) {
    WelrevikTheme {
        Column(
            Modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = minimumHeaderHeight)
                .background(
                    backgroundColor,
                    with(WelrevikTheme) { shapes.bottomSheet })
        )
        {
            // The whole header area, at least minimumHeaderHeight tall, is the tap target.
            // pointerInput keyed on Unit installs the tap detector once and does not restart it
            // when onBottomSheetHeaderClicked changes between compositions.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = minimumHeaderHeight)
                    .pointerInput(Unit) {
                        detectTapGestures(onTap = { onBottomSheetHeaderClicked() })
                    },
                contentAlignment = Alignment.TopStart
            ) {
                // Box stacks its children, so this handle box and the headline box below overlap;
                // the handle sits centred, 10dp from the top.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .padding(top = 10.dp),
                    contentAlignment = Alignment.TopCenter
                ) {
                    Image(
                        imageVector = ImageVector.vectorResource(id = R.drawable.handle),
                        contentDescription = "handle"
                    )
                }
                // This box is also at least minimumHeaderHeight tall, with 5dp of top padding, so
                // the badged headline ends up centred in the header below the handle.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .defaultMinSize(minHeight = minimumHeaderHeight)
                        .padding(top = 5.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The badge is built by QuickTuneBadgedBoxContent from the same list the body
                    // receives, so it is recomputed whenever the list changes.
                    BadgedBox(
                        badge = { badgeContent(textColor, list, backgroundColor)},
                        content = { headlineContent(headlineText) } )
                }
            }
            when {
                // When located with a non-empty list of which no item is quick-tune, the
                // empty-state view is shown and the channel list below draws no row.
                isLocated && list.none { it.isQuickTune } -> {
                    // No quick-tune channels to display
                    ContentWrapper {
                        NoChannelsComposable()
                    }
                }
                // This branch is checked after the first one, but the two never overlap, because
                // the first requires isLocated.
                !isLocated -> {
                    // Location not yet known
                    ContentWrapper {
                        LocationNotSelectedComposable()
                    }
                }
            }
            // Only channels with isQuickTune set get a row (ChannelListItemContent).
            if (isLocated && list.isNotEmpty()) {
                // An empty list never reaches this point, so for it the empty-state branch above
                // is the only content.
                ChannelList(
                    listItems = list,
                    backgroundColor = backgroundColor,
                    textColor = textColor,
                    dividerColor = dividerColor,
                    onChannelSelection = onChannelSelection)
            }
        }
    }
}

/**
 * Renders one lazy row per list entry, looked up by index. Keys and content types come from
 * ChannelListKey and ChannelListContentType built over the same list, with the key selector taking
 * the channel id. LazyColumn can then keep a row's state tied to its channel when the list
 * reorders.
 */
@Composable
private fun ChannelList(
    listItems: List<ChannelsResponse>,
    backgroundColor: Color,
    textColor: Color,
    dividerColor: Color,
    onChannelSelection: (ChannelsResponse) -> Unit,
) {
    // rememberNestedScrollInteropConnection passes the list's nested scroll events to an enclosing
    // View-based scrolling parent. The LazyColumn's own backgroundColor paints over this Surface
    // colour.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .nestedScroll(rememberNestedScrollInteropConnection())
            .padding(0.dp),
        color = WelrevikTheme.colors.primary,
    ) {
        LazyColumn(
            modifier = Modifier.background(backgroundColor),
            state = rememberLazyListState()
        ) {
            items(
                count = listItems.size,
                key = ChannelListKey({ item -> item.id }, listItems)::invoke,
                contentType = ChannelListContentType(ChannelListDefaultKey()::invoke, listItems)::invoke
            ) { index ->
                ChannelListItemContent(listItems, textColor, dividerColor, backgroundColor, onChannelSelection)(this, index)
            }
        }
    }
}


/**
 * Both header helpers build their content object and invoke it with the BoxScope receiver they
 * were called on.
 */
@Composable
private fun BoxScope.badgeContent(textColor: Color, list: List<ChannelsResponse>, backgroundColor: Color) =
    QuickTuneBadgedBoxContent(textColor, list, backgroundColor)(this)

@Composable
private fun BoxScope.headlineContent(headlineText: String) = QuickTuneHeadlineContent(headlineText)(this)

/**
 * The empty-state bodies are shared lambdas, invoked with the ColumnScope that ContentWrapper
 * supplies.
 */
@Composable
private fun ColumnScope.NoChannelsComposable() = ComposableSingletons.lambda_1(this)

@Composable
private fun ColumnScope.LocationNotSelectedComposable() = ComposableSingletons.lambda_2(this)

/**
 * Modifier.then(modifier) yields the caller's modifier unchanged. The text uses the theme's body1
 * style with its weight forced to bold.
 */
@Composable
internal fun Body1(
    modifier: Modifier = Modifier,
    text: String,
) {
    WelrevikSubtitle(
        text = text,
        style = WelrevikTheme.typography.body1.copy(
            fontWeight = FontWeight.Bold
        ),
        modifier = Modifier.then(modifier),
    )
}

/**
 * Only the text and justified alignment are passed, so every other WelrevikSubtitle setting keeps
 * its default.
 */
@Composable
internal fun Body2(
    text: String,
) {
    WelrevikSubtitle(
        text = text,
        textAlign = TextAlign.Justify
    )
}

/**
 * The 15dp horizontal inset and 40dp bottom space keep empty-state content off the sheet edges and
 * above the bottom of the sheet. The zero top padding adds nothing.
 */
@Composable
private fun ContentWrapper(
    content: @Composable ColumnScope.() -> Unit
) {
    Column(
        modifier = Modifier
            .padding(horizontal = 15.dp)
            .padding(top = 0.dp)
            .padding(bottom = 40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        content()
    }
}

@Composable
internal fun LocationLogo() {
    Image(
        painter = painterResource(id = R.drawable.bg_location_once),
        contentDescription = "Location logo",
        modifier = Modifier.padding(bottom = 30.dp)
    )
}

/**
 * Modifier order matters here. Padding comes first, so the 15dp side insets lie outside both the
 * background and the clickable area, and taps there do nothing. Each row starts with its own 1dp
 * divider, so a divider also appears above the first row.
 */
@Composable
internal fun ChannelListItem(
    response: ChannelsResponse,
    textColor: Color,
    dividerColor: Color,
    backgroundColor: Color,
    onChannelSelection: (ChannelsResponse) -> Unit = {},
) {
    val dim15 = 15.dp
    Column(
        modifier = Modifier
            .padding(horizontal = dim15)
            .background(backgroundColor)
            .clickable { onChannelSelection.invoke(response) },
        verticalArrangement = Arrangement.Center
    ) {
        Divider(color= dividerColor, thickness = 1.dp)
        Spacer(Modifier.height(dim15))
        Row {
            Text(text = response.name, color = textColor)
            // The weighted spacer takes all leftover width, pushing the play icon to the end of
            // the row however long the name is.
            Spacer(Modifier.weight(1f))
            Image(
                imageVector = ImageVector.vectorResource(id = R.drawable.ic_play),
                contentDescription = "control",
                modifier = Modifier.size(24.dp),
                colorFilter = ColorFilter.tint(textColor))
            }
        Spacer(Modifier.height(dim15))
    }
}

/**
 * Previews four states: two located lists, then not located with an empty list (location prompt
 * only), then located with an empty list (no-channels view only).
 */
@Preview
@Composable
private fun PreviewQuickTuneChannelComposable() {
    Column(modifier = Modifier.padding(top = 50.dp)) {
        // Preview of the mixed case: located with one non-quick-tune item, which gets no row.
        QuickTuneBottomSheetComposable(
            true,
            list = listOf(
                ChannelsResponse().apply { id = "1";name = "Play";isQuickTune = true },
                ChannelsResponse().apply { id = "2";name = "ERROR 1";isQuickTune = false },
                ChannelsResponse().apply { id = "3";name = "ERROR 2";isQuickTune = true }
            ),
            response = ChannelsResponse().apply { id = "3"}
        )
        Spacer(Modifier.height(20.dp))
        QuickTuneBottomSheetComposable(
            true,
            list = listOf(
                ChannelsResponse().apply { id = "1";name = "Play";isQuickTune = true },
                ChannelsResponse().apply { id = "2";name = "ERROR 1";isQuickTune = false },
                ChannelsResponse().apply { id = "3";name = "ERROR 2";isQuickTune = true }
            )
        )
        Spacer(Modifier.height(20.dp))
        QuickTuneBottomSheetComposable(false, "QuickTune", list = listOf())
        Spacer(Modifier.height(20.dp))
        QuickTuneBottomSheetComposable(true, "QuickTune", list = listOf())
    }
}
