/*
 * Shows the user's apps as a grid of cards and handles taps, long presses and deletes on them.
 * onBindViewHolder sizes each card from screen metrics stored in the "MyFileRef" preferences,
 * picks a logo source and wires the listeners. A tap on a locally saved app while online opens a
 * progress dialog and calls actionRequestServer, which fetches the app's info and either opens
 * SplassScreen or sends error codes to login or showDialogError; offline taps go to showSnackbar.
 * Deletes go through the Database plus a refresh broadcast to the hosting activity, and mDataset
 * is not changed here. The width and height fields set during binding are read by loadImage, and
 * progressDialog is shared between the click handler and the network callback.
 */
package calrivo.hungkimminhcorp.Adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;

import java.util.ArrayList;
import java.util.UUID;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import calrivo.hungkimminhcorp.Config.Config;
import calrivo.hungkimminhcorp.LibRetrofix.ReturnResult;
import calrivo.hungkimminhcorp.LibRetrofix.WebServicesRetrofix;
import calrivo.hungkimminhcorp.Login.LoginActivity;
import calrivo.hungkimminhcorp.Model.AppModel;
import calrivo.hungkimminhcorp.Model.CustomerModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.RandomCode.SelectHub_Activity;
import calrivo.hungkimminhcorp.SplassScreen;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;
import calrivo.hungkimminhcorp.database.Database;

