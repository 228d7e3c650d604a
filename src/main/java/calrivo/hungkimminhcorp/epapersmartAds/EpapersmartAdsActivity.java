/*
 * Shows a full-screen ad, then either just closes or returns to MainActivity. The bundled drawable
 * bg1 is shown until Glide replaces it with the remote image of the LocalAdModel passed in the
 * intent. The close button, the back key and a tap on the image when no ad was passed all go
 * through gotoKQ. When IS_ONLY_CLOSE is false, gotoKQ relaunches MainActivity and passes the app
 * model, book list and NOTIFY_CLASS extra through.
 */
package calrivo.hungkimminhcorp.epapersmartAds;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import calrivo.hungkimminhcorp.MainActivity;
import calrivo.hungkimminhcorp.Model.AdV2.LocalAdModel;
import calrivo.hungkimminhcorp.Model.AppModel;
import calrivo.hungkimminhcorp.Model.BookModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;

public class EpapersmartAdsActivity extends AppCompatActivity {
	private Activity context = this;
	@BindView(R.id.imageView2)
	ImageView close;
	@BindView(R.id.imageView1)
	ImageView img;

	public static final String IS_ONLY_CLOSE = "IS_ONLY_CLOSE";
	/**
	 * Starts true; the intent read in onCreate also defaults to true, so if the extra is missing,
	 * closing only finishes this screen.
	 */
	private boolean isOnlyClose = true;

	AppModel appModel;
	ArrayList<BookModel> arrBook;
	private LocalAdModel ads;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_epapersmart_ads);
		ButterKnife.bind(this);

		img.setImageResource(R.drawable.bg1);

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoKQ();
			}
		});

		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (ads != null) {
					MyUtils.openWebLink(context, ads.getLinkUrl());
				} else
					gotoKQ();
			}
		});

		isOnlyClose = getIntent().getBooleanExtra(IS_ONLY_CLOSE, true);
		appModel = (AppModel) getIntent().getSerializableExtra(MainActivity.APP_MODEL);
		arrBook = (ArrayList<BookModel>) getIntent().getSerializableExtra(MainActivity.ARR_BOOK);
		ads = (LocalAdModel) getIntent().getSerializableExtra("LOCAL_MODEL");

		// The remote image loads only when an ad was passed and its image URL is non-empty;
		// otherwise bg1 stays on screen. The override sizes the decoded image to the screen.
		if (ads != null && !TextUtils.isEmpty(ads.getImageUrl())) {
			Glide.with(context).load(ads.getImageUrl())
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.override(MyUtils.getScreenWidth(context), MyUtils.getScreenHeight(context))
					.into(img);
		}

		close.setVisibility(View.VISIBLE);
	}

	private void gotoKQ() {
		if (!isOnlyClose) {
			Intent i = new Intent(this, MainActivity.class);
			i.putExtra(MainActivity.APP_MODEL, appModel);
			i.putExtra(MainActivity.ARR_BOOK, arrBook);
			i.putExtra("NOTIFY_CLASS", getIntent().getSerializableExtra("NOTIFY_CLASS"));
			// With CLEAR_TOP and SINGLE_TOP together, an existing MainActivity in the task is
			// brought forward and gets this intent through onNewIntent, and the screens above it
			// are removed. No second instance is created.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
			finish();
		} else finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through gotoKQ so that it behaves the same as the close button, including
		// the return to MainActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			gotoKQ();
		}
		return super.onKeyDown(keyCode, event);
	}
}
