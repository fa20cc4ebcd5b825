// Stand-in for Inputtips of the AMap search SDK: suggests the shipped places whose name or address
// holds the keyword (within the query's city when it is limited to it).
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final Context context;
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.context = context;
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        String keyword = query.keyword == null ? "" : query.keyword.trim();
        final List<Tip> tips = new ArrayList<>();
        for (PoiItem p : Places.all()) {
            if (!keyword.isEmpty() && (!query.cityLimit || Places.inCity(p, query.city))
                    && (p.getTitle().contains(keyword) || Places.formatAddress(p).contains(keyword))) {
                tips.add(new Tip(p.getTitle(), p.getCityName() + p.getAdName(), p.getSnippet(), p.getLatLonPoint()));
            }
        }
        Places.deliver(context, () -> {
            if (listener != null) {
                listener.onGetInputtips(tips, Places.SUCCESS);
            }
        });
    }
}
