package com.quanovia.quanovia.ui.activity.base;

/**
 * Base for presenters; holds a reference to its view until onDestroy.
 */
public abstract class BasePresenter<View extends BaseView> {

  /**
   * Null after onDestroy, so getView then returns null.
   */
  private View mView;

  protected BasePresenter(View view) {
    mView = view;
  }

  protected View getView() {
    return mView;
  }

  /**
   * Called by the corresponding Activity's onDestroy()
   */
  public void onDestroy() {
    // Releases the view so the presenter holds no reference to a destroyed activity.
    mView = null;
  }
}
