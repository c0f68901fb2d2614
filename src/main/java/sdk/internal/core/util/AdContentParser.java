package sdk.internal.core.util;

import sdk.internal.core.ad.model.AdContent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdContentParser {

    /**
     * Reads {"type": 1, "content_id": "c1", "link": "https://…", "image_groups": [["https://…/a.png"]]}.
     * A missing type or content_id throws; a missing link or image_groups reads as empty.
     */
    public static AdContent parse(JSONObject json) throws JSONException {
        List<List<String>> imageGroups = new ArrayList<>();
        JSONArray groups = json.optJSONArray("image_groups");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONArray group = groups.getJSONArray(i);
            List<String> urls = new ArrayList<>();
            for (int j = 0; j < group.length(); j++) {
                urls.add(group.getString(j));
            }
            imageGroups.add(urls);
        }
        return new AdContent(json.getInt("type"), json.getString("content_id"), json.optString("link"), imageGroups);
    }
}
