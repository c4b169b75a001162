/*
 * Renders the comments on a set as list rows, each showing a parent comment and at most one reply
 * beneath it. getView first styles the row's background and divider by its position through
 * initCellLayout. It then fills the parent through updateParentCellLayout, which shares
 * updateCellLayout with the reply row and adds the reply controls. Taps on profile images, reply,
 * delete and the other-comments link go to listeners set beforehand through the setters.
 * setUserSession must be called before rows are drawn with showDeleteButton on, because comment
 * ownership is checked against it.
 */
package jp.daldalor.iqon.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.SetComment;

public class SetCommentAdapter extends ArrayAdapter<SetComment> {

    public interface OnClickUserImageListener {
        public void onClick(String userId);
    }

    public interface OnClickReplayButtonListener {
        public void onClick(SetComment setComment, int position);
    }

    public interface OnClickDeleteButtonListener {
        public void onClick(String commentId);
    }

    public interface OnClickOtherCommentsButtonListener {
        public void onClick(SetComment setComment, int position);
    }

    /**
     * The four listeners below are called without null checks, so each must be set before the user
     * can tap the control it serves.
     */
    private OnClickUserImageListener onClickUserImageListener;

    private OnClickReplayButtonListener onClickReplayButtonListener;

    private OnClickDeleteButtonListener onClickDeleteButtonListener;

    private OnClickOtherCommentsButtonListener onClickOtherCommentsButtonListener;

    private UserSession userSession;

    /**
     * While false, no row shows a delete button, whoever wrote the comment.
     */
    private boolean showDeleteButton = false;

    private LayoutInflater inflater;

