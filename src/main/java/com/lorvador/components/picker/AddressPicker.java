/*
 * Tracks three indices into a province, city, county tree and lets NumberPicker wheels change
 * them. setSelectedItem sets the starting indices, which show reads when it builds a new Dialog
 * with fresh wheels. Wheel listeners update the indices and refill the wheels to their right
 * through fill. On confirm, deliverPick reads the indices through at, citiesOf and countiesOf,
 * which check bounds and nulls. Missing levels are therefore reported as empty strings.
 */
package com.lorvador.components.picker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.android.mileslife.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Province / city / county picker sliding up from the bottom, with three wheels (two when the
 * county is hidden). Turning a wheel refills the wheels to its right. Confirm hands the chosen
 * names and ids to the OnAddressPickListener and closes the picker; cancel only closes it. The
 * data classes are read from JSON by name: areaId, areaName, cities, counties.
 */
public class AddressPicker {

    private final Context mContext;
    /**
     * A null list becomes an empty one, so the lookups below can use size() directly; a given list
     * is kept as is.
     */
    private final List<Province> mProvinces;
    private boolean mHideCounty;
    /**
     * Shared by setSelectedItem, the wheel listeners and deliverPick, and kept after the dialog
     * closes, so a later show starts where the wheels were left.
     */
    private int mProvinceIndex;
    private int mCityIndex;
    private int mCountyIndex;
    private OnAddressPickListener mListener;

    /**
     * Assigned by show each time it builds a dialog; the listeners refill the wheels stored in
     * these fields.
     */
    private NumberPicker mProvinceWheel;
    private NumberPicker mCityWheel;
    private NumberPicker mCountyWheel;

    public AddressPicker(Context context, List<Province> provinces) {
        mContext = context;
        mProvinces = provinces == null ? new ArrayList<Province>() : provinces;
    }

    public void setHideCounty(boolean hideCounty) {
        mHideCounty = hideCounty;
    }

    /**
     * Starts the wheels on the entries with these names; a name not found (or empty) starts its
     * wheel, and those to its right, on the first entry.
     */
    public void setSelectedItem(String province, String city, String county) {
        // An unknown or empty province name gives -1, which Math.max turns into the first
        // province.
        mProvinceIndex = Math.max(0, indexOfName(mProvinces, province));
        List<City> cities = citiesOf(mProvinceIndex);
        int cityIndex = indexOfName(cities, city);
        mCityIndex = Math.max(0, cityIndex);
        // The county is only looked up when the city was found; otherwise the search would run in
        // the first city's counties.
        mCountyIndex = cityIndex < 0 ? 0 : Math.max(0, indexOfName(countiesOf(mProvinceIndex, mCityIndex), county));
    }

    public void setOnAddressPickListener(OnAddressPickListener listener) {
        mListener = listener;
    }

    /**
     * Exact, case-sensitive comparison, and the first match wins when names repeat; an entry with
     * a null name never matches.
     */
    private static int indexOfName(List<? extends Area> areas, String name) {
        if (name == null || name.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < areas.size(); i++) {
            if (name.equals(areas.get(i).getAreaName())) {
                return i;
            }
        }
        return -1;
    }

    private List<City> citiesOf(int provinceIndex) {
        // Out of range, or a province without cities, gives a new empty list, so callers never
        // have to handle null.
        if (provinceIndex < 0 || provinceIndex >= mProvinces.size() || mProvinces.get(provinceIndex).cities == null) {
            return new ArrayList<>();
        }
        return mProvinces.get(provinceIndex).cities;
    }

    private List<County> countiesOf(int provinceIndex, int cityIndex) {
        List<City> cities = citiesOf(provinceIndex);
        // Same rule one level down; a city out of range or without counties gives an empty list.
        if (cityIndex < 0 || cityIndex >= cities.size() || cities.get(cityIndex).counties == null) {
            return new ArrayList<>();
        }
        return cities.get(cityIndex).counties;
    }

    private int dp(float value) {
        // Converts dp to pixels and truncates toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mContext.getResources().getDisplayMetrics());
    }

    public void show() {
        final Dialog dialog = new Dialog(mContext, R.style.XXDialogStyle);
        // A touch outside the sheet dismisses it without calling the listener, the same as cancel.
        dialog.setCanceledOnTouchOutside(true);

        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(mContext);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(0xFFF6F6F6);
        TextView cancelTv = barButton(mContext.getString(R.string.action_cancel), 0xFF666666);
        TextView confirmTv = barButton(mContext.getString(R.string.action_confirm), 0xFFFF6827);
        bar.addView(cancelTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(44)));
        // A zero-width spacer with weight 1 takes the free space, pushing confirm to the right
        // edge.
        bar.addView(new View(mContext), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(confirmTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(44)));
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(mContext);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        // Each wheel has weight 1, giving equal thirds, or equal halves once the county wheel is
        // GONE.
        mProvinceWheel = wheel(wheels);
        mCityWheel = wheel(wheels);
        mCountyWheel = wheel(wheels);
        // The hidden county wheel is still filled and updated, but deliverPick does not read it.
        if (mHideCounty) {
            mCountyWheel.setVisibility(View.GONE);
        }
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Filled top-down, so each level uses indices already clamped in fill.
        fill(mProvinceWheel, mProvinces, mProvinceIndex);
        fill(mCityWheel, citiesOf(mProvinceIndex), mCityIndex);
        fill(mCountyWheel, countiesOf(mProvinceIndex, mCityIndex), mCountyIndex);

        mProvinceWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Wheel values are list indices because fill sets the minimum to 0.
                mProvinceIndex = newVal;
                mCityIndex = 0;
                mCountyIndex = 0;
                // A new province resets the city to its first entry and shows that city's
                // counties.
                fill(mCityWheel, citiesOf(mProvinceIndex), 0);
                fill(mCountyWheel, countiesOf(mProvinceIndex, 0), 0);
            }
        });
        mCityWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mCityIndex = newVal;
                mCountyIndex = 0;
                fill(mCountyWheel, countiesOf(mProvinceIndex, mCityIndex), 0);
            }
        });
        mCountyWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mCountyIndex = newVal;
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener is called, so the listener runs with
                // the sheet already closing.
                dialog.dismiss();
                deliverPick();
            }
        });

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background, bottom gravity and full width turn the dialog into
            // a bottom sheet that shows only the white root.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.window_bottom_in_bottom_out);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        dialog.show();
    }

    /**
     * Empty levels give "" for name and id; with the county hidden, so does the county.
     */
    private void deliverPick() {
        // Without a listener, confirm only closes the picker.
        if (mListener == null) {
            return;
        }
        // With an empty province list, index 0 gives null here and "" for both name and id.
        Area province = at(mProvinces, mProvinceIndex);
        Area city = at(citiesOf(mProvinceIndex), mCityIndex);
        Area county = mHideCounty ? null : at(countiesOf(mProvinceIndex, mCityIndex), mCountyIndex);
        mListener.onAddressPicked(name(province), id(province), name(city), id(city), name(county), id(county));
    }

    private static Area at(List<? extends Area> areas, int index) {
        // Gives null instead of throwing for an index outside the list.
        return index >= 0 && index < areas.size() ? areas.get(index) : null;
    }

    private static String name(Area area) {
        return area == null || area.getAreaName() == null ? "" : area.getAreaName();
    }

    private static String id(Area area) {
        return area == null || area.getAreaId() == null ? "" : area.getAreaId();
    }

    private TextView barButton(String text, int color) {
        TextView tv = new TextView(mContext);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(dp(16), 0, dp(16), 0);
        return tv;
    }

    private NumberPicker wheel(LinearLayout parent) {
        NumberPicker picker = new NumberPicker(mContext);
        // Blocks focus on the wheel's inner text field, so values cannot be typed in.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        parent.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /**
     * A wheel with no entries shows one empty line.
     */
    private static void fill(NumberPicker picker, List<? extends Area> areas, int selected) {
        // At least one slot: 0 areas gives one "" entry and a range of 0 to 0.
        String[] names = new String[Math.max(1, areas.size())];
        for (int i = 0; i < names.length; i++) {
            names[i] = i < areas.size() ? name(areas.get(i)) : "";
        }
        // The old labels must go before the range shrinks below their count.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        // Clamped to the new range; a selection of 5 with 3 names becomes 2.
        picker.setValue(Math.max(0, Math.min(selected, names.length - 1)));
        // Set again after the range changes, so the wheel does not wrap for the new count.
        picker.setWrapSelectorWheel(false);
    }

    /**
     * Receives the picked names and ids.
     */
    public interface OnAddressPickListener {
        /**
         * Missing levels arrive as "", never as null.
         */
        void onAddressPicked(String provinceName, String provinceId, String cityName, String cityId,
                             String countyName, String countyId);
    }

    /**
     * Fields shared by the three levels.
     */
    public abstract static class Area {
        /**
         * Package-private fields, filled from JSON by name and read through the getters below.
         */
        String areaId;
        String areaName;

        String getAreaId() {
            return areaId;
        }

        String getAreaName() {
            return areaName;
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
        }
    }

    public static class Province extends Area {
        /**
         * Left null when absent; citiesOf treats null as no cities.
         */
        List<City> cities;

        public void setCities(List<City> cities) {
            this.cities = cities;
        }
    }

    public static class City extends Area {
        List<County> counties;

        public void setCounties(List<County> counties) {
            this.counties = counties;
        }
    }

    public static class County extends Area {
    }
}
