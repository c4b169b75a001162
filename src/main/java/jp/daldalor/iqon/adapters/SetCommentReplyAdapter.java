/*
 * Renders reply comments as rows of a list view, reusing recycled row views. getView inflates a
 * row only when none is recycled. initCellLayout then sets background, padding and divider from
 * the row's place in the list, and updateCellLayout fills body, time, name, avatar and delete
 * control from the SetComment. The session, delete flag and both listeners come from setters and
 * are read only at bind or tap time. So the session must be set before rows are bound with the
 * delete flag on, and the listeners before the user taps.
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

import java.util.List;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.SetComment;

public class SetCommentReplyAdapter extends ArrayAdapter<SetComment> {
    /**
     * Receives the id of the comment whose delete control was tapped.
     */
    public interface OnClickDeleteButtonListener {
        void onClick(String commentId);
    }

    /**
     * Receives the author's user id when a row's avatar is tapped.
     */
    public interface OnClickUserImageListener {
        void onClick(String userId);
    }

    private LayoutInflater inflater;

    private UserSession userSession;
    /**
     * While false, the default, no row shows the delete control, whoever wrote the comment.
     */
    private boolean showDeleteButton = false;
    private OnClickUserImageListener onClickUserImageListener;
    private OnClickDeleteButtonListener onClickDeleteButtonListener;

    public SetCommentReplyAdapter(Context context, int textViewResourceId, List<SetComment> objects) {
        super(context, textViewResourceId, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setUserSession(UserSession userSession) {
        this.userSession = userSession;
    }

    public void setShowDeleteButton(boolean flag) {
        this.showDeleteButton = flag;
    }

    public void setOnClickUserImageListener(OnClickUserImageListener onClickUserImageListener) {
        this.onClickUserImageListener = onClickUserImageListener;
    }

    public void setOnClickDeleteButtonListener(OnClickDeleteButtonListener onClickDeleteButtonListener) {
        this.onClickDeleteButtonListener = onClickDeleteButtonListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view keeps the colours and visibilities of the row it last showed, which is
        // why the later steps set them on both branches.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.set_detail_comment_child_cell, null);
        }

        initCellLayout(convertView, position);

        SetComment commentData = getItem(position);
        updateCellLayout(convertView.getContext(), commentData, convertView);

        return convertView;
    }

    private void initCellLayout(View cell, int position) {
        // Both paddings are read from resources on every bind, and all four branches below apply
        // the same values.
        int paddingRight = getContext().getResources().getDimensionPixelSize(R.dimen.comment_cell_padding);
        int paddingLeft = getContext().getResources().getDimensionPixelSize(R.dimen.brand_detail_sns_logo_size);
        View divider = cell.findViewById(R.id.set_detail_comment_footer_line);

        // The last row, or the only row, gets the closing background and no divider; every other
        // row gets the plain background and a divider. With a count of 3, positions 0 and 1 show a
        // divider and position 2 does not; with a count of 1, position 0 takes the last-row look.
        if (position == 0) {
            if (this.getCount() == 1) {
                Util.updateDrawable(getContext(), cell, R.drawable.set_detail_comment_list_item_last_background);
                cell.setPadding(paddingLeft, 0, paddingRight, 0);
                if (divider.getVisibility() == View.VISIBLE) {
                    divider.setVisibility(View.GONE);
                }
            } else {
                Util.updateDrawable(getContext(), cell, R.drawable.set_detail_comment_list_item_background);
                cell.setPadding(paddingLeft, 0, paddingRight, 0);
                if (divider.getVisibility() == View.GONE) {
                    divider.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (position == this.getCount() - 1) {
                Util.updateDrawable(getContext(), cell, R.drawable.set_detail_comment_list_item_last_background);
                cell.setPadding(paddingLeft, 0, paddingRight, 0);
                if (divider.getVisibility() == View.VISIBLE) {
                    divider.setVisibility(View.GONE);
                }
            } else {
                Util.updateDrawable(getContext(), cell, R.drawable.set_detail_comment_list_item_background);
                cell.setPadding(paddingLeft, 0, paddingRight, 0);
                if (divider.getVisibility() == View.GONE) {
                    divider.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void updateCellLayout(final Context context, final SetComment commentData, View cell) {
        TextView comment = (TextView) cell.findViewById(R.id.set_detail_comment_body);
        comment.setText(commentData.getComment());
        // The normal colour is set first because a recycled view may still carry the faded colour
        // of a deleted comment.
        comment.setTextColor(Color.parseColor("#333333"));

        TextView commentTime = (TextView) cell.findViewById(R.id.set_detail_comment_create_time);
        // The time view is made visible again because rows with a delete flag of 1 hide it.
        commentTime.setText(Util.getBeforeTime(getContext(), commentData.getCreateTime()));
        if (commentTime.getVisibility() == View.GONE) {
            commentTime.setVisibility(View.VISIBLE);
        }

        String userName = commentData.getUserName();
        TextView userNameView = (TextView) cell.findViewById(R.id.set_detail_comment_user_name);
        if (userName != null) {
            // The name goes through Util.roundString with a limit of 8. A null name clears the
            // view so the recycled row does not show a stale name.
            userNameView.setText(Util.roundString(userName, 8));
        } else {
            userNameView.setText("");
        }

        ImageView commentProfileImage = (ImageView) cell.findViewById(R.id.set_detail_comment_user_image);
        ImageViewUpdater.updateImageViewWithRoundMask(context, commentProfileImage, commentData.getUserProfileImageUrl());
        // A new listener is attached on every bind and captures this row's comment, so a recycled
        // view never reports an earlier row's user.
        commentProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickUserImageListener.onClick(commentData.getUserId());
            }
        });

        LinearLayout deleteLayout = (LinearLayout) cell.findViewById(R.id.set_detail_comment_delete_layout);
        // A delete flag of 1 fades the body and hides both the time and the delete control,
        // whatever showDeleteButton says.
        if (commentData.getDeleteFlag() == 1) {
            comment.setTextColor(Color.parseColor("#dddddd"));
            commentTime.setVisibility(View.GONE);
            if (deleteLayout.getVisibility() == View.VISIBLE) {
                deleteLayout.setVisibility(View.GONE);
            }
        } else {
            // The control shows only when deletion is enabled and the comment's user id equals the
            // session's. equals is called on the comment's id, so that id must be non-null when
            // the flag is on.
            if (showDeleteButton && commentData.getUserId().equals(userSession.getUserId())) {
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
