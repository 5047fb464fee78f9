/*
 * Shows search results as a tappable list and reports the tapped place through a callback. One
 * ArrayList is shared by the outer class and its adapter, so setPois replaces its contents in
 * place and then notifies the adapter, and taps read from that same list. Each row is built from a
 * layout resource and shows the place's title, area name and distance.
 */
package amap.poi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;

import app.plugin.LayoutIds;
import app.plugin.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class PoiListView {

    private View rootView;
    private Context context;
    private android.widget.ListView listView;
    private ArrayList<com.amap.api.services.core.PoiItem> poiItems;
    private PoiListView.PoiListAdapter adapter;

    public PoiListView(Context context, View rootView, final PoiItemCallback callback){
        this.context = context;
        this.rootView = rootView;
        listView = (android.widget.ListView) rootView.findViewById(ViewIds.poiListView);
        // This list is created once and handed to the adapter by reference, so later updates must
        // change its contents rather than assign a new list, or the adapter would keep showing the
        // old one.
        poiItems = new ArrayList<>();
        adapter = new PoiListAdapter(context, poiItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions outside the current list are ignored, so get is only called with a
                // valid index.
                if (position >=0 && position< poiItems.size()){
                    callback.onPoiItemSelected(poiItems.get(position));
                }
            }
        });
    }

    public void setPois(List<PoiItem> pois) {
        poiItems.clear();
        poiItems.addAll(pois);
        // Without this call the ListView keeps drawing the old rows.
        adapter.notifyDataSetChanged();
    }

    public class PoiListAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<PoiItem> items;

        public PoiListAdapter(Context context, ArrayList<PoiItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PoiItem data = (PoiItem) getItem(position);

            convertView = LayoutInflater.from(context).inflate(LayoutIds.searchLayout, null);

            TextView poiTitle = (TextView) convertView.findViewById(ViewIds.itemTitleText);
            TextView poiAdName = (TextView) convertView.findViewById(ViewIds.itemAdNameText);
            TextView poiDistance = (TextView) convertView.findViewById(ViewIds.itemDistanceText);

            poiTitle.setText(data.getTitle());
            poiAdName.setText(data.getAdName());
            // Distance is shown with an M suffix, so 350 becomes "350M".
            poiDistance.setText(data.getDistance() + "M");

            return convertView;
        }
    }
}
