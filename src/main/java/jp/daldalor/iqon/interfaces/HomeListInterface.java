/*
 * Lets callers signal parent page selection and query the highest visible item position.
 */
package jp.daldalor.iqon.interfaces;

public interface HomeListInterface {
  void onParentPageSelected();
  int getMaxVisibleItemPosition();
}
