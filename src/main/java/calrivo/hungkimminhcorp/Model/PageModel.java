package calrivo.hungkimminhcorp.Model;

import java.io.Serializable;

/**
 * A page of a book: an image (full size and thumbnail), HTML text, and audio or video media.
 * PageType and MediaType take the constants below. LocalMediaUrl is the path of a media file kept
 * on the device, if any.
 */
public class PageModel implements Serializable {
    public static final String PAGE_TYPE_HINH_TEXT_AUDIO = "HinhTextAudio";
    public static final String PAGE_TYPE_TEXT_AUDIO = "TextAudio";
    public static final String PAGE_TYPE_VIDEO_TEXT = "VideoText";
    public static final String MEDIA_TYPE_YOUTUBE = "Youtube";
    public static final String MEDIA_TYPE_MP4 = "MP4";

    private int BooId;
    private String PageName;
    private String PageType;
    private String HTML;
    private double Ratio;
    private String PageFullSizeUrl;
    private String PageThumbnailUrl;
    private FullSizeModel FullSize;
    private String AudioUrl;
    private String VideoUrl;
    private String MediaUrl;
    private String MediaType;
    private String LocalMediaUrl;

    public int getBooId() {
        return BooId;
    }

    public void setBooId(int booId) {
        BooId = booId;
    }

    public String getPageName() {
        return PageName;
    }

    public String getPageType() {
        return PageType;
    }

    public String getHTML() {
        return HTML;
    }

    public double getRatio() {
        return Ratio;
    }

    public String getPageFullSizeUrl() {
        return PageFullSizeUrl;
    }

    public String getPageThumbnailUrl() {
        return PageThumbnailUrl;
    }

    public FullSizeModel getFullSize() {
        return FullSize;
    }

    public String getAudioUrl() {
        return AudioUrl;
    }

    public String getVideoUrl() {
        return VideoUrl;
    }

    public String getMediaUrl() {
        return MediaUrl;
    }

    public String getMediaType() {
        return MediaType;
    }

    public String getLocalMediaUrl() {
        return LocalMediaUrl;
    }
}
