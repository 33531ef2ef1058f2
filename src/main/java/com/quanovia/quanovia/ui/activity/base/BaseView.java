/*
 * Marker interface with no members; BasePresenter's type parameter is bounded by it.
 */
package com.quanovia.quanovia.ui.activity.base;

public interface BaseView {
}
