/*
 * Binds AddressItem entries to list rows, inflating a row layout whose resource and child view ids
 * the caller passes in, so the adapter works with any layout holding a name and an address text
 * view. Rows are recycled, and each row's looked-up views are cached in its tag so binding skips
 * repeated searches.
 */
package co.beltenor.core.ui.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.beltenor.core.engine.models.AddressItem;

import java.util.List;

public class PredictionListViewAdapter extends ArrayAdapter<AddressItem> {

    private int addressItemLayoutId;
    private int locationIconId;
    private int locationNameId;
    private int locationAddressId;

    private Context context;

    public PredictionListViewAdapter(Context context, int resource, List<AddressItem> itemList,
                                     int addressItemLayoutId,
                                     int locationIconId, int locationNameId, int locationAddressId) {
        // The resource id goes only to the base class; rows here come from addressItemLayoutId
        // because getView is overridden.
        super(context, resource, itemList);
        this.addressItemLayoutId = addressItemLayoutId;
        this.locationIconId = locationIconId;
        this.locationNameId = locationNameId;
        this.locationAddressId = locationAddressId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddressItem item = getItem(position);

        ViewHolder viewHolder;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Views are looked up only when a row is first inflated; a recycled row must already carry
        // the ViewHolder tag set below.
        if (convertView == null) {
            convertView = inflater.inflate(addressItemLayoutId, null);

            viewHolder = new ViewHolder();
            viewHolder.locationIcon = (ImageView) convertView.findViewById(locationIconId);
            viewHolder.locationName = (TextView) convertView.findViewById(locationNameId);
            viewHolder.locationAddress = (TextView) convertView.findViewById(locationAddressId);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Text is set on every call because a recycled row still shows the previous item.
        viewHolder.locationName.setText(item.getLocationName());
        viewHolder.locationAddress.setText(item.getLocationAddress());

        return convertView;
    }


    private class ViewHolder {
        ImageView locationIcon;
        TextView locationName;
        TextView locationAddress;
    }
}
