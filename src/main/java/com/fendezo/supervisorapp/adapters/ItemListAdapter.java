/*
 * Fills a list row for each order item with its quantity, its description and an icon glyph taken
 * from a string resource shown in the app's custom font. The glyph's resource name is looked up in
 * AppController's icon maps by item id and by identifier, and it is resolved at run time with
 * getIdentifier. The round background behind the glyph is white with black text by default. Packed
 * items get primary with white text, and special packing items get brown with white text. Android
 * can pass back an old view for reuse, so each bind sets the texts and colours again.
 */
package com.fendezo.supervisorapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendezo.supervisorapp.R;
import com.fendezo.supervisorapp.model.OrderItems;
import com.fendezo.supervisorapp.utils.AppController;

import java.util.List;

public class ItemListAdapter extends BaseAdapter {


    private final Activity context;
    private final List<OrderItems> list;

    public ItemListAdapter(Activity context, List<OrderItems> list) {

        this.context = context;
        this.list = list;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        int identifier = 0;
        OrderItems orderItem;

        // A recycled view already has the layout, so inflation happens only when Android supplies
        // no old view.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.items_layout, null);
        }

        //Getting instance from xml file
        TextView txtTitle = view.findViewById(R.id.lblListHeader);
        RelativeLayout mLayout = view.findViewById(R.id.circle);
        TextView txtLogo = mLayout.findViewById(R.id.lblListImage);
        txtLogo.setTypeface(AppController.customFont);
        TextView txtQty = view.findViewById(R.id.quantity);

        orderItem = list.get(position);
        txtQty.setText(String.valueOf(orderItem.getQuantity()));
        txtTitle.setText(orderItem.getDescription());


        // The lookup order is iconMap by item id, iconMap by identifier, vehicleIconMap by
        // identifier, then vehicleIconMap by item id; the first name found wins.
        if (AppController.iconMap.get(orderItem.getItemId(), null) != null) {
            String iconId = AppController.iconMap.get(orderItem.getItemId());
            identifier = context.getResources().getIdentifier(iconId, "string", context.getPackageName());

        } else {

            String iconId = AppController.iconMap.get(orderItem.getIdentifier());

            if (iconId != null) {
                identifier = context.getResources().getIdentifier(iconId, "string", context.getPackageName());
            } else if (AppController.vehicleIconMap.get(orderItem.getIdentifier(), null) != null) {
                String vehicleIconId = AppController.vehicleIconMap.get(orderItem.getIdentifier());
                identifier = context.getResources().getIdentifier(vehicleIconId, "string", context.getPackageName());
            } else {
                String vehicleIconId = AppController.vehicleIconMap.get(orderItem.getItemId());
                identifier = vehicleIconId != null ? context.getResources().getIdentifier(vehicleIconId, "string", context.getPackageName()) : 0;
            }
        }

        // An item in neither map, or a name getIdentifier does not know, gives 0, so an unmatched
        // item shows no glyph instead of throwing in getString.
        String res = identifier != 0 ? context.getResources().getString(identifier) : "";
        // The glyph and the white-and-black reset below are set on each bind, since a recycled row
        // may still carry an earlier packed item's colours. The circle's background must be a
        // GradientDrawable, or the cast throws.
        txtLogo.setText(res);
        ((GradientDrawable) mLayout.getBackground()).setColor(AppController.getColorWrapper(context, R.color.white));
        txtLogo.setTextColor(AppController.getColorWrapper(context, R.color.black));

        // packed or special packing items
        try {
            // Packed status 1 takes precedence; special packing is checked only otherwise, and a
            // null or false flag keeps the default colours.
            if (orderItem.getPackageStatus() == 1) {
                ((GradientDrawable) mLayout.getBackground()).setColor(AppController.getColorWrapper(context, R.color.colorPrimary));
                txtLogo.setTextColor(AppController.getColorWrapper(context, R.color.white));
            } else if (orderItem.getIsSpecialPacking() != null) {
                if (orderItem.getIsSpecialPacking()) {
                    /* is_special_packing - boolean is set as brown */
                    ((GradientDrawable) mLayout.getBackground()).setColor(AppController.getColorWrapper(context, R.color.packing_brown));
                    txtLogo.setTextColor(AppController.getColorWrapper(context, R.color.white));
                }
            }
        } catch (NullPointerException e) {
            // The exception is only logged, so a NullPointerException in the block above leaves
            // the colours set so far.
            e.printStackTrace();
        }

        return view;
    }

}
