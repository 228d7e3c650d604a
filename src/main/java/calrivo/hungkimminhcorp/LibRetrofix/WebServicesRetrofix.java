/*
 * Builds Retrofit clients for a JSON data service and for two ad services, and unpacks the data
 * service's response envelope into a ReturnResult. Each client gets its own OkHttp interceptor
 * that adds headers to every outgoing request. The constructor loads the stored device token,
 * which initializeRes's interceptor later sends as the Token header. parse reads the ErrorCode,
 * ErrorMessage and Data fields and picks the Gson target type from the itemDataType the caller
 * passes. Nothing is cached: every initialize call builds a new OkHttpClient and Retrofit
 * instance.
 */
package calrivo.hungkimminhcorp.LibRetrofix;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import calrivo.hungkimminhcorp.Config.Config;
import calrivo.hungkimminhcorp.Model.AdV2.AdsAppModel;
import calrivo.hungkimminhcorp.Model.AdsMob.AdsProviderModel;
import calrivo.hungkimminhcorp.Model.AppModel;
import calrivo.hungkimminhcorp.Model.AppVersionModel;
import calrivo.hungkimminhcorp.Model.BookModel;
import calrivo.hungkimminhcorp.Model.BookSetModel;
import calrivo.hungkimminhcorp.Model.CustomerModel;
import calrivo.hungkimminhcorp.Model.PageModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;

public class WebServicesRetrofix {
	/**
	 * The base URLs come from JVM system properties when the class loads, or fall back to the
	 * defaults shown. They are not final and can be reassigned, but the endpoint constants below
	 * are computed once, from URL's value at class initialization. The initialize methods read the
	 * URL fields at call time, so only those methods see a reassignment.
	 */
	public static  String URL = System.getProperty("hubs.service.url", "http://api.service.example");
	public static  String URL_SOLOMOADS = System.getProperty("hubs.ads.url", "http://api.ads.example");
	public static  String URL_SOLOMOADS_V2 = System.getProperty("hubs.adsv2.url", "http://apiv2.ads.example");
	public static final String LOGIN_BY_FACEBOOK = URL +"/DataService.svc/json/LoginByFacebookId?";
	public static final String LOGIN_BY_EMAIL = URL +"/DataService.svc/json/LoginByEmail?";
	public static final String LOGIN_BY_MOBILE = URL +"/DataService.svc/json/LoginByMobile?";
	public static final String UPDATE_CUSTOMER_INFO =URL + "/DataService.svc/json/UpdateCustomerInfo?";
	public static final String UPDATE_CUSTOMER_PASSWORD =URL + "/DataService.svc/json/UpdateCustomerPassword?";
	public static final String REQUEST_PASSWORD =URL + "/DataService.svc/json/RequestPassword?";
	public static final String SIGNUP_CUSTOMER =URL + "/DataService.svc/json/SignUpCustomer?";
	public static final String GET_CUSTOMER_AVATAR_SAS =URL + "/DataService.svc/json/GetCustomerAvatarSAS?";
	public static final String UPDATE_CUSTOMER_AVATAR =URL + "/DataService.svc/json/UpdateCustomerAvatar?";
	public static final String GET_LIST_VIEWED =URL + "/DataService.svc/json/GetCustomerHubList?";
	public static final String LikeBook =URL + "/DataService.svc/json/LikeBook?";
	public static final String UnlikeBook =URL + "/DataService.svc/json/UnlikeBook?";
	public static final String GetNewsCommentList = URL+ "/DataService.svc/json/GetNewsCommentList?";
	public static final String AddNewsComment = URL+ "/DataService.svc/json/AddNewsComment?";
	public static final String UpdateNewsComment = URL+ "/DataService.svc/json/UpdateNewsComment?";
	public static final String DeleteNewsComment = URL+ "/DataService.svc/json/DeleteNewsComment?";
	public static final String GetNewsCommentEditHistory = URL+ "/DataService.svc/json/GetNewsCommentEditHistory?";
	public static final String GetNewsCommentLikedList = URL+ "/DataService.svc/json/GetNewsCommentLikedList?";
	public static final String LikeNewsComment = URL+ "/DataService.svc/json/LikeNewsComment?";
	public static final String UnlikeNewsComment = URL+ "/DataService.svc/json/UnlikeNewsComment?";
	public static final String UpdateAppToken = URL+ "/DataService.svc/json/UpdateAppToken?";
	public static final String GetAppSaleInfo = URL+ "/DataService.svc/json/GetAppSaleInfo?";
	public static final String GetCustomerAppAccountInfo = URL+ "/DataService.svc/json/GetCustomerAppAccountInfo?";
	public static final String UpdateShareCode = URL+ "/DataService.svc/json/UpdateShareCode?";


	public static final int PORT = 444;
	/**
	 * Timeout in seconds, applied to connect, read and write only by initializeRes and
	 * initializeResPos; the two ad clients keep OkHttp's defaults.
	 */
	private static final int TIME_OUT = 4;
    /**
     * Starts empty and stays empty if the preference is missing; the interceptor reads this field
     * on every request, so a later change to it is picked up by requests sent afterwards.
     */
    String  token="";
    SharedPreferences savedValues;

