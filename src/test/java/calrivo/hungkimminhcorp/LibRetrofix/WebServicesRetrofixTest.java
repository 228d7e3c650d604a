/*
 * Checks that WebServicesRetrofix.parse unpacks a service reply envelope into a ReturnResult whose
 * code, message and data the tests read back. The data helper wraps a JSON fragment in a success
 * envelope with code 0, so each case supplies only the Data part and a target type. That type is
 * given as a Class or as a Gson TypeToken type. For the same class, an array under Data is
 * expected to yield a list and an object a single model.
 */
package calrivo.hungkimminhcorp.LibRetrofix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import calrivo.hungkimminhcorp.Model.AdV2.AdsAppModel;
import calrivo.hungkimminhcorp.Model.AdsMob.AdsProviderModel;
import calrivo.hungkimminhcorp.Model.AppModel;
import calrivo.hungkimminhcorp.Model.AppVersionModel;
import calrivo.hungkimminhcorp.Model.BookModel;
import calrivo.hungkimminhcorp.Model.BookSetModel;
import calrivo.hungkimminhcorp.Model.CustomerModel;
import calrivo.hungkimminhcorp.Model.PageModel;

/** Job L3: parse turns the service's {ErrorCode, ErrorMessage, Data} into the typed models. */
@RunWith(RobolectricTestRunner.class)
public class WebServicesRetrofixTest {
    /**
     * Robolectric's application is the context the constructor takes, so the service is built
     * without a device.
     */
    private final WebServicesRetrofix ws = new WebServicesRetrofix(RuntimeEnvironment.getApplication());

    /**
     * Returns only getData(), so callers cast the result; whether the cast is to a list or a model
     * depends on whether json is an array or an object.
     */
    private Object data(String json, Object type) {
        return ws.parse("{\"ErrorCode\":0,\"ErrorMessage\":\"\",\"Data\":" + json + "}", type).getData();
    }

    @Test
    public void mapsCodeAndMessage() {
        // A non-zero code with Data null is expected to keep the code and message and leave data
        // null.
        ReturnResult refused = ws.parse("{\"ErrorCode\":101,\"ErrorMessage\":\"Hub closed\",\"Data\":null}", AppModel.class);
        assertEquals(101, refused.getErrorCode());
        assertEquals("Hub closed", refused.getErrorMessage());
        assertNull(refused.getData());
        // Omitting the Data key is expected to behave like Data:null.
        ReturnResult noData = ws.parse("{\"ErrorCode\":101,\"ErrorMessage\":\"Hub closed\"}", AppModel.class);
        assertEquals(101, noData.getErrorCode());
        assertNull(noData.getData());

        // The text "null" in ErrorMessage is expected to come back as a real null, not as the
        // four-letter string.
        ReturnResult nullText = ws.parse("{\"ErrorCode\":0,\"ErrorMessage\":\"null\",\"Data\":null}", AppModel.class);
        assertEquals(0, nullText.getErrorCode());
        assertNull(nullText.getErrorMessage());
    }

