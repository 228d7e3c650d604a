/*
 * Takes a BookModel from the intent and works out a local path for its EPUB under
 * Documents/ebooks. It downloads the file if it is absent (on Android M and later, after the
 * storage permission check), then opens it in FullReaderActivity and finishes. The class also
 * holds an in-page WebView reader: createListData fills list from the EPUB, loadPage renders one
 * entry, and goLeft and goRight step positionSelected. The WebViewClient maps a followed link back
 * to a list index. doUnzip extracts the archive, including nested zips, and records the HTML
 * subfolder in folderMid.
 */
package calrivo.hungkimminhcorp.epub;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.coolerfall.download.DownloadCallback;
import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.DownloadRequest;
import com.github.pwittchen.swipe.library.Swipe;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubReader;

import org.geometerplus.android.fbreader.FullReaderActivity;

import calrivo.hungkimminhcorp.Model.BookModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.Utils.Utilities;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;

public class EpubViewerActivity extends AppCompatActivity {
	/**
	 * The default paths here are replaced in beginReading once the book's URL is known.
	 */
	private String destPath="/mnt/sdcard/ebooks/swift.epub";
	private String baseUrl="/mnt/sdcard/ebooks/";
	private String fileNameWithOutExt="";
	/**
	 * This is the folder inside the extracted book that holds the pages. doUnzip overwrites it,
	 * and both loadPage and the link rewriting rely on it.
	 */
	private String folderMid="OEBPS";
	private int positionSelected=0;
	private Swipe swipe;
	@BindView(R.id.toolbar)
	Toolbar toolbar;
	@BindView(R.id.toolbar_title)
	TextView txtTitle;
	@BindView(R.id.toolbar_page)
	TextView toolbar_page;

	WebView wv;
	ImageView img1,img2;
	/**
	 * Stays empty until createListData runs, so loadPage and the link lookup see no pages before
	 * then.
	 */
	List<Resource> list=new ArrayList<>();

	BookModel bookModel;


