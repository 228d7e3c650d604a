package calrivo.hungkimminhcorp.youtube;

/**
 * What a YouTube stream is: its file type ("mp4", "3gp", "webm", ...).
 */
public class Meta {
    private final String ext;

    public Meta(String ext) {
        this.ext = ext;
    }

    public String getExt() {
        return ext;
    }
}
