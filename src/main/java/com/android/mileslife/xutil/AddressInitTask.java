/*
 * Loads address data off the main thread and delivers a ready-to-use AddressPicker to a ChooseRes
 * callback. doInBackground records up to three preselection strings from its arguments. It then
 * parses the cityaddr.json asset into provinces when S.appLang ends with "-hans", or otherwise
 * builds a single province, city and county chain named "default". onPostExecute builds the picker
 * from that list, applies hideCounty and the stored selection, and passes it to chooseRes when one
 * was supplied.
 */
package com.android.mileslife.xutil;

import android.content.Context;
import android.os.AsyncTask;

import com.android.mileslife.xutil.constant.S;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvador.components.picker.AddressPicker;
import com.lorvador.components.picker.AddressPicker.City;
import com.lorvador.components.picker.AddressPicker.County;
import com.lorvador.components.picker.AddressPicker.Province;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

public class AddressInitTask extends AsyncTask<String, Void, LinkedList<Province>> {
    private Context context;
    /**
     * Empty strings mean no preselection, and doInBackground overwrites only as many of them as it
     * receives.
     */
    private String selectedProvince = "", selectedCity = "", selectedCounty = "";
    private boolean hideCounty = false;
    private ChooseRes chooseRes;

    public AddressInitTask(Context context, ChooseRes chooseRes) {
        this.context = context;
        this.chooseRes = chooseRes;
    }

    /**
     * Leaves chooseRes null, so onPostExecute skips the callback.
     */
    public AddressInitTask(Context context, boolean hideCounty) {
        this.context = context;
        this.hideCounty = hideCounty;
    }

    @Override
    protected LinkedList<Province> doInBackground(String... params) {
        if (params != null) {
            // Zero or more than three arguments match no case, so all three selections stay empty;
            // for example, ("A","B") sets only the province and city.
            switch (params.length) {
                case 1:
                    selectedProvince = params[0];
                    break;
                case 2:
                    selectedProvince = params[0];
                    selectedCity = params[1];
                    break;
                case 3:
                    selectedProvince = params[0];
                    selectedCity = params[1];
                    selectedCounty = params[2];
                    break;
            }
        }
        LinkedList<Province> result = new LinkedList<>();
        try {
            if (S.appLang.endsWith("-hans")) {
                String json = readText("cityaddr.json");
                // If the asset could not be read, readText returns "", Gson returns null for it,
                // addAll(null) throws, and the catch below leaves result empty.
                result.addAll(new Gson().fromJson(json, new TypeToken<List<Province>>() {
                }.getType()));
            } else {
                // Non-Simplified-Chinese locales get a single placeholder entry
                County c = new County();
                c.setAreaName("default");
                LinkedList<County> counties = new LinkedList<>();
                counties.add(c);
                LinkedList<City> cities = new LinkedList<>();
                City city = new City();
                city.setCounties(counties);
                city.setAreaName("default");
                cities.add(city);

                Province province = new Province();
                province.setAreaName("default");
                province.setCities(cities);
                result.add(province);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Lines are joined without separators, and any failure returns "".
     */
    private String readText(String fileName) {
        String result = "";
        try {
            StringBuilder builder = new StringBuilder();
            InputStream is = context.getAssets().open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = "";
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            result = builder.toString();
            reader.close();
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    protected void onPostExecute(LinkedList<Province> result) {
        // An empty list, such as one from a failed parse, produces no picker and no callback.
        if (result.size() > 0) {
            AddressPicker picker = new AddressPicker(context, result);
            picker.setHideCounty(hideCounty);
            // Receives the strings stored by doInBackground, which ran earlier on this same task
            // instance.
            picker.setSelectedItem(selectedProvince, selectedCity, selectedCounty);
            if (chooseRes != null) {
                chooseRes.getAddr(picker);
            }
        }
    }

    public interface ChooseRes {
        void getAddr(AddressPicker picker);
    }
}
