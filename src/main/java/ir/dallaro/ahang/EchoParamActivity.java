/*
 * Shows a list of values for one echo parameter, chosen by the "pp" intent extra, and ticks the
 * row whose text equals the value held in the matching static field of Const. Tapping a row writes
 * its text into that field and closes the screen. onCreate reads the extra and fills the delay
 * list before attaching the adapter, because the adapter reads paramType and delays on every count
 * and bind. A banner ad is shown only after it loads and is removed from layout if loading fails.
 */
package ir.dallaro.ahang;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class EchoParamActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    RelativeLayout back;
    // 1 = in gain, 2 = out gain, 3 = delay, anything else = decay
    int paramType = -1;

    EchoParamsAdapter echoParamsAdapter;
    /**
     * Filled once in onCreate with the text values "100" to "1900" in steps of 10, which gives 181
     * entries; used for parameter 3 and for any value other than 1, 2 or 4.
     */
    ArrayList<String> delays = new ArrayList<>();
    TextView headingMain;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_echo_param);
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                adView.setVisibility(View.GONE);
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        back = findViewById(R.id.back);
        headingMain = findViewById(R.id.headingMain);

        // The bound is inclusive, so 1900 is added. Values are stored as text because they are
        // compared with, and copied into, string fields of Const.
        for (int i = 100; i <= 1900; i += 10) {
            delays.add(i + "");
        }

        // With no extra the default -1 reaches the else branches, so the screen shows the decay
        // heading, the delay list and the decay field.
        paramType = getIntent().getIntExtra("pp", -1);

        if (paramType == 1) {
            headingMain.setText(getString(R.string.in_gain));
        } else if (paramType == 2) {
            headingMain.setText(getString(R.string.out_gain));
        } else if (paramType == 3) {
            headingMain.setText(getString(R.string.delay));
        } else {
            headingMain.setText(getString(R.string.decay));
        }

        echoParamsAdapter = new EchoParamsAdapter();
        // The item count depends only on paramType, which is fixed before the adapter is set.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(echoParamsAdapter);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves without touching Const, so the stored value stays as it was.
                finish();
            }
        });
    }

    private class EchoParamsAdapter extends RecyclerView.Adapter<EchoParamsAdapter.ItemRowHolder> {

        @NonNull
        @Override
        public ItemRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycle_items, null);
            return new ItemRowHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull EchoParamsAdapter.ItemRowHolder holder, @SuppressLint("RecyclerView") final int position) {
            // Both branches set a color because recycled holders would otherwise keep the tint of
            // an earlier row; odd positions (1, 3, 5…) are tinted and even ones are white.
            if (position % 2 == 1) {
                holder.tvLay.setBackgroundColor(getResources().getColor(R.color.AquaGreenTrans));
            } else {
                holder.tvLay.setBackgroundColor(getResources().getColor(R.color.white));
            }

            // Labels come from the in_out_gain array for types 1, 2 and 4, and from delays
            // otherwise. This condition must match the one in getItemCount, or position could run
            // past the end of the chosen list.
            if (paramType == 1 || paramType == 2 || paramType == 4) {
                holder.tv.setText(getResources().getStringArray(R.array.in_out_gain)[position]);
            } else {
                holder.tv.setText(delays.get(position));
            }


            // The tick uses exact string equality between the row text and the stored value, so a
            // stored value with different formatting ticks no row. Type 4 falls into the final
            // branch and is checked against decays.
            if (paramType == 1) {
                if (Const.inGain.equals(holder.tv.getText().toString())) {
                    holder.ticked.setVisibility(View.VISIBLE);
                } else {
                    holder.ticked.setVisibility(View.GONE);
                }
            } else if (paramType == 2) {
                if (Const.outGain.equals(holder.tv.getText().toString())) {
                    holder.ticked.setVisibility(View.VISIBLE);
                } else {
                    holder.ticked.setVisibility(View.GONE);
                }
            } else if (paramType == 3) {
                if (Const.delays.equals(holder.tv.getText().toString())) {
                    holder.ticked.setVisibility(View.VISIBLE);
                } else {
                    holder.ticked.setVisibility(View.GONE);
                }
            } else {
                if (Const.decays.equals(holder.tv.getText().toString())) {
                    holder.ticked.setVisibility(View.VISIBLE);
                } else {
                    holder.ticked.setVisibility(View.GONE);
                }
            }

            // The value is read from the row's TextView when the click happens, not from position,
            // so it always matches what the user sees. Each branch stores the text and then calls
            // finish, so the caller sees the new Const value when it resumes.
            holder.tvLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (paramType == 1) {
                        Const.inGain = holder.tv.getText().toString();
                        finish();
                    } else if (paramType == 2) {
                        Const.outGain = holder.tv.getText().toString();
                        finish();
                    } else if (paramType == 3) {
                        Const.delays = holder.tv.getText().toString();
                        finish();
                    } else {
                        Const.decays = holder.tv.getText().toString();
                        finish();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns the length of the same list that onBindViewHolder indexes for this
            // paramType.
            if (paramType == 1 || paramType == 2 || paramType == 4) {
                return getResources().getStringArray(R.array.in_out_gain).length;
            } else {
                return delays.size();
            }
        }

        /**
         * Caches the row's views once per inflated row. The image view is hidden at creation
         * because rows on this screen show only text and the tick.
         */
        class ItemRowHolder extends RecyclerView.ViewHolder {
            TextView tv;
            ImageView ticked;
            RelativeLayout tvLay, playPause;
            ImageView img;

            ItemRowHolder(View itemView) {
                super(itemView);
                tvLay = itemView.findViewById(R.id.rel);
                playPause = itemView.findViewById(R.id.playPause);
                tv = itemView.findViewById(R.id.pretv);
                ticked = itemView.findViewById(R.id.ticked);
                img = itemView.findViewById(R.id.img);
                img.setVisibility(View.GONE);
            }
        }
    }
}
