package calrivo.hungkimminhcorp.youtube;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.SparseArray;

import calrivo.hungkimminhcorp.Utils.Utilities;

/**
 * Off the main thread, asks YouTube for the streams of a video (given by URL or id) and hands
 * them, by itag, to onUrisAvailable: null when YouTube can't be reached or answers with none.
 */
public abstract class YouTubeUriExtractor extends AsyncTask<String, Void, SparseArray<YtFile>> {
    private boolean includeWebM = true;
    private boolean parseDashManifest;
    private String videoId;
    private String videoTitle;

    public YouTubeUriExtractor(Context context) {
    }

    public void setIncludeWebM(boolean includeWebM) {
        this.includeWebM = includeWebM;
    }

    /** Also hand the separate audio and video streams. */
    public void setParseDashManifest(boolean parseDashManifest) {
        this.parseDashManifest = parseDashManifest;
    }

    @Override
    protected SparseArray<YtFile> doInBackground(String... urls) {
        videoId = Utilities.getVideoId(urls[0]);
        try {
            Uri info = Uri.parse("?" + Utilities.readUrl("https://www.youtube.com/get_video_info?video_id=" + videoId));
            videoTitle = info.getQueryParameter("title");
            SparseArray<YtFile> files = new SparseArray<>();
            addStreams(files, info.getQueryParameter("url_encoded_fmt_stream_map"));
            if (parseDashManifest) {
                addStreams(files, info.getQueryParameter("adaptive_fmts"));
            }
            return files.size() > 0 ? files : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Each stream is a query string (itag, url, type) and they are joined by commas. */
    private void addStreams(SparseArray<YtFile> files, String streams) {
        if (streams == null) {
            return;
        }
        for (String stream : streams.split(",")) {
            Uri s = Uri.parse("?" + stream);
            String type = s.getQueryParameter("type");
            String url = s.getQueryParameter("url");
            if (type == null || url == null || s.getQueryParameter("itag") == null) {
                continue;
            }
            String ext = type.replaceAll("^[a-z]+/([\\w-]+).*", "$1").replace("3gpp", "3gp");
            if (includeWebM || !ext.equals("webm")) {
                int itag = Integer.parseInt(s.getQueryParameter("itag"));
                files.put(itag, new YtFile(new Meta(ext), url));
            }
        }
    }

    @Override
    protected void onPostExecute(SparseArray<YtFile> ytFiles) {
        onUrisAvailable(videoId, videoTitle, ytFiles);
    }

    public abstract void onUrisAvailable(String videoId, String videoTitle, SparseArray<YtFile> ytFiles);
}
