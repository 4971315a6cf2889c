/*
 * Binds each QnaArticleRowItem into a qna_article_row_cell row: notice tag visibility, title,
 * writer, formatted date and labelled reply count. formatDate turns the stored digit timestamp
 * into display text, or an empty string when it cannot. A tap passes the item's section, its
 * current position and the item to the listener given through setOnItemClickListener.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvinex.attendance.ucheckplusstud_sirip.R;
import com.elvinex.attendance.ucheckplusstud_sirip.VO_QnaBoard.QnaArticleRowItem;
import com.elvinex.attendance.ucheckplusstud_sirip.VO_QnaBoard.QnaItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * One row per Q&A article: title, writer, date, reply count, and the notice tag when the item's
 * noticeYn is "Y". The listener gets the item's section.
 */
public class QnaAdapter extends RecyclerView.Adapter<QnaAdapter.ArticleViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int section, int position, QnaItem item);
    }

    /**
     * Raw list held by reference. Every element must be a QnaArticleRowItem, and the cast in
     * onBindViewHolder is the only check.
     */
    private final ArrayList items;
    private final Context context;
    private OnItemClickListener onItemClickListener;

    public QnaAdapter(ArrayList items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.qna_article_row_cell, parent, false);
        return new ArticleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ArticleViewHolder holder, int position) {
        final QnaArticleRowItem item = (QnaArticleRowItem) items.get(position);
        // Both states are set on every bind so a recycled holder never keeps the previous row's
        // tag. GONE, not INVISIBLE, means rows without the tag leave no gap for it.
        holder.noticeText.setVisibility("Y".equalsIgnoreCase(item.noticeYn) ? View.VISIBLE : View.GONE);
        holder.titleText.setText(item.articleTitle);
        holder.writerText.setText(item.articleWriter);
        holder.dateText.setText(formatDate(item.articleDate));
        // The count goes in parentheses after the label resource. For example, 3 replies shows the
        // label followed by " (3)".
        holder.replyCountText.setText(context.getString(R.string.qna_article_reply_label) + " (" + item.articleReplyCount + ")");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, so it matches the adapter's current index
                // even after the list shifts.
                onItemClickListener.onItemClick(item.section, holder.getAdapterPosition(), item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Reads fourteen digits in yyyyMMddHHmmss and shows them as yyyy-MM-dd HH:mm, dropping the
     * seconds. Null, empty or any non-digit input gives "".
     */
    private static String formatDate(String date) {
        if (TextUtils.isEmpty(date) || !TextUtils.isDigitsOnly(date)) {
            return "";
        }
        // One format object parses with the input pattern and then, after applyPattern, formats
        // with the output pattern, so those steps must stay in this order. A new instance on each
        // call means no instance is shared between calls.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            Date d = format.parse(date);
            format.applyPattern("yyyy-MM-dd HH:mm");
            return format.format(d);
        } catch (Exception e) {
            return "";
        }
    }

    static class ArticleViewHolder extends RecyclerView.ViewHolder {
        final TextView noticeText;
        final TextView titleText;
        final TextView writerText;
        final TextView dateText;
        final TextView replyCountText;

        ArticleViewHolder(View view) {
            super(view);
            noticeText = view.findViewById(R.id.qna_row_notice_tv);
            titleText = view.findViewById(R.id.qna_row_title_tv);
            writerText = view.findViewById(R.id.qna_row_writer_tv);
            dateText = view.findViewById(R.id.qna_row_date_tv);
            replyCountText = view.findViewById(R.id.qna_row_reply_count_tv);
        }
    }
}
