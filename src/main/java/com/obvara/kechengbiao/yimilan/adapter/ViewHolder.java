/*
 * Holds one ListView row for CommonAdapter. The first use of a row inflates the layout and stores
 * the holder in the view's tag. Later uses pull the holder back from the recycled convertView and
 * update its position. Child views are looked up by id once and cached. The chainable setters then
 * write text, colours, visibility, backgrounds, images, click listeners and ring progress into
 * them.
 */
package com.obvara.kechengbiao.yimilan.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.common.AvatarImageLoadingListener;
import com.obvara.kechengbiao.yimilan.common.ImageLoaderFactory;
import com.obvara.kechengbiao.yimilan.widgets.ProgressLayout;

/**
 * CommonAdapter 的行容器：缓存行内控件，并提供按 id 设置内容的方法
 */
public class ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;
    private int mPosition;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        mPosition = position;
        // parent is passed only for layout params; attachToRoot false leaves adding the row to the
        // list.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is how get finds this holder again when the list hands the same view back as
        // convertView.
        mConvertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        }
        // convertView must be a row built here, because its tag is cast straight to ViewHolder.
        // context and layoutId are not used for reused rows, so a reused row keeps the layout it
        // was first inflated with.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // A recycled row now shows another position, so getPosition must report the new one.
        holder.mPosition = position;
        return holder;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public int getPosition() {
        return mPosition;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // The cache belongs to this row only; ids are resolved inside mConvertView, never in
            // other rows.
            mViews.put(viewId, view);
        }
        return (V) view;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public ViewHolder setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(color);
        return this;
    }

    public ViewHolder setVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int drawableId) {
        ImageView view = getView(viewId);
        view.setImageResource(drawableId);
        return this;
    }

    public ViewHolder setBackgroundResource(int viewId, int resId) {
        getView(viewId).setBackgroundResource(resId);
        return this;
    }

    public ViewHolder setBackgroundColor(int viewId, int color) {
        getView(viewId).setBackgroundColor(color);
        return this;
    }

    public ViewHolder setOnClick(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    /**
     * 加载网络/本地图片
     */
    public ViewHolder setImageUri(int viewId, String uri) {
        ImageView view = getView(viewId);
        ImageLoaderFactory.getInstance().createImageLoader().displayImage(uri, view);
        return this;
    }

    /**
     * 加载头像，失败时显示默认头像（也接受 "drawable://" 资源地址）
     */
    public ViewHolder setAvatarImageUri(int viewId, String uri) {
        ImageView view = getView(viewId);
        // Unlike setImageUri, this passes the avatar display options and an
        // AvatarImageLoadingListener. That listener puts the default avatar in place while loading
        // and on failure.
        ImageLoaderFactory.getInstance().createImageLoader().displayImage(uri, view,
                ImageLoaderFactory.getAvatarImageOption(), new AvatarImageLoadingListener());
        return this;
    }

    /**
     * 圆环进度（iv_round 为 ProgressLayout）：环的颜色和百分比；title/text 写入同一行的
     * tv_round_text / tv_round_value（与其它圆环行相同的 id），showTitle 为 false 时隐藏 title
     */
    public ViewHolder setProgress(int viewId, int color, String title, String text, boolean showTitle, int percent) {
        ProgressLayout ring = getView(viewId);
        ring.setRingColor(color);
        ring.setRingProgress(percent);
        // The title and value views are found by fixed ids, not relative to viewId. getView
        // returns null when the row layout lacks them, hence the checks. Both texts take the ring
        // colour. For example, percent 75 with showTitle false fills the ring to 75 and writes
        // text into the value view. It still updates the title's text but sets it to GONE.
        TextView tvTitle = getView(R.id.tv_round_text);
        if (tvTitle != null) {
            tvTitle.setText(title);
            tvTitle.setTextColor(color);
            tvTitle.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        }
        TextView tvValue = getView(R.id.tv_round_value);
        if (tvValue != null) {
            tvValue.setText(text);
            tvValue.setTextColor(color);
        }
        return this;
    }
}
