/*
 * Shows a grid of app cards, sized from stored screen metrics, and loads more rows when the user
 * scrolls near the end. Tapping a card checks the connection and asks the server for that app's
 * info. The app code sent is the one saved in the local database for that app, or else the code on
 * the model. A successful answer opens the splash screen, after an "about" dialog for apps not yet
 * stored. Error codes lead to login, a purchase web view or an error dialog. The fields width and
 * height are shared across binds: each bind overwrites them, and image loading and ticker sizing
 * read them afterwards.
 */
package calrivo.hungkimminhcorp.Adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import calrivo.hungkimminhcorp.BuyCode.WebViewByCode;
import calrivo.hungkimminhcorp.Config.Config;
import calrivo.hungkimminhcorp.LibRetrofix.ReturnResult;
import calrivo.hungkimminhcorp.LibRetrofix.WebServicesRetrofix;
import calrivo.hungkimminhcorp.Login.LoginActivity;
import calrivo.hungkimminhcorp.Model.AppMenuModel;
import calrivo.hungkimminhcorp.Model.AppModel;
import calrivo.hungkimminhcorp.Model.CustomerModel;
import calrivo.hungkimminhcorp.ProgressBar.ProgressWheel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.RandomCode.SelectHub_Activity;
import calrivo.hungkimminhcorp.SplassScreen;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;
import calrivo.hungkimminhcorp.database.Database;

/**
 * Holds the live list in mDataset. Positions passed to click handlers and dialogs index into
 * whatever list mDataset holds when they run, which setFilter can replace.
 */
public class ItemAppPublishAdapter extends RecyclerView.Adapter<ItemAppPublishAdapter.DataObjectHolder> {

    /**
     * Backing list for the grid. clickItem and goToSplassScreen read entries from it by position
     * or id, and setFilter swaps in a new list.
     */
    ArrayList<AppModel> mDataset;
    /**
     * Preferences file holding the screen size in inches and the image width and height that
     * onBindViewHolder uses to size each card.
     */
    SharedPreferences sp;

    Context context;
    /**
     * Set once a load-more request has been fired; further requests are blocked until the owner
     * calls setLoaded.
     */
    private boolean isLoading;
    /**
     * Number of items from the end at which the next page is requested.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    /**
     * Cell size in pixels, overwritten on every bind; loadImage and the ticker layout use whatever
     * values the latest bind left here.
     */
    int width = 200, height = 200;

    OnLoadMoreListener mOnLoadMoreListener;
    android.widget.RelativeLayout.LayoutParams params;
    /**
     * Tells the code after call.enqueue in actionRequestServer not to dismiss the progress dialog
     * while a request is pending; the callbacks reset it.
     */
    private boolean isError = false;

    Database db;
    WebServicesRetrofix wsRef;
    Utilities utilities;

    /**
     * Needs a RecyclerView whose layout manager is a GridLayoutManager; the cast fails on any
     * other manager.
     */
    public ItemAppPublishAdapter(ArrayList<AppModel> myDataset, Context context, RecyclerView recyclerView) {
        this.context = context;

        this.mDataset = myDataset;
        sp = context.getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);

        db = Database.getInstance(context);
        wsRef = new WebServicesRetrofix(context);
        utilities = new Utilities(context);

