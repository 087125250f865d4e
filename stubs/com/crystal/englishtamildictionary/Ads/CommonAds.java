/*
 * Stand-in for the ad and cross-promotion service, which is not rebuilt here. It shows no ads; it
 * only hands the drawer list of the activity its rows, each tagged with the link it opens (an empty
 * tag opens nothing), made from the app's own strings.
 */
package com.crystal.englishtamildictionary.Ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.crystal.englishtamildictionary.R;

public class CommonAds {

    public CommonAds(Activity activity) {
        final String[][] rows = {
                {activity.getString(R.string.app_name), ""},
                {activity.getString(R.string.more_apps),
                        activity.getString(R.string.more_apps_market_link)},
                {activity.getString(R.string.give_rating),
                        activity.getString(R.string.give_rating_market_link) + activity.getPackageName()}};
        ListView listView = activity.findViewById(R.id.activity_main_listview);
        listView.setAdapter(new ArrayAdapter<String[]>(activity,
                android.R.layout.simple_list_item_1, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view).setText(rows[position][0]);
                view.setTag(rows[position][1]);
                return view;
            }
        });
    }
}
