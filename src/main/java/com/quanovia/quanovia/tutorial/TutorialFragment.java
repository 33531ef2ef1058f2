/*
 * Renders one tutorial page: newInstance stores a TutorialItem in the argument Bundle under
 * "item", and onCreateView reads it back to fill the image, title and subtitle.
 */
package com.quanovia.quanovia.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.quanovia.quanovia.R;
import com.quanovia.quanovia.ui.fragment.base.BaseFragment;

public class TutorialFragment extends BaseFragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_tutorial, container, false);
    AppCompatImageView imageView = view.findViewById(R.id.image);
    TextView title = view.findViewById(R.id.title);
    TextView subtitle = view.findViewById(R.id.subtitle);
    Button button = view.findViewById(R.id.button);

    // Without arguments the inflated layout is returned unfilled.
    if (getArguments() != null) {
      TutorialItem item = getArguments().getParcelable("item");
      imageView.setImageResource(item.getImage());
      title.setText(item.getTitle());
      subtitle.setText(item.getSubtitle());
      // The button is shown and wired only when the item has button text; with empty text it keeps
      // the visibility the layout gives it.
      if (!item.getButtonText().isEmpty()) {
        button.setText(item.getButtonText());
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(item.getButtonClickListener());
      }
    }

    return view;
  }

  public static TutorialFragment newInstance(TutorialItem item) {
    Bundle args = new Bundle();
    // Fragment arguments are kept when the framework recreates the fragment, so the item travels
    // in the Bundle rather than in a field.
    args.putParcelable("item", item);
    TutorialFragment fragment = new TutorialFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override public String getScreenName() {
       return "";
  }
}
