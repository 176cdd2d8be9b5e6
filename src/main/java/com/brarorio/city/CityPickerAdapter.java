/*
 * List adapter that shows each City as a row with its name and image, inflating rows from
 * city_picker_item. getView reuses recycled rows through a ViewHolder kept in the row's tag, so
 * the two child views are looked up only once per row. A null list is treated as empty by getCount
 * and getItem.
 */
package com.brarorio.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.main.MainApplication;

import java.util.List;

public class CityPickerAdapter extends BaseAdapter {

    private Context mContext;
    private List<City> mCitys;

    public CityPickerAdapter(Context context, List<City> citys) {
        mContext = context;
        mCitys = citys;
    }

    @Override
    public int getCount() {
        return mCitys == null ? 0 : mCitys.size();
    }

    @Override
    public Object getItem(int position) {
        return mCitys == null ? null : mCitys.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than City.getId.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.city_picker_item, parent, false);
            viewHolder.cityName = (TextView) convertView.findViewById(R.id.city_name);
            viewHolder.cityIcon = (ImageView) convertView.findViewById(R.id.city_image);
            // Storing the holder in the tag is what lets the else branch recover the child views
            // from a recycled row.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Not null-checked here; getView is only reached for positions below getCount, which is 0
        // when the list is null.
        City city = mCitys.get(position);
        viewHolder.cityName.setText(city.getCity());
        String cityImageUrl = city.getCityImage();
        // A blank or null address skips the load, so the row's image view is left as it was, which
        // for a recycled row is whatever it showed before.
        if (cityImageUrl != null && cityImageUrl.trim().length() > 0) {
            MainApplication.displayBitmap(cityImageUrl, viewHolder.cityIcon);
        }
        return convertView;
    }

    /**
     * Inner, non-static class holding the two child views of one row.
     */
    class ViewHolder {
        TextView cityName;
        ImageView cityIcon;
    }
}
