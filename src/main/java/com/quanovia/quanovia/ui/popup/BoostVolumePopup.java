/*
 * A popup holding a vertical seek bar that sets the player's volume value. It starts at the
 * current AudioPlayer.volumeValue and writes every progress change straight back to that static
 * field. Layout and presenter come from the BasePopup overrides.
 */
package com.quanovia.quanovia.ui.popup;

import android.content.Context;
import android.widget.SeekBar;

import butterknife.BindView;

import com.quanovia.quanovia.R;
import com.quanovia.quanovia.streaming.AudioPlayer;
import com.quanovia.quanovia.ui.popup.base.BasePopup;
import com.quanovia.quanovia.ui.views.VerticalSeekBar;

public class BoostVolumePopup extends BasePopup<BoostVolumePresenter> {
    @BindView(R.id.seek_bar)
    VerticalSeekBar seekBar;

    public BoostVolumePopup(Context context) {
        super(context);

        // seekBar is used right after super(context), so the base constructor must already have
        // inflated and bound it.
        seekBar.setProgress(AudioPlayer.volumeValue);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so changes made in code update the volume as well.
                AudioPlayer.volumeValue = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    protected BoostVolumePresenter createPresenter() {
        return new BoostVolumePresenter(this);
    }

    @Override
    protected int inflateLayout() {
        return R.layout.dialog_bost_volume;
    }

    @Override
    protected void onDismiss() {
    }
}