	Context mContext;
	Utilities utilities ;
	/**
	 * The preferences file name comes from a string resource, and the token is read from the
	 * SNS_TOKEN_DEVICE key in that file.
	 */
	public WebServicesRetrofix(Context _context){
		this.mContext = _context;
		this.utilities  = new Utilities(_context);
		this.savedValues= this.mContext.getSharedPreferences(_context.getString(R.string.preferences), Context.MODE_PRIVATE);
		if(savedValues != null)
			this.token =  savedValues.getString("SNS_TOKEN_DEVICE", "");
	}

	public  RestInterface initializeRes()
	{
		OkHttpClient okHttpClient = new OkHttpClient();
		okHttpClient.setConnectTimeout(TIME_OUT, TimeUnit.SECONDS);
		okHttpClient.setReadTimeout(TIME_OUT, TimeUnit.SECONDS);
		okHttpClient.setWriteTimeout(TIME_OUT, TimeUnit.SECONDS);

		// Runs once per request; header() replaces any header of the same name instead of adding a
		// duplicate. Location and customer values are read at send time, not when the client is
		// built. City and Nation are URL-encoded, so "Sao Paulo" is sent as "Sao+Paulo"; both must
		// be non-null, because URLEncoder.encode rejects null.
		okHttpClient.interceptors().add(new Interceptor() {
			@Override
			public Response intercept(Chain chain) throws IOException {

				Request request = chain.request();

				// The closing method(request.method(), request.body()) call keeps the original
				// HTTP verb and body on the rebuilt request.
				Request.Builder requestBuilder = request.newBuilder()
						.header("Content-type", "text/html; charset=utf-8 ")
						.header("Accept", "application/json")
						.header("vary","accept-encoding")
						.header("UserName",Config.USERNAME)
						.header("Password",Config.PASSWORD)
						.header("AppID",Config.APP_ID)
						.header("TagId",Config.TagId)
						.header("DeviceId",Utilities.getUserDeviceID(mContext))
						.header("AppCode",Config.APP_CODE)
						.header("Token",token)
						.header("CustomerId",utilities.getCustomerID())
						.header("PublisherId", "0")
						.header("PublisherGroupId", "0")
						.header("Lat",String.valueOf(Cache.LatitudeCurrent))
						.header("Long",String.valueOf(Cache.LongitudeCurrent))
						.header("City", URLEncoder.encode(Cache.CityCurrent, "UTF-8"))
						.header("Nation", URLEncoder.encode(Cache.NationCurrent, "UTF-8"))
						.method(request.method(), request.body());

				request = requestBuilder.build();

				return chain.proceed(request);
			}
		});

		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(URL)
				.addConverterFactory(GsonConverterFactory.create())
				.client(okHttpClient)
				.build();

		return retrofit.create(RestInterface.class);
	}


	/**
	 * Declares one form-encoded POST that sends CustomerId as a body field.
	 */
	public interface  postIn{
		@FormUrlEncoded
		@POST("/DataService.svc/json/GetCustomerInfo")
		Call<Object> getCustomerInfo(@Field("CustomerId") String customerId);

	}


	/**
	 * The interceptor also appends customerId as a query parameter, so the id goes in both the URL
	 * and the form body: with customerId "42", the request goes to
	 * ".../GetCustomerInfo?CustomerId=42". Only the four credential headers are added, with no
	 * token, device or location headers.
	 */
	public  postIn initializeResPos( final String customerId)
	{
		OkHttpClient okHttpClient = new OkHttpClient();
		okHttpClient.setConnectTimeout(TIME_OUT, TimeUnit.SECONDS);
		okHttpClient.setReadTimeout(TIME_OUT, TimeUnit.SECONDS);
		okHttpClient.setWriteTimeout(TIME_OUT, TimeUnit.SECONDS);

		okHttpClient.interceptors().add(new Interceptor() {
			@Override
			public Response intercept(Chain chain) throws IOException {

				Request request = chain.request();

				HttpUrl url = request.httpUrl().newBuilder()
						.addQueryParameter("CustomerId", customerId)
						.build();

				Request.Builder requestBuilder = request.newBuilder()
						.header("UserName",Config.USERNAME)
						.header("Password",Config.PASSWORD)
						.header("AppID",Config.APP_ID)
						.header("TagId",Config.TagId)
						.method(request.method(), request.body()).url(url);

				request = requestBuilder.build();

				return chain.proceed(request);
			}


		});

		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(URL)
				.addConverterFactory(GsonConverterFactory.create())
				.client(okHttpClient)
				.build();

		return retrofit.create(postIn.class);
	}


