package cn.lorleto.core.store.bookseat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorleto.core.R;
import cn.lorleto.core.data.StoreAnnounces;
import cn.lorleto.core.manager.imageloder.ImageLoader;

import com.xj.marqueeview.base.a_2;
import com.xj.marqueeview.base.e_2;

import java.util.List;

public class HeaderAnnounceAdapter extends a_2<StoreAnnounces> {

    public HeaderAnnounceAdapter(Context context, List<StoreAnnounces> datas) {
        super(context, R.layout.item_store_seat_header, datas);
    }

    /**
     * Fills one announcement row: the text always, the icon only when its URL is non-empty. With
     * an empty URL the ImageView keeps whatever it already showed.
     */
    @Override
    protected void b(e_2 holder, StoreAnnounces announces, int position) {
        TextView tv = (TextView) holder.e(R.id.tv_store_header);
        tv.setText(announces.getContent());
        ImageView iv = (ImageView) holder.e(R.id.iv_store_header);
        if (!TextUtils.isEmpty(announces.getIconUrl())) {
            ImageLoader.INSTANCE.loadImage(iv, announces.getIconUrl());
        }

    }
}
