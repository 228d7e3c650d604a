/*
 * Maps a flat list of top-level comments onto SectionedRecyclerViewAdapter: section i is list[i],
 * its header shows that comment and its rows show its childs. Headers and rows share one layout
 * and holder, and rows differ only by a wider left padding. Each mutator changes the list in place
 * and redraws everything with notifyDataSetChanged. Footers are bound to nothing.
 */
package calrivo.hungkimminhcorp.comments;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.afollestad.sectionedrecyclerview.SectionedViewHolder;

import java.util.ArrayList;

import calrivo.hungkimminhcorp.R;

/**
 * A book's comments as Facebook shows them: each top-level comment heads a section, and its
 * replies (childs) are the section's rows, indented.
 */
public class CommentAdapterSectionAsFacebook extends SectionedRecyclerViewAdapter<CommentAdapterSectionAsFacebook.CommentHolder> {
    private ArrayList<NewsCommentModel> list;
    private Activity context;

    /** list: the comments of the book bookId, as GetNewsCommentList gives them. */
    public CommentAdapterSectionAsFacebook(ArrayList<NewsCommentModel> list, Activity context, int bookId) {
        // The caller's list is kept, not copied, so addListItems and addItem also change the
        // caller's list.
        this.list = list;
        this.context = context;
    }

    public static class CommentHolder extends SectionedViewHolder {
        TextView txtCustomerName, txtCreateDate, txtMessage, txtReplyCount;

        public CommentHolder(View itemView) {
            super(itemView);
            txtCustomerName = (TextView) itemView.findViewById(R.id.txtCustomerName);
            txtCreateDate = (TextView) itemView.findViewById(R.id.txtCreateDate);
            txtMessage = (TextView) itemView.findViewById(R.id.txtMessage);
            txtReplyCount = (TextView) itemView.findViewById(R.id.txtReplyCount);
        }
    }

    /**
     * A comment whose childs is null counts as having no replies, so its section gets 0 rows
     * instead of a NullPointerException.
     */
    private ArrayList<NewsCommentModel> getChilds(int section) {
        ArrayList<NewsCommentModel> childs = list.get(section).getChilds();
        return childs == null ? new ArrayList<NewsCommentModel>() : childs;
    }

    @Override
    public int getSectionCount() {
        return list.size();
    }

    @Override
    public int getItemCount(int section) {
        return getChilds(section).size();
    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_comment, parent, false);
        // Any view type other than a header gets six times its left padding; for example, 8px
        // becomes 48px, while a padding of 0 stays 0.
        if (viewType != VIEW_TYPE_HEADER) {
            view.setPadding(view.getPaddingLeft() * 6, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        }
        return new CommentHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(CommentHolder holder, int section, boolean expanded) {
        // Header binding uses the section's own top-level comment; row binding below indexes into
        // that comment's childs with relativePosition.
        bind(holder, list.get(section));
    }

    @Override
    public void onBindFooterViewHolder(CommentHolder holder, int section) {
    }

    @Override
    public void onBindViewHolder(CommentHolder holder, int section, int relativePosition, int absolutePosition) {
        bind(holder, getChilds(section).get(relativePosition));
    }

    private void bind(CommentHolder holder, NewsCommentModel comment) {
        holder.txtCustomerName.setText(comment.getCustomerName());
        holder.txtCreateDate.setText(comment.getCreateDate());
        holder.txtMessage.setText(comment.getMessage());
        // The reply count is hidden when it is 0 or less, though its text is still set.
        holder.txtReplyCount.setVisibility(comment.getReplyCount() > 0 ? View.VISIBLE : View.GONE);
        holder.txtReplyCount.setText(context.getString(R.string.number_replies, comment.getReplyCount()));
    }

    /** The top-level comment commentId now has replyCount replies. */
    public void updateItem(long commentId, int replyCount) {
        // Only top-level comments are searched, not replies. The loop does not stop at a match, so
        // every comment with that id is updated.
        for (NewsCommentModel comment : list) {
            if (comment.getCommentId() == commentId) {
                comment.setReplyCount(replyCount);
                notifyDataSetChanged();
            }
        }
    }

    /** Appends the next page of top-level comments. */
    public void addListItems(ArrayList<NewsCommentModel> items) {
        list.addAll(items);
        notifyDataSetChanged();
    }

    public void addItem(NewsCommentModel comment, int position) {
        // position must be between 0 and the list size, or List.add throws
        // IndexOutOfBoundsException.
        list.add(position, comment);
        notifyDataSetChanged();
    }

    /** How many comments are shown: the top-level ones and their replies. */
    public int getItemParentAndChild() {
        // Counts the top-level comments, then adds each section's replies. For example, 3 comments
        // with 2, 0 and 1 replies give 3 + 3 = 6.
        int count = list.size();
        for (int i = 0; i < list.size(); i++) {
            count += getChilds(i).size();
        }
        return count;
    }
}
