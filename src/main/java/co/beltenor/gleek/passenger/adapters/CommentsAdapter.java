/*
 * Supplies preset comment texts to an AdapterView and reuses row views through a holder kept in
 * each view's tag. The caller's list is used directly, and addAll and clear change it before
 * refreshing. Tapping a row's text reports that comment's preset text to the listener.
 */
package co.beltenor.gleek.passenger.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.beltenor.core.engine.models.Comment;
import co.beltenor.gleek.passenger.R;

import java.util.List;

public class CommentsAdapter extends BaseAdapter {

    private Context context;
    private List<Comment> comments;
    private CommentItemEventListener eventListener;

    public CommentsAdapter(Context context, List<Comment> comments) {
        this.context = context;
        this.comments = comments;
    }

    public void setEventListener(CommentItemEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void addAll(List<Comment> comms) {
        this.comments.addAll(comms);
        notifyDataSetChanged();
    }

    public void clear() {
        this.comments.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public String getItem(int i) {
        // Items are preset text strings, not Comment objects.
        return comments.get(i).getPresetText();
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public interface CommentItemEventListener {
        void onCommentClicked(String comment);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CommentViewHolder holder;

        final int position = i;
        // The inflater is fetched from the adapter's context on every call.
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row gets a holder stored in its tag. A recycled row must have been built here,
        // since its tag is cast back to CommentViewHolder.
        if(view == null) {
            view = inflater.inflate(R.layout.component_comment_item, viewGroup, false);

            holder = new CommentViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (CommentViewHolder) view.getTag();
        }

        holder.getCommentText().setText(getItem(i));
        // Each bind sets a new listener that replaces the old one. It calls getItem with the
        // captured position at click time, so it reads the list as it is then.
        holder.getCommentText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onCommentClicked(getItem(position));
                }
            }
        });

        return view;
    }

    /**
     * An inner, non-static class, so each holder keeps a reference to its adapter. ButterKnife
     * fills commentText in the constructor.
     */
    public class CommentViewHolder {

        @BindView(R.id.text_comment)
        TextView commentText;

        public CommentViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        public TextView getCommentText() {
            return commentText;
        }

        public void setCommentText(TextView commentText) {
            this.commentText = commentText;
        }
    }
}
