/*
 * Plain holders for a paged list of collections: Info carries the page number and totals, and each
 * Collection carries its id, title, content count, cover images, the images of its items and the
 * owning user. The content count is kept as a String.
 */
package jp.daldalor.iqon.models.collection;

import java.util.List;

public class CollectionResponse {
  public Info info;
  public List<Collection> results;

  public static class Info {
    // ページ番号
    public int page;
    public int total;
    public int totalPage;
  }

  public static class Collection {
    // コレクションID
    public String collectionId;
    // コレクションタイトル
    public String title;
    // コレクション内コンテンツ数
    public String contentsCount;
    public boolean isContain;
    // コレクション内コンテンツの画像たち
    public List<ItemImages> itemImages;
    // コレクションのカバー(サムネ)画像
    public Images images;
    // コレクションに紐づくユーザー情報
    public UserInfo userInfo;
  }

  public static class ItemImages {
    public Images images;
  }

  public static class Images {
    // mサイズ画像
    public String mImage;
    // lサイズ画像
    public String lImage;
  }

  public static class UserInfo {
    // ユーザーアカウント名
    public String account;
    // ユーザーニックネーム
    public String nickname;
    // ユーザーID
    public String userId;
    // ユーザーのプロフィール画像
    public String profileImage;
  }
}
