/*
 * Keeps two copies of the item search conditions: the committed query and a provisional one that
 * the filter methods edit. Filter changes write to the provisional query and publish it on
 * searchFilterSubject; syncItemSearchQuery commits it and restoreItemSearchQuery discards it. Sort
 * changes write to both queries and publish on sortConditionsSubject. The result count request
 * uses the provisional query, so it reflects edits before they are committed.
 */
package jp.daldalor.iqon.models.item.search;

import android.support.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;

import jp.daldalor.iqon.ItemSearchResultActivity;
import jp.daldalor.iqon.enums.ItemSearchFilterEnum;
import jp.daldalor.iqon.enums.ItemSearchSortEnum;
import jp.daldalor.iqon.models.repository.ItemSearchResultNumberRepository;

import org.json.JSONObject;

/** アイテム検索システムのState Modelを扱うデータモデル */
public class ItemSearchResultModel {
  /**
   * A BehaviorSubject replays its latest value to each new subscriber, so a subscriber that
   * arrives late still gets the current query.
   */
  public final BehaviorSubject<ItemSearchQuery> searchFilterSubject;

  public final BehaviorSubject<ItemSearchQuery> sortConditionsSubject;

  /** 各クエリーの状態を表すデータ */
  // 現在のデータ
  private ItemSearchQuery itemSearchQuery;
  // 暫定の変更
  private ItemSearchQuery provItemSearchQuery;
  private ArrayList<Object> itemCategoryList;

  /** 有料会員の判定値 */
  public boolean isPremium;

  /** 通信アクセス処理 */
  private ItemSearchResultNumberRepository searchResultNumberRepository;

  public boolean isShowSaveSearchConditionsButton = true;

  public ItemSearchResultModel(
      @NonNull ItemSearchResultActivity.ItemSearchParameterSet itemSearchParameterSet,
      ItemSearchResultNumberRepository searchResultNumberRepository) {
    this.searchFilterSubject = BehaviorSubject.create();
    this.sortConditionsSubject = BehaviorSubject.create();

    this.itemSearchQuery = itemSearchParameterSet.itemSearchQuery;
    // The provisional query starts as a clone, so edits to it do not reach the committed query
    // until syncItemSearchQuery.
    this.provItemSearchQuery = itemSearchQuery.clone();
    this.itemCategoryList = itemSearchParameterSet.itemCategoryList;
    this.isPremium = itemSearchParameterSet.isPremium;
    this.searchResultNumberRepository = searchResultNumberRepository;
    this.isShowSaveSearchConditionsButton =
        itemSearchParameterSet.isShowSaveSearchConditionsButton();

    // Both subjects are seeded with the committed query, so subscribers get a value straight away.
    this.searchFilterSubject.onNext(itemSearchQuery);
    this.sortConditionsSubject.onNext(itemSearchQuery);
  }

  /** ItemSearchQueryの現在の内容を切り替えるメソッド群 */
  public void syncItemSearchQuery() {
    // Commits by copying rather than sharing, so later provisional edits stay separate; nothing is
    // published here.
    this.itemSearchQuery = provItemSearchQuery.clone();
  }

  public void restoreItemSearchQuery() {
    // Discards provisional edits by copying the committed query back, then publishes the committed
    // instance itself.
    this.provItemSearchQuery = itemSearchQuery.clone();
    this.searchFilterSubject.onNext(itemSearchQuery);
  }

  /**
   * provItemSearchQueryの条件を使ってアイテム検索に必要なデータを返す
   *
   * @return サーバから取得したcount値に相当するJSONデータ
   */
  public Observable<JSONObject> getSearchResultNumber() {
    return this.searchResultNumberRepository.getSearchResultNumber(provItemSearchQuery);
  }

  /**
   * provItemSearchQueryの内容を更新する
   *
   * @param itemSearchQueryProvisional 新しいクエリ
   */
  public void updateConditions(ItemSearchQuery itemSearchQueryProvisional) {
    // The given instance is stored as it is, not copied, so the caller's later changes to it show
    // up here.
    this.provItemSearchQuery = itemSearchQueryProvisional;
    this.searchFilterSubject.onNext(provItemSearchQuery);
  }

