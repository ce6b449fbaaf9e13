/*
 * Adapts a list of header strings and a map from each header to its child strings for an
 * ExpandableListView. Groups come in the order of the header list, and each group's children are
 * the map entry found under that header's text, so the two collections must agree.
 */
package com.fendezo.supervisorapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.fendezo.supervisorapp.R;

import java.util.HashMap;
import java.util.List;

/**
 * Headers as groups, each with the names listed under that header text in the map.
 */
public class ExpandableListViews extends BaseExpandableListAdapter {

    private final Context context;
    private final List<String> listDataHeader;
    /**
     * Keyed by header text; every header in listDataHeader needs an entry here, since child counts
     * and children are looked up through it.
     */
    private final HashMap<String, List<String>> listDataChild;

    public ExpandableListViews(Context context, List<String> listDataHeader,
                               HashMap<String, List<String>> listDataChild) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return listDataChild.get(listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
    }

    /**
     * Ids are plain positions, which is why hasStableIds reports false: an id follows the row's
     * place, not its content.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, so the text below is set on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_service_group, parent, false);
        }
        TextView header = convertView.findViewById(R.id.lblListHeader);
        header.setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_service_item, parent, false);
        }
        TextView item = convertView.findViewById(R.id.lblListItem);
        item.setText((String) getChild(groupPosition, childPosition));
        return convertView;
    }

    /**
     * Children are never enabled rows, so taps on them do not reach a child click listener.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
