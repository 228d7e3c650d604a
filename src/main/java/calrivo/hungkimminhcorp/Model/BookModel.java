/*
 * Carries one book as parsed from the service. Most fields are read-only. Title, likes, the liked
 * flag and the comment count have setters so screens can change them in place; for example,
 * View_Youtube sets CommentCount from a broadcast.
 */
package calrivo.hungkimminhcorp.Model;

import java.io.Serializable;

/**
 * A book. ViewTypeId: 1 page book, 2 audio book, 3 video list, 4 EPUB. BookIndex is the paging
 * cursor of GetBookByBookSet; Ratio is the cover's height over its width.
 */
public class BookModel implements Serializable {
    private int BookId;
    private String BookIndex;
    private String BookTitle;
    private String Description;
    private String CoverSmall;
    private String CoverLarge;
    /**
     * The cover height is the width times Ratio, so a cover 400 wide with Ratio 1.5 is 600 high.
     */
    private double Ratio;
    private int ViewTypeId;
    private String EPUBPath;
    private int Likes;
    private boolean IsLiked;
    /**
     * A key missing from the data leaves the Java default: 0 for the ints and Ratio, false for
     * IsLiked and null for the strings.
     */
    private int CommentCount;

    public int getBookId() {
        return BookId;
    }

    public String getBookIndex() {
        return BookIndex;
    }

    public String getBookTitle() {
        return BookTitle;
    }

    public void setBookTitle(String bookTitle) {
        BookTitle = bookTitle;
    }

    public String getDescription() {
        return Description;
    }

    public String getCoverSmall() {
        return CoverSmall;
    }

    public String getCoverLarge() {
        return CoverLarge;
    }

    public double getRatio() {
        return Ratio;
    }

    public int getViewTypeId() {
        return ViewTypeId;
    }

    public String getEPUBPath() {
        return EPUBPath;
    }

    public int getLikes() {
        return Likes;
    }

    public void setLikes(int likes) {
        Likes = likes;
    }

    public boolean isLiked() {
        return IsLiked;
    }

    public void setLiked(boolean isLiked) {
        IsLiked = isLiked;
    }

    public int getCommentCount() {
        return CommentCount;
    }

    public void setCommentCount(int commentCount) {
        CommentCount = commentCount;
    }
}
