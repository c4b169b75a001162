/*
 * Shows template thumbnails in a grid, one square cell per template id string, with the id "blank"
 * shown as a no-template label instead of an image. getView stores each id in its cell's tag and
 * makes the adapter the click handler. onClick reads the tag back, calls the matching optional
 * listener, and starts EditorActivity for "blank" or EditorTemplateActivity otherwise. The item,
 * tags, themeId and contestId fields are copied into the launched intent when non-null, so they
 * must be set before a cell is tapped.
 */
package jp.daldalor.iqon.editor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.editor.EditorActivity;
import jp.daldalor.iqon.editor.EditorTemplateActivity;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.Item;

public class EditorTemplateListAdapter extends ArrayAdapter<Object> implements View.OnClickListener {
    private String image_suffix = "_m.jpg";
    private LayoutInflater inflater;
    /**
     * This field is public and has no setter, so callers assign it directly. Only the template
     * branch of onClick sends it.
     */
    public String contestId;
    public Item item;
    public String tags;
    public String themeId;
    private OnClickNoTemplateListener onClickNoTemplateListener;
    private OnClickTemplateListener onClickTemplateListener;

    public EditorTemplateListAdapter(Context ctx, int resource_id, List<Object> set_ids) {
        super(ctx, resource_id, set_ids);
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setOnClickNoTemplateListener(OnClickNoTemplateListener l) {
        onClickNoTemplateListener = l;
    }

    public void setOnClickTemplateListener(OnClickTemplateListener l) {
        onClickTemplateListener = l;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each list element must be a String template id.
        String templateId = (String) getItem(position);

        if (convertView == null) {
            // The size is set only when a cell is first inflated, and a recycled cell keeps the
            // square it got then. With a 1080-pixel parent and density 3, the side is 540 - 48 =
            // 492 pixels.
            convertView = inflater.inflate(R.layout.editor_template_list_cell, null);
            float density = getContext().getResources().getDisplayMetrics().density;
            int image_width = (parent.getWidth() / 2) - (int)(density * 16);
            convertView.setLayoutParams(new AbsListView.LayoutParams(image_width, image_width));
        }

        ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView);
        // Clearing the image first keeps a recycled cell from showing its previous template's
        // image while the new one loads.
        imageView.setImageBitmap(null);

        TextView tv = (TextView) convertView.findViewById(R.id.no_template);
        // A recycled cell may still show the no-template label from a "blank" position, so the
        // label is hidden before this position's id decides again.
        if (tv.getVisibility() == View.VISIBLE) {
            tv.setVisibility(View.GONE);
        }
        if (templateId.equals("blank")) {
            tv.setVisibility(View.VISIBLE);
        } else {
            ImageViewUpdater.updateImageView(getContext(), imageView, Util.getTemplateImageUrl(templateId, image_suffix));
        }

        // The tag is how onClick learns which template this cell shows, since this one adapter is
        // the click listener for every cell.
        convertView.setTag(templateId);
        convertView.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        String templateId = (String)v.getTag();

        Intent intent;
        if (templateId.equals("blank")) {
            if (onClickNoTemplateListener != null) {
                onClickNoTemplateListener.onClick();
            }
            intent = new Intent(getContext(), EditorActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the adapter's context is not an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("use_local_data", false);
            if (item != null) {
                intent.putExtra("item", item);
            }
            if (tags != null) {
                intent.putExtra("tags", tags);
            }
            if (themeId != null) {
                intent.putExtra("theme_id", themeId);
            }
        } else {
            if (onClickTemplateListener != null) {
                onClickTemplateListener.onClick();
            }
            intent = new Intent(getContext(), EditorTemplateActivity.class);
            intent.putExtra("template_id", templateId);
            if (contestId != null) {
                intent.putExtra("contest_id", contestId);
            }
            if (item != null) {
                intent.putExtra("item", item);
            }
            if (tags != null) {
                intent.putExtra("tags", tags);
            }
            if (themeId != null) {
                intent.putExtra("theme_id", themeId);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        getContext().startActivity(intent);
    }

    public interface OnClickTemplateListener {
        public void onClick();
    }

    public interface OnClickNoTemplateListener {
        public void onClick();
    }
}
