/*
 * Builds the referral screen in Jetpack Compose from a view model's state flows, remote-config
 * text and caller-owned expansion states. The view-model overload collects each flow with
 * lifecycle awareness and forwards the values and click handlers to a stateless overload, which
 * can also be driven directly by previews. The stateless overload wraps the layout in a progress
 * container that blocks while fetching. DetailsBox and SharingBox only read expansion states and
 * report taps, so any toggling happens in whoever supplies the callbacks.
 */
package com.quanovia.quanovia.referral

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.quanovia.quanovia.R
import com.quanovia.quanovia.ui.compose.components.BlockingProgressContainer
import com.quanovia.quanovia.ui.compose.components.ExpansionButton
import com.quanovia.quanovia.ui.compose.components.ExpansionIcon
import com.quanovia.quanovia.ui.compose.components.NumberBadge
import com.quanovia.quanovia.ui.compose.components.WelrevikSectionBox
import com.quanovia.quanovia.ui.compose.components.WelrevikSubtitle
import com.quanovia.quanovia.ui.compose.themes.WelrevikTheme
import com.quanovia.quanovia.ui.state.ExpansionState
import com.quanovia.quanovia.ui.state.FetchingState
import com.quanovia.quanovia.utils.FirebaseCfg
import com.quanovia.quanovia.utils.TimeMissing
import com.quanovia.quanovia.utils.isNotNull
import com.quanovia.quanovia.utils.isPositive

@Composable
fun ReferralComposable(viewModel: ReferralViewModel) {
    // Each value is read from lifecycle-aware collection, so a change in any flow recomposes this
    // screen with the new value; the handlers are passed as method references so taps reach the
    // view model unchanged.
    ReferralComposable(
        remainingTime = viewModel.remainingTime.collectAsStateWithLifecycle().value,
        friendQrCodeImage = viewModel.friendQrCodeImage.collectAsStateWithLifecycle().value,
        businessQrCodeImage = viewModel.businessQrCodeImage.collectAsStateWithLifecycle().value,
        totalEntryCount = viewModel.totalEntryCount.collectAsStateWithLifecycle().value,
        venueInviteCount = viewModel.venueInviteCount.collectAsStateWithLifecycle().value,
        venueEntryCount = viewModel.venueEntryCount.collectAsStateWithLifecycle().value,
        userInviteCount = viewModel.userInviteCount.collectAsStateWithLifecycle().value,
        userEntryCount = viewModel.userEntryCount.collectAsStateWithLifecycle().value,
        friendButtonState = viewModel.friendButtonState.collectAsStateWithLifecycle().value,
        businessButtonState = viewModel.businessButtonState.collectAsStateWithLifecycle().value,
        detailsButtonState = viewModel.detailsButtonState.collectAsStateWithLifecycle().value,
        onFriendButtonClick = viewModel::onFriendButtonClick,
        onBusinessButtonClick = viewModel::onBusinessButtonClick,
        onDetailsButtonClick = viewModel::onDetailsButtonClick,
        onShareButtonClick = viewModel::onShareButtonClick,
        fetchingState = viewModel.fetchingState.collectAsStateWithLifecycle().value
    )
}

/**
 * Every parameter has a default, so the screen can be drawn with no data: counts and images are
 * null, all sections are collapsed and fetching is Completed, which means nothing is blocked.
 */
@Composable
fun ReferralComposable(
    remainingTime: TimeMissing? = null,
    friendQrCodeImage: Bitmap? = null,
    businessQrCodeImage: Bitmap? = null,
    totalEntryCount: Int? = null,
    venueInviteCount: Int? = null,
    venueEntryCount: Int? = null,
    userInviteCount: Int? = null,
    userEntryCount: Int? = null,
    friendButtonState: ExpansionState = ExpansionState.Collapsed,
    businessButtonState: ExpansionState = ExpansionState.Collapsed,
    detailsButtonState: ExpansionState = ExpansionState.Collapsed,
    onFriendButtonClick: () -> Unit = {},
    onBusinessButtonClick: () -> Unit = {},
    onDetailsButtonClick: () -> Unit = {},
    onShareButtonClick: () -> Unit = {},
    fetchingState: FetchingState = FetchingState.Completed
) {
    val scrollState = rememberScrollState()
    // Each remote-config text is remembered, so it is read once when this composable enters
    // composition and is not read again on recomposition.
    val title = remember { FirebaseCfg.getString("asset_menu_referral_text") }
    val subtitle = remember { FirebaseCfg.getString("asset_referral_subtitle_text") }
    val clickBelow = remember { FirebaseCfg.getString("asset_referral_click_below") }
    val notActive = remember { FirebaseCfg.getString("asset_referral_not_active") }
    WelrevikTheme {
        // One base spacing drives the screen margins, the countdown padding, the gaps between
        // blocks (full or half) and the section insets.
        val padding = 40.dp
        // The blocking overlay is active only while fetching is Ongoing; Completed and any other
        // state show the content as usual.
        BlockingProgressContainer(fetchingState == FetchingState.Ongoing) {
            Content(
                padding, scrollState, title, subtitle, remainingTime, clickBelow, friendQrCodeImage,
                businessQrCodeImage, friendButtonState, businessButtonState, onFriendButtonClick,
                onBusinessButtonClick, onShareButtonClick, totalEntryCount, venueInviteCount,
                venueEntryCount, userInviteCount, userEntryCount, detailsButtonState,
                onDetailsButtonClick, notActive
            )
        }
    }
}

