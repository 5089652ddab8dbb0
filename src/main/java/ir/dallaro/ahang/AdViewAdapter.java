/*
 * Shows a JSON-described list of apps, one card per entry of the "list" array, each with a name
 * and an icon loaded by Glide. Tapping a card opens a link, built from a base string and the
 * entry's "id", through ACTION_VIEW. The constructor and refresh both read the object's "list"
 * array and its "url" prefix, and each bound row joins that prefix to the entry's "ic" value to
 * form its icon address.
 */
package ir.dallaro.ahang;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdViewAdapter extends RecyclerView.Adapter<AdViewHolder> {

    Context context;
    LayoutInflater inflater;
    JSONArray adList;
    String appLink, iconPath;

    /**
     * If "list" or "url" is missing, the list falls back to an empty array, so getItemCount
     * returns 0 and no row is ever bound.
     */
    public AdViewAdapter(Context context, JSONObject adList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        try {
            this.adList = adList.getJSONArray("list");
            iconPath = adList.getString("url");
        } catch (JSONException e) {
            this.adList = new JSONArray();
        }
        this.appLink = context.getString(R.string.menu_share_link);
    }

    /**
     * Replaces the list and the icon prefix, then redraws every row; a JSON error is only logged
     * and no redraw is requested.
     */
    public void refresh(JSONObject adList) {
        try {
            this.adList = adList.getJSONArray("list");
            iconPath = adList.getString("url");
            this.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public AdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.ad_item, parent, false);
        AdViewHolder holder = new AdViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(AdViewHolder holder, int position) {
        try {
            JSONObject object = adList.getJSONObject(position);
            // Both addresses are plain concatenations, so iconPath must end where the "ic" value
            // starts, e.g. a prefix ending in "/" followed by "a.png".
            final String imagePath = iconPath + object.getString("ic");
            final String appPath = appLink + object.getString("id");
            holder.tvName.setText(object.getString("nm"));
            Glide.with(context).load(imagePath).apply(Const.albumoption).into(holder.imageView);
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(appPath));
                    context.startActivity(i);
                }
            });
        } catch (JSONException e) {
            // An entry missing "ic", "id" or "nm" is logged and its row cleared, so a recycled row
            // keeps nothing of the entry it showed before.
            e.printStackTrace();
            holder.tvName.setText(null);
            Glide.with(context).clear(holder.imageView);
            holder.cardView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return adList.length();
    }
}
