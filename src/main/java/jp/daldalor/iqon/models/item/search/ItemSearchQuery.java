/*
 * Holds every condition of one item search and converts it to a Gson JSON string for saving and
 * restoring, a request parameter map and an analytics parameter. Instances come only from
 * Builder(), which creates the six detail option conditions up front, and the chained setters fill
 * in the plain fields. Each detail option has an enable flag, copied from a category's
 * SearchOption map by initSearchOptions, and a selected name, set by updateSearchOptions. clone
 * gives each detail option its own condition object, so a provisional copy can be edited without
 * touching the original.
 */
package jp.daldalor.iqon.models.item.search;

import android.support.annotation.NonNull;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;

import jp.daldalor.iqon.enums.ItemSearchFilterEnum;
import jp.daldalor.iqon.enums.ItemSearchSortEnum;

/**
 * アイテム検索の条件を扱うデータモデル
 *
 * <p>APIにアイテムの検索結果を取得する際に設定する条件を表す
 */
public class ItemSearchQuery implements Serializable, Cloneable {

  /** カテゴリ選択位置 */
  public int parentCategoryPosition;

  /** ソート設定 */
  public ItemSearchSortEnum sort = ItemSearchSortEnum.NEW;

  /** キーワード設定 */
  public String keyword;

  /** カテゴリ設定 */
  public String categoryName;

  /** ブランド設定 */
  public String brandName;

  /**
   * Sent as the brand request parameter; brandName is not put in the query map.
   */
  public String brandId;

  /** 値段設定 */
  public Integer priceMin;

  /**
   * priceMin and priceMax are boxed, so null means no bound. A set value is sent as its decimal
   * string, so 3000 becomes "3000".
   */
  public Integer priceMax;

  /** セール設定 */
  public boolean discount;

  /** カラー設定 */
  public String color;

  /** パタン設定 */
  public SearchOptionCondition pattern;

  /** 素材設定 */
  public SearchOptionCondition material;

  /** デザイン設定 */
  public SearchOptionCondition design;

  /** 袖丈設定 */
  public SearchOptionCondition sleeveLength;

  /** 着丈設定 */
  public SearchOptionCondition dressLength;

  /** ヒール設定 */
  public SearchOptionCondition heel;

  /**
   * 詳細検索の状態を扱うクラス
   *
   * <p>各有効化状態と同時に選択された詳細の選択肢を扱う
   */
  public static class SearchOptionCondition implements Serializable, Cloneable {
    public SearchOptionCondition(boolean isOptionEnable, String selectedOptionName) {
      this.isOptionEnable = isOptionEnable;
      this.selectedOptionName = selectedOptionName;
    }

    /** 有効化状態を保持 */
    public boolean isOptionEnable;

    /** 詳細検索の選択肢を保持 */
    public String selectedOptionName;

    @Override
    public SearchOptionCondition clone() {
      // If super.clone throws, the exception is only printed and null is returned. A
      // field-by-field copy is enough here because both fields are a boolean and an immutable
      // String.
      SearchOptionCondition clonedSearchOptionCondition = null;
      try {
        clonedSearchOptionCondition = (SearchOptionCondition) super.clone();
      } catch (Exception err) {
        err.printStackTrace();
      }
      return clonedSearchOptionCondition;
    }
  }

  private ItemSearchQuery() {
    // Creating all six conditions here lets updateSearchOptions, the reset methods, equals and
    // clone use them without null checks.
    this.pattern = new SearchOptionCondition(false, null);
    this.material = new SearchOptionCondition(false, null);
    this.design = new SearchOptionCondition(false, null);
    this.sleeveLength = new SearchOptionCondition(false, null);
    this.dressLength = new SearchOptionCondition(false, null);
    this.heel = new SearchOptionCondition(false, null);
  }

  /**
   * This is the only way to get an instance, since the constructor is private. The setters return
   * this so calls chain, for example Builder().setKeyword("coat").setPriceMax(5000).
   */
  public static ItemSearchQuery Builder() {
    return new ItemSearchQuery();
  }

  public ItemSearchQuery setCategoryName(String categoryName) {
    this.categoryName = categoryName;
    return this;
  }

