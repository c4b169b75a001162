package jp.daldalor.iqon.models.item.search;

import java.io.Serializable;

/** アイテム検索システムのカテゴリ構造に含まれるタグ(子カテゴリ)のデータモデル */
public class ItemCategoryTag extends AbstractItemCategory implements Serializable {}
