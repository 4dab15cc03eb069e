/*
 * Holds one banner page, and the constructor casts the whole item view to ImageView, so only an
 * ImageView may be passed in.
 */
package cn.lorleto.core.main.mall;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class BannerImageHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;
    public BannerImageHolder(@NonNull View view) {
        super(view);
        this.imageView = (ImageView) view;
    }
}