        final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Example: with 20 items loaded and item 15 the last visible, 20 <= 15 + 5 fires a
                // load; at item 14 it does not.
                totalItemCount = gridLayoutManager.getItemCount();
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                    // Set even when no listener is attached, so without a later setLoaded no
                    // further load-more event fires.
                    isLoading = true;
                }

            }
        });

    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.blog_layout_item_content_section, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    /**
     * Sizes the card for the device class, picks a logo source and wires the tap handler. It also
     * replays a tap that clickItem requested, and shows the premium or free badge.
     */
    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        final AppModel app = mDataset.get(position);

        holder.imageItem.setVisibility(View.VISIBLE);
        // Two lines are fixed before getHeight measures the title, so the card's text area height
        // does not depend on the title length.
        holder.txtTitleTask.setLines(2);
        holder.txtTitleTask.setText(app.getAppName());

        // Screen classes: up to 4 inches, between 4 and 6 exclusive, and 6 or more. Example: a
        // 5-inch screen with stored width 1080 and height 1920 gives width (int)(1080/3.2)=337 and
        // height (int)(1920/5.5)=349. If the preferences are missing, the inch value reads 0 and
        // both sizes become 0.
        if (sp.getFloat(Cache.INCH, 0) <= 4) {
            width = (int) (sp.getInt(Cache.WIDTH_HINH, 0) / 3.2f);
            height = sp.getInt(Cache.HEIGHT_HINH, 0) / 5;
        } else if (4 < sp.getFloat(Cache.INCH, 0) && sp.getFloat(Cache.INCH, 0) < 6) {
            width = (int) (sp.getInt(Cache.WIDTH_HINH, 0) / 3.2f);
            height = (int) (sp.getInt(Cache.HEIGHT_HINH, 0) / 5.5);
        } else {
            width = (int) (sp.getInt(Cache.WIDTH_HINH, 0) / 4.3);
            height = (int) (sp.getInt(Cache.HEIGHT_HINH, 0) / 6.5);
        }

        // The card's height is the image height plus the measured title height at the card's
        // width.
        params = new android.widget.RelativeLayout.LayoutParams(width, height + getHeight(holder.txtTitleTask, width));

        int spacingLeft = (int) context.getResources().getDimension(R.dimen.hubs_publish_margin_left);
        int spacingTop = (int) context.getResources().getDimension(R.dimen.hubs_publish_margin_top);
        int spacingRight = (int) context.getResources().getDimension(R.dimen.hubs_publish_margin_right);
        int spacingBottom = (int) context.getResources().getDimension(R.dimen.hubs_publish_margin_bottom);

        params.setMargins(spacingLeft, spacingTop, spacingRight, spacingBottom);

        holder.cardView.setLayoutParams(params);

        // Apps already in the database prefer the locally saved logo, then the layout logo, then
        // the default Cache.URL_IMG. Apps not stored use the layout logo or the default.
        if (db.isExistsAppInfo(app.getAppId())) {
            if (TextUtils.isEmpty(app.getLocalImageLogo())) {
                if (app.getLayout() != null && !TextUtils.isEmpty(app.getLayout().getLogoUrl())) {
                    loadImage(context, holder.imageItem, app.getLayout().getLogoUrl());
                } else {
                    loadImage(context, holder.imageItem, Cache.URL_IMG);
                }
            } else {
                loadImage(context, holder.imageItem, app.getLocalImageLogo());
            }
        } else {
            if (app.getLayout() == null || TextUtils.isEmpty(app.getLayout().getLogoUrl())) {
                loadImage(context, holder.imageItem, Cache.URL_IMG);
            } else {
                loadImage(context, holder.imageItem, app.getLayout().getLogoUrl());
            }
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a stored app, the server is asked with the code kept in the database. For a
                // new app, the layout's logo and splash URLs and the first menu's reference id are
                // copied onto the model first, so they travel with it to goToSplassScreen. Its own
                // app code is then used, since an empty appID makes actionRequestServer fall back
                // to app.getAppCode().
                if (Utilities.checkInternetConnection(context)) {
                    if (db.isExistsAppInfo(app.getAppId())) {
                        String appID = db.getAppCode(String.valueOf(app.getAppId()));
                        actionRequestServer(holder.itemView, app, position, appID);
                    } else {
                        if (app.getLayout() != null) {
                            app.setLocalImageLogo(app.getLayout().getLogoUrl());
                            app.setLocalImageStringSplass(app.getLayout().getSplashingImageUrl());
                        }

                        if (app.getMenus() != null && app.getMenus().size() > 0) {
                            AppMenuModel firstMenu = app.getMenus().get(0);
                            app.setReferenceItemIdFirst(String.valueOf(firstMenu.getReferenceItemId()));
                        }

                        actionRequestServer(holder.itemView, app, position, "");
                    }
                } else {
                    // Offline: show a persistent snackbar whose reconnect action retries for this
                    // position.
                    showSnackbar(holder.itemView, position);
                }

            }
        });

        // Completes clickItem's request. The flag is cleared before performClick, so a rebind
        // caused by the click does not repeat it.
        if (app.isClicked()) {
            app.setClicked(false);
            mDataset.get(position).setClicked(false);

            holder.cardView.performClick();
        }

        holder.imgTicker.setVisibility(View.VISIBLE);
        // The badge is a third of the cell in each direction, with negative margins pulling it
        // outward past the top and right edges. Example: width 337 and height 349 give a 112x116
        // badge, a top margin of -19 and a right margin of -18.
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) holder.imgTicker.getLayoutParams();
        relativeParams.width = width / 3;
        relativeParams.height = height / 3;
        relativeParams.setMargins(relativeParams.leftMargin, -height / 18, -width / 18, relativeParams.bottomMargin);
        holder.imgTicker.setLayoutParams(relativeParams);

        if (app.getIsRequireActiveCode()) {
            holder.imgTicker.setImageResource(R.drawable.ic_ticker_premium_128);
        } else {
            holder.imgTicker.setImageResource(R.drawable.ic_free_3);
        }

    }

    /**
     * Callback fired from the scroll listener when the end of the grid is near.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    /**
     * Must be called by the owner after new items arrive, or no later load-more event fires.
     */
    public void setLoaded() {
        isLoading = false;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Finds the item with the same app id by linear search. If found, it marks the item clicked
     * and rebinds it, so onBindViewHolder performs the tap. If not found, it broadcasts
     * ACTION_INPUT_CODE with the app code for another component to handle. A null model does
     * nothing.
     */
    public void clickItem(AppModel appModel) {
        if (appModel != null) {
            int posFinded = -1;
            for (int pos = 0; pos < mDataset.size(); pos++) {
                if (mDataset.get(pos).getAppId() == appModel.getAppId()) {
                    posFinded = pos;
                    break;
                }
            }

            if (posFinded > -1) {
                mDataset.get(posFinded).setClicked(true);

                notifyItemChanged(posFinded);
            } else {
                if (context != null) {
                    Intent intent = new Intent("ACTION_INPUT_CODE");
                    intent.putExtra("APP_CODE", appModel.getAppCode());
                    context.sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Measures the text at most width pixels wide with unbounded height and returns the resulting
     * height; the view's measured size is left set as a side effect.
     */
    public static int getHeight(TextView textView, int width) {
        textView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return textView.getMeasuredHeight();
    }

    /**
     * The indefinite snackbar stays until its reconnect action is used. If the device is still
     * offline, the action shows a new snackbar, so the prompt repeats until a connection exists.
     * Once online, a stored app opens the splash screen from its saved info and broadcasts the
     * finish action; an app not stored gets a message dialog whose button only closes it.
     */
    private void showSnackbar(final View view, final int pos) {
        if (view != null && context != null) {

            Snackbar snackbar = Snackbar.make(view, R.string.internet_not_connected, Snackbar.LENGTH_INDEFINITE)
                    .setAction(context.getText(R.string.reconnect), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Utilities.checkInternetConnection(context)) {
                                if (db.isExistsAppInfo(mDataset.get(pos).getAppId())) {
                                    AppModel appInfo = db.getAppInfo(String.valueOf(mDataset.get(pos).getAppId()));

                                    if (appInfo != null) {
                                        Intent activityIntent = new Intent(context, SplassScreen.class);
                                        activityIntent.putExtra(SplassScreen.APP_INFO, appInfo);
                                        context.startActivity(activityIntent);
                                    }

                                    Intent demoIntent = new Intent();
                                    demoIntent.setAction(SelectHub_Activity.ACTION_FINISH_ACTIVITY);
                                    context.sendBroadcast(demoIntent);
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setMessage("Vui lòng nhập mã code");
                                    builder.setPositiveButton("Có", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });

                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.show();
                                }
                            } else {
                                showSnackbar(view, pos);
                            }
                        }
                    });

            snackbar.setActionTextColor(Color.BLUE);
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(14f);
            snackbar.show();
        }
    }

    /**
     * Short-lived offline notice with no action, used by the server request path.
     */
    private void showSnackbar1(final View v) {
        if (v != null) {

            Snackbar snackbar = Snackbar.make(v, context.getText(R.string.internet_not_connected), Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.BLUE);
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(14f);
            snackbar.show();
        }

    }

    /**
     * Skips the load when the context, the view or the URL is missing or empty. Disk caching is
     * off and a fresh random signature is used on every call, so each bind fetches the image again
     * instead of reusing a cached copy. The decoded size is 1.5 times the current cell size.
     */
    private void loadImage(Context context, ImageView imageView, String imgLogoUrl) {
        if (context != null && imageView != null
                && !TextUtils.isEmpty(imgLogoUrl)) {
            Glide.with(context)
                    .load(imgLogoUrl)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .signature(new StringSignature(UUID.randomUUID().toString()))
                    .override((int) (width * 1.5), (int) (height * 1.5))
                    .centerCrop()
                    .into(imageView);
        }
    }

    /**
     * Picks the code to send (appID if non-empty, else the model's code) and does nothing when
     * both are empty. Otherwise it shows a progress dialog and queries the server asynchronously.
     * The callbacks dismiss the dialog and act on the result: opening the about dialog or splash
     * screen, login, the purchase page or an error dialog.
     */
    private void actionRequestServer(final View v, final AppModel app, final int pos, final String appID) {
        if (context != null) {
            if (Utilities.checkInternetConnection(context)) {
                final String appCode = (TextUtils.isEmpty(appID)) ? app.getAppCode() : appID;

                if (!TextUtils.isEmpty(appCode)) {
                    final ProgressDialog progressDialog = ProgressDialog.show(context, "", context.getText(R.string.checking));
                    if (Utilities.checkInternetConnection(context)) {
                        if (!TextUtils.isEmpty(appCode)) {
                            final Call<ReturnResult> call = wsRef.initializeRes().getAppInfo(appCode, Utilities.getUserDeviceID(context));
                            // The dialog stays until the answer or the failure below closes it.
                            isError = true;
                            call.enqueue(new Callback<ReturnResult>() {
                                @Override
                                public void onResponse(Response<ReturnResult> response, Retrofit retrofit) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }

                                    if (response.body() != null) {
                                        if (!TextUtils.isEmpty(response.body().getGetAppInfoResult())) {
                                            // Recorded as soon as any non-empty result arrives,
                                            // before its error code is checked.
                                            Config.APP_CODE = appCode;

                                            ReturnResult returnResult = wsRef.parse(response.body().getGetAppInfoResult(), AppModel.class);
                                            if (returnResult != null) {
                                                // Error code 0 with data is success. A new app goes
                                                // through checkAbout, which stores it and opens the
                                                // splash screen. A stored app opens the splash
                                                // screen directly with the fresh server model.
                                                if (returnResult.getErrorCode() == 0 && returnResult.getData() != null) {
                                                    AppModel m = (AppModel) returnResult.getData();

                                                    if (m != null) {
                                                        isError = true;
                                                        if (!db.isExistsAppInfo(app.getAppId())) {
                                                            checkAbout(v.getContext(), m, pos);
                                                        } else {
                                                            Intent activityIntent = new Intent(context, SplassScreen.class);
                                                            activityIntent.putExtra(SplassScreen.APP_INFO, m);

                                                            context.startActivity(activityIntent);

                                                            Config.APP_CODE = m.getAppCode();
                                                        }

                                                        // Clears the automatic-open flag so the success path
                                                        // does not fire it again.
                                                        if (Cache.isAutoMain)
                                                            Cache.isAutoMain = false;
                                                        call.cancel();
                                                    }
                                                } else {
                                                    CustomerModel customerModel = (CustomerModel) Utilities.loadListFromFile(v.getContext(), Cache.CUSTOMER);
                                                    Context con = v.getContext();

                                                    // Codes 100, 102 and 103 need an account: with no
                                                    // customer saved in the cache file the user is sent
                                                    // to login. Otherwise the purchase web view opens
                                                    // for the returned app id, or an error dialog shows
                                                    // if no app came back. Every other code shows the
                                                    // server's message.
                                                    switch (returnResult.getErrorCode()) {
                                                        case 100:
                                                        case 102:
                                                        case 103:
                                                            AppModel mAppInfo = (AppModel) returnResult.getData();

                                                            if (customerModel == null) {
                                                                con.startActivity(new Intent(context, LoginActivity.class));
                                                            } else {
                                                                if (mAppInfo != null) {

                                                                    Intent i = new Intent(con, WebViewByCode.class);
                                                                    i.putExtra("appID", mAppInfo.getAppId());
                                                                    con.startActivity(i);
                                                                } else {
                                                                    showDialogError(returnResult.getErrorMessage(), con);
                                                                }
                                                            }

                                                            break;
                                                        case 101:
                                                            showDialogError(returnResult.getErrorMessage(), con);
                                                            break;
                                                        default:
                                                            showDialogError(returnResult.getErrorMessage(), con);
                                                            break;
                                                    }
                                                }
                                            }
                                        } else {
                                            // An empty result string is treated as a disabled app.
                                            // Closing the dialog deletes the stored entry matching
                                            // the code and broadcasts a refresh so the hub list
                                            // reloads.
                                            AlertDialog.Builder dialogError = new AlertDialog.Builder(context);
                                            dialogError.setMessage(context.getText(R.string.hub_app_disable));
                                            dialogError.setPositiveButton(context.getText(R.string.close), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    db.deleteAppInfoAppID(appCode);

                                                    Intent demoIntent = new Intent();
                                                    demoIntent.setAction(SelectHub_Activity.ACTION_REFRESH_ACTIVITY);
                                                    context.sendBroadcast(demoIntent);
                                                }
                                            });

                                            AlertDialog alertDialog = dialogError.create();
                                            alertDialog.show();
                                        }
                                    }
                                    // Runs for every response, including a null body, which gives
                                    // no feedback beyond closing the progress dialog.
                                    isError = false;
                                }

                                @Override
                                public void onFailure(Throwable t) {
                                    isError = false;
                                    progressDialog.dismiss();
                                    showSnackbar1(v);
                                }
                            });

                            // Normally isError is still true here because the callbacks run later,
                            // so the dialog stays open until they dismiss it.
                            if (!isError) {
                                progressDialog.dismiss();
                            }
                        } else {
                            progressDialog.dismiss();
                        }
                    } else {
                        showSnackbar1(v);
                    }

                    if (!isError) {
                        progressDialog.dismiss();
                    }
                }
            } else {
                showSnackbar1(v);
            }
        }
    }

    /**
     * Shows the message with a single close button that only dismisses the dialog.
     */
    private void showDialogError(String msg, Context con) {
        AlertDialog.Builder dialogError = new AlertDialog.Builder(con);
        dialogError.setMessage(msg);
        dialogError.setPositiveButton(con.getText(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alertDialog = dialogError.create();
        alertDialog.show();
    }

    /**
     * Modal code-entry dialog: the field upper-cases input. Access resends the request with the
     * typed code, and an empty entry falls back to the app's own code. Buy opens the purchase web
     * view for the app id, and the close icon is the only other way out because the dialog is not
     * cancelable.
     */
    private void showDialogError_AppCanMaTruyCap(View v, final AppModel mApp, final int pos) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);

        final Dialog dialog = new Dialog(v.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_app_can_nhap_ma);

        final ImageView imgClose = (ImageView) dialog.findViewById(R.id.imgClose);
        final EditText edMaHub = (EditText) dialog.findViewById(R.id.edCode);
        final TextView txtTruyCap = (TextView) dialog.findViewById(R.id.txtTruyCap);
        final TextView txtMuaMaTruyCap = (TextView) dialog.findViewById(R.id.txtMuaMaTruyCap);

        edMaHub.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        txtTruyCap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionRequestServer(v, mApp, pos, edMaHub.getText().toString());

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        txtMuaMaTruyCap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), WebViewByCode.class);
                i.putExtra("appID", mApp.getAppId());
                v.getContext().startActivity(i);

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    /**
     * Full-screen, non-cancelable about dialog over a translucent black background. The web view
     * stays hidden behind a progress wheel until the first page finishes. "Next" stores the app
     * and opens its splash screen; the delete icon only closes the dialog. The caller must pass a
     * model with a non-empty about text, because it is trimmed without a null check.
     */
    private void showDialog(final AppModel model, final Context con, final int pos) {
        final Dialog dialog = new Dialog(con, android.R.style.Theme_Material_NoActionBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E6000000")));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_about);

        final ImageView imageDelete = (ImageView) dialog.findViewById(R.id.imageDelete);
        final ImageView imgApp = (ImageView) dialog.findViewById(R.id.imgApp);
        final TextView txtAppName = (TextView) dialog.findViewById(R.id.txtAppName);
        final WebView webView = (WebView) dialog.findViewById(R.id.webView);
        final NestedScrollView nestScrollView = (NestedScrollView) dialog.findViewById(R.id.nestScrollView);
        webView.setVisibility(View.GONE);
        TextView txtNextApp = (TextView) dialog.findViewById(R.id.txtNextApp);
        final ProgressWheel progressWheel = (ProgressWheel) dialog.findViewById(R.id.progressBar);
        progressWheel.setVisibility(View.VISIBLE);

        imageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goBack();
                dialog.dismiss();

                dialog.onBackPressed();
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        // Text is scaled to 320 percent, which suits the wide viewport and overview mode set
        // above.
        webView.getSettings().setTextZoom(320);

        Glide.with(con)
                .load(model.getLayout() == null ? null : model.getLayout().getLogoUrl())
                .into(imgApp);

        if (!TextUtils.isEmpty(model.getAppName())) {
            txtAppName.setText(model.getAppName());
        }

        // The first link in the "about" text, if any, becomes the base URL
        List<String> listAs = Utilities.extractUrls(model.getAbout().trim().replace("<br", ""));
        // Example: an about text containing two links yields the first link as base URL; a text
        // with no links gives an empty base URL.
        String url = (listAs.size() > 0) ? listAs.get(0) : "";
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                nestScrollView.scrollTo(20, 20);

                webView.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // An about text that is nothing but a single URL is opened as a page. Anything else is
        // wrapped in padded, justified HTML and rendered with the first found URL as base, so
        // relative links resolve against it.
        if (!TextUtils.isEmpty(url) && url.equals(model.getAbout().trim())) {
            webView.loadUrl(url);
        } else {
            webView.loadDataWithBaseURL(url, "<html><body style='padding:40px;text-align:justify;'>" + model.getAbout() + "</body></html>", "text/html; charset=utf-8", "UTF-8", null);
        }

        txtNextApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSplassScreen(pos, model);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows the about dialog only when there is text to show; otherwise it goes straight to the
     * splash screen.
     */
    private void checkAbout(Context con, AppModel model, int pos) {
        if (!TextUtils.isEmpty(model.getAbout())) {
            showDialog(model, con, pos);
        } else {
            goToSplassScreen(pos, model);
        }
    }

    /**
     * Saves the list's entry at pos (the model with copied logo, splash and menu fields), not the
     * server model. The splash screen gets the server model, a refresh is broadcast so the hub
     * list shows the newly stored app, and the server model's code becomes the current
     * Config.APP_CODE.
     */
    private void goToSplassScreen(int pos, AppModel m) {
        db.insertAppInfo(mDataset.get(pos));
        Intent activityIntent = new Intent(context, SplassScreen.class);
        activityIntent.putExtra(SplassScreen.APP_INFO, m);
        context.startActivity(activityIntent);

        Intent demoIntent = new Intent();
        demoIntent.setAction(SelectHub_Activity.ACTION_REFRESH_ACTIVITY);
        context.sendBroadcast(demoIntent);

        Config.APP_CODE = m.getAppCode();
    }

    /**
     * Copies the given items into a new list, so later changes to the caller's list do not reach
     * the adapter, then redraws every cell.
     */
    public void setFilter(ArrayList<AppModel> appModels) {
        mDataset = new ArrayList<>();
        mDataset.addAll(appModels);
        notifyDataSetChanged();
    }

    /**
     * Caches the card's image, title, container and badge views so onBindViewHolder can set them
     * without repeated lookups.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageItem;
        TextView txtTitleTask;

        CardView cardView;

        ImageView imgTicker;

        public DataObjectHolder(View itemView) {
            super(itemView);

            imageItem = (ImageView) itemView.findViewById(R.id.imgTask);
            txtTitleTask = (TextView) itemView.findViewById(R.id.txtTitleTask);

            cardView = (CardView) itemView.findViewById(R.id.card_view);
            imgTicker = (ImageView) itemView.findViewById(R.id.imgTicker);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