  public ItemSearchQuery setKeyword(String keyword) {
    this.keyword = keyword;
    return this;
  }

  public ItemSearchQuery setBrandId(String brandId) {
    this.brandId = brandId;
    return this;
  }

  public ItemSearchQuery setBrandName(String brandName) {
    this.brandName = brandName;
    return this;
  }

  public ItemSearchQuery setPriceMin(Integer priceMin) {
    this.priceMin = priceMin;
    return this;
  }

  public ItemSearchQuery setPriceMax(Integer priceMax) {
    this.priceMax = priceMax;
    return this;
  }

  public ItemSearchQuery setDiscount(boolean discount) {
    this.discount = discount;
    return this;
  }

  public ItemSearchQuery setColor(String color) {
    this.color = color;
    return this;
  }

  public ItemSearchQuery resetSearchOptions(
      HashMap<ItemSearchFilterEnum, ItemCategory.SearchOption> searchOptions) {
    // Delegates to initSearchOptions, so it has exactly the same effect.
    this.initSearchOptions(searchOptions);
    return this;
  }

  public ItemSearchQuery initSearchOptions(
      HashMap<ItemSearchFilterEnum, ItemCategory.SearchOption> searchOptions) {
    // Only the enable flags are copied; selected option names stay as they were. The map needs an
    // entry for each of the six filters, because a missing key makes get return null and reading
    // isOptionEnable then throws.
    this.pattern.isOptionEnable = searchOptions.get(ItemSearchFilterEnum.PATTERN).isOptionEnable;
    this.material.isOptionEnable =
        searchOptions.get(ItemSearchFilterEnum.MATERIAL).isOptionEnable;
    this.design.isOptionEnable = searchOptions.get(ItemSearchFilterEnum.DESIGN).isOptionEnable;
    this.sleeveLength.isOptionEnable =
        searchOptions.get(ItemSearchFilterEnum.SLEEVE_LENGTH).isOptionEnable;
    this.dressLength.isOptionEnable =
        searchOptions.get(ItemSearchFilterEnum.DRESS_LENGTH).isOptionEnable;
    this.heel.isOptionEnable = searchOptions.get(ItemSearchFilterEnum.HEEL).isOptionEnable;
    return this;
  }

  public void updateSearchOptions(ItemSearchFilterEnum filterEnum, String selectedOptionName) {
    // Filters without a detail option, such as CATEGORY or BRAND, fall to default and change
    // nothing.
    switch (filterEnum) {
      case PATTERN:
        this.pattern.selectedOptionName = selectedOptionName;
        break;
      case MATERIAL:
        this.material.selectedOptionName = selectedOptionName;
        break;
      case DESIGN:
        this.design.selectedOptionName = selectedOptionName;
        break;
      case SLEEVE_LENGTH:
        this.sleeveLength.selectedOptionName = selectedOptionName;
        break;
      case DRESS_LENGTH:
        this.dressLength.selectedOptionName = selectedOptionName;
        break;
      case HEEL:
        this.heel.selectedOptionName = selectedOptionName;
        break;
      default:
        break;
    }
  }

  public void resetCategory() {
    this.categoryName = null;
  }

  public void resetBrand() {
    // brandName and brandId are cleared together, so the shown brand and the sent id stay in step.
    this.brandName = null;
    this.brandId = null;
  }

  public void resetPrice() {
    this.priceMin = null;
    this.priceMax = null;
  }

  public void resetDiscount() {
    this.discount = false;
  }

  public void resetColor() {
    this.color = null;
  }

  public void resetPattern() {
    // Clears only the selection; the enable flag copied from the category stays.
    this.pattern.selectedOptionName = null;
  }

  public void resetMaterial() {
    this.material.selectedOptionName = null;
  }

  public void resetDesign() {
    this.design.selectedOptionName = null;
  }

  public void resetSleeveLength() {
    this.sleeveLength.selectedOptionName = null;
  }

  public void resetDressLength() {
    this.dressLength.selectedOptionName = null;
  }

  public void resetHeel() {
    this.heel.selectedOptionName = null;
  }

