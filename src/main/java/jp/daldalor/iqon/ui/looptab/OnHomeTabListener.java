package jp.daldalor.iqon.ui.looptab;

/**
 * viewPagerのタブのfragmentにeventを伝えるリスナ
 */
public interface OnHomeTabListener {
    // 別アクティビティから戻ってきたとき
    public void onResumeFromActivity();
    // 各fragmentが選択されたとき
    public void onPageSelected();
}
