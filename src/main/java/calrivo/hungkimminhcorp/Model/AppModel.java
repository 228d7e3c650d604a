package calrivo.hungkimminhcorp.Model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A hub as the service sends it (GetAppInfo, GetAppFeatureList, GetCustomerHubList). Gson maps
 * the JSON keys to these field names. The local image fields and ReferenceItemIdFirst are filled
 * in by the app before the hub is stored in the Database; Clicked only marks a card to open.
 */
public class AppModel implements Serializable {
    private int AppId;
    public String AppCode;
    public String AppName;
    private String About;
    private int SolomoadsId;
    private boolean IsRequireActiveCode;
    private AppLayoutModel Layout;
    private ArrayList<AppMenuModel> Menus;
    private String LocalImageLogo;
    private String LocalImageStringSplass;
    private String ReferenceItemIdFirst;
    /** Set on a card that is to open itself once bound; neither sent, parsed nor stored. */
    private transient boolean Clicked;

    public int getAppId() {
        return AppId;
    }

    public String getAppCode() {
        return AppCode;
    }

    public void setAppCode(String appCode) {
        AppCode = appCode;
    }

    public String getAppName() {
        return AppName;
    }

    public String getAbout() {
        return About;
    }

    public int getSolomoadsId() {
        return SolomoadsId;
    }

    public boolean getIsRequireActiveCode() {
        return IsRequireActiveCode;
    }

    public AppLayoutModel getLayout() {
        return Layout;
    }

    public ArrayList<AppMenuModel> getMenus() {
        return Menus;
    }

    public String getLocalImageLogo() {
        return LocalImageLogo;
    }

    public void setLocalImageLogo(String localImageLogo) {
        LocalImageLogo = localImageLogo;
    }

    public String getLocalImageStringSplass() {
        return LocalImageStringSplass;
    }

    public void setLocalImageStringSplass(String localImageStringSplass) {
        LocalImageStringSplass = localImageStringSplass;
    }

    public void setReferenceItemIdFirst(String referenceItemIdFirst) {
        ReferenceItemIdFirst = referenceItemIdFirst;
    }

    public boolean isClicked() {
        return Clicked;
    }

    public void setClicked(boolean clicked) {
        Clicked = clicked;
    }
}