    @Test
    public void mapsEachModelType() {
        // The nested Layout object and the Menus array are expected in their typed getters;
        // ReferenceItemId is read as an Integer, hence Integer.valueOf(40).
        AppModel app = (AppModel) data("{\"AppId\":7,\"AppCode\":\"FREE1\",\"Layout\":{\"LogoUrl\":\"http://h/logo.png\","
                + "\"MenuColor\":\"#112233\"},\"Menus\":[{\"ItemType\":1,\"SortId\":2,\"ReferenceItemId\":40}]}", AppModel.class);
        assertEquals(7, app.getAppId());
        assertEquals("FREE1", app.AppCode);
        assertEquals("http://h/logo.png", app.getLayout().getLogoUrl());
        assertEquals("#112233", app.getLayout().getMenuColor());
        assertEquals(Integer.valueOf(40), app.getMenus().get(0).getReferenceItemId());

        // A TypeToken type for List<AppModel> is passed instead of a Class, so the generic list
        // type reaches parse.
        List<AppModel> apps = (List<AppModel>) data("[{\"AppName\":\"A\"},{\"AppName\":\"B\"}]", new TypeToken<List<AppModel>>() {}.getType());
        assertEquals("B", apps.get(1).getAppName());

        // Only BookSetModel.class is given, yet the array is expected back as a List of that
        // model.
        List<BookSetModel> sets = (List<BookSetModel>) data("[{\"BookSetName\":\"Tales\"}]", BookSetModel.class);
        assertEquals("Tales", sets.get(0).getBookSetName());

        // The text "TextAudio" is expected to equal the PAGE_TYPE_TEXT_AUDIO constant.
        List<PageModel> pages = (List<PageModel>) data("[{\"BooId\":3,\"PageType\":\"TextAudio\",\"AudioUrl\":\"http://h/1.mp3\","
                + "\"FullSize\":{\"Width\":1280,\"Height\":720}}]", PageModel.class);
        assertEquals(3, pages.get(0).getBooId());
        assertEquals(PageModel.PAGE_TYPE_TEXT_AUDIO, pages.get(0).getPageType());
        assertEquals("http://h/1.mp3", pages.get(0).getAudioUrl());
        assertEquals(720, pages.get(0).getFullSize().getHeight());

        // CustomerId is kept as the string "12", not as a number.
        CustomerModel customer = (CustomerModel) data("{\"CustomerId\":\"12\",\"CustomerName\":\"Lan\"}", CustomerModel.class);
        assertEquals("12", customer.getCustomerId());
        assertEquals("Lan", customer.getCustomerName());

        // Interstitial carries LocalAds while Banner carries an ExternalAd.
        AdsAppModel ads = (AdsAppModel) data("{\"Interstitial\":{\"AdNetworkId\":1,\"LocalAds\":[{\"AdTypeId\":1,"
                + "\"ImageUrl\":\"http://h/ad.png\"}]},\"Banner\":{\"AdNetworkId\":2,\"ExternalAd\":{\"AdUnitId\":\"u1\"}}}", AdsAppModel.class);
        assertEquals(1, ads.getInterstitial().getAdNetworkId());
        assertEquals("http://h/ad.png", ads.getInterstitial().getLocalAds().get(0).getImageUrl());
        assertEquals("u1", ads.getBanner().getExternalAd().getAdUnitId());

        // An empty object still yields an instance of each of these two model types.
        assertTrue(data("{}", AppVersionModel.class) instanceof AppVersionModel);
        assertTrue(data("{}", AdsProviderModel.class) instanceof AdsProviderModel);
        // String.class with an object payload is expected to give null data.
        assertNull(data("{}", String.class));
    }

    @Test
    public void mapsABookListAndASingleBook() {
        // BookIndex stays the string "5", and the delta of 0 in the ratio check demands exactly
        // 1.5.
        ArrayList<BookModel> books = (ArrayList<BookModel>) data("[{\"BookId\":1,\"BookIndex\":\"5\",\"ViewTypeId\":2},"
                + "{\"BookId\":2,\"BookTitle\":\"Second\",\"Ratio\":1.5}]", BookModel.class);
        assertEquals(2, books.size());
        assertEquals("5", books.get(0).getBookIndex());
        assertEquals(2, books.get(0).getViewTypeId());
        assertEquals(1.5, books.get(1).getRatio(), 0);

        // The same BookModel.class with an object payload is expected to yield one BookModel
        // rather than a list.
        BookModel book = (BookModel) data("{\"BookId\":9,\"Likes\":4,\"IsLiked\":true,\"CommentCount\":3}", BookModel.class);
        assertEquals(9, book.getBookId());
        assertEquals(4, book.getLikes());
        assertTrue(book.isLiked());
        assertEquals(3, book.getCommentCount());
    }
}
