/*
 * Maps a ranking position from 1 to 10 to its badge drawable.
 */
package jp.daldalor.iqon.libs;

import android.support.annotation.DrawableRes;

import jp.daldalor.iqon.R;

public class RankingUtil {
    private RankingUtil() {
    }

    @DrawableRes
    public static int getRankingImageResource(int position) {

        // Stays 0 for any position outside 1 to 10, such as 0 or 11. Since 0 is not a valid
        // resource id, callers must check for it before using the result.
        int rankingImageResource = 0;

        // Positions are 1-based: 1 gives ranking_1, not a zero-based list index.
        if (position == 1) {
            rankingImageResource = R.drawable.ranking_1;
        } else if (position == 2) {
            rankingImageResource = R.drawable.ranking_2;
        } else if (position == 3) {
            rankingImageResource = R.drawable.ranking_3;
        } else if (position == 4) {
            rankingImageResource = R.drawable.ranking_4;
        } else if (position == 5) {
            rankingImageResource = R.drawable.ranking_5;
        } else if (position == 6) {
            rankingImageResource = R.drawable.ranking_6;
        } else if (position == 7) {
            rankingImageResource = R.drawable.ranking_7;
        } else if (position == 8) {
            rankingImageResource = R.drawable.ranking_8;
        } else if (position == 9) {
            rankingImageResource = R.drawable.ranking_9;
        } else if (position == 10) {
            rankingImageResource = R.drawable.ranking_10;
        }

        return rankingImageResource;

    }
}
