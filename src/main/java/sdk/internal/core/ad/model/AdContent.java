package sdk.internal.core.ad.model;

import java.util.List;

/**
 * One ad's content: its type (see AdType), id, click link and image URLs, one list per image group.
 */
public class AdContent {
    public final int type;
    public final String contentId;
    public final String link;
    public final List<List<String>> imageGroups;

    public AdContent(int type, String contentId, String link, List<List<String>> imageGroups) {
        this.type = type;
        this.contentId = contentId;
        this.link = link;
        this.imageGroups = imageGroups;
    }

    public int getType() {
        return type;
    }

    public String getContentId() {
        return contentId;
    }

    public String getLink() {
        return link;
    }

    public List<List<String>> getImageGroups() {
        return imageGroups;
    }
}
