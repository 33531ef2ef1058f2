package com.quanovia.quanovia.ui.activity.configuration;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quanovia.quanovia.R;
import com.quanovia.quanovia.ui.activity.base.BaseActivity;

import java.util.ArrayList;

/**
 * Developer screen listing every remote-config key with its current value.
 */
public class ConfigurationActivity extends BaseActivity<ConfigurationActivityPresenter>
    implements ConfigurationActivityView {

  private final ConfigurationAdapter adapter = new ConfigurationAdapter();

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_configuration);

    RecyclerView recyclerView = findViewById(R.id.recycler_view);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.setAdapter(adapter);

    // Keeps the drawer's version entry leading back here.
    mPresenter.enableShowConfigScreen();
    mPresenter.getConfigData();
  }

  @Override protected ConfigurationActivityPresenter createPresenter() {
    return new ConfigurationActivityPresenter(this, mDataManager);
  }

  @Override public void updateConfigView(ArrayList<String> value) {
    adapter.setItem(value);
  }
}