public class ItemAppPublishAdapter_Linear extends RecyclerView.Adapter<ItemAppPublishAdapter_Linear
        .DataObjectHolder> {


    Context context;
    ArrayList<AppModel> mDataset;
    SharedPreferences sp;
    /**
     * Card size in pixels, overwritten by every bind and read by loadImage within the same bind to
     * size the requested image.
     */
    int width = 0;
    int height = 0;
    RelativeLayout.LayoutParams params;
    /**
     * Only the position most recently bound, not a selection; each bind overwrites it.
     */
    int mPosition = 0;
    Database db;
    /**
     * Created by a card tap just before actionRequestServer and dismissed in either network
     * callback; a later tap replaces the reference.
     */
    ProgressDialog progressDialog;
    WebServicesRetrofix wsRef;

    public int getmPosition() {
        return mPosition;
    }

    public void setmPosition(int mPosition) {
        this.mPosition = mPosition;
    }



    /**
     * Opens the preferences that hold Cache.INCH, Cache.WIDTH_HINH and Cache.HEIGHT_HINH, the
     * shared Database instance and the web-service client used for app checks.
     */
    public ItemAppPublishAdapter_Linear(ArrayList<AppModel> mDataset, Context context,
                                        RecyclerView recyclerView) {
        this.context = context;
        this.mDataset = mDataset;
        sp = context.getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
        db = Database.getInstance(context);
        wsRef = new WebServicesRetrofix(context);
    }


    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view
                = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.blog_layout_item_content_section, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);

        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {

            setmPosition(position);
            holder.imageItem.setVisibility(View.VISIBLE);
            // A recycled card drops the delete controls a long press showed for another app.
            holder.imgDelete.setVisibility(View.GONE);
            holder.relaDelete.setVisibility(View.GONE);
            // Fixing the title at exactly two lines makes getHeight return the same text height
            // for short and long names, so cards in a row match.
            holder.txtTitleTask.setLines(2);

            holder.txtTitleTask.setText(mDataset.get(position).getAppName());
            // Item size depends on the screen size bucket (in inches)
            if (sp.getFloat(Cache.INCH, 0) <= 4) {
                // Up to 4 inches, or when no size is stored (default 0): a 720x1280 reading gives
                // 720/3.2 = 225 wide and 1280/5 = 256 high.
                width = (int) (sp.getInt(Cache.WIDTH_HINH, 0) / 3.2F);
                height = sp.getInt(Cache.HEIGHT_HINH, 0) / 5;
            } else if (4 < sp.getFloat(Cache.INCH, 0) && sp.getFloat(Cache.INCH, 0) < 6) {
                // Over 4 and under 6 inches (exactly 6 falls to the last branch): 1080x1920 gives
                // 337 wide and 1920/5.5 = 349 high.
                width = (int) ((sp.getInt(Cache.WIDTH_HINH, 0)) / 3.2F);
                height = (int) (sp.getInt(Cache.HEIGHT_HINH, 0) / 5.5);
            } else {
                // 6 inches and up: 1600x2560 gives 1600/4.3 = 372 wide and 2560/6.5 = 393 high.
                width = (int) (sp.getInt(Cache.WIDTH_HINH, 0) / 4.3);
                height = (int) (sp.getInt(Cache.HEIGHT_HINH, 0) / 6.5);
            }

            // The card's total height is the image area plus the title height measured at the card
            // width.
            params = new RelativeLayout.LayoutParams(width, height + getHeight(holder.txtTitleTask, width));
            // getDimension returns pixels as a float, truncated here to whole pixels.
            int left = (int) context.getResources().getDimension(R.dimen.hubs_publish_margin_left);
            int top = (int) context.getResources().getDimension(R.dimen.hubs_publish_margin_top);
            int right = (int) context.getResources().getDimension(R.dimen.hubs_publish_margin_right);
            int bottom = (int) context.getResources().getDimension(R.dimen
                    .hubs_publish_margin_bottom);

            params.setMargins(left, top, right, bottom);

            holder.cardView.setLayoutParams(params);



            // For a saved app the locally stored logo wins, then the layout's logo URL, then the
            // default Cache.URL_IMG.
            if (db.isExistsAppInfo(mDataset.get(position).getAppId())) {
                if (TextUtils.isEmpty(mDataset.get(position).getLocalImageLogo())) {
                    if (mDataset.get(position).getLayout() != null && !TextUtils.isEmpty
                            (mDataset.get(position).getLayout().getLogoUrl())) {
                        loadImage(context, holder.imageItem, mDataset.get(position).getLayout()
                                .getLogoUrl());
                    } else {
                        loadImage(context, holder.imageItem, Cache.URL_IMG);
                    }

                } else {
                    loadImage(context, holder.imageItem, mDataset.get(position)
                            .getLocalImageLogo());
                }
            } else {
                // An app not in the database never uses a local logo: layout logo URL if present,
                // otherwise Cache.URL_IMG.
                if (mDataset.get(position).getLayout() == null
                        || TextUtils.isEmpty(mDataset.get(position).getLayout().getLogoUrl())) {
                    loadImage(context, holder.imageItem, Cache.URL_IMG);
                } else {
                    loadImage(context, holder.imageItem, mDataset.get(position).getLayout()
                            .getLogoUrl());
                }
            }

            // The position is captured at bind time, so the handler always acts on the row index
            // this card had when last bound.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Utilities.checkInternetConnection(context)) {
                        // While online, only apps saved in the database start a server check; a
                        // tap on any other app does nothing.
                        if (db.isExistsAppInfo(mDataset.get(position).getAppId())) {
                            progressDialog = ProgressDialog.show(context, "", context
                                    .getText(R.string.checking));
                            // Back dismisses the dialog, but the request already queued still runs
                            // and its callback still acts.
                            progressDialog.setCancelable(true);
                            actionRequestServer(holder.itemView, mDataset.get(position).getAppCode
                                    (), String.valueOf(mDataset.get(position).getAppId()));
                        }
                    } else {
                        // Offline taps get the indefinite snackbar whose reconnect action retries.
                        showSnackbar(holder.itemView, position);
                    }

                }
            });


            // Returning true consumes the long press, so the card's click handler does not also
            // run.
            holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    holder.imgDelete.setVisibility(View.VISIBLE);
                    holder.relaDelete.setVisibility(View.VISIBLE);
                    return true;
                }
            });

            // Tapping the overlay only hides the delete controls; nothing is deleted.
            holder.relaDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.imgDelete.setVisibility(View.GONE);
                    holder.relaDelete.setVisibility(View.GONE);
                }
            });
            holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The record is removed by app id as a string; the adapter's list is
                    // untouched, and the broadcast asks the hosting activity to reload it.
                    db.deleteAppInfoAppID(String.valueOf(mDataset.get(position).getAppId()));
                    Intent intent = new Intent();
                    intent.setAction(SelectHub_Activity.ACTION_REFRESH_ACTIVITY);
                    context.sendBroadcast(intent);
                }
            });
    }




    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Measures the text with the given width as an upper bound and no height limit, returning the
     * height the current text and line settings need. It works before layout because it measures
     * directly.
     */
    public static int getHeight(TextView textView, int width) {
        textView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec
                .AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int textViewHeight = textView.getMeasuredHeight();
        return textViewHeight;
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder {

        ImageView imageItem;
        TextView txtTitleTask;
        CardView cardView;
        ImageView imgDelete;
        RelativeLayout relaContent;
        RelativeLayout relaDelete;

        public DataObjectHolder(View itemView) {
            super(itemView);

            imageItem = (ImageView) itemView.findViewById(R.id.imgTask);
            txtTitleTask = (TextView) itemView.findViewById(R.id.txtTitleTask);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            imgDelete = (ImageView) itemView.findViewById(R.id.imgDelete);
            relaContent = (RelativeLayout) itemView.findViewById(R.id.relaContent);
            relaDelete = (RelativeLayout) itemView.findViewById(R.id.rela1);

        }
    }


    /**
     * Shows an indefinite offline snackbar. Its reconnect action checks the connection again. If
     * online and the app is saved, it opens SplassScreen with the stored AppModel, skipping the
     * server check. If online and the app is not saved, it shows a fixed-message dialog. If still
     * offline, it shows the snackbar again. Any exception is caught and printed.
     */
    private void showSnackbar(final View v, final int position) {
        try {
            if (v != null && context != null) {
                Snackbar bar = Snackbar.make(v, context.getText(R.string.internet_not_connected), Snackbar
                        .LENGTH_INDEFINITE)
                        .setAction(context.getText(R.string.reconnect), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (Utilities.checkInternetConnection(context)) {

                                    if (db.isExistsAppInfo(mDataset.get(position).getAppId())) {

                                        // The saved record is looked up by app code, while the
                                        // existence check above uses the app id.
                                        AppModel appModel = db.getAppInfo(mDataset.get(position).getAppCode
                                                ());
                                        if (appModel != null) {
                                            Intent intent = new Intent(context, SplassScreen
                                                    .class);
                                            intent.putExtra(SplassScreen.APP_INFO, appModel);
                                            context.startActivity(intent);
                                        }
                                        // The finish broadcast goes out whether or not a stored
                                        // AppModel was found.
                                        Intent intent1 = new Intent();
                                        intent1.setAction(SelectHub_Activity.ACTION_FINISH_ACTIVITY);
                                        context.sendBroadcast(intent1);
                                    } else {

                                        // The yes button has an empty handler; the dialog only
                                        // closes.
                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                                        alertDialog.setMessage("Vui lòng nhập mã code");
                                        alertDialog.setPositiveButton(context.getText(R.string.yes), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                            }
                                        });
                                        alertDialog.create().show();
                                    }
                                } else {
                                    // Recursing puts up a fresh indefinite snackbar, so the
                                    // reconnect action stays available until a connection exists.
                                    showSnackbar(v, position);
                                }


                            }
                        });

                bar.setActionTextColor(Color.BLUE);
                View sbView = bar.getView();
                // snackbar_text is the design library's id for the message view, restyled here to
                // white text at 14 sp.
                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(14);
                bar.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads only when context, view and URL are all present; otherwise the view keeps whatever
     * image it last showed, including one from a recycled row.
     */
    private void loadImage(Context context, ImageView imageView, String url) {
        if (context != null) {
            if (imageView != null) {
                // The request is 1.5 times the card size, e.g. 225x256 becomes 337x384, then
                // center-cropped into the view.
                if (!TextUtils.isEmpty(url)) {
                    // A random signature bypasses Glide's cache so the image is always reloaded
                    Glide.with(context).load(url)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .signature(new StringSignature(UUID.randomUUID().toString()))
                            .override((int) (width * 1.5), (int) (height * 1.5))
                            .centerCrop()
                            .into(imageView);
                }
            }
        }
    }

    /**
     * Checks the app with the server. The connection is tested before the request, and an empty
     * product code sends nothing. The call is queued asynchronously, and its callbacks dismiss the
     * progress dialog before acting on the result.
     */
    private void actionRequestServer(final View v, final String productCode, final String appId) {
        if (Utilities.checkInternetConnection(context)) {
            if (!TextUtils.isEmpty(productCode)) {
                if (Utilities.checkInternetConnection(context)) {
                    try {
                        // Sends the app code together with this device's id.
                        final Call call = wsRef.initializeRes()
                                .getAppInfo(productCode, Utilities.getUserDeviceID(context));
                        call.enqueue(new Callback<ReturnResult>() {
                            @Override
                            public void onResponse(Response<ReturnResult>
                                                           response, Retrofit retrofit) {
                                // Dismissed before the body is checked, so an empty or missing
                                // body leaves nothing on screen and no other action.
                                if (progressDialog != null) {
                                    progressDialog.dismiss();

                                }
                                if (response != null && response.body() != null
                                        && !TextUtils.isEmpty(response.body().getGetAppInfoResult
                                        ())) {

                                    // These globals are set before parsing; only the success path
                                    // resets them, so other outcomes leave isAutoMain true and
                                    // APP_CODE set to the tapped code.
                                    Cache.isAutoMain = true;
                                    Config.APP_CODE = productCode;
                                    // The result field is a string that is parsed into a
                                    // ReturnResult whose data is an AppModel.
                                    ReturnResult returnResult = wsRef.parse
                                            (response.body().getGetAppInfoResult(),
                                                    AppModel.class);
                                    // Error code 0 with data counts as success; anything else
                                    // takes the error branch.
                                    if (returnResult.getErrorCode() == 0 && returnResult.getData
                                            () != null) {
                                        AppModel appModel = (AppModel) returnResult.getData();
                                        if (appModel != null) {
                                            Intent intent = new Intent(context, SplassScreen
                                                    .class);
                                            intent.putExtra(SplassScreen.APP_INFO, appModel);
                                            context.startActivity(intent);


                                            // After launch, APP_CODE is replaced with the code the
                                            // server returned.
                                            Config.APP_CODE = appModel.getAppCode();
                                            Cache.isAutoMain = false;
                                            call.cancel();
                                        }
                                    } else {
                                        // The saved customer is read from file under
                                        // Cache.CUSTOMER and is used only for code 100.
                                        CustomerModel modelCus =
                                                (CustomerModel) Utilities
                                                        .loadListFromFile(v.getContext()
                                                                , Cache.CUSTOMER);

                                        // Code 100 opens login only when no customer is saved;
                                        // with a saved customer nothing is shown.
                                        if (returnResult.getErrorCode() == 100) {
                                            if (modelCus == null) {
                                                Intent mm = new Intent(context, LoginActivity.class);
                                                v.getContext().startActivity(mm);
                                            }
                                        } else if (returnResult.getErrorCode() == 101) {
                                            // Codes 101, 102, 104, 105 and 115 show the server's
                                            // message, and closing that dialog deletes the local
                                            // app; any other code shows nothing.
                                            showDialogError(returnResult.getErrorMessage(), v
                                                    .getContext(), returnResult.getErrorCode()
                                                    , appId);
                                        } else if (returnResult.getErrorCode() == 102) {
                                            showDialogError(returnResult.getErrorMessage(), v
                                                    .getContext(), returnResult.getErrorCode()
                                                    , appId);
                                        } else if (returnResult.getErrorCode() == 104) {
                                            showDialogError(returnResult.getErrorMessage(), v
                                                    .getContext(), returnResult.getErrorCode()
                                                    , appId);
                                        } else if (returnResult.getErrorCode() == 105) {
                                            showDialogError(returnResult.getErrorMessage(), v
                                                    .getContext(), returnResult.getErrorCode()
                                                    , appId);
                                        } else if (returnResult.getErrorCode() == 105) {
                                            showDialogError(returnResult.getErrorMessage(), v
                                                    .getContext(), returnResult.getErrorCode()
                                                    , appId);
                                        } else if (returnResult.getErrorCode() == 115) {
                                            showDialogError(returnResult.getErrorMessage(), v
                                                    .getContext(), returnResult.getErrorCode()
                                                    , appId);
                                        }

                                        // Cancelling after the response is handled has no effect
                                        // on what was already delivered.
                                        call.cancel();
                                    }

                                }
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                // A failed request is not retried: the user taps the card again.
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                // A network failure gets the short offline snackbar with no retry
                                // action.
                                showSnackbar1(v);
                            }
                        });
                    } catch (Exception ioe) {
                        ioe.printStackTrace();
                    }
                } else {
                    showSnackbar1(v);
                }

            }
        } else {

            showSnackbar1(v);

        }

    }

    /**
     * Shows the server's message with a close button. The context parameter shadows the field, so
     * the broadcast below names the adapter's own context explicitly.
     */
    private void showDialogError(String message, Context context, final int errorCode, final
    String appId) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(context.getText(R.string.close), new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Closing deletes the local app and asks the hosting activity to refresh unless
                // the code is 100; every caller in this class passes 101 or higher, so the delete
                // always happens.
                if (errorCode != 100) {
                    db.deleteAppInfoAppID(appId);
                    Intent intent1 = new Intent();
                    intent1.setAction(SelectHub_Activity.ACTION_REFRESH_ACTIVITY);
                    ItemAppPublishAdapter_Linear.this.context.sendBroadcast(intent1);
                }
            }
        });
        alertDialog.create().show();
    }

    /**
     * Shows the offline message for the long duration with no action, using the same styling as
     * showSnackbar.
     */
    private void showSnackbar1(View v) {
        Snackbar bar = Snackbar.make(v, context.getText(R.string.internet_not_connected), Snackbar.LENGTH_LONG);
        bar.setActionTextColor(Color.BLUE);
        View sbView = bar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(14);
        bar.show();
    }
}
