/*
 * Shows and posts comments for one book, whose id comes from the serialized BookModel extra and
 * goes into every request. Pages of comments are loaded by onCreate, by the endless scroll
 * listener, by pull-to-refresh and by a refresh broadcast. Each reply goes through parseJson,
 * which replaces the adapter for page 0 and appends to it for later pages. The fields page and
 * isContinue are shared by all these paths: page names the last page that arrived, and isContinue
 * stops further loads once a short page comes back. Adding a comment, or receiving an add-comment
 * broadcast, sends the new comment total to five other screens through updateComment.
 */
package calrivo.hungkimminhcorp.comments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.geometerplus.android.fbreader.FullReaderActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.unbescape.json.JsonEscape;

import calrivo.hungkimminhcorp.Config.Config;
import calrivo.hungkimminhcorp.LibRetrofix.WebServicesRetrofix;
import calrivo.hungkimminhcorp.MediaPlayer.Audio_Book;
import calrivo.hungkimminhcorp.MediaPlayer.MediaPlayer_MP4;
import calrivo.hungkimminhcorp.MediaPlayer.Media_Player_HubApp;
import calrivo.hungkimminhcorp.MediaPlayer.View_Youtube;
import calrivo.hungkimminhcorp.Model.BookModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.Widget.EndlessRecyclerViewScrollListener;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;

