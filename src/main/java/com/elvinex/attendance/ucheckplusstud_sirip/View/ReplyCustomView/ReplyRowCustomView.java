/*
 * Builds one row of a Q&A reply thread from a QnaReplyItem and turns taps on its buttons into
 * reply-send, modify and delete requests passed to a ReplyEventListener. The constructor that
 * takes an item calls addReplyRow, which inflates the row layout. bindViews then finds the child
 * views and sets the depth indentation, and bindData fills in the text and attaches the click
 * handlers. This order matters because bindData uses the views that bindViews stored. The
 * reReplyMode and modifyMode flags belong to each row and decide whether a tap opens or closes its
 * editing area, and every outgoing request first passes a confirmation dialog.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.View.ReplyCustomView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvinex.attendance.ucheckplusstud_sirip.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.AppLogger;
import unnamed.QnaReplyItem;
import unnamed.UserPrefs;

public class ReplyRowCustomView extends LinearLayout {

    /**
     * The item this row renders, set once by the item constructor. Every click handler reads its
     * fields at tap time.
     */
    public QnaReplyItem dataItem;
    /**
     * Passed as the board_type argument of every listener call.
     */
    public final String boardType = "qna";

    // 리플 별, 답변 본문, 답글 보기 버튼 영역
    public ImageView arrowImage;
    public TextView noText;
    public TextView dateText;
    public TextView userNameText;
    public TextView reReplyButtonText;
    public TextView modifyButtonText;
    public TextView deleteButtonText;
    public EditText contentsEdit;

    // 답글 작성 및 전송 버튼 영역
    public EditText reReplyEdit;
    public Button reReplySendButton;
    /**
     * Its visibility is switched together with reReplyMode by the re-reply button handler.
     */
    public LinearLayout reReplyHiddenBlock;

    // 답글 수정 버튼 영역
    public Button modifyButton;

    // 이벤트 리스너
    public ReplyEventListener replyEventListener;

    // 수정 모드, 답글 모드
    public boolean modifyMode = false;
    /**
     * Per-row toggles, both false at start. Each tap on the matching button flips one, and nothing
     * else in this class resets them.
     */
    public boolean reReplyMode = false;


    /**
     * Callbacks the host implements to carry out the row's actions. All ids arrive as strings, and
     * onReReplySend gets an empty reply_id when the item's replyNo is -1.
     */
    public interface ReplyEventListener {
        void onReReplySend(String board_type, String article_id, String reply_id, String reply_contents);
        void onReplyModify(String board_type, String article_id, String reply_id, String reply_contents);
        void onReplyDelete(String board_type, String article_id, String reply_id);
    }

    /**
     * With no listener set, send and modify taps do nothing, and delete taps only run the
     * deleted-state check. The re-reply and modify toggles still work.
     */
    public void setOnReplyEventListener(ReplyEventListener listener) {
        this.replyEventListener = listener;
    }

    /**
     * Leaves the row empty: dataItem stays null and no layout is inflated, unlike the item
     * constructor.
     */
    public ReplyRowCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Same as above: no item and no inflated row.
     */
    public ReplyRowCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReplyRowCustomView(Context context, QnaReplyItem dataItem) {
        super(context);
        this.dataItem = dataItem;
        addReplyRow();
    }

    /**
     * When dataItem is null it only logs, so a null item yields an empty LinearLayout.
     */
    public final void addReplyRow() {
        if (dataItem == null) {
            AppLogger.debug("qna reply data item is null");
            return;
        }

        // 리플 뷰 정의
        View qnaReplyRow = LayoutInflater.from(getContext()).inflate(R.layout.qna_reply_row_cell, null);
        // Inflating with a null root drops the XML layout params of the layout's root, so
        // bindViews sets them in code before the row is added.
        bindViews(qnaReplyRow);
        addView(qnaReplyRow);
    }

    public final void bindViews(View qnaReplyRowView) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0.0F);

        // 레벨이 2 이상인 경우에만 들여쓰기
        if (dataItem.depth > 1) {
            float dp = 14.0f; // 들여쓰기 시킬 값
            // The 14dp step is converted to pixels, multiplied by depth, then truncated. For
            // example, depth 2 at density 2.0 gives 14*2=28px, times 2 = 56px. Depths 0 and 1 get
            // no margin.
            layoutParams.leftMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics()) * dataItem.depth);
        }

        qnaReplyRowView.setLayoutParams(layoutParams);

        arrowImage = qnaReplyRowView.findViewById(R.id.rna_reply_arrow_iv);
        noText = qnaReplyRowView.findViewById(R.id.qna_reply_no_tv);
        dateText = qnaReplyRowView.findViewById(R.id.qna_reply_date_tv);
        userNameText = qnaReplyRowView.findViewById(R.id.qna_reply_user_nm_tv);
        reReplyButtonText = qnaReplyRowView.findViewById(R.id.qna_reply_re_reply_btn_tv);
        modifyButtonText = qnaReplyRowView.findViewById(R.id.qna_reply_modify_btn_tv);
        deleteButtonText = qnaReplyRowView.findViewById(R.id.qna_reply_delete_btn_tv);
        contentsEdit = qnaReplyRowView.findViewById(R.id.qna_reply_contents_et);
        reReplyEdit = qnaReplyRowView.findViewById(R.id.qna_reply_re_reply_et);
        modifyButton = qnaReplyRowView.findViewById(R.id.qna_reply_contents_modify_btn);
        reReplySendButton = qnaReplyRowView.findViewById(R.id.qna_reply_re_reply_send_btn);
        reReplyHiddenBlock = qnaReplyRowView.findViewById(R.id.qna_reply_re_reply_hidden_block_ll);

        // bindData assumes every view above was found. It runs only after the fields are assigned
        // because its handlers use them.
        bindData();
    }

    public final void bindData() {
        // 넘버링
        noText.setText(String.valueOf(dataItem.replyNo));

        // 유저 이름
        userNameText.setText(dataItem.writeUserName);

        // 본문
        if (!TextUtils.isEmpty(dataItem.deleteYn) && dataItem.deleteYn.equalsIgnoreCase("N")) {
            // The contents are shown only when deleteYn is N in either case. An empty value, Y or
            // any other value shows the deleted-reply placeholder in light gray.
            contentsEdit.setText(dataItem.replyContents);
            contentsEdit.setTextColor(getResources().getColor(R.color.titleText));
        } else {
            contentsEdit.setText(getContext().getString(R.string.qna_article_reply_is_deleted));
            contentsEdit.setTextColor(getResources().getColor(R.color.lightgray));
        }

        // 작성 날짜
        if (!TextUtils.isEmpty(dataItem.writeDate) && TextUtils.isDigitsOnly(dataItem.writeDate)) {
            // Only a non-empty, all-digit writeDate is parsed, as yyyyMMddHHmmss. The same
            // formatter is then switched to yyyy-MM-dd HH:mm:ss for display. A parse failure or
            // any other input leaves the date blank.
            SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
            try {
                Date editDate = sf.parse(dataItem.writeDate);
                sf.applyPattern("yyyy-MM-dd HH:mm:ss");
                dateText.setText(sf.format(editDate));
            } catch (Exception e) {
                dateText.setText("");
                AppLogger.debug("failed to parse reply write date");
            }
        } else {
            dateText.setText("");
        }

        // 리플 답글 화살표 이미지 (최상단 리플은 보이지 않는다)
        if (dataItem.depth < 1) {
            // A depth below 1 marks a top-level reply, which gets no arrow. Depth 1 shows the
            // arrow even though indentation starts only at depth 2.
            arrowImage.setVisibility(GONE);
        } else {
            arrowImage.setVisibility(VISIBLE);
        }

        // 답글 작성하기 온클릭 이벤트 리스너
        reReplyButtonText.setOnClickListener(new OnClickListener() {
            // Toggles the inline re-reply area. The label switches between the write and cancel
            // strings so that it names the next action.
            @Override
            public void onClick(View view) {
                AppLogger.debug("mQnaReplyDataItem.delete_yn : " + dataItem.deleteYn);
                // An empty or Y deleteYn stops here before reReplyMode flips, so a deleted reply
                // never opens the area.
                if (TextUtils.isEmpty(dataItem.deleteYn) || dataItem.deleteYn.equalsIgnoreCase("Y")) {
                    Toast.makeText(getContext(), getContext().getString(R.string.qna_article_reply_cannot_reply_deleted_reply), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Hiding the area does not clear reReplyEdit, so text typed before cancelling is
                // still there when it reopens.
                reReplyMode = !reReplyMode;

                if (reReplyMode) {
                    AppLogger.info("리플 쓰기 모드 켜짐");
                    reReplyButtonText.setText(getContext().getString(R.string.qna_article_re_reply_btn_cancel_tag));

                    // 리플 작성 창 보이기
                    reReplyHiddenBlock.setVisibility(VISIBLE);
                } else {
                    AppLogger.info("리플 쓰기 모드 꺼짐");
                    reReplyButtonText.setText(getContext().getString(R.string.qna_article_re_reply_btn_tag));

                    // 리플 작성 창 감추기
                    reReplyHiddenBlock.setVisibility(GONE);
                }
            }
        });

        // 답변 수정 버튼 온클릭 이벤트 리스너
        modifyButtonText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deleted replies are refused first and ownership second, and both checks come
                // before modifyMode flips.
                if (TextUtils.isEmpty(dataItem.deleteYn) || dataItem.deleteYn.equalsIgnoreCase("Y")) {
                    Toast.makeText(getContext(), getContext().getString(R.string.qna_article_reply_cannot_modify_deleted_reply), Toast.LENGTH_SHORT).show();
                    return;
                }

                // 자기 글만 수정할 수 있다.
                if (TextUtils.isEmpty(UserPrefs.getInstance(getContext()).getUserID()) || TextUtils.isEmpty(dataItem.userNo)
                        || !UserPrefs.getInstance(getContext()).getUserID().equalsIgnoreCase(dataItem.userNo)) {
                    // Reached when the stored user ID is empty, userNo is empty, or the two differ
                    // when compared ignoring case.
                    Toast.makeText(getContext(), getContext().getString(R.string.qna_article_reply_cannot_modify_not_own_article),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // Entering modify mode enables contentsEdit and shows modifyButton. Leaving
                // disables the field again but keeps any edited text in it.
                modifyMode = !modifyMode;

                if (modifyMode) {
                    AppLogger.info("리플 수정 모드 켜짐");
                    modifyButtonText.setText(getContext().getString(R.string.qna_article_reply_modify_btn_cancel_tag));

                    // 본문 수정 가능하게
                    contentsEdit.setEnabled(true);

                    // 수정 버튼 보이게
                    modifyButton.setVisibility(VISIBLE);

                    // 수정할 본문에 포커스 주기
                    contentsEdit.requestFocus();
                    // requestFocusFromTouch also switches the window into touch mode before it
                    // takes focus.
                    contentsEdit.requestFocusFromTouch();
                } else {
                    AppLogger.info("리플 수정 모드 꺼짐");
                    modifyButtonText.setText(getContext().getString(R.string.qna_article_reply_modify_btn_tag));

                    // 본문 수정 불가하게
                    contentsEdit.setEnabled(false);

                    // 수정 버튼 감추기
                    modifyButton.setVisibility(GONE);
                }
            }
        });

        // 리플 전송하기 온클릭 이벤트 리스너
        reReplySendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener the tap is ignored, even when text has been entered.
                if (replyEventListener != null) {
                    // The text is read once, before the dialog. The confirm handler sends this
                    // captured value, which stays valid after the field is cleared.
                    String replyText = reReplyEdit.getText().toString();
                    if (TextUtils.isEmpty(replyText)) {
                        Toast.makeText(getContext(), getContext().getString(R.string.qna_article_write_input_text), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    AlertDialog.Builder alert_confirm = new AlertDialog.Builder(getContext());
                    alert_confirm.setTitle(getContext().getString(R.string.dialog_tag));
                    alert_confirm.setMessage(getContext().getString(R.string.qna_article_reply_confirm_new_re_reply));
                    // The dialog cannot be dismissed with back or an outside tap, so only its two
                    // buttons close it. The negative button's null listener simply dismisses it.
                    alert_confirm.setCancelable(false);
                    alert_confirm.setPositiveButton(getContext().getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A replyNo of -1 becomes an empty parent id, and any other value is
                            // sent as its decimal string, for example 12 as "12".
                            String parentReplyId = dataItem.replyNo == -1 ? "" : String.valueOf(dataItem.replyNo);
                            // The field is cleared and the keyboard hidden before the listener
                            // runs. The re-reply area and reReplyMode stay as they were.
                            reReplyEdit.setText("");
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(reReplyEdit.getWindowToken(), 0);
                            replyEventListener.onReReplySend(boardType, String.valueOf(dataItem.bbsNo), parentReplyId, replyText);
                        }
                    });

                    alert_confirm.setNegativeButton(getContext().getString(R.string.cancel_btn), null);
                    alert_confirm.show();
                }
            }
        });

        // 리플 수정 온클릭 이벤트 리스너
        modifyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (replyEventListener != null) {
                    // Sends the whole edited contents, and an empty field is refused before the
                    // dialog appears.
                    String replyText = contentsEdit.getText().toString();
                    if (TextUtils.isEmpty(replyText)) {
                        Toast.makeText(getContext(), getContext().getString(R.string.qna_article_write_input_text), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    AlertDialog.Builder alert_confirm = new AlertDialog.Builder(getContext());
                    alert_confirm.setTitle(getContext().getString(R.string.dialog_tag));
                    alert_confirm.setMessage(getContext().getString(R.string.qna_article_reply_confirm_modify_reply));
                    alert_confirm.setCancelable(false);
                    alert_confirm.setPositiveButton(getContext().getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // contentsEdit is emptied before the listener runs. Because replyText
                            // was already captured, the listener still receives the edited text,
                            // and modifyMode stays on.
                            contentsEdit.setText("");
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(contentsEdit.getWindowToken(), 0);
                            replyEventListener.onReplyModify(boardType, String.valueOf(dataItem.bbsNo), String.valueOf(dataItem.replyNo), replyText);
                        }
                    });
                    alert_confirm.setNegativeButton(getContext().getString(R.string.cancel_btn), null);
                    alert_confirm.show();
                }
            }
        });

        // 리플 삭제 버튼 온클릭 이벤트 리스너
        deleteButtonText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The deleted state is checked before the listener, so an already-deleted reply
                // shows a toast even when no listener is set.
                if (TextUtils.isEmpty(dataItem.deleteYn) || dataItem.deleteYn.equalsIgnoreCase("Y")) {
                    Toast.makeText(getContext(), getContext().getString(R.string.qna_article_reply_already_deleted),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if (replyEventListener != null) {
                    // 자기 게시글만 삭제할 수 있다.
                    if (TextUtils.isEmpty(UserPrefs.getInstance(getContext()).getUserID()) || TextUtils.isEmpty(dataItem.userNo)
                            || !UserPrefs.getInstance(getContext()).getUserID().equalsIgnoreCase(dataItem.userNo)) {
                        // The same ownership rule as for modify applies: the stored user ID must
                        // be non-empty and equal userNo ignoring case.
                        Toast.makeText(getContext(), getContext().getString(R.string.qna_article_reply_cannot_delete_not_own_article),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    AlertDialog.Builder alert_confirm = new AlertDialog.Builder(getContext());
                    alert_confirm.setTitle(getContext().getString(R.string.dialog_tag));
                    alert_confirm.setMessage(getContext().getString(R.string.qna_article_reply_confirm_delete_reply));
                    alert_confirm.setCancelable(false);
                    alert_confirm.setPositiveButton(getContext().getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the ids are sent. The row does not change its own display after
                            // confirmation, which leaves any update to the listener.
                            replyEventListener.onReplyDelete(boardType, String.valueOf(dataItem.bbsNo), String.valueOf(dataItem.replyNo));
                        }
                    });
                    alert_confirm.setNegativeButton(getContext().getString(R.string.cancel_btn), null);
                    alert_confirm.show();
                }
            }
        });
    }
}
