/*
 * Drives the off-timer settings screen: a repeat toggle with slide, shrink and fade animations, a
 * radio group of timer durations, and a toolbar. After onFinishInflate finds the views,
 * applyRepeat sets them to the stored state with zero-length animations and then attaches the
 * listeners. Later toggle changes play the same animations over 150 ms and save the flag under
 * repeat_timer. Duration picks and the back button go to listener objects built with this view.
 */
package com.galreno.smart.sumahodeusen.view;

import app.channel.ui.ClickDispatcher;
import app.channel.ui.ViewTouchHandler;
import app.channel.ui.CheckedChangeListener;

import app.core.AppContext;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;

import com.galreno.smart.sumahodeusen.R;

import app.ui.PlaybackManager;
import app.ui.SettingsFragment;

public class OffTimerView extends RelativeLayout implements CompoundButton.OnCheckedChangeListener {
    /**
     * Built once with this view, and attached to durationGroup only at the end of applyRepeat.
     */
    public final CheckedChangeListener durationListener = new CheckedChangeListener(0, this);
    public boolean repeatEnabled;
    public boolean active = false;

    public View alphaView;

    public RadioGroup durationGroup;

    public ToggleButton repeatToggle;

    public View scaleView;
    public Toolbar toolbar;

    public SettingsFragment listener;
    public SettingsFragment callback;
    /**
     * Pixel offset read by onCheckedChanged, so applyRepeat must run first or the slide distance
     * is 0.
     */
    public int slideDistance;

    public OffTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Requires onFinishInflate to have run, since every view field is used without a null check.
     */
    public final void applyRepeat(final boolean isRepeat) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 40.6 becomes 41, and the
        // toggle then slides 41 × 0.38 = 15.58 px.
        this.slideDistance = (int) (getResources().getDimension(R.dimen.toggle_button_excess_space) + 0.5f);
        this.repeatEnabled = isRepeat;
        if (isRepeat) {
            // With duration 0 each animator jumps straight to its end value: the toggle shifted
            // right, scaleView shrunk to nothing and alphaView fully opaque.
            animateTranslationX(this.repeatToggle, 0.0f, ((float) this.slideDistance) * 0.38f,  true);
            animateScale(this.scaleView, 1.0f, 0.0f,  true);
            animateAlpha(this.alphaView, 0.0f, 1.0f,  true);
            this.repeatToggle.setChecked(true);
        } else {
            animateTranslationX(this.repeatToggle, ((float) this.slideDistance) * 0.38f, 0.0f, true);
            animateScale(this.scaleView, 0.0f, 1.0f, true);
            animateAlpha(this.alphaView, 1.0f, 0.0f, true);
            this.repeatToggle.setChecked(false);
        }

        // Attached after setChecked, so on a first call the restored value neither animates again
        // nor rewrites the preference.
        this.repeatToggle.setOnCheckedChangeListener(this);
        this.repeatToggle.setOnTouchListener(new ViewTouchHandler(0, this));

        // Detaching first keeps the check calls below from reaching durationListener, which is
        // reattached afterwards.
        this.durationGroup.setOnCheckedChangeListener(null);

        // Select the option matching the stored off-timer duration
        long timeout = PlaybackManager.sessionTimeoutMillis;
        // Durations are milliseconds, 15 minutes apart up to an hour and then 30 minutes apart:
        // 900000 is 15 min and 5400000 is 90 min. Any other value, 0 included, selects never.
        if (timeout == 900000L) {
            this.durationGroup.check(R.id.offtimer_quarter_hour);
        } else if (timeout == 1800000L) {
            this.durationGroup.check(R.id.offtimer_half_hour);
        } else if (timeout == 2700000L) {
            this.durationGroup.check(R.id.offtimer_three_quarters_of_an_hour);
        } else if (timeout == 3600000L) {
            this.durationGroup.check(R.id.offtimer_one_hour);
        } else if (timeout == 5400000L) {
            this.durationGroup.check(R.id.offtimer_one_and_half_hour);
        } else if (timeout == 7200000L) {
            this.durationGroup.check(R.id.offtimer_two_hour);
        } else if (timeout == 9000000L) {
            this.durationGroup.check(R.id.offtimer_two_and_a_half_hour);
        } else {
            this.durationGroup.check(R.id.offtimer_never);
        }

        this.durationGroup.setOnCheckedChangeListener(this.durationListener);

        this.toolbar.setTitle(R.string.activity_title_text_off_timer);
        this.toolbar.setNavigationIcon(R.drawable.arrow_back);
        this.toolbar.setNavigationContentDescription(R.string.button_back_text);
        // Back navigation goes to a ClickDispatcher holding this view.
        this.toolbar.setNavigationOnClickListener(new ClickDispatcher(1, this));
    }

    /**
     * Scales both axes together. isInitialState true gives duration 0, an instant jump used when
     * restoring; false gives a 150 ms animation.
     */
    public static void animateScale(View view, float start, float end, boolean isInitialState) {
        ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", new float[]{start, end}),
                PropertyValuesHolder.ofFloat("scaleY", new float[]{start, end}));
        if (isInitialState) {
            animation.setDuration(0);
        } else {
            animation.setDuration(150);
        }
        animation.start();
    }

    /**
     * Same timing rule as animateScale, applied to translationX.
     */
    public static void animateTranslationX(View view, float start, float end, boolean isInitialState) {
        ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("translationX", new float[]{start, end}));
        if (isInitialState) {
            animation.setDuration(0);
        } else {
            animation.setDuration(150);
        }
        animation.start();
    }


    public static void animateAlpha(View view, float start, float end, boolean isInitialState) {
        ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("alpha", new float[]{start, end}));
        if (isInitialState) {
            animation.setDuration(0);
        } else {
            animation.setDuration(150);
        }
        animation.start();
    }

    /**
     * Runs whenever the toggle changes once applyRepeat has attached it. It animates over 150 ms
     * to the same end states that applyRepeat sets instantly, keeping repeatEnabled in step with
     * the button.
     */
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            this.repeatEnabled = true;
            animateTranslationX(this.repeatToggle, 0.0f, ((float) this.slideDistance) * 0.38f, false);
            animateScale(this.scaleView, 1.0f, 0.0f, false);
            animateAlpha(this.alphaView, 0.0f, 1.0f, false);
        } else {
            this.repeatEnabled = false;
            animateTranslationX(this.repeatToggle, ((float) this.slideDistance) * 0.38f, 0.0f, false);
            animateScale(this.scaleView, 0.0f, 1.0f, false);
            animateAlpha(this.alphaView, 1.0f, 0.0f, false);
        }
        SharedPreferences.Editor editor = AppContext.getPreferences().edit();
        editor.putBoolean("repeat_timer", this.repeatEnabled);
        // apply() writes the preference in the background, so this returns before the value is on
        // disk.
        editor.apply();
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        this.scaleView = findViewById(R.id.offtimer_scale_view);
        this.alphaView = findViewById(R.id.offtimer_alpha_view);
        this.durationGroup = (RadioGroup) findViewById(R.id.offtimer_timer_options);
        this.repeatToggle = (ToggleButton) findViewById(R.id.offtimer_repeat_toggle);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    /**
     * Stores the same object in both listener and callback; it must be a SettingsFragment or the
     * cast throws.
     */
    public void setListener(Object listener) {
        this.listener = (SettingsFragment) listener;
        this.callback = (SettingsFragment) listener;
    }
}
