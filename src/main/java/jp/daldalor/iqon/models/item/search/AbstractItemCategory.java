package jp.daldalor.iqon.models.item.search;

import java.io.Serializable;

/**
 * カテゴリーの抽象クラス
 *
 * <p>アイテム検索のカテゴリーで扱うデータ、主要なデータのみ抽象クラスに定義する
 */
public abstract class AbstractItemCategory implements Serializable {

  /** カテゴリの表示文字 */
  public String displayCategoryName;

  /** カテゴリの検索キーワード */
  public String categoryName;

  /** カテゴリ画像のURL */
  public String imageUrl;

  /** カテゴリ画像のResource生成ID */
  public int imageResource;
}
