/*
 * Shows a theme card: a label that opens the tag's set list, an optional description, and a row of
 * up to cellNum square set thumbnails that each open a set detail screen. setCellNum works out the
 * thumbnail size from the screen width, so both it and setThemeData must be called before build.
 * build clears the row and fills it again, so it can run more than once on the same card.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Locale;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.SetsTagListActivity;
import jp.daldalor.iqon.commons.IntentController;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.ThemeData;

public class ThemeCardView extends CardView {
    @BindView(R.id.theme_label)
    SinkLabelView themeLabel;
    @BindView(R.id.set_container)
    LinearLayout setContainer;

    private ThemeData themeData;
    private LayoutInflater inflater;

    /**
     * cellNum is the most thumbnails shown in the row; imageSize is the side length in pixels of
     * each square thumbnail.
     */
    private int cellNum, imageSize;
    private float density;
    private OnClickThemeListener onClickThemeListener;

    public interface OnClickThemeListener {
        public void onClick();
    }

    public ThemeCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(context);
        density = Util.getDisplayMetrics(context).density;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    public void setThemeData(ThemeData themeData) {
        this.themeData = themeData;
    }

    public void setCellNum(int cellNum) {
        this.cellNum = cellNum;
        int displayWidth = Util.getDisplayMetrics(getContext()).widthPixels;
        // The screen width minus 16 dp on each side and an 8 dp gap between neighbours is split
        // evenly; for 1080 px at density 3 with 3 cells, (1080 - 96 - 2 * 24) / 3 = 312. A cellNum
        // of 0 makes this integer division throw ArithmeticException.
        imageSize = (displayWidth - (int)(32 * density) - ((cellNum - 1) * (int)(8 * density))) / cellNum;
    }

    public void setOnClickThemeListener(OnClickThemeListener onClickThemeListener) {
        this.onClickThemeListener = onClickThemeListener;
    }

    public void build() {
        if(themeData != null) {
            // The tag is put into the header string resource with the Japanese locale.
            String strLabel = String.format(Locale.JAPAN, getContext().getString(R.string.set_theme_history_header_text), themeData.tag);
            themeLabel.setVisibility(VISIBLE);
            themeLabel.setUseInternalCard();
            themeLabel.setLabelString(strLabel);
            // Tapping the label opens SetsTagListActivity and passes the tag as the "tag" extra.
            themeLabel.setOnClickListener(view -> {
                Intent intent = new Intent(getContext(), SetsTagListActivity.class);
                intent.putExtra("tag", themeData.tag);
                getContext().startActivity(intent);
            });
            themeLabel.build();

            AppCompatTextView themeDescription = (AppCompatTextView)findViewById(R.id.theme_description);
            // The description is hidden first so that a rebuild with an empty description does not
            // keep text from an earlier build visible.
            themeDescription.setVisibility(GONE);
            if(!TextUtils.isEmpty(themeData.description)) {
                themeDescription.setVisibility(VISIBLE);
                themeDescription.setText(themeData.description);
            }

            // Old cells are removed so that calling build again does not add the thumbnails twice.
            setContainer.removeAllViews();
            // Only as many sets as both cellNum and the list size allow are shown; a null
            // themeSets list throws here.
            int setNum = Math.min(cellNum, themeData.themeSets.size());
            for(int i = 0; i <  setNum; i++) {
                final ThemeData.ThemeSet themeSet = themeData.themeSets.get(i);
                // The cell is inflated without a parent; its size comes from the layout params
                // given to addView below.
                FrameLayout setImageWrapCell = (FrameLayout)inflater.inflate(R.layout.set_image_wrap_cell, null);
                AppCompatImageView setImage = (AppCompatImageView)setImageWrapCell.findViewById(R.id.set_image);
                // The optional listener is told about the tap before the set detail screen is
                // opened; themeSet is final so each cell keeps its own set.
                setImageWrapCell.setOnClickListener(view -> {
                    if(onClickThemeListener != null) {
                        onClickThemeListener.onClick();
                    }
                    IntentController intentController = new IntentController(getContext());
                    intentController.intentToSetDetail(themeSet.setId, "theme_list");
                });
                ImageViewUpdater.updateImageView(getContext(), setImage, themeSet.imageUrl, imageSize, imageSize);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageSize, imageSize);
                // Every cell except the first gets an 8 dp left margin, matching the cellNum - 1
                // gaps subtracted in setCellNum.
                if (i != 0) lp.setMargins((int) (8 * density), 0, 0, 0);
                setContainer.addView(setImageWrapCell, lp);
            }
        }
    }
}
