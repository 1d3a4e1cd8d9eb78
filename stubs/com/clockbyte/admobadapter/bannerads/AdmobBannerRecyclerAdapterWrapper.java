// Stand-in for the clockbyte admobadapter library (banner ads between RecyclerView rows). Not the real library.
package com.clockbyte.admobadapter.bannerads;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

// Shows every row of the wrapped adapter in order, with ad rows in between:
// ad k (k < limitOfAds) sits right before data row firstAdIndex + k * noOfDataBetweenAds,
// only while that data row exists.
@SuppressWarnings({"rawtypes", "unchecked"})
public class AdmobBannerRecyclerAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // View type of ad rows; chosen to stay clear of the wrapped adapter's types.
    private static final int VIEW_TYPE_AD = 0x7AD0BA11;

    private final RecyclerView.Adapter adapter;
    private final BannerAdViewWrappingStrategyBase strategy;
    private final String adUnitId;
    private final int limitOfAds;
    private final int firstAdIndex;
    private final int between;

    private AdmobBannerRecyclerAdapterWrapper(Builder b) {
        if (b.adapter == null) {
            throw new IllegalStateException("setAdapter() was not called");
        }
        if (b.strategy == null) {
            throw new IllegalStateException("setAdViewWrappingStrategy() was not called");
        }
        adapter = b.adapter;
        strategy = b.strategy;
        adUnitId = b.adUnitId;
        limitOfAds = Math.max(0, b.limitOfAds);
        firstAdIndex = Math.max(0, b.firstAdIndex);
        between = Math.max(1, b.noOfDataBetweenAds);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    // Number of ad rows shown with the wrapped adapter's current rows.
    private int adCount() {
        int n = adapter.getItemCount();
        if (n <= firstAdIndex) {
            return 0;
        }
        return Math.min(limitOfAds, (n - firstAdIndex - 1) / between + 1);
    }

    private boolean isAdPosition(int position) {
        if (position < firstAdIndex) {
            return false;
        }
        int d = position - firstAdIndex;
        return d % (between + 1) == 0 && d / (between + 1) < adCount();
    }

    // Data index of a non-ad wrapper position.
    private int dataIndex(int position) {
        if (position < firstAdIndex) {
            return position;
        }
        int adsBefore = Math.min(adCount(), (position - firstAdIndex) / (between + 1) + 1);
        return position - adsBefore;
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + adCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isAdPosition(position)) {
            return VIEW_TYPE_AD;
        }
        return adapter.getItemViewType(dataIndex(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_AD) {
            AdHolder holder = new AdHolder(strategy.getAdViewWrapper(parent));
            holder.attachNewAd();
            return holder;
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AdHolder) {
            AdHolder adHolder = (AdHolder) holder;
            if (adHolder.ad == null) {
                adHolder.attachNewAd(); // its ad was taken out when it was recycled
            }
            return;
        }
        adapter.onBindViewHolder(holder, dataIndex(position));
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof AdHolder) {
            AdHolder adHolder = (AdHolder) holder;
            if (adHolder.ad != null) {
                strategy.recycleAdViewWrapper(adHolder.wrapper, adHolder.ad);
                adHolder.ad = null;
            }
            return;
        }
        adapter.onViewRecycled(holder);
    }

    private class AdHolder extends RecyclerView.ViewHolder {
        final ViewGroup wrapper;
        AdView ad;

        AdHolder(ViewGroup wrapper) {
            super(wrapper);
            this.wrapper = wrapper;
        }

        void attachNewAd() {
            ad = new AdView(wrapper.getContext());
            ad.setAdUnitId(adUnitId);
            strategy.addAdViewToWrapper(wrapper, ad);
            ad.loadAd(new AdRequest.Builder().build());
        }
    }

    public static final class Builder {
        private RecyclerView.Adapter adapter;
        private BannerAdViewWrappingStrategyBase strategy;
        private String adUnitId;
        private String[] testDeviceIds = new String[0];
        private int limitOfAds = 3;
        private int firstAdIndex = 0;
        private int noOfDataBetweenAds = 10;

        private Builder(Context context) {}

        public Builder setLimitOfAds(int limitOfAds) {
            this.limitOfAds = limitOfAds;
            return this;
        }

        public Builder setFirstAdIndex(int firstAdIndex) {
            this.firstAdIndex = firstAdIndex;
            return this;
        }

        public Builder setSingleAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        public Builder setNoOfDataBetweenAds(int noOfDataBetweenAds) {
            this.noOfDataBetweenAds = noOfDataBetweenAds;
            return this;
        }

        // Kept only; the stand-in serves no real ads, so it has no test devices to tell.
        public Builder setTestDeviceIds(String[] testDeviceIds) {
            this.testDeviceIds = testDeviceIds == null ? new String[0] : testDeviceIds.clone();
            return this;
        }

        public Builder setAdapter(RecyclerView.Adapter adapter) {
            this.adapter = adapter;
            return this;
        }

        public Builder setAdViewWrappingStrategy(BannerAdViewWrappingStrategyBase strategy) {
            this.strategy = strategy;
            return this;
        }

        public AdmobBannerRecyclerAdapterWrapper build() {
            return new AdmobBannerRecyclerAdapterWrapper(this);
        }
    }
}
