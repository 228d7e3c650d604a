package calrivo.hungkimminhcorp.LibRetrofix;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * The service's calls made through Retrofit (WebServicesRetrofix.initializeRes). Each answer is
 * {"<Name>Result": "<inner result as a JSON string>"}, read with ReturnResult.getGet<Name>Result()
 * and handed to WebServicesRetrofix.parse.
 */
public interface RestInterface {
    /** Featured hubs, Count of them from StartIndex. */
    @GET("/DataService.svc/json/GetAppFeatureList")
    Call<ReturnResult> getAppFeatureList(@Query("Count") int count, @Query("StartIndex") int startIndex);

    /** One hub by its code, with its menus. */
    @GET("/DataService.svc/json/GetAppInfo")
    Call<ReturnResult> getAppInfo(@Query("AppCode") String appCode, @Query("DeviceId") String deviceId);

    /** Count books of a book set after the book whose BookIndex is lastIndex ("0": the first page). */
    @GET("/DataService.svc/json/GetBookByBookSet")
    Call<ReturnResult> getBookByBookSet(@Query("BookSetId") int bookSetId, @Query("Count") int count, @Query("LastIndex") String lastIndex);

    /** One book, with its likes and comment count for this customer. */
    @GET("/DataService.svc/json/GetBookInfo")
    Call<ReturnResult> getBookInfo(@Query("BookId") int bookId);

    /** The pages of a book. */
    @GET("/DataService.svc/json/GetBookPage")
    Call<ReturnResult> getBookPage(@Query("BookId") int bookId);
}
