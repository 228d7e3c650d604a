/*
 * Shows a book's like and comment counts in two text views and a like icon, and lets the user
 * toggle the like or open the comment screen. getBookModelInfo fetches the book with Retrofit; on
 * success init fills the comment count and wires the click listeners, and setLikeComment fills the
 * like count and icon. A tap on the icon posts a like or unlike request, and parseJson writes the
 * returned count into the same BookModel and redraws. The static customerId and headers are set by
 * each constructor call; customerId gates both actions and headers go with every like request.
 */
package calrivo.hungkimminhcorp.comments;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.unbescape.json.JsonEscape;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import calrivo.hungkimminhcorp.LibRetrofix.ReturnResult;
import calrivo.hungkimminhcorp.LibRetrofix.WebServicesRetrofix;
import calrivo.hungkimminhcorp.Login.LoginActivity;
import calrivo.hungkimminhcorp.Model.BookModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.Utils.Utilities;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;

public class CommentUtils {
    /**
     * Points at the most recently built instance; customerId and headers are static too, so a new
     * instance replaces them for older instances as well.
     */
    public static CommentUtils INSTANCE;
    /**
     * Stays 0 until an instance parses a numeric customer ID; when parsing fails it keeps whatever
     * an earlier instance stored. A value of 0 or less sends like and comment taps to the login
     * screen.
     */
    public static long customerId;
    public static Map<String,String> headers;

    private Context context;
    private TextView txtLike,txtComment;
    private ImageView imgLike;
    private WebServicesRetrofix wsRef;
    /**
     * Zero until getBookModelInfo runs, so refreshUI does nothing before the first load.
     */
    private int bookId = 0;
    /**
     * Null until a fetch succeeds; parseJson changes this same object, which the listeners from
     * init also hold, so the next tap toggles from the updated liked flag.
     */
    private BookModel bookModel;

    public CommentUtils(Context context, TextView txtLike, TextView txtComment, ImageView imgLike){
        this.context = context;
        wsRef = new WebServicesRetrofix(context);
        headers = MyUtils.getHeader(context);
        this.txtLike = txtLike;
        this.txtComment = txtComment;
        this.imgLike = imgLike;

        try {
            customerId = Long.parseLong(new Utilities(context).getCustomerID());
        }catch (NumberFormatException e){
            e.printStackTrace();
        }

        INSTANCE = this;
    }

