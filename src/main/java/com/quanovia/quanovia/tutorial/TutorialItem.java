/*
 * Holds one tutorial page's image resource id, title, subtitle and optional button text and click
 * listener. It is Parcelable so TutorialFragment can keep it in its argument Bundle, and CREATOR
 * rebuilds an item through the Parcel constructor.
 */
package com.quanovia.quanovia.tutorial;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class TutorialItem implements Parcelable {

  public static final Creator<TutorialItem> CREATOR = new Creator<TutorialItem>() {
    @Override public TutorialItem createFromParcel(Parcel in) {
      return new TutorialItem(in);
    }

    @Override public TutorialItem[] newArray(int size) {
      return new TutorialItem[size];
    }
  };
  private final int image;
  private final String title;
  private final String subtitle;
  private final String buttonText;
  private final View.OnClickListener clickListener;

  public TutorialItem(int image, String title, String subtitle, String buttonText, View.OnClickListener clickListener) {
    this.image = image;
    this.title = title;
    this.subtitle = subtitle;
    this.buttonText = buttonText;
    this.clickListener = clickListener;
  }

  /**
   * Short form used by TutorialActivity: empty button text and no listener, so TutorialFragment
   * leaves the button alone.
   */
  public TutorialItem(int image, String title, String subtitle) {
    this.image = image;
    this.title = title;
    this.subtitle = subtitle;
    buttonText = "";
    clickListener = null;
  }

  /**
   * The first four reads mirror writeToParcel: the int image, then the title, subtitle and button
   * text strings. Changing the order on one side only shifts every later field.
   */
  protected TutorialItem(Parcel in) {
    image = in.readInt();
    title = in.readString();
    subtitle = in.readString();
    buttonText = in.readString();
    clickListener = (View.OnClickListener) in.readParcelable(View.OnClickListener.class.getClassLoader());
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(image);
    dest.writeString(title);
    dest.writeString(subtitle);
    dest.writeString(buttonText);
    dest.writeValue(clickListener);
  }

  public int getImage() {
    return image;
  }

  public String getTitle() {
    return title;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public String getButtonText() {
    return buttonText;
  }

  public View.OnClickListener getButtonClickListener() {
    return clickListener;
  }
}