  /**
   * JSON文字列からの復元
   *
   * <p>JSONから復元したItemSearchQueryの各条件をコピーする
   *
   * @param json 復元元のJSON文字列
   */
  public ItemSearchQuery parse(@NonNull String json) {
    // Gson builds a throwaway instance from the JSON. Its fields are then copied onto this object,
    // so existing references to this query see the restored values.
    Gson gson = new Gson();
    ItemSearchQuery restoreItemSearchQuery = gson.fromJson(json, ItemSearchQuery.class);

    this.parentCategoryPosition = restoreItemSearchQuery.parentCategoryPosition;
    this.sort = restoreItemSearchQuery.sort;

    this.keyword = restoreItemSearchQuery.keyword;
    this.categoryName = restoreItemSearchQuery.categoryName;

    this.brandName = restoreItemSearchQuery.brandName;
    this.brandId = restoreItemSearchQuery.brandId;

    this.color = restoreItemSearchQuery.color;
    this.discount = restoreItemSearchQuery.discount;

    this.priceMin = restoreItemSearchQuery.priceMin;
    this.priceMax = restoreItemSearchQuery.priceMax;

    // The condition objects are taken over by reference from the throwaway instance, which nothing
    // else holds.
    this.pattern = restoreItemSearchQuery.pattern;
    this.material = restoreItemSearchQuery.material;
    this.design = restoreItemSearchQuery.design;
    this.sleeveLength = restoreItemSearchQuery.sleeveLength;
    this.dressLength = restoreItemSearchQuery.dressLength;
    this.heel = restoreItemSearchQuery.heel;

    return this;
  }

  /**
   * JSON文字列としての保存
   *
   * <p>ソートを初期値に戻したコピーをJSON文字列として出力する
   *
   * @return JSON文字列の出力
   */
  public String getJSONString() {
    Gson gson = new Gson();
    // Working on a clone leaves this query's sort unchanged, while the saved JSON always carries
    // NEW, so a restored query starts with the default sort.
    ItemSearchQuery clonedSearchQuery = this.clone();
    clonedSearchQuery.sort = ItemSearchSortEnum.NEW;
    return gson.toJson(clonedSearchQuery);
  }

  /**
   * ItemSearchQueryのインスタンスをアイテム検索に適したhashMapのクエリパラメータに変換する
   *
   * @return アイテム検索結果を取得するAPIを参考にして、ItemSearchQueryをhashMapに変換
   */
  public HashMap<String, String> getQueryHashMap() {
    HashMap<String, String> itemSearchQueryHashMap = createQueryHashMap();
    // This marker is added only for search requests; getAnalyticsParam builds its own map without
    // it.
    itemSearchQueryHashMap.put("from_item_search", "new");
    return itemSearchQueryHashMap;
  }

  /**
   * ItemSearchQueryのインスタンスからAnalyticsのパラメータを作成する
   *
   * @return アナリティクス送信のためのパラメータ
   */
  public HashMap<String, String> getAnalyticsParam() {
    Gson gson = new Gson();
    // The analytics parameter is a single entry, condition, whose value is the whole query map
    // serialised as one JSON string.
    String itemSearchQueryJSON = gson.toJson(createQueryHashMap());

    HashMap<String, String> param = new HashMap<>();
    param.put("condition", itemSearchQueryJSON);
    return param;
  }

