package calrivo.hungkimminhcorp.Model;

/**
 * Where a book was left: the page and the time in it, kept in the Database.
 */
public class ObjectPosition {
    private int IdBook;
    private int PosPage;
    private int TimePlay;
    private String MediaUrl;

    public int getIdBook() {
        return IdBook;
    }

    public void setIdBook(int idBook) {
        IdBook = idBook;
    }

    public int getPosPage() {
        return PosPage;
    }

    public void setPosPage(int posPage) {
        PosPage = posPage;
    }

    public int getTimePlay() {
        return TimePlay;
    }

    public void setTimePlay(int timePlay) {
        TimePlay = timePlay;
    }

    public String getMediaUrl() {
        return MediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        MediaUrl = mediaUrl;
    }
}