	private void checkPermission() {
		// The request is made only when both permissions are missing; if either one is granted,
		// reading starts at once.
		if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE)
						!= PackageManager.PERMISSION_GRANTED ) {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE},
					123);
		} else beginReading();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode){
			case 123:
				// Only the first result, WRITE_EXTERNAL_STORAGE, decides whether reading starts.
				if(grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED){
					beginReading();
				} else {
					MyUtils.showThongBaoWithMessage(this, getString(R.string.please_allow_permission_for_use), true);
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_epub_viewer);
		ButterKnife.bind(this);
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_back_white);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		txtTitle.setVisibility(View.VISIBLE);
		txtTitle.setGravity(Gravity.LEFT);

		toolbar_page.setVisibility(View.VISIBLE);

		wv= (WebView) findViewById(R.id.webView);
		img1= (ImageView) findViewById(R.id.imageView1);
		img2= (ImageView) findViewById(R.id.imageView2);

		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setTextZoom(100);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			webSettings.setAllowUniversalAccessFromFileURLs(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webSettings.setAllowContentAccess(true);
		}


		img1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goLeft();
			}
		});

		img2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goRight();
			}
		});
		img1.setVisibility(View.GONE);
		img2.setVisibility(View.GONE);
		// Intercepts every link so the list position can be tracked and the URL rewritten into the
		// pages folder.
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The first resource whose href occurs in the URL becomes the current page.
				for(int i=0;i<list.size();i++){
					if(url.contains(list.get(i).getHref())) {
						positionSelected=i;
						break;
					}
				}
				if(!url.contains(folderMid)) {
					String baseUrl=url.substring(0,url.lastIndexOf("/"));
					String name=url.substring(url.lastIndexOf("/"));
					url = baseUrl + "/" + folderMid + name;
				}
				wv.loadUrl(url);
				// Returning true stops the WebView from loading the original URL; only the
				// rewritten one is loaded.
				return true;
			}
		});
		Bundle b=getIntent().getExtras();
		if(b!=null){
			bookModel= (BookModel) b.getSerializable("BOOK_MODEL");
			if(bookModel!=null){
				txtTitle.setText(bookModel.getBookTitle());
				bookModel.getEPUBPath();

				// Below M, storage permissions are granted at install, so reading starts directly.
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					checkPermission();
				else beginReading();
			}
		}
	}

	private void beginReading(){
		if(bookModel!=null) {
			String url=bookModel.getEPUBPath();
			if(!TextUtils.isEmpty(url)){
				String root="";
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
				} else root = new File(Environment.getExternalStorageDirectory() + "/Documents").getAbsolutePath();

				String fileName=Utilities.getFileNameFromUrl(url);
				destPath=root + File.separator + "ebooks/"+ fileName;
				// Example: "my-book.v2.epub" loses its last extension to give "my-book.v2", then
				// dots and hyphens become underscores, giving "my_book_v2". baseUrl becomes
				// root/ebooks/my_book_v2/.
				fileNameWithOutExt=fileName.replaceFirst("[.][^.]+$", "");
				fileNameWithOutExt=fileNameWithOutExt.replace(".","_");fileNameWithOutExt=fileNameWithOutExt.replace("-","_");
				baseUrl=root + File.separator + "ebooks/"+ fileNameWithOutExt+"/";
				// Only names containing ".epub" get the normalised file name; any other name keeps
				// the file name taken from the URL.
				if(fileName.contains(".epub")) destPath=root + File.separator + "ebooks/"+ fileNameWithOutExt+".epub";

				File destFile=new File(destPath);

				// The file's existence alone decides; a file already on disk is opened without
				// downloading again.
				if(destFile.exists()) loadData();
				else {
					// Creating baseUrl also creates the ebooks parent folder, so the download
					// destination's directory exists.
					File f=new File(baseUrl);
					f.mkdirs();
					final ProgressDialog dialog=new ProgressDialog(EpubViewerActivity.this);
					dialog.setMessage("Downloading...");
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					DownloadManager downloadManager = new DownloadManager();
					downloadManager.add(new DownloadRequest()
							.setDownloadId(bookModel.getBookId())
							.setUrl(url)
							.setDestFilePath(destPath)
							.setDownloadCallback(new DownloadCallback() {
								@Override
								public void onStart(int downloadId, long contentLength) {
									Log.d("test", "download onStart...");
								}

								@Override
								public void onRetry(int downloadId) {
									Log.d("test", "download onRetry...");
								}

								@Override
								public void onProgress(int downloadId, long bytesWritten, long contentLength) {
									Log.d("test", "download onProgress...");
								}

								@Override
								public void onSuccess(int downloadId, String filePath) {
									Log.d("test", "download success...");
									// loadData starts the reader and finishes this activity. On
									// failure the dialog is only dismissed and the user stays on
									// this screen.
									loadData();
									dialog.dismiss();
								}

								@Override
								public void onFailure(int downloadId, int statusCode, String errMsg) {
									Log.d("test", "download onFailure...");
									dialog.dismiss();
								}
							}));
				}
			}
		}

	}

	private void goRight(){
		// The stored index changes before loading. loadPage replaces an out-of-range index with 0
		// for display but does not write it back to positionSelected.
		loadPage(++positionSelected);
	}
	private void goLeft(){
		loadPage(--positionSelected);
	}

	private void loadData(){
		Uri uri=Uri.parse(destPath);
		// CLEAR_TOP plus finish keeps this activity out of the back stack once the reader opens.
		startActivity(new Intent(this, FullReaderActivity.class)
				.setAction(Intent.ACTION_VIEW)
				.setData(uri)
				.putExtra("from_rar_archive", false)
				.putExtra("BOOK_MODEL", bookModel)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		finish();
	}

	private void loadPage(int pos){
		// Example: with 3 pages, a pos of 3 or -1 shows page "1/3".
		if(pos>=list.size() || pos<0){
			pos=0;
		}
		try {
			toolbar_page.setText((pos+1)+"/"+list.size());
			// The resource bytes are decoded with the platform default charset. The base URL
			// points at the extracted pages folder so that relative images and stylesheets
			// resolve.
			String input=new String(list.get(pos).getData());
			wv.loadDataWithBaseURL("file://" + baseUrl +folderMid+"/", input, "text/html", "UTF-8", null);

			Log.d("test","load == "+baseUrl);
		} catch (IOException e) {
			e.printStackTrace();

		}
	}

	private void createListData(){
		try {
			// Any IOException is ignored, so list keeps its previous contents, which are empty at
			// first.
			FileInputStream Reader= new FileInputStream(destPath);
			Book book=(new EpubReader()).readEpub(Reader);
			list=book.getContents();
		} catch (IOException e) {
		}
	}

	public void doUnzip(String zipPath,String folderPath) throws IOException{
		File folder=new File(folderPath);
		// An existing non-empty folder counts as already extracted, and the method returns without
		// reading the zip.
		if(folder.exists() && folder.listFiles().length>0) {
			return;
		}

		List<String> zips = new ArrayList<String>();
		File file = new File(zipPath);
		File file2 = new File(folderPath);

		if (!file2.exists())
			file2.mkdirs();

		// The trailing separator makes the prefix check below match only paths inside this folder,
		// not sibling folders that share its name as a prefix.
		String destDir = file2.getCanonicalPath() + File.separator;
		ZipFile zipFile = new ZipFile(file, ZipFile.OPEN_READ);
		for (Enumeration e = zipFile.entries(); e.hasMoreElements();) {
			ZipEntry entryIn = (ZipEntry) e.nextElement();
			String name=entryIn.getName();
			File file3 = new File(file2, name);
			// Entries whose resolved path lies outside the destination, such as "../x", are
			// skipped.
			if (!file3.getCanonicalPath().startsWith(destDir))
				continue;
			// Nested zips are recorded here and extracted after the zip file is closed.
			if (name.endsWith(".zip"))
				zips.add(file3.getAbsolutePath());

			file3.getParentFile().mkdirs();
			try {
				// Directory entries need no copy; their parents were already created just above.
				if (entryIn.isDirectory())
					continue;
				else {
					// Extract the file
					BufferedInputStream bis = new BufferedInputStream(
							zipFile.getInputStream(entryIn));
					int size;
					byte[] buff = new byte[2048];

					if (!file3.exists()) {
						file3.createNewFile();
					}
					// folderMid takes the name of the parent directory of each HTML entry, so the
					// last such entry wins. Example: "OPS/text/ch1.xhtml" gives "text".
					if(file3.getAbsolutePath().contains(".xhtml") || file3.getAbsolutePath().contains(".html")){
						String parent=file3.getParent();
						folderMid=parent.substring(parent.lastIndexOf("/")+1);
					}
					FileOutputStream out = new FileOutputStream(file3);
					BufferedOutputStream bos = new BufferedOutputStream(out,
							2048);

					while ((size = bis.read(buff, 0, 2048)) != -1) {
						bos.write(buff, 0, size);
					}
					bos.flush();
					bos.close();
					bis.close();
				}

			} catch (IOException e1) {
				// An error on one entry is printed and extraction moves on to the next entry.
				e1.printStackTrace();
			}

		}
		zipFile.close();

		// Each nested zip is extracted into a folder with the same path minus ".zip", recursively.
		for (String zip : zips)
			doUnzip(zip, zip.substring(0, zip.lastIndexOf(".zip")));

	}
}
