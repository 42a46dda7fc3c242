package telratra.crete.threphotoeditorphotoinhole.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import telratra.crete.threphotoeditorphotoinhole.R;
import telratra.crete.threphotoeditorphotoinhole.view.RoundedImageView;

public class CreationAdapter extends BaseAdapter {

    LruCache<String, Bitmap> bitmapCache;
    private ArrayList<String> imagePaths = new ArrayList<>();
    private Context context;

    /**
     * The list is stored by reference, so the grid reflects whatever the caller's list holds when
     * the adapter is next asked for its count.
     */
    public CreationAdapter(ArrayList<String> paths, Context context) {
        imagePaths = paths;
        this.context = context;
    }

    public int getCount() {
        return imagePaths.size();
    }

    public Object getItem(int position) {
        return imagePaths.get(position);
    }

    /**
     * The position doubles as the id, so ids shift whenever items are inserted or removed.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled cell keeps its holder in its tag and skips sizing and lookup. The image is still
     * set on every call, because a recycled cell would otherwise show the previous path's picture.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_creation, null);
            setViews(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        setData(position, holder);
        return convertView;
    }

    private void setViews(ViewHolder holder, View convertView) {
        // Side of the square is (screen width − 30dp) / 3.3. For example, at 1080px and density 3,
        // 30dp is 90px, and (1080 − 90) / 3.3 gives 300px.
        convertView.setLayoutParams(new AbsListView.LayoutParams((int) ((context.getResources().getDisplayMetrics().widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics())) / 3.3), (int) ((context.getResources().getDisplayMetrics().widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics())) / 3.3)));
        holder.img_creation = (RoundedImageView) convertView.findViewById(R.id.img_creation);
    }

    private void setData(int position, ViewHolder holder) {
        // The prefix turns a bare file-system path into a file URI for the image loader.
        ImageLoader.getInstance().displayImage("file://" + imagePaths.get(position), holder.img_creation);
    }

    class ViewHolder {
        RoundedImageView img_creation;
    }
}
