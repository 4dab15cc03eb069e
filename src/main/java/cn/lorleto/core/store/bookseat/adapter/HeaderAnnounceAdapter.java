/*
 * Binds each announcement in a marquee list to the header item layout. It sets the announcement's
 * content text and loads its icon into the image view only when the icon URL is present.
 */
package cn.lorleto.core.store.bookseat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorleto.core.R;
import cn.lorleto.core.data.StoreAnnounces;
import cn.lorleto.core.manager.imageloder.ImageLoader;

import com.xj.marqueeview.base.CommonAdapter;
import com.xj.marqueeview.base.ViewHolder;

import java.util.List;

public class HeaderAnnounceAdapter extends CommonAdapter<StoreAnnounces> {

    public HeaderAnnounceAdapter(Context context, List<StoreAnnounces> datas) {
        super(context, R.layout.item_store_seat_header, datas);
    }

    @Override
    protected void convert(ViewHolder holder, StoreAnnounces announces, int position) {
        TextView tv = (TextView) holder.getView(R.id.tv_store_header);
        tv.setText(announces.getContent());
        ImageView iv = (ImageView) holder.getView(R.id.iv_store_header);
        // A null or empty icon URL skips loading, so the ImageView keeps whatever it already
        // shows.
        if (!TextUtils.isEmpty(announces.getIconUrl())) {
            ImageLoader.INSTANCE.loadImage(iv, announces.getIconUrl());
        }

    }
}
