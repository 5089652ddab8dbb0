/*
 * Lets the user pick a silence length from a fixed list. The choice copies the matching raw audio
 * resource into the app's hidden .Silence folder on external storage, and stores its path and
 * label in MainActivity's static fields for AsyncTaskClass to read. RecycleAdapter draws one row
 * per entry, ticks the row whose index equals Const.delaypos, and handles the click that copies
 * the file, records the choice and closes the screen. A banner ad is requested in onCreate and
 * shown only once it has loaded.
 */
package ir.dallaro.ahang;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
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
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DelaytimeActivity extends AppCompatActivity {

    /**
     * These two arrays are indexed in parallel by list position, so their length and order must
     * match. The row count comes from silenceIds.length.
     */
    public static int[] silenceIds = new int[]{R.raw.s2, R.raw.s5, R.raw.s10, R.raw.s15, R.raw.s20, R.raw.s30, R.raw.s60};
    public static String[] names = new String[]{"2 Seconds", "5 Seconds", "10 Seconds", "15 Seconds", "20 Seconds", "30 Seconds", "60 Seconds"};
    RecyclerView musicFilesRV;
    FloatingActionButton fab;
    RecycleAdapter adapter;
    RelativeLayout back;
    TextView heading, next;
    AdView adView;
    File silenceFile;

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_music_files);
        // The banner stays as the layout sets it until onAdLoaded makes it visible or
        // onAdFailedToLoad hides it so that it takes no space.
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
            }
        });

        musicFilesRV = findViewById(R.id.musicListRV);
        fab = findViewById(R.id.fab);
        next = findViewById(R.id.nextTV);
        back = findViewById(R.id.back);
        heading = findViewById(R.id.heading);
        // The shared list layout is reused: the heading text is replaced and the floating action
        // button is hidden.
        heading.setText(R.string.delaytime);
        adapter = new RecycleAdapter();
        fab.setVisibility(View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        musicFilesRV.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        musicFilesRV.setLayoutManager(layoutManager);
        musicFilesRV.setAdapter(adapter);
    }

    /**
     * Copies the raw resource id to path in 1 KB chunks; an id of 0 copies nothing and creates no
     * file. try-with-resources closes both streams even when a read or write throws, and the
     * IOException then passes to the caller.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void CopyRAWtoSDCard(int id, String path) throws IOException {
        byte[] buff = new byte[1024];
        if (id != 0) {
            try (InputStream in = getResources().openRawResource(id);
                 FileOutputStream out = new FileOutputStream(path)) {
                int read;
                while ((read = in.read(buff)) > 0) {
                    out.write(buff, 0, read);
                }
            }
        }
    }

    /**
     * Removes only the direct entries of f and does not descend into subfolders.
     */
    private void clearDirectory(File f) {
        if (f.isDirectory()) {
            for (String s : f.list()) {
                new File(f, s).delete();
            }
        }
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
            holder.tv.setText(names[position]);

            // Odd positions get the tinted background and even ones white, giving alternating
            // stripes: rows 1, 3 and 5 are tinted.
            if (position % 2 == 1)
                holder.tvLay.setBackgroundColor(getResources().getColor(R.color.AquaGreenTrans));
            else
                holder.tvLay.setBackgroundColor(getResources().getColor(R.color.white));

            // Only the row at Const.delaypos shows the tick and every other row hides it, which
            // also resets the tick on recycled rows.
            if (Const.delaypos == position) {
                holder.ticked.setVisibility(View.VISIBLE);
            } else {
                holder.ticked.setVisibility(View.GONE);
            }

            holder.tvLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The file is named after the resource id, so each silence length maps to its
                    // own file name under .Silence.
                    MainActivity.silencePath = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/.Silence" + File.separator + silenceIds[position] + ".mp3";
                    MainActivity.delayfileName = names[position];

                    // An existing file is reused without copying. Otherwise the folders are
                    // created if needed and .Silence is emptied first, so after the copy it holds
                    // only the new file.
                    if (!checkPathAvailability(MainActivity.silencePath)) {
                        File dir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
                        if (!dir.exists()) {
                            dir.mkdir();
                        }
                        File f = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/.Silence");
                        if (!f.exists()) {
                            f.mkdir();
                        }
                        if (f != null && f.exists()) {
                            clearDirectory(f);
                        }
                        String name = silenceIds[position] + ".mp3";
                        try {
                            CopyRAWtoSDCard(silenceIds[position], f.getAbsolutePath() + File.separator + name);
                        } catch (IOException e) {
                            // A failed copy chooses nothing: the partial file goes, the user is
                            // told and the screen stays open.
                            e.printStackTrace();
                            new File(MainActivity.silencePath).delete();
                            MainActivity.silencePath = null;
                            MainActivity.delayfileName = null;
                            Toast.makeText(DelaytimeActivity.this, R.string.error_copy, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // finish only schedules closing, so setting the tick position and the refresh
                    // that follow still run before the screen goes.
                    finish();
                    Const.delaypos = position;
                    notifyDataSetChanged();
                }

                private boolean checkPathAvailability(String path) {
                    File file = new File(path);
                    return file.exists();
                }
            });
        }

        @Override
        public int getItemCount() {
            return silenceIds.length;
        }

        class ItemRowHolder extends RecyclerView.ViewHolder {

            RelativeLayout tvLay;
            RelativeLayout playPause;
            TextView tv;
            RelativeLayout more;
            ImageView ticked;

            /**
             * Looks up each row view by id once, so onBindViewHolder can reuse the references on
             * every bind.
             */
            ItemRowHolder(View itemView) {
                super(itemView);
                tvLay = itemView.findViewById(R.id.rel);
                playPause = itemView.findViewById(R.id.playPause);
                tv = itemView.findViewById(R.id.pretv);
                more = itemView.findViewById(R.id.more);
                ticked = itemView.findViewById(R.id.ticked);
            }
        }
    }

}