  /**
   * クエリーのマップ生成処理
   *
   * <p>アイテム検索とアナリティクスのサービスへの送信条件でコンポーネントを共通化
   */
  private HashMap<String, String> createQueryHashMap() {
    // Plain fields are added only when non-null; brandName, sort and parentCategoryPosition are
    // never included. For example, keyword "coat", priceMin 1000 and discount true give
    // keyword=coat, price_min=1000 and discount=1.
    HashMap<String, String> itemSearchQueryHashMap = new HashMap<>();

    if (keyword != null) {
      itemSearchQueryHashMap.put("keyword", keyword);
    }
    if (categoryName != null) {
      itemSearchQueryHashMap.put("category_tag", categoryName);
    }
    if (brandId != null) {
      itemSearchQueryHashMap.put("brand", brandId);
    }
    if (priceMin != null) {
      itemSearchQueryHashMap.put("price_min", priceMin.toString());
    }
    if (priceMax != null) {
      itemSearchQueryHashMap.put("price_max", priceMax.toString());
    }

    // discount is sent as "1" only when true; false adds no key.
    if (discount) {
      itemSearchQueryHashMap.put("discount", "1");
    }

    if (color != null) {
      itemSearchQueryHashMap.put("color_new", color);
    }
    // These keys are added whenever the condition object exists, so the value is the selected
    // name, or null when nothing is chosen.
    if (pattern != null) {
      itemSearchQueryHashMap.put("pattern", pattern.selectedOptionName);
    }
    if (material != null) {
      itemSearchQueryHashMap.put("material", material.selectedOptionName);
    }
    if (design != null) {
      itemSearchQueryHashMap.put("design", design.selectedOptionName);
    }
    if (sleeveLength != null) {
      itemSearchQueryHashMap.put("sleeve_length", sleeveLength.selectedOptionName);
    }
    if (dressLength != null) {
      itemSearchQueryHashMap.put("dress_length", dressLength.selectedOptionName);
    }
    if (heel != null) {
      itemSearchQueryHashMap.put("heel", heel.selectedOptionName);
    }

    return itemSearchQueryHashMap;
  }

  @Override
  public ItemSearchQuery clone() {
    ItemSearchQuery clonedSearchQuery = null;
    try {
      // super.clone copies fields one by one, so the six conditions are replaced with their own
      // clones. Without this, the copy and the original would share them, and changing a selection
      // in one would show in both.
      clonedSearchQuery = (ItemSearchQuery) super.clone();
      clonedSearchQuery.pattern = this.pattern.clone();
      clonedSearchQuery.material = this.material.clone();
      clonedSearchQuery.design = this.design.clone();
      clonedSearchQuery.sleeveLength = this.sleeveLength.clone();
      clonedSearchQuery.dressLength = this.dressLength.clone();
      clonedSearchQuery.heel = this.heel.clone();
    } catch (Exception err) {
      err.printStackTrace();
    }
    return clonedSearchQuery;
  }

  // nullが混ざった比較を行うヘルパーメソッド
  private boolean equalsHelper(Object a, Object b) {
    // Two nulls are equal and one null is unequal; otherwise equals decides. So (null, null) is
    // true, ("a", null) is false and ("a", "a") is true.
    return !(a == null || b == null) ? a.equals(b) : (a == null && b == null);
  }

  // オブジェクト同士の比較に使用
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof ItemSearchQuery) {
      ItemSearchQuery formData = (ItemSearchQuery) obj;
      // sort is compared by identity, which is enough for enum constants. Each detail condition is
      // compared by both its selected name and its enable flag.
      return this.parentCategoryPosition == formData.parentCategoryPosition
          && this.sort == formData.sort
          && equalsHelper(this.keyword, formData.keyword)
          && equalsHelper(this.categoryName, formData.categoryName)
          && equalsHelper(this.brandName, formData.brandName)
          && equalsHelper(this.color, formData.color)
          && this.discount == formData.discount
          && equalsHelper(this.priceMin, formData.priceMin)
          && equalsHelper(this.priceMax, formData.priceMax)
          && equalsHelper(this.pattern.selectedOptionName, formData.pattern.selectedOptionName)
          && this.pattern.isOptionEnable == formData.pattern.isOptionEnable
          && equalsHelper(this.material.selectedOptionName, formData.material.selectedOptionName)
          && this.material.isOptionEnable == formData.material.isOptionEnable
          && equalsHelper(this.design.selectedOptionName, formData.design.selectedOptionName)
          && this.design.isOptionEnable == formData.design.isOptionEnable
          && equalsHelper(this.sleeveLength.selectedOptionName, formData.sleeveLength.selectedOptionName)
          && this.sleeveLength.isOptionEnable == formData.sleeveLength.isOptionEnable
          && equalsHelper(this.dressLength.selectedOptionName, formData.dressLength.selectedOptionName)
          && this.dressLength.isOptionEnable == formData.dressLength.isOptionEnable
          && equalsHelper(this.heel.selectedOptionName, formData.heel.selectedOptionName)
          && this.heel.isOptionEnable == formData.heel.isOptionEnable;
    } else {
      // Any argument that is not an ItemSearchQuery, including null, is unequal.
      return false;
    }
  }
}
