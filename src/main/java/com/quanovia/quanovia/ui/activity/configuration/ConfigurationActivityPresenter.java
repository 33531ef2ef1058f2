/*
 * Presenter for the configuration screen. getConfigData copies the keys from
 * FirebaseCfg.getKeysByPrefix into a list and passes them to the view through updateConfigView.
 * enableShowConfigScreen stores a true "show_config_screen" preference through DataManager.
 */
package com.quanovia.quanovia.ui.activity.configuration;

import com.quanovia.quanovia.data.DataManager;
import com.quanovia.quanovia.ui.activity.base.BasePresenter;
import com.quanovia.quanovia.utils.FirebaseCfg;

import java.util.ArrayList;

class ConfigurationActivityPresenter extends BasePresenter<ConfigurationActivityView> {

  private final DataManager dataManager;

  protected ConfigurationActivityPresenter(ConfigurationActivityView view, DataManager dataManager) {
    super(view);
    this.dataManager = dataManager;
  }

  public void getConfigData() {
    ArrayList<String> value = new ArrayList<>(FirebaseCfg.getKeysByPrefix(""));
    getView().updateConfigView(value);
  }

  public void enableShowConfigScreen() {
    dataManager.getPreferences().putBoolean("show_config_screen", true);
  }
}
