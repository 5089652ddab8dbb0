/*
 * Holds one row's name text, image and card view, looked up once from the inflated row so that the
 * adapter binding the row can set them without searching the layout again.
 */
package ir.dallaro.ahang;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class AdViewHolder extends RecyclerView.ViewHolder {

    TextView tvName;
    ImageView imageView;
    CardView cardView;

    AdViewHolder(View itemView) {
        super(itemView);
        tvName = itemView.findViewById(R.id.tvName);
        imageView = itemView.findViewById(R.id.imageView);
        cardView = itemView.findViewById(R.id.cardView);
    }
}
