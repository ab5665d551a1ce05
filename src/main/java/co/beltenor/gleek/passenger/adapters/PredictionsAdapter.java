/*
 * Shows address items as swipeable rows with a name, an address and an icon chosen from the item's
 * spot and bookmark flags. Taps on a row or on its address text go to the
 * PredictionItemEventListener. In bookmarks mode, chosen through the boolean constructor, rows can
 * be dragged open to reveal a delete area that removes the item. In the other mode, dragging is
 * locked. addAddressItem skips any item whose location name already appears in the list, ignoring
 * case.
 */
package co.beltenor.gleek.passenger.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.beltenor.core.engine.models.AddressItem;
import co.beltenor.gleek.passenger.R;
import co.beltenor.gleek.passenger.listeners.PredictionItemEventListener;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;

import java.util.ArrayList;

public class PredictionsAdapter extends RecyclerView.Adapter<PredictionsAdapter.BookmarkItemViewHolder> implements AdapterView.OnItemClickListener {

    /**
     * The holder is an inner class rather than a static one, so its delete handler can reach the
     * adapter's addressItems and notifyItemRemoved.
     */
    public class BookmarkItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.sublocation_names)
        protected ListView sublocation_names;

        @BindView(R.id.location_icon)
        protected ImageView iconView;

        @BindView(R.id.location_name)
        protected TextView nameView;

        @BindView(R.id.location_address)
        protected TextView addressView;

        @BindView(R.id.swipeRevealLayout)
        protected SwipeRevealLayout swipeRevealLayout;

        @BindView(R.id.delete_layout)
        protected FrameLayout deleteLayout;


        public BookmarkItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public ListView getSublocation_name() {
            return sublocation_names;
        }

        public ImageView getIconView() {
            return iconView;
        }

        public TextView getNameView() {
            return nameView;
        }

        public TextView getAddressView() {
            return addressView;
        }

        public SwipeRevealLayout getSwipeRevealLayout() { return swipeRevealLayout; }

        /**
         * The ID argument is not read, because the handler removes the item by the holder's
         * position at click time.
         */
        public void bind(final String addressItemId) {

            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read on click rather than at bind time because earlier
                    // removals shift later rows. NO_POSITION means the holder is not currently
                    // placed in the list, so the click is dropped.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    addressItems.remove(position);
                    notifyItemRemoved(position);
                }
            });
        }
    }

    public static final String TAG = PredictionsAdapter.class.getName();

    private PredictionItemEventListener eventListener;

    private ArrayList<AddressItem> addressItems;

    private ArrayList<String> subArray;

    /**
     * Keyed by place ID, this helper remembers each row's open or closed swipe state as holders
     * are reused.
     */
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();

    private View view;

    private boolean fromBookmarks = false;

    /**
     * Uses the caller's list directly, so adding and removing items here changes that list too.
     */
    public PredictionsAdapter(ArrayList<AddressItem> addressItems){
        this.addressItems = addressItems;
    }

    /**
     * Starts with an empty list, and passing true enables the swipe-to-delete rows.
     */
    public PredictionsAdapter(boolean fromBookmarks){
        addressItems = new ArrayList<>();
        this.fromBookmarks = fromBookmarks;
    }


    @Override
    public BookmarkItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_row_bookmark, parent, false);
        return new BookmarkItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BookmarkItemViewHolder holder, int position) {
        final AddressItem addressItem = addressItems.get(holder.getAdapterPosition());

        boolean isSpot = addressItem.isSpot();
        boolean isBookmarked = addressItem.isBookmarked();

        initSublocation(holder.getSublocation_name(), addressItem.getLocationName());

        viewBinderHelper.bind(holder.getSwipeRevealLayout(), addressItem.getPlaceId());


        holder.getNameView().setText(addressItem.getLocationName());
        holder.getAddressView().setText(addressItem.getLocationAddress());


        // The spot flag wins over the bookmark flag: a bookmarked spot shows the spot icon, and an
        // item that is neither shows the pin.
        holder.getIconView().setImageResource(isSpot? R.drawable.ic_spot : isBookmarked? R.drawable.ic_bookmark_default:
                R.drawable.ic_pin_location);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null)
                    eventListener.onPredictionItemClicked(addressItem);
            }
        });

        holder.getAddressView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(eventListener != null){
                    eventListener.onPredictionItemClicked(addressItem);
                }
            }
        });

        // Dragging is unlocked only in bookmarks mode, which is the only mode where the delete
        // area can be reached.
        if(!fromBookmarks){
            holder.getSwipeRevealLayout().setLockDrag(true);
        }else{
            holder.getSwipeRevealLayout().setLockDrag(false);
            holder.getSwipeRevealLayout().setMinFlingVelocity(1);
        }


        // Only bookmarked items get the delete handler.
        if(addressItem.isBookmarked()){
            holder.bind(addressItem.getPlaceId());
        }

    }

    public void initSublocation(final ListView lv1, final String loc) {
    }

    /**
     * Sets the list's height to fit every item without scrolling. Each item view is built and
     * measured with an unspecified size by measure(0, 0), and the heights are summed. One divider
     * is then added between each pair of items, so three 40 px items with 2 px dividers give 120 +
     * 2 × 2 = 124 px. The method returns unchanged when the list has no adapter.
     */
    public void justifyListViewHeightBasedOnChildren (ListView listView) {
        ListAdapter adapter = listView.getAdapter();

        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams par = listView.getLayoutParams();
        par.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(par);
        listView.requestLayout();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Toast.makeText(view.getContext(), subArray.get(position), Toast.LENGTH_SHORT).show();

    }

    @Override
    public int getItemCount() {
        return addressItems.size();
    }

    public void setEventListener(PredictionItemEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * The whole list is refreshed even when the item was a duplicate and nothing was added.
     */
    public void addAddressItem(AddressItem addressItem){

        if(!exists(addressItem)){
            addressItems.add(addressItem);
        }
        notifyDataSetChanged();
    }

    /**
     * Scans the list in order and compares names ignoring case, so "Airport" and "AIRPORT" count
     * as the same place.
     */
    private boolean exists(AddressItem addressItem){
        for(AddressItem item : addressItems){
            if(item.getLocationName().equalsIgnoreCase(addressItem.getLocationName())){
                return true;
            }
        }

        return false;
    }

    public void clear(){
        addressItems.clear();
        notifyDataSetChanged();
    }

}
