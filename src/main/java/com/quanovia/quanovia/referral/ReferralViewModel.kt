/*
 * Drives a referral screen by loading the current referral round once, when the ViewModel is
 * created, and exposing it as StateFlows. A successful repository callback copies the response
 * into private fields and count flows, then renders the friend and business URLs as QR bitmaps.
 * Only after that does it mark fetching Completed and start a countdown that recomputes once per
 * second. The click handlers toggle three expansion states, and expanding the friend or business
 * panel disables the other one. The share handler sends the URL that matches the expanded panel,
 * so it depends on that coupled state.
 */
package com.quanovia.quanovia.referral

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.quanovia.quanovia.data.model.api.requests.ReferralResponseBody
import com.quanovia.quanovia.data.network.ReferralRepository
import com.quanovia.quanovia.logging.Log
import com.quanovia.quanovia.ui.state.ExpansionState
import com.quanovia.quanovia.ui.state.FetchingState
import com.quanovia.quanovia.ui.system.showSystemShareViaOtherApp
import com.quanovia.quanovia.utils.EventUtils
import com.quanovia.quanovia.utils.FirebaseCfg
import com.quanovia.quanovia.utils.NullSafeUtils
import com.quanovia.quanovia.utils.TimeMissing
import com.quanovia.quanovia.utils.isPositive
import com.quanovia.quanovia.utils.timeMissing

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ReferralViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Read on every countdown tick and stays 0 until a response has been applied, so the countdown
     * must start only after updateFromLatestData has run.
     */
    private var roundEnd: Long = 0
    private var roundId: Int = 0
    /**
     * These start empty and are set from the response. They are the text encoded into the QR
     * bitmaps and the body of the share intent.
     */
    private var friendUrl: String = ""
    private var businessUrl: String = ""

    /**
     * Null until startCountdownLoop first runs, which happens only after a successful fetch.
     */
    private val _remainingTime = MutableStateFlow<TimeMissing?>(null)
    private val _friendQrCodeImage = MutableStateFlow<Bitmap?>(null)
    private val _businessQrCodeImage = MutableStateFlow<Bitmap?>(null)
    /**
     * All counts stay null until a response has been applied, so a null value means "not loaded
     * yet" and never "zero".
     */
    private val _totalEntryCount = MutableStateFlow<Int?>(null)
    private val _venueInviteCount = MutableStateFlow<Int?>(null)
    private val _venueEntryCount = MutableStateFlow<Int?>(null)
    private val _userInviteCount = MutableStateFlow<Int?>(null)
    private val _userEntryCount = MutableStateFlow<Int?>(null)

    /**
     * Starts as Ongoing, so collectors see a loading state even before fetchLatestData's first
     * coroutine runs.
     */
    private val _fetchingState = MutableStateFlow(FetchingState.Ongoing)

    /**
     * Friend and business are coupled: while one is Expanded the other is Disabled, so at most one
     * of them is open. Details is independent.
     */
    private val _friendButtonState = MutableStateFlow(ExpansionState.Collapsed)
    private val _businessButtonState = MutableStateFlow(ExpansionState.Collapsed)
    private val _detailsButtonState = MutableStateFlow(ExpansionState.Collapsed)

    val remainingTime: StateFlow<TimeMissing?> = _remainingTime
    val friendQrCodeImage: StateFlow<Bitmap?> = _friendQrCodeImage
    val businessQrCodeImage: StateFlow<Bitmap?> = _businessQrCodeImage
    val totalEntryCount: StateFlow<Int?> = _totalEntryCount
    val venueInviteCount: StateFlow<Int?> = _venueInviteCount
    val venueEntryCount: StateFlow<Int?> = _venueEntryCount
    val userInviteCount: StateFlow<Int?> = _userInviteCount
    val userEntryCount: StateFlow<Int?> = _userEntryCount

    val friendButtonState: StateFlow<ExpansionState> = _friendButtonState
    val businessButtonState: StateFlow<ExpansionState> = _businessButtonState
    val detailsButtonState: StateFlow<ExpansionState> = _detailsButtonState

    val fetchingState: StateFlow<FetchingState> = _fetchingState

    /**
     * The fetch starts here and never again, so the flows above fill in asynchronously after
     * construction.
     */
    init {
        fetchLatestData()
    }

    fun onFriendButtonClick() {
        viewModelScope.launch {

            EventUtils.logEvent("click_friends_button_referral_screen")

            // Trace: Collapsed gives friend Expanded and business Disabled, and a second click
            // collapses both. A Disabled friend panel falls into else, so it cannot open while
            // business is expanded.
            when (_friendButtonState.value) {
                ExpansionState.Expanded -> {
                    _friendButtonState.value = ExpansionState.Collapsed
                    _businessButtonState.value = ExpansionState.Collapsed
                }
                ExpansionState.Collapsed -> {
                    _friendButtonState.value = ExpansionState.Expanded
                    _businessButtonState.value = ExpansionState.Disabled
                }
                else -> { }
            }
        }
    }

    fun onBusinessButtonClick() {
        viewModelScope.launch {

            EventUtils.logEvent("click_business_button_referral_screen")

            // This mirrors onFriendButtonClick with the roles swapped, which keeps the
            // one-panel-open rule from both sides.
            when (_businessButtonState.value) {
                ExpansionState.Expanded -> {
                    _businessButtonState.value = ExpansionState.Collapsed
                    _friendButtonState.value = ExpansionState.Collapsed
                }
                ExpansionState.Collapsed -> {
                    _businessButtonState.value = ExpansionState.Expanded
                    _friendButtonState.value = ExpansionState.Disabled
                }
                else -> { }
            }
        }
    }

    fun onDetailsButtonClick() {
        viewModelScope.launch {

            EventUtils.logEvent("click_full_details_referral_screen")

            // Only the details state changes. Nothing in this class sets it to Disabled, so the
            // else branch is unreachable here.
            when (_detailsButtonState.value) {
                ExpansionState.Expanded -> {
                    _detailsButtonState.value = ExpansionState.Collapsed
                }
                ExpansionState.Collapsed -> {
                    _detailsButtonState.value = ExpansionState.Expanded
                }
                else -> { }
            }
        }
    }

    fun onShareButtonClick() {
        viewModelScope.launch {

            EventUtils.logEvent("click_share_via_social_button")

            // The friend URL is shared only when the friend panel is Expanded. In every other
            // state, including both panels collapsed, businessUrl is sent, and it may still be
            // empty if no data has arrived.
            showSystemShareViaOtherApp(
                context = getApplication<Application>().applicationContext,
                chooserTitle = FirebaseCfg.getString("asset_menu_share_text"),
                body = if (_friendButtonState.value == ExpansionState.Expanded) { friendUrl } else { businessUrl }
            )
        }
    }

    /**
     * With null data every field keeps its previous value, but the QR codes are still regenerated
     * and onFinish still runs, so a null success response ends as Completed.
     */
    private fun updateFromLatestData(data: ReferralResponseBody?, onFinish: () -> Unit) {
        viewModelScope.launch {

            data?.let {
                roundEnd = NullSafeUtils.safe(it.roundEnd)
                roundId = NullSafeUtils.safe(it.roundId)
                friendUrl = NullSafeUtils.safe(it.friends?.url)
                businessUrl = NullSafeUtils.safe(it.business?.url)
                // The counts are published as each line runs, so a collector may briefly see new
                // totals next to old per-group values.
                _totalEntryCount.value = NullSafeUtils.safe(it.totalEntries)
                _userEntryCount.value = NullSafeUtils.safe(it.friends?.entries)
                _userInviteCount.value = NullSafeUtils.safe(it.friends?.invites)
                _venueEntryCount.value = NullSafeUtils.safe(it.business?.entries)
                _venueInviteCount.value = NullSafeUtils.safe(it.business?.invites)
            }

            // This runs after the URLs are assigned, so the bitmaps encode the new values. It runs
            // on viewModelScope's main dispatcher, so encoding two 256x256 codes takes place on
            // that thread.
            updateQrCodeImages()

            // Called last, so Completed is never published before both bitmaps are set.
            onFinish()

            Log.i(TAG, "Referral round end ms timestamp: $roundEnd")
        }
    }

    private fun fetchLatestData() {

        // This re-asserts Ongoing in a separate coroutine. It matters only if fetchLatestData were
        // called after a previous result.
        viewModelScope.launch {
            _fetchingState.value = FetchingState.Ongoing
        }

        viewModelScope.launch {
            // Exactly one of the three callbacks decides the final fetchingState: Completed,
            // NoData or Failed. Only the success path starts the countdown.
            ReferralRepository.getCurrentRound(

                onSuccess = { data ->

                    Log.i(TAG, "Referral round data received:    $data")

                    updateFromLatestData(data) {
                        // The countdown starts only here, after roundEnd holds the response value,
                        // and not from the zero it had at construction.
                        viewModelScope.launch {
                            _fetchingState.value = FetchingState.Completed
                            startCountdownLoop()
                        }
                    }
                },

                onDataUnavailable = {
                    _fetchingState.value = FetchingState.NoData
                    Log.i(TAG, "No current referral round")
                },

                onFailure = {
                    _fetchingState.value = FetchingState.Failed
                    Log.i(TAG, "Failed to get referral data")
                },
            )
        }
    }

    /**
     * Converts a string into a QR code image represented by a Bitmap.
     *
     * The QR code is generated using the ZXing library. It takes a string and
     * returns a Bitmap of the QR code, drawn in black on a white background.
     * If the QR code generation fails, the method returns null.
     *
     * @param text The string that will be encoded in the QR code.
     * @return The generated QR code as a Bitmap or null if the generation failed.
     */
    private fun makeQrCodeForText(text: String): Bitmap? =

        QRCodeWriter().run {

            // WriterException and IllegalArgumentException (empty text) are caught and turned into
            // a null bitmap. Any other exception from encode propagates to the caller.
            try {
                // Generate the QR code BitMatrix representation with specified size
                encode(text, BarcodeFormat.QR_CODE, 256, 256)
            } catch (exception: WriterException) {

                // The text is logged verbatim, so the referral URL appears in the error log.
                Log.e(TAG, "QR code generation failed for string '$text': $exception")

                // Return null if encoding fails
                null
            } catch (exception: IllegalArgumentException) {

                // With an empty URL, encode fails here and the bitmap flow receives null, not an
                // image.
                Log.e(TAG, "QR code generation failed for string '$text': $exception")

                null
            }
        }?.let { bitMatrix ->

            // Determine the width and height of the resulting QR code
            val width = bitMatrix.width
            // 256x256 was requested, but the bitmap takes its size from the matrix that encode
            // returns.
            val height = bitMatrix.height

            // Create a new Bitmap with the specified dimensions and color configuration
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)

            // Fill the Bitmap by iterating over each pixel
            for (x in 0 until width) {
                // Each matrix cell maps to one pixel. RGB_565 has no alpha channel, which is
                // enough for black and white.
                for (y in 0 until height) {
                    // Set the pixel color to black if the corresponding BitMatrix position is true
                    bitmap.setPixel(x, y, if (bitMatrix[x, y]) Color.BLACK else Color.WHITE)
                }
            }

            // This is logged once per successful bitmap, so a normal load logs twice, once for
            // each URL.
            Log.i(TAG, "QR code generated from string '$text'")

            // Return the generated Bitmap
            bitmap
        }

    /**
     * The friend bitmap is produced before the business bitmap. Either can be null on its own
     * while the other succeeds.
     */
    private fun updateQrCodeImages() {
        _friendQrCodeImage.value = makeQrCodeForText(friendUrl)
        _businessQrCodeImage.value = makeQrCodeForText(businessUrl)
    }

    /**
     * Each call launches an independent loop. fetchLatestData runs only from init and completes at
     * most once, so there is one loop per ViewModel.
     */
    private fun startCountdownLoop() {
        viewModelScope.launch {

            _remainingTime.value = roundEnd.timeMissing()

            Log.i(TAG, "Referral round time missing: ${_remainingTime.value}")

            // The loop samples before each delay, so it ends on the first recomputation that is no
            // longer positive, up to a second after the real end.
            while (_remainingTime.value.isPositive()) {

                delay(1000)

                _remainingTime.value = roundEnd.timeMissing()
            }

            // The last computed value is replaced with a default-constructed TimeMissing, whatever
            // that final sample was.
            _remainingTime.value = TimeMissing()
        }
    }

    private companion object {
        private const val TAG = "welrevik-referral               "
    }
}
