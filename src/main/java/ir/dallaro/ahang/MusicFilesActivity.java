/*
 * Reads each audio entry's display name and file path from the shared media store into two
 * parallel lists when the screen is created, then shows the names in a vertical list. A tap on a
 * row writes that row's path and name into MainActivity's static fields and stores the row index
 * in Const.musicfilepos, so the tick returns to the same row next time. The tap then closes the
 * screen. The lists are filled once in onCreate and are not queried again while the screen stays
 * open.
 */
package ir.dallaro.ahang;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the device's audio files; a tap makes the file music 1.
 */
public class MusicFilesActivity extends AppCompatActivity {

    RecyclerView musicFilesRV;
    FloatingActionButton fab;
    RelativeLayout back;
    TextView heading;
    /**
     * names and paths are filled together from the same cursor row, so index i in one list always
     * matches index i in the other; the adapter relies on this when a row is tapped.
     */
    ArrayList<String> names = new ArrayList<>();
    ArrayList<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_music_files);

        musicFilesRV = findViewById(R.id.musicListRV);
        fab = findViewById(R.id.fab);
        back = findViewById(R.id.back);
        heading = findViewById(R.id.heading);
        heading.setText(R.string.select_music1);
        fab.setVisibility(View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The projection asks for exactly two columns, so index 0 is the display name and index 1
        // the file path. With no selection and no sort order, every audio entry is listed in the
        // provider's own order. A null cursor leaves both lists empty, and the list then shows no
        // rows.
        try (Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                names.add(cursor.getString(0));
                paths.add(cursor.getString(1));
            }
        }

        musicFilesRV.setHasFixedSize(true);
        musicFilesRV.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        musicFilesRV.setAdapter(new RecycleAdapter());
    }

    private class RecycleAdapter extends RecyclerView.Adapter<RecycleAdapter.ItemRowHolder> {
        @NonNull
        @Override
        public ItemRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_items, null);
            return new ItemRowHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemRowHolder holder, @SuppressLint("RecyclerView") final int position) {
            holder.tv.setText(names.get(position));

            // Odd rows get the tinted colour and even rows white. Both branches set a colour
            // because a recycled row view keeps whatever colour its previous position gave it.
            if (position % 2 == 1)
                holder.tvLay.setBackgroundColor(getResources().getColor(R.color.AquaGreenTrans));
            else
                holder.tvLay.setBackgroundColor(getResources().getColor(R.color.white));

            // Set in both directions so a recycled view never keeps a tick that belonged to
            // another row.
            holder.ticked.setVisibility(Const.musicfilepos == position ? View.VISIBLE : View.GONE);

            // A new listener is set on every bind, so the captured position always matches the row
            // currently shown in this view.
            holder.tvLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.music1Path = paths.get(position);
                    MainActivity.music1FileName = names.get(position);
                    // The index is kept in Const so that the next time this screen opens, the tick
                    // is drawn on the same row.
                    Const.musicfilepos = position;
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return names.size();
        }

        class ItemRowHolder extends RecyclerView.ViewHolder {

            RelativeLayout tvLay;
            TextView tv;
            ImageView ticked;

            ItemRowHolder(View itemView) {
                super(itemView);
                tvLay = itemView.findViewById(R.id.rel);
                tv = itemView.findViewById(R.id.pretv);
                ticked = itemView.findViewById(R.id.ticked);
                // Rows reuse a shared item layout; its play and more buttons are hidden because
                // this list only picks a file.
                itemView.findViewById(R.id.playPause).setVisibility(View.GONE);
                itemView.findViewById(R.id.more).setVisibility(View.GONE);
            }
        }
    }
}
