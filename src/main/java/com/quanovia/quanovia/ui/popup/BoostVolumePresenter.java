/*
 * Presenter for the boost volume popup; it keeps no state and ignores its popup.
 */
package com.quanovia.quanovia.ui.popup;

import com.quanovia.quanovia.ui.popup.base.BasePopupPresenter;

class BoostVolumePresenter extends BasePopupPresenter {

    public BoostVolumePresenter(BoostVolumePopup boostVolumePopup) {

    }

}
