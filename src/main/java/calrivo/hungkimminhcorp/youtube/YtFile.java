package calrivo.hungkimminhcorp.youtube;

/**
 * One stream of a YouTube video: what it is and where it is.
 */
public class YtFile {
    private final Meta meta;
    private final String url;

    public YtFile(Meta meta, String url) {
        this.meta = meta;
        this.url = url;
    }

    public Meta getMeta() {
        return meta;
    }

    public String getUrl() {
        return url;
    }
}
