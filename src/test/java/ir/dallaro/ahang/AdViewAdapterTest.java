/*
 * Checks the promoted-app adapter on a bare activity. Rows show each entry's "nm" value, and
 * tapping a card starts a view intent whose data is the store link string followed by the entry's
 * "id". refresh replaces the whole list, and JSON without a "url" key gives no rows at all.
 */
package ir.dallaro.ahang;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdViewAdapterTest {

    /**
     * Builds the feed shape the adapter reads: an optional icon base "url" and a "list" array with
     * one object per id, holding name "App <id>", icon "<id>.png" and the id itself. append
     * creates the array on its first call.
     */
    static JSONObject apps(boolean withUrl, String... ids) throws Exception {
        JSONObject json = new JSONObject();
        if (withUrl) {
            json.put("url", "file:///icons/");
        }
        for (String id : ids) {
            json.append("list", new JSONObject().put("nm", "App " + id).put("ic", id + ".png").put("id", id));
        }
        return json;
    }

    @Test
    public void rowsShowTheAppsAndATapOpensTheStorePage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        AdViewAdapter adapter = new AdViewAdapter(activity, apps(true, "a.one", "b.two"));
        list.setAdapter(adapter);
        activity.setContentView(list);

        AdViewHolder second = (AdViewHolder) TestAudio.row(list, 1);
        assertEquals("App a.one", ((AdViewHolder) TestAudio.row(list, 0)).tvName.getText().toString());
        assertEquals("App b.two", second.tvName.getText().toString());
        second.cardView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(activity.getString(R.string.menu_share_link) + "b.two", opened.getDataString());

        // After a refresh with three entries the count is 3 and row 2 shows "App e", so the
        // earlier two rows are replaced, not kept.
        adapter.refresh(apps(true, "c", "d", "e"));
        assertEquals(3, adapter.getItemCount());
        assertEquals("App e", ((AdViewHolder) TestAudio.row(list, 2)).tvName.getText().toString());

        assertEquals(0, new AdViewAdapter(activity, apps(false, "a.one")).getItemCount());
    }
}
