/*
 * Builds an expandable place filter. Group 0 is "use current location" and group 1 is
 * "self-defined", and each later group is a city at index group minus 2. A city group expands into
 * a header row followed by one row per hotspot. Taps on the two fixed groups go to
 * OnGroupExtraSectionClickListener, and taps on hotspots go to OnItemChildClickListener. The check
 * marks depend on mType for the fixed groups and on selectId for hotspots. Stable ids come from
 * getGroupId and getChildId.
 */
package tw.norratec.gulu.adapter;

import android.content.Context;
import android.support.annotation.IntRange;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;

import java.util.List;

import tw.norratec.gulu.R;
import tw.norratec.gulu.adapter.listeners.OnItemChildClickListener;
import tw.norratec.gulu.model.City;
import tw.norratec.gulu.model.Hotspot;
import tw.norratec.gulu.model.Place;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.util.LogUtils;

/**
 * <p/>
 * Class FilterPlaceAdapter
 */
public class FilterPlaceAdapter extends AbstractExpandableItemAdapter<FilterPlaceAdapter.CityViewHolder,
        FilterPlaceAdapter.SubViewHolder> {

    private static final String TAG = LogUtils.makeLogTag(FilterPlaceAdapter.class);

    // cities
    private List<City> mCities;
    private Context mContext;

    /**
     * Every city's header child shares this id. The two fixed groups use -3 and -4, so city and
     * hotspot ids must avoid these values to stay distinct.
     */
    private static final int HEADER_ID = -2;

    private static final int GROUP_NEARBY_TYPE = 0;
    private static final int GROUP_SELF_DEFINED_TYPE = 1;
    private static final int GROUP_CITIES_TYPE = 2;

    /**
     * Child position 0 gets this view type, and every other child uses the base adapter's type.
     */
    private static final int CHILD_HEADER_TYPE = 1;

    private static final int CHILD_HEADER_COUNT = 1;

    private OnItemChildClickListener<Integer> mOnItemChildClickListener;
    private OnGroupExtraSectionClickListener mOnGroupExtraSectionClickListener;

    /**
     * Group extra section count (nearby,self-defined)
     */
    private int groupExtraSectionCount = 2;

    /**
     * The hotspot id to mark as selected. It is used only when mType is neither nearby nor
     * selfDefined.
     */
    private int selectId;

    private Place.ContentType mType;

    /**
     * FilterPlaceAdapter
     * @param context
     * @param cities
     * @param type
     */
    public FilterPlaceAdapter(Context context, List<City> cities, Place.ContentType type) {
        this.mCities = cities;
        this.mContext = context;
        this.mType = type;
        // Declares that item ids stay fixed for the same item, which the id methods below supply.
        setHasStableIds(true);
    }

    /**
     * onItemChildClick set onItemChildClickListener
     * @param onItemChildClickListener
     */
    public void setOnItemChildClickListener(OnItemChildClickListener onItemChildClickListener) {
        mOnItemChildClickListener = onItemChildClickListener;
    }

    /**
     * setOnGroupExtraSectionClickListener
     * @param onGroupExtraSectionClickListener
     */
    public void setOnGroupExtraSectionClickListener(OnGroupExtraSectionClickListener onGroupExtraSectionClickListener) {
        mOnGroupExtraSectionClickListener = onGroupExtraSectionClickListener;
    }

    /**
     * getGroupCount cities.size() + 2
     *
     * @return
     */
    @Override
    public int getGroupCount() {
        // For example, 3 cities give 5 groups.
        return mCities.size() + groupExtraSectionCount;
    }

    /**
     * hotspots present -> hotspots.size() + header else 0
     */
    @Override
    public int getChildCount(int groupPosition) {
        // A city with 4 hotspots has 5 children, counting the header. The fixed groups and cities
        // without hotspots have 0 children.
        return ((groupPosition >= groupExtraSectionCount) && mCities.get(groupPosition - groupExtraSectionCount).getHotspots().isPresent())
                ? (mCities.get(groupPosition - groupExtraSectionCount).getHotspots().get().size() + CHILD_HEADER_COUNT) : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Returns -3 for nearby, -4 for self-defined, and otherwise the city's own id.
        return groupPosition == 0 ? -3 : groupPosition == 1 ? -4 : mCities.get(groupPosition - groupExtraSectionCount).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child 0 is the header, and child n is hotspot n - 1. For example, child 2 maps to the
        // second hotspot.
        return childPosition == 0 ? HEADER_ID : groupPosition == 0 ? -3 : groupPosition == 1 ? -4 :
                mCities.get(groupPosition - groupExtraSectionCount).getHotspots().get().get(childPosition - 1).getId();
    }

    @Override
    public CityViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_place_group_item, parent, false);
        return new CityViewHolder(view);
    }

    @Override
    public SubViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        SubViewHolder holder;
        // Header rows inflate section_item into a HeadViewHolder. Its mTextView field hides the
        // inherited one, so binding must cast to HeadViewHolder to reach section_text.
        if (viewType == CHILD_HEADER_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_item, parent, false);
            holder = new HeadViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_place_child_item, parent, false);
            holder = new SubViewHolder(view);
        }
        return holder;
    }

    /**
     * onBindGroupViewHolder
     * @param holder
     * @param groupPosition
     * @param viewType
     */
    @Override
    public void onBindGroupViewHolder(CityViewHolder holder, final int groupPosition, @IntRange(from = -8388608L, to = 8388607L) int viewType) {
        // The viewType comes from getGroupItemViewType, so only positions 0 and 1 take the
        // fixed-group cases.
        switch (viewType) {
            case GROUP_NEARBY_TYPE:
                holder.mTextView.setText(ResourcesService.getInstance(mContext).getString(R.string.use_current_location));

                holder.mContainView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        mOnGroupExtraSectionClickListener.onGroupExtraSectionClick(view, groupPosition, Place.ContentType.nearby);
                    }
                });

                // The fixed group is marked only when the current mode matches it. Otherwise its
                // mark is hidden.
                if (mType.equals(Place.ContentType.nearby)) {
                    holder.mImageView.setImageDrawable(ResourcesService.getInstance(mContext).getDrawable(R.drawable.ic_correct));
                } else {
                    holder.mImageView.setVisibility(View.GONE);
                }
                break;
            case GROUP_SELF_DEFINED_TYPE:
                holder.mTextView.setText(ResourcesService.getInstance(mContext).getString(R.string.filter_places_self_defined));

                holder.mContainView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        mOnGroupExtraSectionClickListener.onGroupExtraSectionClick(view, groupPosition, Place.ContentType.selfDefined);
                    }
                });
                if (mType.equals(Place.ContentType.selfDefined)) {
                    holder.mImageView.setImageDrawable(ResourcesService.getInstance(mContext).getDrawable(R.drawable.ic_correct));
                } else {
                    holder.mImageView.setVisibility(View.GONE);
                }
                break;
            default:
                // City rows set only their name. Expansion is left to the base adapter, which
                // onCheckCanExpandOrCollapseGroup always permits.
                holder.mTextView.setText(mCities.get(groupPosition - groupExtraSectionCount).getName());
                break;
        }

    }

    @Override
    public void onBindChildViewHolder(final SubViewHolder holder, final int groupPosition, final int childPosition, @IntRange(from = -8388608L, to = 8388607L) int viewType) {
        switch (viewType) {
            case CHILD_HEADER_TYPE:
                ((HeadViewHolder) holder).mTextView.setText(mContext.getResources().getString(R.string.filter_places_hotspot_header));
                break;
            default:
                // Guards against the fixed groups and cities without hotspots before indexing the
                // hotspot list.
                if ((groupPosition >= groupExtraSectionCount) &&
                        mCities.get(groupPosition - groupExtraSectionCount).getHotspots().isPresent()) {
                    Hotspot hotspot = mCities.get(groupPosition - groupExtraSectionCount).getHotspots().get().get(childPosition - 1);
                    holder.mTextView.setText(hotspot.getName());
                    holder.mContainView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // Passes the hotspot index without the header, together with the city
                            // index without the two fixed groups.
                            mOnItemChildClickListener.onItemChildClick(holder.mTextView, childPosition - 1, groupPosition - groupExtraSectionCount);
                        }
                    });
                    // Marks a hotspot only in hotspot mode and only when its id equals selectId.
                    if ((hotspot.getId() == selectId) && !(mType.equals(Place.ContentType.selfDefined) || mType.equals(Place.ContentType.nearby))) {
                        holder.mImageView.setVisibility(View.VISIBLE);
                        holder.mImageView.setImageDrawable(ResourcesService.getInstance(mContext).getDrawable(R.drawable.ic_correct));
                    } else {
                        // INVISIBLE keeps the mark's space, so recycled rows stay aligned whether
                        // or not they are marked.
                        holder.mImageView.setVisibility(View.INVISIBLE);
                    }
                }
                break;
        }
    }

    /** 判斷是否為head */
    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        // Position 0 in every expanded city is the section header.
        return (childPosition == 0) ? CHILD_HEADER_TYPE : super.getChildItemViewType(groupPosition, childPosition);
    }

    /** 0 => nearby, 1 => self-defined, 2 => city */
    @Override
    public int getGroupItemViewType(int groupPosition) {
        // Types follow the fixed order: nearby, then self-defined, then cities.
        return groupPosition == 0 ? GROUP_NEARBY_TYPE : groupPosition == 1 ? GROUP_SELF_DEFINED_TYPE : GROUP_CITIES_TYPE;
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(CityViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        // Lets any touch on any group expand or collapse it.
        return true;
    }

    /** setSelectId */
    public void setSelectId(int id) {
        selectId = id;
        // Redraws every row so the old hotspot mark clears and the new one appears.
        notifyDataSetChanged();
    }

    public static class HeadViewHolder extends SubViewHolder {
        public TextView mTextView;

        public HeadViewHolder(View v) {
            super(v);
            mTextView = (TextView) v.findViewById(R.id.section_text);
        }
    }

    /**
     * Hotspot rows reuse CityViewHolder's lookups, so filter_place_child_item provides the same
     * view ids as the group layout.
     */
    public static class SubViewHolder extends CityViewHolder {
        public SubViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Looks up the title, the tap container and the check-mark views once per inflated row.
     */
    public static class CityViewHolder extends AbstractExpandableItemViewHolder {
        public TextView mTextView;
        public FrameLayout mContainView;
        public ImageView mImageView;

        public CityViewHolder(View v) {
            super(v);
            mTextView = (TextView) v.findViewById(R.id.filter_title_text);
            mContainView = (FrameLayout) v.findViewById(R.id.container);
            mImageView = (ImageView) v.findViewById(R.id.filter_selected_symbol);
        }
    }

    /**
     * The position is the group position, 0 for nearby or 1 for self-defined, and contentType
     * names the chosen mode.
     */
    public interface OnGroupExtraSectionClickListener {
        void onGroupExtraSectionClick(View view, int position, Place.ContentType contentType);
    }
}
