/*
 * Holds one comment as the server sends it, with its replies in childs. CommentsActivity fills it
 * with Gson, which matches each JSON key to the field of the same name, so the fields keep the
 * server's capitalised key names. Being Serializable, it can be placed in Intent extras or a
 * Bundle.
 */
package calrivo.hungkimminhcorp.comments;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsCommentModel implements Serializable{

    /**
     * Extra keys, not JSON fields: CommentsActivity reads COMMENT_ID and REPLY_COUNT from the
     * add-comment broadcast and sends COMMENT_COUNT with the new total.
     */
    public static final String COMMENT_ID="COMMENT_ID";
    public static final String REPLY_COUNT="REPLY_COUNT";
    public static final String COMMENT_USER="COMMENT_USER";
    public static final String COMMENT_COUNT="COMMENT_COUNT";
    /**
     * Keys missing from the JSON leave these fields at 0, false or null.
     */
    private long CommentId;
    /**
     * 0 for a top-level comment; CommentsActivity loads lists and posts comments with ReplyToId 0.
     */
    private long ReplyToId;
    private int NewsId;
    private int CustomerId;
    private String CustomerName;
    private String CustomerAvatar;
    private String Message;
    private String CreateDate;
    private int LikeCount;
    private String EditDate;
    private boolean Edited;
    /**
     * Gson fills this from the key IsLiked; isLiked and setLiked are only its accessors.
     */
    private boolean IsLiked;
    /**
     * Starts empty, so it stays an empty list rather than null when the JSON has no childs key.
     */
    private ArrayList<NewsCommentModel> childs= new ArrayList<>();
    private int ReplyCount;


    public long getCommentId() {
        return CommentId;
    }

    public void setCommentId(long commentId) {
        CommentId = commentId;
    }

    public long getReplyToId() {
        return ReplyToId;
    }

    public void setReplyToId(long replyToId) {
        ReplyToId = replyToId;
    }

    public int getNewsId() {
        return NewsId;
    }

    public void setNewsId(int newsId) {
        NewsId = newsId;
    }

    public int getCustomerId() {
        return CustomerId;
    }

    public void setCustomerId(int customerId) {
        CustomerId = customerId;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public void setCustomerName(String customerName) {
        CustomerName = customerName;
    }

    public String getCustomerAvatar() {
        return CustomerAvatar;
    }

    public void setCustomerAvatar(String customerAvatar) {
        CustomerAvatar = customerAvatar;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public int getLikeCount() {
        return LikeCount;
    }

    public void setLikeCount(int likeCount) {
        LikeCount = likeCount;
    }

    public String getEditDate() {
        return EditDate;
    }

    public void setEditDate(String editDate) {
        EditDate = editDate;
    }

    public boolean isEdited() {
        return Edited;
    }

    public void setEdited(boolean edited) {
        Edited = edited;
    }

    public boolean isLiked() {
        return IsLiked;
    }

    public void setLiked(boolean liked) {
        IsLiked = liked;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it change this comment.
     */
    public ArrayList<NewsCommentModel> getChilds() {
        return childs;
    }

    public void setChilds(ArrayList<NewsCommentModel> childs) {
        this.childs = childs;
    }

    public int getReplyCount() {
        return ReplyCount;
    }

    public void setReplyCount(int replyCount) {
        ReplyCount = replyCount;
    }
}
