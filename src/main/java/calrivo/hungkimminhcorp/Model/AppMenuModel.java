package calrivo.hungkimminhcorp.Model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One menu of a hub. ItemType: 0 separator, 1 category of books (ReferenceItemId is the book set),
 * 2 MyXteam, 3 social link (SocialType, SocialLink), 4 one book (ReferenceItemId is the book).
 */
public class AppMenuModel implements Serializable {
    private int ItemId;
    private String ItemName;
    private int ItemType;
    private int SortId;
    private String SocialType;
    private String SocialLink;
    private Integer ReferenceItemId;
    private ArrayList<AppBannerModel> Banners;

    public int getItemId() {
        return ItemId;
    }

    public String getItemName() {
        return ItemName;
    }

    public int getItemType() {
        return ItemType;
    }

    public int getSortId() {
        return SortId;
    }

    public String getSocialType() {
        return SocialType;
    }

    public String getSocialLink() {
        return SocialLink;
    }

    public Integer getReferenceItemId() {
        return ReferenceItemId;
    }

    public ArrayList<AppBannerModel> getBanners() {
        return Banners;
    }
}