/**
 * Only a non-null remaining time that is also positive counts as an active round; null gives
 * false.
 */
internal fun hasActiveRound(remainingTime: TimeMissing?) = remainingTime.isNotNull() && remainingTime.isPositive()

/**
 * Draws one labelled row with an invites badge and an entries badge, followed by a divider; null
 * counts are passed straight to NumberBadge.
 */
@Composable
private fun EntriesDetailRow(
    title: String, invites: Int? = null, entries: Int? = null
) {
    val invitesTitle = remember { FirebaseCfg.getString("asset_referral_invites") }
    val entriesTitle = remember { FirebaseCfg.getString("asset_referral_entries") }
    val themeTextColor = WelrevikTheme.colors.onPrimary
    // The theme colour is captured once on first composition and kept for later recompositions of
    // this row.
    val textColor = remember { themeTextColor }
    // Screens 400dp wide or narrower get the compact sizes: a 40 badge instead of 45, 14sp titles
    // instead of 18sp, 8dp label gaps instead of 10dp, and a 20dp gap between the two pairs
    // instead of 35dp.
    val isVerySmallScreen = LocalConfiguration.current.screenWidthDp <= 400
    val badgeSize = if (isVerySmallScreen) 40 else 45
    Column(modifier = Modifier.fillMaxWidth()) {
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            // The title is anchored at the start and the badge row at the end of the same Box, so
            // they share one line and are not laid out side by side by a Row.
            Text(
                modifier = Modifier.align(Alignment.CenterStart),
                text = title,
                color = textColor,
                fontSize = if (isVerySmallScreen) 14.sp else 18.sp,
                textAlign = TextAlign.Left
            )
            Row(modifier = Modifier.align(Alignment.CenterEnd), verticalAlignment = Alignment.CenterVertically) {
                NumberBadge(number = invites, size = badgeSize)
                Spacer(Modifier.width(if (isVerySmallScreen) 8.dp else 10.dp))
                Text(text = invitesTitle, color = textColor, style = WelrevikTheme.typography.caption)
                Spacer(Modifier.width(if (isVerySmallScreen) 20.dp else 35.dp))
                NumberBadge(number = entries, size = badgeSize)
                Spacer(Modifier.width(if (isVerySmallScreen) 8.dp else 10.dp))
                Text(text = entriesTitle, color = textColor, style = WelrevikTheme.typography.caption)
            }
        }
        // The 20dp vertical padding puts space above and below the 2dp line, which separates one
        // row from the next.
        Divider(
            modifier = Modifier.padding(vertical = 20.dp),
            color = with(WelrevikTheme) { colors.dividerColor },
            thickness = 2.dp
        )
    }
}

/**
 * Shows the user's total entries and, when expanded, the venue and user breakdowns; the toggle
 * under them only calls onDetailsButtonClick, so the caller must change detailsButtonState for the
 * rows to appear.
 */
@Composable
internal fun DetailsBox(
    padding: Dp,
    totalEntryCount: Int? = null,
    venueInviteCount: Int? = null,
    venueEntryCount: Int? = null,
    userInviteCount: Int? = null,
    userEntryCount: Int? = null,
    detailsButtonState: ExpansionState,
    onDetailsButtonClick: () -> Unit
) {
    val yourTotal = remember { FirebaseCfg.getString("asset_referral_your_total_entries") }
    val venues = remember { FirebaseCfg.getString("asset_referral_venue") }
    val users = remember { FirebaseCfg.getString("asset_referral_users") }
    val fullDetails = remember { FirebaseCfg.getString("asset_referral_full_details") }

    // The inset is 60% of the base spacing, so with a base of 40dp the box is inset by 24dp.
    WelrevikSectionBox(modifier = Modifier.padding((padding.value * 0.6).dp)) {

        WelrevikSubtitle(
            text = yourTotal,
            style = WelrevikTheme.typography.h5
        )

        Spacer(Modifier.height(10.dp))

        // The total badge is fixed at 85, larger than the 40 or 45 used in the breakdown rows.
        NumberBadge(number = totalEntryCount, size = 85)
        Spacer(Modifier.height(20.dp))


        // Any state other than Expanded hides both breakdown rows.
        val showDetails = detailsButtonState == ExpansionState.Expanded
        if (showDetails) {
            Spacer(Modifier.height(10.dp))
            EntriesDetailRow(venues, venueInviteCount, venueEntryCount)
            EntriesDetailRow(users, userInviteCount, userEntryCount)
            Spacer(Modifier.height(10.dp))
        }

        // The toggle sits after the optional rows, so expanding pushes it down below the
        // breakdown.
        Row(verticalAlignment = Alignment.Top) {
            WelrevikSubtitle(text = fullDetails)
            Spacer(Modifier.width(10.dp))
            ExpansionIcon(detailsButtonState, onClick = onDetailsButtonClick)
        }
    }
}