    public SetCommentAdapter(Context context, int resId, List<SetComment> objects) {
        super(context, resId, objects);
        this.inflater  = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setUserSession(UserSession userSession) {
        this.userSession = userSession;
    }

    public void setShowDeleteButton(boolean showDeleteButton) {
        this.showDeleteButton = showDeleteButton;
    }

    public void setOnClickUserImageListener(OnClickUserImageListener onClickUserImageListener) {
        this.onClickUserImageListener = onClickUserImageListener;
    }

    public void setOnClickReplayButtonListener(OnClickReplayButtonListener onClickReplayButtonListener) {
        this.onClickReplayButtonListener = onClickReplayButtonListener;
    }

    public void setOnClickDeleteButtonListener(OnClickDeleteButtonListener onClickDeleteButtonListener) {
        this.onClickDeleteButtonListener = onClickDeleteButtonListener;
    }

    public void setOnClickOtherCommentsButtonListener(OnClickOtherCommentsButtonListener onClickOtherCommentsButtonListener) {
        this.onClickOtherCommentsButtonListener = onClickOtherCommentsButtonListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) convertView = inflater.inflate(R.layout.set_detail_comment_cell, null);
        initCellLayout(convertView, position);
        final SetComment commentData = getItem(position);
        updateParentCellLayout(convertView.getContext(), commentData, convertView, position);
        // A fresh reply row is inflated on every call. child_comment_list is emptied first because
        // a recycled row still holds the reply added on its last bind.
        View childCell = inflater.inflate(R.layout.set_detail_comment_child_cell, null);
        TextView childCommentCount = (TextView) childCell.findViewById(R.id.child_comment_count);
        LinearLayout childCommentListLayout = (LinearLayout) convertView.findViewById(R.id.child_comment_list);
        childCommentListLayout.removeAllViews();
        // getChildCommentList() must not return null. Only the last reply is shown: with 3
        // replies, commentCnt is 2, index 2 is rendered and the link reports 2 other comments;
        // with exactly 1 reply, no link text is set.
        final ArrayList<SetComment> childCommentList = commentData.getChildCommentList();
        int childCommentListSize = childCommentList.size();
        if (childCommentListSize > 0) {
            int commentCnt = childCommentListSize - 1;
            updateChildCellLayout(convertView.getContext(), childCommentList.get(commentCnt), childCell);
            childCommentListLayout.addView(childCell);
            if (childCommentListSize > 1) {
                childCommentCount.setVisibility(View.VISIBLE);
                childCommentCount.setText(String.format("他にコメントが%s件あります。", commentCnt));
                // The link passes the whole parent comment and its row position to the
                // other-comments listener.
                childCommentCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickOtherCommentsButtonListener.onClick(commentData, position);
                    }
                });
            }

        } else {
            // The reply row was just inflated, so this only hides the count when its layout starts
            // it as visible.
            if (childCommentCount.getVisibility() == View.VISIBLE) {
                childCommentCount.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    private void initCellLayout(View cellLayout, int position) {
        // There are four cases. A lone row gets the plain card background and no divider, and the
        // first of several rows gets the head background. The last row gets the last background
        // without a divider, and rows in between get the middle background. Padding is set after
        // the background in each branch, and the divider is made visible again for recycled rows
        // that had it hidden.
        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.comment_cell_padding);
        View divider = cellLayout.findViewById(R.id.set_detail_comment_footer_line);
        if (position == 0) {
            if (this.getCount() == 1) {
                Util.updateDrawable(getContext(), cellLayout, R.drawable.content_card_background);
                cellLayout.setPadding(padding, padding, padding, padding);
                divider.setVisibility(View.GONE);
            } else {
                Util.updateDrawable(getContext(), cellLayout, R.drawable.set_detail_comment_list_item_head_background);
                cellLayout.setPadding(padding, padding, padding, padding);
                if (divider.getVisibility() == View.GONE) {
                    divider.setVisibility(View.VISIBLE);
                }
            }
        } else if (position == this.getCount() - 1) {
            Util.updateDrawable(getContext(), cellLayout, R.drawable.set_detail_comment_list_item_last_background);
            cellLayout.setPadding(padding, padding, padding, padding);
            divider.setVisibility(View.GONE);
            notifyDataSetChanged();
        } else {
            Util.updateDrawable(getContext(), cellLayout, R.drawable.set_detail_comment_list_item_background);
            cellLayout.setPadding(padding, padding, padding, padding);
            if (divider.getVisibility() == View.GONE) {
                divider.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateParentCellLayout(Context context, final SetComment commentData, View cellLayout, final int position) {

        updateCellLayout(context, commentData, cellLayout);
        LinearLayout replayLayout = (LinearLayout) cellLayout.findViewById(R.id.set_detail_comment_replay_layout);
        LinearLayout replayLayoutUnderline = (LinearLayout) cellLayout.findViewById(R.id.set_detail_comment_replay_layout_below);
        // Reply controls appear only on top-level comments, those whose parent id is "0", that are
        // not deleted. getParentCommentId() must not return null.
        if (commentData.getParentCommentId().equals("0") && commentData.getDeleteFlag() == 0) {
            // 親のコメントに返信ボタン表示
            if (commentData.getChildCommentList().size() > 0) {
                // When replies exist, the layout below is the one shown and clickable; without
                // replies, the inline layout is. Both visibilities are set in each branch, so
                // recycled rows switch cleanly.
                replayLayoutUnderline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickReplayButtonListener.onClick(commentData, position);
                    }
                });
                replayLayout.setVisibility(View.GONE);
                replayLayoutUnderline.setVisibility(View.VISIBLE);
            } else {
                replayLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickReplayButtonListener.onClick(commentData, position);
                    }
                });
                replayLayout.setVisibility(View.VISIBLE);
                replayLayoutUnderline.setVisibility(View.GONE);
            }
        } else {
            replayLayout.setVisibility(View.GONE);
            replayLayoutUnderline.setVisibility(View.GONE);
        }
    }

    /**
     * Reply rows get only the shared fields; no reply controls are set on them.
     */
    private void updateChildCellLayout(Context context, final SetComment commentData, View cellLayout) {
        updateCellLayout(context, commentData, cellLayout);
    }

    /**
     * Shared by parent and reply rows, so it resets every field it touches. The text color goes
     * back to #333333, the time becomes visible again, and the name is empty when userName is
     * null.
     */
    private void updateCellLayout(Context context, final SetComment commentData, View cellLayout) {
        TextView comment = (TextView) cellLayout.findViewById(R.id.set_detail_comment_body);
        comment.setText(commentData.getComment());
        comment.setTextColor(Color.parseColor("#333333"));
        TextView commnetTime = (TextView) cellLayout.findViewById(R.id.set_detail_comment_create_time);
        commnetTime.setText(Util.getBeforeTime(getContext(), commentData.getCreateTime()));
        if (commnetTime.getVisibility() == View.GONE) commnetTime.setVisibility(View.VISIBLE);

        String userName = commentData.getUserName();
        if (userName != null) {
            TextView commnetUserName = (TextView) cellLayout.findViewById(R.id.set_detail_comment_user_name);
            // The displayed name is passed through Util.roundString with a limit of 8.
            commnetUserName.setText(Util.roundString(userName, 8));
        } else {
            TextView commnetUserName = (TextView) cellLayout.findViewById(R.id.set_detail_comment_user_name);
            commnetUserName.setText("");
        }
        ImageView commentProfileImage = (ImageView) cellLayout.findViewById(R.id.set_detail_comment_user_image);
        // The user id is read from this row's comment at tap time, so the listener receives the id
        // of the comment the row currently shows.
        ImageViewUpdater.updateImageViewWithRoundMask(context, commentProfileImage, commentData.getUserProfileImageUrl());
        commentProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickUserImageListener.onClick(commentData.getUserId());
            }
        });

        LinearLayout deleteLayout = (LinearLayout) cellLayout.findViewById(R.id.set_detail_comment_delete_layout);
        // A delete flag of 1 keeps the text but greys it to #dddddd, hides the time and removes
        // any delete button.
        if (commentData.getDeleteFlag() == 1) {
            comment.setTextColor(Color.parseColor("#dddddd"));
            commnetTime.setVisibility(View.GONE);
            if (deleteLayout.getVisibility() == View.VISIBLE) deleteLayout.setVisibility(View.GONE);
        } else {
            // 自分のコメントのみ自分のコメントを削除するボタンを表示する
            if (showDeleteButton && commentData.getUserId().equals(userSession.getUserId())) {
                // userSession is read only when showDeleteButton is true, because of short-circuit
                // evaluation. The button sends the comment id, not the row position.
                deleteLayout.setVisibility(View.VISIBLE);
                deleteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickDeleteButtonListener.onClick(commentData.getCommentId());
                    }
                });
            } else {
                deleteLayout.setVisibility(View.GONE);
            }
        }
    }
}
