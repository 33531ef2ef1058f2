package com.quanovia.quanovia.ui.activity.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quanovia.quanovia.data.DataManager;

/**
 * Common logic for all activities:
 * - create the presenter on onCreate and release it on onDestroy
 */
public abstract class BaseActivity<Presenter extends BasePresenter> extends AppCompatActivity {

  protected DataManager mDataManager;
  protected Presenter mPresenter;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mDataManager = DataManager.INSTANCE;
    mPresenter = createPresenter();
  }

  @Override public void onDestroy() {
    super.onDestroy();

    // Runs after super.onDestroy and needs a non-null presenter from createPresenter.
    mPresenter.onDestroy();
  }

  protected abstract Presenter createPresenter();
}