/**
 * Offers two sharing targets, friends and businesses, and when either is expanded shows its
 * prompt, its QR code and a share icon.
 */
@Composable
internal fun SharingBox(
    padding: Dp,
    friendQrCodeImage: Bitmap? = null,
    businessQrCodeImage: Bitmap? = null,
    friendButtonState: ExpansionState,
    businessButtonState: ExpansionState,
    onFriendButtonClick: () -> Unit,
    onBusinessButtonClick: () -> Unit,
    onShareButtonClick: () -> Unit
) {
    val friends = remember { FirebaseCfg.getString("asset_referral_friends") }
    // This reads the same config key as the venues label in DetailsBox, so both show the same
    // text.
    val business = remember { FirebaseCfg.getString("asset_referral_venue") }
    val shareWithFriends = remember { FirebaseCfg.getString("asset_referral_share_with_friend") }
    val shareWithBusiness = remember { FirebaseCfg.getString("asset_referral_share_with_business") }
    val shareViaQrCode = remember { FirebaseCfg.getString("asset_referral_share_qr") }
    val shareVia = remember { FirebaseCfg.getString("asset_referral_share_via") }

    WelrevikSectionBox(modifier = Modifier.padding((padding.value * 0.6).dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            ExpansionButton(friends, friendButtonState, onClick = onFriendButtonClick)
            // The full base spacing separates the two buttons.
            Spacer(Modifier.width(padding))
            ExpansionButton(business, businessButtonState, onClick = onBusinessButtonClick)
        }

        val showFriendDetails = friendButtonState == ExpansionState.Expanded
        val showBusinessDetails = businessButtonState == ExpansionState.Expanded
        // If both states are Expanded, the friend prompt and the friend QR code are shown, because
        // each choice tests the friend state first.
        if (showFriendDetails || showBusinessDetails) {

            Spacer(Modifier.height(padding))

            WelrevikSubtitle(text = if (showFriendDetails) shareWithFriends else shareWithBusiness)

            // Half the base spacing is used between the inner blocks, which is 20dp with a base of
            // 40dp.
            Spacer(Modifier.height(padding / 2))

            WelrevikSubtitle(
                text = shareViaQrCode,
                style = WelrevikTheme.typography.h5
            )

            Spacer(Modifier.height(padding / 2))

            // The white 250dp square is drawn even when the chosen bitmap is null, so a missing QR
            // code leaves an empty white box of the same size.
            Box(Modifier.background(Color.White).size(250.dp), contentAlignment = Alignment.TopStart) {
                val image = if (showFriendDetails) friendQrCodeImage else if (showBusinessDetails) businessQrCodeImage else null
                // The bitmap is converted on every recomposition and scaled with Fit, so the whole
                // code stays visible inside the square without cropping.
                image?.let { bitmap ->
                    Image(
                        bitmap = bitmap.asImageBitmap(),
                        contentDescription = "QR",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit
                    )
                }
            }

            Spacer(Modifier.height(padding / 2))

            WelrevikSubtitle(text = shareVia)

            Spacer(Modifier.height(10.dp))

            // The share drawable is the tap target, and the tap calls onShareButtonClick with no
            // arguments.
            Image(
                imageVector = ImageVector.vectorResource(R.drawable.share_button),
                contentDescription = "share",
                modifier = Modifier.clickable(onClick = { onShareButtonClick() })
            )
        }
    }
}

/**
 * Renders two screens stacked in one column to compare the empty state with a populated one.
 */
@Preview
@Composable
private fun PreviewReferralComposable() {
    Column(modifier = Modifier.fillMaxWidth()) {
        // Every parameter is left at its default, so this shows null counts, collapsed sections
        // and no blocking overlay.
        ReferralComposable()
        Spacer(Modifier.height(0.dp))
        // Only the time and counts are set here, so the QR images stay null and all sections stay
        // collapsed.
        ReferralComposable(
            remainingTime = TimeMissing(10, 20, 33, 40),
            totalEntryCount = 25,
            venueInviteCount = 15,
            venueEntryCount = 10,
            userInviteCount = 17,
            userEntryCount = 15,
        )
    }
}