  /**
   * ItemSearchQueryからカテゴリに関連した詳細設定をリセットしprovItemSearchQueryを更新する
   *
   * @param categoryPosition カテゴリ配列の位置
   */
  public void updateCategoryConditions(int categoryPosition) {
    // The element at categoryPosition must be an ItemCategory, or the cast throws. The category's
    // enable flags replace the current ones, while selected option names are kept.
    ItemCategory updatingCategory = (ItemCategory) itemCategoryList.get(categoryPosition);
    provItemSearchQuery.parentCategoryPosition = categoryPosition;
    provItemSearchQuery.categoryName = updatingCategory.categoryName;
    provItemSearchQuery.resetSearchOptions(updatingCategory.searchOptions);
    this.searchFilterSubject.onNext(provItemSearchQuery);
  }

  /**
   * ItemSearchQueryからカテゴリおよび、カテゴリの詳細設定をリセットしprovItemSearchQueryを更新する
   *
   * @param categoryPosition カテゴリ配列の位置
   * @param childTagPosition サブタグとなるカテゴリ配列の位置
   */
  public void updateCategoryConditions(int categoryPosition, int childTagPosition) {
    ItemCategory selectedParentCategory = (ItemCategory) itemCategoryList.get(categoryPosition);
    // The child tag supplies the search name, but the enable flags come from its parent category,
    // and parentCategoryPosition records the parent, not the child.
    ItemCategoryTag updatingChildCategory = (ItemCategoryTag) selectedParentCategory.childTags.get(childTagPosition);
    provItemSearchQuery.parentCategoryPosition = categoryPosition;
    provItemSearchQuery.categoryName = updatingChildCategory.categoryName;
    provItemSearchQuery.resetSearchOptions(selectedParentCategory.searchOptions);
    this.searchFilterSubject.onNext(provItemSearchQuery);
  }

  /**
   * アイテム一覧のソート条件を更新
   *
   * @param sort アイテム一覧ソート条件を表すEnum
   */
  public void updateSortConditions(ItemSearchSortEnum sort) {
    // Sort is written to both queries, so it takes effect without a commit and survives a later
    // restore or sync.
    this.itemSearchQuery.sort = sort;
    this.provItemSearchQuery.sort = sort;
    this.sortConditionsSubject.onNext(provItemSearchQuery);
  }

  /**
   * provItemSearchQueryの内容を破棄し、初期値に戻す
   * @param filterEnum 初期化対象フィルター
   */
  public void reset(ItemSearchFilterEnum filterEnum) {
    ItemCategory defaultCategory = null;
    switch (filterEnum) {
      case CATEGORY:
        provItemSearchQuery.resetCategory();
        // カテゴリーリセット時の詳細も先頭カテゴリの初期状態に合わせる
        defaultCategory = (ItemCategory) itemCategoryList.get(0);
        provItemSearchQuery.resetSearchOptions(defaultCategory.searchOptions);
        break;
      case BRAND:
        provItemSearchQuery.resetBrand();
        break;
      case PRICE:
        provItemSearchQuery.resetPrice();
        break;
      case DISCOUNT:
        provItemSearchQuery.resetDiscount();
        break;
      case COLOR:
        provItemSearchQuery.resetColor();
        break;
      case PATTERN:
        provItemSearchQuery.resetPattern();
        break;
      case MATERIAL:
        provItemSearchQuery.resetMaterial();
        break;
      case DESIGN:
        provItemSearchQuery.resetDesign();
        break;
      case SLEEVE_LENGTH:
        provItemSearchQuery.resetSleeveLength();
        break;
      case DRESS_LENGTH:
        provItemSearchQuery.resetDressLength();
        break;
      case HEEL:
        provItemSearchQuery.resetHeel();
        break;
      default:
        break;
    }
    // Published for every filter value, including the ones the switch ignores.
    this.searchFilterSubject.onNext(provItemSearchQuery);
  }

  /*
   * 内容の参照系メソッド
   */

  /**
   * ItemSearchResultModelに設けたアイテムカテゴリーのリストフォーマットを返す。
   * @return: ArrayList<Object>
   */
  public ArrayList<Object> getItemCategoryList() {
    return this.itemCategoryList;
  }

  public ItemSearchQuery getNewItemSearchQuery() {
    // Returns a copy the caller may change freely, whereas getItemSearchQuery returns the live
    // committed query.
    return this.itemSearchQuery.clone();
  };

  public ItemSearchQuery getItemSearchQuery() {
    return this.itemSearchQuery;
  };

  public ItemSearchQuery getProvItemSearchQuery() {
    return this.provItemSearchQuery;
  }
}
