package calrivo.hungkimminhcorp.Model;

/**
 * A set (category) of books.
 */
public class BookSetModel {
    private String BookSetName;

    public String getBookSetName() {
        return BookSetName;
    }
}
