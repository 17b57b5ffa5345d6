/*
 * Backs the notice list with MenuItem rows whose fields carry notice data. The title holds the id,
 * the subtitle and badge hold the date, the image URL holds the display text, and the caption
 * holds the value passed to the fragment's trackProduct. setItems must run before the list asks
 * for a count, since items starts null. getView fills each row and requests its image through a
 * callback. removeItem drops the row matching an id and date and refreshes the list.
 */
package app.mypage;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranolix.app.msrc.widget.ImageButtonAspectImageViewHeightBase;

import app.config.LayoutRes;
import app.config.ResourceIds;
import app.fragment2.BaseFragment;
import app.image.ImageCacheManager;
import app.product.MenuItem;

import java.util.ArrayList;

public class NoticeAdapter extends BaseAdapter {

    private ArrayList items;
    private LayoutInflater inflater;
    private BaseFragment fragment;

    /**
     * The context comes from the fragment at construction, so the fragment must be attached by
     * then.
     */
    NoticeAdapter(BaseFragment fragment) {
        Context context = fragment.getContext();
        this.fragment = fragment;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Matches on title and subtitle, which NoticeFragment fills with the notice id and date. Only
     * the first match is removed, and the break also stops the loop from reading past the
     * shortened list.
     */
    void removeItem(String id, String subtitle) {
        int size = items.size();
        for (int index = 0; index < size; index++) {
            MenuItem item = (MenuItem)items.get(index);
            if (id.equals(item.getTitle()) && subtitle.equals(item.getSubtitle())) {
                items.remove(item);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Keeps the caller's list itself, so removeItem changes that same list.
     */
    void setItems(ArrayList items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift after removeItem.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(LayoutRes.noticeItem, parent, false);
        }

        MenuItem item = (MenuItem)items.get(position);

        TextView brandNameTextView = (TextView)convertView.findViewById(ResourceIds.noticeName);
        // The image-URL field carries the formatted "name (from-to)" line that NoticeFragment
        // builds, not a URL.
        brandNameTextView.setText(item.getImageUrl());

        TextView dateTextView = (TextView)convertView.findViewById(ResourceIds.noticeDate);
        dateTextView.setText(item.getBadge());

        ImageView imageView = (ImageView)convertView.findViewById(ResourceIds.noticeImage);
        // The subtitle tag marks which item this possibly recycled row now shows. Clearing the
        // bitmap keeps an earlier item's image from lingering while the new one loads.
        imageView.setTag(item.getSubtitle());
        imageView.setImageBitmap(null);
        // onError is empty, so a failed load leaves the image blank.
        fragment.trackProduct(item.getCaption(), new ImageCacheManager.ImageCallback() {

            @Override
            public void onError(Exception ex) {

            }

            @Override
            public void onLoaded(Bitmap result) {
                // skip the image if the row has been recycled for another item
                if (item.getSubtitle().equals(imageView.getTag())) {
                    imageView.setImageBitmap(result);
                    Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                    fadeInAnimation.setDuration(800);
                    imageView.startAnimation(fadeInAnimation);
                }
            }

        });

        ImageButtonAspectImageViewHeightBase imageButton = convertView.findViewById(ResourceIds.deleteButton);
        // Tagged the same way as the image; the click listener is the one NoticeFragment built for
        // this item, which opens the delete confirmation.
        imageButton.setTag(item.getSubtitle());
        imageButton.setOnClickListener(item.getOnClickListener());

        return convertView;
    }

}
