/*
 * Renders the body of the referral screen as one centered, vertically scrolling column inside a
 * Box: a title, a subtitle and a countdown built from remainingTime. After that,
 * hasActiveRound(remainingTime) decides between two branches. One branch shows the QR sharing
 * section and the entry-count details. The other shows only the not-active message. All expansion
 * states, click callbacks and counts come from the caller, so this code keeps no state of its own.
 */
package com.quanovia.quanovia.referral

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import com.quanovia.quanovia.ui.compose.components.CountdownComposable
import com.quanovia.quanovia.ui.compose.components.WelrevikHeadline
import com.quanovia.quanovia.ui.compose.components.WelrevikSubtitle
import com.quanovia.quanovia.ui.compose.themes.WelrevikTheme
import com.quanovia.quanovia.ui.state.ExpansionState
import com.quanovia.quanovia.utils.TimeMissing

/**
 * Being a BoxScope extension, this can only be called inside a Box. When remainingTime is null,
 * every countdown field passed below is null too.
 */
@Composable
fun BoxScope.Content(
    padding: Dp,
    scrollState: ScrollState,
    titleLabel: String,
    subtitleLabel: String,
    remainingTime: TimeMissing?,
    clickBelowLabel: String,
    friendQrCodeImage: Bitmap?,
    businessQrCodeImage: Bitmap?,
    friendButtonState: ExpansionState,
    businessButtonState: ExpansionState,
    onFriendButtonClick: () -> Unit,
    onBusinessButtonClick: () -> Unit,
    onShareButtonClick: () -> Unit,
    totalEntryCount: Int?,
    venueInviteCount: Int?,
    venueEntryCount: Int?,
    userInviteCount: Int?,
    userEntryCount: Int?,
    detailsButtonState: ExpansionState,
    onDetailsButtonClick: () -> Unit,
    notActiveLabel: String
) {
    // The side padding here is half of padding, so 16.dp gives 8.dp on each side. The ScrollState
    // belongs to the caller, so the scroll position lasts only as long as the caller keeps the
    // same instance.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = padding / 2)
            .background(WelrevikTheme.colors.background)
            .verticalScroll(scrollState),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(padding / 2))
        // Title
        WelrevikHeadline(
            text = titleLabel,
            color = WelrevikTheme.colors.primary,
            style = WelrevikTheme.typography.h4.copy(
                fontWeight = FontWeight.Bold
            )
        )
        // Body Text
        WelrevikSubtitle(text = subtitleLabel)
        // Time
        CountdownComposable(
            modifier = Modifier.padding(vertical = padding),
            days = remainingTime?.days,
            hours = remainingTime?.hours,
            minutes = remainingTime?.minutes,
            seconds = remainingTime?.seconds
        )
        // Round active?
        if (hasActiveRound(remainingTime)) {
            // This prompt and everything up to the else branch appear only while hasActiveRound
            // returns true for remainingTime.
            WelrevikSubtitle(text = clickBelowLabel)
            Spacer(modifier = Modifier.height(padding / 2))
            // Sharing
            SharingBox(
                padding,
                friendQrCodeImage,
                businessQrCodeImage,
                friendButtonState,
                businessButtonState,
                onFriendButtonClick,
                onBusinessButtonClick,
                onShareButtonClick
            )
            // A full padding gap separates sharing from details, twice the half-padding gaps used
            // elsewhere. The nullable counts below go to DetailsBox unchanged.
            Spacer(modifier = Modifier.height(padding))
            // Details
            DetailsBox(
                padding,
                totalEntryCount,
                venueInviteCount,
                venueEntryCount,
                userInviteCount,
                userEntryCount,
                detailsButtonState,
                onDetailsButtonClick
            )
            Spacer(modifier = Modifier.height(padding / 2))
        } else {
            // This nested column adds another half padding on each side. With padding 16.dp, the
            // not-active label therefore sits 8 + 8 = 16.dp from each edge.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = padding / 2)
                    .background(WelrevikTheme.colors.background),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The not-active label is the only content shown when no round is active.
                WelrevikSubtitle(text = notActiveLabel)
            }
        }
    }
}