	/**
	 * Targets URL_SOLOMOADS with fixed credentials and a JSON Content-Type, and returns the same
	 * RestInterface type as initializeRes.
	 */
	public  RestInterface initializeResAds()
	{
		OkHttpClient okHttpClient = new OkHttpClient();

		okHttpClient.interceptors().add(new Interceptor() {
			@Override
			public Response intercept(Chain chain) throws IOException {

				Request request = chain.request();

				Request.Builder requestBuilder = request.newBuilder()
						.header("UserName", "Android")
						.header("Password", "YOUR_ADS_API_PASSWORD")
						.header("Content-Type", "application/json")
						.method(request.method(), request.body());

				request = requestBuilder.build();

				return chain.proceed(request);
			}
		});

		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(URL_SOLOMOADS)
				.addConverterFactory(GsonConverterFactory.create())
				.client(okHttpClient)
				.build();

		return retrofit.create(RestInterface.class);
	}

	/**
	 * Identical to initializeResAds except for the URL_SOLOMOADS_V2 base URL and a form-urlencoded
	 * Content-Type.
	 */
	public  RestInterface initializeResAdsV2()
	{
		OkHttpClient okHttpClient = new OkHttpClient();

		okHttpClient.interceptors().add(new Interceptor() {
			@Override
			public Response intercept(Chain chain) throws IOException {

				Request request = chain.request();

				Request.Builder requestBuilder = request.newBuilder()
						.header("UserName", "Android")
						.header("Password", "YOUR_ADS_API_PASSWORD")
						.header("Content-Type", "application/x-www-form-urlencoded")
						.method(request.method(), request.body());

				request = requestBuilder.build();

				return chain.proceed(request);
			}
		});

		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(URL_SOLOMOADS_V2)
				.addConverterFactory(GsonConverterFactory.create())
				.client(okHttpClient)
				.build();

		return retrofit.create(RestInterface.class);
	}

	/**
	 * result must be a JSON object; a top-level array or primitive fails the JsonObject cast with
	 * a ClassCastException. ErrorCode is read with getAsInt, so it must be numeric when present.
	 */
	public ReturnResult parse(String result, Object itemDataType)
	{
		Type listAppType = new TypeToken<List<AppModel>>() {}.getType();
		ReturnResult returnResult = new ReturnResult();
		Gson gson = new Gson();

		JsonObject obj = (JsonObject) new JsonParser().parse(result);
		JsonElement ErrorCode = obj.get("ErrorCode");
		JsonElement ErrorMessage = obj.get("ErrorMessage");
		JsonElement Data = null;
		if(ErrorCode!=null)
			returnResult.setErrorCode(ErrorCode.getAsInt());
		// The try is needed because a JSON null ErrorMessage makes getAsString throw. The literal
		// string "null" is also treated as no message, so in both cases the message stays unset.
		try {
			if(ErrorMessage!=null && ErrorMessage.getAsString()!=null
					&& !(ErrorMessage.getAsString()).equals("null"))
				returnResult.setErrorMessage(ErrorMessage.getAsString());
		}catch (Exception e){
			e.printStackTrace();
		}


		Data = obj.get("Data");
		// If Data is missing or JSON null, no data is set on the result and only the error fields
		// are filled.
		if (Data != null && !Data.isJsonNull()) {
			Object Data_Result = null;
			{

				// Class arguments are matched by identity. The List<AppModel> case uses equals
				// instead, because the caller's Type token is a separate instance that is only
				// equal to listAppType. For BookSetModel and PageModel the caller passes the
				// element class but gets back a List.
				if(itemDataType == AppVersionModel.class) {
					Data_Result = gson.fromJson(Data, AppVersionModel.class);
				}else if (itemDataType == AdsProviderModel.class){
					Data_Result = gson.fromJson(Data, AdsProviderModel.class);
				}else if (itemDataType == AppModel.class) {
					Data_Result = gson.fromJson(Data, AppModel.class);
				}else if (itemDataType.equals(listAppType)){
					Data_Result = gson.fromJson(Data, listAppType);
				}else if (itemDataType == BookSetModel.class){
					Data_Result = gson.fromJson(Data, new TypeToken<List<BookSetModel>>(){}.getType());
				}else if (itemDataType == BookModel.class){
					// Data may be a list of books or a single book
					try {
						// Trying a list first and catching JsonSyntaxException handles both
						// shapes: an array such as [{...},{...}] parses as an ArrayList, while a
						// single object such as {"Id":1} fails that parse and is then read as one
						// BookModel.
						Data_Result = gson.fromJson(Data, new TypeToken<ArrayList<BookModel>>(){}.getType());
					}catch (JsonSyntaxException e){
						e.printStackTrace();
						Data_Result = gson.fromJson(Data, BookModel.class);
					}

				}else if (itemDataType == PageModel.class){
					Data_Result = gson.fromJson(Data, new TypeToken<List<PageModel>>(){}.getType());
				}else if (itemDataType == CustomerModel.class){
					Data_Result = gson.fromJson(Data, CustomerModel.class);
				}else if(itemDataType == AdsAppModel.class){
					Data_Result = gson.fromJson(Data, AdsAppModel.class);
				}
			}

			// An itemDataType that matches none of the branches leaves Data_Result null, so the
			// result's data is set to null even when Data was present.
			returnResult.setData(Data_Result);

		}
		return returnResult;
	}




}
