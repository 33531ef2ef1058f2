/*
 * Contract the configuration screen implements to receive the key list its presenter collects.
 */
package com.quanovia.quanovia.ui.activity.configuration;

import com.quanovia.quanovia.ui.activity.base.BaseView;

import java.util.ArrayList;

public interface ConfigurationActivityView extends BaseView {
  void updateConfigView(ArrayList<String> value);
}
