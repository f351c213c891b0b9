/*
 * Opens a dialog that shows the stored colour in an old and a new panel, with its text in an edit
 * field. Each edit that parses as a colour repaints the new panel and becomes the colour to apply.
 * OK, or a tap on the new panel, offers that colour to the change listener and persists it only if
 * the listener accepts it.
 */
package com.dratanex.suite.apps.organizer.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dratanex.suite.apps.organizer.R;

/**
 * A Preference on which the user picks an ARGB colour: typed as "#aarrggbb" in a dialog that shows
 * the old and the new colour. The colour goes to the OnPreferenceChangeListener as an int and is
 * kept.
 */
public class ColorPickerPreference extends Preference {

	/**
	 * Fallback until a default is read from XML, and whenever nothing has been persisted yet.
	 */
	private int mDefaultColor = Color.BLACK;

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The XML default must be a colour string that Color.parseColor accepts, such as
		// "#ff0000".
		mDefaultColor = Color.parseColor(a.getString(index));
		return mDefaultColor;
	}

	@Override
	protected void onClick() {
		View layout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_color_picker, null);
		final View newColor = layout.findViewById(R.id.new_color_panel);
		final EditText picker = (EditText) layout.findViewById(R.id.color_picker_view);
		// A one-element array, so the anonymous listeners below can share and change the same
		// colour.
		final int[] color = { getPersistedInt(mDefaultColor) };
		layout.findViewById(R.id.old_color_panel).setBackgroundColor(color[0]);
		newColor.setBackgroundColor(color[0]);
		picker.setText(convertToARGB(color[0]));
		picker.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				try {
					// Half-typed text such as "#ff00" makes parseColor throw, so color[0] keeps
					// the last colour that parsed.
					color[0] = Color.parseColor(s.toString());
					newColor.setBackgroundColor(color[0]);
				} catch (IllegalArgumentException e) {
					// Not yet a colour: the new panel keeps the last valid one.
				}
			}
		});
		final AlertDialog dialog = new AlertDialog.Builder(getContext()).setTitle(R.string.dialog_color_picker).setView(layout)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						apply(color[0]);
					}
				}).create();
		newColor.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both ways of accepting use the last parsed colour, not the raw text in the
				// field.
				apply(color[0]);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void apply(int color) {
		// The colour is stored only when the change listener lets the change through.
		if (callChangeListener(color))
			persistInt(color);
	}

	public static String convertToARGB(int color) {
		return ChooseAppsGrid.convertToARGB(color);
	}
}
