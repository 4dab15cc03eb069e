/*
 * Supplies image pages to a banner carousel, where each data entry is an image address string
 * handed to the shared image loader at bind time. Each page is a single ImageView inflated from
 * the banner layout and wrapped in a BannerImageHolder.
 */
package cn.lorleto.core.main.mall;

import android.os.Build;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.lorleto.core.R;
import cn.lorleto.core.manager.imageloder.ImageLoader;

import com.app.uicomponent.util.DensityUtil;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.util.BannerUtils;

import java.util.List;

public class BannerImageAdapter extends BannerAdapter<String, BannerImageHolder> {


    public BannerImageAdapter(List<String> mDatas) {
        //设置数据，也可以调用banner提供的方法,或者自己在adapter中实现
        super(mDatas);
    }

    @Override
    public void onBindView(BannerImageHolder holder, String data, int position, int size) {
        //更新数据
        ImageLoader.INSTANCE.loadImage(holder.imageView, data);

    }

    //创建ViewHolder，可以用viewType这个字段来区分不同的ViewHolder
    @Override
    public BannerImageHolder onCreateHolder(ViewGroup parent, int viewType) {
        // The cast requires the root of banner_image to be an ImageView; on Lollipop and later its
        // corners are rounded by 8 dp.
        ImageView imageView = (ImageView) BannerUtils.getView(parent, R.layout.banner_image);

        //通过圆角效果
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BannerUtils.setBannerRound(imageView, DensityUtil.dp2px(8.0F));
        }
        return new BannerImageHolder(imageView);
    }
}