public class CommentsActivity extends AppCompatActivity {

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.title) TextView title;
    @BindView(R.id.recyclerView) RecyclerView rv;
    @BindView(R.id.editText1) EditText txt;
    @BindView(R.id.imgSend) ImageView imgSend;
    @BindView(R.id.loading_progress) SmoothProgressBar progress_loading;
    @BindView(R.id.swipe_container) SwipeRefreshLayout swipeLayout;
    private Activity context= this;
    private BroadcastReceiver receiver;
    private CommentAdapterSectionAsFacebook adapter;
    /**
     * Request headers built once in onCreate and attached to both the list request and the add
     * request.
     */
    private Map<String, String> headers;
    private BookModel bookModel;
    /**
     * Stays 0 when the intent has no bookModel extra; then no adapter is created and no list is
     * loaded.
     */
    private int bookId=0;
    /**
     * Index of the last page that arrived, not of the next one to ask for; onLoadMore asks for
     * page + 1.
     */
    private int page=0;
    /**
     * Rows asked for per request; a reply shorter than this marks the end of the list, so with 20,
     * a page of 13 rows stops further loading.
     */
    private int pageSize=20;
    /**
     * Gate checked by getAllComments: once false, no request is made until pull-to-refresh or
     * ACTION_REFRESH_LIST sets it back to true.
     */
    private boolean isContinue=true;
    /**
     * Actions this activity listens for; only senders holding Config.PRIVATE_BROADCAST reach it
     * (see registerReceiver).
     */
    public static final String ACTION_ADD_COMMENT="ACTION_ADD_COMMENT";
    public static final String ACTION_REFRESH_LIST="ACTION_REFRESH_LIST";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_white_36dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Has to run before the first getAllComments call below, because every request attaches
        // these headers.
        headers= MyUtils.getHeader(context);

        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Setup refresh listener which triggers new data loading
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // isContinue is reset before the call, or getAllComments would skip the
                    // request after the list had reached its end.
                    isContinue=true;
                    page=0;
                    getAllComments(bookId, 0, page);
                    // The spinner is hidden after two seconds whatever happens to the request; the
                    // reply itself does not stop it.
                    Handler handler=new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(swipeLayout.isRefreshing()){
                                swipeLayout.setRefreshing(false);
                            }
                        }
                    }, 2000);
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        final LinearLayoutManager manager=new  LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(manager);
        rv.setNestedScrollingEnabled(false);
        rv.addOnScrollListener(new EndlessRecyclerViewScrollListener(manager){

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The page counter moves on only when that page arrives (parseJson), so a failed or
                // offline load asks for the same page next time.
                if(isContinue) {
                    getAllComments(bookId, 0, CommentsActivity.this.page + 1);
                }
            }

        });


        imgSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String comment=txt.getText().toString();
                addComment(bookId, 0, comment);
            }
        });

        registerReceiver();

        //lấy intent
        bookModel= (BookModel) getIntent().getSerializableExtra("bookModel");
        if(bookModel!=null) {
            bookId= bookModel.getBookId();
            adapter = new CommentAdapterSectionAsFacebook(new ArrayList<NewsCommentModel>(), context, bookId);
            adapter.shouldShowHeadersForEmptySections(true);
            rv.setAdapter(adapter);
            getAllComments(bookId, 0, page);
        }
    }

    /**
     * One receiver is registered under two filters, and the single unregisterReceiver in onDestroy
     * removes both.
     */
    private void registerReceiver(){
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle= intent.getExtras();
                // ACTION_ADD_COMMENT carries a comment id and its new reply count, each read as 0
                // when absent; the matching row is updated and the new total is rebroadcast.
                if(intent.getAction().equals(ACTION_ADD_COMMENT)){
                    if(bundle!=null){
                        long commentId= bundle.getLong(NewsCommentModel.COMMENT_ID, 0);
                        int replyCount= bundle.getInt(NewsCommentModel.REPLY_COUNT, 0);
                        adapter.updateItem(commentId, replyCount);
                        updateComment();
                    }
                }
                // Reloads from page 0, so parseJson replaces the adapter with a fresh list.
                if(intent.getAction().equals(ACTION_REFRESH_LIST)){
                    isContinue=true;
                    page=0;
                    getAllComments(bookId, 0, page);
                }
            }
        };
        // With this permission argument, only broadcasters holding Config.PRIVATE_BROADCAST are
        // delivered here; the null handler means onReceive runs on the main thread.
        registerReceiver(receiver, new IntentFilter(ACTION_ADD_COMMENT), Config.PRIVATE_BROADCAST, null);
        registerReceiver(receiver, new IntentFilter(ACTION_REFRESH_LIST), Config.PRIVATE_BROADCAST, null);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        if(receiver!=null){
            unregisterReceiver(receiver);
        }
    }

    /**
     * Loads one page of top-level comments for the given book.
     */
    private void getAllComments(int bookId, long commentId, final int pageIndex) {

        // A call made while isContinue is false is dropped with no request and no progress bar, so
        // callers wanting a fresh list set it to true first.
        if(isContinue) {
            // Offline, no request is sent and page keeps its value.
            if (MyUtils.checkInternetConnection(context)) {
                progress_loading.setVisibility(View.VISIBLE);

                // Parameters go straight onto the base URL. For book 7 and page 2 the added part
                // is BookId=7&ReplyToId=0&PageIndex=2&PageSize=20, since every caller here passes
                // commentId 0.
                AndroidNetworking.post(WebServicesRetrofix.GetNewsCommentList
                        + "BookId=" + bookId
                        + "&ReplyToId=" + commentId
                        + "&PageIndex=" + pageIndex
                        + "&PageSize=" + pageSize)
                        .addHeaders(headers)
                        .build()
                        .getAsString(new StringRequestListener() {
                            @Override
                            public void onResponse(String response) {
                                progress_loading.setVisibility(View.INVISIBLE);
                                // pageIndex is the value this request was made with, so a late
                                // reply is still filed under the page it asked for.
                                parseJson(response, pageIndex);
                            }

                            @Override
                            public void onError(ANError anError) {
                                progress_loading.setVisibility(View.INVISIBLE);
                                MyUtils.controlError(context, anError);
                            }
                        });
            } else {
                MyUtils.showThongBao(context);
            }
        }
    }

    private void parseJson(String response, int pageIndex) {

        try {
            // Keeps the text from the first { to the last }, dropping anything the server puts
            // around the object: xx{"a":1}yy becomes {"a":1}.
            String json= response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
            // Turns JSON escape sequences in the extracted text back into plain characters before
            // parsing.
            json= JsonEscape.unescapeJson(json);
            JSONObject obj= new JSONObject(json);
            // getString throws when ErrorMessage is absent, so such a reply ends in the outer
            // catch even when ErrorCode is 0.
            String message= obj.getString("ErrorMessage");
            // ErrorCode 0 means success; any other code, or none at all, shows ErrorMessage as a
            // toast.
            if (obj.has("ErrorCode") && obj.getInt("ErrorCode") == 0) {
                if (obj.has("Data")) {
                    try {
                        JSONArray array = obj.getJSONArray("Data");
                        Type type = new TypeToken<List<NewsCommentModel>>() {}.getType();
                        ArrayList<NewsCommentModel> list = new Gson().fromJson(array.toString(), type);
                        if (list != null) {
                            // Recorded here even for an empty page, so the counter names the last
                            // page the server answered.
                            page = pageIndex;
                            // An empty later page changes nothing on screen, while an empty page 0
                            // still replaces the adapter, so a refreshed list can become empty.
                            if (list.size() > 0 || pageIndex == 0) {
                                MyUtils.log("size = " + list.size());
                                // Page 0 replaces the whole adapter, even when empty, so a refresh
                                // discards earlier pages. Later pages are appended. The page is the
                                // one this reply answers, not the counter a refresh may have reset.
                                if (pageIndex == 0) {
                                    adapter = new CommentAdapterSectionAsFacebook(list, context, bookId);
                                    adapter.shouldShowHeadersForEmptySections(true);
                                    rv.setAdapter(adapter);
                                } else {
                                    adapter.addListItems(list);
                                }
                            }
                            // Trace with pageSize 20: page 0 returns 20 rows and loading goes on;
                            // page 1 returns 7, which are appended, page becomes 1 and isContinue
                            // turns false.
                            if(list.size() < pageSize){
                                isContinue=false;
                            }
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            else{
                MyUtils.showToast(context, message);
            }
        } catch (JSONException | StringIndexOutOfBoundsException ex) {
            // Also a reply with no JSON object in it, such as a plain error page.
            ex.printStackTrace();
        }

    }

    /**
     * Posts a new comment (or reply when replyToId is not 0) for the given book.
     */
    void addComment(int bookId, long replyToId, String message){
        // Only an empty string is skipped; text made only of spaces is still sent.
        if(TextUtils.isEmpty(message)==false){
            if (MyUtils.checkInternetConnection(context)) {
                // the message goes into the query string, so it has to be encoded
                String encodedMessage = message;
                try {
                    // With UTF-8, "hi there & you" becomes hi+there+%26+you, so the & cannot split
                    // the query. If encoding throws, the raw text is sent.
                    encodedMessage = URLEncoder.encode(message, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // replyToId goes through unchanged; the send button passes 0, posting a top-level
                // comment.
                AndroidNetworking.post(WebServicesRetrofix.AddNewsComment
                        + "BookId=" + bookId
                        + "&ReplyToId=" + replyToId
                        + "&Message=" + encodedMessage)
                        .addHeaders(headers)
                        .build()
                        .getAsString(new StringRequestListener() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    String json= response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                    json= JsonEscape.unescapeJson(json);
                                    JSONObject obj= new JSONObject(json);
                                    String message= obj.getString("ErrorMessage");
                                    if (obj.has("ErrorCode") && obj.getInt("ErrorCode") == 0) {
                                        if (obj.has("Data")) {
                                            try {
                                                // Here Data is a single object, the saved comment,
                                                // unlike the array the list request returns.
                                                JSONObject object = obj.getJSONObject("Data");
                                                NewsCommentModel commentModel = new Gson().fromJson(object.toString(), NewsCommentModel.class);
                                                // Inserted at position 0, so the new comment appears
                                                // at the top without reloading the list.
                                                adapter.addItem(commentModel, 0);
                                                // The input is cleared only on success; on any error
                                                // the typed text stays for another try.
                                                txt.setText("");
                                                MyUtils.hideKeyboard(context);
                                                updateComment();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    else{
                                        MyUtils.showToast(context, message);
                                    }
                                } catch (JSONException | StringIndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                }
                            }
                            @Override
                            public void onError(ANError anError) {
                                MyUtils.controlError(context, anError);
                            }
                        });
            } else {
                MyUtils.showThongBao(context);
            }
        }
    }

    /**
     * cập nhật bình luận
     */
    private void updateComment() {
        // Does nothing while no adapter exists, which is the case when no bookModel was passed.
        if(adapter!=null) {
            int itemParentAndChild = adapter.getItemParentAndChild();

            // The same total goes out under the ACTION_CHANGE_NUMBER_COMMENT action of five other
            // classes, each as its own Intent carrying the COMMENT_COUNT extra.
            Intent intent= new Intent(Media_Player_HubApp.ACTION_CHANGE_NUMBER_COMMENT);
            intent.putExtra(NewsCommentModel.COMMENT_COUNT, itemParentAndChild);
            context.sendBroadcast(intent);

            Intent intent1= new Intent(View_Youtube.ACTION_CHANGE_NUMBER_COMMENT);
            intent1.putExtra(NewsCommentModel.COMMENT_COUNT, itemParentAndChild);
            context.sendBroadcast(intent1);

            Intent intent3= new Intent(MediaPlayer_MP4.ACTION_CHANGE_NUMBER_COMMENT);
            intent3.putExtra(NewsCommentModel.COMMENT_COUNT, itemParentAndChild);
            context.sendBroadcast(intent3);

            Intent intent4= new Intent(FullReaderActivity.ACTION_CHANGE_NUMBER_COMMENT);
            intent4.putExtra(NewsCommentModel.COMMENT_COUNT, itemParentAndChild);
            context.sendBroadcast(intent4);

            Intent intent5= new Intent(Audio_Book.ACTION_CHANGE_NUMBER_COMMENT);
            intent5.putExtra(NewsCommentModel.COMMENT_COUNT, itemParentAndChild);
            context.sendBroadcast(intent5);
        }
    }
}
