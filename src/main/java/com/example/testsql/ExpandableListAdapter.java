/*
 * Feeds an ExpandableListView from two structures: a list of group maps, each naming its group
 * under "groupName", and a map from that name to the list of goods maps in the group. Every child
 * lookup first turns the group position into its name and then indexes that group's list, so both
 * structures must be kept in step by the caller. Group rows show the name. Child rows show the
 * "tname", "cena" and "ost" values, while the getChild... helpers give "tkod", "cenaspec" and
 * "tname" to the screen that handles a tap.
 */
package com.example.testsql;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Groups of goods ("groupName") with their goods, keyed by group name. The child views and the
 * getChild... helpers read the maps from the lists, since tovar makes getChild return null.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * One map per group, in display order; group positions index this list directly.
     */
    private ArrayList<Map<String, String>> listDataHeader;
    /**
     * Keyed by the "groupName" values of the header list; a name missing here gives that group
     * zero children in getChildrenCount, so the list asks childMap for none of them.
     */
    private HashMap<String, ArrayList<Map<String, String>>> listDataChild;

    public ExpandableListAdapter(Context context, ArrayList<Map<String, String>> listDataHeader,
                                 HashMap<String, ArrayList<Map<String, String>>> listDataChild) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
    }

    /**
     * Two lookups: position to group name, then name to goods list, then the child position in
     * that list; a childPosition past the list's end raises IndexOutOfBoundsException from
     * ArrayList.get.
     */
    private Map<String, String> childMap(int groupPosition, int childPosition) {
        return listDataChild.get(listDataHeader.get(groupPosition).get("groupName")).get(childPosition);
    }

    public String getChildKod(int groupPosition, int childPosition) {
        return childMap(groupPosition, childPosition).get("tkod");
    }

    public String getChildSpec(int groupPosition, int childPosition) {
        return childMap(groupPosition, childPosition).get("cenaspec");
    }

    public String getChildName(int groupPosition, int childPosition) {
        return childMap(groupPosition, childPosition).get("tname");
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childMap(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions within the group, in line with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A recycled row is reused and list_item is inflated only when none is given; all three
        // fields are set below, so no text from the row's earlier child remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
        }
        Map<String, String> child = childMap(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.tname)).setText(child.get("tname"));
        ((TextView) convertView.findViewById(R.id.cena)).setText(child.get("cena"));
        ((TextView) convertView.findViewById(R.id.ost)).setText(child.get("ost"));
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<Map<String, String>> children = listDataChild.get(listDataHeader.get(groupPosition).get("groupName"));
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Same reuse as for child rows, with list_group as the layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.groupName)).setText(listDataHeader.get(groupPosition).get("groupName"));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
