/*
 * Backs the list of downloaded comics: each row shows a thumbnail, a title and an HTML
 * description, opens the comic's chapter list when tapped and offers a remove button. Deletion
 * goes through ComicDeleteListener, which calls removeComic to rewrite the stored JSON map under
 * "COMIC_DOWNLOAD" and then edits this adapter's comics list directly. The list and the stored map
 * are kept in step only by those two calls.
 */
package com.beldaLor.freeapp.E_download_anime2.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.beldaLor.freeapp.E_download_anime2.model.DownloadComic;
import com.beldaLor.freeapp.E_download_anime2.sub_fragment_c.DownloadChapAnime2Activity;
import com.beldaLor.freeapp.R;
import com.beldaLor.freeapp.base.AppUtils;
import com.beldaLor.freeapp.base.Constants;
import com.beldaLor.freeapp.base.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class DownloadComicAdapter extends BaseAdapter {
    public List<DownloadComic> comics;
    /**
     * Package-private so ComicDeleteListener can reach it for the dialog and its strings.
     */
    FragmentActivity activity;

    public DownloadComicAdapter(List<DownloadComic> comics, FragmentActivity activity) {
        this.comics = comics;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return this.comics.size();
    }

    @Override
    public Object getItem(int position) {
        return this.comics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final DownloadComic comic = this.comics.get(position);
        ViewHolder viewHolder;
        // Rows are recycled; the holder rides in the view's tag, but its views are looked up again
        // on every bind.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.down_item, null);
            viewHolder = new ViewHolder();
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.thumbnail = view.findViewById(R.id.imgThumb);
        viewHolder.titleView = view.findViewById(R.id.tvTitle);
        viewHolder.descriptionView = view.findViewById(R.id.tvDesc);
        viewHolder.removeButton = view.findViewById(R.id.imgRemove);

        // A missing value clears what a recycled row still shows.
        if (comic.thumbnailUrl != null)
            ImageLoader.getInstance(activity).showImage(comic.thumbnailUrl, viewHolder.thumbnail);
        else
            ImageLoader.getInstance(activity).showImage(null, viewHolder.thumbnail);

        // A null or empty title sets empty text so a reused row does not keep the old title.
        if (comic.title != null && comic.title.length() > 0) {
            viewHolder.titleView.setText(comic.title);
        } else {
            viewHolder.titleView.setText("");
        }

        if (comic.description != null && comic.description.length() > 0) {
            // The description is parsed as HTML, so its tags become formatting rather than visible
            // text.
            viewHolder.descriptionView.setText(Html.fromHtml(comic.description));
        } else {
            viewHolder.descriptionView.setText("");
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the chapter list for this comic with the transition animation off. The
                // whole comic, chapters included, goes along as a Serializable under
                // MANGA_DOWNLOAD_ITEM_KEY.
                Intent intent = new Intent(activity, DownloadChapAnime2Activity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                Bundle bundle = new Bundle();
                bundle.putSerializable(Constants.MANGA_DOWNLOAD_ITEM_KEY, comic);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        // The row position is handed over so a confirmed delete can drop this entry from comics.
        viewHolder.removeButton.setOnClickListener(new ComicDeleteListener(this, comic, position));
        return view;
    }

    // Removes the comic with the given key from the stored download map.
    final void removeComic(String key) {
        // The download map is stored as one JSON string, so removing one comic reads, edits and
        // rewrites all of it.
        String configValue = AppUtils.getInstance().getConfigValue("COMIC_DOWNLOAD", "");
        // The anonymous subclass keeps the generic type, so Gson builds DownloadComic values
        // rather than plain maps.
        TypeToken<LinkedHashTreeMap<String, DownloadComic>> token = new TypeToken<LinkedHashTreeMap<String, DownloadComic>>() {
        };
        LinkedHashTreeMap<String, DownloadComic> linkedHashTreeMap = new Gson().fromJson(configValue, token.getType());
        // A key not in the map leaves it unchanged, and the unchanged map is still written back.
        linkedHashTreeMap.remove(key);
        // HTML escaping is off, so characters such as < and & in titles or descriptions are
        // written as they are rather than as unicode escapes.
        String json = new GsonBuilder().disableHtmlEscaping().create().toJson(linkedHashTreeMap, token.getType());
        AppUtils.getInstance().setConfigValue("COMIC_DOWNLOAD", json);
    }

    public class ViewHolder {
        ImageView thumbnail;
        TextView titleView;
        TextView descriptionView;
        ImageView removeButton;
    }
}
