/*
 * Empty base class for popup presenters; only subclasses can construct it.
 */
package com.quanovia.quanovia.ui.popup.base;

public class BasePopupPresenter {
    protected BasePopupPresenter() {
    }
}
