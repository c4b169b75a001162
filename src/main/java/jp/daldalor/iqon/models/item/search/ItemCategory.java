/*
 * Describes one item search category: the name and image fields from the base class, a list of
 * child tags, and one SearchOption per search filter holding its choices and whether it is
 * enabled.
 */
package jp.daldalor.iqon.models.item.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.daldalor.iqon.enums.ItemSearchFilterEnum;

/**
 * アイテム検索システムのカテゴリーデータモデル
 *
 * <p>ItemCategoryは一つのカテゴリーを表現する
 */
public class ItemCategory extends AbstractItemCategory implements Serializable {

  /** ItemCategoryはカテゴリに関連した子カテゴリを含むリストを保持 */
  public List<Object> childTags;

  /** 検索条件 */
  public HashMap<ItemSearchFilterEnum, SearchOption> searchOptions;

  public ItemCategory() {
    // Both collections start empty, so callers can add to them without null checks.
    this.childTags = new ArrayList<>();
    this.searchOptions = new HashMap<>();
  }

  /** SearchOptionはカテゴリに関連した検索条件の構造を表現するデータモデル */
  public static class SearchOption implements Serializable, Cloneable {

    /** optionsは、カテゴリに関連した詳細検索の選択肢を保持する */
    public List<String> options;

    /** 詳細条件の有効・無効を制御 */
    public boolean isOptionEnable;

    public SearchOption(boolean isOptionEnable) {
      this.options = new ArrayList<>();
      this.isOptionEnable = isOptionEnable;
    }

    @Override
    public SearchOption clone() {
      SearchOption clonedSearchOption = null;
      try {
        // Object.clone copies the fields one by one, so the clone shares the same options list
        // with the original. If cloning fails, the exception is only printed and null is returned.
        clonedSearchOption = (SearchOption) super.clone();
      } catch (Exception err) {
        err.printStackTrace();
      }
      return clonedSearchOption;
    }
  }
}
