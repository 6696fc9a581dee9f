/*
 * Builds the settings screen in code. It has one labelled seek bar per integer key, two radio rows
 * for string keys and one check box for a boolean key. Each control is filled from the default
 * shared preferences, or the default given here. Only then is its listener attached, so opening
 * the screen writes nothing. Every later change is written at once with apply, and tests find the
 * controls through their tags.
 */
package bramevia.live_wallpaper.photography.photo_aquarium;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Aquarium settings: each control writes one default-preference key that
 * MainActivity.onSharedPreferenceChanged applies. Each control carries its key as its tag.
 */
public class Settings_Activity_new extends AppCompatActivity {
    // Int keys with their labels, maxima and MainActivity's onCreate defaults.
    private static final String[] INT_KEYS = {"seekbar1", "seekbar2", "seekbar3", "seekbar4",
            "seekbar5", "seekbar6", "seekbar7", "seekbar8", "fishsize", "fishspeed", "bubblesize",
            "bubblenumber"};
    /**
     * INT_KEYS, INT_LABELS, INT_MAX and INT_DEFAULTS are parallel: index i of each describes the
     * same seek bar. The loop runs over INT_KEYS.length, so the other three arrays must be at
     * least as long and in the same order.
     */
    private static final String[] INT_LABELS = {"Bubble group 1", "Bubble group 2",
            "Bubble group 3", "Bubble group 4", "Fish group 1", "Fish group 2", "Fish group 3",
            "Fish group 4", "Fish size", "Fish speed", "Bubble size (0 random)", "Bubble number"};
    /**
     * A SeekBar starts at 0, so each range is 0 to this maximum; fishspeed, for example, runs from
     * 0 to 120.
     */
    private static final int[] INT_MAX = {10, 10, 10, 10, 10, 10, 10, 10, 30, 120, 3, 100};
    private static final int[] INT_DEFAULTS = {2, 2, 2, 2, 2, 2, 2, 2, 10, 60, 0, 50};

    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        LinearLayout list = (LinearLayout) findViewById(R.id.settings_list);

        for (int i = 0; i < INT_KEYS.length; i++) {
            // Final copies, so each anonymous listener captures its own bar's key and label text.
            final String key = INT_KEYS[i];
            final String name = INT_LABELS[i];
            final TextView label = new TextView(this);
            SeekBar seekBar = new SeekBar(this);
            seekBar.setTag(key);
            seekBar.setMax(INT_MAX[i]);
            // setProgress clamps a stored value above the maximum, so a stored 150 for fishspeed
            // shows as 120.
            seekBar.setProgress(prefs.getInt(key, INT_DEFAULTS[i]));
            // Built from getProgress rather than the stored value, so the label shows the clamped
            // number.
            label.setText(name + ": " + seekBar.getProgress());
            // Attached after setProgress, so filling the bar from the preferences does not write
            // the value straight back.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    label.setText(name + ": " + progress);
                    // fromUser is ignored: a setProgress call from code also stores the value, not
                    // only a drag.
                    prefs.edit().putInt(key, progress).apply();
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                }
            });
            list.addView(label);
            list.addView(seekBar);
        }

        // Values are stored as the strings "0", "1" and "2". Default "2" selects the third button,
        // Up, and "0" selects the first picture.
        addChoice(list, "bubble_direction", "2", "Bubble direction", new String[]{"Right", "Left", "Up"});
        addChoice(list, "bubble_selection", "0", "Bubble picture", new String[]{"1", "2", "3"});

        CheckBox touchBubble = new CheckBox(this);
        touchBubble.setTag("touchbubble");
        touchBubble.setText("Bubbles follow touch");
        // With no stored value, the box starts checked.
        touchBubble.setChecked(prefs.getBoolean("touchbubble", true));
        touchBubble.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                prefs.edit().putBoolean("touchbubble", isChecked).apply();
            }
        });
        list.addView(touchBubble);
    }

    /**
     * A labelled row of radio buttons; button i stores String.valueOf(i) under key.
     */
    private void addChoice(LinearLayout list, final String key, String defaultValue, String title, String[] names) {
        // The title label goes into the list before the group, so it sits above its buttons.
        TextView label = new TextView(this);
        label.setText(title);
        list.addView(label);
        RadioGroup group = new RadioGroup(this);
        group.setOrientation(LinearLayout.HORIZONTAL);
        group.setTag(key);
        list.addView(group);
        // A stored value that matches no index, such as "5", leaves every button unchecked.
        String selected = prefs.getString(key, defaultValue);
        for (int i = 0; i < names.length; i++) {
            final String value = String.valueOf(i);
            RadioButton button = new RadioButton(this);
            button.setText(names[i]);
            // Added before it is checked, so the group knows its id and unchecks the others.
            group.addView(button);
            // Checked before its listener is set, so marking the stored choice does not write the
            // preference again.
            button.setChecked(value.equals(selected));
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton b, boolean isChecked) {
                    // When a choice changes, the button losing its check also calls back, with
                    // false. Only the newly checked one writes, so each change stores exactly
                    // once.
                    if (isChecked) {
                        prefs.edit().putString(key, value).apply();
                    }
                }
            });
        }
    }
}