    public void getBookModelInfo(int bookId){
        this.bookId = bookId;
        final Call<ReturnResult> call = wsRef.initializeRes().getBookInfo(bookId);
        call.enqueue(new Callback<ReturnResult>() {
            @Override
            public void onResponse(Response<ReturnResult> response, Retrofit retrofit) {
                if(response.body()!=null){
                    // wsRef.parse turns the GetBookInfoResult text into a BookModel; a result
                    // without data leaves the views unchanged.
                    ReturnResult result = wsRef.parse(response.body().getGetBookInfoResult(),BookModel.class);
                    if(result.getData()!=null){
                        try {
                            bookModel = (BookModel)result.getData();
                            // init must run to wire the listeners before any tap works; an
                            // exception here is only logged, so the views can end up partly
                            // updated.
                            init(bookModel);
                            setLikeComment(bookModel);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        call.cancel();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                // No retry: the connection notice shows as a toast, which needs no window if the
                // screen has closed meanwhile; the counts load again on the next refreshUI or when
                // the screen is opened again.
                MyUtils.showToast(context, R.string.internet_not_connected);
            }
        });
    }

    public void setLikeComment(BookModel bookModel){
        // Does nothing until a model is present; called after each fetch and after each accepted
        // like change.
        if(bookModel!=null && txtLike!=null){
            txtLike.setText(
                    context.getResources().getString(R.string.number_likes, bookModel.getLikes())
            );
            if(bookModel.isLiked()){
                imgLike.setImageResource(R.drawable.ic_like_fill);
            }else {
                imgLike.setImageResource(R.drawable.ic_like_outline);
            }
        }
    }

    public void refreshUI(){
        if(bookId>0){
            getBookModelInfo(bookId);
        }
    }

    private void init(final BookModel bookModel){
        if(bookModel!=null){
            txtComment.setText(
                    context.getResources().getString(R.string.number_comments, bookModel.getCommentCount())
            );
            // Tapping the like count forwards the click to the icon, so both run the same toggle.
            txtLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imgLike.performClick();
                }
            });

            txtComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only a positive customer ID opens the comments; BookModel travels as an
                    // extra, so it must be Parcelable or Serializable.
                    if(customerId>0){
                        Intent intent = new Intent(context, CommentsActivity.class);
                        intent.putExtra("bookModel",bookModel);
                        // If CommentsActivity is already in the task, the screens above it are
                        // cleared and that instance gets the intent instead of a new one being
                        // created.
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                |Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }else {
                        requestLogin();
                    }
                }
            });

            imgLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Asks for the opposite of the current state: a liked book sends an unlike.
                    updateLike(!bookModel.isLiked(), bookModel.getBookId());
                }
            });
        }
    }

    private void updateLike(final boolean isLike, int bookId) {
        if(customerId>0){
            if(MyUtils.checkInternetConnection(context)){
                // For bookId 12 and isLike true the URL is LikeBook followed directly by
                // BookId=12; the constants serve as bare prefixes.
                String url = isLike
                        ? WebServicesRetrofix.LikeBook + "BookId=" + bookId
                        : WebServicesRetrofix.UnlikeBook + "BookId=" + bookId;
                AndroidNetworking.post(url)
                        .addHeaders(headers)
                        .build()
                        .getAsString(new StringRequestListener() {
                            @Override
                            public void onResponse(String response) {
                                parseJson(response, isLike);
                            }

                            @Override
                            public void onError(ANError anError) {
                                MyUtils.controlError(context, anError);
                            }
                        });
            }else {
                MyUtils.showThongBao(context);
            }
        }else {
            requestLogin();
        }
    }

    private void parseJson(String json, boolean isLike){
        try {
            JSONObject jsonObject = new JSONObject(json);
            String atribute = "";
            //Lay ve doi tuong json duoc lay tu web
            if (jsonObject.has("LikeBookResult")){   //Like
                atribute = jsonObject.getString("LikeBookResult");
            }else if(jsonObject.has("UnlikeBookResult")){    // Unlike
                atribute = jsonObject.getString("UnlikeBookResult");
            }
            //Lay ve to hop json tu doi tuong json duoc lay ve o tren
            String sub = atribute.toString();
            // Cuts from the first { to the last } inclusive, dropping any text around the object,
            // then undoes JSON escapes such as \" so the inner object parses; with no { indexOf
            // gives -1 and substring throws.
            sub = JsonEscape.unescapeJson(sub.substring(sub.indexOf("{"),sub.lastIndexOf("}")+1));
            // ErrorMessage is read before the code check, so a reply without it throws and shows
            // nothing even on success; a missing ErrorCode counts as failure and shows that
            // message.
            JSONObject jsonObject1 = new JSONObject(sub);
            //Lay ra thuoc tinh ErrorMessage
            String responseMess = jsonObject1.getString("ErrorMessage");
            //Kiem tra ket qua thanh cong (ErrorCode == 0)
            if(jsonObject1.has("ErrorCode") && jsonObject1.getInt("ErrorCode") == 0){
                // Data carries the new like count; if absent or not an int the count becomes 0.
                // Example: Data 7 with isLike true sets likes to 7 and liked to true.
                int number = 0;
                //Lay ve so like cho sach tren web
                if(jsonObject1.has("Data")){
                    try {
                        number = jsonObject1.getInt("Data");
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }

                // Null when the book fetch never succeeded; the toast below still shows.
                if(bookModel!=null){
                    bookModel.setLikes(number);
                    bookModel.setLiked(isLike);
                    setLikeComment(bookModel);
                }

                if(isLike){
                    MyUtils.showToast(context, R.string.liked);
                }else {
                    MyUtils.showToast(context, R.string.delete_like);
                }
            }else {
                MyUtils.showToast(context, responseMess);
            }
        }catch (JSONException | StringIndexOutOfBoundsException e){
            // Also a reply whose result holds no JSON object, or that has neither result key.
            e.printStackTrace();
        }
    }

    private void requestLogin() {
        if(context!=null){
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("LOGIN_IN_BACKGROUND",true);
            context.startActivity(intent);
        }
    }
}
